package io.swagger.model;

/**
 * The open project: its name, its file and whether it runs.
 */
public class Project {
    private String name = null;
    private String file = null;
    private Boolean status = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
