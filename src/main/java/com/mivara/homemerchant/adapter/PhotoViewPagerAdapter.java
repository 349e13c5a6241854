/*
 * Pages through full-screen zoomable photos taken either from a list of strings or from
 * PhotoChooseData file paths, chosen by the constructor used. Each page inflates a PhotoView with
 * a loading view that animates while the image loads and hides when loading ends. Tapping the
 * loading view finishes the PhotoViewActivity, which must be the context. Web URLs load
 * fit-to-width through DisplayUtils, large local files through BigImageUtil and smaller or
 * unreadable local paths through DisplayUtils with a listener. Each page's root view is the key
 * returned to the ViewPager.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PhotoViewActivity;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.BigImageUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.InputValidator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> urls;
    private List<PhotoChooseData> photoChooseList;
    private PhotoViewAttacher.OnPhotoTapListener tapListener;
    private Animation slideAnimation;
    /**
     * Decides whether getCount and instantiateItem read photoChooseList or urls. Only the matching
     * list is set up: the URL constructor leaves photoChooseList null and the other constructor
     * leaves urls null.
     */
    private boolean useChooseData;

    public PhotoViewPagerAdapter(Context context, List<String> urls, PhotoViewAttacher.OnPhotoTapListener tapListener) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (urls != null) {
            this.urls = urls;
        } else {
            this.urls = new ArrayList<>();
        }

        // A single Animation instance is shared by every page's loading view.
        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);

        this.tapListener = tapListener;
    }

    public PhotoViewPagerAdapter(Context context, List<PhotoChooseData> photoChooseList, PhotoViewAttacher.OnPhotoTapListener tapListener, boolean useChooseData) {
        this.context = context;
        this.useChooseData = useChooseData;
        if (photoChooseList != null) {
            this.photoChooseList = photoChooseList;
        } else {
            this.photoChooseList = new ArrayList<>();
        }

        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);

        this.tapListener = tapListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        if (useChooseData) {
            return photoChooseList.size();
        }
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Holds one page's views. Each instantiateItem call builds its own instance, and the
        // listeners below capture it.
        class PageHolder {
            private PhotoView photoView;
            private ImageView.ScaleType scaleType;
            private View rootView;
            private View loadingView;
            private WeakReference<View> rootRef;
            private WeakReference<PhotoView> photoRef;
        }

        final PageHolder holder = new PageHolder();
        // Each weak reference is read back straight away into a strong field, so the holder keeps
        // the views reachable for as long as its listeners hold it.
        holder.rootRef = new WeakReference<>(LayoutInflater.from(context).inflate(R.layout.photo_view_adapter, null));
        holder.rootView = holder.rootRef.get();
        holder.loadingView = holder.rootView.findViewById(R.id.anim_view_load);
        holder.photoRef = new WeakReference<>((PhotoView)holder.rootView.findViewById(R.id.big_photo));
        holder.photoView = holder.photoRef.get();

        holder.scaleType = holder.photoView.getScaleType();

        container.addView(holder.rootView);

        holder.photoView.setAdjustViewBounds(true);
        // Together with adjustViewBounds, this keeps the photo no wider than the screen.
        holder.photoView.setMaxWidth(App.screenWidth);
        holder.photoView.getIPhotoViewImplementation().setOnPhotoTapListener(tapListener);

        // The loading view doubles as a close control: tapping it stops the animation and finishes
        // the activity.
        holder.loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.loadingView.clearAnimation();
                ((PhotoViewActivity)context).finish();
            }
        });

        String url;
        if (useChooseData) {
            url = photoChooseList.get(position).getFilePath();
        } else {
            url = urls.get(position);
        }

        // Anything InputValidator does not accept as a URL is treated as a local file path.
        if (!InputValidator.isUrl(url)) {
            // This flag becomes true when BigImageUtil takes the file or when reading the file
            // throws an IOException. Only while it stays false is the path handed to the image
            // loader.
            boolean shouldAddListener = false;
            try {
                final FileInputStream input = new FileInputStream(url);
                // Files over 500 KB are decoded by BigImageUtil instead of the image loader
                if (input.available()/1024 > 500) {
                    // For example, available() of 600000 bytes gives 585 KB, so the file goes
                    // here; 400000 bytes gives 390 KB, so the stream is closed and the file goes
                    // to the image loader instead.
                    BigImageUtil.loadLargeImage(holder.photoView, input, url, new BigImageUtil.BigImageListener() {

                        @Override
                        public void onFinished(View view) {
                            holder.photoView.setVisibility(View.VISIBLE);
                            holder.loadingView.setVisibility(View.GONE);
                            holder.loadingView.clearAnimation();

                            // The stream stays open while BigImageUtil decodes it and is closed
                            // only when onFinished arrives.
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onStarted(View view) {
                            holder.photoView.setVisibility(View.GONE);
                            holder.loadingView.setVisibility(View.VISIBLE);
                            holder.loadingView.startAnimation(slideAnimation);
                        }

                        @Override
                        public void onBitmapReady(View view, Bitmap bitmap) {
                            holder.photoView.setVisibility(View.VISIBLE);
                            holder.loadingView.setVisibility(View.GONE);
                            holder.loadingView.clearAnimation();

                            // The decoded bitmap is set on the view directly instead of through
                            // the image loader.
                            holder.photoView.setImageBitmap(bitmap);
                        }
                    });
                    shouldAddListener = true;
                } else {
                    // A smaller file is only measured here, so its stream is closed before the
                    // path goes to the image loader.
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file leaves shouldAddListener false, so the path still goes to the
                // image loader below.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                shouldAddListener = true;
            }

            if (!shouldAddListener) {
                // On complete, failed or cancelled the photo is shown and the loading view is
                // hidden with its animation cleared; only onLoadingStarted shows the spinner.
                DisplayUtils.displayImageWithListener(holder.photoView, url, new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                   Bitmap loadedImage) {

                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.clearAnimation();
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        holder.photoView.setVisibility(View.GONE);
                        holder.loadingView.setVisibility(View.VISIBLE);
                        holder.loadingView.startAnimation(slideAnimation);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                   FailReason failReason) {
                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.clearAnimation();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.loadingView.clearAnimation();
                    }
                }, true);
            }
        } else {
            // Remote images get the full screen width and FIT_CENTER. The width is written into
            // the existing params object in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
            params.width = App.screenWidth;
            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            DisplayUtils.displayImageFitWidthListener(holder.photoView, url, new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                               Bitmap loadedImage) {

                    holder.photoView.setVisibility(View.VISIBLE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.loadingView.clearAnimation();
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    holder.photoView.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadingView.startAnimation(slideAnimation);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                               FailReason failReason) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    // A failed remote load switches to CENTER, which shows the view's current
                    // content unscaled.
                    holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.loadingView.clearAnimation();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.photoView.setVisibility(View.VISIBLE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.loadingView.clearAnimation();
                }
            });
        }

        return holder.rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
