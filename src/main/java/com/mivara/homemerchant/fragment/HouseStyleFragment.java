/*
 * Gathers a house type, a style, district, area, an optional title and an optional cover photo for
 * a new project, then passes them to the CreateProject host. newInstance puts the host in a field
 * and the two option lists in the bundle, and onActivityCreated reads them back. Two checkboxes
 * open a dropdown whose selection and dismissal come back to this fragment. houseTypeOpen and
 * styleTypeOpen record which checkbox is active. Layout resizes are posted to resizeHandler, so a
 * dropdown requested while the keyboard is up opens once it closes. The photo area previews the
 * chosen cover or, with none, asks for camera and storage permission and opens a picker;
 * onActivityResult takes the returned image as the cover.
 */
package com.mivara.homemerchant.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.CreateProject;
import com.mivara.homemerchant.activity.PhotoViewActivity;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.data.DataPhotoView;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.DisplayUtils;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.AvatarPickerDialog;
import com.mivara.homemerchant.widget.DropDownPopupWindow;
import com.mivara.homemerchant.widget.MessageToast;
import com.mivara.homemerchant.widget.ResizeLinearLayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HouseStyleFragment extends BaseFragment implements View.OnClickListener, DropDownPopupWindow.OnItemSelectedListener, PopupWindow.OnDismissListener {

    /**
     * 选择工程样式
     */

    private View rootView;
    private LayoutInflater inflater;
    private TextView houseTypeText;
    private TextView styleText;
    private CheckBox houseTypeCheck;
    private CheckBox styleCheck;
    private CreateProject project;
    private AvatarPickerDialog photoPopup;
    private ImageView coverImage;
    private ArrayList<String> houseList;
    private ArrayList<String> styleList;
    private RelativeLayout photoLayout;
    private View scrollView;
    private EditText areaInput;
    private EditText districtInput;
    private DropDownPopupWindow dropdownPopup;

    private TextView titleText;
    private EditText titleInput;
    private TextView coverText;
    private TextView coverTextBg;
    private TextView roomText;
    private TextView districtText;
    private TextView areaText;
    private TextView modifyButton;
    private Button nextButton;
    /**
     * Path of the cover image. It stays null until onActivityResult receives an image, and it is
     * passed on as it is when creating the project.
     */
    private String photoPath;

	private ResizeLinearLayout resizeLayout;

    /**
     * Set when its checkbox is tapped and cleared in onDismiss. The resize handler reopens the
     * dropdown for whichever of the two flags is still set.
     */
    private boolean houseTypeOpen;
    private boolean styleTypeOpen;

    private boolean keyboardVisible =false;

    /**
     * arg1 1 means the layout grew or kept its height, read as keyboard hidden; 2 means it shrank.
     * On hiding, each open flag reopens its dropdown with the matching list.
     */
    private Handler resizeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if(msg.arg1 == 1){
                    keyboardVisible = false;
                    if(houseTypeOpen){
                        showPopup(dropdownPopup, houseTypeCheck, houseList);
                    }
                    if(styleTypeOpen){
                        showPopup(dropdownPopup, styleCheck, styleList);
                    }
                }else{
                    keyboardVisible =true;
                }
            }
            return true;
        }
    });

    /**
     * Runs once per rootView, only right after inflation in onCreateView.
     */
    private void initViews() {

        photoLayout = (RelativeLayout) rootView.findViewById(R.id.pohoto_layout);
        scrollView = rootView.findViewById(R.id.scroll_view);
        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.create_parent);
        areaInput = (EditText) rootView.findViewById(R.id.area_et);
        districtInput = (EditText) rootView.findViewById(R.id.district_name_et);
        coverImage = (ImageView) rootView.findViewById(R.id.cover_image);
        nextButton = (Button) rootView.findViewById(R.id.create_next);

        houseTypeCheck = (CheckBox) rootView.findViewById(R.id.house_type_cb);
        styleCheck = (CheckBox) rootView.findViewById(R.id.style_type_cb);
        titleInput = (EditText) rootView.findViewById(R.id.title_type_cb);
        districtText = (TextView) rootView.findViewById(R.id.district_text);
        houseTypeText = (TextView) rootView.findViewById(R.id.house_type_text);
        areaText = (TextView) rootView.findViewById(R.id.area_text);
        roomText = (TextView) rootView.findViewById(R.id.room_text);
        styleText = (TextView) rootView.findViewById(R.id.style_text);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        coverText = (TextView) rootView.findViewById(R.id.cover_text);
        coverTextBg = (TextView) rootView.findViewById(R.id.cover_text_bg);
        modifyButton = (TextView) rootView.findViewById(R.id.modify_btn);

        TextStyleUtils.applyAltFont(new TextView[]{areaInput, areaText, districtInput, districtText,
                coverText, coverTextBg, nextButton,
                houseTypeCheck, houseTypeText, styleText, styleCheck, titleText, titleInput, modifyButton});

        nextButton.setOnClickListener(this);
        houseTypeCheck.setOnClickListener(this);
        styleCheck.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        // Returns false so scrolling still gets the touch; the listener only closes the keyboard.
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
				// A height of 900 against an old height of 1500 gives 2 (keyboard shown); 1500
				// against 900 gives 1.
				int change = h < oldh? 2 : 1;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				resizeHandler.sendMessage(msg);
            }
        });
    }

    private void afterViewsInit(){

    }

    /**
     * A public no-argument constructor is needed for framework recreation. project is then
     * recovered from the host in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public HouseStyleFragment(){
    }
    /**
     * project goes into the field. The lists travel in the bundle under the keys that onActivityCreated reads
     * back.
     */
    public static HouseStyleFragment newInstance(ArrayList<String> styleList, ArrayList<String> houseList, CreateProject project){
        HouseStyleFragment fragment = new HouseStyleFragment();
        fragment.project = project;

        Bundle bundle = new Bundle();
        bundle.putSerializable("styleList",styleList);
        bundle.putSerializable("houseList",houseList);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds a new window with this fragment as listener when none is passed, then shows at most
     * 4.5 rows anchored to the tapped checkbox.
     */
    private void showPopup(DropDownPopupWindow popup, CheckBox cb, List<String> list){

        if(popup == null){
            popup = new DropDownPopupWindow(getActivity(), cb, list, this, this);
        }
        popup.setMaxVisibleItems(4.5f);
        popup.showAtAnchor(cb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and reuses rootView, keeping what the user already entered.
        if(rootView == null){
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_create_pro3, null);
            initViews();
        }

        // The cached view may still sit in a previous container. It is removed from there because
        // a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }
    @Override
    public void onItemSelected(Object item) {
        // The styleTypeOpen flag decides the target. If it is not set, the pick counts as a house
        // type. The checkbox text is also updated because create_next reads its values from the
        // checkbox texts.
        if(styleTypeOpen){
            project.selectHouseStyle((String) item);
            styleCheck.setText((String) item);
        }else{
            project.selectHouseType((String) item);
            houseTypeCheck.setText((String) item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_next:
                // District, area, style and house type must be non-empty. The title and photoPath
                // are not checked, so either may be empty or null when passed to
                // uploadCoverAndCreate.
                String district = districtInput.getText().toString();
                String area = areaInput.getText().toString();
                String title = titleInput.getText().toString();
                String proStyle = styleCheck.getText().toString();
                String houseLayout = houseTypeCheck.getText().toString();

                if(TextUtils.isEmpty(district) || TextUtils.isEmpty(area) || TextUtils.isEmpty(proStyle) || TextUtils.isEmpty(houseLayout)){
                    new MessageToast(getActivity(), "请正确填写！", Toast.LENGTH_SHORT);
                    return;
                }else
                project.uploadCoverAndCreate(photoPath, district, area, title);
                break;
            case R.id.house_type_cb:
                // The flag is set before the branch so that, if the keyboard is up, the resize
                // handler can open this dropdown after hiding.
                houseTypeOpen = true;
                if(keyboardVisible){
                    hideKeyboardFrom(project);
                }else {
                    showPopup(dropdownPopup, houseTypeCheck, houseList);
                }
                break;
            case R.id.style_type_cb:
                styleTypeOpen = true;
                if(keyboardVisible){
                    hideKeyboardFrom(project);
                }else {
                    showPopup(dropdownPopup, styleCheck, styleList);
                }
                break;
			case R.id.pohoto_layout:
                 // With a cover chosen, opens the viewer on a one-image list at position 0 and
                 // breaks out. Without one, control falls through into the modify_btn case below.
                 if(!TextUtils.isEmpty(photoPath)){
                     Intent intent =new Intent(getActivity(),PhotoViewActivity.class);
                     ArrayList<String> imgList = new ArrayList<>();
                     imgList.add(photoPath);
                     DataPhotoView photoViewDatas = new DataPhotoView();
                     photoViewDatas.setImageLists(imgList);
                     photoViewDatas.setPosition(0);
                     photoViewDatas.setIsHide(true);
                     intent.putExtra("DataPhotoViewDatas",photoViewDatas);
                     getActivity().startActivity(intent);
                     getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                     break;
                 }
                 // no cover chosen yet: fall through to pick one
            case R.id.modify_btn:
                // requestEachCombined emits one Permission for all three. It is granted only when
                // every permission is granted, and it flags a rationale when any denial may still
                // be asked again. Otherwise the help dialog is shown. The picker dialog is created
                // once and reused.
                RxPermissions rxPermissions = new RxPermissions(HouseStyleFragment.this);
                rxPermissions
                        .requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribe(new io.reactivex.functions.Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    if(photoPopup == null){
                                        photoPopup = new AvatarPickerDialog(getActivity(), rootView, null, null);
                                    }
                                    photoPopup.show(rootView);
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                } else {
                                    AppUtil.showHelpDialog(getActivity());
                                }
                            }
                        });
                break;
        }
    }


    @Override
    public void onDismiss() {
        if(styleTypeOpen){
            styleTypeOpen = false;
            styleCheck.setChecked(false);
        }else{
            houseTypeOpen = false;
            houseTypeCheck.setChecked(false);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the host activity when the field was not set by newInstance.
        if(project == null && getActivity() instanceof CreateProject){
            project = (CreateProject) getActivity();
        }
        styleList = (ArrayList<String>) getArguments().getSerializable("styleList");
        houseList = (ArrayList<String>) getArguments().getSerializable("houseList");
        afterViewsInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 13 and a non-null Intent are handled.
        if(requestCode != 13 || data == null){
            return;
        }

        ArrayList<PhotoChooseData> imgList = (ArrayList<PhotoChooseData>) data.getSerializableExtra("imgList");

        // Only the first image of the list is used. The placeholder is hidden, and the image is
        // sized to the photo area's measured width.
        if(imgList != null && imgList.size() > 0){
            coverTextBg.setVisibility(View.GONE);

            int photoLayoutW = photoLayout.getMeasuredWidth();

            photoPath = imgList.get(0).getFilePath();
            DisplayUtils.displayImageWidthFlag(coverImage, photoPath, photoLayoutW, true);

        }
    }
}
