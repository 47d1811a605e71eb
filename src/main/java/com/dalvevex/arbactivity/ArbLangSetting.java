/*
 * Holds app-wide settings in static fields and copies them to and from the SharedPreferences file
 * named after the app_name string. It also stores string options, including a version, as key/Name
 * rows in an options table through ArbLangGlobal.con. quote escapes the keys and values placed in
 * that SQL text.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevex.arbstandard.R;

public class ArbLangSetting extends ArbCompatActivity {
	// Default Setting
	public static final int addSizeFont = 10;

	public static String version = "";

	public static int indexLang = 0;
	public static int sizeFont = 6;

	public static int numberType = 0;
	public static int angleType = 0;

	/**
	 * Each stored value falls back to the field's current value when its key is absent, so the
	 * defaults survive a first run.
	 */
	public static void reloadRegister(Context act) {
		SharedPreferences appPref = act.getSharedPreferences(
				act.getString(R.string.app_name), Context.MODE_PRIVATE);

		indexLang = appPref.getInt("indexLang", indexLang);
		numberType = appPref.getInt("numberType", numberType);
		angleType = appPref.getInt("angleType", angleType);

		sizeFont = appPref.getInt("sizeFont", sizeFont);

		version = appPref.getString("version", version);
	}

	public static void saveRegister(Context act) {
		SharedPreferences appPref = act.getSharedPreferences(
				act.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPref.edit();

		prefsEditor.putInt("indexLang", indexLang);
		prefsEditor.putInt("numberType", numberType);
		prefsEditor.putInt("angleType", angleType);

		prefsEditor.putInt("sizeFont", sizeFont);

		prefsEditor.putString("version", version);
		// commit writes synchronously before returning.
		prefsEditor.commit();
	}

	// ///////////////////////////////////////////////////////
	// /////////////// Control Function //////////////////////
	// ///////////////////////////////////////////////////////

	// Escapes single quotes for use inside an SQL string literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static String getStr(String key, String defaultValue) {

		return ArbLangGlobal.con.getValueStr("options", "Name", "key = '" + quote(key) + "'",
				defaultValue);
	}

	public static void deleteValue(String key) {
		String sql = " delete from options where key = '" + quote(key) + "'";
		ArbLangGlobal.con.execute(sql);
	}

	public static void setValue(String key, String Name) {
		String sql = " insert into options ( key, Name)";
		sql = sql + " values ('" + quote(key) + "' , '" + quote(Name) + "')";
		ArbLangGlobal.con.execute(sql);
	}

	/**
	 * When isval is true the key's old row is deleted first, so the key keeps a single row. When
	 * it is false, a new row is added alongside any existing ones.
	 */
	public static void setStr(String key, String value, boolean isval) {
		if (isval) {
			deleteValue(key);
		}
		setValue(key, value);
	}

	/**
	 * Returns an empty string without querying when checkOptionsExists reports no options table.
	 */
	public static String getVersion() {
		String ver = "";
		if (ArbLangGlobal.con.checkOptionsExists()) {
			ver = getStr("Version", "");
		}
		return ver;
	}

	public static void setStr(String key, String value) {
		setStr(key, value, true);
	}

	public static void setVersion(String ver) {
		setStr("Version", ver);
	}

}
