/*
 * Immutable value pairing a display name with language and country strings. equals and hashCode
 * cover all three fields, so instances behave as keys in hash sets and maps. isValid checks that
 * all three are present.
 */
package com.talravik.app.db;

public class LanguageLocale {

    private final String languageName;
    private final String language;
    private final String country;

    public LanguageLocale(String languageName, String language, String country) {
        this.languageName = languageName;
        this.language = language;
        this.country = country;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LanguageLocale that = (LanguageLocale) o;
        // Each field is compared null-safely: two nulls count as equal, and one null against a
        // value counts as different.
        return !(languageName != null ? !languageName.equals(that.languageName) : that.languageName != null) &&
                !(language != null ? !language.equals(that.language) : that.language != null) &&
                !(country != null ? !country.equals(that.country) : that.country != null);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals with the usual 31 multiplier, where a null
        // field contributes 0.
        int result = languageName != null ? languageName.hashCode() : 0;
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        return result;
    }

    public static boolean isValid(final LanguageLocale languageLocale) {
        // Returns false for a null locale or any null field; empty strings still pass.
        return languageLocale != null && languageLocale.getLanguageName() != null && languageLocale.getLanguage() != null && languageLocale.getCountry() != null;
    }
}
