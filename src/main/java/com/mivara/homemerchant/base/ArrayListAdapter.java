/*
 * Backs a BaseAdapter with an ArrayList and leaves row building to subclasses through getItemView
 * and onReachEnd. Each mutator ignores null or empty input, changes items, then calls the
 * overridden notifyDataSetChanged. That method also tells an optional OnDataChangedListener,
 * passing the one-shot notifyEnabled flag as fromCentral. choosePhoto opens the photo picker on
 * behalf of a given BaseActivity.
 */
package com.mivara.homemerchant.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.PhotoChooseActivity;
import com.mivara.homemerchant.data.DataPhoto;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    /**
     * Called after every notifyDataSetChanged or notifyDataSetInvalidated; fromCentral carries the
     * notifyEnabled value in force at that moment.
     */
    public interface OnDataChangedListener {
        void onDataChanged(boolean fromCentral);
    }

    private final ArrayList<T> items = new ArrayList<T>();
    private OnDataChangedListener listener = null;
    /**
     * One-shot flag: setNotifyEnabled(false) affects only the next notification that reaches a
     * listener, after which it resets to true. While no listener is set, it is not reset.
     */
    private boolean notifyEnabled = true;

    public void addItem(T item) {
        if (item == null) {
            return;
        }
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAllItems(List<T> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        items.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Appends only the part of l after the current last item. Example: items [a,b,c] and l [c,d,e]
     * give i 0, so c is dropped from l and items become [a,b,c,d,e]. l [c] returns without
     * notifying, and if the last item is absent from l, all of l is appended. Elements are removed
     * from the caller's list l itself.
     */
    public void appendItems(List<T> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (items.size() == 0) {
            items.addAll(l);
        } else {
            int i;
            i = l.indexOf(items.get(items.size() - 1));
            if (i == 0 && l.size() == 1) {
                return;
            }
            if (i < 0) {
                items.addAll(l);
            } else {
                for (int j = 0; j <= i; j++) {
                    l.remove(0);
                }
                items.addAll(l);
            }
        }
        notifyDataSetChanged();
    }

    public void prependItem(T item) {
        if (item == null) {
            return;
        }
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void prependItems(List<T> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        items.addAll(0, l);
        notifyDataSetChanged();
    }

    /**
     * Prepends only the part of l before the current first item. Example: items [c,d] and l
     * [a,b,c,d] give i 2, so l is cut in place to [a,b] and items become [a,b,c,d]. If l starts
     * with the first item, nothing changes and no notification is sent. If the first item is
     * absent from l, all of l goes in front.
     */
    public void prependNewItems(List<T> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (items.size() == 0) {
            items.addAll(0, l);
        } else {
            int i;
            i = l.indexOf(items.get(0));
            if (i == 0) {
                return;
            }
            if (i < 0) {
                items.addAll(0, l);
            } else {
                while (i < l.size()) {
                    l.remove(i);
                }
                items.addAll(0, l);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires every time the last row is built, so onReachEnd can run more than once for the
        // same end, for example when that row is rebuilt.
        if (position == getCount() - 1) {
            onReachEnd();
        }
        return getItemView(position, convertView, parent);
    }

    /**
     * Returns the live list; changing it directly does not notify.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public void setOnDataChangedListener(OnDataChangedListener l) {
        listener = l;
    }

    public void setNotifyEnabled(boolean e) {
        notifyEnabled = e;
    }

    @SuppressLint("CheckResult")
    public void choosePhoto(final BaseActivity activity, final int maxNum, final int requestCode, final ArrayList<PhotoChooseData> selected) {
        RxPermissions c = new RxPermissions(activity);
        c.requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // The picker opens only when no PhotoChooseActivity is in ActivityStack,
                        // so a repeated callback cannot stack two of them. The DataPhoto under
                        // "DataPhotoDatas" carries maxNum and the selected list, and the result
                        // returns to activity with requestCode. A denial with
                        // shouldShowRequestPermissionRationale false opens app settings; a denial
                        // with it true does nothing.
                        if (permission.granted) {
                            if (!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                                Intent intent = new Intent(activity, PhotoChooseActivity.class);
                                DataPhoto mDatas = new DataPhoto();
                                mDatas.setMaxPhotoNum(maxNum);
                                mDatas.setSelectImg(selected);
                                intent.putExtra("DataPhotoDatas", mDatas);
                                activity.startActivityForResult(intent, requestCode);
                                activity.overridePendingTransition(
                                        R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.openAppSettings(activity);
                        }
                    }
                });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onDataChanged(notifyEnabled);
            notifyEnabled = true;
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        if (listener != null) {
            listener.onDataChanged(notifyEnabled);
            notifyEnabled = true;
        }
    }

    protected abstract void onReachEnd();

    protected abstract View getItemView(int position, View convertView,
                                        ViewGroup parent);
}
