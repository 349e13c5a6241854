/*
 * Completes deleting one comment row for CopyMenuListener. onFinish drops the row from the adapter
 * at once. convertResult removes the comment from the presenter's trend list only on a true
 * result. onSuccess and onError both refill the adapter from that list.
 */
package com.mivara.homemerchant.adapter;

import com.mivara.homemerchant.util.TrendActions;

import lib.net.http.exception.HttpResponse;

class CopyDeleteCallback implements TrendActions.RequestCallback<Boolean> {
	final CopyMenuListener listener;

	CopyDeleteCallback(CopyMenuListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public Object convertResult(Boolean resultObj) {
		if (resultObj) {
			TrendActions.removeCommentItem(listener.adapter.presenter.getTrendList(), listener.trendId, listener.commentId);
		}
		return resultObj ? "OK" : null;
	}

	@Override
	public void onFinish() {
		// The adapter position counts the leading no-data row, so position 5 maps to items index
		// 4.
		listener.adapter.getItems().remove(listener.position - TrendsAdapter.headerCount);

		listener.adapter.notifyItemRemoved(listener.position);
		listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.getItemCount() - listener.position);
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
}
