/*
 * Form button whose label is set from a string resource when it is created.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.widget.Button;

public class TWXFormButton extends Button {

    public TWXFormButton(Context context, int titleRes) {
        super(context);
        this.setText(titleRes);
    }
}
