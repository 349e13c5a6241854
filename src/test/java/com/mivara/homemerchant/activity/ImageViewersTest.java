/*
 * Exercises three image paths under Robolectric's native graphics. ShowImageActivity decodes a PNG
 * byte array from its intent. ImagePagerActivity pages through comma-joined file URLs and closes
 * on a photo tap. DisplayUtils and ImageLoadHelper load into a plain ImageView, including a load
 * that fails. Loads finish asynchronously and report on the main looper, so every wait goes
 * through the private await helper. PhotoFixtures write bitmaps of known sizes, and the tests tell
 * which image arrived by its width.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.ImageLoadHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

/**
 * Images on screen: ShowImageActivity (a bitmap as bytes), ImagePagerActivity (TrendDetailActivity's
 * images; a tap closes it), and loads through ImageLoadHelper / DisplayUtils.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewersTest {

    /** The image library answers on the main thread. */
    private static void await(Callable<Boolean> loaded) throws Exception {
        // Before each check of the condition, the main looper is idled for 50 ms so that queued
        // loader callbacks can run. Without that idling the views would never change while the
        // condition is being polled.
        TestServer.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return loaded.call();
        });
    }

    @Test
    public void showsTheBitmapPassedAsBytes() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The assertions below depend on this fixture giving a 30-pixel width and the colour
        // 0xff3366cc at pixel (5, 5).
        PhotoFixtures.image(30, 20, Bitmap.CompressFormat.PNG, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class);
        // The extra key "bitmap" must be the one ShowImageActivity reads its bytes from.
        intent.putExtra("bitmap", png.toByteArray());

        // setup() drives the activity through create, start and resume, so the image is already
        // set when the view is read.
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();

        // The cast chain expects a BitmapDrawable in the ImageView; any other drawable type would
        // throw ClassCastException here.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.id_showImage)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(0xff3366cc, shown.getPixel(5, 5));
    }

    @Test
    public void pagesTheTrendsImagesFromTheTappedOne() throws Exception {
        PhotoFixtures.device();
        File first = PhotoFixtures.placePhoto("p1.jpg", 40, 30);
        File second = PhotoFixtures.placePhoto("p2.jpg", 50, 30);
        // TrendDetailActivity passes its image adapter's urls joined by commas and the tapped position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
        intent.putExtra("image_urls", "file://" + first.getPath() + ",file://" + second.getPath());
        // Index 1 picks the second photo, which is 50 px wide against 40 px for the first; the
        // wait below relies on that difference to find the right page.
        intent.putExtra("image_index", 1);

        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

        // The pager is found as the first child of the content frame rather than looked up by id.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        PhotoView[] shown = new PhotoView[1];
        // The ViewPager also creates the neighbouring page, so all children are scanned and only
        // the page whose drawable is 50 px wide counts.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                PhotoView page = (PhotoView) pager.getChildAt(i);
                if (page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == 50) shown[0] = page;
            }
            return shown[0] != null;
        });
        // The PhotoView's tap listener is called directly with the centre point instead of a real
        // touch; the activity must finish in response.
        shown[0].getIPhotoViewImplementation().getOnPhotoTapListener().onPhotoTap(shown[0], 0.5f, 0.5f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoLoadsIntoItsViewAndAFailedAddressShowsThePlaceholder() throws Exception {
        PhotoFixtures.device();
        File photo = PhotoFixtures.placePhoto("shown.jpg", 64, 48);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The 200 x 200 layout params give the loader a target size to scale to.
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        DisplayUtils.displayImageFlag(view, photo.getPath(), true);
        await(() -> view.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // The helper must leave the ImageView's existing FIT_XY scale type in place.
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());

        boolean[] failed = new boolean[1];
        // Loopback port 1 is expected to refuse the connection, so the load fails quickly and
        // onLoadingFailed fires.
        ImageLoadHelper.loadResizedImageWithListener(view, "http://127.0.0.1:1/missing.jpg", 200, App.contentImageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String uri, View v, FailReason reason) {
                        failed[0] = true;
                    }
                });
        await(() -> failed[0]);
        // On failure, the view must show the con_default drawable from the content options; sameAs
        // compares the two bitmaps pixel by pixel.
        Bitmap placeholder = ((BitmapDrawable) view.getResources().getDrawable(R.drawable.con_default, null)).getBitmap();
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(placeholder));
    }
}
