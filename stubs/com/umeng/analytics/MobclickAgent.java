package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The served jar's classes carry no stack map
 * frames and fail the JVM's verifier under Robolectric, and the analytics service itself is not
 * rebuilt: this keeps the calls the app makes as a local record.
 */
public class MobclickAgent {
    /** What was reported, one "call:detail" entry each, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        events.add("event:" + eventId);
    }

    public static void onPageEnd(String page) {
        events.add("pageEnd:" + page);
    }

    public static void onKillProcess(Context context) {
        events.add("kill");
    }
}
