package org.jf.dexlib2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.jf.util.ExceptionWithContext;
import org.junit.Test;

public class OpcodesTest {

    @Test
    public void findsOpcodesByNameAndValueForTheApiLevel() {
        Opcodes opcodes = Opcodes.forApi(28);
        assertSame(Opcode.INVOKE_VIRTUAL, opcodes.getOpcodeByName("INVOKE-virtual"));
        assertEquals(0x6e, (int) opcodes.getValue(Opcode.INVOKE_VIRTUAL));
        assertSame(Opcode.CONST_METHOD_HANDLE, opcodes.getOpcodeByName("const-method-handle"));
        // not yet in the instruction set at API 21
        assertNull(Opcodes.forApi(21).getOpcodeByName("const-method-handle"));
        assertNull(Opcodes.getDefault().getValue(Opcode.CONST_METHOD_HANDLE));
    }

    @Test
    public void parsesTheThreeVisibilitiesAndRejectsAnother() {
        assertEquals(0, AnnotationVisibility.parseVisibility("BUILD"));
        assertEquals(1, AnnotationVisibility.parseVisibility("runtime"));
        assertEquals(2, AnnotationVisibility.parseVisibility("System"));
        try {
            AnnotationVisibility.parseVisibility("public");
            fail();
        } catch (ExceptionWithContext expected) {
        }
    }
}
