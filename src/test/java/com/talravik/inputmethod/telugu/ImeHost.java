package com.talravik.inputmethod.telugu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Does the host's part for the keyboard under Robolectric: a text field and the service's input
 * view on screen, the field bound to the service, and taps on the real keys and suggestion bar.
 */
class ImeHost {

    final Activity mActivity = Robolectric.buildActivity(Activity.class).setup()
            .windowFocusChanged(true).get();
    final TalravikIMEtelugu mService = Robolectric.setupService(TalravikIMEtelugu.class);
    final EditText mField = new EditText(mActivity);

    ImeHost(int inputType) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mField);
        root.addView(mService.onCreateInputView());
        mActivity.setContentView(root);
        startInput(inputType);
    }

    /**
     * Starts input on the field with the input type, as the framework does for a new field.
     */
    void startInput(int inputType) {
        mField.setInputType(inputType);
        mField.requestFocus();
        EditorInfo info = new EditorInfo();
        InputConnection ic = mField.onCreateInputConnection(info);
        InputMethod im = (InputMethod) mService.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, info);
        mService.onStartInputView(info, false);
        idle(0);
    }

    /**
     * Gives the key of the shown keyboard with the label, else the one with the code.
     */
    Keyboard.Key key(String name) {
        Keyboard.Key byCode = null;
        for (Keyboard.Key key : mService.getInputView().getKeyboard().getKeys()) {
            if (name.contentEquals(key.label)) {
                return key;
            } else if (name.equals(String.valueOf(key.codes[0]))) {
                byCode = key;
            }
        }
        return byCode;
    }

    /**
     * Touches the key's centre, holding it for the time given.
     */
    void press(String name, long holdMillis) {
        Keyboard.Key key = key(name);
        if (key == null) {
            throw new IllegalArgumentException("no key " + name);
        }
        View view = mService.getInputView();
        float x = key.x + key.width / 2f + view.getPaddingLeft();
        float y = key.y + key.height / 2f + view.getPaddingTop();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    void tap(String... names) {
        for (String name : names) {
            press(name, 0);
        }
    }

    void longPress(String name) {
        press(name, 2000);
    }

    /**
     * Gives the entries that the suggestion bar shows.
     */
    List<String> bar() {
        LinearLayout bar = mService.getInputView().getRootView().findViewById(R.id.CandidateView);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            entries.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return entries;
    }

    /**
     * Taps the suggestion bar's entry with the text.
     */
    void pick(String entry) {
        LinearLayout bar = mService.getInputView().getRootView().findViewById(R.id.CandidateView);
        bar.getChildAt(bar().indexOf(entry)).performClick();
        idle(0);
    }

    String text() {
        return mField.getText().toString();
    }

    /**
     * Gives the field's text with "|" at the cursor.
     */
    String textAtCursor() {
        StringBuilder text = new StringBuilder(text());
        return text.insert(mField.getSelectionStart(), '|').toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
