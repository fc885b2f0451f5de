package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.widget.EditText;

public class TWXFormEditText extends EditText {

    public TWXFormEditText(Context context, String text) {
        super(context);
        this.setSingleLine(true);
        this.setText(text);
    }

    /**
     * Moves the focus to this field, with the cursor after its text.
     */
    public void focus() {
        this.requestFocus();
        this.setSelection(this.length());
    }
}
