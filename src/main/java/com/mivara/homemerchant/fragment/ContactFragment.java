/*
 * Collects a contact (user name), a price and a deploy type for a new project, and hands them to
 * the CreateProject host. newInstance puts the host in a field and the other inputs in the bundle.
 * onActivityCreated reads them back and fills the inputs, while the views themselves are built
 * once in onCreateView and reused afterwards. Layout resizes are posted to resizeHandler to track
 * whether the soft keyboard is up. Opening the type dropdown and submitting both wait for the
 * keyboard to go away before they act. Picking a suggestion copies the user name, role id and uid
 * to the host, and picking a dropdown item stores a one-based deploy type there.
 */
package com.mivara.homemerchant.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CreateProject;
import com.mivara.homemerchant.adapter.ContactSearchAdapter;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeLinearLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ContactFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DropDownPopupWindow.OnItemSelectedListener {

    /**
     * 创建工程
     */


    private View rootView;
    private LayoutInflater inflater;
    private TextView proNameTag2;
    private TextView constructionTag;
    private AutoCompleteTextView userNameInput;
    private EditText proPriceInput;
    private Button nextButton;
    private CreateProject project;
    private ContactSearchAdapter contactAdapter;
    private String orderNum;
    private CheckBox constructionCheck;
    private ArrayList<SelectContactData> contacts;
    private TextView userNameTag;
    private TextView proNameTag;
    private TextView proNameText;
    /**
     * Starts empty so that showPopup and onItemSelected have a list before onActivityCreated
     * replaces it with the one from the arguments.
     */
    private ArrayList<String> deployList = new ArrayList<>();
    private DropDownPopupWindow popup;
    /**
     * Stays -1 until a dropdown item is picked, and the create_next check rejects negative values.
     * onItemSelected stores position plus one, so any pick makes it 0 or more.
     */
    private int selectedIndex = -1;
    private View scrollView;
    /**
     * Set when the type checkbox is tapped while the keyboard is up. The handler then opens the
     * dropdown once a resize reports the keyboard gone.
     */
    private boolean popupPending;
    /**
     * Inferred only from layout resizes, not queried from the input method.
     */
    private boolean keyboardVisible =false;
    private ResizeLinearLayout resizeLayout;

    /**
     * Takes the messages built in onResize, where what is 1 and arg1 is the direction. arg1 1
     * means the layout grew or kept its height and is taken as keyboard hidden; 2 means it shrank.
     * The work runs as a queued message rather than inside the resize callback.
     */
    private Handler resizeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if(msg.arg1 == 1){
                    keyboardVisible = false;
                    if(popupPending){
                        popupPending = false;
                        showPopup(popup, constructionCheck, deployList);
                    }
                }else{
                    keyboardVisible =true;
                }
            }
            return true;
        }
    });

    /**
     * Stores the price first, then asks the host to verify the user name. If the keyboard is up,
     * it is hidden and verification waits 500 ms. The user name text is read when the delayed
     * Runnable runs, not when submit is called.
     */
    private void submit() {
        project.setPrice(proPriceInput.getText().toString());
        if(keyboardVisible){
            Handler handler = new Handler();
            hideKeyboardFrom(project);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    project.verifyUsername(userNameInput.getText().toString());
                }
            }, 500);
        }else{
            project.verifyUsername(userNameInput.getText().toString());
        }
    }

    /**
     * Needs orderNum and contacts, so it runs only after onActivityCreated has read the arguments.
     * A threshold of 1 makes suggestions appear after the first typed character.
     */
    private void setupInputs() {
        proNameText.setText(orderNum);
        contactAdapter = new ContactSearchAdapter(getActivity(), contacts);
        userNameInput.setThreshold(1);
        userNameInput.setAdapter(contactAdapter);
        userNameInput.setOnItemClickListener(this);
        // Role id "2" and "3" each get their own label text; any other role keeps the text from
        // the layout.
        if(App.settings.getRoleId().equals(String.valueOf(2))){
            constructionTag.setText("服务类型");
        }else if(App.settings.getRoleId().equals(String.valueOf(3))){
            constructionTag.setText("施工类型");
        }

    }

    /**
     * Runs once per rootView, because onCreateView calls it only right after inflating.
     */
    private void initViews() {

        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.create_parent);

        scrollView = rootView.findViewById(R.id.scroll_view);
        proNameTag2 = (TextView) rootView.findViewById(R.id.pro_name_tag);
        proNameText = (TextView) rootView.findViewById(R.id.pro_name_ed);
        userNameTag = (TextView) rootView.findViewById(R.id.user_name_tag);
        proNameTag = (TextView) rootView.findViewById(R.id.pro_price_tag);
        constructionTag = (TextView) rootView.findViewById(R.id.construction_tag);
        userNameInput = (AutoCompleteTextView) rootView.findViewById(R.id.user_name_ed);
        proPriceInput = (EditText) rootView.findViewById(R.id.pro_price_ed);
        nextButton = (Button) rootView.findViewById(R.id.create_next);
        constructionCheck = (CheckBox) rootView.findViewById(R.id.construction_cb);

        TextStyleUtils.applyAltFont(new TextView[]{ proNameTag2, constructionTag, constructionCheck,
                proNameText, userNameTag, proNameTag, userNameInput, proPriceInput, nextButton});

        nextButton.setOnClickListener(this);
        constructionCheck.setOnClickListener(this);

        // Returns false so the scroll view still receives the touch; the listener only closes the
        // keyboard.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(keyboardVisible){
                    hideKeyboardFrom(project);
                }
                return false;
            }
        });

        resizeLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A height of 1200 against an old height of 1800 gives 2 (shrunk, keyboard shown).
                // 1800 against 1200 gives 1, and equal heights also give 1.
                int change = h < oldh? 2 : 1;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = change;
                resizeHandler.sendMessage(msg);
            }
        });
    }
    /**
     * A public no-argument constructor is needed when the framework recreates the fragment. In
     * that case project is not set, and onActivityCreated falls back to the host activity.
     */
    @SuppressLint("ValidFragment")
    public ContactFragment(){
    }

    /**
     * project is set on the field, not in the bundle. The bundle keys must match those read back
     * in onActivityCreated, including the spelling "selectContectDatas".
     */
    public static ContactFragment newInstance(String proName, ArrayList<SelectContactData> contactData, ArrayList<String> deployList, CreateProject project){
        ContactFragment fragment = new ContactFragment();
        fragment.project = project;

        Bundle bundle = new Bundle();
        bundle.putString("orderNum",proName);
        bundle.putSerializable("selectContectDatas",contactData);
        bundle.putSerializable("deployList",deployList);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * When no window is passed, builds a new one with this fragment as a listener and a dismiss
     * listener that unchecks the checkbox. Either way it caps the visible rows at 4.5 and anchors
     * the window to the checkbox.
     */
    private void showPopup(final DropDownPopupWindow popup, final CheckBox cb, List<String> deployList){

        if(popup == null){
            DropDownPopupWindow newPopup = new DropDownPopupWindow(getActivity(), cb, deployList, null, this);
            newPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cb.setChecked(false);
                }
            });
            newPopup.setMaxVisibleItems(4.5f);
            newPopup.showAtAnchor(cb);
        }else{
            popup.setMaxVisibleItems(4.5f);
            popup.showAtAnchor(cb);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates only the first time, so later calls return the same views with their typed text
        // kept.
        if(rootView == null){
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_create_pro, null);
            initViews();
        }

        // A view can have only one parent. The cached rootView is detached from its old container
        // before being returned, or adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }

        return rootView;
    }
    @Override
    public void onItemSelected(Object item) {
        // Third item, index 2, gives deploy type 3. An item missing from the list gives indexOf
        // -1, so the type is 0.
        selectedIndex = deployList.indexOf(item);
        selectedIndex++;
        project.setDeployType(selectedIndex);
        constructionCheck.setText( (String)item );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_next:
                // Requires the order number from the arguments, a typed user name, a price, and a
                // picked deploy type.
                if( TextUtils.isEmpty(orderNum) || TextUtils.isEmpty(userNameInput.getText()) ||
                        TextUtils.isEmpty(proPriceInput.getText()) || selectedIndex < 0){
                    new MessageToast(getActivity(), "请正确填写！", Toast.LENGTH_SHORT);
                }else{
                    submit();
                }
                break;
            case R.id.construction_cb:
                // The dropdown is not shown yet; the resize handler opens it after the layout
                // grows back.
                if(keyboardVisible){
                    hideKeyboardFrom(project);
                    popupPending = true;
                }else {
                    showPopup(popup, constructionCheck, deployList);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Copies the suggestion's user name, role id and uid to the host. Typing a name without
        // picking a suggestion leaves the role id and uid on the host unchanged.
        SelectContactData data = contactAdapter.getItem(position);
        userNameInput.setText(data.getUsername());

        project.setUsername(data.getUsername());
        project.setRoleId(data.getRole_id());
        project.setUid(data.getUid());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance, under the same keys.
        orderNum = getArguments().getString("orderNum");
        contacts = (ArrayList<SelectContactData>) getArguments().getSerializable("selectContectDatas");
        deployList = (ArrayList<String>)getArguments().getSerializable("deployList");
        // Covers the case where the field is empty, such as after the no-argument constructor was
        // used.
        if(project == null && getActivity() instanceof CreateProject){
            project = (CreateProject) getActivity();
        }
        // Runs after the arguments are read, because it uses orderNum and contacts.
        setupInputs();
    }
}
