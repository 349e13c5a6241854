/*
 * A generic RecyclerView.Adapter base that holds items, a load state and a cached loading
 * animation, while subclasses create and bind the holders. Paged data enters through appendItems,
 * which strips any overlap with the last item, and newer data enters through prependNewItems.
 * setLoadState refreshes only the last adapter position, where a row drawn from loadState would
 * sit.
 */
package com.mivara.homemerchant.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds items plus a load state. Every mutator except appendItemsTo and addUniqueItems calls notifyDataSetChanged()
 * after changing items.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * View type ids for subclasses to return from getItemViewType.
     */
    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_HEADER = 2;

    /**
     * Allowed values of loadState; setLoadState ignores anything outside 0 to 2.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;

    protected final ArrayList<T> items = new ArrayList<>();
    protected int loadState = STATE_IDLE;
    private Animation loadingAnimation = null;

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
     * Like ArrayListAdapter.appendItems, with one more case when l lacks the current last item: if
     * l's last element is already in items, only elements not yet present are added. Example:
     * items [a,b,c] and l [x,a,b] add just x. l [x,b,y] ends with the new y, so all three are
     * added and b appears twice. l is shortened in place when it overlaps.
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
                if (items.indexOf(l.get(l.size() - 1)) < 0) {
                    items.addAll(l);
                } else {
                    for (int j = 0; j < l.size(); j++) {
                        T t = l.get(j);
                        if (items.indexOf(t) < 0) {
                            items.add(t);
                        }
                    }
                }
            } else {
                for (int j = 0; j <= i; j++) {
                    l.remove(0);
                }
                items.addAll(l);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Applies the appendItems rules to any target list. Both target and l are modified, and notifyDataSetChanged() is
     * not called.
     */
    public <TB> void appendItemsTo(List<TB> target, List<TB> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (target.size() == 0) {
            target.addAll(l);
        } else {
            int i;
            i = l.indexOf(target.get(target.size() - 1));
            if (i == 0 && l.size() == 1) {
                return;
            }
            if (i < 0) {
                if (target.indexOf(l.get(l.size() - 1)) < 0) {
                    target.addAll(l);
                } else {
                    for (int j = 0; j < l.size(); j++) {
                        TB t = l.get(j);
                        if (target.indexOf(t) < 0) {
                            target.add(t);
                        }
                    }
                }
            } else {
                for (int j = 0; j <= i; j++) {
                    l.remove(0);
                }
                target.addAll(l);
            }
        }
    }

    /**
     * Adds the elements of l not already present, using equals. When items is empty, all of l is
     * added, duplicates included. Otherwise a repeat inside l is skipped after its first copy.
     * Does not call notifyDataSetChanged().
     */
    public void addUniqueItems(List<T> l) {
        if (l == null) {
            return;
        }
        if (l.size() == 0) {
            return;
        }
        if (items.size() == 0) {
            items.addAll(l);
        } else {
            for (int j = 0; j < l.size(); j++) {
                T t = l.get(j);
                if (items.indexOf(t) < 0) {
                    items.add(t);
                }
            }
        }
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
     * Keeps only the part of l before the current first item, cutting l in place. Example: items
     * [c,d] and l [a,b,c,d] give [a,b,c,d]. If l starts with the first item, nothing changes and
     * no notification is sent.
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

    public void setLoadState(int newLoadState) {
        // Unchanged or out-of-range values are ignored. Only position getItemCount() - 1 is
        // refreshed, so the row that shows the load state must be the last one.
        if (newLoadState != loadState && newLoadState >= STATE_IDLE && newLoadState <= STATE_END) {
            loadState = newLoadState;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The live list; edits made through it do not notify.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * The animation is loaded once from R.anim.updating and reused for every view; clearAnimation
     * runs first so each call restarts it from the beginning.
     */
    protected void startLoadingAnimation(Context context, View animView) {
        animView.clearAnimation();
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
        }
        animView.startAnimation(loadingAnimation);
    }

    protected void stopLoadingAnimation(View animView) {
        animView.clearAnimation();
    }

}
