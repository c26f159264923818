package io.swagger.model;

import com.fensabex.core.protocol.description.ProjectDescription;

/**
 * The open project, as OCP describes it: its name, its file and whether it runs.
 */
public class Project extends ProjectDescription {
}
