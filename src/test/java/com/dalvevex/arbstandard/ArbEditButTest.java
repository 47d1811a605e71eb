/*
 * Creates ArbEditBut and ArbAutoCompleteTextViewBut on the application context and checks that
 * both read their text the same way and clear it from the button. getStr keeps surrounding spaces,
 * while getInt and getDouble still read " 42 "; text that is not a number yields 0. The last test
 * makes both fields read-only, lays them out and sends a touch at the right end, where the end
 * drawable sits.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading values from ArbEditBut and ArbAutoCompleteTextViewBut after their text is set; a
 * read-only field shows no clear button and keeps its text when the button's place is tapped.
 */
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
        // 2.75 is not a whole number, so getInt gives 0 instead of cutting it to 2.
        assertEquals(0, edit.getInt());
        assertEquals(2.75, edit.getDouble(), 0);
        edit.setText("abc");
        assertEquals(0.0, edit.getDouble(), 0);
        // clickButton empties the text, as a tap on the button does while the field is editable.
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

    /** Lifts a finger over the button's place: the right end of a 300 x 40 field. */
    private static void tapButton(EditText edit) {
        // A view has no size until it is laid out; at 300 x 40, the point (290, 20) lies 10 px
        // from the right edge at half height.
        edit.layout(0, 0, 300, 40);
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 20, 0));
    }

    @Test
    public void readOnlyFieldsKeepTheirText() {
        ArbEditBut edit = new ArbEditBut(context);
        ArbAutoCompleteTextViewBut auto = new ArbAutoCompleteTextViewBut(context);
        edit.setStr("42");
        auto.setStr("42");
        // Index 2 of getCompoundDrawables is the right-hand drawable; before setReadOnly it is the
        // field's own bmpButton.
        assertSame(edit.bmpButton, edit.getCompoundDrawables()[2]);
        edit.setReadOnly();
        auto.setReadOnly();
        edit.refresh();
        auto.refresh();
        assertNull(edit.getCompoundDrawables()[2]);
        assertNull(auto.getCompoundDrawables()[2]);
        tapButton(edit);
        tapButton(auto);
        assertEquals("42", edit.getStr());
        assertEquals("42", auto.getStr());
    }
}
