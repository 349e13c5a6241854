package com.mivara.homemerchant.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.mivara.homemerchant.manager.ActivityStack;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The device around the photo screens: granted permissions, a media store holding the photos a
 * test places, a media scanner that reports back, the download library's service, an image host.
 */
public class PhotoFixtures {
    private static final List<String[]> photos = new ArrayList<>();

    /** Storage and camera granted, an empty media store and no screen open. */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photos.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityStack.getInstance().finishAll();
    }

    /** A JPEG in the pictures folder, listed in the media store (the store answers newest first: place the newest first). */
    public static File placePhoto(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            image(width, height, Bitmap.CompressFormat.JPEG, out);
        }
        photos.add(new String[]{String.valueOf(photos.size() + 1), file.getPath()});
        return file;
    }

    static void image(int width, int height, Bitmap.CompressFormat format, OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(format, 90, out);
    }

    /** The media store's images, as placed, and no thumbnails. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; !uri.getPath().contains("thumbnails") && i < photos.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add("_id", photos.get(i)[0]).add("_data", photos.get(i)[1]);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A device's media scanner reports each scanned file back. */
    @Implements(MediaScannerConnection.class)
    public static class ReportingScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }

    /** Storage granted, the download library's service bound in this process, an image host serving an 8x8 PNG. */
    public static HttpServer downloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The library keeps its connection in static state: drop the one an earlier test made.
        ((ServiceConnection) ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler")).onServiceDisconnected(null);
        // The service and the app share one message flow here: it must keep reaching the app's side.
        MessageSnapshotFlow.MessageReceiver appSide = ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver");
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        if (appSide != null) MessageSnapshotFlow.getImpl().setReceiver(appSide);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image(8, 8, Bitmap.CompressFormat.PNG, png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        images.start();
        return images;
    }

    /** Picks the platform at index on the share sheet shown last. */
    public static void pickSharePlatform(int index) {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) sheet.getContentView()).getChildAt(0)).getChildAt(index).performClick();
    }
}
