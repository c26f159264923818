package io.swagger.model;

/**
 * A workflow of the project: its id and name, whether it runs, whether it runs with the project
 * and whether it is locked.
 */
public class Workflow {
    private String id = null;
    private String name = null;
    private Boolean status = null;
    private Boolean execute = null;
    private Boolean locked = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Boolean getExecute() {
        return execute;
    }

    public void setExecute(Boolean execute) {
        this.execute = execute;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }
}
