/*
 * Single-line form field that asks the keyboard for an email layout.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.text.InputType;

public class TWXFormEmailEditText extends TWXFormEditText {

    public TWXFormEmailEditText(Context context, String text) {
        super(context, text);
        // This sets only the keyboard type and does not validate the text.
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
