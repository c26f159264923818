/*
 * Checks variable ranges and step sizes, value conversions between variable and port types, the
 * value kept by a cloned variable, how an AnyPort is described over OCP, and whether an image with
 * transparency survives the serialization hooks. Each test builds its own variables or ports
 * directly.
 */
package com.fensabex.core.workflow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.protocol.OCP;
import com.fensabex.core.workflow.model.builtin.PrintString;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.URLPort;
import com.fensabex.core.workflow.model.port.image.BufferedImageWrapper;
import com.fensabex.core.workflow.model.var.DoubleVar;
import com.fensabex.core.workflow.model.var.IndexVar;
import com.fensabex.core.workflow.model.var.IntegerVar;
import com.fensabex.core.workflow.model.var.LongVar;
import com.fensabex.core.workflow.model.var.StringVar;

import java.awt.image.BufferedImage;
import java.net.URL;

import org.junit.Test;

/**
 * Conversions and ranges of ports and variables, which connections and saved projects rest on.
 */
public class PortAndVariableTest {

    @Test
    public void variablesKeepTheirRangeAndCountTheirSteps() {
        DoubleVar level = new DoubleVar("level", 1L);
        level.setMinimum(-5.0);
        // Setting only the minimum is enough for the variable to count as having a range.
        assertTrue(level.hasRange());

        IntegerVar count = new IntegerVar("count", 3, 100, 5, 2L);
        count.setValue(3);
        // Setting the value to 3, the first number passed to the constructor, must not leave it
        // below 3.
        assertTrue(count.getValue() >= 3);

        LongVar span = new LongVar("span", 0, 10, 0, 3L);
        // A span of 0 to 10, with 0 as the third number, gives a step of 1.
        assertEquals(1, span.getStepInterval());
        LongVar wide = new LongVar("wide", Long.MIN_VALUE + 1, Long.MAX_VALUE - 1, 4, 4L);
        // The real span here, (2^63 − 2) − (−2^63 + 1) = 2^64 − 3, does not fit in a long, and the
        // expected step is Long.MAX_VALUE / 2, which is 2^62 − 1.
        assertEquals(Long.MAX_VALUE / 2, wide.getStepInterval());
    }

    @Test
    public void variablesReadBackAndCopyTheirOwnValues() {
        StringVar text = new StringVar("text", 5L);
        text.setDoubleValue(2.5);
        // The double 2.5 is stored in a string variable and read back as an int, truncated to 2.
        assertEquals(2, text.getIntValue());
        LongVar copied = new LongVar("copied", 6L);
        copied.setValueFrom(text);
        // Copying from the string variable converts its value to a long in the same way, giving 2.
        assertEquals(2L, (long) copied.getValue());

        IndexVar choice = new IndexVar("choice", new String[] {"a", "b", "c"}, 7L);
        choice.setValue(2);
        // The clone keeps the chosen index.
        assertEquals(2, (int) choice.clone().getValue());
    }

    @Test
    public void portsConvertNullAndReplacedValues() throws Exception {
        // A port with no value converts to an empty buffer rather than to null.
        assertEquals(0, new AnyPort(null, "any", 8L).getByteBufferValue().remaining());

        URLPort url = new URLPort(null, "url", 9L);
        // A relative path with no scheme is kept as the given text.
        url.setStringValue("clips/a.mov");
        assertEquals("clips/a.mov", url.getStringValue());
        url.set(new URL("http://localhost/b.mov"));
        assertEquals("http://localhost/b.mov", url.getStringValue());
    }

    @Test
    public void anyPortIsDescribedByTheTypeOfThePortItHolds() throws Exception {
        Unit print = TestSupport.buildProject(TestSupport.newApplication()).getUnits(PrintString.class).get(0);
        AnyPort holder = new AnyPort(print, "any", 10L);
        holder.set(new StringPort(print, "inner", 11L));
        // The holder reports the four-character code of the held StringPort's type, not a type of
        // its own.
        assertEquals(VariableType.fourCCFromVarType(VariableType.STRING), OCP.createPortDescription(holder).getPortValueType());
    }

    @Test
    public void imageWithAlphaSurvivesSerialization() {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        // The alpha byte 0x80 of this ARGB pixel must come back unchanged after the pre- and
        // post-serialization hooks.
        image.setRGB(1, 1, 0x80ff0000);
        BufferedImageWrapper wrapper = new BufferedImageWrapper(image);
        wrapper.preSerializationHook();
        wrapper.postDeserializationHook();
        assertEquals(0x80ff0000, wrapper.getImage().getRGB(1, 1));
    }
}
