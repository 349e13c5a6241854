/*
 * Opens PhotoViewActivity with a DataPhotoView built in open, then checks its three actions:
 * download through the file download library from a local image server, share through the share
 * sheet, and add, which hands the shown image to a chat with its owner. Each action uses the image
 * currently shown, so the share test first moves to the second of two images.
 */
package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.widget.AddPhotoDialog;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * PhotoViewActivity with the extras CaseLiveDetailActivity passes: a trend's images full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivityTest {
    /**
     * A new TestServer instance per test, as JUnit builds the class anew for each test method.
     */
    @Rule
    public TestServer server = new TestServer();

    private PhotoViewActivity open(String... urls) {
        DataPhotoView datas = new DataPhotoView();
        datas.setImageLists(new ArrayList<>(Arrays.asList(urls)));
        // Owner uid 102 is what add must pass on as the chat's uid; username and content become
        // the share's title and text.
        datas.setId("stream/7");
        datas.setOwner_role_id("2");
        datas.setOwner_uid("102");
        datas.username = "lin_design";
        datas.content = "客厅完工";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        // The extra key the activity reads its data from.
        intent.putExtra("DataPhotoViewDatas", datas);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    @Test
    public void downloadSavesTheShownImageIntoPhotoDir() throws Exception {
        // Grants storage, binds the library's service in this process and starts an image server
        // on a port the system picks, serving the same 8x8 PNG for any path.
        HttpServer images = PhotoFixtures.downloads();
        PhotoViewActivity activity = open("http://127.0.0.1:" + images.getAddress().getPort() + "/a.png");

        // The support button starts the download of the shown image.
        activity.findViewById(R.id.support).performClick();

        // The library hands its answers to the main thread with a short delay.
        TestServer.await(() -> {
            // Each poll idles the looper for 50 ms so the library's delayed callbacks run, until
            // the success toast appears.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return "下载成功".equals(ShadowToast.getTextOfLatestToast());
        });
        // Stops the image server at once, with no delay.
        images.stop(0);
        // One download per granted permission (two asked for), each a copy of the shown image.
        File[] saved = new File(App.photoDir).listFiles((dir, name) -> name.endsWith(".png"));
        assertTrue(saved.length > 0);
        // Width 8 matches the served PNG, so each saved file is that image.
        for (File file : saved) assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void shareSendsTheShownImageWithTheTrendsText() {
        PhotoViewActivity activity = open("http://img.example/1.jpg", "http://img.example/2.jpg");
        // The right arrow moves from the first image to the second, shown by the indicator as 2/2.
        activity.findViewById(R.id.right).performClick();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());

        activity.findViewById(R.id.share).performClick();
        // Index 0 is the first platform button on the popup shown last.
        PhotoFixtures.pickSharePlatform(0);

        // The last recorded share is the one just made; it must carry the second image and the
        // trend's content and username.
        SocializeEntity shared = ShareAction.shares.get(ShareAction.shares.size() - 1);
        assertEquals("http://img.example/2.jpg", shared.imageUrl);
        assertEquals("客厅完工", shared.text);
        assertEquals("lin_design", shared.title);
    }

    @Test
    public void addSendsTheShownImageToTheOwnersChat() {
        PhotoViewActivity activity = open("http://img.example/1.jpg");

        // The add button shows AddPhotoDialog, and its exit button confirms.
        activity.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddPhotoDialog);
        dialog.findViewById(R.id.exit).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat goes to owner uid 102, with the shown image's URL as thumUrl.
        assertEquals("102", chat.getStringExtra("uid"));
        assertEquals("http://img.example/1.jpg", chat.getStringExtra("thumUrl"));
    }
}
