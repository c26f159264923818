/*
 * Checks model rules that running and saving workflows depend on. These are a Structure's index
 * after members are added or replaced, and its deep copy. They also cover the local-variable
 * setter binding to existing variables and a stop unit's workflow choice after the chosen workflow
 * is deleted. The last rule is that no trigger connection forms between a start unit and a unit
 * with a published trigger, in either direction. Each test works on fresh objects from TestSupport
 * or its own constructors.
 */
package com.fensabex.core.workflow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.app.OnCoreApplicationBase;
import com.fensabex.core.workflow.model.builtin.LocalVariableSetterUnit;
import com.fensabex.core.workflow.model.builtin.OnWorkflowStart;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.builtin.StopWorkflow;
import com.fensabex.core.workflow.model.var.IntegerVar;
import com.fensabex.core.workflow.model.var.StringVar;

import java.util.LinkedHashMap;

import org.junit.Test;

/**
 * Rules of the workflow model that the running and saving of workflows rest on.
 */
public class WorkflowModelTest {

    @Test
    public void structureIndexFollowsNewMembersAndDeepCopyOwnsEveryLevel() {
        Structure structure = new Structure();
        structure.addMember("a", 1);
        assertEquals("a", structure.getKeyAtIndex(0));
        LinkedHashMap<String, Object> members = new LinkedHashMap<>();
        members.put("b", 2);
        structure.setMembers(members);
        // Replacing the members must rebuild the index, so position 0 now names b instead of the
        // earlier a.
        assertEquals("b", structure.getKeyAtIndex(0));
        assertEquals(2, structure.getMemberAtIndex(0));

        Structure inner = new Structure();
        inner.addMember("value", 1);
        Structure middle = new Structure();
        middle.addMember("inner", inner);
        Structure outer = new Structure();
        outer.addMember("middle", middle);
        Structure copy = new Structure();
        // outer, middle and inner form three levels; only a copy that owns every level keeps the
        // change below away from the original inner.
        copy.copyFromDeep(outer);
        ((Structure) copy.getMemberWithKey("middle", "inner")).addMember("value", 2, true);
        // The original innermost structure still holds 1 after the copy's innermost value was set
        // to 2.
        assertEquals(1, inner.getMemberWithKey("value"));
    }

    @Test
    public void localVariableSetterBindsToExistingVariablesWithoutReplacingThem() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow wf = onCore.createNewWorkflow("Vars");
        // Added to the workflow before the setter exists, so the setter has to find this variable
        // rather than create one.
        IntegerVar count = new IntegerVar("count", 5, 44L);
        wf.addVariable(count);
        StringVar secret = new StringVar("secret", TestSupport.PASSWORD, false, true, 45L);
        wf.addVariable(secret);

        Unit setter = UnitFactory.setupUnitWithWorkflow(new LocalVariableSetterUnit(), wf);
        // Naming an existing variable must bind to it: the same instance stays in the workflow,
        // keeping its value of 5.
        TestSupport.port(setter, "varn").setStringValue("count");
        assertSame(count, wf.getVariable("count"));
        assertEquals(5, wf.getVariable("count").getIntValue());

        TestSupport.port(setter, "varn").setStringValue("secret");
        // Switching to the string variable sets the type port to 4, while the variable remains the
        // same instance with its stored value.
        assertEquals(4, TestSupport.port(setter, "vart").getIntValue());
        assertSame(secret, wf.getVariable("secret"));
        assertEquals(TestSupport.PASSWORD, wf.getVariable("secret").getStringValue());
    }

    @Test
    public void stopUnitFallsBackToItsOwnWorkflowWhenTheChosenOneIsDeleted() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow own = onCore.createNewWorkflow("Own");
        Workflow other = onCore.createNewWorkflow("Other");
        Unit stop = UnitFactory.setupUnitWithWorkflow(new StopWorkflow(), own);
        // The port takes the chosen workflow's position in the project's list plus one; if other
        // sits at index 1, the port is set to 2.
        TestSupport.port(stop, "wkfl").setIntValue(own.getProject().getWorkflows().indexOf(other) + 1);
        onCore.disposeWorkflow(other);
        // Once other is disposed, the port resets to 0.
        assertEquals(0, TestSupport.port(stop, "wkfl").getIntValue());
    }

    @Test
    public void triggerFromAWorkflowUnitIsNotPublishedWhicheverPortComesFirst() throws Exception {
        OnCoreApplicationBase onCore = TestSupport.newApplication();
        Workflow wf = onCore.createNewWorkflow("Published");
        Unit start = UnitFactory.setupUnitWithWorkflow(new OnWorkflowStart(), wf);
        Unit print = UnitFactory.setupUnitWithWorkflow(new PrintString(), wf);
        // Publishing print's trg2 and connecting it to the published port gives print a published
        // trigger.
        Port<?> published = wf.addPublishedOutput(TestSupport.port(print, "trg2"));
        wf.createPortConnection(TestSupport.port(print, "trg2"), published, true);
        // Both directions return null, so it makes no difference which port is given first.
        assertNull(wf.createPortConnection(TestSupport.port(start, "tggr"), TestSupport.port(print, "trg1"), true));
        assertNull(wf.createPortConnection(TestSupport.port(print, "trg1"), TestSupport.port(start, "tggr"), true));
        // No entry in the workflow's connection list may have the start unit as its source.
        assertTrue(wf.getPortConnections().stream().noneMatch(pc -> pc.getSourceUnit() == start));
    }
}
