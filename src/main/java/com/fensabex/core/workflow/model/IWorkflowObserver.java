/*
 * Defines the observer type for workflow events and the payloads it receives. UpdateType lists the
 * event kinds; UpdateData carries a kind plus the workflow, and its two subclasses add the
 * affected Unit or PortConnection. The constructors are private, so payloads come only from the
 * static factories, and the set methods let an existing payload be refilled in place.
 */
package com.fensabex.core.workflow.model;

import com.fensabex.core.lib.Observer;

/**
 * Declares no method of its own, so the single abstract method this annotation requires must come
 * from Observer.
 */
@FunctionalInterface
public interface IWorkflowObserver extends Observer {

	enum UpdateType {
        WORKFLOW_EXECUTE_START, WORKFLOW_EXECUTE_STOP, WORKFLOW_EXECUTE_BEGIN,
        WORKFLOW_EXECUTE_END, UNIT_EXECUTE_BEGIN, UNIT_EXECUTE_END, CONNECTION_NEW,
        CONNECTION_REMOVE, UNIT_NEW, UNIT_REMOVE, WORKFLOW_UNIT_UPDATE, NAME_CHANGED
    }

    class UpdateData {

        private UpdateType type;
        private Workflow workflow;

        /**
         * Package-private, so only code in the model package can create payloads.
         */
        static UpdateData createUpdateData(UpdateType _type, Workflow _workflow) {
            return new UpdateData(_type, _workflow);
        }

        private UpdateData(UpdateType _type, Workflow _workflow) {
            type = _type;
            workflow = _workflow;
        }

        /**
         * Overwrites both fields in place, so anyone still holding this object sees the new kind
         * and workflow.
         */
        public void set(UpdateType _type, Workflow _workflow) {
            type = _type;
            workflow = _workflow;
        }

        public UpdateType getType() {
            return type;
        }

        public Workflow getWorkflow() {
            return workflow;
        }

    }

    class UpdateDataUnit extends UpdateData {
        private Unit unit;

        static UpdateDataUnit createUpdateDataUnit(UpdateType _type, Workflow _workflow,
                Unit _unit) {
            return new UpdateDataUnit(_type, _workflow, _unit);
        }

        private UpdateDataUnit(UpdateType _type, Workflow _workflow, Unit _unit) {
            super(_type, _workflow);
            unit = _unit;
        }

        /**
         * Calls the base set first so the kind, workflow and unit are replaced together.
         */
        public void set(UpdateType _type, Workflow _workflow, Unit _unit) {
            super.set(_type, _workflow);
            unit = _unit;
        }

        public Unit getUnit() {
            return unit;
        }
    }

    class UpdateDataConnection extends UpdateData {
        private PortConnection pc;

        static UpdateDataConnection createUpdateDataConnection(UpdateType _type,
                Workflow _workflow, PortConnection _pc) {
            return new UpdateDataConnection(_type, _workflow, _pc);
        }

        private UpdateDataConnection(UpdateType _type, Workflow _workflow, PortConnection _pc) {
            super(_type, _workflow);
            pc = _pc;
        }

        /**
         * Same refill pattern as the unit variant, replacing the connection instead.
         */
        public void set(UpdateType _type, Workflow _workflow, PortConnection _pc) {
            super.set(_type, _workflow);
            pc = _pc;
        }

        public PortConnection getPortConnection() {
            return pc;
        }
    }

}
