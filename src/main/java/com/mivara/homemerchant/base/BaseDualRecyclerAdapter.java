/*
 * Extends BaseRecyclerAdapter with a second list, secondaryItems, which is kept beside items and
 * managed by parallel mutators. Changes to either list trigger the same notifyDataSetChanged.
 */
package com.mivara.homemerchant.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含两组列表数据的适配器
 */
public abstract class BaseDualRecyclerAdapter<VH extends RecyclerView.ViewHolder, T, BT>
        extends BaseRecyclerAdapter<VH, T> {

    /**
     * A second list beside items. Its mutators skip null or empty input and call notifyDataSetChanged() after a
     * change, except getSecondaryItems.
     */
    protected final ArrayList<BT> secondaryItems = new ArrayList<>();

    public void addSecondaryItem(BT item) {
        if (item == null) {
            return;
        }
        secondaryItems.add(item);
        notifyDataSetChanged();
    }

    public void addSecondaryItems(List<BT> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        secondaryItems.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Differs from appendItems in when it stops: it returns when the current last item is l's last
     * element. Example: secondaryItems [a,b,c] and l [b,c] give i 1, which equals size-1, so
     * nothing changes. l [c,d] gives i 0, so c is dropped from l and d is appended. l itself is
     * shortened in place.
     */
    public void appendSecondaryItems(List<BT> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (secondaryItems.size() == 0) {
            secondaryItems.addAll(l);
        } else {
            int i;
            i = l.indexOf(secondaryItems.get(secondaryItems.size() - 1));
            if (i == l.size() - 1) {
                return;
            }
            if (i < 0) {
                secondaryItems.addAll(l);
            } else {
                for (int j = 0; j <= i; j++) {
                    l.remove(0);
                }
                secondaryItems.addAll(l);
            }
        }
        notifyDataSetChanged();
    }

    public void prependSecondaryItem(BT item) {
        if (item == null) {
            return;
        }
        secondaryItems.add(0, item);
        notifyDataSetChanged();
    }

    public void prependSecondaryItems(List<BT> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        secondaryItems.addAll(0, l);
        notifyDataSetChanged();
    }

    /**
     * Prepends only the part of l ahead of the current first item, cutting l in place from that
     * index. If l already starts with that item, nothing changes and no notification is sent.
     */
    public void prependNewSecondaryItems(List<BT> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (secondaryItems.size() == 0) {
            secondaryItems.addAll(0, l);
        } else {
            int i;
            i = l.indexOf(secondaryItems.get(0));
            if (i == 0) {
                return;
            }
            if (i < 0) {
                secondaryItems.addAll(0, l);
            } else {
                while (i < l.size()) {
                    l.remove(i);
                }
                secondaryItems.addAll(0, l);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies even when the list was already empty.
     */
    public void clearSecondaryItems() {
        secondaryItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it do not call notifyDataSetChanged().
     */
    public ArrayList<BT> getSecondaryItems() {
        return secondaryItems;
    }
}
