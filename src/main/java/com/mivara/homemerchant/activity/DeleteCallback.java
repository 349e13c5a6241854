/*
 * Handles the server's answer to a trend deletion started by DeleteConfirm, reconciling the
 * activity's cache with the adapter that DeleteConfirm already trimmed. onRefresh posts to
 * clearHandler, which refills the adapter from the cache; onItemUpdated rebuilds the cache from
 * the adapter's rows.
 */
package com.mivara.homemerchant.activity;

import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.TrendActions;

class DeleteCallback implements TrendActions.ItemActionListener {
    final int start;
    final DeleteConfirm confirm;
    
    DeleteCallback(DeleteConfirm confirm,int start) {
        this.confirm = confirm;
        this.start = start;
    }

    @Override
    public void onRefresh() {
        // clearHandler ignores the message arguments.
        confirm.activity.clearHandler.sendMessage(confirm.activity.clearHandler
                .obtainMessage(0,start,confirm.endPosition,confirm.progressIndex));
    }
    
    @Override
    public void onItemUpdated(TrendData item, int position) {
        // With rows left, totalCount drops by one and, while it is still positive, the stage count
        // is recomputed as in loadTrends; an empty adapter is just redrawn.
        confirm.activity.trends.clear();
        if( confirm.activity.adapter.getItems().size()!=0){
            confirm.activity.appendTrends(confirm.progressIndex,confirm.activity.adapter.getItems());
            confirm.activity.totalCount--;
            if (confirm.activity.totalCount>0) {//原数为0时不处理
                int size=confirm.activity.trends.size();
                if (size>0) {
                    if (confirm.progressIndex-1>=0) {
                        //当前取得的记录数为 当前下标减去前一个已加载的记录数
                        confirm.activity.progressCounts[confirm.progressIndex] =confirm.activity.trends.get(size-1).getTrendIndex()+1-confirm.activity.progressCounts[confirm.progressIndex-1];
                        if (confirm.activity.progressCounts[confirm.progressIndex]<0) {
                            confirm.activity.progressCounts[confirm.progressIndex] = 0;
                        }
                    }else{//第一阶段 直接为最后一份数据的索引号
                        confirm.activity.progressCounts[confirm.progressIndex] =confirm.activity.trends.get(size-1).getTrendIndex()+1;
                    }                                    
                }else{//无加载到数据
                    confirm.activity.progressCounts[confirm.progressIndex] = 0;
                }
            }
        }else{
            confirm.activity.adapter.notifyDataSetChanged();
        }
    
    }
}
