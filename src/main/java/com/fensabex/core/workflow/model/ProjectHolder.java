/*
 * Lets an object be handed a Project and give it back later.
 */
package com.fensabex.core.workflow.model;

public interface ProjectHolder {
    void setProject(Project _project);
    Project getProject();
}
