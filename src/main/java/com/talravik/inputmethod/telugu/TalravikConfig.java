package com.talravik.inputmethod.telugu;

import android.content.Context;
import android.content.res.Resources;

/**
 * The languages this keyboard supports and its default language, read from the resources.
 */
public class TalravikConfig {

    private final int[] mSupportedLanguages;
    private final int mDefaultLanguage;

    public TalravikConfig(Context context, Resources resources) {
        mSupportedLanguages = resources.getIntArray(R.array.supported_languages);
        mDefaultLanguage = resources.getInteger(R.integer.default_language);
    }

    /**
     * Gives the language a field opens in when none is stored.
     */
    public int getDefaultLanguage() {
        return mDefaultLanguage;
    }

    /**
     * Tells whether the keyboard has the language with this id.
     */
    public boolean isLanguageSupported(int language) {
        for (int supported : mSupportedLanguages) {
            if (supported == language) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the number of languages for which {@link #isLanguageSupported} is true.
     */
    public int getSupportedLanguageCount() {
        return mSupportedLanguages.length;
    }
}
