/*
 * Turns numeric role strings into Chinese labels and sends ImageView image loads through
 * ImageLoadHelper with one of the App-wide DisplayImageOptions. The loaders that supply their own
 * listener first store the view's scale type under TAG_SCALE_TYPE and show the view CENTER while
 * loading. They restore the stored type in onLoadingComplete, so a failed or cancelled load leaves
 * the view at CENTER. The width sent with each load comes from the view's layout params, from
 * App.screenWidth or from an explicit argument. Role and type strings are read with
 * Integer.parseInt, which throws NumberFormatException on text that is not a decimal integer.
 */
package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;

public class DisplayUtils {
    // View tag key holding the scale type to restore once the image has loaded
    public static final int TAG_SCALE_TYPE = R.string.scyle_type_id;

    /**
     * Role strings are parsed and compared against these values; any other number, such as 4,
     * falls to each switch's default branch.
     */
    public final static int ROLE_OWNER = 1;
    public final static int ROLE_DESIGNER = 2;
    public final static int ROLE_WORKER = 3;
    public final static int ROLE_SERVICE = 99;

    /**
     * Null or empty input gives an empty string, and any other input must parse as an int. An
     * unknown id gets the owner label, so "4" returns the same text as "1".
     */
    public static String roleName(String role) {
        if (TextUtils.isEmpty(role))
            return "";
        int roleInt = Integer.parseInt(role);
        String result;
        switch (roleInt) {
            case ROLE_DESIGNER:
                result = "设计师";
                break;
            case ROLE_OWNER:
                result = "业主";
                break;
            case ROLE_WORKER:
                result = "施工方";
                break;
            case ROLE_SERVICE:
                result = "乐宅客服";
                break;
            default:
                result = "业主";
                break;
        }
        return result;
    }

    /**
     * The width is the declared layout width, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
     * rather than a pixel count.
     */
    public static boolean isLoadedForView(String url, ImageView imageView) {
        int width = imageView.getLayoutParams().width;
        return isLoadedForWidth(url, width);
    }

    /**
     * Reports whatever ImageLoadHelper says about a cached copy of url at this width.
     */
    public static boolean isLoadedForWidth(String url, int width) {
        return ImageLoadHelper.isImageCached(url, width);
    }

