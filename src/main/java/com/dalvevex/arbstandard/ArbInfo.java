/*
 * Turns the language index stored in the string resource arb_lang_index into yes/no checks and
 * into raw resource IDs for language files, and guesses whether the device or a piece of text is
 * Arabic or French. getFileLang and getFileLangAcc prefix "lang_" or "acc_" to the code from
 * getFileLangCode and look the name up with ArbFile.getRawID. Each isAuto check compares the
 * stored index to one number from 0 to 12 and rereads the resource on every call. isCountryArabic
 * and isCountryFrench accept the stored index first and then look at the device locale's country,
 * while isWordArabic looks at the letters of a string.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbInfo {


    public static int getFileLang(Context context, int indexLang){
        // E.g. indexLang 4 gives "ru" and the name "lang_ru"; index 0, 1 or 3 falls through to
        // "tr".
        return ArbFile.getRawID(context, "lang_" + getFileLangCode(context, indexLang));
    }

    public static int getFileLangAcc(Context context, int indexLang){
        // Same lookup with the "acc_" prefix: indexLang 2 looks for "acc_fr".
        return ArbFile.getRawID(context, "acc_" + getFileLangCode(context, indexLang));
    }

    public static int getIndexLang(Context context){
        // Read and converted on every call, so each isAuto check costs one resource lookup.
        return ArbConvert.StrToInt(context.getString(R.string.arb_lang_index));
    }

    public static boolean isAutoEnglish(Context context){
        // Index 0 matches here and the checks below take one value from 1 to 12 each, so at most
        // one of them returns true.
        return getIndexLang(context) == 0;
    }

    public static boolean isAutoArabic(Context context){
        return 1 == getIndexLang(context);
    }

    public static boolean isAutoFrench(Context context){
        return 2 == getIndexLang(context);
    }

    public static boolean isAutoTurkish(Context context){
        return 3 == getIndexLang(context);
    }

    public static boolean isAutoRussian(Context context){
        return 4 == getIndexLang(context);
    }

    public static boolean isAutoGerman(Context context){
        return 5 == getIndexLang(context);
    }

    public static boolean isAutoSpanish(Context context){
        return 6 == getIndexLang(context);
    }

    public static boolean isAutoItalian(Context context){
        return 7 == getIndexLang(context);
    }

    public static boolean isAutoChinese(Context context){
        return 8 == getIndexLang(context);
    }

    public static boolean isAutoPortuguese(Context context){
        return 9 == getIndexLang(context);
    }

    public static boolean isAutoIndonesian(Context context){
        return 10 == getIndexLang(context);
    }

    public static boolean isAutoJapanese(Context context){
        return 11 == getIndexLang(context);
    }

    public static boolean isAutoDutch(Context context){
        return 12 == getIndexLang(context);
    }


    /**
     * True when the stored index is 1 or the locale country matches a listed code or name; any
     * exception gives false.
     */
    public static boolean isCountryArabic(Context con){
        try{
            if(isAutoArabic(con)){
                return true;
            }
            // The country is upper-cased, so exact checks compare two-letter codes and contains
            // checks compare upper-case names; "SA" returns true and "US" reaches false.
            String country =con.getResources().getConfiguration().locale.getCountry().toUpperCase();
            if(country.equals("SA")){
                return true;
            }else if(country.contains("SAUDI")){
                return true;
            }else if(country.equals("JO")){
                return true;
            }else if(country.contains("JORDAN")){
                return true;
            }else if(country.equals("IQ")){
                return true;
            }else if(country.contains("IRAQ")){
                return true;
            }else if(country.equals("LB")){
                return true;
            }else if(country.contains("LEBANON")){
                return true;
            }else if(country.equals("SY")){
                return true;
            }else if(country.contains("SYRIA")){
                return true;
            }else if(country.equals("MA")){
                return true;
            }else if(country.contains("MOROCCO")){
                return true;
            }else if(country.equals("DZ")){
                return true;
            }else if(country.contains("ALGERIA")){
                return true;
            }else if(country.equals("LY")){
                return true;
            }else if(country.contains("LIBYA")){
                return true;
            }else if(country.equals("EG")){
                return true;
            }else if(country.contains("EGYPT")){
                return true;
            }else if(country.equals("AE")){
                return true;
            }else if(country.contains("U.A.E")){
                return true;
            }else if(country.contains("UNITED ARAB EMIRATES")){
                return true;
            }else if(country.equals("QA")){
                return true;
            }else if(country.contains("QATAR")){
                return true;
            }else if(country.equals("BH")){
                return true;
            }else if(country.contains("BAHRAIN")){
                return true;
            }else if(country.equals("KW")){
                return true;
            }else if(country.contains("KUWAIT")){
                return true;
            }else if(country.equals("SD")){
                return true;
            }else if(country.contains("SUDAN")){
                return true;
            }else if(country.equals("YE")){
                return true;
            }else if(country.contains("YEMEN")){
                return true;
            }else if(country.equals("OM")){
                return true;
            }else if(country.contains("OMAN")){
                return true;
            }
            // Nothing listed matched; an empty country also ends here.
            return false;
        }catch (Exception ex){
            // Any exception is logged and read as not Arabic.
            ArbGlobal.addError("ArbStandard001", ex);
        }
        return false;
    }

    /**
     * Same order as isCountryArabic: the stored index 2 first, then the locale country, which is
     * also logged through addMes.
     */
    public static boolean isCountryFrench(Context con){
        try{
            if(isAutoFrench(con)){
                return true;
            }
            String country =con.getResources().getConfiguration().locale.getCountry().toUpperCase();
            ArbGlobal.addMes("displayCountry: " + country);

            // Matches the two-letter code FR.
            if(country.equals("FR")){
                return true;
            }else if(country.contains("French")){
                return true;
            }
            return false;
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard001", ex);
        }
        return false;
    }

    // Checks the first four characters for an Arabic letter
    public static boolean isWordArabic(String s){
        // Looks at up to four one-character pieces and returns true at the first Arabic letter:
        // "12ب" is true at the third piece, "Hello" is false. A null string throws inside the try,
        // is logged and gives false.
        try{
            if(s.length() == 0){
                return false;
            }
            if(isWordArabicC(s.substring(0, 1))){
                return true;
            }

            // The length checks keep substring from running past the end of shorter text.
            if(s.length() >= 2 && isWordArabicC(s.substring(1, 2))){
                return true;
            }

            if(s.length() >= 3 && isWordArabicC(s.substring(2, 3))){
                return true;
            }

            if(s.length() >= 4 && isWordArabicC(s.substring(3, 4))){
                return true;
            }


            return false;
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard001", ex);
        }
        return false;
    }

    private static boolean isWordArabicC(String s){
        // Blank pieces such as a space are rejected before any letter comparison.
        if(s.trim().equals("")){
            return false;
        }else if(isWordEnglishC(s)){
            return false;
        }
        // Matches one listed Arabic letter, including the hamza and alef variants; digits, marks
        // and other characters, e.g. "١" or "5", fall through to false.
        if(s.equals("ا")){
            return true;
        }else if(s.equals("ب")){
            return true;
        }else if(s.equals("ت")){
            return true;
        }else if(s.equals("ث")){
            return true;
        }else if(s.equals("ج")){
            return true;
        }else if(s.equals("ح")){
            return true;
        }else if(s.equals("خ")){
            return true;
        }else if(s.equals("د")){
            return true;
        }else if(s.equals("ذ")){
            return true;
        }else if(s.equals("ر")){
            return true;
        }else if(s.equals("ز")){
            return true;
        }else if(s.equals("س")){
            return true;
        }else if(s.equals("ش")){
            return true;
        }else if(s.equals("ص")){
            return true;
        }else if(s.equals("ض")){
            return true;
        }else if(s.equals("ط")){
            return true;
        }else if(s.equals("ظ")){
            return true;
        }else if(s.equals("ع")){
            return true;
        }else if(s.equals("غ")){
            return true;
        }else if(s.equals("ف")){
            return true;
        }else if(s.equals("ق")){
            return true;
        }else if(s.equals("ك")){
            return true;
        }else if(s.equals("ل")){
            return true;
        }else if(s.equals("م")){
            return true;
        }else if(s.equals("ن")){
            return true;
        }else if(s.equals("ه")){
            return true;
        }else if(s.equals("و")){
            return true;
        }else if(s.equals("ي")){
            return true;
        }else if(s.equals("أ")){
            return true;
        }else if(s.equals("إ")){
            return true;
        }else if(s.equals("آ")){
            return true;
        }else if(s.equals("ء")){
            return true;
        }else if(s.equals("ئ")){
            return true;
        }else if(s.equals("ؤ")){
            return true;
        }else if(s.equals("ى")){
            return true;
        }
        return false;
    }

    private static boolean isWordEnglishC(String s){
        // Lower-casing lets "Q" and "q" both match; only the 26 plain letters count, so "é"
        // returns false.
        s = s.toLowerCase();
        if(s.equals("a")){
            return true;
        }else if(s.equals("b")){
            return true;
        }else if(s.equals("c")){
            return true;
        }else if(s.equals("d")){
            return true;
        }else if(s.equals("e")){
            return true;
        }else if(s.equals("f")){
            return true;
        }else if(s.equals("g")){
            return true;
        }else if(s.equals("h")){
            return true;
        }else if(s.equals("i")){
            return true;
        }else if(s.equals("j")){
            return true;
        }else if(s.equals("k")){
            return true;
        }else if(s.equals("l")){
            return true;
        }else if(s.equals("m")){
            return true;
        }else if(s.equals("n")){
            return true;
        }else if(s.equals("o")){
            return true;
        }else if(s.equals("p")){
            return true;
        }else if(s.equals("q")){
            return true;
        }else if(s.equals("r")){
            return true;
        }else if(s.equals("s")){
            return true;
        }else if(s.equals("t")){
            return true;
        }else if(s.equals("u")){
            return true;
        }else if(s.equals("v")){
            return true;
        }else if(s.equals("w")){
            return true;
        }else if(s.equals("x")){
            return true;
        }else if(s.equals("y")){
            return true;
        }else if(s.equals("z")){
            return true;
        }
        return false;
    }

    public static String getFileLangCode(Context context, int indexLang){
        // Codes exist for 13 to 15 though no isAuto check covers them; e.g. 8 gives "ch" and 9
        // gives "br".
        if(indexLang == 2){ return "fr"; }
        else if(indexLang == 4){ return "ru"; }
        else if(indexLang == 5){ return "de"; }
        else if(indexLang == 6){ return "es"; }
        else if(indexLang == 7){ return "it"; }
        else if(indexLang == 8){ return "ch"; }
        else if(indexLang == 9){ return "br"; }
        else if(indexLang == 10){ return "id"; }
        else if(indexLang == 11){ return "ja"; }
        else if(indexLang == 12){ return "nl"; }
        else if(indexLang == 13){ return "hi"; }
        else if(indexLang == 14){ return "ku"; }
        else if(indexLang == 15){ return "ur"; }
        // Every index not listed above, including 0, 1, 3, negatives and values over 15, gets
        // "tr".
        return "tr";
    }

}
