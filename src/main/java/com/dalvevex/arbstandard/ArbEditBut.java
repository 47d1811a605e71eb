/*
 * Extends the AppCompat edit text with a tappable drawable that clears the text. Each constructor
 * calls reloadSetting, which attaches the touch, text, focus and layout listeners once and then
 * sizes the drawable as a square of the view height. The height is 0 before layout, so layout
 * callbacks repeat the sizing until a real height is seen. Text changes call refresh to put the
 * drawable back in its slot, and a tap that lifts inside the drawable's strip empties the text
 * unless the field is read-only. The listeners call the public methods isRightBut, clickAfterText
 * and clickFocus, so a subclass can move the drawable to the other slot or react to edits and
 * focus.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class ArbEditBut  extends AppCompatEditText {
    /**
     * Loaded from R.drawable.arb_remove only while still null, so a drawable assigned before the
     * first sizing is kept.
     */
    public Drawable bmpButton;
    public boolean isReadOnly = false;
    /**
     * Stays true until a nonzero height has been used for the bounds; after that reloadButton
     * returns at once.
     */
    private boolean isStartButton = true;
    /**
     * Guards startSettingEvent so the listeners are added once, although reloadSetting runs from
     * every constructor, every refresh and every layout change.
     */
    private boolean isStartEvent = true;

    public ArbEditBut(Context context, AttributeSet attr) {
        super(context, attr);
        reloadSetting(2);
    }

    public ArbEditBut(Context context){
        super(context);
        reloadSetting(0);
    }

    public ArbEditBut(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        reloadSetting(1);
    }


    public void refresh(){
        reloadSetting(10);
        setButton();
    }

    private void reloadSetting(int value){
        startSettingEvent();
        reloadButton();
    }

    private void reloadButton(){
        if(isStartButton == false){
            return;
        }
        reloadImage();
        int h = getHeight();
        // Until the view is laid out, use a default size and retry on the next layout
        if(h == 0){
            h = 32;
        }else{
            isStartButton = false;
        }

        // Square bounds matching the field height, e.g. a 48-pixel-high field gets a 48x48
        // drawable.
        bmpButton.setBounds(0, 0, h, h);
        setButton();
    }

    private void startSettingEvent(){
        if(isStartEvent == false){
            return;
        }
        isStartEvent = false;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger lift counts, so the tap is judged by where the finger leaves the
                // screen.
                if (event.getAction() != MotionEvent.ACTION_UP){
                    return false;
                }
                if(isRightBut()) {
                    if (event.getX() < getHeight() + getPaddingLeft()) {
                        clickButton();
                    }
                }else{
                    // The hit strip is one height wide, just inside the right padding: with width
                    // 400, right padding 8 and height 48, a lift at x > 344 clears the text.
                    if (event.getX() > getWidth() - getPaddingRight() - getHeight()) {
                        clickButton();
                    }
                }

                // Returning false leaves the event to the edit text, so cursor placement and the
                // keyboard still work.
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // By now the listeners and bounds are usually set up already, so refresh in
                // practice just runs setButton.
                refresh();
            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                clickAfterText();
            }
        });

        this.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clickFocus(hasFocus);
            }
        });

        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                     // Each layout retries the sizing; once a nonzero height has been applied,
                     // reloadButton returns without work.
                     reloadSetting(11);
            }
        });
    }

    public String getStr(){
        String string = "";
        try{
            string = getText().toString();
            if(string == null){
                string = "";
            }
        }catch (Exception e){

        }
        return string;
    }

    public int getInt(){
        int num = 0;
        try{
            num = ArbConvert.StrToInt(getStr());
        }catch (Exception e){

        }
        return  num;
    }

    public double getDouble(){
        double num = 0;
        try{
            num = ArbConvert.StrToDouble(getStr());
        }catch (Exception e){

        }
        return  num;
    }

    public void setStr(String str){
        setText(str);
        refresh();
    }

    public void setInt(int i){
        setStr(Integer.toString(i));
    }

    public void setDouble2(double d){
        // Double.toString gives e.g. "2.5", or "1.0E7" for ten million.
        setStr(Double.toString(d));
    }

    public void reloadImage(){
        if(this.bmpButton == null){
            this.bmpButton = getResources().getDrawable(R.drawable.arb_remove);
        }
    }

    public boolean isRightBut(){
        return false;
    }

    public void setButton(){
        if(isReadOnly){
            // Only the slot that holds the button is emptied; the other slots are kept as they are.
            setCompoundDrawables(isRightBut() ? null : getCompoundDrawables()[0], getCompoundDrawables()[1], isRightBut() ? getCompoundDrawables()[2] : null, getCompoundDrawables()[3]);
        }else if(isRightBut()){
            setCompoundDrawables(getBitmap(), getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        }else{
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getBitmap(), getCompoundDrawables()[3]);
        }
    }

    public Drawable getBitmap(){
        return this.bmpButton;
    }

    public void clickButton(){
        if(!isReadOnly){
            // Emptying the text fires the text watcher, which runs refresh and then
            // clickAfterText.
            this.setText("");
        }
    }

    public void setReadOnly() {
        // Removing the key listener stops typing; the drawable slot is emptied the next time
        // setButton runs.
        this.setKeyListener(null);
        isReadOnly = true;
    }


    public void clickAfterText(){

    }

    public void clickFocus(boolean hasFocus){

    }


}
