package com.renmeren.shoppings.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats an EditText as it is typed: each '#' of the pattern takes the next digit typed and the
 * other characters are put in between, e.g. "###.###.###-##" turns 12345678909 into
 * "123.456.789-09". Digits past the pattern are dropped.
 */
public class MaskEditUtil {

    public static TextWatcher mask(final EditText editText, final String pattern) {
        return new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (updating)
                    return;
                String digitos = s.toString().replaceAll("\\D", "");
                StringBuilder formatado = new StringBuilder();
                int d = 0;
                // A separator is written only when a digit follows it, so erasing works.
                for (int i = 0; i < pattern.length() && d < digitos.length(); i++) {
                    if (pattern.charAt(i) == '#')
                        formatado.append(digitos.charAt(d++));
                    else
                        formatado.append(pattern.charAt(i));
                }
                updating = true;
                editText.setText(formatado);
                editText.setSelection(editText.getText().length());
                updating = false;
            }
        };
    }
}
