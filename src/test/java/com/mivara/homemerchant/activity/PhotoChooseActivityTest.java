/*
 * Tests the photo chooser end to end: a plain BaseActivity asks for it through choosePhoto, the
 * started intent is replayed into a real PhotoChooseActivity, and the test taps the grid, the
 * camera button and the counter. PhotoFixtures grants the permissions and supplies a media store
 * listing the photos a test writes before opening the chooser, while the scanner shadow reports
 * camera shots back at once. Native graphics mode lets the fixtures encode real JPEGs through
 * Bitmap.compress. Each outcome is read from the chooser's own result code and its imgList extra.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.StorageUtil;
import com.mivara.homemerchant.widget.MaxPhotoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * BaseActivity.choosePhoto asks for the permissions and opens PhotoChooseActivity, which shows the
 * media store's photos and returns the ones picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoFixtures.ReportingScanner.class)
public class PhotoChooseActivityTest {
    /**
     * Runs before each test, so every test starts with an empty media store and no screen left
     * open by the one before.
     */
    @Before
    public void device() {
        PhotoFixtures.device();
    }

    /** The chooser a screen opens with choosePhoto(max, 13). */
    static PhotoChooseActivity openChooser(BaseActivity caller, int max) {
        // Request code 13 must come back on the first launched intent, the chooser's.
        caller.choosePhoto(max, 13);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        // One answer per granted permission: the later launches find none open yet.
        while (shadowOf(caller).getNextStartedActivityForResult() != null) ;
        PhotoChooseActivity chooser = Robolectric.buildActivity(PhotoChooseActivity.class, started.intent).setup().get();
        // The 50 ms idle lets work queued on the main looper during setup run, so the grid holds
        // its items when the test reads it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return chooser;
    }

    static PhotoChooseActivity openChooser(int max) {
        // Shorthand that opens the chooser from a fresh BaseActivity.
        return openChooser(Robolectric.buildActivity(BaseActivity.class).setup().get(), max);
    }

    /** Taps the tick of the photo at position in the grid. */
    static void tick(PhotoChooseActivity chooser, int position) {
        RecyclerView grid = chooser.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position not laid out, so this only
        // reaches photos the grid has placed on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.select).performClick();
        // Idling after the click lets the counter and any dialog update before the test looks.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<PhotoChooseData> returned(Activity activity, int resultCode) {
        // The result code is checked before the intent is read, so a wrong or missing result fails
        // on the code.
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return (ArrayList<PhotoChooseData>) shadowOf(activity).getResultIntent().getSerializableExtra("imgList");
    }

    @Test
    public void picksUpToTheLimitAndReturnsThem() throws Exception {
        // Placed in order a, b, c, so the provider lists them at grid positions 0, 1 and 2.
        File first = PhotoFixtures.placePhoto("a.jpg", 40, 30);
        File second = PhotoFixtures.placePhoto("b.jpg", 40, 30);
        PhotoFixtures.placePhoto("c.jpg", 40, 30);
        PhotoChooseActivity chooser = openChooser(2);

        // With a limit of two, the third tick is refused: MaxPhotoDialog appears and the counter
        // stays at 2.
        tick(chooser, 0);
        tick(chooser, 1);
        tick(chooser, 2);

        assertTrue(ShadowDialog.getLatestDialog() instanceof MaxPhotoDialog);
        assertEquals("2", ((TextView) chooser.findViewById(R.id.photo_num)).getText().toString());
        chooser.findViewById(R.id.finish).performClick();
        // Finishing answers with result code 3 and the picks in tick order, a then b.
        ArrayList<PhotoChooseData> photos = returned(chooser, 3);
        assertEquals(2, photos.size());
        assertEquals(first.getPath(), photos.get(0).getFilePath());
        assertEquals(second.getPath(), photos.get(1).getFilePath());
    }

    @Test
    public void aCameraShotIsAddedPickedAndTheLimitStopsTheNext() throws Exception {
        // A limit of one, and an empty media store since this test places no photo.
        PhotoChooseActivity chooser = openChooser(1);

        chooser.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its picture where it was told, then answers OK.
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getStorageDir("image/camer/"), "tempcamer.jpg"))) {
            PhotoFixtures.image(60, 40, Bitmap.CompressFormat.JPEG, out);
        }
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        // The shot is added and already counted as picked, which fills the limit of one.
        assertEquals("1", ((TextView) chooser.findViewById(R.id.photo_num)).getText().toString());
        // A second camera tap hits the limit: the dialog shows and no capture intent is started.
        chooser.findViewById(R.id.photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaxPhotoDialog);
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());
        // Tapping the counter also returns the pick, with the same result code 3 as the finish
        // button.
        chooser.findViewById(R.id.photo_num).performClick();
        ArrayList<PhotoChooseData> photos = returned(chooser, 3);
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getFilePath().endsWith("tempcamer.jpg"));
        assertTrue(new File(photos.get(0).getFilePath()).exists());
    }

    @Test
    public void aRefreshWithNoCameraShotAddsNoPhoto() {
        // As after the avatar camera answered OK without having written a picture.
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Same launch as openChooser but through choosePhotoNeedFresh with true; the request code
        // is not checked here.
        caller.choosePhotoNeedFresh(1, 13, true);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        while (shadowOf(caller).getNextStartedActivityForResult() != null) ;
        PhotoChooseActivity chooser = Robolectric.buildActivity(PhotoChooseActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        // The counter stays hidden and the grid empty: neither the empty media store nor the
        // absent shot adds an item.
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.photo_num).getVisibility());
        assertEquals(0, ((RecyclerView) chooser.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
