/*
 * Lets the user pick chat contacts from three lists: a remote search result, a stored recent list
 * and the already-chosen list. Two radio buttons switch between the candidate pane and the chosen
 * pane. Contacts the caller passes in through the intent are merged into the stored recent list.
 * Every tap in any list goes through toggleContact, which keeps selectedList, intentList and
 * recentList in step and then redraws the adapters. Search replies are JSON arrays that fill the
 * search list. Commit either opens a chat with the single chosen contact, when only one is
 * allowed, or returns the chosen list to the caller.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.callback.ResponseCallback;
import lib.net.http.request.RequestParams;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.client.RequestTypes.HttpMethod;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.adapter.ContactAdapter;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.base.BaseApplication;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.LimitDialog;
import com.mivara.homemerchant.widget.ListViewExt;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择聊天对象
 */
public class SelectContactActivity extends BaseActivity implements
        TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    private TextView title, commit, result, recent, selected;
    private ImageView back, deleteText, search;
    private RadioButton leftRadio, rightRadio;// 待选择项的两个按钮
    private EditText search_et; // 搜索框
    private ListViewExt searchListView, recentListView, selectedListView;// 待选联系人，最近聊天对象，已选列表
    private ContactAdapter searchAdapter, recentAdapter, selectedAdapter;// 搜索结果，最近对象，已选择适配器
    /**
     * searchList is only appended to by each search reply, so it must be emptied before every new
     * request. selectedList drives the commit count and the contents of the chosen-list adapter.
     */
    private ArrayList<SelectContactData> recentList, selectedList,
            searchList;// 最近联系列表，已选列表，搜索列表
    /**
     * Holds the contacts handed in through the "selectedList" extra plus those picked here. It
     * stays null when no such extra is given, until the first pick creates it. Its entries are the
     * same objects that selectedList and recentList hold.
     */
    private ArrayList<SelectContactData> intentList;// 已选列表
    private LinearLayout ll_content, recent_title, ll_left;// 搜索结果，最近列表，待选择列表
    private LinearLayout selected_layout;
    private RadioGroup radioGroup;

    /**
     * 隐藏软件盘
     */
    @Override
    public void hideKeyboard() {
        // Does nothing when no view has focus, because the focused view's window token is needed
        // to close the keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run after findViewById, because it fills the adapters and the commit label
        // that are created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);
        findViewById();
        setListener();
        initData();
    }

    /**
     * 初始化
     */
    private void findViewById() {
        // A no-argument overload of the framework lookup. It binds every view, applies the
        // alternate font, shows the back, commit and title views and sets the keyboard action to
        // search. It also gives each of the three lists its own ContactAdapter.
        title = (TextView) findViewById(R.id.title);
        commit = (TextView) findViewById(R.id.commit);
        result = (TextView) findViewById(R.id.result);
        recent = (TextView) findViewById(R.id.recent);
        selected = (TextView) findViewById(R.id.selected);

        search_et = (EditText) findViewById(R.id.content);
        back = (ImageView) findViewById(R.id.back);
        deleteText = (ImageView) findViewById(R.id.search_cancel);
        search = (ImageView) findViewById(R.id.search);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        leftRadio = (RadioButton) findViewById(R.id.left_radio);
        rightRadio = (RadioButton) findViewById(R.id.right_radio);

        searchListView = (ListViewExt) findViewById(R.id.result_listview);
        recentListView = (ListViewExt) findViewById(R.id.recent_listview);
        selectedListView = (ListViewExt) findViewById(R.id.selected_listview);

        ll_content = (LinearLayout) findViewById(R.id.result_layout);
        recent_title = (LinearLayout) findViewById(R.id.recent_layout);
        selected_layout = (LinearLayout) findViewById(R.id.selected_layout);
        ll_left = (LinearLayout) findViewById(R.id.left_layout);
        TextStyleUtils.applyAltFont(new TextView[]{title, commit, result, recent, selected, search_et, leftRadio, rightRadio});
        back.setVisibility(View.VISIBLE);
        commit.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.select_contact);
        search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchAdapter = new ContactAdapter(this);
        searchListView.setAdapter(searchAdapter);
        recentAdapter = new ContactAdapter(this);
        recentListView.setAdapter(recentAdapter);
        selectedAdapter = new ContactAdapter(this);
        selectedListView.setAdapter(selectedAdapter);

    }

    private void setListener() {
        // Clicks, list taps, the keyboard search action, text edits and radio changes all come
        // back to this activity, and each handler tells the sources apart by view id.
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        search.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        searchListView.setOnItemClickListener(this);
        recentListView.setOnItemClickListener(this);
        selectedListView.setOnItemClickListener(this);
        search_et.setOnEditorActionListener(this);
        search_et.addTextChangedListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Defaults to App.retryDelay and is replaced by the "maxContactNum" intent extra when present.
     * A value of 1 makes commit open a chat directly instead of returning a result.
     */
    private int maxContactNum = App.retryDelay; // 最多可加入个数

    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        // The three lists start empty, so later steps can add to them even when the intent and
        // storage supply nothing.
        recentList = new ArrayList<SelectContactData>();
        searchList = new ArrayList<SelectContactData>();
        selectedList = new ArrayList<SelectContactData>();

        maxContactNum = getIntent().getIntExtra("maxContactNum",
                maxContactNum);
        intentList = (ArrayList<SelectContactData>) getIntent()
                .getSerializableExtra("selectedList");

        // Contacts chosen by the caller go into both selectedList and the chosen-list adapter, and
        // the label shows the count. For example, three passed in with a limit of five gives the
        // commit text followed by (3/5).
        if (intentList != null && intentList.size() > 0) {
            selectedList.addAll(intentList);
            selectedAdapter.addAllItems(intentList);
            commit.setText(getString(R.string.commit) + "("
                    + selectedList.size() + "/" + maxContactNum + ")");
        }
        // The recent list is read from per-user storage under the recent-contacts endpoint key,
        // and a null result is replaced by an empty list below.
        recentList = (ArrayList<SelectContactData>) App.settings
                .getUserObject("https://contacts.example/apiv1/contact/listRecent",
                        new TypeToken<ArrayList<SelectContactData>>() {
                        }.getType());
        if (recentList == null) {
            recentList = new ArrayList<SelectContactData>();
        }
        syncRecentSelection(); // 同步新增选择的联系人至recentList中
        // The merged list is written back at once, so the stored recent list also includes the
        // contacts passed in by the caller.
        App.settings
                .saveUserObject("https://contacts.example/apiv1/contact/listRecent",
                        recentList,
                        new TypeToken<ArrayList<SelectContactData>>() {
                        }.getType());
        // The recent heading is shown only when there is at least one recent contact.
        if (recentList != null && recentList.size() > 0) {
            recentAdapter.addAllItems(recentList);
            recent_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 两个按钮界面切换（选择待选择联系人和已选择联系人）
     *
     * @param group
     *            :RadioGroup
     * @param checkedId
     *            ：radio id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The left button shows the ll_left pane and hides the chosen list, and the right button
        // does the reverse. Any other id is ignored.
        switch (checkedId) {
        case R.id.left_radio:
            ll_left.setVisibility(View.VISIBLE);
            selected_layout.setVisibility(View.GONE);
            break;
        case R.id.right_radio:
            ll_left.setVisibility(View.GONE);
            selected_layout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_cancel:
            // Emptying the text fires afterTextChanged, which hides this clear icon again.
            search_et.setText("");
            break;
        case R.id.back:
            // Back returns result code 2 with no data, unlike commit.
            setResult(2);
            this.finish();
            break;
        case R.id.search:
            // An empty query sends no request.
            if (search_et.getText().length() > 0) {
                resetSearch(search_et.getText());
            }
            break;
        case R.id.commit:
            Intent intent = new Intent();
            // With a limit of one and a contact chosen, commit starts the chat itself. Otherwise
            // the chosen list, which may be empty, goes back with result code 0.
            if (selectedList != null && selectedList.size() > 0
                    && maxContactNum == 1) {
                // A missing role id is derived from the role type text: containing 业主 gives "1",
                // containing 设计师 gives "2", and anything else gives "3". For example, a role type
                // of 设计师 sends roleid "2".
                if (selectedList.get(0).getRole_id() == null) {
                    String role_type = selectedList.get(0).getRole_type();
                    if (role_type.contains("业主")) {
                        intent.putExtra("roleid", String.valueOf(1));
                    } else if (role_type.contains("设计师")) {
                        intent.putExtra("roleid", String.valueOf(2));
                    } else {
                        intent.putExtra("roleid", String.valueOf(3));
                    }
                } else {
                    intent.putExtra("roleid", selectedList.get(0).getRole_id());
                }
                intent.putExtra("uid", selectedList.get(0).getUid());
                intent.setClass(this, ChatMessageActivity.class);
                startActivity(intent);
            } else {
                intent.putExtra("contactList", selectedList);
                setResult(0, intent);
            }
            // finish runs on both branches, so this screen closes even after the chat has been
            // started.
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Each list passes its own adapter's items, so position always indexes the list that was
        // tapped.
        switch (parent.getId()) {
        case R.id.result_listview:
            toggleContact(searchAdapter.getItems(), position);
            break;
        case R.id.recent_listview:
            toggleContact(recentAdapter.getItems(), position);
            break;
        case R.id.selected_listview:
            toggleContact(selectedAdapter.getItems(), position);
            break;
        }
    }

    /**
     * Created on the first over-limit tap and reused afterwards.
     */
    private LimitDialog limitDialog;

    /**
     * 切换选择和取消选择
     *
     * @param list
     *            : 数据列表
     * @param position
     *            : 所点击项position
     */
    private void toggleContact(List<SelectContactData> list, int position) {
        SelectContactData contact = list.get(position);
        if (contact.isSelect()) {
            // 取消已选并删除
            contact.toggle();
            // A deselected contact is dropped from all three lists and put back at the end of
            // recentList with its flag cleared, so it can be picked again from there.
            selectedList.remove(contact);
            intentList.remove(contact);
            recentList.remove(contact);
            contact.setSelect(false);
            recentList.add(contact);
            // With nothing chosen, the count is dropped from the label instead of showing (0/max).
            if (selectedList.size() == 0) {
                commit.setText(getString(R.string.commit));
            } else {
                commit.setText(getString(R.string.commit) + "("
                        + selectedList.size() + "/" + maxContactNum + ")");
            }
        } else {
            // The limit counts everything in selectedList, including contacts passed in by the
            // caller. At the limit a tap only shows the dialog and changes nothing; for example,
            // with a limit of 5 and 5 chosen, a sixth is refused.
            if (selectedList.size() >= maxContactNum) {
                if (limitDialog == null) {
                    limitDialog = new LimitDialog(this, R.style.Dialog,
                            maxContactNum);
                }
                limitDialog.show();
                return;
            } else {
                contact.toggle();
                contact.setSelect(true);
                // Contacts passed in by the caller are already in selectedList, but
                // syncRecentSelection cleared their flag. Picking one again only restores the flag
                // and redraws, so selectedList gets no duplicate and the label keeps its count.
                if (intentList != null && intentList.contains(list.get(position))) {
                    refreshAdapters();
                    return;
                }
                // A new pick is recorded in both selectedList and intentList, and intentList is
                // created first if the caller supplied none.
                selectedList.add(contact);
                if (intentList == null) {
                    intentList = new ArrayList<SelectContactData>();
                }
                intentList.add(contact);
                commit.setText(getString(R.string.commit) + "("
                        + selectedList.size() + "/" + maxContactNum + ")");
            }
        }
        refreshAdapters();
    }

    /**
     * 刷新 adapters
     */
    private void refreshAdapters() {
        // The search and recent adapters are only redrawn, because the toggled contact's flag
        // changed in place. The chosen adapter's items are rebuilt from selectedList, since
        // entries were added or removed.
        searchAdapter.notifyDataSetChanged();
        recentAdapter.notifyDataSetChanged();
        selectedAdapter.getItems().clear();
        selectedAdapter.getItems().addAll(selectedList);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * 获取数据
     *
     * @param s
     */
    private void requestSearch(CharSequence s) {
        RequestParams params = new RequestParams();
        // The typed key is sent as a signed POST together with the current user's role id and uid.
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        params.add("key", String.valueOf(s));
        BaseApplication.httpUtils.requestSigned(this, HttpMethod.POST,
                "https://contacts.example/apiv1/contact/search", params,
                new ResponseCallback<String>() {
                    @Override
                    public void onError(HttpResponse response, String msg) {
                        // A null message, an unknown host or a timeout counts as no connection.
                        // Anything else is treated as a server error whose body is parsed as
                        // ErrorData.
                        if (msg == null || msg.contains("java.net.UnknownHostException")
                                || msg.contains("timed out")) {
                            new MessageToast(
                                    SelectContactActivity.this,
                                    SelectContactActivity.this.getResources()
                                            .getString(
                                                    R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            Gson parser = new Gson();
                            Type typeRef = new TypeToken<ErrorData>() {
                            }.getType();
                            // If the error body can't be parsed into an ErrorData with a message,
                            // a generic JSON-error toast is shown instead.
                            try {
                                ErrorData mError = parser.fromJson(
                                        response.getErrorBody(), typeRef);
                                new MessageToast(SelectContactActivity.this,
                                        mError.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(SelectContactActivity.this,
                                        SelectContactActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onResponse(
                            ResponseInfo<String> responseInfo) {
                        // The reply is parsed as a JSON array of contacts and appended to
                        // searchList, which resetSearch emptied before the request. The adapter is
                        // cleared first, so only this query's results are shown.
                        Gson parser = new Gson();
                        Type typeRef = new TypeToken<SelectContactData[]>() {
                        }.getType();
                        try {
                            SelectContactData[] mResult = parser
                                    .fromJson(responseInfo.result,
                                            typeRef);
                            for (int i = 0; i < mResult.length; i++) {
                                searchList.add(mResult[i]);
                            }
                            searchAdapter.getItems().clear();
                            searchAdapter.addAllItems(searchList);
                            ll_content.setVisibility(View.VISIBLE);
                            // The left radio label reports whether anything was found, and
                            // checking it switches to the candidate pane through onCheckedChanged.
                            if (searchList != null && searchList.size() > 0) {
                                leftRadio.setText("搜索结果");
                            } else {
                                leftRadio.setText("无搜索结果");
                            }
                            recent.setVisibility(View.VISIBLE);
                            leftRadio.setChecked(true);
                        } catch (Exception e) {
                            // When the reply can't be parsed, the adapter keeps its previous
                            // contents and a parse-error toast is shown.
                            e.printStackTrace();
                            new MessageToast(SelectContactActivity.this,
                                    SelectContactActivity.this.getResources()
                                            .getString(
                                                    R.string.success_service_json_error),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 重新设置搜索数据
     *
     * @param s
     */
    private void resetSearch(CharSequence s) {
        hideKeyboard(); // 隐藏软件盘
        // Clearing here is required because the reply handler only appends to searchList.
        searchList.clear();
        requestSearch(s);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action with non-empty text starts a search. True is returned
        // for every action, so the editor never handles the action itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v.getText().length() > 0) {
                resetSearch(v.getText());
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear icon is visible only while the box holds text.
        if (s.length() > 0) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * 同步RecentList 内部的已选项
     */
    public void syncRecentSelection() {
        // Each contact passed in by the caller is moved to the end of recentList, or appended if
        // absent, with its flag cleared. For example, recent [A, B, C] with B passed in becomes
        // [A, C, B]. Nothing happens when no list was passed in.
        if (intentList != null) {
            for (SelectContactData contact : intentList) {
                if (recentList.contains(contact)) {
                    recentList.remove(contact);
                    contact.setSelect(false);
                    recentList.add(contact);
                } else {
                    contact.setSelect(false);
                    recentList.add(contact);
                }
            }
        }
    }

    /**
     * 动画
     */
    @Override
    public void finish() {
        // Every close, whether by back or by commit, uses the slide-out-to-right animation.
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }
}
