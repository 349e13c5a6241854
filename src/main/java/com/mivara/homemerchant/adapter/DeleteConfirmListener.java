/*
 * Receives the answer from the delete confirmation dialog for one trend. Confirming starts the
 * async delete with a DeleteCallback, unless BaseApplication.visibleCount is -1, in which case
 * only a toast is shown.
 */
package com.mivara.homemerchant.adapter;

import android.widget.Toast;

import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.MessageToast;

class DeleteConfirmListener implements ExitEditDialog.ExitListener {
	final TrendsAdapter adapter;
	final String trendId;
	final int position;

	DeleteConfirmListener(TrendsAdapter adapter, String trendId, int position) {
		super();
		this.adapter = adapter;
		this.trendId = trendId;
		this.position = position;
	}

	@Override
	public void onExit(Object param) {
		if (BaseApplication.visibleCount != -1) {
			TrendActions.deleteStreamAsync(adapter.context, trendId, new DeleteCallback(this));
		} else {
			new MessageToast(adapter.context, "没有网络", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Cancelling leaves the trend and its rows untouched.
	 */
	@Override
	public void onCancel() {
	}
}
