package com.talravik.app.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers for the dial-pad search of contact names.
 */
public class AsciiUtil {

    /**
     * Letters that carry no separable accent, with their plain spelling.
     */
    private static final String[][] PLAIN_LETTERS = {
            {"\u00df", "ss"}, {"\u00e6", "ae"}, {"\u00c6", "AE"}, {"\u0153", "oe"}, {"\u0152", "OE"}, {"\u00f8", "o"}, {"\u00d8", "O"},
            {"\u0142", "l"}, {"\u0141", "L"}, {"\u0111", "d"}, {"\u0110", "D"}, {"\u00f0", "d"}, {"\u00d0", "D"}, {"\u00fe", "th"},
            {"\u00de", "TH"}, {"\u0131", "i"}
    };

    /**
     * Letters on the keys 2 to 9 of a phone keypad.
     */
    private static final String[] KEYPAD_LETTERS = {
            "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    /**
     * Strips accents (an e with acute accent gives e, a sharp s gives ss); characters with no
     * plain form are kept.
     */
    public static String convertNonAscii(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        for (String[] letter : PLAIN_LETTERS) {
            plain = plain.replace(letter[0], letter[1]);
        }
        return plain;
    }

    /**
     * The digits a name is typed with on a phone keypad, e.g. "Jose Muller" gives "5673685537":
     * letters become their key, digits stay, everything else is left out.
     */
    public static String convertDialpadPattern(String text) {
        StringBuilder pattern = new StringBuilder(text.length());
        for (char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c >= '0' && c <= '9') {
                pattern.append(c);
            } else {
                for (int key = 0; key < KEYPAD_LETTERS.length; key++) {
                    if (c < 128 && KEYPAD_LETTERS[key].indexOf(c) >= 0) {
                        pattern.append((char) ('2' + key));
                        break;
                    }
                }
            }
        }
        return pattern.toString();
    }
}
