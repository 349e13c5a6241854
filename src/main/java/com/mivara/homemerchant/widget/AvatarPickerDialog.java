/*
 * Builds three text rows in code inside a full-width popup that is shown at the bottom of a parent
 * view. A tap is dispatched by comparing the row's text with the three labels, so the labels also
 * serve as action keys. Taking a photo and picking from the album both start an activity for a
 * result on the hosting activity. The listener is then told which action was chosen, and the popup
 * closes. Cancel only closes it.
 */
package com.mivara.homemerchant.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.manager.CameraManager;
import com.mivara.homemerchant.util.StorageUtil;

import java.io.File;

/**
 * A bottom sheet for choosing a new picture: take a photo (request 11, written to the camera
 * folder that PhotoChooseActivity scans) or pick one from the album (request 13, one photo). The
 * results come back to the activity's onActivityResult. The listener hears the title of the chosen
 * action.
 */
public class AvatarPickerDialog extends PopupWindow implements View.OnClickListener {

    public interface AvatarPickerListener {
        public void onTitleChanged(String title);
    }

    /**
     * onClick matches on these exact strings, so changing a label changes both the shown text and
     * the dispatch.
     */
    private static final String TAKE_PHOTO = "拍照";
    private static final String FROM_ALBUM = "从相册选择";
    private static final String CANCEL = "取消";

    private FragmentActivity activity;
    private AvatarPickerListener listener;

    public AvatarPickerDialog(FragmentActivity activity, View parent, AvatarPickerListener listener,
                              OnDismissListener dismissListener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createRow(TAKE_PHOTO));
        layout.addView(createRow(FROM_ALBUM));
        layout.addView(createRow(CANCEL));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(dismissListener);
    }

    private TextView createRow(String text) {
        TextView row = new TextView(activity);
        // This is 14 dp in pixels; at a density of 2.0 it is 28 px.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setOnClickListener(this);
        return row;
    }

    public void show(View parent) {
        // Anchored to the bottom edge of the parent's window with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        String title = ((TextView) v).getText().toString();
        if (TAKE_PHOTO.equals(title)) {
            // The file name is fixed, so each capture reuses the same path inside the camera
            // folder.
            File file = new File(StorageUtil.getStorageDir("image/camer/").getPath() + "/tempcamer.jpg");
            activity.startActivityForResult(CameraManager.buildCameraIntent(activity, file), 11);
        } else if (FROM_ALBUM.equals(title)) {
            Intent intent = new Intent(activity, PhotoChooseActivity.class);
            DataPhoto photoData = new DataPhoto();
            // Limits the album picker to a single photo.
            photoData.setMaxPhotoNum(1);
            intent.putExtra(DataPhoto.PHOTO_DATAS, photoData);
            activity.startActivityForResult(intent, 13);
        }
        // The listener hears only the two actions, never cancel.
        if (listener != null && !CANCEL.equals(title)) {
            listener.onTitleChanged(title);
        }
        // Runs for every row, cancel included.
        dismiss();
    }
}
