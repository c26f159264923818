package com.fensabex.core.app.events;

import com.fensabex.core.workflow.model.Project;

/**
 * Announces a project lifecycle step. Whether project is set depends on cmd, as noted on each
 * command.
 */
public class OnCoreProjectEvent {

    public ProjectCommand cmd;
    public Project project; // may be null depending on command


    /**
     * Besides the order in which constants are declared, this type puts no order on when commands
     * are sent.
     */
    public enum ProjectCommand {
        NEW, // new Project was created, send with this command
        CORE_LOADED, // Project Object has been loaded in background, send with project
        CORE_WORKFLOWS_RESTORED, // Workflow Objects have been restored
        APP_LOADED, // the UI has restored itself
        CORE_SAVED, // Project Object has been saved, send with project
        APP_SAVED, // the UI is ready to be saved
        SET, // A new project has been opened or been set by other app code, send with project
        UPDATE, // Project values have been changed, send with project
        RUN,
        CLOSE // Project has been closed, does not contain a project instance
    }

    public OnCoreProjectEvent(OnCoreProjectEvent.ProjectCommand _cmd, Project _project) {
        cmd = _cmd;
        project = _project;
    }

}
