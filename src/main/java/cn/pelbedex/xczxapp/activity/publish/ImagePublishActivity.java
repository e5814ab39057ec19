/*
 * Lets a user publish a photo album: the user fills in text fields, picks tags, a category and an
 * activity, and chooses up to nine images, then the album is created on the server and the images
 * are uploaded one after another. When the screen opens, two GET requests load the activity list
 * and the custom tags, and their responses land in httpListener, which tells them apart by the
 * what code. Tapping publish copies the form into fields and posts createAlbum. A successful
 * create stores album_id and starts uploadFile(0); each MyUploadHttpListener then starts the next
 * index until totalIndex is reached. A success dialog or a failure dialog ends each attempt, and
 * the progress dialog is closed before either one appears.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CustomTag;
import cn.pelbedex.xczxapp.bean.ImageActivityBean;
import cn.pelbedex.xczxapp.bean.ImageTagBean;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.FlowLayout;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own toolbar and layout clicks through onClick, and clicks on image grid items
 * through onItemClick, which ImageAdapter calls.
 */
public class ImagePublishActivity extends BaseAppCompatActivity
        implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {

    /**
     * Passed to both the adapter and ImagePicker. Before each picker launch the limit is lowered
     * by the images already chosen, e.g. 9 with 3 selected lets the picker return at most 6.
     */
    private int maxImgCount = 9; //允许选择图片最大数
    private InputMethodManager inputMethodManager;

    private String userId = "";

    private LinearLayout joinLayout, typeLayout;     //设置我要参加、类型栏目
    private TextView tvJoin, tvType;     //我要参加、类型

    private EditText etTitle, etContent, etLocation, etEquipment, etKeyWord;    //标题、内容、发布位置、设备、关键字

    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private ArrayList<ImageItem> selImageList;

    private FlowLayout flowLayout;

    /**
     * Filled from the "rsm" value of a successful create response. Every uploadFile request sends
     * it, so uploads only start after the album exists.
     */
    private String album_id = "";

    /**
     * Stays null until the what 17 response succeeds with code "yes"; until then, tapping the join
     * row does nothing.
     */
    private List<ImageActivityBean> imageActivityBeanList;
    private List<ImageTagBean> imageTagBeanList;
    private String join = "";
    /**
     * Sent as s_activityid when the album is created; it keeps "0" unless an activity is picked in
     * myDialog1.
     */
    private String activityId = "0";

    /**
     * myDialog1 holds the activity picker and myDialog2 the category picker. Each is built on
     * first use and set back to null after a pick, so the next tap builds a new one.
     */
    private MyDialog myDialog1;
    private MyDialog myDialog2;

    private String title = "";
    private String content = "";
    private String region = "";
    private String equipment = "";
    /**
     * Overwritten with the text of tvType when publish is tapped, so the value sent is whatever
     * the category row shows.
     */
    private String classify = "人像";
    /**
     * Holds the joined keyword and tag string built in onClick and sent as userCustomTags.
     */
    private String customTag = "";

    private List<CustomTag> customTagList;


    private int spinnerIndex = -1;
    /**
     * Row height in pixels for each tag checkbox, taken from 30dp in onCreate.
     */
    private int ranHeight = 0;

    /**
     * Maps a tag's position in customTagList to its name, one entry for each checked box.
     * getCustomTag walks the HashMap keys, so the output order follows the map and not the order
     * in which the boxes were ticked.
     */
    private Map<Integer, String> customTagMap = new HashMap<>();

    //上传图片成功个数
    private int uploadSucceed = 0;

    //上传图片错误个数
    private int uploadError = 0;

    //最后一张待上传图片的下标
    private int totalIndex = 0;

    /**
     * Progress dialog shown during createAlbum. dissmiss() closes it and sets it to null before
     * the success or failure dialog appears.
     */
    private ProgressDialog dialog = null;

    private Dialog noticeDialog = null;

    private Dialog publishDialog = null;

    /**
     * Optional server message taken from the create response. showNoticeDialog shows it instead of
     * the default text when it is not empty.
     */
    private String msg = "";

    /**
     * Location strings read from shared preferences; only element 0 is used, as the text of the
     * location field.
     */
    private String[] baiduLocation = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_publish);
        // Computed before initView. The value is used later, when the tag response arrives and
        // setCustomTag sizes each checkbox.
        ranHeight = Utils.dip2px(this, 30);

        // Read before initView fires any request, because createAlbum and uploadFile both send it.
        userId = SharedPreferencesTools.getXczxUserValue(this, "sp_user_id");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initView();
    }

    /**
     * Binds the views, fills in default values, sets up the picker and the image grid, then fires
     * the album-info and custom-tag requests, whose responses may arrive in either order.
     */
    private void initView() {
        //设置ToolBar
        initToolBar("影像", "发布");
        // Both toolbar buttons route to onClick, which tells them apart by the toolbar view ids.
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        joinLayout = (LinearLayout) findViewById(R.id.activity_image_publish_join_layout);
        typeLayout = (LinearLayout) findViewById(R.id.activity_image_publish_type_layout);

        tvJoin = (TextView) findViewById(R.id.activity_image_publish_join_list);
        tvType = (TextView) findViewById(R.id.activity_image_publish_type);

        joinLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.activity_image_publish_title);
        etContent = (EditText) findViewById(R.id.activity_image_publish_content);
        etLocation = (EditText) findViewById(R.id.activity_image_publish_location);
        etEquipment = (EditText) findViewById(R.id.activity_image_publish_equipment);
        // The equipment field starts with the value from Utils.getEquipment; the user can edit it
        // before publishing.
        etEquipment.setText(Utils.getEquipment());
        etKeyWord = (EditText) findViewById(R.id.activity_image_publish_key);

        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        // Shows "定位失败" when the stored array is null, is empty, or has an empty first entry. That
        // text is then sent as region unless the user changes it.
        if (null != baiduLocation && baiduLocation.length > 0) {
            etLocation.setText(TextUtils.isEmpty(baiduLocation[0]) ? "定位失败" : baiduLocation[0]);
        } else {
            etLocation.setText("定位失败");
        }

        //初始化图片显示选择控件
        initImagePicker();

        recyclerView = (RecyclerView) findViewById(R.id.activity_image_publish_recyclerView);
        selImageList = new ArrayList<>();
        // The adapter gets the same list object that onActivityResult and onItemClick later
        // change, and each change is followed by setImages or a notify call so the grid refreshes.
        imageAdapter = new ImageAdapter(this, selImageList, maxImgCount);
        imageAdapter.setOnItemClickListener(this);
        // Lays the images out in a grid of four columns, with the add slot handled by
        // ImageAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);

        flowLayout = (FlowLayout) findViewById(R.id.activity_image_publish_tag_layout);
        // configBean comes from the base class. If it is null, imageTagBeanList stays null and the
        // category row does nothing when tapped.
        if (null != configBean) {
            imageTagBeanList = configBean.getImageTagBeanList();
        }

        getAlbumInfo();
        startCustomTag();
    }

    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay in place for the launches in
        // onItemClick, which only overwrite the select limit.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());//设置图片加载器
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(false);//不允许裁剪
        imagePicker.setMultiMode(true);//多选模式
        imagePicker.setSaveRectangle(true);//是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);//选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框形状
        imagePicker.setFocusWidth(800);//裁剪框的宽度，单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);//裁剪框的高度，单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存图片的宽度，单位像素
        imagePicker.setOutPutY(1000);//保存图片的高度，单位像素
    }

    /**
     * 加载自定义标签
     */
    private void startCustomTag() {
        Request<String> request = NoHttp.createStringRequest("http://app.publisher.example/default.php?mod=tag&a=tags&tagtype=143", RequestMethod.GET);
        // The what value 35 routes the reply to the custom-tag branch of httpListener.
        request(35, request, httpListener, false, false);
    }

    /**
     * 设置自定义标签
     */
    private void setCustomTag() {
        // Builds one checkbox per loaded tag and adds it to flowLayout with a height of ranHeight,
        // a 10dp left margin and a 10dp bottom margin. It runs only after the tag request returns
        // code "yes".
        if (null != customTagList && customTagList.size() > 0) {
            for (int i = 0; i < customTagList.size(); i++) {
                // The loop index is copied to a final variable so each listener stores and removes
                // its own map key.
                final int postion = i;
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ranHeight);
                View view = LayoutInflater.from(this).inflate(R.layout.image_tag_text, null);

                lp.setMargins(Utils.dip2px(this, 10), 0, 0, Utils.dip2px(this, 10));
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.image_tag_tv);
                final CustomTag customTag = customTagList.get(i);
                checkBox.setText(customTag.getTagName());
                // Adds the CheckBox found inside the inflated layout, not the inflated root. The
                // root was inflated with a null parent, so these layout params are the ones
                // applied.
                flowLayout.addView(checkBox, lp);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Keeps customTagMap in step with the box: checking it adds the name only
                        // if the key is absent, and unchecking it removes the key only if present.
                        // A repeated event with the same state therefore leaves the map unchanged.
                        String tag = customTagMap.get(postion);
                        Logcat.I("==========" + tag);
                        if (b) {
                            Logcat.I("=====true=====");
                            if (null == tag) {
                                customTagMap.put(postion, customTag.getTagName());
                                Logcat.I("=====true=====");
                            }
                        } else {
                            Logcat.I("=====false=====");
                            if (null != tag) {
                                customTagMap.remove(postion);
                                Logcat.I("=====true=====");
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * 发布请求相册相关数据
     */
    private void getAlbumInfo() {
        String url = "http://photos.example/index.php?a=mobapi&f=album&m=getAddAlbumInfo&siteid=1&status=10&top=10";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        // The what value 17 routes the reply to the activity-list branch of httpListener.
        request(17, request, httpListener, false, false);
    }

    /**
     * SelectDialog
     *
     * @param listener
     * @param names
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        // Shows the chooser only while the activity is not finishing; the dialog is returned in
        // both cases.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_image_publish_join_layout:   //我要参加
                // The join dialog opens only after the activity list has loaded. A cached
                // myDialog1 is shown again instead of rebuilt.
                if (null != imageActivityBeanList && imageActivityBeanList.size() > 0) {
                    if (null == myDialog1) {
                        myDialog1 = new MyDialog<>(this, imageActivityBeanList, iDialogCallback, 0);
                    }
                    myDialog1.show();
                }
                break;

            case R.id.activity_image_publish_type_layout:   //类型
                if (null != imageTagBeanList && imageTagBeanList.size() > 0) {
                    if (null == myDialog2) {
                        myDialog2 = new MyDialog<>(this, imageTagBeanList, iDialogCallback, 1);
                    }
                    myDialog2.show();
                }
                break;

            case R.id.toolbar_activity_right:
                try {
                    // getCurrentFocus can return null when no view has focus; the resulting
                    // exception is caught, so hiding the keyboard never blocks publishing.
                    if (null != inputMethodManager) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copies the form into fields at tap time; createAlbum reads these fields and not
                // the views.
                title = etTitle.getText().toString();
                content = etContent.getText().toString();
                region = etLocation.getText().toString();
                equipment = etEquipment.getText().toString();
                classify = tvType.getText().toString();

                String key = etKeyWord.getText().toString();
                String newKey = "";
                if (!TextUtils.isEmpty(key)) {
                    // Spaces in the keyword become the "#@#" separator, e.g. "山 水" becomes
                    // "山#@#水".
                    newKey = key.replaceAll(" ", "#@#");
                }


                // Joins the keywords and the checked tags, e.g. keyword "山 水" with checked tags A
                // and B gives "山#@#水#@#A#@#B"; with neither it gives "#@#".
                customTag = newKey + "#@#" + getCustomTag();

                createAlbum();
                break;
            case R.id.toolbar_activity_left:
                finish();
                break;

        }
    }

    /**
     * 获取选中标签值
     */
    private String getCustomTag() {
        // Appends each checked tag name followed by "#@#", then cuts the last three characters to
        // drop the final separator. For example, entries A and B give "A#@#B#@#", which becomes
        // "A#@#B"; an empty map returns "".
        StringBuffer sb = new StringBuffer();
        Set<Integer> get = customTagMap.keySet();
        for (Object object : get) {
            Logcat.I("========" + object);
            String value = customTagMap.get(object);
            sb.append(value).append("#@#");
        }

        if (null != sb && sb.length() > 0) {
            Logcat.I("===选中的标签值===" + sb.toString().substring(0, sb.length() - 1));
            return sb.toString().substring(0, sb.length() - 3);
        } else {
            return "";
        }
    }

    /**
     * RecyclerView item点击事件
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // A click on the delete view removes the image at that position from the shared list and
        // refreshes the grid. A click on any other view with position -1 opens the camera/album
        // chooser.
        switch (view.getId()) {
            case R.id.image_publish_adapter_item_del:
                if (null != selImageList) {
                    // The list is the one the adapter holds, so the removal and notifyItemRemoved
                    // must match the same index.
                    selImageList.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    imageAdapter.setImages(selImageList);
                }
                break;
            default:
                switch (position) {
                    case -1:
                        List<String> names = new ArrayList<>();
                        names.add("拍照");
                        names.add("相册");
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        // 跳转到系统照相机
                                        ImagePicker.getInstance()
                                                .setSelectLimit(maxImgCount - selImageList.size());
                                        Intent takePhotoIntent = new Intent(ImagePublishActivity.this, ImageGridActivity.class);
                                        // 是否是直接打开相机
                                        takePhotoIntent.putExtra("TAKE", true);
                                        startActivityForResult(takePhotoIntent, 100);
                                        break;
                                    case 1:
                                        // 跳转到系统相册
                                        ImagePicker.getInstance()
                                                .setSelectLimit(maxImgCount - selImageList.size());
                                        // Both chooser options start ImageGridActivity with
                                        // request code 100, so onActivityResult handles both
                                        // through the 1004 branch.
                                        Intent pickIntent = new Intent(ImagePublishActivity.this, ImageGridActivity.class);
                                        startActivityForResult(pickIntent, 100);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, names);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 with request 100 appends the returned items to the selection. Result
        // code 1005 with request 101 replaces the whole selection. In both cases setImages
        // refreshes the grid.
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null != images) {
                    selImageList.addAll(images);
                    imageAdapter.setImages(selImageList);
                }
            }
        } else if (resultCode == 1005) {
            //选择图片返回
            if (data != null && requestCode == 101) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (null != images) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    imageAdapter.setImages(selImageList);
                }
            }
        }
    }

    /**
     * 创建相册
     */
    private void createAlbum() {
        // Posts the album fields under what 8, whose reply either starts the upload chain or shows
        // a dialog.
        Request<String> request = NoHttp.createStringRequest("http://photos.example/index.php?a=mobapi&f=album&m=createAlbum", RequestMethod.POST);
        request.add("s_activityid", activityId);
        request.add("siteid", "1");
        request.add("albumname", title);
        request.add("albumintro", content);
        request.add("equipment", equipment);
        request.add("region", region);
        request.add("albumtag", classify);
        request.add("userCustomTags", customTag);
        request.add("userId", userId);

        // The progress dialog is created once per attempt; it stays up until dissmiss runs from
        // one of the result dialogs.
        if (null == dialog) {
            dialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
        }
        dialog.show();

        request(8, request, httpListener, false, false);
    }

    /**
     * 上传单张图片
     *
     * @param index
     */
    private void uploadFile(final int index) {
        // Sends one multipart request for the image at index. formid is index+1 and names the file
        // part, e.g. index 0 gives formid "1" and part "newalbumpic_1". A new MyUploadHttpListener
        // carries the index so the reply knows which image finished.
        if (null != selImageList && selImageList.size() > 0) {
            Request<String> request = NoHttp.createStringRequest("http://photos.example/index.php?a=mobapi&f=album&m=uploadOnePic", RequestMethod.POST);
            ImageItem imageItem = selImageList.get(index);
            String formid = String.valueOf(index + 1);
            request.add("albumid", album_id);
            request.add("formid", formid);
            request.add("userId", userId);
            String filePath = imageItem.path;

            String fileName = new File(filePath).getName();
            // Appends ".jpg" to the name of .png files only in the part file name, e.g. "a.png" is
            // sent as "a.png.jpg". The file bytes stay the same.
            if (filePath.endsWith(".png")) {
                fileName = fileName + ".jpg";
            }

            BasicBinary binary = new FileBinary(new File(filePath), fileName);
            // Progress for this part goes to onUploadListener under what 9, and that listener only
            // logs.
            binary.setUploadListener(9, onUploadListener);

            request.add("newalbumpic_" + formid, binary);
            request(16, request, new MyUploadHttpListener(index), false, false);
        }
    }

    /**
     * Drives the upload chain. On code "yes" it counts a success and, while its index is below
     * totalIndex, moves to the next index and uploads it, so only one upload request is in flight
     * at a time. With three images, totalIndex is 2, the uploads run 0, 1, 2, and then the success
     * dialog opens.
     */
    private class MyUploadHttpListener implements HttpListener<String> {
        private int index = 0;

        private MyUploadHttpListener(int index) {
            this.index = index;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    if (what == 16) {
                        String code = object.getString("code");
                        object.getString("msg");

                        // Any other code stops the chain and shows the failure dialog; this path
                        // leaves uploadError unchanged.
                        if ("yes".equals(code)) {
                            uploadSucceed++;
                            if (index < totalIndex) {
                                index++;
                                uploadFile(index);
                            } else {
                                showNoticeDialog();
                            }
                        } else {
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or an unsuccessful response, counts as an
                    // error and stops the chain.
                    uploadError++;
                    showPublishDialog();
                }

            } else {
                uploadError++;
                showPublishDialog();
            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            uploadError++;
            showPublishDialog();
        }
    }


    /**
     * Shared by the album-info (17), create (8) and tag (35) requests. Only the create request
     * shows an error to the user; if the other two fail, their lists keep their previous state.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();

                try {
                    JSONObject object = new JSONObject(result);
                    if (what == 17) {
                        String code = object.getString("code");
                        object.getString("msg");

                        // The activity list is replaced only on code "yes"; otherwise the previous
                        // value, null at first, stays.
                        if ("yes".equals(code)) {
                            JSONArray activityArray = object.getJSONArray("activityList");
                            imageActivityBeanList = new ArrayList<>();
                            for (int j = 0; j < activityArray.length(); j++) {
                                ImageActivityBean activityBean = new ImageActivityBean();
                                JSONObject obj = activityArray.getJSONObject(j);
                                activityBean.setActivityid(obj.getString("activityid"));
                                activityBean.setActivitysubject(obj.getString("activitysubject"));
                                activityBean.setDocumentchannelid(obj.getString("documentchannelid"));
                                imageActivityBeanList.add(activityBean);
                            }
                        }
                    } else if (what == 8) {
                        Logcat.I("=========WHAT_IMAGE_CREATE_ALBUM==========" + result);

                        String code = object.getString("code");
                        // msg is read only when the key is present, so an earlier value can remain
                        // for showNoticeDialog.
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        if ("yes".equals(code)) {
                            // The album id must be stored before uploadFile(0), because each
                            // upload request sends it.
                            album_id = object.getString("rsm");
                            if (null != selImageList && selImageList.size() > 0) {
                                // Marks the last index the chain should upload, e.g. 4 images give
                                // totalIndex 3.
                                totalIndex = selImageList.size() - 1;
                                uploadFile(0);
                            } else {
                                // With no images selected, the album creation alone completes the
                                // publish.
                                showNoticeDialog();
                            }
                        } else {
                            showPublishDialog();
                        }
                    } else if (what == 35) {
                        String code = object.getString("code");
                        object.getString("msg");

                        // The list is reset before the code is checked. On any code other than
                        // "yes" it stays empty and no checkboxes are added.
                        customTagList = new ArrayList<>();

                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                CustomTag customTag = new CustomTag();
                                customTag.setTagId(obj.getString("SiteFoundTagId"));
                                customTag.setTagName(obj.getString("SiteFoundTagName"));
                                customTag.setType(obj.getString("Type"));
                                customTagList.add(customTag);
                            }
                            setCustomTag();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error surfaces as a failure dialog only for the create request.
                    if (what == 8) {
                        showPublishDialog();
                    }
                }
            } else {
                if (what == 8) {
                    showPublishDialog();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (what == 8) {
                showPublishDialog();
            }
        }
    };

    /**
     * 自定义dialog点击事件
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        // type 0 comes from myDialog1 and stores the chosen activity's subject and id; type 1
        // comes from myDialog2 and stores the chosen category. Each branch then closes its dialog
        // and sets it to null.
        @Override
        public void onItemClick(int position, int type) {
            if (type == 0) {
                ImageActivityBean activityBean = imageActivityBeanList.get(position);
                join = activityBean.getActivitysubject();
                activityId = activityBean.getActivityid();
                tvJoin.setText(join);
                if (null != myDialog1 && myDialog1.isShowing()) {
                    myDialog1.dismiss();
                    myDialog1 = null;
                }
            } else if (type == 1) {
                ImageTagBean tagBean = imageTagBeanList.get(position);
                classify = tagBean.getTag();
                tvType.setText(classify);
                if (null != myDialog2 && myDialog2.isShowing()) {
                    myDialog2.dismiss();
                    myDialog2 = null;
                }
            }
        }
    };

    /**
     * Receives progress for each uploaded file part; every callback only writes to the log.
     */
    private OnUploadListener onUploadListener = new OnUploadListener() {

        @Override
        public void onStart(int what) {
            Logcat.I("=======onStart==============");

        }

        @Override
        public void onCancel(int what) {
            Logcat.I("========onCancel=============");
        }

        @Override
        public void onProgress(int what, int progress) {
            Logcat.I("========onProgress=============" + progress);
        }

        @Override
        public void onFinish(int what) {
            Logcat.I("=========onFinish============");
        }

        @Override
        public void onError(int what, Exception exception) {
            Logcat.I("=========onError============");
        }
    };

    /**
     * 关闭对话框
     */
    private void dissmiss() {
        // Setting dialog to null makes the next createAlbum build a new progress dialog.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示发布完成提示对话框
     */
    private void showNoticeDialog() {
        // Closes the progress dialog, then shows the server msg or the default text. The back key
        // is consumed and touches outside are ignored, so the OK button, which finishes the
        // activity, is the only way out.
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (null != msg && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        } else {
            builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 显示提交失败对话框
     */
    private void showPublishDialog() {
        // Closes the progress dialog and reports failure. OK closes the dialog and resets both
        // counters, leaving the user on the filled form; publishing again posts a new createAlbum.
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败，请重新发布");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPublishDialog();

                uploadSucceed = 0;
                uploadError = 0;

            }
        });
        builder.create();
        publishDialog = builder.show();
        publishDialog.setCanceledOnTouchOutside(false);
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 关闭提交失败对话框
     */
    private void dismissPublishDialog() {
        // Setting publishDialog to null lets the next failure build a new dialog.
        if (null != publishDialog && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }
}
