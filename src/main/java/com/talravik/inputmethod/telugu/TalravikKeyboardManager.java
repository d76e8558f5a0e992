package com.talravik.inputmethod.telugu;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

/**
 * Loads the keyboard layout for the language, keyboard mode, shift mode and symbol mode, sets it
 * on the service's input view, and keeps track of those modes. Shift modes: 0 off, 1 on, 2 on at
 * a sentence start, 4 locked.
 */
public class TalravikKeyboardManager {

    private static final int LANGUAGE_HINDI = 1;
    private static final int LANGUAGE_ENGLISH = 4;

    private static TalravikKeyboardManager sInstance;

    private final TalravikIMEtelugu mService;
    // keyboards loaded for the current width, by layout
    private final SparseArray<Keyboard> mKeyboards = new SparseArray<Keyboard>();
    private int mLanguage;
    // the Indic language that the language key switches back to from English
    private int mLastIndicLanguage;
    private int mOrientation;
    private int mKeyboardMode;
    private int mShiftMode;
    private int mSymbolMode;
    private int mInputMode;

    private TalravikKeyboardManager(Context context, int defaultLanguage) {
        mService = (TalravikIMEtelugu) context;
        mLanguage = defaultLanguage;
        mLastIndicLanguage = defaultLanguage;
    }

    /**
     * Creates the manager for the service given as context.
     */
    public static void init(Context context, int defaultLanguage) {
        sInstance = new TalravikKeyboardManager(context, defaultLanguage);
    }

    /**
     * Gives the manager that {@link #init} created.
     */
    public static TalravikKeyboardManager getInstance() {
        return sInstance;
    }

    /**
     * Sets the keyboard for a new field, out of symbols. Keyboard mode 0 gives the letters, 1 the
     * number pad.
     */
    public void update(int language, int orientation, int keyboardMode, int shiftMode,
                       int inputMode, int imeOptions) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            mKeyboards.clear();
        }
        mKeyboardMode = keyboardMode;
        mInputMode = inputMode;
        updateLanguage(language);
    }

    /**
     * Reloads the keyboards for the width of the new orientation.
     */
    public void updateOrientation(int orientation) {
        mOrientation = orientation;
        mKeyboards.clear();
        setKeyboard();
    }

    /**
     * Switches to the language's letters, unshifted.
     */
    public void updateLanguage(int language) {
        mLanguage = language;
        if (language != LANGUAGE_ENGLISH) {
            mLastIndicLanguage = language;
        }
        mShiftMode = 0;
        mSymbolMode = 0;
        setKeyboard();
    }

    /**
     * Event 0: the shift key was tapped; 1: it was long pressed; 2: a sentence starts; 3: inside
     * a sentence.
     */
    public void updateShiftMode(int event) {
        if (event == 0) {
            mShiftMode = (mShiftMode == 0) ? 1 : 0;
        } else if (event == 1) {
            mShiftMode = 4;
        } else if (mShiftMode != 4) {
            mShiftMode = (event == 2) ? 2 : 0;
        }
        setKeyboard();
    }

    /**
     * Event 0: the symbols key was tapped, which switches between symbols and letters.
     */
    public void updateSymbolMode(int event) {
        if (event == 0) {
            mSymbolMode = 1 - mSymbolMode;
        }
        setKeyboard();
    }

    public int getShiftMode() {
        return mShiftMode;
    }

    public int getSymbolMode() {
        return mSymbolMode;
    }

    public int getInputMode() {
        return mInputMode;
    }

    public int getLanguage() {
        return mLanguage;
    }

    /**
     * Gives the language that the language key switches to: English from an Indic language, the
     * Indic language last used from English.
     */
    public int getOneTouchToggle() {
        return (mLanguage == LANGUAGE_ENGLISH) ? mLastIndicLanguage : LANGUAGE_ENGLISH;
    }

    /**
     * Tells whether the string is one combining mark (vowel sign, virama, anusvara, visarga,
     * candrabindu) of the language's script.
     */
    public boolean isUnicodeModifier(String s, int language) {
        if (s.length() != 1) {
            return false;
        }
        int type = Character.getType(s.charAt(0));
        Character.UnicodeScript script = Character.UnicodeScript.TELUGU;
        if (language == LANGUAGE_HINDI) {
            script = Character.UnicodeScript.DEVANAGARI;
        } else if (language == LANGUAGE_ENGLISH) {
            script = Character.UnicodeScript.LATIN;
        }
        return ((type == Character.NON_SPACING_MARK) || (type == Character.COMBINING_SPACING_MARK))
                && (Character.UnicodeScript.of(s.charAt(0)) == script);
    }

    /**
     * Gives the layout for the current modes and language.
     */
    private int getLayout() {
        boolean shifted = (mShiftMode != 0);
        if (mKeyboardMode == 1) {
            return R.xml.kbd_numbers;
        } else if (mSymbolMode == 1) {
            return R.xml.kbd_symbols;
        } else if (mLanguage == LANGUAGE_HINDI) {
            return shifted ? R.xml.kbd_hindi_shift : R.xml.kbd_hindi;
        } else if (mLanguage == LANGUAGE_ENGLISH) {
            return shifted ? R.xml.kbd_qwerty_shift : R.xml.kbd_qwerty;
        }
        return shifted ? R.xml.kbd_telugu_shift : R.xml.kbd_telugu;
    }

    /**
     * Sets the keyboard for the current modes on the input view, loading it the first time.
     */
    private void setKeyboard() {
        TalravikKeyboardView inputView = mService.getInputView();
        if (inputView == null) {
            return;
        }
        int layout = getLayout();
        Keyboard keyboard = mKeyboards.get(layout);
        if (keyboard == null) {
            keyboard = new Keyboard(mService, layout);
            mKeyboards.put(layout, keyboard);
        }
        if (inputView.getKeyboard() != keyboard) {
            inputView.setKeyboard(keyboard);
        }
    }
}
