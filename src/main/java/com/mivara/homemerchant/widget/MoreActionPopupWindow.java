/*
 * Shows a fixed-width list of string actions in a PopupWindow dropped below an anchor. The
 * constructor fills a MoreAdapter with the given strings and configures the window. Tapping a row
 * sends its string to the OnMoreItemSelectedListener and closes the window at once, with no
 * animation. The touch interceptor and onClick both check interactionLocked before letting input
 * through.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class MoreActionPopupWindow extends PopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {

    public interface OnMoreItemSelectedListener {
        public void onItemSelected(String str);
    }

    /**
     * Rows are recycled through a ViewHolder kept as the view's tag, so only newly inflated rows
     * call findViewById. Font and text are applied on every bind, because a recycled row may now
     * show a different item.
     */
    public class MoreAdapter extends ArrayListAdapter<String> {

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_popwindow_web_more, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextStyleUtils.applyAltFont(holder.textView);
            holder.textView.setText(getItem(position));
            return convertView;
        }

        @Override
        protected void onReachEnd() {
        }

        private class ViewHolder {
            public TextView textView;
        }
    }

    private Context context;
    private View contentView;
    private ListView listView;
    private MoreAdapter adapter;
    private OnMoreItemSelectedListener listener;
    /**
     * While true, onTouch consumes every touch and onClick ignores clicks.
     */
    private boolean interactionLocked = false;

    /**
     * Leaves the listener null, so setListener must be called before any row is tapped;
     * onItemClick calls the listener without a check.
     */
    public MoreActionPopupWindow(Context context, View anchor, List<String> data) {
        this(context, anchor, data, null, null);
    }

    public MoreActionPopupWindow(final Context context, View anchor, List<String> data, OnDismissListener dismissListener, OnMoreItemSelectedListener itemSelectedListener) {
        super(context);
        this.context = context;
        this.listener = itemSelectedListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_more, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new MoreAdapter();
        adapter.addAllItems(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The width comes from a dimension resource rather than the anchor, so the anchor need not
        // be laid out yet.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.popwindow_more_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // An empty background, with focusable and outside-touchable, lets outside taps and the
        // back key close the window.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        setTouchInterceptor(this);
        setOnDismissListener(dismissListener);
    }

    private void dismissWindow() {
        super.dismiss();
    }

    public void setListener(OnMoreItemSelectedListener listener) {
        this.listener = listener;
    }

    public void showAtAnchor(View anchor) {
        showAsDropDown(anchor, 0, 0);
        update();
    }

    /**
     * Goes straight to PopupWindow.dismiss through dismissWindow, so outside taps, the back key
     * and item taps all close the window immediately.
     */
    @Override
    public void dismiss() {
        dismissWindow();
    }

    @Override
    public void onClick(View v) {

        if (interactionLocked) {
            return;
        }

        if (v.getId() == R.id.ll_base) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemSelected(adapter.getItem(position));
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (interactionLocked) {
            return true;
        } else {
            /**
             * 这里如果返回true的话，touch事件将被拦截
             * 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
             */
            return false;

        }
    }
}
