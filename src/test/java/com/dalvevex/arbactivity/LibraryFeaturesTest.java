/*
 * Checks four library features on Robolectric: speech with one or two engines, showing and hiding
 * the ribbon menu, the rating dialog opening the store page, and the language options and
 * preferences. Speech is driven through ShadowTextToSpeech; the store link is read from the
 * activity the button starts. The language test swaps in its own connection and restores the old
 * one afterwards.
 */
package com.dalvevex.arbactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.dalvevex.arbactivity.ArbSpeechActivity.SpeechLanguage;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbRating;
import com.dalvevex.arbstandard.ArbRibbonMenu;
import com.dalvevex.arbstandard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Text to speech, the ribbon menu, the rating dialog and the language settings. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFeaturesTest {
    /** Starts the engines for the two languages; the device's engine (the shadow) reports ready. */
    private static ArbSpeechActivity speech(SpeechLanguage lang1, SpeechLanguage lang2) {
        // Setting both languages before reloadSpeechLanguage makes the engines start with them.
        ArbSpeechActivity act = Robolectric.buildActivity(ArbSpeechActivity.class).setup().get();
        act.typeLang1 = lang1;
        act.typeLang2 = lang2;
        act.reloadSpeechLanguage();
        // The shadow engine never calls its init listener by itself, so the helper fires a
        // successful init here.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return act;
    }

    @Test
    public void speechSpeaksInTheChosenLanguages() {
        // Only US English is registered as available; German is not, which is why the first engine
        // fails later in the test.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        ArbSpeechActivity act = speech(SpeechLanguage.EnglishUS, SpeechLanguage.None);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The toast names the language being loaded after the loading text.
        assertEquals(act.getString(R.string.arb_load_audio_files) + " " + act.getString(R.string.arb_english_us),
                ShadowToast.getTextOfLatestToast());
        act.speakOut("Hello", true); // no second language: the first engine speaks
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());

        // German is missing on the device: the first engine stays silent, the second speaks English
        act = speech(SpeechLanguage.German, SpeechLanguage.EnglishUK);
        assertFalse(act.isFindSpeech1);
        assertTrue(act.isFindSpeech2);
        // The newest engine instance is the one the next checks read from.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        act.speakOut("Hallo");
        // speakOut without the flag left this engine silent.
        assertNull(shadowOf(tts).getLastSpokenText());
        act.speakOut("Hi", true);
        assertEquals("Hi", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void ribbonMenuShowsAndHides() {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbRibbonMenu ribbon = new ArbRibbonMenu(act, null);
        act.setContentView(ribbon);
        View menu = ribbon.findViewById(R.id.menu);
        // The menu starts hidden, so HideMenu has nothing to hide and answers false.
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(ribbon.HideMenu());
        ribbon.toggleMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(ribbon.GetList().isShown());
        // HideMenu answers true when it hid an open menu.
        assertTrue(ribbon.HideMenu());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void ratingOpensTheStorePage() {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        // Building ArbRating shows its dialog at once.
        new ArbRating(act);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.arb_do_you_want_rating_program), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the click has started its activity before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent points at the store page of this app's own package.
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void langSettingKeepsItsOptionsAndPreferences() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Keeps the app-wide connection so the finally block can put it back for other tests.
        ArbDbSQL held = ArbLangGlobal.con;
        ArbLangGlobal.con = new ArbDbSQL(ctx, "lang", true);
        try {
            ArbLangGlobal.con.open();
            // The same options table, with key and Name columns, that ArbLangSetting reads and
            // writes.
            ArbLangGlobal.con.execute("create table options (key text, Name text)");
            ArbLangSetting.setVersion("3");
            // A value containing an apostrophe is written before it is replaced.
            ArbLangSetting.setStr("Theme", "O'Neil");
            ArbLangSetting.setStr("Theme", "dark"); // replaces the row
            assertEquals("3", ArbLangSetting.getVersion());
            assertEquals("dark", ArbLangSetting.getStr("Theme", ""));
            // Exactly one row per key remains after the second write.
            assertEquals(1, ArbLangGlobal.con.getCount("options", "key = 'Theme'"));

            ArbLangSetting.indexLang = 2;
            // indexLang goes through saveRegister and reloadRegister, so the read-back value of 2
            // comes from storage, not from the field.
            ArbLangSetting.saveRegister(ctx);
            ArbLangSetting.indexLang = 0;
            ArbLangSetting.reloadRegister(ctx);
            assertEquals(2, ArbLangSetting.indexLang);
        } finally {
            ArbLangSetting.indexLang = 0;
            ArbLangGlobal.con = held;
        }
    }
}
