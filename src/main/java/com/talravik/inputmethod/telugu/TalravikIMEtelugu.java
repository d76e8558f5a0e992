/*
 * Runs an on-screen keyboard as an Android input method service, combining a keyboard view, a
 * suggestion bar and a dictionary. onCreate builds the config, dictionary and keyboard manager
 * singleton, and onCreateInputView inflates the layout and registers this service as the key
 * listener. onStartInputView maps the field's EditorInfo to an input mode and pushes the stored
 * language to the view, manager and dictionary. Typed text arrives in onText and special keys in
 * onKey. After commits, deletions, picks and language changes, updateSuggestions rescans the word
 * before the cursor and fills the bar with dictionary suggestions, an add-to-dictionary prompt or
 * punctuation. The fields mWord, mWordIndex, mStringList, mAddWord and mIAutoCapitalized carry
 * that state between the scan and pickSuggestionManually.
 */
package com.talravik.inputmethod.telugu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link InputMethodService Input method service} that interacts with the Android input framework.
 * Provides the following functionality including
 * - Creates TalravikKeyboardView which handles key inputs
 * - Creates CandidateView which handles suggestion display and selection
 * - Creates TalravikKeyboardManager with language resources and initializes it with corresponding
 *   keyboard layouts depending on the selected language
 * - Creates TalravikDictionary which handles suggestion computation and updates
 * - Manages building word and passing on the built word to TalravikDictionary
 * - Handles backspace appropriately depending on Unicode modifiers in Indic languages
 * - Handles shift functionality
 * - Contains settings handling for the keyboard
 */

