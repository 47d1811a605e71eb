/*
 * Loads parallel word lists for English, Arabic and a third column called Latin from raw
 * resources, joining them by line number into the field array. It then translates strings between
 * any two of these columns in the direction held by defType. load fills the table and sets
 * defType, after which langToLang and getLang find words by a linear scan that stops at the first
 * null row. Words with no match are collected in the static notFound list, which saveLang writes
 * to a file. The setElement overloads walk a view tree and replace the text of each TextView and
 * Button with its translation.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbLang
{

	// /////////////////////////////////////////////////////////////////
	// ////////// Global variable //////////////////////////////
	// /////////////////////////////////////////////////////////////////
	public class TFieldLanguage
	{
		public String Arabic = "";
		public String English = "";
		public String Latin = "";

		/**
		 * Filled by loadFile. The English lookups compare against EnglishLower, so English input
		 * matches in any case, while Arabic and Latin lookups compare exactly.
		 */
		public String EnglishLower = "";
		public String LatinLower = "";
	}

	public enum TConvertType
	{
		None, EngToArb, EngToLat, ArbToEng, ArbToLat, LatToEng, LatToArb
	}

	/**
	 * Rows are filled from index 0 in file order, and every scan stops at the first null slot, so
	 * the filled rows must stay contiguous.
	 */
	public TFieldLanguage[] field = new TFieldLanguage[20000];
	public TConvertType defType;
	/**
	 * Static, so every ArbLang instance shares it. It starts with a newline so that each stored
	 * word sits between two newlines.
	 */
	public static String notFound = "\n";

	public Context act;

	public ArbLang(Context act)
	{
		this.act = act;
	}

	// /////////////////////////////////////////////////////////////////
	// ////////// Function language ////////////////////////////
	// /////////////////////////////////////////////////////////////////
	public String langToLang(String word)
	{
		return langToLang(defType, word);
	}

	public String langToLang(int word)
	{
		return langToLang(defType, act.getString(word));
	}

	public String getLang(String engWord)
	{
		return langToLang(defType, engWord);
	}

	public String getLang(int engWord)
	{
		return getLang(act.getString(engWord));
	}

	/**
	 * Reverses the current direction, e.g. EngToArb becomes ArbToEng; None and null stay as they
	 * are.
	 */
	public void setDefault() {
		if (defType == TConvertType.EngToArb)
			defType = TConvertType.ArbToEng;
		else if (defType == TConvertType.EngToLat)
			defType = TConvertType.LatToEng;
		else if (defType == TConvertType.ArbToEng)
			defType = TConvertType.EngToArb;
		else if (defType == TConvertType.ArbToLat)
			defType = TConvertType.LatToArb;
		else if (defType == TConvertType.LatToEng)
			defType = TConvertType.EngToLat;
		else if (defType == TConvertType.LatToArb)
			defType = TConvertType.ArbToLat;
	}

	/**
	 * A null type returns the word untouched. A lookup that yields a blank string also falls back
	 * to the input: a row with English "Save" and an empty Arabic line makes EngToArb return
	 * "Save".
	 */
	public String langToLang(TConvertType convertType, String word)
	{

		if (convertType == null)
			return word;

		String getwrd = "";

		switch (convertType)
		{
			case EngToArb:
				getwrd = engToArb(word);
				break;
			case EngToLat:
				getwrd = engToLat(word);
				break;
			case ArbToEng:
				getwrd = arbToEng(word);
				break;
			case ArbToLat:
				getwrd = arbToLat(word);
				break;
			case LatToEng:
				getwrd = latToEng(word);
				break;
			case LatToArb:
				getwrd = latToArb(word);
				break;
			default:
				getwrd = word;
		}

		if (!getwrd.trim().equals(""))
			return getwrd;
		else
			return word;

	}

	/**
	 * Only whole entries match because the search string is bracketed by newlines. With notFound
	 * "\nOK\n", adding "O" appends it, giving "\nOK\nO\n", while adding "OK" again changes
	 * nothing. Blank words are ignored.
	 */
	public void addNotLang(String word)
	{
		if (!word.trim().equals(""))
			if (notFound.indexOf("\n" + word + "\n") < 0)
				notFound = notFound + word + "\n";
	}

	// /////////////////////////////////////////////////////////////////
	// ////////// convert language ////////////////////////////
	// /////////////////////////////////////////////////////////////////
	public String arbToEng(String word)
	{
		// Input is trimmed and compared exactly; on a miss the trimmed text is both recorded and
		// returned.
		String text = word.trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].Arabic.equals(text))
				return field[i].English;
		}
		addNotLang(text);
		return text;
	}

	private String arbToLat(String word)
	{
		String text = word.trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].Arabic.equals(text))
				return field[i].Latin;
		}
		addNotLang(text);
		return text;
	}

	public String latToEng(String word)
	{
		String text = word.trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].Latin.equals(text))
				return field[i].English;
		}
		addNotLang(text);
		return text;

	}

	public String latToArb(String word)
	{
		String text = word.trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].Latin.equals(text))
				return field[i].Arabic;
		}
		addNotLang(text);
		return text;
	}

	public String engToArb(String word)
	{
		// Lowercasing lets any capitalisation match EnglishLower, e.g. "SAVE " matches a row read
		// as "Save". On a miss the original untrimmed word is recorded and returned.
		String text = word.toLowerCase().trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].EnglishLower.equals(text))
				return field[i].Arabic;
		}
		addNotLang(word);
		return word;

	}

	public String engToLat(String word)
	{
		String text = word.toLowerCase().trim();
		for (int i = 0; field[i] != null; i++)
		{
			if (field[i].EnglishLower.equals(text))
				return field[i].Latin;
		}
		addNotLang(word);
		return word;
	}

	// /////////////////////////////////////////////////////////////////
	// ////////// Load language ////////////////////////////
	// /////////////////////////////////////////////////////////////////
	public void load(int englishLang, int arabicLang, TConvertType type)
	{
		// Passing 0 for the third file makes loadFile skip it, so the Latin columns of newly
		// created rows stay empty.
		load(englishLang, arabicLang, 0,type);
	}

	public void load(int englishLang, int arabicLang, int latinLang, TConvertType convertType)
	{
		// Files are merged by line index, so line n of each file must hold the same entry. Loading
		// order only decides which file creates each row.
		defType = convertType;
		loadFile(englishLang, 0);
		loadFile(arabicLang, 1);
		loadFile(latinLang, 2);
	}

	// Open file of language
	public void loadFile(int langFile, int lnType)
	{
		// Zero or negative IDs are treated as no file.
		if (langFile <= 0)
			return;

		int i = -1;
		InputStream defLang = null;
		try
		{
			defLang = act.getResources().openRawResource(langFile);

			BufferedReader reader = new BufferedReader(new InputStreamReader(defLang));

			String line;
			while ((line = reader.readLine()) != null)
			{
				i++;
				// skip the first character of the file
				if (i == 0)
					line = line.substring(1, line.length());
				// Rows are created on demand, so a later file reuses the rows an earlier one made
				// and fills only its own column. A reload overwrites rows by index and leaves rows
				// beyond the new file's length in place.
				if (field[i] == null)
					field[i] = new TFieldLanguage();
				if (lnType == 0)
				{
					field[i].English = line.trim();
					field[i].EnglishLower = line.toLowerCase().trim();
				}
				else if (lnType == 1)
					field[i].Arabic = line.trim();
				else if (lnType == 2) {
					field[i].Latin = line.trim();
					field[i].LatinLower = line.toLowerCase().trim();
				}
			}
			reader.close();
			defLang.close();

		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
		finally
		{
			// Covers the path where an exception skipped the closes above.
			try { if (defLang != null) defLang.close(); } catch (Exception e) {}
		}
	}

	public void saveLang(File dir)
	{
		// notFound starts as a lone newline, so nothing is written until at least one word has
		// been missed.
		if (notFound.trim().equals(""))
			return;
		try
		{
			// FileWriter opens without append, so each save replaces temp.txt in dir with the full
			// list gathered so far.
			File file = new File(dir, "temp.txt");

			FileWriter fWriter = new FileWriter(file);
			fWriter.append(notFound);
			fWriter.flush();
			fWriter.close();
			Toast.makeText(act, "Save Lang" + "\n" + notFound, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
	}

	public void setElement(ScrollView scrollView) {
		try
		{

			// Only LinearLayout children are followed; any other direct child is left
			// untranslated.
			int count = scrollView.getChildCount();
			View childView;

			for (int i = 0; i < count; i++)
			{
				childView = scrollView.getChildAt(i);

				if (childView instanceof LinearLayout)
					setElement((LinearLayout) childView);

			}

		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}

	}

	public void setLayoutLang(LinearLayout layout)
	{
		setElement(layout);
	}

	/**
	 * Descends into the tab strip and the tab content. An exception is logged and ends the walk
	 * over the remaining children at this level.
	 */
	public void setElement(TabHost tabHost) {
		try
		{

			int count = tabHost.getChildCount();
			View childView;

			for (int i = 0; i < count; i++)
			{
				childView = tabHost.getChildAt(i);

				if (childView instanceof TabWidget)
					setElement((TabWidget) childView);
				else if (childView instanceof FrameLayout)
					setElement((FrameLayout) childView);
			}
		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
	}

	public void setElement(TabWidget tabHost) {
		try
		{

			int count = tabHost.getChildCount();
			View childView;

			for (int i = 0; i < count; i++)
			{
				childView = tabHost.getChildAt(i);

				if (childView instanceof FrameLayout)
					setElement((FrameLayout) childView);

			}

		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
	}

	public void setElement(FrameLayout frameLayout) {
		try
		{

			int count = frameLayout.getChildCount();
			View childView;

			for (int i = 0; i < count; i++)
			{
				childView = frameLayout.getChildAt(i);

				if (childView instanceof LinearLayout)
					setElement((LinearLayout) childView);
			}

		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
	}

	/**
	 * Failures are caught per container, so an exception stops translation of the remaining
	 * children of this layout only.
	 */
	public void setElement(LinearLayout linearLayout) {

		try
		{

			int count = linearLayout.getChildCount();

			View childView;

			for (int i = 0; i < count; i++)
			{
				childView = linearLayout.getChildAt(i);

				// TabHost is tested before FrameLayout because it extends FrameLayout, and
				// TabWidget before LinearLayout because it extends LinearLayout.
				if (childView instanceof TabHost)
					setElement((TabHost) childView);
				else if (childView instanceof FrameLayout)
					setElement((FrameLayout) childView);
				else if (childView instanceof TabWidget)
					setElement((TabWidget) childView);
				else if (childView instanceof ScrollView)
					setElement((ScrollView) childView);
				else if (childView instanceof LinearLayout)
					setElement((LinearLayout) childView);
				else if (childView instanceof Button)
				{
					// Both branches replace the shown text with its translation under defType.
					Button button = (Button) childView;
					button.setText(langToLang(button.getText().toString()));
				}
				else if (childView instanceof TextView)
				{
					TextView txtView = (TextView) childView;
					txtView.setText(langToLang(txtView.getText().toString()));
				}
			}

		}
		catch (Exception e)
		{
			ArbLangGlobal.addError("ArbActivity 003", e);
		}
	}

	public void Error(final String mes, final Exception e)
	{
		Error(mes, e, true);
	}

	/**
	 * Writes the message, the exception text and a separator line to the global message log.
	 */
	public void Error(final String mes, final Exception e, final boolean isMes)
	{

		ArbLangGlobal.addMes("Error: " + mes);

		ArbLangGlobal.addMes(e.getMessage());

		ArbLangGlobal.addMes("-------------------------------");

	}

}
