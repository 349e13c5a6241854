/*
 * Shows a non-cancelable dialog over the pay_result layout asking whether to download a new
 * version. Confirming deletes any old new.apk in App.updateDir, starts the download from the
 * intent's download_url extra, shows a toast, cancels a notification and closes; cancelling only
 * closes.
 */
package com.mivara.homemerchant.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.manager.UpdateChecker;
import com.mivara.homemerchant.push.PushHelper;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.MessageToast;

import java.io.File;

/**
 * 提示有新版本，确认后重新下载安装包
 */
public class PushTransActivity extends BaseActivity {

	/**
	 * The intent extra key that the download address is read from.
	 */
	public static String downloadUrlKey = "download_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		final File apkFile = new File(App.updateDir, "new.apk");
		
		Dialog dialog = new ExitEditDialog(
				this, R.style.Dialog, new
				ExitEditDialog.ExitListener() {
					@Override
					public void onCancel() {
						finish();
					}
					@Override
					public void onExit(Object obj) {
						// Removes a leftover file of the same name before the new download is
						// started.
						if(apkFile.exists()){
							apkFile.delete();
						}
						UpdateChecker.downloadApk(PushTransActivity.this,getIntent().getStringExtra(downloadUrlKey), "new.apk");
						new MessageToast(
                                PushTransActivity.this,
                                "正在下载...",
                                Toast.LENGTH_SHORT);
						PushHelper.cancelNotification66(PushTransActivity.this);
						finish();
					}
				}, "有新的版本，需要重新下载么？");
		// Back cannot dismiss the dialog, so the user must choose one of the two buttons, and each
		// of them finishes the activity.
		dialog.setCancelable(false);
		dialog.show();
	}
}
