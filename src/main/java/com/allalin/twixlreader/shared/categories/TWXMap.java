/*
 * Builds a form-encoded query string from a string map, escaping each key and value with
 * URLEncoder.
 */
package com.allalin.twixlreader.shared.categories;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class TWXMap {

    private TWXMap() {
    }

    /**
     * URL-encoded key=value pairs joined with &amp;, in the map's order.
     */
    public static String encodeAsQueryString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The separator goes only between pairs, so an empty map yields an empty string.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // For example, a value "It crashes" is written as It+crashes, and an @ is written
                // as %40.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
