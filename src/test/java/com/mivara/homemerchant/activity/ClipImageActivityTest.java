/*
 * Tests setting the company logo: HomeActivity has one photo chosen through PhotoChooseActivity,
 * then ClipImageActivity crops it, uploads it and saves it on the account. Results between the
 * screens are passed by hand with receiveResult, since Robolectric delivers none by itself. The
 * uploaded image is downloaded and decoded to check that its size matches the square crop frame.
 * Native graphics mode is used so bitmaps hold real pixels that can be cropped, encoded and
 * decoded.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/**
 * The company's logo: HomeActivity has a photo chosen (request 13), ClipImageActivity crops it to
 * the frame, uploads it and stores it as the logo (request 14).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoFixtures.ReportingScanner.class)
public class ClipImageActivityTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void theCroppedFrameBecomesTheLogo() throws Exception {
        PhotoFixtures.device();
        PhotoFixtures.placePhoto("logo.jpg", 800, 600);
        HomeActivity home = LoginActivityTest.signIn("mivara_deco", "deco123", true);
        PhotoChooseActivity chooser = PhotoChooseActivityTest.openChooser(home, 1);
        PhotoChooseActivityTest.tick(chooser, 0);
        chooser.findViewById(R.id.finish).performClick();
        // The chooser's result is delivered with code 3, and home answers by starting the clip
        // screen with request code 14.
        shadowOf(home).receiveResult(chooser.getIntent(), 3, shadowOf(chooser).getResultIntent());
        ShadowActivity.IntentForResult clip = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(14, clip.requestCode);
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();

        activity.findViewById(R.id.confirm).performClick();

        // Cropping and uploading run in the background; the screen finishes once the logo is
        // stored.
        TestServer.await(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());
        String logo = shadowOf(activity).getResultIntent().getStringExtra("image");
        // The URL returned to home under the image extra must equal the logo saved on the
        // company's account.
        assertEquals(logo, LoginActivityTest.account(server, "mivara_deco").get("logo").getAsString());
        Bitmap uploaded;
        try (InputStream in = new URL(logo).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // The frame is a square across the screen's width less the margins.
        int frame = activity.findViewById(R.id.clip_image).getWidth()
                - 2 * (int) (20 * activity.getResources().getDisplayMetrics().density);
        assertEquals(frame, uploaded.getWidth());
        assertEquals(frame, uploaded.getHeight());
        shadowOf(home).receiveResult(clip.intent, 3, shadowOf(activity).getResultIntent());
        // Delivering the clip result to home ends with the update_user_info toast.
        assertEquals(home.getString(R.string.update_user_info), ShadowToast.getTextOfLatestToast());
    }
}
