/*
 * Activity base class that drives up to two text-to-speech engines, one for each language chosen
 * in typeLang1 and typeLang2. reloadSpeechLanguage creates an engine for each language that is not
 * None. The init callback onInit then sets each engine's locale through loadSpeechLang and records
 * success in isFindSpeech1 and isFindSpeech2. speakOut uses an engine only when its flag is set,
 * so nothing is heard until reloadSpeechLanguage has run and initialisation has finished.
 * onDestroy stops and shuts down both engines.
 */
package com.dalvevex.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.util.Locale;

public class ArbSpeechActivity extends ArbBaseActivity implements
		TextToSpeech.OnInitListener {

	/**
	 * Created by reloadSpeechLanguage and released in onDestroy; each stays null while its
	 * language is None.
	 */
	private TextToSpeech tts1;
	private TextToSpeech tts2;
	/**
	 * Speech rate in tenths. speakOut divides it by 10, so 10 is normal speed, 15 gives 1.5, and 0
	 * is raised to 1, giving 0.1.
	 */
	public int rateSpeak = 10;
	/**
	 * Set only in onInit after a language load; speakOut checks these before using the engines.
	 */
	public boolean isFindSpeech1 = false;
	public boolean isFindSpeech2 = false;
	public enum SpeechLanguage {
		None, English, EnglishUS, EnglishUK, Arabic, French, German, Italian, Spanish, Turkish, Swedish, 
	}
	public SpeechLanguage typeLang1 = SpeechLanguage.EnglishUS;
	public SpeechLanguage typeLang2 = SpeechLanguage.None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Both engines use this activity as their listener, so onInit runs once for each engine
	 * created.
	 */
	public void reloadSpeechLanguage() {
		try {
			if (typeLang1 != SpeechLanguage.None)
				tts1 = new TextToSpeech(this, this);
			if (typeLang2 != SpeechLanguage.None)
				tts2 = new TextToSpeech(this, this);
		} catch (Exception e) {
			ArbLangGlobal.addError("ArbActivity 017", e);
		}
	}

	/**
	 * Each callback reapplies the language to both engines, so each flag reflects the latest
	 * attempt. An engine that is still null makes loadSpeechLang return false, and a failed status
	 * leaves the flags unchanged.
	 */
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {

				if (typeLang1 != SpeechLanguage.None)
					isFindSpeech1 = loadSpeechLang(tts1, typeLang1);
				if (typeLang2 != SpeechLanguage.None)
					isFindSpeech2 = loadSpeechLang(tts2, typeLang2);
			} catch (Exception e) {
				ArbLangGlobal.addError("ArbActivity 017", e);
			}
		}
	}

	/**
	 * Shuts down each engine that was created. A failure is logged and super.onDestroy still runs.
	 */
	protected void onDestroy() {
		try {
			if (tts1 != null) {
				tts1.stop();
				tts1.shutdown();
			}
			if (tts2 != null) {
				tts2.stop();
				tts2.shutdown();
			}
		} catch (Exception e) {
			ArbLangGlobal.addError("ArbActivity 017", e);
		}

		super.onDestroy();
	}

	/**
	 * A language counts as loaded when setLanguage returns neither LANG_MISSING_DATA nor
	 * LANG_NOT_SUPPORTED. Each branch tries a primary locale and then a fallback, e.g. EnglishUS
	 * tries Locale.US, then Locale.UK. On success a toast names the language and a log line is
	 * added. None, any type without a branch, and any exception all return false.
	 */
	public boolean loadSpeechLang(TextToSpeech tts, SpeechLanguage typeLang) {
		boolean isLoad = false;
		if (tts == null)
			return false;
		
		try {

			// English and EnglishUS share this branch and differ only in the toast text.
			if (typeLang == SpeechLanguage.EnglishUS || typeLang == SpeechLanguage.English) {

				int result = tts.setLanguage(Locale.US);
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(Locale.UK);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					
					if (typeLang == SpeechLanguage.EnglishUS)
						showSpeechMes(R.string.arb_english_us);
					else
						showSpeechMes(R.string.arb_english);
					
					ArbGlobal.addMes("SpeechLang: English");
				} else
					ArbGlobal.addMes("SpeechLang Not: English");

			} else if (typeLang == SpeechLanguage.EnglishUK) {

				// EnglishUK reverses the English order, trying Locale.UK first and Locale.US
				// second.
				int result = tts.setLanguage(Locale.UK);
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(Locale.US);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_english_uk);
					ArbGlobal.addMes("SpeechLang: English");
				} else
					ArbGlobal.addMes("SpeechLang Not: English");

			} else if (typeLang == SpeechLanguage.Arabic) {

				int result = tts.setLanguage(new Locale("ar", "Ar"));
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(new Locale("ar", "Ar"));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_arabic);
					ArbGlobal.addMes("SpeechLang: Arabic");
				} else
					ArbGlobal.addMes("SpeechLang Not: Arabic");

			} else if (typeLang == SpeechLanguage.French) {

				int result = tts.setLanguage(Locale.FRENCH);
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(Locale.FRANCE);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_french);
					ArbGlobal.addMes("SpeechLang: French");
				} else
					ArbGlobal.addMes("SpeechLang Not: French");

			} else if (typeLang == SpeechLanguage.German) {

				int result = tts.setLanguage(Locale.GERMAN);
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(Locale.GERMANY);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_german);
					ArbGlobal.addMes("SpeechLang: German");
				} else
					ArbGlobal.addMes("SpeechLang Not: German");

			} else if (typeLang == SpeechLanguage.Italian) {

				int result = tts.setLanguage(Locale.ITALIAN);
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(Locale.ITALY);
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_italian);
					ArbGlobal.addMes("SpeechLang: Italian");
				} else
					ArbGlobal.addMes("SpeechLang Not: Italian");

			} else if (typeLang == SpeechLanguage.Spanish) {

				int result = tts.setLanguage(new Locale("es", "ES"));
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					// The fallback uses three-letter ISO codes when the two-letter locale is
					// rejected; Swedish does the same below.
					result = tts.setLanguage(new Locale("spa", "ESP"));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
						showSpeechMes(R.string.arb_spanish);
					ArbGlobal.addMes("SpeechLang: Spanish");
				} else
					ArbGlobal.addMes("SpeechLang Not: Spanish");

			} else if (typeLang == SpeechLanguage.Turkish) {

				int result = tts.setLanguage(new Locale("tr", "TR"));
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(new Locale("tr", "TR"));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_turkish);
					ArbGlobal.addMes("SpeechLang: Turkish");
				} else
					ArbGlobal.addMes("SpeechLang Not: Turkish");

			} else if (typeLang == SpeechLanguage.Swedish) {

				int result = tts.setLanguage(new Locale("sv", "SE"));
				isLoad = true;
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
					isLoad = false;

				if (isLoad == false) {
					result = tts.setLanguage(new Locale("swe", "SWE"));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						isLoad = false;
					else
						isLoad = true;
				}

				if (isLoad) {
					showSpeechMes(R.string.arb_swedish);
					ArbGlobal.addMes("SpeechLang: Swedish");
				} else
					ArbGlobal.addMes("SpeechLang Not: Swedish");

			}
		} catch (Exception e) {
			ArbLangGlobal.addError("ArbActivity 017", e);
			return false;
		}
		return isLoad;
	}
	/**
	 * Shows the load message followed by the language name from resources.
	 */
	private void showSpeechMes(int name) {
		ArbGlobal.showMes(this, getString(R.string.arb_load_audio_files) + " " + getString(name));
	}

	/**
	 * The second engine is chosen only when isSpeech2 is set and typeLang2 is not None. If its
	 * flag is false, nothing is spoken and there is no fallback to the first engine. In every
	 * other case the first engine speaks, if its flag is set.
	 */
	public void speakOut(String text, boolean isSpeech2) {
		try {
			float rate = rateSpeak;
			if (rate == 0)
				rate = 1;
			
			rate = rate / 10;
			
			if (isSpeech2 && typeLang2 != SpeechLanguage.None) {
				if (isFindSpeech2) {
					// At a rateSpeak of 10 the rate is not touched, so any rate set earlier on
					// that engine stays in effect.
					if (rateSpeak != 10) 
						tts2.setSpeechRate(rate);
					ArbLangGlobal.addMes("speakOut2:" + text);

					// QUEUE_FLUSH drops any utterance still queued or playing on that engine.
					tts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				}
			} else if (isFindSpeech1 && typeLang1 != SpeechLanguage.None) {
				if (rateSpeak != 10)
						tts1.setSpeechRate(rate);
				ArbLangGlobal.addMes("speakOut1:" + text);
					
				tts1.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				
			}
		} catch (Exception e) {
			ArbLangGlobal.addError("ArbActivity 017", e);
		}
	}

	public void speakOut(String text) {
		speakOut(text, false);
	}

	/**
	 * Opens the system screen for installing speech data. If no activity handles the intent, the
	 * exception is logged.
	 */
	public void downloadSpeech() {
		try {
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			startActivity(installIntent);
		} catch (Exception e) { 
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}

	public void changeSpeakLanguage() {

	}

}
