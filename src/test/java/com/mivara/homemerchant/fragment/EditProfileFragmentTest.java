/*
 * Edits the company profile on the edit page of Home's home tab and changes its logo, checking
 * both the server's stored account and what the screens show. The MediaScanner shadow replaces
 * MediaScannerConnection.scanFile and runs each path's completion callback at once. editPage()
 * sets up Home through HomeActivityTest's poll round, taps the page image, finds the
 * EditProfileFragment and waits until its loading view is gone. saved() reads one field of the
 * server's first account, and settle() runs after every test.
 */
package com.mivara.homemerchant.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.*;
import com.mivara.homemerchant.activity.*;
import com.mivara.homemerchant.data.PhotoChooseData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Page 1 of the home tab: editing the company profile and changing its logo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditProfileFragmentTest.MediaScanner.class)
public class EditProfileFragmentTest {
    @Rule
    public TestServer server = new TestServer();

    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path's callback runs at once with a null Uri, so code waiting on the scan goes
            // on without a real scanner.
            for (String path : paths) callback.onScanCompleted(path, null);
        }
    }

    @After
    public void noRequestsLeft() throws Exception {
        // Runs after every test, even a failed one, through HomeActivityTest.settle().
        HomeActivityTest.settle();
    }

    static View editPage(ActivityController<HomeActivity> controller) throws Exception {
        // setup runs inside one poll round from HomeActivityTest.
        HomeActivityTest.pollRound(controller::setup);
        controller.get().findViewById(R.id.home_tag_image).performClick();
        View page = null;
        // Searches the home fragment's child fragments; if several are EditProfileFragment, the
        // last one wins.
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().findFragmentByTag(controller.get().getString(R.string.home)).getChildFragmentManager().getFragments()) {
            if (f instanceof EditProfileFragment) page = f.getView();
        }
        // Copied into a new local because page is reassigned in the loop, and only an effectively
        // final variable can be used in the lambda.
        View root = page;
        TestServer.await(() -> root.findViewById(R.id.load).getVisibility() == View.GONE);
        return root;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    String saved(String field) throws Exception {
        // Reads the field from the first entry of the "accounts" array in the server's data.
        return HomeActivityTest.data(server).getAsJsonArray("accounts").get(0).getAsJsonObject().get(field).getAsString();
    }

    @Test
    public void savesTheProfileWhichReadsBackAfterARestart() throws Exception {
        ActivityController<HomeActivity> first = HomeActivityTest.home(null);
        View root = editPage(first);
        assertEquals("专注家装十年，全包半包均可。", text(root, R.id.info_introduce_ed));
        root.findViewById(R.id.info_price_box).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Row 3 of the price popup is picked; its text is what saved("price_range") must return
        // below.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        type(root, R.id.info_introduce_ed, "整装、旧房翻新。");
        type(root, R.id.info_qq_ed, "800100999");
        type(root, R.id.single_ed, "8");
        root.findViewById(R.id.confirm).performClick();
        // Waits for both the saved QQ number and Home's return to its first page before checking
        // the toast.
        TestServer.await(() -> "800100999".equals(saved("qq")) && first.get().isHomeFirstPage());
        assertEquals(first.get().getString(R.string.update_user_info), ShadowToast.getTextOfLatestToast());
        assertEquals("20万以上", saved("price_range"));

        // A second HomeActivity built from the first one's intent loads the profile again from the
        // server.
        View again = editPage(Robolectric.buildActivity(HomeActivity.class, first.getIntent()));
        assertEquals("20万以上", text(again, R.id.info_price_box));
        assertEquals("800100999", text(again, R.id.info_qq_ed));
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() throws Exception {
        View root = editPage(HomeActivityTest.home(null));
        // Emptying this field makes the save refused, so the stored value stays "12".
        type(root, R.id.single_ed, "");
        root.findViewById(R.id.confirm).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
        assertEquals("12", saved("ach_next_month"));
    }

    @Test
    public void aPickedPhotoIsCroppedUploadedAndShownAsTheLogo() throws Exception {
        ActivityController<HomeActivity> controller = HomeActivityTest.home(null);
        View root = editPage(controller);
        HomeActivity home = controller.get();
        // Camera and storage permissions are granted before the logo is tapped, so the picker's
        // album choice can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.default_head_image).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) picker.getContentView()).getChildAt(1).performClick();   // 从相册选择
        Intent album = shadowOf(home).getNextStartedActivity();

        // A 400 by 300 PNG written to the cache directory is the chosen photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PhotoChooseData> chosen = new ArrayList<>();
        chosen.add(new PhotoChooseData(photo.getPath()));
        // Answering the album request with "imgList" makes Home start the crop screen.
        shadowOf(home).receiveResult(album, HomeActivity.RESULT_OK, new Intent().putExtra("imgList", chosen));
        Intent clip = shadowOf(home).getNextStartedActivity();
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        crop.findViewById(R.id.confirm).performClick();
        // The crop screen finishes after uploading, and its "image" extra must equal the logo the
        // server now stores.
        TestServer.await(crop::isFinishing);
        String logo = shadowOf(crop).getResultIntent().getStringExtra("image");
        assertEquals(logo, saved("logo"));
        // The crop result is handed back by hand, after which App.settings must hold the same logo
        // URL.
        shadowOf(home).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(logo, App.settings.getLogoUrl());
        assertEquals(home.getString(R.string.update_user_info), ShadowToast.getTextOfLatestToast());
    }
}
