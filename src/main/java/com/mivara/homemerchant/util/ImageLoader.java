/*
 * Loads file images into ImageViews off the UI thread, backed by a soft-reference memory cache.
 * display builds a key from path and requested size and serves a cached bitmap directly. Otherwise
 * it puts into the view an AsyncDrawable that holds the placeholder and a weak link to a
 * BitmapWorkerTask, then runs that task on a shared pool of four low-priority threads. Through the
 * view's drawable, a later display call finds and cancels an outdated task on a recycled view, and
 * a finished task checks that it still owns the view.
 */
package com.mivara.homemerchant.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
    /**
     * Static, so every loader shares one cache. SoftReference lets the garbage collector reclaim
     * bitmaps under memory pressure, and a cleared entry is removed on its next lookup.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    private static ExecutorService executor;
    private Bitmap placeholder;
    private Context context;
    private boolean discardResults = false;
    private boolean paused = false;
    private final Object pauseLock = new Object();

    public ImageLoader(Context context, Bitmap placeholder) {
        this.placeholder = placeholder;
        this.context = context;

        // number of threads to allow executing at any one time
        final int numThreads = 4;
        // The pool is static, so each new loader shuts down the previous one. Already-submitted
        // tasks still finish, and later display calls from any loader go to the new pool.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(numThreads,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // run all threads with low priority
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    }
                });
    }

    public static boolean cancelPotentialLoad(Object param, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            // Returns false when the view's task already loads the same key, so display leaves it
            // alone. cancel(true) also interrupts a running thread. param is set only in
            // doInBackground, so a task still queued compares as different and is replaced.
            if (bitmapWorkerTask.param != null
                    && bitmapWorkerTask.param.equals(param)) {
                // The same work is already in progress
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task is associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    private Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> reference = bitmapCache.get(key);
        if (reference != null) {
            bitmap = reference.get();
            if (bitmap == null) {
                bitmapCache.remove(key);
            }
        }
        return bitmap;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public void display(ImageView imageView, int index, String path, String cacheKey, int reqWidth, int reqHeight) {
        // Example: path "/a.jpg" at 200 by 300 gives "/a.jpg200*300", so the same file at another
        // size is a separate cache entry.
        String key = buildCacheKey(path, reqWidth, reqHeight);
        if (cancelPotentialLoad(key, imageView)) {
            Bitmap cached = getCachedBitmap(String.valueOf(key));
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else {
                // The task's key field gets cacheKey, while caching and the duplicate check use
                // the built key passed to executeOnExecutor.
                BitmapWorkerTask task = new BitmapWorkerTask(imageView, index, path, cacheKey, reqWidth, reqHeight);
                AsyncDrawable drawable = new AsyncDrawable(
                        context.getResources(), placeholder, task);
                imageView.setImageDrawable(drawable);
                task.executeOnExecutor(executor, key);
            }
        }
    }

    public String buildCacheKey(String path, int reqWidth, int reqHeight) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(path);
        buffer.append(reqWidth);
        buffer.append("*");
        buffer.append(reqHeight);
        return buffer.toString();
    }

    /**
     * Placeholder drawable that links a view to its loading task. The weak reference lets the task
     * be collected while the view still shows the placeholder.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getTask() {
            return taskReference.get();
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Object, Integer, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Object param;
        private String path;
        private String key;
        private int reqWidth = 0;
        private int reqHeight = 0;
        private int imageType;

        public BitmapWorkerTask(ImageView imageView, int index, String path, String key, int reqWidth, int reqHeight) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.imageType = index;
            this.path = path;
            this.key = key;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        /**
         * Get the attached ImageView. This returns null if the ImageView is no
         * longer attached to this task as a cleanup measure or if the
         * ImageView's task was replaced.
         */
        private ImageView getAttachedImageView() {
            // A recycled view may now belong to another task; returning null then keeps a stale
            // result from covering the newer image.
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask) {
                    return imageView;
                }
            }
            return null;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            this.param = params[0];
            // Threads wait here while paused is set. A cancelled task leaves the loop, and an
            // interrupt from cancel(true) is swallowed before the condition is checked again.
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Bitmap bitmap = BitmapUtils.decodeFile(path, reqWidth, reqHeight, BitmapUtils.ScaleType.FIT);
            if (bitmap != null) {
                // The bitmap is cached even if the task was cancelled meanwhile, so the work still
                // serves later display calls.
                bitmapCache.put(String.valueOf(buildCacheKey(path, reqWidth, reqHeight)), new SoftReference<Bitmap>(bitmap));
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (discardResults) {
                bitmap = null;
            }
            // A result is set only when the task was not cancelled and the view still points at
            // this task.
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Wakes threads waiting on pauseLock so they recheck the paused and cancelled
            // condition.
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }
    }
}