    /**
     * The current scale type is recorded on every call, then CENTER is shown until
     * onLoadingComplete puts the recorded type back.
     */
    public static void displayImage(ImageView imageView, String url) {
        imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        int width = imageView.getLayoutParams().width;
        // Passes false as the final flag, the value that displayImageFlag lets the caller choose.
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, false);
    }

    /**
     * Same as displayImage, except that flag is passed through as the loader's final argument
     * instead of false.
     */
    public static void displayImageFlag(ImageView imageView, String url, boolean flag) {
        imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        int width = imageView.getLayoutParams().width;
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, flag);
    }

    /**
     * Scale type is left unchanged here; the caller's listener gets every loading callback and
     * handles any view changes itself.
     */
    public static void displayImageWithListener(ImageView imageView, String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, boolean loadFromNet) {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        int width = imageView.getLayoutParams().width;
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, listener, loadFromNet);
    }

    /**
     * An empty type returns before any load, leaving the view's current image. Otherwise, 2 or 3
     * (the designer and worker role values) select contentImageOptions and 99 selects
     * serviceImageOptions. Any other number, including 1, selects ownImageOptions.
     */
    public static void displayImageByType(ImageView imageView, String url, String type) {
        if (TextUtils.isEmpty(type))
            return;
        int typeInt = Integer.parseInt(type);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = null;
        switch (typeInt) {
            case 2:
            case 3:
                options = App.contentImageOptions;
                break;
            case ROLE_SERVICE:
                options = App.serviceImageOptions;
                break;
            default:
                options = App.ownImageOptions;
                break;

        }
        int width = imageView.getLayoutParams().width;
        // This load has no listener and no flag, and the scale type is not swapped.
        ImageLoadHelper.loadImage(imageView, url, width, options);
    }

    /**
     * Unlike displayImageByType, there is no empty check before parsing: a null or empty type
     * throws NumberFormatException. The option choice per type is the same, and loadFromNet goes
     * to the listener-free loader.
     */
    public static void displayImageByTypeFlag(ImageView imageView, String url, String type, boolean loadFromNet) {
        int typeInt = Integer.parseInt(type);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = null;
        switch (typeInt) {
            case 2:
            case 3:
                options = App.contentImageOptions;
                break;
            case ROLE_SERVICE:
                options = App.serviceImageOptions;
                break;
            default:
                options = App.ownImageOptions;
                break;

        }
        int width = imageView.getLayoutParams().width;
        ImageLoadHelper.loadImageOrFileNoListener(imageView, url, width, options, loadFromNet);
    }

    /**
     * Requests the image at App.screenWidth, whatever the view's layout params say.
     */
    public static void displayImageFitWidth(ImageView imageView, String url) {
        // The scale type is recorded only while the tag is empty. A repeat call made while the
        // view is still CENTER therefore does not record CENTER as the type to restore.
        if (imageView.getTag(TAG_SCALE_TYPE) == null) {
            imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadImageOrFile(imageView, url, App.screenWidth, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, false);
    }

    /**
     * Same as displayImageFitWidth, with loadFromNet passed through instead of false.
     */
    public static void displayImageFitWidthFlag(ImageView imageView, String url, boolean loadFromNet) {
        if (imageView.getTag(TAG_SCALE_TYPE) == null) {
            imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadImageOrFile(imageView, url, App.screenWidth, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, loadFromNet);
    }

    /**
     * Loads a resized image at screen width through the caller's listener, and the scale type is
     * not swapped.
     */
    public static void displayImageFitWidthListener(ImageView imageView, String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadResizedImageWithListener(imageView, url, App.screenWidth, options, listener);
    }

    /**
     * Same scale-type handling as displayImageFitWidth, but the width comes from the caller.
     */
    public static void displayImageWidth(ImageView imageView, String url, int width) {
        if (imageView.getTag(TAG_SCALE_TYPE) == null) {
            imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, false);
    }

    /**
     * Explicit width plus a caller-chosen loadFromNet flag; the scale type is recorded once and
     * restored on completion.
     */
    public static void displayImageWidthFlag(ImageView imageView, String url, int width, boolean loadFromNet) {
        if (imageView.getTag(TAG_SCALE_TYPE) == null) {
            imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, loadFromNet);
    }

    /**
     * Explicit width with the app's default load options and the caller's listener, and no
     * scale-type swap.
     */
    public static void displayImageWidthListener(ImageView imageView, String url, int width, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.DisplayImageOptions options = App.loadImageOptions;
        ImageLoadHelper.loadResizedImageWithListener(imageView, url, width, options, listener);
    }

    /**
     * Same as displayImageWidthListener, but the caller supplies the DisplayImageOptions.
     */
    public static void displayImageWidthListenerOptions(ImageView imageView, String url, int width, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        ImageLoadHelper.loadResizedImageWithListener(imageView, url, width, options, listener);
    }

    /**
     * Caller-supplied options, width and flag, with the same once-only scale-type recording and
     * restore as the other width loaders.
     */
    public static void displayImageWidthOptionsFlag(ImageView imageView, String url, int width, com.nostra13.universalimageloader.core.DisplayImageOptions options, boolean loadFromNet) {
        if (imageView.getTag(TAG_SCALE_TYPE) == null) {
            imageView.setTag(TAG_SCALE_TYPE, imageView.getScaleType());
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ImageLoadHelper.loadImageOrFile(imageView, url, width, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType((ImageView.ScaleType) view.getTag(TAG_SCALE_TYPE));

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, loadFromNet);
    }

    /**
     * The four known role ids go through setRoleName, and any other id shows the generic user
     * label. So "4" gives the user label here, while setRoleName("4") would show the owner label.
     */
    public static void setRoleText(TextView textView, String roleId) {
        int roleInt = Integer.parseInt(roleId);
        switch (roleInt) {
            case ROLE_OWNER:
            case ROLE_DESIGNER:
            case ROLE_WORKER:
            case ROLE_SERVICE:
                setRoleName(textView, roleId);
                break;
            default:
                textView.setText("用户");
                break;
        }
    }

    /**
     * Owner ids and unknown ids both reach the default branch and show the owner label.
     */
    public static void setRoleName(TextView textView, String roleId) {
        int roleInt = Integer.parseInt(roleId);
        switch (roleInt) {
            case ROLE_DESIGNER:
                textView.setText("设计师");
                break;
            case ROLE_WORKER:
                textView.setText("施工方");
                break;
            case ROLE_SERVICE:
                textView.setText("乐宅客服");
                break;
            default:
                textView.setText("业主");
                break;
        }
    }

    /**
     * Designer, worker and service ids show their role label, and any other id shows userName.
     * When userName is empty, a non-empty shopId other than "0" gives the owner label, otherwise
     * the generic user label. Example: role "1", empty name, shopId "0" shows the user label;
     * shopId "12" shows the owner label.
     */
    public static void setNameOrRole(TextView textView, String roleId, String shopId, String userName) {
        int roleInt = Integer.parseInt(roleId);
        switch (roleInt) {
            case ROLE_DESIGNER:
            case ROLE_WORKER:
            case ROLE_SERVICE:
                setRoleName(textView, roleId);
                break;
            default:
                String name = userName;
                if (TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(shopId) || shopId.equals("0")) {
                        name = "用户";
                    } else {
                        name = "业主";
                    }
                }
                textView.setText(name);
                break;
        }
    }


}
