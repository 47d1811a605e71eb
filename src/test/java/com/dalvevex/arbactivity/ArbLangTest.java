/*
 * Checks that ArbLang, loaded for the chosen language index, translates the text of every view in
 * a nested layout and single words. Index 0 leaves words as written, 1 uses the Arabic file and 2
 * the French one. Words with no entry come back unchanged and are recorded in ArbLang.notFound.
 */
package com.dalvevex.arbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ArbLang with res/raw/lang_en, lang_ar and lang_fr, loaded as the app loads them. */
@RunWith(RobolectricTestRunner.class)
public class ArbLangTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * indexLang is static, so each test sets it back to 0 to leave the next test unaffected.
     */
    @After
    public void resetLanguage() {
        ArbLangSetting.indexLang = 0;
    }

    @Test
    public void arabicTranslatesScreenAndWords() {
        ArbLangSetting.indexLang = 1;
        ArbLangGlobal.loadFileLang(context);
        ArbLang lang = ArbLangGlobal.lang;

        // a screen: nested layouts, a text and a button
        LinearLayout screen = new LinearLayout(context);
        FrameLayout frame = new FrameLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setText("Groups");
        Button button = new Button(context);
        button.setText("Send");
        inner.addView(text);
        inner.addView(button);
        frame.addView(inner);
        screen.addView(frame);
        // The text and the button sit two layouts deep, so this checks that setLayoutLang walks
        // into child groups.
        lang.setLayoutLang(screen);
        // first line (after the file's leading mark) and last line of the files
        assertEquals("المجموعات", text.getText().toString());
        assertEquals("إرسال", button.getText().toString());

        // Surrounding spaces and letter case are not part of the lookup.
        assertEquals("تسجيل الدخول", lang.getLang(" login "));
        assertEquals("No such word", lang.getLang("No such word"));
        assertTrue(ArbLang.notFound.contains("\nNo such word\n"));

        // After setDefault, lookups map the translated text back to the English word.
        lang.setDefault();
        assertEquals("Send", lang.getLang("إرسال"));
    }

    @Test
    public void latinAndNoneLanguages() {
        ArbLangSetting.indexLang = 2;
        ArbLangGlobal.loadFileLang(context);
        assertEquals("Groupes", ArbLangGlobal.lang.getLang("Groups"));
        // Lower-case "send" still finds its entry.
        assertEquals("Envoyer", ArbLangGlobal.lang.getLang("send"));

        ArbLangSetting.indexLang = 0;
        ArbLangGlobal.loadFileLang(context);
        assertEquals("Groups", ArbLangGlobal.lang.getLang("Groups"));
    }
}
