/*
 * Callback for a load, reporting its start, success or failure, and finish.
 */
package com.mivara.homemerchant.upload;

/**
 * 接口监听回调
 */
public interface LoadListener {
	void onStart();

	void onSuccess();

	void onFailure();

	void onFinish();

}
