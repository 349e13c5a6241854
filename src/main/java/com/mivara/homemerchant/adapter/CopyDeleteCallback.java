package com.mivara.homemerchant.adapter;

import com.mivara.homemerchant.util.TrendActions;

import c.e.a.h.c_2;

/**
 * Removes the comment row from items, then rebuilds items from the presenter's list on success or
 * error.
 */
class CopyDeleteCallback implements TrendActions.RequestCallback<Boolean> {
	final CopyMenuListener listener;

	CopyDeleteCallback(CopyMenuListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public Object convertResult(Boolean resultObj) {
		TrendActions.removeCommentItem(listener.adapter.presenter.getTrendList(), listener.trendId, listener.commentId);
		return resultObj ? "OK" : null;
	}

	@Override
	public void onFinish() {
		// position is an adapter position, so headerCount is taken off to reach the data index.
		listener.adapter.items.remove(listener.position - TrendsAdapter.headerCount);

		listener.adapter.notifyItemRemoved(listener.position);
		listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.getItemCount() - listener.position);
	}

	@Override
	public void onSuccess(Object result) {
		// Rebuilds from the presenter's list, which removeCommentItem has already updated.
		listener.adapter.items.clear();
		listener.adapter.addAllItems(listener.adapter.presenter.getTrendList());
	}

	@Override
	public void onError(c_2 res, String exceptionMsg) {
		listener.adapter.items.clear();
		listener.adapter.addAllItems(listener.adapter.presenter.getTrendList());
	}
}
