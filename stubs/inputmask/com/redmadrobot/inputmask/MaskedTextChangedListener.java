/*
 * Stand-in for the input-mask library's MaskedTextChangedListener, which no registry here serves.
 * Only what the app calls: Companion.installOn, placeholder() and ValueListener. It formats what
 * is typed into masks such as "[00000]-[00000]": digits fill the bracketed places and the literal
 * characters between them are put in as soon as a digit follows.
 */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskedTextChangedListener implements TextWatcher {

    public static final Companion Companion = new Companion();

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    public static final class Companion {
        public MaskedTextChangedListener installOn(EditText field, String format, ValueListener valueListener) {
            MaskedTextChangedListener listener = new MaskedTextChangedListener(format, field, valueListener);
            field.addTextChangedListener(listener);
            return listener;
        }
    }

    private final String format;
    private final EditText field;
    private final ValueListener valueListener;
    private boolean editing = false;

    public MaskedTextChangedListener(String format, EditText field, ValueListener valueListener) {
        this.format = format;
        this.field = field;
        this.valueListener = valueListener;
    }

    /**
     * The mask without its brackets, e.g. "00000-00000".
     */
    public String placeholder() {
        return format.replace("[", "").replace("]", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;

        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') digits.append(c);
        }

        StringBuilder formatted = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        boolean inPlace = false;
        int used = 0, places = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '[') {
                inPlace = true;
            } else if (c == ']') {
                inPlace = false;
            } else if (inPlace) {
                // Each bracketed character is one required digit place here, and only typed digits
                // are kept; the library reads the character instead, e.g. 9 is an optional digit
                // and A a letter.
                places++;
                if (used < digits.length()) {
                    formatted.append(literal).append(digits.charAt(used++));
                    literal.setLength(0);
                }
            } else {
                literal.append(c);
            }
        }

        String extracted = digits.substring(0, used);
        if (!formatted.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted);
            editing = false;
            // The caret always goes to the end here; the library keeps it at the point of the
            // edit.
            field.setSelection(s.length());
        }
        valueListener.onTextChanged(used == places, extracted, formatted.toString());
    }
}
