package com.talravik.inputmethod.telugu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view of layout input_basic; keeps the language of the keyboard it shows.
 */
public class TalravikKeyboardView extends TalravikKeyboardBaseView {

    private int mLanguage;

    public TalravikKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the language of the keyboard shown.
     */
    public void setLanguage(int language) {
        mLanguage = language;
    }
}
