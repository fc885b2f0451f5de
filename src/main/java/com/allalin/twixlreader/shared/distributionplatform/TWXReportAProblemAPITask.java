/*
 * Sends a problem report as a form POST to the distribution platform's report_a_problem endpoint.
 * The caller's thread builds the parameters and the request. A background thread logs the request,
 * runs it and reduces the outcome to an error string. The main thread then hands that string to
 * the completion.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.LinkedHashMap;
import java.util.Map;

import needle.Needle;

public final class TWXReportAProblemAPITask {

    private TWXReportAProblemAPITask() {
    }

    /**
     * Posts the report to the distribution platform in the background, then completes on the main
     * thread with null, or with the platform's or the network's error text.
     *
     * @param ticketId Support ticket ID, 0 for none
     */
    public static void reportAProblem(String email, String description, String projectId, int ticketId, Context context, final TWXCallbackCompletion completion) {
        // LinkedHashMap keeps insertion order, so the body and the logged debug string list email,
        // description, project_id and ticket_id in that order.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("description", description);
        // Optional fields are left out rather than sent empty: a null project id or a ticket id of
        // 0 adds nothing.
        if (projectId != null) {
            params.put("project_id", projectId);
        }
        if (ticketId != 0) {
            params.put("ticket_id", String.valueOf(ticketId));
        }
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        final Request request = new Request.Builder()
                .url(TWXReaderSettings.platformUrl(context) + "/report_a_problem")
                .post(body.build())
                .build();

        // The HTTP call blocks, so it runs off the main thread.
        Needle.onBackgroundThread().execute(new Runnable() {
            @Override
            public void run() {
                TWXLogger.info(TWXHttpRequest.getDebugString(request, params));
                String error;
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The body is read before the status is checked, so that a refusal's text can
                    // become the error.
                    String answer = response.body().string();
                    if (response.isSuccessful()) {
                        error = null;
                    } else {
                        // An empty error text would read as success.
                        error = answer.isEmpty() ? response.code() + " " + response.message() : answer;
                    }
                } catch (Exception e) {
                    TWXLogger.error(e);
                    // Connection failures also reach the completion, as their exception message.
                    error = String.valueOf(e.getMessage());
                }
                final String result = error;
                // The completion runs on the main thread, so it can update views and dialogs
                // directly.
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        completion.complete(result);
                    }
                });
            }
        });
    }
}
