package com.talravik.app.util;

import java.util.Locale;

/**
 * Helpers for showing the user's or a contact's account.
 */
public class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The initials of a name, drawn where there is no picture: the first letter of the first and of
     * the last word, upper-cased ("John Smith" gives "JS", "madonna" gives "M"). A null or blank
     * name gives "".
     */
    public static String getInitials(String name) {
        if (name == null) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return "";
        }
        String initials = firstLetter(words[0]);
        if (words.length > 1) {
            initials += firstLetter(words[words.length - 1]);
        }
        return initials.toUpperCase(Locale.getDefault());
    }

    private static String firstLetter(String word) {
        return word.substring(0, Character.charCount(word.codePointAt(0)));
    }
}
