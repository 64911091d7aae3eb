/*
 * Stand-in for Iconify's Entypo module, not Entypo (its module is not served here). Its font,
 * src/main/assets/iconify/entypo-stand-in-dejavu-sans.ttf, is a copy of DejaVu Sans, which has
 * the characters EntypoIcons names.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class EntypoModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/entypo-stand-in-dejavu-sans.ttf";
    }

    @Override
    public Icon[] characters() {
        return EntypoIcons.values();
    }
}
