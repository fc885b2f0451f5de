/*
 * Builds a form screen in code. onCreate wraps a padded vertical LinearLayout in a ScrollView and
 * makes that the content view. The add methods then append headers, views and fixed spacers to
 * that layout, in call order. Subclasses must call super.onCreate before adding anything, because
 * the layout exists only after it has run.
 */
package com.allalin.twixlreader.controllers.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A screen holding a scrolling vertical form; subclasses add its headers, fields and buttons.
 */
public class TWXBaseFormActivity extends Activity {

    protected Context context;
    private LinearLayout formLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // Padding and spacer sizes are in dp, converted to pixels for the screen density; for
        // example, 16 dp is 32 px at density 2.
        int padding = this.dp(16);
        this.formLayout = new LinearLayout(this);
        this.formLayout.setOrientation(LinearLayout.VERTICAL);
        this.formLayout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(this.formLayout);
        this.setContentView(scrollView);
    }

    public void setBarTitle(int titleRes) {
        this.setTitle(titleRes);
    }

    /**
     * @param showBackButton Whether the action bar shows home/up, which closes the screen
     */
    public void configureWithProjectId(String projectId, boolean showBackButton) {
        // getActionBar returns null when the theme has no action bar, and the back-button flag is
        // then ignored.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBackButton);
        }
    }

    public void addHeader(int titleRes) {
        TextView header = new TextView(this);
        header.setText(titleRes);
        header.setPadding(0, this.dp(12), 0, this.dp(4));
        this.addView(header);
    }

    public void addView(View view) {
        // Each view spans the form's width and takes only the height it needs.
        this.formLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addSpacer() {
        this.formLayout.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dp(16)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics());
    }
}
