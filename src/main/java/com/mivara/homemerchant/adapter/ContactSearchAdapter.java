/*
 * Adds username prefix search to the contact list adapter. The first filter run copies contacts
 * into a backup. Every later query filters that backup, and the matches are written back into the
 * same contacts list that was handed to the superclass, and also into the adapter items. Search
 * rows reuse the parent's row view but hide its type view.
 */
package com.mivara.homemerchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.mivara.homemerchant.data.SelectContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果 联系人列表适配器
 */
public class ContactSearchAdapter extends ContactListAdapter implements Filterable {

	private ContactFilter filter;

	private List<SelectContactData> contacts;
	/**
	 * Assigned only on the first filter run, so later queries search the contacts as they were at
	 * that moment.
	 */
	private ArrayList<SelectContactData> backupList;
	private Context context;

	public ContactSearchAdapter(Context context, List<SelectContactData> contacts) {
		super(context, contacts);
		this.contacts=contacts;
		this.context=context;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
		}

		return filter;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent){
		View view = super.getItemView(position, convertView, parent);
		ViewHolder holder=(ViewHolder) view.getTag();
		// Rows built by the parent are reused, and only the type view is hidden in search results.
		holder.typeView.setVisibility(View.GONE);
		return view;
	}



	@Override
	public SelectContactData getItem(int position) {
		// Reads from contacts, the list that publishResults rewrites, rather than from the base
		// items.
		return contacts.get(position);
	}

	/**
	 * 搜索
	 */
	private class ContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (backupList == null) {
				backupList = new ArrayList<SelectContactData>(contacts);
			}

			if (constraint != null && constraint.length() != 0) {
				// Matching is case-insensitive and by prefix. For example, the key "an" matches
				// "Anna" but not "Joan".
				String key = constraint.toString().toLowerCase();

				ArrayList<SelectContactData> list = backupList;
				int count = list.size();
				ArrayList<SelectContactData> nlist = new ArrayList<SelectContactData>();
				SelectContactData evc;
				for (int i = 0; i < count; i++) {
					evc = list.get(i);
					// Entries that are null or have a null username never match.
					if (evc != null && evc.getUsername() != null && evc.getUsername().toLowerCase().startsWith(key)) {
						nlist.add(evc);
					}
				}
				result.values = nlist;
				result.count = nlist.size();
			} else {
				// An empty or null query restores the whole backup.
				ArrayList<SelectContactData> list = backupList;
				result.values = list;
				result.count = list.size();
			}

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no matches, contacts and the items are emptied and the view is invalidated.
			if (results.count > 0) {
				// Contacts is cleared before it is refilled, and the items are then rebuilt from
				// it so that both lists hold the same matches.
				contacts.clear();
				contacts.addAll((List<SelectContactData>) results.values);
				clearItems();
				addAllItems(contacts);
			} else {
				contacts.clear();
				clearItems();
				notifyDataSetInvalidated();
			}
		}
	}
}