public class TalravikIMEtelugu extends InputMethodService implements
        TalravikKeyboardBaseView.OnKeyboardActionListener {

    /**
     * Keys in the default SharedPreferences. Popup, sound and vibrate are read again each time
     * onStartInputView runs. The language key is written by updateLanguage and read back at the
     * next input start.
     */
    private static final String PREF_POPUP_ON = "popup_on";
    private static final String PREF_SOUND_ON = "sound_on";
    private static final String PREF_VIBRATE_ON = "vibrate_on";
    private static final String PREF_LANGUAGE = "talravik_language";

    // Special key codes and their representation.
    static final int KEYCODE_ENTER = 10;
    /**
     * Key code of the language toggle key. A tap switches to the manager's one-touch toggle
     * language, and a long press opens the full language menu when more than two languages are
     * supported.
     */
    static final int KEYCODE_TOGGLE = 8;
    /**
     * Equals the char value of a space. It picks the spacebar click sound, and a long press on it
     * opens the system input method picker.
     */
    static final int KEYCODE_SPACE = ' ';

    // View for the keyboard
    private TalravikKeyboardView mInputView;
    private View mBaseView;

    //Suggestions bar which will contain the suggested words
    private CandidateView mCandidateView;
    private LinearLayout mCandidateViewContainer;

    //list containing suggestions when candidateView is displayed
    private List<CharSequence> mStringList = null;
    /**
     * One-character entries built from string resources in onCreate. pickSuggestionManually
     * compares mStringList against these by identity to tell punctuation rows from word
     * suggestions.
     */
    private List<CharSequence> mPunctuationsList;
    private List<CharSequence> mPunctuationsListHindi;

    // configuration containing supported languages and default language
    private TalravikConfig mConfig;
    // The dictionary object for fetching suggestions
    private TalravikDictionary mDictionary;
    // KeyboardManager gives keyboards for the locale and keeps track of the current or last used
    // mode for the keyboard
    private TalravikKeyboardManager mKeyboardManager;

    /**
     * Fetched lazily by updateRingerMode and reused for key click sounds.
     */
    private AudioManager mAudioManager;

    /**
     * Partial word immediately before the cursor, as found by updateSuggestions. It is null when
     * the cursor follows a separator or nothing.
     */
    private String mWord;
    /**
     * Word offered in the "Add ... to Dictionary" row. A tap on that row is recognised only while
     * mStringList is null and this is set.
     */
    private String mAddWord;
    /**
     * After a scan in updateSuggestions this is one more than the length of mWord; for "cd" it is
     * 3. pickSuggestionManually deletes mWordIndex - 1 characters.
     */
    private int mWordIndex;

    private Resources mResources;

    // Menu items for options menu
    private AlertDialog mOptionsDialog;
    private AlertDialog mLanguageDialog;

    /**
     * Maps language menu row positions to language ids and is filled in showLanguageMenu. With
     * seven slots, at most seven rows can be mapped.
     */
    public int[] mLanguageIds = new int[7];

    /**
     * Row positions in the options dialog, rewritten by showOptionsMenu. A language position of -1
     * means no language row exists, so launchSelectedItem never matches it.
     */
    public int mMethodPosition = 1;
    public int mSettingsPosition = 2;
    public int mLanguagePosition = 0;

    // informs if user has just inserted this beginning of a sentence
    private boolean mNewSentence;
    // informs if current word is the first word in a sentence
    private boolean mFirstWord;
    // whether the user has checked vibration option in the keyboard - by default it is false
    private boolean mVibrateOn;
    // whether the user has checked sound/click option in the keyboard - by default it is false
    private boolean mSoundOn;
    // whether the user has checked whether to show a popup of the key char when pressed or not -
    // the default comes from the resources
    private boolean mPopupOn;
    /**
     * Passed as the volume to playSoundEffect. A negative value leaves the volume choice to
     * AudioManager.
     */
    private final float FX_VOLUME = -1.0f;
    /**
     * True whenever the ringer mode is anything other than normal. When set, key click sounds are
     * suppressed even if the sound preference is on.
     */
    private boolean mSilentMode;

    /**
     * Set by onText when a lone "i" before a separator was committed as "I". While true,
     * checkPreviousWord offers "i" and a tap reverts the change. Backspace, the next onText or
     * that revert clears it.
     */
    private boolean mIAutoCapitalized;

    @Override
    public void onCreate() {
        // The framework creates the service once. Everything built here outlives individual input
        // sessions.
        super.onCreate();
        mResources = getResources();
        mConfig = new TalravikConfig(this, mResources);
        mDictionary = new TalravikDictionary(this);
        mAddWord = null;
        mPunctuationsList = initPunctuationsList(mResources.getString(
                R.string.punctuations_list));
        mPunctuationsListHindi = initPunctuationsList(mResources.getString(
                R.string.punctuations_list_hindi));
        // init must run before getInstance, because the manager is a singleton seeded with the
        // default language.
        TalravikKeyboardManager.init(this, mConfig.getDefaultLanguage());
        mKeyboardManager = TalravikKeyboardManager.getInstance();
    }


    @Override
    public void onDestroy() {
        // Releases the dictionary's resources before the service is torn down.
        if (mDictionary != null) {
            mDictionary.close();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // Only an existing keyboard view needs this: open popups are closed, and the manager
        // switches layouts for the new orientation.
        if (mInputView != null) {
            mInputView.closing();
            mKeyboardManager.updateOrientation(conf.orientation);
        }


    }

    /**
     * Creates TalravikKeyboardView for the keyboard and CandidateView for the suggestions
     */
    @Override
    public View onCreateInputView() {

        // Any previous keyboard view is closed before the framework replaces it with the newly
        // inflated one.
        if (mInputView != null) {
            mInputView.closing();
        }
        View baseView = getLayoutInflater().inflate(R.layout.input_basic, null);

        mBaseView = baseView.findViewById(R.id.BaseView);
        mCandidateView = baseView.findViewById(R.id.CandidateView);

        // The bar is shown only when there is a dictionary behind it. setService hands the bar
        // this service.
        if (mCandidateView != null && mDictionary != null) {
            mCandidateView.setVisibility(View.VISIBLE);
            mCandidateView.setService(this);
        }

        // The keyboard view's key events are routed to this service's onKey, onText and long-press
        // callbacks.
        mInputView = baseView.findViewById(R.id.SparshkeyboardBaseView);

        if (mInputView != null) {
            mInputView.setOnKeyboardActionListener(this);
        }

        return baseView;
    }

    /**
     * No separate candidates view is created; the suggestions bar is part of the input view
     */
    @Override
    public View onCreateCandidatesView() {
        // This is done in a different function - setCandidatesView.
        return null;
    }

    /**
     * Calculates the useable area in the window. The layout divides the screen into Top, Left,
     * Right, Bottom pieces. In this case, the height of keyboards and candidate view window
     * decides the insetting area.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        // Both top insets are set to the top of the suggestion bar, so app content is laid out
        // above the bar and keyboard together. This needs mCandidateView, which is set in
        // onCreateInputView.
        super.onComputeInsets(outInsets);

        outInsets.visibleTopInsets = mCandidateView.getTop();
        outInsets.contentTopInsets = mCandidateView.getTop();
    }


    /**
     * Splits the string into one-character subsequences; for example ",.?" becomes [",", ".",
     * "?"]. It returns null for a null or empty string, and showSuggestions then treats that as no
     * suggestions.
     */
    private List<CharSequence> initPunctuationsList(String punctuationsString) {
        List<CharSequence> punctuationsList = null;

        if (punctuationsString != null) {
            int punctuationsListLength = punctuationsString.length();

            if (punctuationsListLength != 0) {
                punctuationsList = new ArrayList<CharSequence>();

                for (int iVal = 0; iVal < punctuationsListLength; iVal++) {
                    punctuationsList.add(punctuationsString.subSequence(iVal, iVal + 1));
                }
            }
        }

        return punctuationsList;
    }


    /**
     * Starts a new input
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);


    }

    /**
     * Called when the input view is created. This is called after {@code onCreateInputView}.
     * Generally takes in parameters from the attribute and opts for the best keyboard to be shown.
     * For example, if the input is for a number field, then the keyboard opted is the numbers
     * pad for entering numbers easily.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Keyboard and preference state is set up again for every field the keyboard is shown for.
        super.onStartInputView(attribute, restarting);

        if (mInputView != null) {
            mInputView.closing();
        }

        // Preferences are read here rather than once, so changes made in the settings screen take
        // effect at the next field.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mVibrateOn = prefs.getBoolean(PREF_VIBRATE_ON, false);
        mSoundOn = prefs.getBoolean(PREF_SOUND_ON, false);
        mPopupOn = prefs.getBoolean(PREF_POPUP_ON,
                mResources.getBoolean(R.bool.default_popup_preview));
        // input mode of the field, passed on to the keyboard manager
        int inputMode = 1;
        int inputVariation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        int keyboardMode = 0;
        int lastLanguage = prefs.getInt(PREF_LANGUAGE, mConfig.getDefaultLanguage());
        int imeOptions = attribute.imeOptions;
        int shiftMode = 0;
        int orientation = mResources.getConfiguration().orientation;

        // The class bits pick the mode family and the variation bits refine it. For example,
        // TYPE_CLASS_NUMBER with TYPE_NUMBER_VARIATION_PASSWORD yields inputMode 9 with
        // keyboardMode 1. Classes not listed keep inputMode 1 and keyboardMode 0.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                inputMode = 3;
                keyboardMode = 1;
                if (inputVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    inputMode = 9;
                }
                break;
            case InputType.TYPE_CLASS_TEXT:
                inputMode = 1;
                if (inputVariation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    inputMode = 5;
                } else if (inputVariation == InputType.TYPE_TEXT_VARIATION_URI) {
                    inputMode = 4;
                } else if (inputVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    inputMode = 8;
                } else if (inputVariation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                    inputMode = 6;
                }
                break;
            default:
                break;
        }


        // A stored language that the config no longer supports falls back to the default. The
        // view, manager and dictionary are then all switched to the same id.
        if (mDictionary != null && mKeyboardManager != null) {

            if (!mConfig.isLanguageSupported(lastLanguage)) {
                lastLanguage = mConfig.getDefaultLanguage();
            }

            mInputView.setLanguage(lastLanguage);
            mInputView.setPreviewEnabled(mPopupOn);
            mKeyboardManager.update(lastLanguage, orientation, keyboardMode,
                    shiftMode, inputMode, imeOptions);
            mDictionary.setLanguage(lastLanguage, mResources);

            // Runs after the dictionary has its language, so the first suggestions come from the
            // right word list.
            updateSuggestions();

        }

    }

    /**
     * Called when the input ends
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        if (mInputView != null) {
            mInputView.closing();
        }
    }

    /**
     * Called just before Input view gets killed
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
    }

    /**
     * Used to handle key events. Most of the key events would be automatically handled by the
     * keyboard view, so handle anything else if required
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter returns false without reaching super. Other keys go through the base class
        // handling.
        boolean retVal = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:

                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }

        return retVal;
    }

    /**
     * Used to handle key events. Most of the key events would be automatically handled by the
     * keyboard view, so handle anything else if required
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);


    }

    /**
     * Handles backspace. Unicode modifiers before and after the cursor are deleted together
     * with the character
     */
    private void handleBackspace() {
        // Deletes one character together with its Unicode modifiers. Modifiers before the cursor
        // are removed one at a time, then the base character, then modifiers after the cursor. For
        // text "Bm1m2|" with two modifiers, m2 and m1 go first, then B. The batch edit makes these
        // deletions reach the editor as one change.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
            // A deletion leaves nothing for a suggestion tap to undo.
            mIAutoCapitalized = false;
            boolean bModifiers = true;
            while (bModifiers) {
                CharSequence cs = ic.getTextBeforeCursor(1, 0);
                if ((cs != null) && (mKeyboardManager.isUnicodeModifier(cs.toString(),
                        mKeyboardManager.getLanguage()))) {
                    ic.deleteSurroundingText(1, 0);
                } else {
                    bModifiers = false;
                }
            }
            ic.deleteSurroundingText(1, 0);
            bModifiers = true;
            while (bModifiers) {
                CharSequence cs = ic.getTextAfterCursor(1, 0);
                if ((cs != null) && (mKeyboardManager.isUnicodeModifier(cs.toString(),
                        mKeyboardManager.getLanguage()))) {
                    ic.deleteSurroundingText(0, 1);
                } else {
                    bModifiers = false;
                }
            }
            ic.endBatchEdit();
            // The word before the cursor has changed, so the scan in updateSuggestions must start
            // afresh.
            mWord = null;
            updateSuggestions();
        }
    }

    /**
     * Called when a particular key is pressed
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {

        // Only non-text keys arrive here. Characters are committed through onText.
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                handleBackspace();
                break;
            case KEYCODE_ENTER:
                sendKeyChar('\n');
                break;
            case Keyboard.KEYCODE_SHIFT:
                // After the shift mode changes, the current word's suggestions are fetched again,
                // since showSuggestions derives the dictionary mode from shift mode 4.
                mKeyboardManager.updateShiftMode(0);
                if (mWord != null) {
                    showSuggestions(mWord);
                }
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                mKeyboardManager.updateSymbolMode(0);
                if (mWord != null) {
                    showSuggestions(mWord);
                }
                break;
            case KEYCODE_TOGGLE:

                // Switches directly to the manager's one-touch toggle language through
                // updateLanguage, which also persists the choice.
                updateLanguage(mKeyboardManager.getOneTouchToggle());


                break;
            // option key
            case -100:
                onOptionKeyPressed();

                break;

        }

    }

    /**
     * If keys are long pressed, look for alternate characters for the key.
     */
    @Override
    public boolean onLongPressKeyStart(int primaryCode) {

        // Returns true for the long presses this service acts on in onLongPressKeyEnd. For shift
        // that means shift mode 0 or 2 with symbol mode 0; space always qualifies; toggle
        // qualifies only when more than two languages are supported.
        boolean retVal = false;
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT: {
                int shiftMode = mKeyboardManager.getShiftMode();
                int symbolMode = mKeyboardManager.getSymbolMode();
                if (((shiftMode == 0)
                        || (shiftMode == 2))
                        && (symbolMode == 0)) {
                    retVal = true;
                }
                break;
            }
            case KEYCODE_SPACE:
                retVal = true;
                break;

            case KEYCODE_TOGGLE:
                if (mConfig.getSupportedLanguageCount() > 2) {
                    retVal = true;
                }
                break;

            default:
                break;
        }

        return retVal;

    }


    /**
     * If keys are long pressed, look for alternate characters for the key.
     */
    @Override
    public boolean onLongPressKeyEnd(int primaryCode) {
        boolean retVal = false;
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT: {
                // Long-press shift sets shift mode 1 and refreshes the suggestions, so the bar
                // follows the new mode.
                mKeyboardManager.updateShiftMode(1);
                updateSuggestions();
                retVal = true;
                break;
            }
            case KEYCODE_SPACE:
                // A long press on space opens the system picker for switching to another input
                // method.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
                break;
            case KEYCODE_TOGGLE:
                if (mConfig.getSupportedLanguageCount() > 2) {
                    retVal = true;
                    // The language list only opens when there are more than two languages,
                    // matching the check in onLongPressKeyStart.
                    showLanguageMenu();
                }
                break;
            default:
                break;
        }
        return retVal;
    }





    /**
     * Language ids 1 and 7, labelled Hindi and Marathi in showLanguageMenu, get the Hindi
     * punctuation list; every other id gets the general list. mStringList is set to the shown list
     * so that pickSuggestionManually can index the tapped row.
     */
    private void showPunctuations() {

        if (mKeyboardManager.getLanguage() != 1 && mKeyboardManager.getLanguage() != 7) {
            mStringList = mPunctuationsList;
            showSuggestions(mPunctuationsList, null, false, false);
        } else {
            mStringList = mPunctuationsListHindi;
            showSuggestions(mPunctuationsListHindi, null, false, false);
        }

    }

    // Update the suggestion bar
    private void showSuggestions(CharSequence typedWord) {
        // Dictionary mode is 2 when the shift mode is 4, otherwise 1 for the first word of a
        // sentence, otherwise 0. mFirstWord comes from checkSentenceEnd, which updateSuggestions
        // runs first.
        int mode = 0;
        if (mKeyboardManager.getShiftMode() == 4) {
            mode = 2;
        } else if (mFirstWord) {
            mode = 1;
        }

        if (mDictionary != null) {
            mStringList = mDictionary.getSuggestions(typedWord, mode);
        }

        // An empty or missing result keeps the bar useful by showing punctuation instead of
        // blanking it.
        if ((mStringList == null) || (mStringList.size() <= 0)) {

            showPunctuations();

        } else {

            showSuggestions(mStringList, typedWord, false, false);
        }

    }


    /**
     * The view argument is ignored, because the bar lives inside the input view. It is kept
     * visible and given punctuation.
     */
    @Override
    public void setCandidatesView(View view) {

        if (mCandidateView != null) {
            mCandidateView.setVisibility(View.VISIBLE);
        }

        showPunctuations();

    }


    private void setCandidateViewShown(boolean shown) {

        mCandidateView.setVisibility(View.VISIBLE);
    }

    /**
     * The input view never uses fullscreen mode.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    /**
     * Display is skipped entirely for input modes 8 and 9, the password modes set in
     * onStartInputView. The completions flag is always passed as false.
     */
    private void showSuggestions(List<CharSequence> stringList, CharSequence typedWord,
                                 boolean typedWordValid, boolean addWord) {


        // no suggestions for password fields
        if ((mKeyboardManager.getInputMode() != 9) && (
                mKeyboardManager.getInputMode() != 8)) {

            setSuggestions(stringList, false, typedWordValid, addWord);
            setCandidateViewShown(true);
        }


    }


    /**
     * Updates suggestions in the candidates view.
     */
    private void setSuggestions(List<CharSequence> suggestions, boolean completions,
                                boolean typedWordValid, boolean addWord) {

        if (mCandidateView != null) {
            mCandidateView.setSuggestions(suggestions, completions, typedWordValid, addWord);
        }
    }

    /**
     * Called when no partial word precedes the cursor; previousWord is the word that was being
     * typed before the rescan. For example, typing "zqx" then a separator, with the dictionary
     * rejecting "zqx", shows 'Add "zqx" to Dictionary' and sets mAddWord. Otherwise an
     * auto-capitalised "I" is offered back as "i", or punctuation is shown.
     */
    private void checkPreviousWord(CharSequence previousWord) {

        // Nulling the list is what lets pickSuggestionManually tell a tap on the add row or the
        // "i" row from a tap on a suggestion.
        mStringList = null;
        mAddWord = null;


        if ((mDictionary != null) && (previousWord != null)
                && (mDictionary.isValidWord(previousWord) == false)) {
            List<CharSequence> wordList = new ArrayList<CharSequence>();

            wordList.add("Add \"" + previousWord + "\" to Dictionary");

            mAddWord = previousWord.toString();
            showSuggestions(wordList, previousWord, false, true);
        } else if (mIAutoCapitalized) {

            List<CharSequence> wordList = new ArrayList<CharSequence>();
            wordList.add("i");

            showSuggestions(wordList, previousWord, false, true);
        } else {

            showPunctuations();

        }
    }

    /**
     * Updates the suggestions every time a character is typed. The word before the cursor is
     * collected up to the nearest word or sentence separator.
     */
    private void updateSuggestions() {

        // Grows a window before the cursor one character at a time: 1, 2, 3 and so on. The scan
        // stops when the window's first character is a word or sentence separator, when the
        // returned text stops growing because the field start was reached, or when nothing comes
        // back. For "ab cd|" with space as a separator, "d" and then "cd" become mWord, and " cd"
        // stops the scan, leaving mWordIndex at 3.
        if (mDictionary != null) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {

                String wordSeparators = mResources.getString(R.string.word_separators);
                String sentenceSeparators = mResources.getString(R.string.sentence_separators);

                mWordIndex = 1;
                // The old word is saved before the reset, so that checkPreviousWord can judge the
                // word just finished.
                String previousWord = mWord;
                mWord = null;
                boolean bWord = true;
                while (bWord) {
                    CharSequence cs = ic.getTextBeforeCursor(mWordIndex, 0);
                    if ((cs != null) && (cs.length() > 0)) {
                        if ((mWord == null) || (mWord.compareTo(cs.toString()) != 0)) {
                            if ((wordSeparators.contains(cs.subSequence(0, 1)))
                                    || (sentenceSeparators.contains(cs.subSequence(0, 1)))) {
                                bWord = false;
                            } else {
                                mWord = cs.toString();
                                mWordIndex++;
                            }
                        } else {
                            bWord = false;
                        }
                    } else {
                        bWord = false;
                    }
                }
                // The shift mode and mFirstWord are updated before suggestions are fetched,
                // because showSuggestions reads both.
                checkSentenceEnd();
                if (mWord != null) {
                    showSuggestions(mWord);
                } else {
                    checkPreviousWord(previousWord);
                }
            }
        }
    }



    private boolean isShowingOptionDialog() {
        return mOptionsDialog != null && mOptionsDialog.isShowing();
    }

    /**
     * Rows are added in the fixed id order 1, 2, 3, 5, 6, 7, 4, and only for supported languages.
     * mLanguageIds records which id each row stands for. The array is sized by the supported
     * count, so it is filled exactly.
     */
    private void showLanguageMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_dialog_keyboard);
        builder.setNegativeButton(android.R.string.cancel, null);
        CharSequence itemsList[] = new CharSequence[mConfig.getSupportedLanguageCount()];

        int itemIndex = 0;

        if (mConfig.isLanguageSupported(1)) {
            itemsList[itemIndex] = getString(R.string.lang_hindi);
            mLanguageIds[itemIndex++] = 1;
        }
        if (mConfig.isLanguageSupported(2)) {
            itemsList[itemIndex] = getString(R.string.lang_tamil);
            mLanguageIds[itemIndex++] = 2;
        }
        if (mConfig.isLanguageSupported(3)) {
            itemsList[itemIndex] = getString(R.string.lang_kannada);
            mLanguageIds[itemIndex++] = 3;
        }

        if (mConfig.isLanguageSupported(5)) {
            itemsList[itemIndex] = getString(R.string.lang_telugu);
            mLanguageIds[itemIndex++] = 5;
        }

        if (mConfig.isLanguageSupported(6)) {
            itemsList[itemIndex] = getString(R.string.lang_malayalam);
            mLanguageIds[itemIndex++] = 6;
        }

        if (mConfig.isLanguageSupported(7)) {
            itemsList[itemIndex] = getString(R.string.lang_marathi);
            mLanguageIds[itemIndex++] = 7;
        }

        if (mConfig.isLanguageSupported(4)) {
            itemsList[itemIndex] = getString(R.string.lang_english);
            mLanguageIds[itemIndex++] = 4;
        }

        builder.setItems(itemsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int position) {
                di.dismiss();
                // The tapped row position is translated back to a language id through the table
                // filled above.
                updateLanguage(mLanguageIds[position]);
            }
        });
        builder.setTitle(mResources.getString(R.string.selectLanguage));
        mLanguageDialog = builder.create();
        // The service has no activity window of its own. The dialog therefore borrows the keyboard
        // view's window token as an attached dialog, which needs mInputView to be attached.
        // FLAG_ALT_FOCUSABLE_IM keeps the dialog from changing which window the keyboard types
        // into.
        Window window = mLanguageDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = mInputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mLanguageDialog.show();

    }

    /**
     * Compares the tapped row with the positions most recently set by showOptionsMenu, so it must
     * only be reached from that dialog.
     */
    private void launchSelectedItem(int position) {

        if (position == mSettingsPosition) {
            launchSettings();
        } else if (position == mMethodPosition) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();

        } else if (position == mLanguagePosition) {
            showLanguageMenu();
        }

    }

    /**
     * With more than two languages the rows are language, input method and settings. Otherwise the
     * rows are input method and settings, and the language position becomes -1.
     */
    private void showOptionsMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_dialog_keyboard);
        builder.setNegativeButton(android.R.string.cancel, null);
        CharSequence itemsList[];
        if (mConfig.getSupportedLanguageCount() > 2) {
            itemsList = new CharSequence[3];
        } else {
            itemsList = new CharSequence[2];
        }

        if (mConfig.getSupportedLanguageCount() > 2) {

            mLanguagePosition = 0;
            mMethodPosition = 1;
            mSettingsPosition = 2;

            itemsList[mSettingsPosition] = getString(R.string.english_ime_settings);
            itemsList[mMethodPosition] = getString(R.string.selectInputMethod);
            itemsList[mLanguagePosition] = getString(R.string.selectLanguage);
        } else {
            mMethodPosition = 0;
            mSettingsPosition = 1;
            mLanguagePosition = -1;

            itemsList[mSettingsPosition] = getString(R.string.english_ime_settings);
            itemsList[mMethodPosition] = getString(R.string.selectInputMethod);
        }


        builder.setItems(itemsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int position) {
                di.dismiss();
                launchSelectedItem(position);
            }
        });
        builder.setTitle(mResources.getString(R.string.english_ime_input_options));
        mOptionsDialog = builder.create();
        Window window = mOptionsDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = mInputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mOptionsDialog.show();
    }

    /**
     * A press while the options dialog is open does nothing. With only one enabled input method,
     * settings open directly instead of the menu.
     */
    private void onOptionKeyPressed() {
        if (!isShowingOptionDialog()) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
            if (inputMethodManager.getEnabledInputMethodList().size() > 1) {
                showOptionsMenu();
            } else {
                launchSettings();
            }
        }
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING makes the view buzz even when system haptics are off. The
     * keyboard's own vibrate preference is the only gate.
     */
    private void vibrate() {
        if (mVibrateOn) {

            if (mInputView != null) {
                mInputView.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
    }

    /**
     * Fetches the audio service on first use and then records whether the ringer is anything other
     * than normal.
     */
    private void updateRingerMode() {

        if (mAudioManager == null) {

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {

            mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        }
    }

    private void playKeyClick(int primaryCode) {
        // The ringer mode is read on each press while sound is on, so a switch to or from silent
        // applies at once. mAudioManager will be set by updateRingerMode

        if (mAudioManager == null || mSoundOn) {
            if (mInputView != null) {
                updateRingerMode();
            }
        }
        // Delete, enter and space each get their own key press effect, and every other code gets
        // the standard one.
        if (mSoundOn && !mSilentMode) {
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case KEYCODE_ENTER:
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case KEYCODE_SPACE:
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }
            mAudioManager.playSoundEffect(sound, FX_VOLUME);
        }
    }

    /**
     * The keyboard is hidden and its popups closed before settings open. FLAG_ACTIVITY_NEW_TASK is
     * required because the activity is started from a service context rather than an activity.
     */
    protected void launchSettings() {
        this.requestHideSelf(0);

        if (mInputView != null) {
            mInputView.closing();
        }

        Intent intent = new Intent();
        intent.setClass(this, TalravikIMEteluguSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * commit writes the preference before returning, so the next onStartInputView restores this
     * language. The view, dictionary and manager are then switched, suggestions are rescanned, and
     * the framework re-evaluates whether the input view is shown.
     */
    protected void updateLanguage(int language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_LANGUAGE, language);
        editor.commit();

        mInputView.setLanguage(language);
        mDictionary.setLanguage(language, mResources);
        mKeyboardManager.updateLanguage(language);

        updateSuggestions();
        updateInputViewShown();

    }

    // Check sentence end and update shift mode
    private void checkSentenceEnd() {
        InputConnection ic = getCurrentInputConnection();
        if ((ic != null) && (mKeyboardManager != null)) {

            String sentenceSeparators = mResources.getString(R.string.sentence_separators);

            String wordSeparators = mResources.getString(R.string.word_separators);


            if ((mKeyboardManager.getLanguage() == 4)
                    && (mKeyboardManager.getSymbolMode() == 0)) {
                CharSequence cs = ic.getTextBeforeCursor(2, 0);
                if ((cs == null) || (cs.length() == 0) || ((sentenceSeparators.contains(cs
                        .subSequence(0, 1))) && (cs.length() > 1) && (cs.charAt(1) == ' '))) {
                    mKeyboardManager.updateShiftMode(2);
                    mFirstWord = true;
                } else {
                    mKeyboardManager.updateShiftMode(3);

                    if ((cs != null) && (cs.length() > 1) && (mFirstWord)) {

                        if ((sentenceSeparators.contains(cs.subSequence(1, 2))) || (wordSeparators
                                .contains(cs.subSequence(1, 2)))) {

                            mFirstWord = false;
                        }
                    }
                }
            } else {
                mFirstWord = false;
            }

        }
    }


    /**
     * Modifiers just after the cursor are removed and written back ahead of the new text. Typing x
     * at "B|m" therefore gives "Bmx", so the typed text cannot split a base character from its
     * modifiers.
     */
    @Override
    public void onText(CharSequence text) {

        InputConnection ic = getCurrentInputConnection();
        if ((ic != null) && (mKeyboardManager != null)) {
            ic.beginBatchEdit();
            boolean bModifiers = true;
            StringBuilder textBuilder = new StringBuilder();

            while (bModifiers) {
                CharSequence cs = ic.getTextAfterCursor(1, 0);
                if ((cs != null) && (mKeyboardManager.isUnicodeModifier(cs.toString(),
                        mKeyboardManager.getLanguage()))) {
                    textBuilder.append(cs);
                    ic.deleteSurroundingText(0, 1);
                } else {
                    bModifiers = false;
                }
            }

            mIAutoCapitalized = false;

            // For language 4, when the current word is exactly "i" and the typed text occurs in
            // the word or sentence separator strings, the "i" is deleted and "I" is committed
            // before the separator. For example, "i" followed by a space becomes "I " and sets
            // mIAutoCapitalized.
            if (mKeyboardManager.getLanguage() == 4) {

                if (mWord != null && mWord.contentEquals("i")) {
                    String wordSeparators = mResources.getString(R.string.word_separators);
                    String sentenceSeparators = mResources.getString(R.string.sentence_separators);

                    if ((wordSeparators.contains(text)) || (sentenceSeparators.contains(text))) {

                        ic.deleteSurroundingText(1, 0);
                        textBuilder.append("I");
                        mIAutoCapitalized = true;
                    }

                }
            }

            textBuilder.append(text);

            // Everything gathered is committed in one call, so it lands as a single insertion at
            // the cursor.
            ic.commitText(textBuilder.subSequence(0, textBuilder.length()), 1);

            // This runs inside the batch, so the rescan and the resulting bar choice see the text
            // just committed. After a separator, checkPreviousWord receives the finished word.
            updateSuggestions();
            ic.endBatchEdit();

        }

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {

        // Feedback is given on press rather than on release, and each part checks its own
        // preference.
        vibrate();
        playKeyClick(primaryCode);
    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onCancel() {
    }

    /**
     * Replaces the view that the dialogs, feedback and language updates all use.
     */
    public void setInputView(TalravikKeyboardView inputView) {
        mInputView = inputView;
    }

    public TalravikKeyboardView getInputView() {

        return mInputView;
    }

    public void onAutoCompletionStateChanged(boolean existsAutoCompletion) {

    }

    /**
     * Handles a tap in the suggestion bar in one of three ways. A null mStringList with mAddWord
     * set means the add row was tapped, so the word is stored and punctuation is shown. With
     * mIAutoCapitalized set, the "I" and the separator after it are replaced; "I |" becomes "i ".
     * Otherwise the tapped entry plus a space is committed. For a dictionary suggestion, the
     * partial word is removed first.
     */
    public void pickSuggestionManually(int selectedIndex, CharSequence selectedString) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {

            if ((mStringList == null) && (mAddWord != null)) {
                if (mDictionary != null) {
                    mDictionary.addWord(mAddWord);
                    showPunctuations();
                }
                mAddWord = null;
                return;
            } else {
                ic.beginBatchEdit();

                if (mIAutoCapitalized) {
                    CharSequence cs = ic.getTextBeforeCursor(1, 0);

                    // Two characters are removed, the auto-capitalised "I" and the one character
                    // read just before, and the character is committed again after "i".
                    ic.deleteSurroundingText(2, 0);

                    ic.commitText("i" + cs, 1);
                    mIAutoCapitalized = false;
                } else if (mStringList != null && selectedIndex >= 0 && selectedIndex < mStringList
                        .size()) {

                    if ((mWord != null) && (mWord.length() > 0)
                            && (mStringList != mPunctuationsList)
                            && (mStringList != mPunctuationsListHindi)) {
                        // Removes the partial word that updateSuggestions measured; punctuation is
                        // typed after it. With "cd|" and mWordIndex 3, two characters are deleted.
                        ic.deleteSurroundingText(mWordIndex - 1, 0);

                        ic.commitText(
                                String.valueOf(mStringList.get(selectedIndex)) + " ",
                                1);
                    } else {
                        // Punctuation, or a suggestion shown with no partial word, is appended
                        // after the existing text followed by a space.
                        ic.commitText(
                                String.valueOf(mStringList.get(selectedIndex)) + " ",
                                1);
                    }
                }
                ic.endBatchEdit();
                // Cleared so the rescan starts from the new cursor position and the just-picked
                // word is not taken as previousWord.
                mWord = null;
                updateSuggestions();
            }
        }
    }

    /**
     * Returns false and leaves the dictionary unchanged. Words are added through mAddWord in
     * pickSuggestionManually instead.
     */
    public boolean addWordToDictionary(String string) {
        return false;
    }

    /**
     * Within this class the flag is only read and written through these two accessors.
     */
    public boolean isNewSentence() {
        return mNewSentence;
    }

    public void setNewSentence(boolean newSentence) {
        mNewSentence = newSentence;
    }
}
