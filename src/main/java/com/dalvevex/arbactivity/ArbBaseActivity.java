package com.dalvevex.arbactivity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dalvevex.arbstandard.ArbError;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

/**
 * Screen with the library's start sequence. startTimer waits the given seconds on the main thread
 * and then runs startSetting: reloadLanguageReg, openConnection and, when that returns true,
 * reloadLanguageDB and showProgram. Subclasses override the steps and call super first.
 */
public class ArbBaseActivity extends ArbCompatActivity {
    // Set by showProgram, once the screen is ready.
    public boolean isShowProgram = false;
    // When set, back closes the screen only when pressed twice within two seconds.
    public boolean isDoubleClose = false;
    private long timeBackPressed = 0;

    public void startTimer() {
        startTimer(0);
    }

    /**
     * Posts startSetting on the main looper after seconds. A screen that is finishing by then does
     * not run it.
     */
    public void startTimer(int seconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                startSetting();
            }
        }, seconds * 1000L);
    }

    public void startSetting() {
        try {
            ArbGlobal.addMes("startSetting");
            reloadLanguageReg();
            if (!openConnection()) {
                ArbGlobal.addMes("openConnection: false");
                return;
            }
            reloadLanguageDB();
            showProgram();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 002", e);
        }
    }

    // Language settings from the preferences.
    public void reloadLanguageReg() {
        try {
            ArbLangSetting.reloadRegister(this);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Counts this run of the app (ArbGlobal.indexRunApp, kept in the preferences) and opens the
     * error log. Subclasses open their own database after calling this.
     */
    public boolean openConnection() {
        try {
            SharedPreferences pref = getSharedPreferences("ArbRunApp", MODE_PRIVATE);
            ArbGlobal.indexRunApp = pref.getInt("indexRunApp", 0) + 1;
            pref.edit().putInt("indexRunApp", ArbGlobal.indexRunApp).commit();

            ArbError.execute(this);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 004", e);
        }
        return true;
    }

    // Translation files (raw lang_en, lang_ar, lang_fr) for the chosen language.
    public void reloadLanguageDB() {
        try {
            ArbLangGlobal.loadFileLang(this);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 005", e);
        }
    }

    public void showProgram() {
        isShowProgram = true;
        ArbGlobal.addMes("showProgram");
    }

    @Override
    public void onBackPressed() {
        if (isDoubleClose) {
            long now = SystemClock.uptimeMillis();
            if (timeBackPressed == 0 || now - timeBackPressed > 2000) {
                timeBackPressed = now;
                showMes(R.string.arb_press_back_again_to_exit);
                return;
            }
        }
        super.onBackPressed();
    }
}
