/*
 * Adds a scrolling LED-style banner to MainSearch screens. reloadLCD shows the web message in an
 * ArbViewLCD, or hides the banner when the message is blank, and sets it up only once. The
 * lifecycle methods pause and resume the animation. A click on the banner shows the message as
 * toasts, and a click on the image opens the website from settings, falling back to the company's
 * address.
 */
package com.taldavik.shoplibs;

import android.view.View;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbViewLCD;

public class LcdActivity extends MainSearch {
    private ArbViewLCD viewLCD1;

    /**
     * Set only after a successful setup, so a blank message leaves it false and a later call can
     * still show the banner.
     */
    private boolean isLoadLCD = false;

    public void reloadLCD() {
        try {
            // The colour is logged in decimal and in hex before the early return, so it is logged
            // on every call.
            Global.addMes("reloadLCD colorLCD: " + Integer.toString(TypeApp.typeCompany.colorLCD));
            Global.addMes("reloadLCD colorLCD: " + Integer.toHexString(TypeApp.typeCompany.colorLCD));

            if (isLoadLCD) return;

            String text = Setting.webMessage();
            if (text.trim().equals("")) {
                findViewById(R.id.include_lcd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_lcd).setVisibility(View.VISIBLE);

                viewLCD1 = (ArbViewLCD) findViewById(R.id.viewLCD);
                viewLCD1.text = Setting.webMessage();
                viewLCD1.timeMove = 15;
                viewLCD1.rowCount = 18;

                viewLCD1.running = true;

                // The scroll direction follows whether the message text is detected as Arabic.
                viewLCD1.isRight = ArbInfo.isWordArabic(viewLCD1.text);

                viewLCD1.lightOff = 0xFF47212C;
                viewLCD1.lightOn = TypeApp.typeCompany.colorLCD;

                // restart is called after all fields are set, so it uses these values.
                viewLCD1.restart();

                viewLCD1.setOnClickListener(new notes_click());
                findViewById(R.id.imageLCD).setOnClickListener(new facebook_click());

                isLoadLCD = true;
            }
        } catch (Exception e) {
            Global.addError("Error094", e);
        }
    }

    @Override
    public void finish() {
        try {
            // viewLCD1 stays null while the banner was never set up, hence the checks here and in
            // onResume and onPause.
            if (viewLCD1 != null) {
                viewLCD1.pause();
            }
        } catch (Exception e) {
            Global.addError("Error072", e);
        }

        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewLCD1 != null) {
            viewLCD1.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (viewLCD1 != null) {
            viewLCD1.pause();
        }
    }

    private class facebook_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The settings URL wins over the company URL; when both are empty nothing opens.
                if (!Setting.webUrl.equals("")) {
                    ArbInternet.openURL(LcdActivity.this, Setting.webUrl);
                } else if (!TypeApp.typeCompany.webUrl.equals("")) {
                    ArbInternet.openURL(LcdActivity.this, TypeApp.typeCompany.webUrl);
                }
            } catch (Exception e) {
                Global.addError("Error095", e);
            }
        }
    }

    private class notes_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Short toasts queue one after another, so the message stays on screen for about
                // three toast durations.
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Global.addError("Error071", e);
            }
        }
    }
}
