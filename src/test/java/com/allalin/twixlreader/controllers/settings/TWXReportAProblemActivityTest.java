/*
 * Robolectric tests for the report-a-problem screen, run against a local
 * DistributionPlatformServer. Each test points the app at that server through the twx.platformUrl
 * system property. Helpers walk the content view down to the form layout, fill fields by position,
 * press Report and poll the main looper until the answer dialog appears. The tests cover the
 * layout and state restoration, validation errors for both app types, a successful reviewer report
 * end to end, and refused or failed sends.
 */
package com.allalin.twixlreader.controllers.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormEditText;

import distributionplatform.DistributionPlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TWXReportAProblemActivityTest {

    private DistributionPlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        platform = new DistributionPlatformServer(0);
        // TWXReaderSettings reads twx.platformUrl before its string resource, so reports go to
        // this server.
        System.setProperty("twx.platformUrl", platform.url());
    }

    @After
    public void stopPlatform() {
        platform.stop();
        // System properties are process-wide, so both are cleared to keep one test's server or
        // reviewer type out of the next test.
        System.clearProperty("twx.platformUrl");
        System.clearProperty("twx.appType");
    }

    private static ActivityController<TWXReportAProblemActivity> launch(String projectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TWXReportAProblemActivity.class);
        if (projectId != null) {
            intent.putExtra("projectId", projectId);
        }
        // setup takes the activity through create, start and resume, so the form is built and
        // focus is assigned before the test looks at it.
        return Robolectric.buildActivity(TWXReportAProblemActivity.class, intent).setup();
    }

    /** The form's views, in order: headers, fields, spacers and the Report button. */
    private static List<View> form(TWXReportAProblemActivity activity) {
        // The content frame's first child is the ScrollView set by TWXBaseFormActivity, and that
        // ScrollView's only child is the form layout.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup layout = (ViewGroup) scroll.getChildAt(0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            views.add(layout.getChildAt(i));
        }
        return views;
    }

    /** Email, then ticket ID for the reviewer type, then description. */
    private static List<TWXFormEditText> fields(TWXReportAProblemActivity activity) {
        List<TWXFormEditText> fields = new ArrayList<>();
        // Headers, spacers and the button are skipped, so field indices differ from form indices.
        form(activity).stream().filter(view -> view instanceof TWXFormEditText).forEach(view -> fields.add((TWXFormEditText) view));
        return fields;
    }

    /** Fills the fields in order and presses Report. */
    private static void fillAndReport(TWXReportAProblemActivity activity, String... values) {
        for (int i = 0; i < values.length; i++) {
            fields(activity).get(i).setText(values[i]);
        }
        // Dismissing the earlier answer leaves only dialogs raised by this press showing.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        if (previous != null) {
            previous.dismiss();
        }
        // Clicking each TWXFormButton presses Report.
        form(activity).stream().filter(view -> view instanceof TWXFormButton).forEach(View::performClick);
    }

    private static String report(TWXReportAProblemActivity activity, String... values) throws InterruptedException {
        fillAndReport(activity, values);
        return awaitAnswer();
    }

    /** Waits for the dialog that follows the progress message, and returns its message. */
    private static String awaitAnswer() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, for the background send to finish.
        for (int wait = 0; wait < 200; wait++) {
            // Idling runs work posted to the main looper, such as the completion posted from the
            // background thread.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the sending message is skipped and only the
            // final answer counts.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(50);
        }
        fail("No answer shown");
        // Never reached after fail; this line only satisfies the return type.
        return null;
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void showsTheFormKeepsItAcrossRecreationAndClosesOnHome() {
        // The saved email is expected to prefill the email field.
        TWXPreferences.setLastReportAProblemEmail("last@example.com", RuntimeEnvironment.getApplication());
        ActivityController<TWXReportAProblemActivity> controller = launch("project-1");
        TWXReportAProblemActivity activity = controller.get();
        assertEquals(string(R.string.report_a_problem_title), activity.getActionBar().getTitle());
        List<View> form = form(activity);
        // Indices 0, 2 and 5 hold the two headers and the Report button, and the two fields sit
        // between them.
        assertEquals(string(R.string.report_a_problem_your_email), ((TextView) form.get(0)).getText().toString());
        assertEquals(string(R.string.report_a_problem_enter_problem_description), ((TextView) form.get(2)).getText().toString());
        assertEquals(string(R.string.report_a_problem_report_button_title), ((TextView) form.get(5)).getText().toString());
        List<TWXFormEditText> fields = fields(activity);
        assertEquals(2, fields.size());
        assertEquals("last@example.com", fields.get(0).getText().toString());
        // With the email prefilled, focus starts on the five-line description; after the email is
        // cleared and the activity recreated, focus moves to the email field.
        assertEquals(5, fields.get(1).getMaxLines());
        assertTrue(fields.get(1).isFocused());

        fields.get(0).setText("");
        fields.get(1).setText("It crashes");
        // recreate rebuilds the activity from saved state, so the typed values, including the
        // cleared email, must survive and not be replaced by the saved preference.
        activity = controller.recreate().get();
        assertEquals("", fields(activity).get(0).getText().toString());
        assertEquals("It crashes", fields(activity).get(1).getText().toString());
        assertTrue(fields(activity).get(0).isFocused());

        // Home/up must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFormsShowTheirErrorAndSendNothing() throws Exception {
        TWXReportAProblemActivity activity = launch("project-1").get();
        // Each case breaks one rule, so only its error is shown; "me@" has no domain and fails the
        // address check.
        assertEquals(string(R.string.report_a_problem_error_email_address_empty), report(activity, "", "It crashes"));
        assertEquals(string(R.string.report_a_problem_error_email_address_invalid), report(activity, "me@", "It crashes"));
        assertEquals(string(R.string.report_a_problem_error_description_empty), report(activity, "me@example.com", ""));

        // The reviewer type adds a ticket-id field, whose header takes index 2 before the
        // description.
        System.setProperty("twx.appType", "reviewer");
        activity = launch("project-1").get();
        assertEquals(string(R.string.report_a_problem_support_ticket_id), ((TextView) form(activity).get(2)).getText().toString());
        assertEquals(string(R.string.report_a_problem_error_ticketid_empty), report(activity, "me@example.com", "", "It crashes"));
        // A non-numeric ticket id gets the same error as an empty one.
        assertEquals(string(R.string.report_a_problem_error_ticketid_empty), report(activity, "me@example.com", "T-1", "It crashes"));
        // None of the invalid forms reached the server.
        assertTrue(platform.reports.isEmpty());
    }

    @Test
    public void reviewerReportReachesThePlatformAndClosesAfterThanks() throws Exception {
        System.setProperty("twx.appType", "reviewer");
        TWXReportAProblemActivity activity = launch("project-1").get();
        // Values go in field order: email, ticket id, description.
        fillAndReport(activity, "me@example.com", "42", "It crashes");
        // Right after the press, the latest dialog is the progress message shown while sending.
        assertEquals(string(R.string.report_a_problem_sending_report), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertEquals(string(R.string.report_a_problem_thanks), awaitAnswer());
        assertEquals(1, platform.reports.size());
        Map<String, String> received = platform.reports.get(0);
        assertEquals("me@example.com", received.get("email"));
        assertEquals("It crashes", received.get("description"));
        assertEquals("project-1", received.get("project_id"));
        assertEquals("42", received.get("ticket_id"));
        // A successful send saves the email for the next prefill.
        assertEquals("me@example.com", TWXPreferences.lastReportAProblemEmail(activity));
        // The logged debug line lists the parameters in insertion order, URL-encoded, with @ as
        // %40 and a space as +.
        assertTrue(ShadowLog.getLogsForTag("TWXReader").stream().anyMatch(log -> log.msg.equals(
                "POST " + platform.url() + "/report_a_problem email=me%40example.com&description=It+crashes&project_id=project-1&ticket_id=42")));

        // The screen stays open until OK on the thanks dialog, whose callback finishes it once the
        // main looper idles.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOrFailedSendShowsTheErrorAndKeepsTheForm() throws Exception {
        // Without a project id the platform refuses the report.
        TWXReportAProblemActivity activity = launch(null).get();
        // The server's error body is shown as the answer, word for word.
        assertEquals("The report has no project_id.", report(activity, "me@example.com", "It crashes"));

        // With the server stopped, the connection fails and the exception message becomes the
        // answer.
        platform.stop();
        activity = launch("project-1").get();
        String error = report(activity, "me@example.com", "It crashes");
        // The exact text depends on the network error, so the test checks only that it is
        // non-empty and differs from the thanks.
        assertFalse(error.isEmpty());
        assertFalse(error.equals(string(R.string.report_a_problem_thanks)));
        // A failed send keeps the typed description and leaves the screen open for another try.
        assertEquals("It crashes", fields(activity).get(1).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(platform.reports.isEmpty());
    }
}
