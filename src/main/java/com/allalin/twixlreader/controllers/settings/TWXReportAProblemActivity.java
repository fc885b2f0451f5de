/*
 * Shows a form where the user enters an email address, a problem description and, only for the
 * reviewer app type, a support ticket ID, then sends them as a problem report. onCreate builds the
 * fields in order, prefills the email from the last report sent, lets saved instance state
 * override the text fields, and focuses the first field still needing input. The report button
 * parses the fields and passes them to sendProblemReport. sendProblemReport validates them in a
 * fixed order, then stores the email, shows progress and calls TWXReportAProblemAPITask. The
 * activity finishes once the thanks message's callback runs.
 */
package com.allalin.twixlreader.controllers.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseFormActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXReportAProblemAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXMailKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormEditText;
import com.allalin.twixlreader.views.form.TWXFormEmailEditText;

/**
 * @exclude
 */
public final class TWXReportAProblemActivity extends TWXBaseFormActivity {

    /**
     * Created only when appType is the reviewer type, so it stays null otherwise; each read of it
     * is guarded by the same appType check.
     */
    private TWXFormEditText ticketIDView;
    private TWXFormEmailEditText emailAddressView;
    private TWXFormEditText problemDescriptionView;
    /**
     * Read once in onCreate and reused by the click handler and sendProblemReport, so all three
     * agree on whether the ticket field exists.
     */
    private TWXReaderSettings.TWXAppType appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super
        super.onCreate(savedInstanceState);

        // Get project id
        String projectId = getIntent().getStringExtra("projectId");

        // App type
        this.appType = TWXReaderSettings.appType(this);

        // Title
        this.setBarTitle(R.string.report_a_problem_title);

        // Configure
        this.configureWithProjectId(projectId, true);

        // Add header
        this.addHeader(R.string.report_a_problem_your_email);

        // Add email text field
        this.emailAddressView = new TWXFormEmailEditText(this, "");
        this.addView(this.emailAddressView);

        if (this.appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
            // Add header
            this.addHeader(R.string.report_a_problem_support_ticket_id);

            // Add ticket ID text field
            this.ticketIDView = new TWXFormEditText(this, "");
            this.addView(this.ticketIDView);
        }

        // Add header
        this.addHeader(R.string.report_a_problem_enter_problem_description);

        // Add problem description text field
        this.problemDescriptionView = new TWXFormEditText(this, "");
        // Five visible lines plus the multi-line input flag let the description span several
        // lines, unlike the single-line email and ticket fields.
        this.problemDescriptionView.setSingleLine(false);
        this.problemDescriptionView.setLines(5);
        this.problemDescriptionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.addView(this.problemDescriptionView);

        // Add spacer
        this.addSpacer();

        // Add Report button
        TWXFormButton sendButton = new TWXFormButton(this, R.string.report_a_problem_report_button_title);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parse
                String emailAddress = TWXReportAProblemActivity.this.emailAddressView.getText().toString().trim();
                // Stays 0 when the app is not a reviewer or when parsing throws. For example, "42"
                // gives 42, while "", "abc" or "0" all leave 0, which sendProblemReport rejects as
                // a missing ticket ID for reviewers.
                int ticketId = 0;
                if (TWXReportAProblemActivity.this.appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
                    try {
                        ticketId = Integer.parseInt(TWXReportAProblemActivity.this.ticketIDView.getText().toString());
                    } catch (Exception ignore) {
                    }
                }
                // Unlike the email, the description is passed on untrimmed.
                String description = TWXReportAProblemActivity.this.problemDescriptionView.getText().toString();

                // Send
                TWXReportAProblemActivity.this.sendProblemReport(emailAddress, description, ticketId);
            }
        });
        this.addView(sendButton);

        // Add spacer
        this.addSpacer();

        // Set last email if present
        String lastEmailAddress = TWXPreferences.lastReportAProblemEmail(this.context);
        // Runs before the saved-state restore below, so after a recreation the typed values
        // replace this prefill.
        if (!TextUtils.isEmpty(lastEmailAddress)) {
            this.emailAddressView.setText(lastEmailAddress);
        }

        // Saved instance state
        if (savedInstanceState != null) {
            CharSequence savedEmailAddress = savedInstanceState.getCharSequence("emailAddress");
            this.emailAddressView.setText(savedEmailAddress);
            CharSequence problemDescription = savedInstanceState.getCharSequence("problemDescription");
            this.problemDescriptionView.setText(problemDescription);
        }

        // Reset the form
        this.actionResetForm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Super
        super.onSaveInstanceState(outState);

        // Store text in instance state
        outState.putCharSequence("emailAddress", this.emailAddressView.getText());
        outState.putCharSequence("problemDescription", this.problemDescriptionView.getText());
    }

    private void actionResetForm() {
        // Runs after all text has been set, so focus goes to the email field only if neither the
        // preference nor saved state filled it.
        if (TextUtils.isEmpty(this.emailAddressView.getText())) {
            this.emailAddressView.focus();
        } else {
            this.problemDescriptionView.focus();
        }
    }

    /**
     * Only the first failing check shows an error, in this order: empty email, malformed email per
     * TWXMailKit, empty description, then a zero ticket ID for reviewers. For example, an empty
     * email with an empty description reports only the email. Once all checks pass, the email is
     * saved as a preference before the request is sent, whatever its outcome.
     */
    private void sendProblemReport(String emailAddressString, String descriptionString, int ticketId) {
        if (TextUtils.isEmpty(emailAddressString)) {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_empty, this.context);
        } else if (!TWXMailKit.isValidEmail(emailAddressString)) {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_invalid, this.context);
        } else if (TextUtils.isEmpty(descriptionString)) {
            TWXAlerter.showError(R.string.report_a_problem_error_description_empty, this.context);
        } else if (this.appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer && ticketId == 0) {
            TWXAlerter.showError(R.string.report_a_problem_error_ticketid_empty, this.context);
        } else {
            // Log
            TWXLogger.info("Reporting a problem: " + emailAddressString);

            // Save preference
            TWXPreferences.setLastReportAProblemEmail(emailAddressString, this.context);

            // Show progress
            TWXProgressHUD.showMessage(R.string.report_a_problem_sending_report, this.context);

            // Report
            TWXReportAProblemAPITask.reportAProblem(emailAddressString, descriptionString, getIntent().getStringExtra("projectId"), ticketId, this.context, new TWXCallbackCompletion() {
                // An empty or null error means success; the progress HUD is dismissed first in
                // both outcomes.
                @Override
                public void complete(String error) {
                    // Dismiss progress
                    TWXProgressHUD.dismiss();

                    // Error
                    if (!TextUtils.isEmpty(error)) {
                        // The error text from the API task is shown as is, and the activity stays
                        // open so the user can send again.
                        TWXAlerter.showError(error, TWXReportAProblemActivity.this.context, null);
                    }

                    // Success
                    else {
                        // finish is called from the callback passed to the thanks message rather
                        // than right after showing it.
                        TWXAlerter.showMessage(R.string.report_a_problem_thanks, TWXReportAProblemActivity.this.context, new TWXCallback() {
                            @Override
                            public void callback() {
                                TWXReportAProblemActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled by shared Activity kit
        return TWXActivityKit.onOptionsItemSelected(this, item, null, null);
    }
}
