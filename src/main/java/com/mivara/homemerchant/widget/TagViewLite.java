/*
 * Shows one tag as a layout whose tag_text child holds the title; the background and text color
 * show whether it is selected. Counting is left to the parent: select, deselect and setTitleEnable
 * report each change to the TagListView bound through bindParent. bindParent must run before those
 * calls and before setTitle, because it also resolves the title view. A click toggles selection,
 * following mustSelectOne and the parent's single-select mode, then passes the new state to the
 * tag click listener.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.util.TextStyleUtils;

public class TagViewLite extends RelativeLayout implements View.OnClickListener {

	public interface OnTagClickListener {
		public void onTagClick(View tagListView, String tagTitle, boolean checked);
	}

	public interface OnDelClickListener {
		public void onDelClick(View tagView);
	}

	private TextView titleView;

	private boolean selected = false;

	private TagListView parentList;

	private OnTagClickListener tagClickListener;

	private OnDelClickListener delClickListener;

	// identifies if the bgResource is set.
	boolean backgroundOverridden = false;

	private boolean pinned = false;

	private boolean mustSelectOne;

	public TagViewLite(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TagViewLite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagViewLite(Context context) {
		super(context);
	}

	/**
	 * Resolves the title view the same way bindParent does, but without applying the alternate
	 * font.
	 */
	public void ensureTitleView() {
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.tag_text);
		}
	}

	/**
	 * The lookup and the font are applied only on the first call, while titleView is still null.
	 * The click listener is set on every call.
	 */
	public void bindParent(TagListView parent) {
		parentList = parent;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.tag_text);
			TextView[] textViews = { titleView };
			TextStyleUtils.applyAltFont(textViews);
		}

		setOnClickListener(this);
	}

	/**
	 * The parent's count drops only when the tag was selected, so repeated deselects do not
	 * undercount. With an overridden background nothing changes.
	 */
	public void deselect() {
		if (!backgroundOverridden) {
			if (selected) {
				parentList.updateSelectedCount(false);
			}
			titleView.setBackgroundResource(R.drawable.tag_nor);
			titleView.setTextColor(getResources().getColor(R.color.gray14));
			selected = false;
		}
	}

	/**
	 * Refused when the parent's cap is reached, leaving the state unchanged. The count rises only
	 * after the state is set.
	 */
	public void select() {
		if (!backgroundOverridden) {
			if (parentList.isMaxSelectedReached()) {
				return;
			}
			titleView.setBackgroundResource(R.drawable.tag_sel);
			titleView.setTextColor(Color.WHITE);
			selected = true;
			parentList.updateSelectedCount(true);
		}
	}

	public OnTagClickListener getOnTagClickListner() {
		return tagClickListener;
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Disabled tags ignore clicks. A selected tag is deselected unless mustSelectOne is set, in
	 * which case it stays selected. An unselected tag is selected, which can fail at the cap. The
	 * listener receives selected as it stands after the change.
	 */
	@Override
	public void onClick(View view) {
		if (isEnabled()) {
			if (selected && !mustSelectOne) {
				deselect();
			} else {
				if (!selected) {
					select();
				}
				if (parentList.isCanOnlySelectOne()) {
					parentList.deselectOthers(this);
				}
			}
			if (tagClickListener != null) {
				tagClickListener.onTagClick(parentList, titleView.getText().toString(), selected);
			}
		}
	}

	public void onLongDeselect() {
	}

	public void onLongSelect() {
	}

	/**
	 * Always false here, so TagListView's long click always selects; a subclass can override it.
	 */
	public boolean isLongClickDeselectMode() {
		return false;
	}

	public void setMustSelectOne(boolean mustSelectOne) {
		this.mustSelectOne = mustSelectOne;

	}

	public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
		delClickListener = onDelClickListener;
	}

	public void setOnTagClickListner(OnTagClickListener onTagClickListner) {
		tagClickListener = onTagClickListner;
	}

	public void setTextViewBackgroundResource(int resourceId) {
		backgroundOverridden = true;
		titleView.setBackgroundResource(resourceId);
	}

	/**
	 * Takes a color resource id, not a color value.
	 */
	public void setTextViewColor(int colorId) {
		titleView.setTextColor(getResources().getColor(colorId));
	}

	public void setTitle(String tile_aaa) {
		titleView.setText(tile_aaa);
	}

	public void setTitle(int title_aaa) {
		titleView.setText(title_aaa);
	}

	public void setTitle(CharSequence title_aaa) {
		titleView.setText(title_aaa);
	}

	/**
	 * Disabling applies the disabled style, returns any held slot to the parent's count and clears
	 * the selection. Enabling goes through deselect, which restores the normal style only when the
	 * background is not overridden.
	 */
	public void setTitleEnable(boolean enable) {
		titleView.setEnabled(enable);
		setEnabled(enable);
		if (!enable) {
			titleView.setBackgroundResource(R.drawable.tag_disable);
			titleView.setTextColor(getResources().getColor(R.color.gray18));
			if (selected) {
				parentList.updateSelectedCount(false);
			}
			selected = false;
		} else {
			deselect();
		}
	}

}
