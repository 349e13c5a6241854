/*
 * Builds a FilterAdapter from the caller's list and start index and hands it to
 * DropDownPopupWindow. It then registers an item-selected listener that shares that adapter. On
 * each pick the listener writes the picked entry's index into the adapter, redraws the rows and
 * only then calls the FilterPopupListener. The adapter's selected index is the state that the rows
 * and the listener share.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.data.DefData;

import java.util.ArrayList;

/**
 * A DropDownPopupWindow over DefData filter entries. The entry at the selected index is marked;
 * picking one moves the mark there and reports it to the FilterPopupListener.
 */
public class FilterPopupWindow extends DropDownPopupWindow {

    public interface FilterPopupListener {
        public void onFilterSelected(DefData data);
    }

    static class FilterAdapter extends ArrayListAdapter<DefData> {

        private final Context context;
        private final boolean showOrderId;
        /**
         * Position of the marked row. A row is marked only when its position equals this value, so
         * -1 or an index past the end marks no row. The outer window's listener rewrites it.
         */
        private int selected;

        FilterAdapter(Context context, ArrayList<DefData> list, int selected, boolean showOrderId) {
            this.context = context;
            this.selected = selected;
            this.showOrderId = showOrderId;
            addAllItems(list);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when the list gives no view to recycle.
                convertView = LayoutInflater.from(context).inflate(R.layout.drop_down_popwindow_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.type);
            DefData item = getItem(position);
            // Order entries are shown by their order number, the others by title.
            textView.setText(showOrderId ? item.getOrder_uniqid() : item.getTitle());
            // Runs on every bind, because a recycled row keeps the selected state of the entry it
            // showed before.
            textView.setSelected(position == selected);
            return convertView;
        }

        @Override
        protected void onReachEnd() {
        }
    }

    public FilterPopupWindow(Context context, View anchor, OnDismissListener dismissListener,
                             FilterPopupListener listener, ArrayList<DefData> list, int selected) {
        // Leaves showOrderId false, so rows show titles.
        this(context, anchor, dismissListener, listener, list, selected, false);
    }

    /**
     * With showOrderId set, each entry shows its order_uniqid instead of its title.
     */
    public FilterPopupWindow(Context context, View anchor, OnDismissListener dismissListener,
                             FilterPopupListener listener, ArrayList<DefData> list, int selected,
                             boolean showOrderId) {
        // The adapter is built here and not in the private constructor. Nothing can run before the
        // super call, and the listener there needs the same adapter instance that super receives.
        this(context, anchor, dismissListener, listener,
                new FilterAdapter(context, list, selected, showOrderId));
    }

    private FilterPopupWindow(Context context, View anchor, OnDismissListener dismissListener,
                              final FilterPopupListener listener, final FilterAdapter adapter) {
        super(context, anchor, null, dismissListener, null, adapter);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(Object item) {
                // indexOf returns the first matching entry, so with duplicate entries the mark
                // lands on the first of them. An item not in the list gives -1, which marks
                // nothing.
                adapter.selected = adapter.getItems().indexOf(item);
                // Rebinds every row, which clears the old mark and draws the new one.
                adapter.notifyDataSetChanged();
                // The cast holds only while the popup passes back items from this adapter.
                listener.onFilterSelected((DefData) item);
            }
        });
    }
}
