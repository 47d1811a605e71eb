/*
 * Pass-through subclass of AppCompatButton that forwards its three standard constructors and adds
 * no behavior.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ArbCompatButton extends AppCompatButton {

    public ArbCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArbCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbCompatButton(Context context) {
        super(context);
    }
}
