/*
 * Workflow file format, version 2.1 of the core base type, that stores one workflow as UTF-8 JSON
 * text through its own serializer instance. Loading depends on the project set through setProject:
 * it is passed to deserialization and attached to the workflow after load, so it should be set
 * before loading. The save hooks and closeFile do nothing.
 */
package com.fensabex.core.app.fileio;

import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.ProjectHolder;
import com.fensabex.core.workflow.model.Workflow;

import java.io.File;

import org.apache.commons.io.Charsets;

public class OCWV2FormatCore extends FileFormat<Workflow> implements ProjectHolder {

    public static String getFileSuffix() {
        return FILE_SUFFIX_WF;
    }

    private final OCPJSONCoreSerializerDeserializer format;
    /**
     * Null until setProject is called; whatever value it holds is what loaded workflows receive.
     */
    private Project project;

    public OCWV2FormatCore() {
        super(Workflow.class);
        format = new OCPJSONCoreSerializerDeserializer();
    }

    @Override
    public int getMajorFormatVersion() {
        return 2;
    }

    @Override
    public int getMinorFormatVersion() {
        return 1;
    }

    @Override
    public FileFormat.BaseType getBaseType() {
        return FileFormat.BaseType.CORE;
    }

    @Override
    public String getFormatType() {
        return OCPJSONCoreSerializerDeserializer.FORMAT;
    }

    @Override
    public String getSuffix() {
        return getFileSuffix();
    }

    @Override
    public String getFileMagic() {
        return FILE_MAGIC_WF;
    }

    @Override
    public boolean canLoadFrom() {
        return true;
    }

    @Override
    public boolean canSaveTo() {
        return true;
    }

    @Override
    protected byte[] serialize(Workflow _workflow) {
        // Encoded as UTF-8, matching the charset that deserialize uses to decode.
        return format.serializeWorkflow(_workflow).getBytes(Charsets.UTF_8);
    }

    @Override
    public Workflow deserialize(byte[] _workflowToDeserialize) {
        // The current project is passed to the serializer, so the workflow is rebuilt in that
        // project's context.
        return format.deserializeWorkflow(new String(_workflowToDeserialize, Charsets.UTF_8), project);
    }

    @Override
    public void closeFile() {

    }

    @Override
    protected void setObjectDataBeforeSave(Workflow _workflow, File _file) {
    }

    @Override
    protected void setObjectDataAfterFileSave(Workflow _workflow, File _file) {
    }

    @Override
    protected void afterObjectLoad(Workflow _workflow, File _file) {
        // Attaches the loaded workflow to the same project again, this time after loading has
        // finished.
        _workflow.setProject(project);
    }

    @Override
    public void setProject(Project _project) {
        project = _project;
    }

    @Override
    public Project getProject() {
        return project;
    }

}
