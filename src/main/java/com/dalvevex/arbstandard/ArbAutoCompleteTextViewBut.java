/*
 * Auto-complete field with one tappable drawable inside it, in the left slot when isRightBut is
 * true and the right slot otherwise. Listeners are attached once; text changes call refresh to
 * update the drawable, and layout changes resize it. A touch released within a square as wide as
 * the view's height, at the button's side, calls clickButton. Subclasses customize it by
 * overriding getBitmap, clickButton, clickAfterText, clickFocus and isRightBut.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArbAutoCompleteTextViewBut extends ArbCompatAutoCompleteTextView {
    /**
     * Stays true until the view has a nonzero height, so the icon is resized on each layout until
     * a real height has been seen.
     */
    private boolean isStartButton = true;
    /**
     * Guards startSettingEvent so the listeners are registered only once, even though
     * reloadSetting runs on every refresh and layout change.
     */
    private boolean isStartEvent = true;
    public Drawable bmpButton;
    public boolean isReadOnly = false;

    public ArbAutoCompleteTextViewBut(Context context) {
        super(context);
        reloadSetting(0);
    }

    public ArbAutoCompleteTextViewBut(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadSetting(2);
    }

    public ArbAutoCompleteTextViewBut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reloadSetting(1);
    }

    public void refresh() {
        reloadSetting(10);
        setButton();
    }

    /**
     * The option argument is not used; every caller gets the same behavior.
     */
    private void reloadSetting(int option) {
        startSettingEvent();
        reloadButton();
    }

    private void reloadButton() {
        if (!isStartButton) {
            return;
        }
        reloadImage();

        int h = this.getHeight();
        // Before layout the height is 0, so a 32-pixel placeholder is used and the flag stays set
        // for a later retry.
        if (h == 0) {
            h = 32;
        } else {
            isStartButton = false;
        }
        // setCompoundDrawables does not size drawables itself, so the bounds must be set before
        // the icon is placed.
        bmpButton.setBounds(0, 0, h, h);

        setButton();
    }

    private void startSettingEvent() {
        if (!isStartEvent) {
            return;
        }
        isStartEvent = false;

        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(isRightBut()){
                        // Example with height 48 and left padding 8: a release at x < 56 counts as
                        // a tap on the left icon.
                        if (event.getX() < getHeight() + getPaddingLeft()) {
                            clickButton();
                        }
                    }
                    else{
                        // Example with width 300, right padding 8 and height 48: x > 244 counts as
                        // a tap on the right icon.
                        if (event.getX() > getWidth() - getPaddingRight() - getHeight()) {
                            clickButton();
                        }
                    }
                }
                // Returning false lets normal text-field touch handling continue.
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                clickAfterText();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the icon on each edit; the listener setup and sizing steps are
                // skipped once done, so only setButton does work here.
                refresh();
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                clickFocus(hasFocus);
            }
        });

        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Catches the first real height so the icon is sized to the view.
                reloadSetting(11);
            }
        });
    }

    /**
     * Returns "" instead of throwing.
     */
    public String getStr() {
        String Ret = "";
        try {
            String val = this.getText().toString();
            if (val != null) {
                Ret = val;
            }
        } catch (Exception ex) {
        }

        return Ret;
    }

    public int getInt() {
        int Ret = 0;
        try {
            Ret = ArbConvert.StrToInt(this.getStr());
        } catch (Exception ex) {
        }
        return Ret;
    }

    public double getDouble() {
        double Ret = 0;
        try {
            Ret = ArbConvert.StrToDouble(this.getStr());
        } catch (Exception ex) {
        }
        return Ret;
    }

    public void setStr(String value) {
        this.setText(value);
        this.refresh();
    }

    public void setInt(int value) {
        setStr(Integer.toString(value));
    }

    public void setDouble2(double value) {
        setStr(Double.toString(value));
    }

    public void reloadImage() {
        if (bmpButton == null) {
            bmpButton = getResources().getDrawable(R.drawable.arb_remove);
        }
    }

    public void setButton() {
        // Read-only clears the button's slot and keeps the drawable already in the opposite side
        // slot, plus top and bottom.
        if(isReadOnly){
            this.setCompoundDrawables(isRightBut() ? null : this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], isRightBut() ? this.getCompoundDrawables()[2] : null, this.getCompoundDrawables()[3]);
        }
        else if (isRightBut()) {
            this.setCompoundDrawables(getBitmap(), this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
        } else {
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], getBitmap(), this.getCompoundDrawables()[3]);
        }
    }
    public Drawable getBitmap() {
        return this.bmpButton;
    }
    public void clickButton() {
        if (!isReadOnly) {
            this.setText("");
        }
    }
    public void clickAfterText(){

    }
    public void clickFocus(boolean hasFocus){

    }
    public boolean isRightBut(){
        return false;
    }
    /**
     * Removing the key listener stops typing, and isReadOnly stops clickButton from clearing the
     * text.
     */
    public void setReadOnly(){
        this.setKeyListener(null);
        isReadOnly=true;
    }
}
