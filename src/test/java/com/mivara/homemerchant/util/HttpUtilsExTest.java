/*
 * Each test starts a JDK HttpServer on a free loopback port and points the "homemerchant.api.base"
 * property at it. It then sends one form POST through BaseApplication.httpUtils.requestSigned. The
 * server records the request path and body and answers from the body alone. send blocks until the
 * callback has recorded one call, then returns that record.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.base.BaseApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

/**
 * The app's signed request, sent by the HTTP client to a server on this machine through its
 * base-URL setting: the signed form POST goes out, and the answer or the error body comes back to
 * the callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsExTest {
    private HttpServer local;
    /**
     * Written by the server's handler thread and read by the test after the callback has fired.
     */
    private String body;
    private String path;

    @Before
    public void startLocalServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            path = exchange.getRequestURI().toString();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only name=mivara in the form body succeeds, so send("mivara") gets 200 with an id
            // and any other name gets 400 with an error body.
            boolean ok = body.contains("name=mivara");
            byte[] answer = (ok ? "{\"id\":\"7\"}" : "{\"error\":{\"message\":\"no\"}}").getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 answer, so it matches what is
            // written next.
            exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        local.start();
        // The request's own host is replaced by this base while path and query are kept, as the
        // later check of "/apiv1/order/create?from=app" shows.
        System.setProperty("homemerchant.api.base", "http://127.0.0.1:" + local.getAddress().getPort());
    }

    @After
    public void stopLocalServer() {
        // Cleared after each test so later tests fall back to the default base.
        System.clearProperty("homemerchant.api.base");
        local.stop(0);
    }

    private List<String> send(String name) throws Exception {
        final List<String> calls = new ArrayList<String>();
        RequestParams params = new RequestParams();
        params.add("name", name);
        BaseApplication.httpUtils.requestSigned(RuntimeEnvironment.getApplication(), HttpMethod.POST,
                "https://api.merchant.example/apiv1/order/create?from=app", params, new ResponseCallback<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> info) {
                        // Whatever parseResponse returns is what onParsed receives, so a success
                        // is recorded as "parsed " plus the raw answer.
                        return "parsed " + info.result;
                    }

                    @Override
                    public void onParsed(Object result) {
                        calls.add(result.toString());
                    }

                    @Override
                    public void onError(HttpResponse error, String msg) {
                        // On a 400 the recorded text is the server's raw error JSON, taken from
                        // the error's body.
                        calls.add("error " + error.getErrorBody());
                    }
                });
        // The callback arrives later on the main thread, so the helper waits until one entry
        // exists.
        TestServer.await(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void signedPostReachesTheLocalServerAndItsAnswerTheCallback() throws Exception {
        assertEquals("[parsed {\"id\":\"7\"}]", send("mivara").toString());
        assertEquals("/apiv1/order/create?from=app", path);
        // The signing fields are checked only for presence, because their values change from one
        // request to the next.
        for (String field : new String[] {"name=mivara", "_t=", "_tsp=", "apiRequestTime=", "nonce_str=", "authSign="}) {
            assertTrue(field, body.contains(field));
        }
    }

    @Test
    public void failureCarriesTheErrorBody() throws Exception {
        assertEquals("[error {\"error\":{\"message\":\"no\"}}]", send("other").toString());
    }
}
