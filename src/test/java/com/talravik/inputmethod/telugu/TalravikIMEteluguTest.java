/*
 * Robolectric tests that drive the keyboard service through ImeHost. Each test builds a host with
 * a field bound to the service and taps or long-presses real keys. It then checks the field text
 * and cursor, the suggestion bar, the keyboard manager's modes, stored preferences, dialogs or
 * started activities. Three shadows turn the input method picker, sound effects and haptic
 * feedback into recorders held in static fields, and tests clear or reset these before reading
 * them.
 */
package com.talravik.inputmethod.telugu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowView;

/**
 * The listed shadows apply to every test in the class, so HapticShadow stands in for
 * performHapticFeedback on each View, the keyboard view included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TalravikIMEteluguTest.PickerShadow.class,
        TalravikIMEteluguTest.SoundShadow.class, TalravikIMEteluguTest.HapticShadow.class})
public class TalravikIMEteluguTest {

    // Tests OR flags such as multi-line or password onto this plain text class.
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /** Records that the input method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so it can still hold true from an earlier call; the picker test sets it false
         * before long-pressing.
         */
        static boolean sPickerShown;

        /**
         * Replaces the platform method, so no picker is shown; the call is only recorded.
         */
        @Implementation
        protected void showInputMethodPicker() {
            sPickerShown = true;
        }
    }

    /** Records the key click sounds played. */
    @Implements(AudioManager.class)
    public static class SoundShadow extends ShadowAudioManager {
        /**
         * Effect types in the order played; the volume argument is dropped.
         */
        static final List<Integer> SOUNDS = new ArrayList<Integer>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            SOUNDS.add(effectType);
        }
    }

    /** Records the haptic feedback that a view performs. */
    @Implements(View.class)
    public static class HapticShadow extends ShadowView {
        static final List<Integer> FEEDBACK = new ArrayList<Integer>();

        @Implementation
        protected boolean performHapticFeedback(int feedbackConstant, int flags) {
            FEEDBACK.add(feedbackConstant);
            // Reports the feedback as performed.
            return true;
        }
    }

    // The application's default preferences, where the service's "talravik_language" and the
    // settings screen's keys are read and written.
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static TalravikKeyboardManager manager() {
        return TalravikKeyboardManager.getInstance();
    }

    @Test
    public void fieldOpensOnStoredLanguageOrNumberPad() {
        ImeHost host = new ImeHost(TEXT);
        assertNotNull(host.key("క"));
        // With nothing typed, the bar shows punctuation, led by ".".
        assertEquals(".", host.bar().get(0));
        prefs().edit().putInt("talravik_language", 1).commit();
        host.startInput(TEXT);
        assertNotNull(host.key("क"));
        // 9 is not a language the layouts cover, and the test expects the Telugu letters, the same
        // as with no stored value.
        prefs().edit().putInt("talravik_language", 9).commit();
        host.startInput(TEXT);
        assertNotNull(host.key("క"));
        host.startInput(InputType.TYPE_CLASS_NUMBER);
        assertNotNull(host.key("1"));
        // The number pad has no shift key.
        assertNull(host.key("⇧"));
    }

    @Test
    public void letterKeysTypeAndKeepVowelSignsOnTheirLetter() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("క", "ా");
        assertEquals("కా|", host.textAtCursor());
        // Puts the cursor between క and its sign; the next letter is expected after the sign, not
        // splitting it from its letter.
        host.mField.setSelection(1);
        host.tap("గ");
        assertEquals("కాగ|", host.textAtCursor());
    }

    @Test
    public void backspaceRemovesLetterWithSignsAroundCursor() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("న", "ా", "మ", "క", "ా");
        host.tap("⌫");
        assertEquals("నామ|", host.textAtCursor());
        // The cursor sits between న and ా, and the backspace is expected to remove both, leaving
        // "|మ".
        host.mField.setSelection(1);
        host.tap("⌫");
        assertEquals("|మ", host.textAtCursor());
    }

    @Test
    public void enterTypesNewLineAndHardwareEnterGoesOn() {
        ImeHost host = new ImeHost(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        host.tap("క", "⏎", "గ");
        assertEquals("క\nగ", host.text());
        // False means the service does not consume a hardware Enter, so the event goes on to the
        // application.
        assertFalse(host.mService.onKeyDown(KeyEvent.KEYCODE_ENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void shiftTapShowsSecondLayerAndLongPressLocks() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("⇧");
        host.tap("అ");
        assertEquals("అ", host.text());
        host.tap("⇧");
        assertNotNull(host.key("క"));
        host.longPress("⇧");
        // 4 is the locked shift mode; the locked layer shows అ again.
        assertEquals(4, manager().getShiftMode());
        assertNotNull(host.key("అ"));
    }

    @Test
    public void englishSentenceStartShiftAndCapitalI() {
        prefs().edit().putInt("talravik_language", 4).commit();
        ImeHost host = new ImeHost(TEXT);
        // At the start of the field the shifted English layer is shown, so "H" exists; after it
        // the lower-case layer with "q" is expected.
        host.tap("H");
        assertNotNull(host.key("q"));
        host.tap("i", "␣", "i", "␣");
        // A lone "i" followed by space becomes "I".
        assertEquals("Hi I ", host.text());
        assertEquals(Arrays.asList("i"), host.bar());
        // Picking the bar's "i" replaces "I " with "i " and leaves the cursor after the space.
        host.pick("i");
        assertEquals("Hi i |", host.textAtCursor());
        host.tap("i", "␣", "⌫");
        host.pick("in");
        assertEquals("Hi i in ", host.text());
        // After picking "." a sentence starts again, so the shifted layer with "Q" is expected.
        host.pick(".");
        assertNotNull(host.key("Q"));
    }

    @Test
    public void symbolsKeySwitchesAndBack() {
        ImeHost host = new ImeHost(TEXT);
        // "?123" shows the symbols layer and "ABC" returns to the letters, so "@" and "క" both
        // come from real keys.
        host.tap("?123", "@");
        host.tap("ABC", "క");
        assertEquals("@క", host.text());
    }

    @Test
    public void suggestionReplacesPartOfWordWithWordAndSpace() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("ప", "న", "ి", "␣", "క", "ా");
        // Dictionary words that begin with "కా", ordered by stored frequency, highest first.
        assertEquals(Arrays.asList("కాదు", "కాని", "కాలం", "కావాలి"), host.bar());
        host.pick("కాని");
        // The partial word "కా" is replaced by the picked word, and a space follows.
        assertEquals("పని కాని |", host.textAtCursor());
    }

    @Test
    public void englishSuggestionsFollowSentenceStartAndShiftLock() {
        prefs().edit().putInt("talravik_language", 4).commit();
        ImeHost host = new ImeHost(TEXT);
        host.tap("T", "h");
        // At the start of a sentence the words come with a capital first letter (mode 1 of
        // getSuggestions). With shift locked they come all in capitals (mode 2).
        assertEquals(Arrays.asList("The", "That", "This", "They", "There"), host.bar());
        host.longPress("⇧");
        host.tap("E");
        assertEquals(Arrays.asList("THE", "THEY", "THERE", "THEN", "THEM"), host.bar());
    }

    @Test
    public void punctuationBarTypesMarkAndSpace() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("హ");
        // After a letter the bar again offers punctuation; a picked mark is typed followed by a
        // space.
        assertEquals(".", host.bar().get(0));
        host.pick("?");
        assertEquals("హ? |", host.textAtCursor());
    }

    @Test
    public void addedWordIsSuggestedAfterRestart() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("హ", "ా", "␣");
        assertEquals(Arrays.asList("Add \"హా\" to Dictionary"), host.bar());
        // The word is stored by addWord with frequency 1 for the current language, and the text
        // keeps "హా ".
        host.pick("Add \"హా\" to Dictionary");
        assertEquals("హా ", host.text());
        host.mService.onDestroy();
        // A new service after onDestroy still finds the word, because it lives in the SQLite
        // database file rather than in memory.
        ImeHost restarted = new ImeHost(TEXT);
        restarted.tap("హ");
        assertEquals(Arrays.asList("హా"), restarted.bar());
    }

    @Test
    public void languageKeySwitchesBetweenIndicAndEnglishAndIsStored() {
        ImeHost host = new ImeHost(TEXT);
        host.tap("🌐");
        assertNotNull(host.key("Q"));
        // The language key switches Telugu to English (4) and stores it, so the next field opens
        // in English.
        assertEquals(4, prefs().getInt("talravik_language", 0));
        host.startInput(TEXT);
        assertNotNull(host.key("Q"));
        // From English the key returns to the last Indic language, Telugu here.
        host.tap("🌐");
        assertNotNull(host.key("క"));
    }

    @Test
    public void languageMenuSwitchesToHindi() {
        ImeHost host = new ImeHost(TEXT);
        host.longPress("🌐");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(menu).getItems().length);
        // Item 0 selects Hindi, whose punctuation bar starts with "।".
        shadowOf(menu).clickOnItem(0);
        assertEquals("।", host.bar().get(0));
        host.tap("क", "ा");
        assertEquals(Arrays.asList("का", "काम"), host.bar());
        // Hindi to English and back: the first tap records Hindi as the last Indic language, so
        // the second tap returns to the Devanagari letters.
        host.tap("🌐", "🌐");
        assertNotNull(host.key("क"));
    }

    @Test
    public void optionKeyOpensSettingsOrOptionsMenu() {
        ImeHost host = new ImeHost(TEXT);
        // With the enabled-method list as the test starts, the option key opens the settings
        // screen directly.
        host.tap("⚙");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalravikIMEteluguSettings.class.getName(),
                settings.getComponent().getClassName());
        InputMethodInfo ime = new InputMethodInfo("p", "c", "ime", null);
        PickerShadow imm = Shadow.extract(host.mService.getSystemService(
                Context.INPUT_METHOD_SERVICE));
        // Once two input methods are listed as enabled, the same key shows a three-item dialog
        // instead. Item 0 of that dialog opens another three-item dialog.
        imm.setEnabledInputMethodInfoList(Arrays.asList(ime, ime));
        host.tap("⚙");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(options).getItems().length);
        shadowOf(options).clickOnItem(0);
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void longPressOnSpaceOpensPicker() {
        // Reset because the flag is static.
        PickerShadow.sPickerShown = false;
        new ImeHost(TEXT).longPress("␣");
        assertTrue(PickerShadow.sPickerShown);
    }

    @Test
    public void settingsScreenSetsKeyPopupForNextField() {
        ImeHost host = new ImeHost(TEXT);
        // The key popup is on by default.
        assertTrue(host.mService.getInputView().isPreviewEnabled());
        host.tap("⚙");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TalravikIMEteluguSettings settings = Robolectric.buildActivity(
                TalravikIMEteluguSettings.class, intent).setup().get();
        for (String key : new String[] {"vibrate_on", "sound_on", "popup_on"}) {
            assertTrue(settings.findPreference(key) instanceof CheckBoxPreference);
        }
        ((CheckBoxPreference) settings.findPreference("popup_on")).setChecked(false);
        // The unchecked popup_on preference is read when input starts, so it takes effect only on
        // this new field.
        host.startInput(TEXT);
        assertFalse(host.mService.getInputView().isPreviewEnabled());
    }

    @Test
    public void keyPressVibratesAndClicksUnlessRingerIsSilent() {
        prefs().edit().putBoolean("vibrate_on", true).putBoolean("sound_on", true).commit();
        HapticShadow.FEEDBACK.clear();
        SoundShadow.SOUNDS.clear();
        new ImeHost(TEXT).tap("క", "⌫");
        // One VIRTUAL_KEY feedback per key. The sound depends on the key: standard for a letter,
        // delete for backspace.
        assertEquals(Arrays.asList(HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.VIRTUAL_KEY), HapticShadow.FEEDBACK);
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD,
                AudioManager.FX_KEYPRESS_DELETE), SoundShadow.SOUNDS);
        SoundShadow.SOUNDS.clear();
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent ringer mode the key plays no sound, though the vibrate and sound settings are
        // still on.
        new ImeHost(TEXT).tap("క");
        assertTrue(SoundShadow.SOUNDS.isEmpty());
    }

    @Test
    @Config(qualifiers = "port")
    public void rotationLoadsKeyboardForNewWidth() {
        ImeHost host = new ImeHost(TEXT);
        Keyboard portrait = host.mService.getInputView().getKeyboard();
        RuntimeEnvironment.setQualifiers("land");
        // The service is told of the new configuration; the manager then drops its cached
        // keyboards and loads the layout again.
        host.mService.onConfigurationChanged(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Keyboard landscape = host.mService.getInputView().getKeyboard();
        // A fresh Keyboard object, wider than the portrait one.
        assertNotSame(portrait, landscape);
        assertTrue(landscape.getMinWidth() > portrait.getMinWidth());
    }

    @Test
    public void passwordFieldGetsNoSuggestions() {
        ImeHost host = new ImeHost(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        host.tap("క");
        // A password field gets no bar entries at all, not even punctuation.
        assertTrue(host.bar().isEmpty());
    }

    @Test
    public void unicodeModifiersAreTheLanguagesCombiningMarks() {
        new ImeHost(TEXT);
        assertTrue(manager().isUnicodeModifier("ా", 5));
        assertTrue(manager().isUnicodeModifier("ం", 5));
        // A Devanagari sign is not a modifier for Telugu (5), since the script must match the
        // language's.
        assertFalse(manager().isUnicodeModifier("ा", 5));
        assertTrue(manager().isUnicodeModifier("्", 1));
        // A consonant is a letter, not a combining mark, so it is rejected even in its own script.
        assertFalse(manager().isUnicodeModifier("क", 1));
    }
}
