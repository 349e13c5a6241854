/*
 * Handles the action sheet opened by a long press on a comment, holding the adapter, text, ids and
 * adapter position captured at that moment. The 复制 key copies the text to the clipboard, and any
 * other key starts the server delete with a CopyDeleteCallback. The sheet is dismissed either way.
 */
package com.mivara.homemerchant.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ActionSheet;

class CopyMenuListener implements ActionSheet.ActionListener {
	final TrendsAdapter adapter;
	final String content;
	final String commentId;
	final int position;
	final String trendId;

	CopyMenuListener(TrendsAdapter adapter, String content, String commentId, int position, String trendId) {
		super();
		this.adapter = adapter;
		this.content = content;
		this.commentId = commentId;
		this.position = position;
		this.trendId = trendId;
	}

	@Override
	public void onItemClick(ActionSheet dialog, View v, String key) {
		if (key.equals("复制")) {
			ClipboardManager clipboardManager = (ClipboardManager) adapter.context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The "copy" label only names the clip; the comment text is what gets pasted.
			ClipData clipData = ClipData.newPlainText("copy", content);
			clipboardManager.setPrimaryClip(clipData);
		} else {
			TrendActions.deleteCommentForMe(adapter.context, commentId, new CopyDeleteCallback(this));
		}
		dialog.dismiss();
	}
}
