package com.mivara.homemerchant.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享面板：底部弹出各分享平台，选中后用 ShareAction 分享标题、文字、链接与图片。
 */
public class ShareDialog extends PopupWindow {

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    private static final String[] PLATFORM_NAMES = {"微信", "朋友圈", "QQ", "QQ空间", "微博"};

    /**
     * The kind of page being shared, as the opening screen passed it on.
     */
    public int mode;

    private final Context context;
    private final ShareAction shareAction;
    private final LinearLayout platformRow;

    public ShareDialog(Context context, ShareAction shareAction, View parent) {
        super(context);
        this.context = context;
        this.shareAction = shareAction;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        platformRow = new LinearLayout(context);
        content.addView(platformRow);
        TextView cancel = item("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(cancel);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Shares a picture: the image is both the media and the link.
     */
    public void showShare(View parent, String image, String uid, String roleId, String resourceId, String caseId,
                          String content, String title, int type) {
        showShareWithCover(parent, image, image, uid, roleId, resourceId, caseId, content, title, type);
    }

    /**
     * Shares the page at url with icon as its cover picture; content is the text (the title when
     * there is none). uid, roleId, resourceId and caseId are taken in the callers' form but build no
     * link: the app holds no address of a share page for them, so every caller passes a url.
     */
    public void showShareWithCover(View parent, final String url, final String icon, String uid, String roleId,
                                   String resourceId, String caseId, String content, final String title, int type) {
        final String text = content != null ? content : title;
        platformRow.removeAllViews();
        for (int i = 0; i < PLATFORMS.length; i++) {
            final SHARE_MEDIA platform = PLATFORMS[i];
            TextView button = item(PLATFORM_NAMES[i]);
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAction.setPlatform(platform).withTitle(title).withText(text).withTargetUrl(url)
                            .setCallback(new MySnsPostListener(context));
                    if (icon != null) {
                        shareAction.withMedia(new UMImage(context, icon));
                    }
                    shareAction.share();
                    dismiss();
                }
            });
            platformRow.addView(button);
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private TextView item(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
