package com.mivara.homemerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.DataPhotoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * PhotoViewActivity: a trend's images full screen; download into App.photoDir, share, add.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private HttpServer images;

    /** Serves one PNG at /a.png, as an image host would. */
    @Before
    public void serveImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        images.start();
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    private PhotoViewActivity open(String... urls) {
        DataPhotoView datas = new DataPhotoView();
        datas.setImageLists(new ArrayList<>(Arrays.asList(urls)));
        datas.setId("stream/7");
        datas.setOwner_role_id("2");
        datas.setOwner_uid("102");
        datas.username = "lin_design";
        datas.content = "客厅完工";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class);
        intent.putExtra("DataPhotoViewDatas", datas);
        intent.putExtra("userUid", "101");
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    @Test
    public void downloadSavesTheShownImageIntoPhotoDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download library's service, bound in this process.
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png";
        PhotoViewActivity activity = open(url);

        activity.findViewById(R.id.support).performClick();

        TestServer.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(App.photoDir).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
