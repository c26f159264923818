/*
 * Converts workflow model objects (units, workflows, projects, variables and port connections) to
 * and from JSON text by wrapping each one in a reflector object and handing it to Jackson. The
 * methods that do work all go through entryMapper, whose module sends port and variable reflectors
 * to the inner serializer classes. Those classes delegate to genericMapper, which knows Color and
 * Structure, or to pluginMapper for values whose type maps to a class in PortFactory. Before
 * writing, a pre-serialization hook walks the reflector's public @JsonProperty fields recursively.
 * On failure the public methods log the IOException and return null, so callers must check for
 * null.
 */
package com.fensabex.core.app.fileio;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fensabex.core.app.fileio.Reflector.PortConnectionReflector;
import com.fensabex.core.app.fileio.Reflector.PortReflector;
import com.fensabex.core.app.fileio.Reflector.ProjectReflector;
import com.fensabex.core.app.fileio.Reflector.UnitReflector;
import com.fensabex.core.app.fileio.Reflector.VariableReflector;
import com.fensabex.core.app.fileio.Reflector.VariablesReflector;
import com.fensabex.core.app.fileio.Reflector.WorkflowReflector;
import com.fensabex.core.app.fileio.serializer.ColorObjectDeserializer;
import com.fensabex.core.app.fileio.serializer.ColorObjectSerializer;
import com.fensabex.core.lib.CodeTimer;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.lib.OCPSerializable;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.PortConnection;
import com.fensabex.core.workflow.model.Project;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.builtin.WorkflowUnit;
import com.fensabex.core.workflow.model.port.factory.PortFactory;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class OCPJSONCoreSerializerDeserializer implements OCPCoreSerializerDeserializer<String> {
    /**
     * Format tag returned by the project file format as its format type.
     */
    public static final String FORMAT = "json";
    /**
     * Entry-point mapper for every top-level read and write; its module intercepts PortReflector
     * and VariableReflector, and auto-detection is turned off so only annotated members are
     * mapped.
     */
    final ObjectMapper entryMapper = new ObjectMapper();
    /**
     * Inner mapper with default visibility and Color/Structure handling; it has no module for the
     * reflector types, so the inner serializers can hand a reflector to it without re-entering
     * themselves.
     */
    final ObjectMapper genericMapper = new ObjectMapper();
    /**
     * Mapper for values whose type resolves to a PortFactory class; auto-detection is off and
     * empty beans are allowed, so an object with no annotated members writes as {} instead of
     * failing.
     */
    final ObjectMapper pluginMapper;
    
    public OCPJSONCoreSerializerDeserializer() {
        SimpleModule module = new SimpleModule();
        module.addDeserializer(PortReflector.class, new PortDeserializer());
        module.addSerializer(PortReflector.class, new PortSerializer());
        module.addDeserializer(VariableReflector.class, new VariableDeserializer());
        module.addSerializer(VariableReflector.class, new VariableSerializer());

        this.entryMapper.registerModule(module);
        this.entryMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Unknown JSON keys are ignored, so input carrying extra properties still loads.
        this.entryMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.entryMapper.disable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES);
        // Untyped JSON arrays bind to List rather than Object[], which the ANY branch of
        // checkValue relies on for its element types.
        this.entryMapper.disable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);
        this.entryMapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        this.entryMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Each setSerializationInclusion call replaces the previous one, so NON_DEFAULT is the
        // inclusion in force; it also drops null and empty values.
        this.entryMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        this.entryMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

        SimpleModule genericModule = new SimpleModule();
        genericModule.addDeserializer(Color.class, new ColorObjectDeserializer());
        genericModule.addSerializer(Color.class, new ColorObjectSerializer());
        genericModule.addSerializer(Structure.class, new StructureSerializer());
        this.genericMapper.registerModule(genericModule);

        this.pluginMapper = new ObjectMapper();
        this.pluginMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        // genericMapper is deliberately left with default visibility so plain beans such as the
        // reflectors' own fields are still detected there.
        this.turnOffFieldVisibility(this.pluginMapper);
        this.turnOffFieldVisibility(this.entryMapper);
    }

    private void turnOffFieldVisibility(ObjectMapper _mapper) {
        _mapper.setVisibility(
                _mapper.getSerializationConfig().getDefaultVisibilityChecker()
                        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
                        .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
                        .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                        .withSetterVisibility(JsonAutoDetect.Visibility.NONE));
        _mapper.setVisibility(
                _mapper.getDeserializationConfig().getDefaultVisibilityChecker()
                        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
                        .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
                        .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                        .withSetterVisibility(JsonAutoDetect.Visibility.NONE));
    }

    /**
     * Returns null for every argument; callers must not rely on it to produce text.
     */
    public String serializePort(Port<?> _portToSerialize){
        return null;
    }

    /**
     * The pre-serialization hook runs over the whole reflector tree before writing, so hook-driven
     * updates to fields are included in the output; on IOException the result is null.
     */
    public String serializeUnit(Unit _unitToSerialize){
        UnitReflector unitReflector = new UnitReflector(_unitToSerialize);
        try {
            this.triggerPreSerializationHook(unitReflector);
            return this.entryMapper.writeValueAsString(unitReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    @Nullable
    public String serializeUnit(ArrayList<Unit> _units) {
        ArrayList<UnitReflector> unitReflectors = new ArrayList<>();
        _units.forEach(_unit -> {
            UnitReflector unitReflector = new UnitReflector(_unit);
            unitReflectors.add(unitReflector);
            this.triggerPreSerializationHook(unitReflector);
        });

        try {
            return this.entryMapper.writeValueAsString(unitReflectors);
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    @Nullable
    public String serializeUnit(ArrayList<Unit> _units, ArrayList<PortConnection> _portConnections){
        ArrayList<UnitReflector> unitReflectors = new ArrayList<>();
        _units.forEach(_unit -> {
            // Workflow units store their inner workflow data first, so the reflector built next
            // captures the current state.
            if ( _unit instanceof WorkflowUnit ) {
                ((WorkflowUnit)_unit).saveWorkflowData();
            }
            UnitReflector unitReflector = new UnitReflector(_unit);
            unitReflectors.add(unitReflector);
            this.triggerPreSerializationHook(unitReflector);
        });

        ArrayList<PortConnectionReflector> portConnectionReflectors = new ArrayList<>();

        _portConnections.forEach(_portConnection -> {
            PortConnectionReflector portConnectionReflector = new PortConnectionReflector(_portConnection);
            portConnectionReflectors.add(portConnectionReflector);
        });

        // A HashMap is used, so the order of the two keys in the output is not fixed.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("units", unitReflectors);
        if ( !portConnectionReflectors.isEmpty() ) {
            objMap.put("portConnections", portConnectionReflectors);
        }

        try {
            return this.entryMapper.writeValueAsString(objMap);
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    public String serializeWorkflow(Workflow _workflowToSerialize) {
        WorkflowReflector workflowReflector = new WorkflowReflector(_workflowToSerialize);
        try {
            this.triggerPreSerializationHook(workflowReflector);
            return this.entryMapper.writeValueAsString(workflowReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    /**
     * Unlike the unit, workflow and project methods, no pre-serialization hook is run on the
     * variables before writing.
     */
    public String serializeVariables(ArrayList<Variable<?>> _variables) {
        VariablesReflector varReflector = new VariablesReflector(_variables);
        try {
            return this.entryMapper.writeValueAsString(varReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }

    public String serializeVariable(Variable<?> _variable) {
        VariableReflector varReflector = new VariableReflector(_variable);
        try {
            return this.entryMapper.writeValueAsString(varReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }

    public String serializeProject(Project _projectToSerialize) {
        ProjectReflector projectReflector = new ProjectReflector(_projectToSerialize);
        try {
            this.triggerPreSerializationHook(projectReflector);
            return this.entryMapper.writeValueAsString(projectReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }

    public String serializePortConnection(PortConnection _pc) {
        PortConnectionReflector portConnectionReflector = new PortConnectionReflector(_pc);
        try {
            this.triggerPreSerializationHook(portConnectionReflector);
            return this.entryMapper.writeValueAsString(portConnectionReflector);
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }

    /**
     * Returns null for every input.
     */
    public Port<?> deserializePort(String _serializedPort){
        return null;
    }

    /**
     * Binds the JSON to a UnitReflector, then resolveToNew builds a fresh Unit; only IOException
     * is caught, so exceptions from resolving propagate.
     */
    public Unit deserializeUnit(String _serializedUnit){
        try {
            UnitReflector unitReflector = this.entryMapper.readValue(_serializedUnit, UnitReflector.class);
            return unitReflector.resolveToNew();
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    /**
     * The project is handed to resolveToNew so the rebuilt workflow can be tied to it.
     */
    public Workflow deserializeWorkflow(String _serializedWorkflow, Project _project){
        try {
            WorkflowReflector wfReflector = this.entryMapper.readValue(_serializedWorkflow, WorkflowReflector.class);
            return wfReflector.resolveToNew(_project);
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    public Variable<?> deserializeVariable(String _serializedVariable){
        try {
            VariableReflector variablesReflector = this.entryMapper.readValue(_serializedVariable, VariableReflector.class);
            return variablesReflector.createInstance();
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;

    }

    /**
     * Returns the variables list of the instance created from the reflector, or null if reading
     * fails.
     */
    public ArrayList<Variable<?>> deserializeVariables(String _serializedVariables) {
        try {
            VariablesReflector variablesReflector = this.entryMapper.readValue(_serializedVariables, VariablesReflector.class);
            return variablesReflector.createInstance().variables;
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }


    public PortConnection deserializePortConnection(String _serializedPortConnection) {
        try {
            PortConnectionReflector portConnectionReflector = this.entryMapper.readValue(_serializedPortConnection, PortConnectionReflector.class);
            return portConnectionReflector.resolveToNew();
        } catch (IOException _e) {
            Logging.logException(_e);
        }
        return null;
    }

    /**
     * _location is passed through to resolveToNew; only the resolve step is timed, not JSON
     * parsing.
     */
    public Project deserializeProject(String _serializedProject, File _location){
        try {
            ProjectReflector projectReflector = this.entryMapper.readValue(_serializedProject, ProjectReflector.class);
            // A one-element array lets the lambda assign the result, because captured locals must
            // be effectively final.
            Project[] project = new Project[1];
            double time = CodeTimer.measureMillis(() -> {
                project[0] = projectReflector.resolveToNew(_location);
            });
            Logging.info("resolveToNew project: " + time);
            return project[0];
        } catch (IOException _e) {
            Logging.logException(_e);
        }

        return null;
    }

    private void triggerPostDeserializationHook(Object _instance) throws IllegalAccessException {
        if (_instance == null) {
            return;
        }

        if (_instance instanceof OCPSerializable) {
            ((OCPSerializable)_instance).postDeserializationHook();
        }

        for (Field field: _instance.getClass().getFields()) {
            if (field.isAnnotationPresent(JsonProperty.class)) {
                this.triggerPostDeserializationHook(field.get(_instance));
            }
        }
    }

    /**
     * Same walk as the post hook but calling preSerializationHook, parent before children; an
     * inaccessible field is logged and skipped, and the other fields are still visited.
     */
    private void triggerPreSerializationHook(Object _instance) {
        if (_instance == null) {
            return;
        }

        if (_instance instanceof OCPSerializable) {
            ((OCPSerializable)_instance).preSerializationHook();
        }

        for (Field field: _instance.getClass().getFields()) {
            if (field.isAnnotationPresent(JsonProperty.class)) {
                try {
                    this.triggerPreSerializationHook(field.get(_instance));
                } catch (IllegalAccessException _e) {
                    Logging.logException(_e);
                }
            }
        }
    }

    /**
     * Writes the variable reflector through genericMapper with ordinary bean rules, bypassing the
     * inclusion and visibility settings of entryMapper.
     */
    public class VariableSerializer extends JsonSerializer<VariableReflector> {
        @Override
        public void serialize(VariableReflector value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            OCPJSONCoreSerializerDeserializer.this.genericMapper.writeValue(gen, value);
        }
    }

    /**
     * Reads the node once and binds the common fields with genericMapper, then replaces the value
     * with one typed according to the reflector's type, which generic binding cannot infer.
     */
    public class VariableDeserializer extends JsonDeserializer<VariableReflector> {

        @Override
        public VariableReflector deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            JsonNode node = jp.getCodec().readTree(jp);
            VariableReflector pr = OCPJSONCoreSerializerDeserializer.this.genericMapper.treeToValue(node, VariableReflector.class);
            JsonNode value = node.get("value");

            pr.value = checkValue(value, pr.type, pr.name);
            return pr;
        }

    }

    /**
     * Turns a JSON value into the Java class chosen by _type. A missing or JSON-null node gives
     * null. For example, type DOUBLE with node 3 gives Double 3.0. An unmatched type with no
     * PortFactory class also stays null, and any exception is logged at debug level and gives
     * null.
     */
    private Object checkValue(JsonNode _jsonValue, long _type, String _name){
	    Object value = null;


        if ( _jsonValue != null && !_jsonValue.isNull() ) {
            try {

                // ANY keeps Jackson's natural types: Map, List, String, Number or Boolean.
                if (_type == VariableType.ANY) {
                    value = genericMapper.treeToValue(_jsonValue, Object.class);
                } else if (_type == VariableType.TRIGGER) {
                    value = genericMapper.treeToValue(_jsonValue, Boolean.class);
                } else if (_type == VariableType.ARRAY) {
                    // ARRAY binds to a raw ArrayList, so its elements are the untyped forms
                    // described for ANY.
                    value = genericMapper.treeToValue(_jsonValue, ArrayList.class);
                } else if (_type == VariableType.BOOLEAN) {
                    value = genericMapper.treeToValue(_jsonValue, Boolean.class);
                } else if (_type == VariableType.BYTEBUFFER) {
                    // if the value can't be read back as a ByteBuffer, fall back to an empty one
                    try {
                        value = genericMapper.treeToValue(_jsonValue, ByteBuffer.class);
                    } catch (Exception _e) {
                        value = ByteBuffer.wrap(new byte[0]);
                    }

                } else if (_type == VariableType.COLOR) {
                    value = genericMapper.treeToValue(_jsonValue, Color.class);
                } else if (_type == VariableType.DOUBLE) {
                    value = genericMapper.treeToValue(_jsonValue, Double.class);
                } else if (_type == VariableType.INDEX) {
                    // INDEX and INTEGER share the Integer representation.
                    value = genericMapper.treeToValue(_jsonValue, Integer.class);
                } else if (_type == VariableType.INTEGER) {
                    value = genericMapper.treeToValue(_jsonValue, Integer.class);
                } else if (_type == VariableType.LONG) {
                    value = genericMapper.treeToValue(_jsonValue, Long.class);
                } else if (_type == VariableType.STRING) {
                    value = genericMapper.treeToValue(_jsonValue, String.class);
                } else if (_type == VariableType.STRUCTURE) {
                    value = genericMapper.treeToValue(_jsonValue, Structure.class);
                } else if (_type == VariableType.URL) {
                    // URL values are kept as plain strings.
                    value = genericMapper.treeToValue(_jsonValue, String.class);
                } else {
                    // A type outside the built-in set is looked up as a plugin port class and read
                    // with pluginMapper. The post-deserialization hook then runs over the new
                    // object and its annotated public fields.
                    Class portClassByUID = PortFactory.getPortClassByType(_type);
                    if(portClassByUID != null){
                        try {
                            value = pluginMapper.treeToValue(_jsonValue, portClassByUID);
                            this.triggerPostDeserializationHook(value);
                        } catch (IllegalAccessException _e) {
                            Logging.logException(_e);
                        }
                    }
                }
            } catch (Exception e) {
                // Every branch failure, apart from the ByteBuffer fallback above, ends here with a
                // null value.
                Logging.debug("could not deserialize port value for port: " + _name);
                value = null;
            }
        }

        return value;
    }

    /**
     * Runs the pre-serialization hook on the port's value, then writes the whole reflector with
     * pluginMapper when its type maps to a PortFactory class and with genericMapper otherwise.
     */
    public class PortSerializer extends JsonSerializer<PortReflector> {
        @Override
        public void serialize(PortReflector value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
	        OCPJSONCoreSerializerDeserializer.this.triggerPreSerializationHook(value.value);
	        Class portClassByUID = PortFactory.getPortClassByType(value.type);
	        if (portClassByUID != null) {
		        OCPJSONCoreSerializerDeserializer.this.pluginMapper.writeValue(gen, value);
	        } else {
		        OCPJSONCoreSerializerDeserializer.this.genericMapper.writeValue(gen, value);
	        }
        }
    }

    /**
     * Binding of the reflector itself always uses genericMapper; only the "value" node is typed
     * separately through checkValue.
     */
    public class PortDeserializer extends JsonDeserializer<PortReflector> {

        @Override
        public PortReflector deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
	        JsonNode node = jp.getCodec().readTree(jp);

            PortReflector pr = OCPJSONCoreSerializerDeserializer.this.genericMapper.treeToValue(node, PortReflector.class);
            JsonNode value = node.get("value");

            pr.value = checkValue(value, pr.type, pr.name);
	        return pr;
        }

    }

    /**
     * Writes a Structure as the map returned by toMap; reading one back in checkValue uses
     * genericMapper's default bean binding, since no Structure deserializer is registered.
     */
    public class StructureSerializer extends JsonSerializer<Structure> {
        @Override
        public void serialize(Structure value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
            OCPJSONCoreSerializerDeserializer.this.genericMapper.writeValue(gen, value.toMap());
        }
    }

}
