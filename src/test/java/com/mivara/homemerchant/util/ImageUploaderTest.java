/*
 * Swaps BaseApplication.httpUtils for FakeHttp, which answers each signed request at once from a
 * queue. It then runs ImageUploader.upload and records every UploadCallback call as a string in
 * events. The expected order is start, then a response and a progress for each image, then
 * success. The run ends in failure as soon as onResponse returns false.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.mivara.homemerchant.ApiUrls;
import com.mivara.homemerchant.base.BaseApplication;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUploaderTest {

    /** Answers every upload at once with the next queued body and notes what was sent. */
    static class FakeHttp extends HttpUtilsEx {
        final List<String> answers = new ArrayList<>();
        final List<String> sent = new ArrayList<>();

        @Override
        public void requestSigned(Context context, HttpMethod method, String uri, RequestParams params,
                                  ResponseCallback<String> callback) {
            // Records the uri plus every body field except file as name=value, space-separated,
            // for example the upload URL followed by " uid=8 roleid=3".
            StringBuilder fields = new StringBuilder(uri);
            for (NameValuePair pair : params.getBodyParams()) {
                if (!pair.getName().equals("file")) fields.append(' ').append(pair.getName()).append('=').append(pair.getValue());
            }
            sent.add(fields.toString());
            // Answers in call order. remove(0) throws once the queue is empty, so each test queues
            // at least as many answers as requests it expects.
            callback.onResponse(new ResponseInfo<String>(answers.remove(0)));
        }
    }

    private final List<String> events = new ArrayList<>();
    private FakeHttp http;

    private final ImageUploader.UploadCallback callback = new ImageUploader.UploadCallback() {
        public void onStart() { events.add("start"); }
        public void onProgress(long current, long count, boolean done) { events.add("progress " + current + "/" + count); }
        // Returning false marks an answer as refused. Any answer without "url", such as "{}",
        // counts as refused.
        public boolean onResponse(String response) { events.add("response " + response); return response.contains("url"); }
        public void onSuccess() { events.add("success"); }
        public void onFailure() { events.add("failure"); }
    };

    @Before
    public void setUp() {
        http = new FakeHttp();
        BaseApplication.httpUtils = http;
    }

    @After
    public void tearDown() {
        // Resets the static field so the fake does not carry over into other tests.
        BaseApplication.httpUtils = null;
    }

    @Test
    public void imagesAreUploadedInOrderThenSuccessIsReported() {
        http.answers.addAll(Arrays.asList("{\"url\":\"u1\"}", "{\"url\":\"u2\"}"));
        ImageUploader.upload(RuntimeEnvironment.getApplication(), "8", "3",
                new ArrayList<>(Arrays.asList("/missing/a.jpg", "/missing/b.jpg")), callback);
        String upload = ApiUrls.STORAGE_UPLOAD_URL + " uid=8 roleid=3";
        assertEquals(Arrays.asList(upload, upload), http.sent);
        // Progress counts finished images against the list size, giving 1/2 and then 2/2 for two
        // paths.
        assertEquals(Arrays.asList("start", "response {\"url\":\"u1\"}", "progress 1/2",
                "response {\"url\":\"u2\"}", "progress 2/2", "success"), events);
    }

    @Test
    public void aRefusedAnswerStopsTheUploadWithFailure() {
        http.answers.addAll(Arrays.asList("{}", "{\"url\":\"u2\"}"));
        // Uses the single-path overload.
        ImageUploader.upload(RuntimeEnvironment.getApplication(), "8", "3", "/missing/a.jpg", callback);
        // The second queued answer is never consumed, because the refusal stops the upload after
        // the first request.
        assertEquals(1, http.sent.size());
        assertEquals(Arrays.asList("start", "response {}", "failure"), events);
    }
}
