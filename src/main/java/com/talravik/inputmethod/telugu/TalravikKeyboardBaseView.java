package com.talravik.inputmethod.telugu;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The platform's {@link KeyboardView}, handing its callbacks on to an
 * {@link OnKeyboardActionListener} together with where the key was touched, and asking the
 * listener first about each long press.
 */
public class TalravikKeyboardBaseView extends KeyboardView {

    /**
     * Receives the keys of the keyboard view.
     */
    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes, int x, int y);

        void onText(CharSequence text);

        void onCancel();

        void swipeLeft();

        void swipeRight();

        void swipeDown();

        void swipeUp();

        /**
         * Tells whether the listener handles a long press on the key.
         */
        boolean onLongPressKeyStart(int primaryCode);

        /**
         * Handles a long press that the listener claimed; true when no tap is to follow.
         */
        boolean onLongPressKeyEnd(int primaryCode);
    }

    private OnKeyboardActionListener mListener;
    // where the current key was touched
    private int mLastX;
    private int mLastY;

    public TalravikKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener and hands the platform's callbacks on to it.
     */
    public void setOnKeyboardActionListener(final OnKeyboardActionListener listener) {
        mListener = listener;
        super.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            public void onRelease(int primaryCode) {
                listener.onRelease(primaryCode);
            }

            public void onKey(int primaryCode, int[] keyCodes) {
                listener.onKey(primaryCode, keyCodes, mLastX, mLastY);
            }

            public void onText(CharSequence text) {
                listener.onText(text);
            }

            public void swipeLeft() {
                listener.swipeLeft();
            }

            public void swipeRight() {
                listener.swipeRight();
            }

            public void swipeDown() {
                listener.swipeDown();
            }

            public void swipeUp() {
                listener.swipeUp();
            }
        });
    }

    /**
     * Keeps where the key is touched, and tells the listener of a cancelled touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        mLastX = (int) me.getX();
        mLastY = (int) me.getY();
        if (mListener != null && me.getAction() == MotionEvent.ACTION_CANCEL) {
            mListener.onCancel();
        }
        return super.onTouchEvent(me);
    }

    /**
     * A long press that the listener claims is handled by it; otherwise the platform's own runs.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        if (mListener != null && mListener.onLongPressKeyStart(key.codes[0])) {
            return mListener.onLongPressKeyEnd(key.codes[0]);
        }
        return super.onLongPress(key);
    }
}
