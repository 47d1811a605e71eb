/*
 * Builds the shared ArbLang held in the static lang field, replacing any earlier one, and loads
 * the lang_en, lang_ar and lang_fr raw resources into it.
 */
package com.dalvevex.arbactivity;

import android.content.Context;

import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbLangGlobal extends ArbGlobal {

	public static ArbLang lang;

	public static void loadFileLang(Context act) {
		lang = new ArbLang(act);

		int englishLang = ArbFile.getRawID(act, "lang_en");
		int arabicLang = ArbFile.getRawID(act, "lang_ar");
		int latinLang = ArbFile.getRawID(act, "lang_fr");

		// indexLang 2 or more picks EngToLat, 1 picks EngToArb, and anything else leaves text
		// untranslated.
		if (ArbLangSetting.indexLang >= 2)
			lang.load(englishLang, arabicLang, latinLang,
					ArbLang.TConvertType.EngToLat);
		else if (ArbLangSetting.indexLang == 1)
			lang.load(englishLang, arabicLang, latinLang,
					ArbLang.TConvertType.EngToArb);
		else
			lang.load(englishLang, arabicLang, latinLang, ArbLang.TConvertType.None);

	}

}
