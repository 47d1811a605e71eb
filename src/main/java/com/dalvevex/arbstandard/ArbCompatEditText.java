/*
 * Pass-through subclass of AppCompatEditText that forwards its three standard constructors and
 * adds no behavior.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ArbCompatEditText extends AppCompatEditText {
    public ArbCompatEditText(Context context) {
        super(context);
    }

    public ArbCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArbCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
