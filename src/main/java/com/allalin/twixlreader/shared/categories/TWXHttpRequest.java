/*
 * Builds a one-line log description of an HTTP request: the method, the URL and, when query
 * parameters are given, those parameters encoded by TWXMap. Before encoding, it replaces a
 * password value with as many asterisks as it has characters and a log value with a placeholder,
 * changing the passed map itself.
 */
package com.allalin.twixlreader.shared.categories;

import com.squareup.okhttp.Request;

import java.util.Map;

public final class TWXHttpRequest {

    @SuppressWarnings("unused")
    private TWXHttpRequest() {

    }

    public static String getDebugString(Request request, Map<String, String> queryParams) {
        StringBuilder sb = new StringBuilder();
        sb.append(request.method()).append(" ").append(request.url());

        // Only showing the query parameters

        if (queryParams != null && queryParams.size() > 0) {
            if (queryParams.containsKey("password")) {
                String password = queryParams.get("password");
                // A new char array of the password's length holds only '\0', so replacing each
                // with '*' turns "abc" into "***".
                String passwordObfuscated = new String(new char[password.length()]).replace("\0", "*");
                queryParams.remove("password");
                queryParams.put("password", passwordObfuscated);
            }

            if (queryParams.containsKey("log")) {
                queryParams.remove("log");
                queryParams.put("log", "<omitted>");
            }

            sb.append(" ").append(TWXMap.encodeAsQueryString(queryParams));
        }

        return sb.toString();
    }
}
