/*
 * Swaps each character of a string for a two-digit position in the letters table, and back.
 * encrypt maps the character at table index i to i+1 written as two digits, with a leading zero
 * below 10. decrypt reads two characters at a time and reverses that mapping. A character not in
 * the table is written twice, and decrypt keeps the first of such a pair.
 */
package com.dalvevex.arbstandard;

public class ArbTextAES
{
    /**
     * 62 entries, so codes run from 01 to 62.
     */
    private static String[] letters = new String[]{"9", "1", "8", "0", "7", "3", "2", "5", "6", "4",
            "o", "M", "h", "Q", "R", "q", "S", "T", "s", "W", "w", "x", "y", "z", "Y", "a", "H", "N", "U", "b", "G", "Z", "I",
            "c", "A", "d", "J", "L", "p", "P", "e", "f", "g", "X", "K", "i", "j", "r", "F", "k", "l", "m", "n", "D", "V", "E",
            "t", "O", "B", "u", "v", "C"};

    private static String ConvertStrToNum(String letter)
    {
        for (int index = 0; index < letters.length; index++)
        {
            if (letter.equals(letters[index]))
            {
                // Shifts to 1-based so that no code is 00, which ConvertNumToStr treats as not a
                // table code.
                index++;
                if (index >= 10)
                {
                    return Integer.toString(index);
                }
                else
                {
                    return "0" + Integer.toString(index);
                }
            }
        }
        // A character missing from the table is doubled, e.g. "#" becomes "##".
        return letter + letter;
    }

    private static int StrToInt(String text, int default_number)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (Exception ex)
        {
            return default_number;
        }
    }

    private static String ConvertNumToStr(String letter)
    {
        int numberInt = StrToInt(letter, 0);
        // A pair that fails to parse gives 0 and is taken as a doubled character, so only its
        // first character is returned, e.g. "##" yields "#".
        if (numberInt == 0 || letter.charAt(0) > '9')
        {
            return letter.substring(0, 1);
        }
        else
        {
            return letters[numberInt - 1];
        }
    }

    public static String encrypt(String text)
    {
        String textAES = "";
        String letter;
        for (int index = 0; index < text.length(); index++)
        {
            letter = text.substring(index, index + 1);
            textAES = textAES + ConvertStrToNum(letter);
        }
        return textAES;
    }

    public static String decrypt(String textAES)
    {
        String text = "";
        String numberAES;
        for (int index = 0; index < textAES.length(); index++)
        {
            // Expects an even length: with an odd length the last substring runs past the end and
            // throws.
            numberAES = textAES.substring(index, index + 2);
            // This extra increment plus the loop's own step moves the index two characters per
            // pass.
            index++;
            text = text + ConvertNumToStr(numberAES);
        }
        return text;
    }
}
