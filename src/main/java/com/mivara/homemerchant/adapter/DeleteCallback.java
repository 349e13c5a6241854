/*
 * Completes deleting a whole trend for DeleteConfirmListener. onFinish finds the trend's top row,
 * removes it with all its image, bottom and comment rows, and stores that row count in
 * pendingCount. convertResult, on a true result, passes the count to prune the presenter's list,
 * so the count must be set before convertResult reads it. onSuccess and onError refill the adapter
 * from that list.
 */
package com.mivara.homemerchant.adapter;

import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.TrendActions;

import lib.net.http.exception.HttpResponse;

class DeleteCallback implements TrendActions.RequestCallback<Boolean> {
	final DeleteConfirmListener listener;
	int pendingCount = 0;

	DeleteCallback(DeleteConfirmListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public Object convertResult(Boolean resultObj) {
		if (resultObj) {
			TrendActions.removeTrendItems(listener.adapter.presenter.getTrendList(), listener.trendId, pendingCount);
		}
		return resultObj ? "OK" : null;
	}

	@Override
	public void onSuccess(Object result) {
		listener.adapter.getItems().clear();
		listener.adapter.addAllItems(listener.adapter.presenter.getTrendList());
	}

	@Override
	public void onError(HttpResponse res, String exceptionMsg) {
		listener.adapter.getItems().clear();
		listener.adapter.addAllItems(listener.adapter.presenter.getTrendList());
	}

	@Override
	public void onFinish() {
        TrendData trend = new TrendData();
        trend.setDataKind(0);
		trend.setId(listener.trendId);
		int index = listener.adapter.getItems().indexOf(trend);
		if (index >= 0) {
			int imageCount = listener.adapter.getItems().get(index + 1).getHasDownloadDataSize();
			int commentCount = listener.adapter.getItems().get(index + 1 + imageCount).getComment_num();
			// Rows run top, images, bottom, comments. With 3 images and 2 comments, imageCount is
			// read at index+1, the bottom row sits at index+4, and 1+3+1+2 = 7 rows are removed
			// from index.
			pendingCount = 1 + imageCount + 1 + commentCount;
			for (int i = 0; i < pendingCount; i++) {
				listener.adapter.getItems().remove(index);
			}

			listener.adapter.notifyItemRangeRemoved(index, pendingCount);
			listener.adapter.notifyItemRangeChanged(index, listener.adapter.getItemCount() - index);
		}
	}
}
