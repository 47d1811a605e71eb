package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading values from ArbEditBut and ArbAutoCompleteTextViewBut after their text is set. */
@RunWith(RobolectricTestRunner.class)
public class ArbEditButTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editButReadsValues() {
        ArbEditBut edit = new ArbEditBut(context);
        edit.setText(" 42 ");
        assertEquals(" 42 ", edit.getStr());
        assertEquals(42, edit.getInt());
        assertEquals(42.0, edit.getDouble(), 0);
        edit.setStr("2.75");
        assertEquals(0, edit.getInt());
        assertEquals(2.75, edit.getDouble(), 0);
        edit.setText("abc");
        assertEquals(0.0, edit.getDouble(), 0);
        edit.clickButton();
        assertEquals("", edit.getStr());
    }

    @Test
    public void autoCompleteButReadsValues() {
        ArbAutoCompleteTextViewBut edit = new ArbAutoCompleteTextViewBut(context);
        edit.setText(" 42 ");
        assertEquals(" 42 ", edit.getStr());
        assertEquals(42, edit.getInt());
        assertEquals(42.0, edit.getDouble(), 0);
        edit.setStr("2.75");
        assertEquals(0, edit.getInt());
        assertEquals(2.75, edit.getDouble(), 0);
        edit.setText("abc");
        assertEquals(0.0, edit.getDouble(), 0);
        edit.clickButton();
        assertEquals("", edit.getStr());
    }
}
