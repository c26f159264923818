/*
 * Declares a two-way mapping between model objects and a serialized representation T. Each model
 * type has one serialize and one deserialize method: ports, units, workflows, variables, port
 * connections and projects. Every result may be null, and serialize inputs are marked non-null.
 */
package com.fensabex.core.app.fileio;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface OCPCoreSerializerDeserializer<T> {
    @Nullable T serializePort(@Nonnull Port<?> _p);

    @Nullable T serializeUnit(@Nonnull Unit _u);

    @Nullable T serializeWorkflow(@Nonnull Workflow _w);

    @Nullable T serializeVariables(@Nonnull ArrayList<Variable<?>> _variables);

    @Nullable T serializeVariable(@Nonnull Variable<?> _v);

    @Nullable T serializeProject(@Nonnull Project project);

    @Nullable T serializePortConnection(@Nonnull PortConnection _pc);

    @Nullable Port<?> deserializePort(T _port);

    @Nullable Unit deserializeUnit(T _unit);

    /**
     * Also takes the parent project that the workflow is read into.
     */
    @Nullable Workflow deserializeWorkflow(T _wf, Project _parent);

    @Nullable Variable<?> deserializeVariable(T _v);

    @Nullable ArrayList<Variable<?>> deserializeVariables(T _vs);

    @Nullable PortConnection deserializePortConnection(T _pc);

    /**
     * Also takes the file location that the project is read from.
     */
    @Nullable Project deserializeProject(T _p, File _location);
}
