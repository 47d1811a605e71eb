package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArbTextAESTest {
    @Test
    public void encryptDecryptBothWays() {
        // table letters become two digits, other characters are doubled
        assertEquals("2601--  ", ArbTextAES.encrypt("a9- "));
        assertEquals("a9- ", ArbTextAES.decrypt(ArbTextAES.encrypt("a9- ")));
        // Arabic text with Arabic-Indic digits, as typed on an Arabic keyboard
        String text = "Ab9 z-+! مرحبا ٣٣ ١";
        assertEquals(text, ArbTextAES.decrypt(ArbTextAES.encrypt(text)));
    }
}
