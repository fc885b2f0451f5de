/*
 * Checks the request debug line used for logging, which gives the method and URL, then the
 * parameters.
 */
package com.allalin.twixlreader.shared.categories;

import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class TWXHttpRequestTest {

    @Test
    public void debugStringMasksPasswordAndOmitsLog() {
        Request request = new Request.Builder().url("http://localhost/api/login").build();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("password", "secret");
        params.put("log", "a long log");
        params.put("email", "me@example.com");

        // The parameters come out as email, password, log, which is not their insertion order. The
        // password value is masked, and the log value is replaced by an encoded <omitted>.
        assertEquals("GET http://localhost/api/login email=me%40example.com&password=******&log=%3Comitted%3E",
                TWXHttpRequest.getDebugString(request, params));
        // With no parameters, the space and the query are left off.
        assertEquals("GET http://localhost/api/login", TWXHttpRequest.getDebugString(request, new LinkedHashMap<>()));
    }
}
