package io.swagger.model;

import com.fensabex.core.protocol.description.WorkflowDescription;

/**
 * A workflow of the project, as OCP describes it: its id and name, whether it runs, whether it
 * runs with the project and whether it is locked.
 */
public class Workflow extends WorkflowDescription {
}
