/*
 * Runs when a trend deletion is confirmed in ExitEditDialog; cancelling does nothing. If
 * BaseApplication.visibleCount is -1, it only shows a no-network toast. Otherwise the rows leave
 * the adapter first and removeHandler trims them and shifts later indexes. Only then is the server
 * asked to delete, with DeleteCallback handling the answer.
 */
package com.mivara.homemerchant.activity;

import android.widget.Toast;

import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.ExitEditDialog;
import com.mivara.homemerchant.widget.MessageToast;

class DeleteConfirm implements ExitEditDialog.ExitListener {
    final int deletedPosition;
    final int endPosition;
    final String trendId;
    final int progressIndex;
    
    final CaseLiveDetailActivity activity;
    
    DeleteConfirm(CaseLiveDetailActivity activity,int deletedPosition, int endPosition, String trendId, int progressIndex) {
        this.activity = activity;
        this.deletedPosition = deletedPosition;
        this.endPosition = endPosition;
        this.trendId = trendId;
        this.progressIndex = progressIndex;
    }
    
    @Override
    public void onExit(Object item) {
        if (BaseApplication.visibleCount==-1) {
            new MessageToast(activity, "没有网络", Toast.LENGTH_SHORT);
            return;
        }
        // 删除当前显示
        int start = activity.adapter.removeAt(deletedPosition);
        // 从缓存删除
        activity.removeHandler.sendMessage(activity.removeHandler.obtainMessage(0,start,endPosition));
        
        // The start position returned by removeAt goes on to DeleteCallback.
        TrendActions.deleteStream(activity, trendId, endPosition, new DeleteCallback(this, start));
    }
    
    @Override
    public void onCancel() {
    }
}
