/*
 * Drives the photo chooser into the preview and back. Two placed photos are ticked in the chooser,
 * and its preview button starts PreViewActivity for a result. The preview's finish result is then
 * handed back to the chooser, which should keep only the photo left ticked in the preview.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.data.PhotoChooseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Reviewing the picked photos in PreViewActivity, opened from PhotoChooseActivity's preview button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreViewActivityTest {

    @Test
    public void aPhotoDeselectedInThePreviewIsNotReturned() throws Exception {
        PhotoFixtures.device();
        PhotoFixtures.placePhoto("a.jpg", 40, 30);
        // Only b.jpg's file is kept because it is the photo expected to survive; a.jpg is ticked
        // first, so it is the page the preview opens on.
        File kept = PhotoFixtures.placePhoto("b.jpg", 40, 30);
        PhotoChooseActivity chooser = PhotoChooseActivityTest.openChooser(9);
        PhotoChooseActivityTest.tick(chooser, 0);
        PhotoChooseActivityTest.tick(chooser, 1);
        chooser.findViewById(R.id.preview).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // The chooser starts the preview with request code 12, and that same intent builds the
        // preview screen.
        assertEquals(12, started.requestCode);
        PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, started.intent).setup().get();

        // The first page shows a.jpg, picked first: untick it and finish.
        preview.findViewById(R.id.select).performClick();
        preview.findViewById(R.id.finish).performClick();

        // The preview's own result under code 3 already holds one photo before the chooser sees
        // it.
        assertEquals(1, PhotoChooseActivityTest.returned(preview, 3).size());
        // Passing the preview's result intent to the chooser with code 3 makes the chooser rebuild
        // its selection from what the preview returned.
        shadowOf(chooser).receiveResult(started.intent, 3, shadowOf(preview).getResultIntent());
        ArrayList<PhotoChooseData> photos = PhotoChooseActivityTest.returned(chooser, 3);
        assertEquals(1, photos.size());
        assertEquals(kept.getPath(), photos.get(0).getFilePath());
    }
}
