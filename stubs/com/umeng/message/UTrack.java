// Stand-in for the Umeng push SDK's UTrack (com.umeng.message; the push server is not rebuilt): keeps the
// messages whose click was reported, in the order reported.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {
    private static UTrack instance;

    public static final List<UMessage> trackedClicks = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage message) {
        synchronized (trackedClicks) {
            trackedClicks.add(message);
        }
    }
}
