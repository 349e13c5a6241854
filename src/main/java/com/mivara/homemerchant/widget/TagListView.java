/*
 * Lays out a set of selectable tag views in a flow and keeps their titles unique by trimmed text.
 * The public add methods all lead to addTagChecked, which drops blank or duplicate titles;
 * createTagView then inflates a TagViewLite, binds it to this list, and records it in tagViews and
 * tagTitles. removeTag and removeAllViews keep those two lists in step with the child views. Each
 * TagViewLite holds its own selection state but calls back into updateSelectedCount and
 * isMaxSelectedReached here, so maxSelected caps how many tags can be selected at once. When
 * canOnlySelectOne is set, selecting one tag clears the others.
 */
package com.mivara.homemerchant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mivara.homemerchant.R;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener, View.OnLongClickListener,
		TagViewLite.OnDelClickListener {

	private static final String SPACE = " ";

	private static final String TAG_SEPARATOR = ",";

	private static final int DEFAULT_MAX_TAGS = 8;

	private static final int DEFAULT_MAX_SELECTED = 6;

	/**
	 * Kept in insertion order, so the indices used by selectTagAt, getTagTitle and
	 * getSelectedPosition follow the order in which tags were added.
	 */
	private final List<TagViewLite> tagViews = new ArrayList<TagViewLite>();

	private Context context;

	private OnAddTagListener addTagListener;

	/**
	 * A negative value means no cap. While it stays negative, updateSelectedCount ignores every
	 * call, so selectedNum stays 0.
	 */
	private int maxSelected = -1;

	/**
	 * Trimmed titles, used only for duplicate checks; tags themselves show the untrimmed text.
	 */
	private List<String> tagTitles = new ArrayList<String>();

	private boolean canOnlySelectOne = false;

	/**
	 * Copied into each tag when it is created, so changing it later affects only tags added
	 * afterwards.
	 */
	private boolean mustSelectOne;

	private int selectedNum = 0;

	public interface OnAddTagListener {
		public void onAddTag();
	}

	public interface OnTagViewClickListener {
		public void onTagViewClick(View tagView);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public TagListView(Context context) {
		super(context);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void init(Context context) {
	}

	/**
	 * add a selected tag with no click listener.
	 */
	public void addDefaultTag(String title) {
		addTagWithState(title, true);
	}

	/**
	 * add a tag with default parameters and whether it is selected or not
	 */
	public void addTagWithState(String title, boolean isSelected) {
		// A bgResource of -1 leaves backgroundOverridden false, so the normal selected or
		// unselected styling is applied.
		addTagWithBackground(title, isSelected, null, -1);
	}

	/**
	 * add a tag with a background resource
	 */
	public void addTagWithBackground(String title, boolean isSelected, TagViewLite.OnTagClickListener listener,
			int bgResource) {
		// A layoutResource of -1 picks R.layout.item_tag, and a textColor of -1 keeps the layout's
		// own color.
		addTagChecked(title, isSelected, listener, -1, bgResource, -1);
	}

	public void addTagWithTextColor(String title, boolean isSelected, TagViewLite.OnTagClickListener listener,
			int textColor) {
		addTagChecked(title, isSelected, listener, -1, -1, textColor);
	}

	/**
	 * add a tag with a background resource and a text color
	 */
	public void addTagWithStyle(String title, boolean isSelected, TagViewLite.OnTagClickListener listener,
			int bgResource, int textColor) {
		addTagChecked(title, isSelected, listener, -1, bgResource, textColor);
	}

	/**
	 * Runs only where this list was registered as a click listener; it forwards the click to
	 * addTagListener when one is set.
	 */
	@Override
	public void onClick(View view) {
		if (addTagListener != null) {
			addTagListener.onAddTag();
		}
	}

	/**
	 * The view is cast to TagViewLite, so this only works as a long-click listener on tag views.
	 * With TagViewLite's own isLongClickDeselectMode returning false, a long click always tries to
	 * select, and the select can still be refused at the cap. Returning true consumes the event.
	 */
	@Override
	public boolean onLongClick(View view) {
		final TagViewLite tagView = (TagViewLite) view;
		if (tagView.isLongClickDeselectMode()) {
			tagView.deselect();
			tagView.onLongDeselect();
		} else {
			tagView.select();
			tagView.onLongSelect();
		}
		return true;
	}

	/**
	 * this is the most full parameters method to add a tag.
	 */
	@SuppressLint("InflateParams")
	public void addTagChecked(String title, boolean isSelected, TagViewLite.OnTagClickListener onTagClickListner,
			int layoutResource, int bgResource, int textColor) {


		// The trim check rejects whitespace-only titles such as "  ".
		if (title == null || title.trim().equals("")) {
			return;
		}
		if (TextUtils.isEmpty(title)) {
			return;
		}
		// Duplicates are matched on trimmed text, so " a" is refused once "a" exists.
		if (tagTitles.contains(title.trim())) {
			return;
		}
		createTagView(title, isSelected, onTagClickListner, layoutResource, bgResource, textColor);
		notifyTagsChanged();
	}

	private void addTagWithDefaultLayout(String title, boolean isSelected, TagViewLite.OnTagClickListener onTagClickListner,
			int layoutResource) {
		addTagWithDefaultLayout(title, isSelected, onTagClickListner, -1);
	}

	@SuppressLint("InflateParams")
	private void createTagView(String title, boolean isSelected, TagViewLite.OnTagClickListener onTagClickListner,
			int layoutResource, int bgResource, int textColor) {
		TagViewLite lite;
		// A custom layout must have a TagViewLite as its root and contain a tag_text TextView,
		// because of the cast and because bindParent looks up that id.
		if (layoutResource > 0) {
			lite = (TagViewLite) View.inflate(context, layoutResource, null);
		} else {
			lite = (TagViewLite) View.inflate(context, R.layout.item_tag, null);
		}

		// Has to come before setTitle, setMustSelectOne's later use and select/deselect, because
		// bindParent is what resolves the title view those calls rely on.
		lite.bindParent(this);
		lite.setTitle(title);
		lite.setMustSelectOne(mustSelectOne);
		tagTitles.add(title.trim());

		if (onTagClickListner != null) {
			lite.setOnTagClickListner(onTagClickListner);
		}

		// The value is treated as a color resource id, which setTextViewColor resolves through
		// getResources().getColor.
		if (textColor > 0) {
			lite.setTextViewColor(textColor);
		}

		// A custom background sets backgroundOverridden, and after that select and deselect change
		// nothing. Such a tag therefore stays unselected whatever isSelected says.
		if (bgResource > 0) {
			lite.setTextViewBackgroundResource(bgResource);
		} else {
			// select is refused when the cap is already reached, so a tag requested as selected
			// can be added unselected.
			if (!isSelected) {
				lite.deselect();
			} else {
				lite.select();
			}
		}
		tagViews.add(lite);

		addView(lite);
	}

	private void notifyTagsChanged() {
	}

	public void addTags(String[] tags, boolean bSelected, int showIndex,
			TagViewLite.OnTagClickListener onTagClickListner, int layoutResource,
			int bgResource, int textColor) {
		// With a negative showIndex, every tag gets bSelected. Otherwise only position showIndex
		// is selected: for {"a","b","c"} and showIndex 1, only "b". Blank or duplicate entries are
		// skipped by addTagChecked but still count toward the index.
		if (showIndex < 0) {
			for (int i = 0; i < tags.length; i++) {
				addTagChecked(tags[i], bSelected, onTagClickListner, layoutResource, bgResource, textColor);
			}
		} else {
			for (int i = 0; i < tags.length; i++) {
				addTagChecked(tags[i], (i == showIndex ? true : false), onTagClickListner, layoutResource, bgResource,
						textColor);
			}
		}
	}

	/**
	 * Matches the displayed title exactly, without trimming. The break stops after the first hit,
	 * before removal shifts the remaining indices; titles are unique, so one match is expected. A
	 * selected tag gives back its slot in the count first.
	 */
	public void removeTag(String removeKey) {
		for (int i = 0; i < tagViews.size(); i++) {
			if (tagViews.get(i).getTitle().equals(removeKey)) {
				if (tagViews.get(i).isSelected()) {
					updateSelectedCount(false);
				}
				removeView(tagViews.get(i));
				tagViews.remove(i);
				tagTitles.remove(removeKey.trim());
				break;
			}
		}
	}

	@Override
	public void onDelClick(View view) {

	}

	/**
	 * Selects the tag at the index and notifies its listener with true only if its state changes.
	 * In single-select mode every other tag is deselected, and only those that had been selected
	 * get a false callback. An out-of-range index selects nothing, and in single-select mode it
	 * clears every tag.
	 */
	public void selectTagAt(int selectedViewIndex) {
		setEnabled(true);
		if (tagViews == null) {
			return;
		}
		for (int i = 0; i < tagViews.size(); i++) {
			TagViewLite tagView = tagViews.get(i);
			TagViewLite.OnTagClickListener listener = tagView.getOnTagClickListner();
			if (i == selectedViewIndex) {
				if (!tagView.isSelected()) {
					tagView.select();
					if (listener != null) {
						boolean tagSelected = true;
						listener.onTagClick(this, tagView.getTitle(), tagSelected);
					}
				}
			} else {
				if (canOnlySelectOne) {
					boolean wasSelected = tagView.isSelected();
					tagView.deselect();
					if (wasSelected) {
						if (listener != null) {
							listener.onTagClick(this, tagView.getTitle(), false);
						}
					}
				}
			}
		}
	}

	public void setOnAddTagListener(OnAddTagListener onAddTagListener) {
		addTagListener = onAddTagListener;
	}

	/**
	 * Disabling grays every tag and clears its selection. Enabling runs deselect on each tag, so
	 * all tags come back unselected.
	 */
	public void setTagListViewEnable(boolean enabled) {
		setEnabled(enabled);
		if (tagViews == null) {
			return;
		}
		for (TagViewLite view : tagViews) {
			view.setTitleEnable(enabled);
		}
	}

	/**
	 * Clearing tagTitles lets the same titles be added again, and resetting selectedNum keeps the
	 * cap accounting in line with the now-empty list.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		tagTitles.clear();
		tagViews.clear();
		selectedNum = 0;
	}

	public void setCanOnlySelectOne(boolean canOnlySelectOne) {
		this.canOnlySelectOne = canOnlySelectOne;
	}

	/**
	 * Does nothing if exceptTagView is not in this list. Each deselect also lowers the selected
	 * count.
	 */
	public void deselectOthers(TagViewLite exceptTagView) {
		int index = tagViews.indexOf(exceptTagView);
		if (index >= 0) {
			for (int i = 0; i < tagViews.size(); i++) {
				if (i != index) {
					TagViewLite tagView = tagViews.get(i);
					if (tagView.isSelected()) {
						tagView.deselect();
					}
				}
			}
		}
	}

	/**
	 * Joins the selected titles with commas: "a" and "c" selected gives "a,c", none gives "". The
	 * last separator is removed after the loop.
	 */
	public String getTags() {
		List<String> tagsStr = new ArrayList<String>();
		List<TagViewLite> tagViews = this.tagViews;
		StringBuffer tagsBuffer = new StringBuffer();
		for (int i = 0; i < tagViews.size(); i++) {
			TagViewLite tagView = tagViews.get(i);
			if (tagView.isSelected()) {
				tagsBuffer.append(((TextView)tagView.findViewById(R.id.tag_text)).getText().toString());
				tagsBuffer.append(TAG_SEPARATOR);
			}
		}
		if (tagsBuffer.length() > 0) {
			tagsBuffer.deleteCharAt(tagsBuffer.length() - 1);
		}
		return tagsBuffer.toString();
	}

	/**
	 * An invalid position throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public String getTagTitle(int postion) {
		return tagViews.get(postion).getTitle();

	}

	public void setMaxSelected(int maxselected) {
		this.maxSelected = maxselected;
	}

	/**
	 * With maxSelected 0, the count 0 already reaches the cap, so no tag can be selected.
	 */
	public boolean isMaxSelectedReached() {
		if (maxSelected < 0) {
			return false;
		} else {
			return selectedNum >= maxSelected;
		}
	}

	/**
	 * Keeps the count within 0..maxSelected, so repeated calls cannot push it below zero or above
	 * the cap.
	 */
	public void updateSelectedCount(boolean add) {
		if (maxSelected < 0) {
			return;
		}
		if (add) {
			selectedNum++;
		} else {
			selectedNum--;
		}
		if (selectedNum > maxSelected) {
			selectedNum = maxSelected;
		} else if (selectedNum < 0) {
			selectedNum = 0;
		}
	}

	public int getSelectedNum() {
		return selectedNum;
	}

	public void setMustSelectOne(boolean mustSelectOne) {
		this.mustSelectOne = mustSelectOne;
	}

	public boolean isCanOnlySelectOne() {
		return canOnlySelectOne;
	}

	/**
	 * Compares the displayed text exactly and returns the state of the first match, or false when
	 * no tag has that text.
	 */
	public boolean isTagSelected(String tag) {
		List<TagViewLite> tagViews = this.tagViews;
		if (tagViews != null && tagViews.size() > 0) {
			for (int i = 0; i < tagViews.size(); i++) {
				TagViewLite tagView = tagViews.get(i);
				if (((TextView)tagView.findViewById(R.id.tag_text)).getText().toString().equals(tag)) {
					return tagView.isSelected();
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first selected tag in insertion order, or -1 when none is selected.
	 */
	public int getSelectedPosition() {
		List<TagViewLite> tagViews = this.tagViews;
		if (tagViews != null && tagViews.size() > 0) {
			for (int i = 0; i < tagViews.size(); i++) {
				TagViewLite tagView = tagViews.get(i);
				if (tagView.isSelected()) {
					return i;
				}
			}
		}
		return -1;
	}

	public int getTagCount() {
		return this.tagViews.size();
	}

}
