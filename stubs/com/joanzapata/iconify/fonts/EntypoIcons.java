/*
 * Stand-in for Iconify's Entypo icon set, not Entypo (its module is not served here): the icons
 * the app draws, mapped to characters of the font EntypoModule ships (a copy of DejaVu Sans).
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

public enum EntypoIcons implements Icon {
    entypo_old_phone('\u260E'),   // BLACK TELEPHONE
    entypo_old_mobile('\u2706');  // TELEPHONE LOCATION SIGN

    private final char character;

    EntypoIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
