package com.mivara.homemerchant.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.ChatMessageActivity;

/**
 * Asks whether to send the shown photo to its owner. Confirm opens the chat with the owner
 * (roleId, userId) in select mode "1", which sends the photo as the first message.
 */
public class AddPhotoDialog extends ExitEditDialog implements ExitEditDialog.ExitListener {

    private String imageUrl;
    private String roleId;
    private String userId;

    public AddPhotoDialog(Context context, int theme) {
        super(context, theme, (ExitListener) null, "把这张图片发给TA咨询？");
        setListener(this);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.exit)).setText("发送");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onExit(Object data) {
        Intent intent = new Intent(getContext(), ChatMessageActivity.class);
        intent.putExtra("roleid", roleId);
        intent.putExtra("uid", userId);
        intent.putExtra("select_type", "1");
        intent.putExtra("thumUrl", imageUrl);
        getContext().startActivity(intent);
    }
}
