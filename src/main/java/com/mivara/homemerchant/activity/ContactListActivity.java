/*
 * Lets the user pick a contact from a recent list or a keyword search, then opens a chat with that
 * contact. onCreate sets up views before readIntentExtras, because that method starts the
 * recent-contacts request, whose callbacks write to the tag, the loading indicator and the recent
 * adapter. A search starts from the search icon or the keyboard search action: it clears the old
 * results, slides the search list in and posts the query. Back or cancel slides the list out
 * again. The searching and animating flags are shared by the click handlers, the network callbacks
 * and the animation listeners, and stop a second search or slide from starting while one is
 * running.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.ContactListAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.JsonUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.BounceListView;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.SelectContactDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 选择联系人
 * 
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, TextWatcher {
	private TextView titleView;
	private EditText searchInput;
	private ImageView backButton, searchButton, searchCancelButton;
	private BounceListView recentListView, searchListView;
	private TextView tagView;
	private ImageView loadingIndicator;

	// process searching flag to prevent repeat click.
	private boolean searching = false;
	// avoid starting another animation during animation
	protected boolean animating;
	// contact lists.
	private ArrayList<SelectContactData> recentContacts, searchResults;
	/**
	 * recentAdapter backs recentListView and searchAdapter backs the overlay list that
	 * showSearchList slides in. Which of the two lists is visible decides which adapter openChat
	 * and onItemClick read from.
	 */
	private ContactListAdapter recentAdapter, searchAdapter;

	// for select type.
	private SelectContactData selectedContact;
	/**
	 * selectType comes from the select_type extra, and the value "1" sends item taps through the
	 * confirm dialog. thumbUrl is set only when that dialog is confirmed, and it is forwarded as
	 * the thumUrl extra.
	 */
	private String selectType, thumbUrl;
	private String pendingUid, pendingKey;
	private String lastQuery;

	@Override
	public void hideKeyboard() {
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide the keyboard from.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void startSearch(CharSequence key) {
		hideKeyboard();
		// The old results are cleared first because the search response handler appends to this
		// list rather than replacing it.
		searchResults.clear();
		searchContacts(key);
	}

	private void hideSearchList() {
		// If a slide is already running, this call does nothing and the list keeps whatever state
		// that animation leaves.
		if (animating) {
			return;
		}
		if (searchListView.isShown()) {
			// The recent list is made visible before the slide starts, so it is already underneath
			// as the search list moves away.
			recentListView.setVisibility(View.VISIBLE);
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
			slideOut.setAnimationListener(new Animation.AnimationListener() {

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
					// The visibility and text changes are posted through a Handler instead of
					// being made inside onAnimationEnd, so they run after the animation callback
					// has returned.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							searchListView.setVisibility(View.GONE);
							tagView.setText("最近联系人");
							// Resetting searching here ends the busy state that the cancel button
							// sets just before it calls this method.
							searching = false;
						}
					});
				}
			});
			searchListView.startAnimation(slideOut);
		}
	}

	private void readIntentExtras() {
		selectType = getIntent().getStringExtra("select_type");
		// selectedContact is read only in the select_type "1" path of onItemClick, where the
		// tapped contact's logo, username and role id are copied into it.
		selectedContact = (SelectContactData) getIntent().getSerializableExtra("select_data");
		searchResults = new ArrayList<SelectContactData>();
		recentContacts = new ArrayList<SelectContactData>();
		// Called last, so the two lists created above and the views from initViews exist when the
		// request's callbacks run.
		loadRecentContacts();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		searchInput = (EditText) findViewById(R.id.content);
		backButton = (ImageView) findViewById(R.id.back);
		searchButton = (ImageView) findViewById(R.id.search);
		searchCancelButton = (ImageView) findViewById(R.id.search_cancel);
		recentListView = (BounceListView) findViewById(R.id.listview);
		searchListView = (BounceListView) findViewById(R.id.listview_search);
		tagView = (TextView) findViewById(R.id.tag);
		loadingIndicator = (ImageView) findViewById(R.id.anim_view_tag);
		TextStyleUtils.applyAltFont(new TextView[] { titleView, tagView, searchInput });
		// UI
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.select_contact);
		// IME_ACTION_SEARCH is the action that onEditorAction checks for.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		recentAdapter = new ContactListAdapter(this);
		searchAdapter = new ContactListAdapter(this);
		recentListView.setAdapter(recentAdapter);
		searchListView.setAdapter(searchAdapter);
		// listeners
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(this);
		recentListView.setOnItemClickListener(this);
		searchListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back dismisses the loading indicator even while a request is pending. The later
			// hideLoading call from that request's callback does nothing, because the indicator is
			// already hidden.
			hideLoading();
			// While search results are showing, back closes them instead of leaving the screen.
			// Otherwise the activity ends with result code 2.
			if (searchListView.isShown()) {
				hideSearchList();
			} else {
				setResult(2);
				finish();
			}
			break;

		case R.id.search:
			if (searching) {
				break;
			}
			// Empty input starts nothing and leaves searching false.
			if (searchInput.getText().length() > 0) {
				searching = true;
				startSearch(searchInput.getText());
			}
			break;

		case R.id.search_cancel:
			if (searching) {
				break;
			}
			// Marks the screen busy only when hideSearchList is about to animate, because only
			// then does its completion handler reset searching to false. If the list is hidden or
			// a slide is running, nothing would reset the flag, so it is left false.
			searching = searchListView.isShown() && !animating;
			searchInput.setText("");
			hideSearchList();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_contacts);
		initViews();
		// initViews must run first, because readIntentExtras starts loadRecentContacts, which uses
		// tagView, loadingIndicator and recentAdapter.
		readIntentExtras();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The cancel icon is shown only while the box holds text.
		if (s.length() > 0) {
			searchCancelButton.setVisibility(View.VISIBLE);
		} else {
			searchCancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the chat intent from the tapped row of whichever list is visible. position includes
	 * list header views, so the header count is subtracted, and a tap on a header (negative index)
	 * is ignored. Only the search list blocks chatting with oneself, by matching both role id and
	 * uid against App.settings. When the contact has no role id, the roleid extra is taken from
	 * its role_type text: one marker text gives "1", a second gives "2" and anything else gives
	 * "3".
	 */
	private void openChat(int position) {
		Intent intent = new Intent(this, ChatMessageActivity.class);
		String roleId;
		String id;
		String roleType = null;
		if (searchListView.isShown()) {
			int index = position - searchListView.getHeaderViewsCount();
			if (index < 0) {
				return;
			}
			roleId = searchAdapter.getItem(index).getRole_id();
			id = searchAdapter.getItem(index).getUid();
			if (roleId != null && roleId.equals(App.settings.getRoleId()) && id.equals(App.settings.getUid())) {
				new MessageToast(this, "不能和自己聊天的~", Toast.LENGTH_SHORT);
				return;
			}
			if (roleId == null) {
				roleType = searchAdapter.getItem(index).getRole_type();
			}
		} else {
			int index = position - recentListView.getHeaderViewsCount();
			if (index < 0) {
				return;
			}
			roleId = recentAdapter.getItem(index).getRole_id();
			id = recentAdapter.getItem(index).getUid();
			if (roleId == null) {
				roleType = recentAdapter.getItem(index).getRole_type();
			}
		}
		if (roleId == null) {
			if (roleType.contains("业主")) {
				intent.putExtra("roleid", String.valueOf(1));
			} else if (roleType.contains("设计师")) {
				intent.putExtra("roleid", String.valueOf(2));
			} else {
				intent.putExtra("roleid", String.valueOf(3));
			}
		} else {
			intent.putExtra("roleid", roleId);
		}
		intent.putExtra("uid", id);
		// thumbUrl is set only by the confirm dialog in onItemClick, so on the direct path this
		// extra is null.
		intent.putExtra("thumUrl", thumbUrl);
		intent.putExtra("select_type", selectType);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}

	/**
	 * In select mode ("1"), the tapped contact's logo, username and role id are copied into
	 * selectedContact and shown in a confirmation dialog. Confirming takes the thumbnail URL from
	 * selectedContact, opens the chat and closes this screen. Any other selectType opens the chat
	 * at once. position is final because the dialog listener uses it later.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		if ("1".equals(selectType)) {
			if (searchListView.isShown()) {
				int index = position - searchListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				selectedContact.setLogo(searchAdapter.getItem(index).getLogo());
				selectedContact.setUsername(searchAdapter.getItem(index).getUsername());
				selectedContact.setRole_id(searchAdapter.getItem(index).getRole_id());
			} else {
				int index = position - recentListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				selectedContact.setLogo(recentAdapter.getItem(index).getLogo());
				selectedContact.setUsername(recentAdapter.getItem(index).getUsername());
				selectedContact.setRole_id(recentAdapter.getItem(index).getRole_id());
			}
			new SelectContactDialog(this, selectedContact, R.style.Dialog, new SelectContactDialog.ConfirmListener() {

				@Override
				public void onConfirm() {
					thumbUrl = selectedContact.getThumUrl();
					openChat(position);
					// finish runs right after startActivity, so this picker is removed and
					// returning from the chat does not come back to it.
					finish();
				}

				@Override
				public void onCancel() {
				}
			}).show();
		} else {
			openChat(position);
		}
	}

	/**
	 * Every close uses the slide-out-to-right exit transition, including the finish calls from the
	 * back button and the confirm dialog.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (!searching && v.getText().length() > 0) {
				searching = true;
				startSearch(v.getText());
			}
		}
		// Returning true consumes every editor action, so the keyboard's default handling never
		// runs for this field.
		return true;
	}

	/**
	 * Posts the user's uid and roleid to the recent-contacts endpoint. The reply is merged with a
	 * list stored in App.settings, using the endpoint URL as the key.
	 */
	private void loadRecentContacts() {
		showLoading();
		tagView.setText("最近联系人");
		RequestParams params = new RequestParams();
		params.add("uid", App.settings.getUid());
		params.add("roleid", App.settings.getRoleId());
		BaseApplication.httpUtils.requestSigned(ContactListActivity.this, HttpMethod.POST, "https://api.example/apiv1/contact/listRecent", params,
				new ResponseCallback<String>() {

					@Override
					public Object parseResponse(ResponseInfo<String> httpResponse) {
						Type type = new TypeToken<SelectContactData[]>() {
						}.getType();
						SelectContactData[] recentContacts = null;
						ArrayList<SelectContactData> cacheList = null;
						try {
							recentContacts = (SelectContactData[]) JsonUtils.fromJson(httpResponse.result, type);
							cacheList = (ArrayList<SelectContactData>) App.settings.getUserObject("https://api.example/apiv1/contact/listRecent",
									new TypeToken<ArrayList<SelectContactData>>() {
									}.getType());
							if (recentContacts != null && recentContacts.length > 0) {
								ArrayList<SelectContactData> list = new ArrayList<SelectContactData>();
								for (int i = 0; i < recentContacts.length; i++) {
									list.add(recentContacts[i]);
								}
								if (cacheList != null && cacheList.size() > 0) {
									// merge new contacts into the cached list
									for (SelectContactData data : list) {
										if (!cacheList.contains(data)) {
											cacheList.add(data);
										}
									}
								} else {
									return list;
								}
							} else {
								return cacheList;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return cacheList;
					}

					@Override
					public void onParsed(Object o) {
						hideLoading();
						// A non-null result replaces the field and the adapter's contents. A null
						// result, for example from a failed parse with no cache, shows the
						// parse-error toast.
						if (o != null) {
							ContactListActivity.this.recentContacts = (ArrayList<SelectContactData>) o;
							recentAdapter.clearItems();
							recentAdapter.addAllItems(recentContacts);
						} else {
							new MessageToast(ContactListActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onError(HttpResponse response, String error) {
						hideLoading();
						// On failure the cached list, if there is one, is still shown before the
						// error is reported.
						ContactListActivity.this.recentContacts = (ArrayList<SelectContactData>) App.settings.getUserObject(
								"https://api.example/apiv1/contact/listRecent", new TypeToken<ArrayList<SelectContactData>>() {
								}.getType());
						if (recentContacts != null && recentContacts.size() > 0) {
							recentAdapter.clearItems();
							recentAdapter.addAllItems(recentContacts);
						}
						// A null message, an unknown host or a timeout is treated as a connection
						// failure. Any other error is parsed as an ErrorData JSON body and its
						// message is shown; if that body cannot be parsed, the generic JSON-error
						// toast is shown instead.
						if (error == null
								|| (error.contains("java.net.UnknownHostException") || error.contains("timed out"))) {
							new MessageToast(ContactListActivity.this, getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData error_json = parser.fromJson(response.getErrorBody(), type);
								new MessageToast(ContactListActivity.this, error_json.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ContactListActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
							}
						}
					}
				});
	}

	/**
	 * The search list slides in before the request is sent, so it shows the just-emptied results
	 * while loading.
	 */
	private void searchContacts(CharSequence key) {
		showLoading();
		tagView.setText("搜索结果");
		showSearchList();
		RequestParams params = new RequestParams();
		params.add("roleid", App.settings.getRoleId());
		params.add("uid", App.settings.getUid());
		params.add("key", String.valueOf(key));
		BaseApplication.httpUtils.requestSigned(ContactListActivity.this, HttpMethod.POST, "https://api.example/apiv1/contact/search", params,
				new ResponseCallback<String>() {

					@Override
					public void onResponse(ResponseInfo<String> data) {
						hideLoading();
						// searching is reset on both success and error, so the next search can
						// start.
						searching = false;
						Gson parser = new Gson();
						Type type = new TypeToken<SelectContactData[]>() {
						}.getType();

						try {
							SelectContactData[] response = parser.fromJson(data.result, type);
							// Parsed results are appended to searchResults, which startSearch has
							// cleared, and then copied into the adapter. An empty array switches
							// the tag to the no-results text. If parsing fails, the adapter is
							// left as it was and the parse-error toast is shown.
							for (int i = 0; i < response.length; i++) {
								searchResults.add(response[i]);
							}
							searchAdapter.getItems().clear();
							searchAdapter.addAllItems(searchResults);
							if (searchResults != null && searchResults.size() > 0) {
								tagView.setText("搜索结果");
							} else {
								tagView.setText("无搜索结果");
							}
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(ContactListActivity.this, getResources().getString(R.string.success_service_json_error),
									Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onError(HttpResponse responseInfo, String errorMessage) {
						hideLoading();
						searching = false;
						// Errors are classified the same way as in the recent-contacts request.
						if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
							new MessageToast(ContactListActivity.this,
									getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData error = parser.fromJson(responseInfo.getErrorBody(), type);
								new MessageToast(ContactListActivity.this, error.error.getMessage(), Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(ContactListActivity.this, getResources().getString(R.string.failed_service_json_error),
										Toast.LENGTH_LONG);
							}
						}
					}
				});
	}

	/**
	 * Fills the adapter from searchResults and slides the search list in from the top. Nothing
	 * happens when the list is already visible or a slide is running.
	 */
	private void showSearchList() {
		if (animating) {
			return;
		}
		if (!searchListView.isShown()) {
			searchAdapter.clearItems();
			searchAdapter.addAllItems(searchResults);
			Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
			slideIn.setAnimationListener(new Animation.AnimationListener() {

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
					// As in hideSearchList, the swap is posted, and the recent list is hidden only
					// after the search list has finished sliding in.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							recentListView.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			searchListView.startAnimation(slideIn);
		}
	}

	/**
	 * The spin animation starts only when the indicator is hidden, so repeated calls do not
	 * restart it. hideLoading uses the matching isShown check.
	 */
	private void showLoading() {
		if (!loadingIndicator.isShown()) {
			loadingIndicator.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.updating);
			loadingIndicator.startAnimation(anim);
		}
	}

	private void hideLoading() {
		if (loadingIndicator.isShown()) {
			loadingIndicator.clearAnimation();
			loadingIndicator.setVisibility(View.GONE);
		}
	}

}
