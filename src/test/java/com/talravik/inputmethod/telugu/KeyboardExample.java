package com.talravik.inputmethod.telugu;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the keyboard on a text field and taps the keys given in the system property
 * "keys" (labels, or key codes, such as 32 for space); a name that the shown
 * keyboard lacks taps the suggestion bar's entry. Prints the field and the bar after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

    @Test
    public void run() {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        System.out.println("bar: " + host.bar());
        for (String name : System.getProperty("keys", "").split("\\s+")) {
            if (name.isEmpty()) {
                continue;
            } else if (host.key(name) != null) {
                host.tap(name);
            } else {
                host.pick(name);
            }
            System.out.println(name + " -> field: \"" + host.text() + "\" bar: " + host.bar());
        }
    }
}
