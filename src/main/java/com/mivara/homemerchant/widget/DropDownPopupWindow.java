/*
 * Shows a list of choices in a PopupWindow below an anchor view, sliding it in on show and sliding
 * it out before it closes. All constructors funnel into the six-argument one, which uses the given
 * adapter or else a DropDownAdapter over plain strings. showAtAnchor sizes the window from the
 * item count and shows it. Tapping an item reports it to the listener and starts the animated
 * dismiss, and while that animation runs the animating flag makes the touch interceptor swallow
 * touches.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.ArrayListAdapter;
import com.mivara.homemerchant.util.TextStyleUtils;

import java.util.List;

public class DropDownPopupWindow extends PopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {

    public interface OnItemSelectedListener {
        public void onItemSelected(Object type);
    }

    private Context context;
    private View contentView;
    private ListView listView;
    private ArrayListAdapter<?> adapter;
    private OnItemSelectedListener listener;
    // 最多展示3个条目
    private float maxVisibleItems = 3;

    private boolean fullScreen = false;
    /**
     * True from the start of dismiss until the exit animation ends; while it is true, onTouch
     * consumes touches and onClick ignores clicks.
     */
    private boolean animating = false;

    /**
     * Inflates a fresh row for every position instead of reusing convertView, then applies the
     * alternate font and sets the string. textView and itemView only hold the most recent row.
     */
    public class DropDownAdapter extends ArrayListAdapter<String> {

        private TextView textView;
        private View itemView;

        @Override
        protected View getItemView(int position, View convertView,
                                   ViewGroup parent) {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.drop_down_popwindow_item, null);
            textView = (TextView) itemView.findViewById(R.id.type);
            TextStyleUtils.applyAltFont(textView);
            textView.setText(getItem(position));
            return itemView;
        }

        @Override
        protected void onReachEnd() {
        }
    }

    public DropDownPopupWindow(Context context, View anchor, List<String> data) {
        this(context, anchor, data, null, null);
    }

    public DropDownPopupWindow(Context context, View anchor, List<String> data,
                               OnDismissListener listener,
                               OnItemSelectedListener selectListener) {
        this(context, anchor, data, listener, selectListener, null);

    }

    public DropDownPopupWindow(Context context, View anchor, List<String> data,
                               ArrayListAdapter adapter) {
        this(context, anchor, data, null, null, adapter);
    }

    public DropDownPopupWindow(Context context, View anchor,
                               ArrayListAdapter<?> adapter) {
        this(context, anchor, null, null, null, adapter);
    }

    /**
     * anchor.getWidth() is read once here, so the anchor must already be laid out; before layout
     * it returns 0 and the window would be zero wide. When adapter is null, data fills a new
     * DropDownAdapter.
     */
    public DropDownPopupWindow(final Context context, View anchor,
                               List<String> data, OnDismissListener listener,
                               OnItemSelectedListener selectListener,
                               ArrayListAdapter<?> adapter) {
        super(context);
        this.context = context;
        this.listener = selectListener;

        contentView = LayoutInflater.from(context).inflate(
                R.layout.drop_down_popwindow, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        if (adapter == null) {
            this.adapter = new DropDownAdapter();
            ((DropDownAdapter) this.adapter).addAllItems(data);
        } else {
            this.adapter = adapter;
        }
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        setWidth(anchor.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // An empty background, combined with focusable and outside-touchable, lets taps outside
        // the window and the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        setTouchInterceptor(this);
        setOnDismissListener(listener);
    }

    private void dismissImmediately() {
        super.dismiss();
    }

    /**
     * Outside full-screen mode the height is min(item count, maxVisibleItems) times the item
     * height dimension. With a 48px item, 2 items give 96px, 5 items give 144px, and a
     * maxVisibleItems of 3.5 gives 168px, showing half of the fourth row.
     */
    private void updateHeight() {

        if (fullScreen) {
            setHeight(App.screenHeight);
        } else {
            if (adapter.getCount() < maxVisibleItems) {
                setHeight((int) (adapter.getCount() * context
                        .getResources().getDimension(
                                R.dimen.popwindow_item_height)));
            } else {
                setHeight((int) (maxVisibleItems * context.getResources()
                        .getDimension(R.dimen.popwindow_item_height)));
            }

        }
    }

    /**
     * Plays the slide-out animation on the content and calls the real PopupWindow dismiss only
     * when it ends. That call is posted to a Handler instead of running inside onAnimationEnd, so
     * the view is removed after the animation callback has returned.
     */
    @Override
    public void dismiss() {

        animating = true;
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_to_top);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        dismissImmediately();
                    }
                });
            }
        });
        contentView.startAnimation(anim);

    }

    /**
     * 设置最多展示几个条目
     */
    public void setMaxVisibleItems(float maxVisibleItems) {
        // Fractional values are allowed. The value only takes effect at the next showAtAnchor,
        // where updateHeight reads it.
        this.maxVisibleItems = maxVisibleItems;
    }

    /**
     * Makes updateHeight use App.screenHeight instead of the item count, starting with the next
     * showAtAnchor.
     */
    public void enableFullScreen() {
        fullScreen = true;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the adapter is empty. The height must be set before showAsDropDown, and
     * the window opens 5 pixels below the anchor.
     */
    public void showAtAnchor(View anchor) {

        if (adapter.getCount() <= 0) {
            return;
        }
        updateHeight();

        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_from_top);
        contentView.startAnimation(anim);

        showAsDropDown(anchor, 0, 5);

        update();
    }

    @Override
    public void onClick(View v) {

        if (animating) {
            return;
        }

        if (v.getId() == R.id.ll_base) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The listener is optional here. The reported object comes from the adapter, so with a
        // custom adapter it need not be a String.
        if (listener != null) {
            listener.onItemSelected(adapter.getItem(position));
        }
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (animating) {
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
