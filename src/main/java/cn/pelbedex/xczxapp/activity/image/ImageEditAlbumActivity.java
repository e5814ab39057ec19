/*
 * Lets the signed-in user edit an existing album. It loads the album's title, intro, region,
 * equipment, category and custom tags from the server into the form, lets the user pick up to nine
 * new images, and sends whatever changed when the toolbar's right button is pressed. Requests go
 * through the inherited request helper with a what code: 18 loads the album, 19 saves the text
 * fields, 16 uploads one image and 17 fetches tags. Saving the text and then uploading images one
 * at a time in list order is chained through the listeners, and uploadedCount records how far an
 * earlier attempt got so that a retry resumes there. Each path ends in either a success dialog
 * that closes the screen with RESULT_OK or a failure dialog that leaves it open for another try.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.publish.ImageAdapter;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageTagBean;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 影像-编辑
 */
public class ImageEditAlbumActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {
    private LinearLayout typeLayout;
    private TextView tvType;
    private EditText etTitle, etContent, etLocation, etEquipment, etKeyWord;
    private InputMethodManager inputMethodManager;
    //影像相关
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Starts empty and is filled only from picker and preview results, so it holds images added on
     * this screen; it is handed to the adapter again through setImages after each change.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Shared by the adapter and the picker. Each picker launch lowers the picker's limit to the
     * slots left, e.g. 9 with 4 already chosen allows 5.
     */
    private int maxImgCount = 9;               //允许选择图片最大数
    private String userId = "";
    private String album_id = "";
    /**
     * The fields from title through customTag hold the values last loaded from the server or last
     * sent. They are the baseline the save button compares the form against, and customTag keeps
     * the server's #@# separators.
     */
    private String title = "";
    private String content = "";
    private String region = "";
    private String equipment = "";
    private String classify = "人像";
    private String customTag = "";
    //弹框
    private MyDialog myDialog1;
    private List<ImageTagBean> imageTagBeanList;
    private int spinnerIndex = -1;

    /**
     * Counts successful image uploads; this field and uploadError are reset only when the failure
     * dialog's OK is pressed.
     */
    private int uploadSucceed = 0;
    /**
     * Number of leading images in selImageList already confirmed by the server. It is never reset,
     * so after a failed upload the next save starts from this index instead of resending earlier
     * images.
     */
    private int uploadedCount = 0;
    private int uploadError = 0;
    /**
     * Index of the last image to upload in the current chain, set to the list size minus one when
     * the save starts.
     */
    private int totalIndex = 0;
    private ProgressDialog dialog = null;
    private Dialog noticeDialog = null;
    private Dialog publishDialog = null;
    private String[] baiduLocation = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_album);
        // The album id arrives as the albumId extra and is sent with every request; the user id
        // comes from stored preferences.
        album_id = getIntent().getStringExtra("albumId");
        userId = SharedPreferencesTools.getXczxUserValue(ImageEditAlbumActivity.this, "sp_user_id");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        initToolBar("影像", "编辑");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        typeLayout = (LinearLayout) findViewById(R.id.activity_image_edit_type_layout);
        tvType = (TextView) findViewById(R.id.activity_image_edit_type);
        typeLayout.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.activity_image_edit_title);
        etContent = (EditText) findViewById(R.id.activity_image_edit_content);
        etLocation = (EditText) findViewById(R.id.activity_image_edit_location);
        etEquipment = (EditText) findViewById(R.id.activity_image_edit_equipment);
        // The device equipment string is shown until the album's own equipment is loaded over it.
        etEquipment.setText(Utils.getEquipment());
        etKeyWord = (EditText) findViewById(R.id.activity_image_edit_key);
        baiduLocation = SharedPreferencesTools.getBaiduLocation(ImageEditAlbumActivity.this);
        // A missing array, an empty one or a blank first entry all show the 定位失败 text; loaded
        // album data later replaces it with the stored region.
        if (baiduLocation == null || baiduLocation.length <= 0) {
            etLocation.setText("定位失败");
        } else {
            etLocation.setText((TextUtils.isEmpty(baiduLocation[0])) ? "定位失败" : baiduLocation[0]);
        }

        //列表
        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.activity_image_edit_recyclerView);
        selImageList = new ArrayList<>();
        imageAdapter = new ImageAdapter(this, selImageList, maxImgCount);
        imageAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
        // The album request fills the form through httpListener under code 18. Tag choices come
        // from configBean when the base class has one; otherwise the list is not set here.
        getAlbumInfo();
        if (configBean != null) {
            imageTagBeanList = configBean.getImageTagBeanList();
        }
    }


    //图片
    private void initImagePicker() {
        // The picker is a shared singleton, so these settings, and the select limit lowered before
        // each pick, carry over to every later use of it.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //用于图片加载
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //不进行裁剪
        imagePicker.setMultiMode(true);                       //多选
        imagePicker.setSaveRectangle(true);                   //保存矩形信息
        imagePicker.setSelectLimit(maxImgCount);              //最大9张
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度
        imagePicker.setFocusHeight(800);                      //裁剪框的高度
        imagePicker.setOutPutX(1000);                         //保存文件的宽度
        imagePicker.setOutPutY(1000);                         //保存文件的高度
    }

    /**
     * Posts albumId under code 18; a network failure on this code shows a toast and closes the
     * screen.
     */
    private void getAlbumInfo() {
        String url = "http://www.app-host.example/index.php?a=mobapi&f=album&m=getAlbumInfo";
        //创建请求
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        //添加需要请求的参数
        request.add("albumId", album_id);
        //发送请求
        request(18, request, httpListener, false, true);
    }

    /**
     * Fetches the selectable album tags under code 17. When the reply's code is yes,
     * imageTagBeanList is replaced with one ImageTagBean per useralbumtag entry; any other code
     * leaves the previous list in place.
     */
    private void getAlbumTag() {
        String url = "http://www.app-host.example/index.php?a=mobapi&f=album&m=getAddAlbumInfo&siteid=1&status=10&top=10";
        //创建请求
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(17, request, httpListener, false, false);
    }

    //请求返回
    private HttpListener<String> httpListener = new HttpListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            // An empty body is treated as a failure only for the save request, which then shows
            // the retry dialog; for the other codes it is ignored.
            if (result == null || "".equals(result)) {
                if (what == 19) {
                    showPublishDialog();
                }
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                //添加相册类型
                if (what == 17) {
                    String code = object.getString("code");
                    object.getString("msg");
                    if ("yes".equals(code)) {
                        JSONArray tagArray = object.getJSONArray("tagList");
                        imageTagBeanList = new ArrayList<>();
                        for (int i = 0; i < tagArray.length(); i++) {
                            ImageTagBean tagBean = new ImageTagBean();
                            tagBean.setTag(tagArray.getJSONObject(i).getString("useralbumtag"));
                            imageTagBeanList.add(tagBean);
                        }
                    }
                } else if (what == 18) {
                    Logcat.I("===================");
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if ("yes".equals(code)) {
                        JSONObject info = object.getJSONObject("info");
                        // These values become the change-detection baseline as well as the form's
                        // contents, so a form left as loaded counts as unchanged when saving.
                        title = info.getString("UserAlbumName");
                        content = info.getString("UserAlbumIntro");
                        region = info.getString("Region");
                        equipment = info.getString("Equipment");
                        classify = info.getString("UserAlbumTag");
                        // Custom tags arrive joined with #@# and are shown separated by spaces,
                        // e.g. sea#@#sky becomes sea sky; the save button turns the spaces back
                        // into #@#.
                        customTag = info.getString("userCustomTags");
                        etTitle.setText(title);
                        etContent.setText(content);
                        etLocation.setText(region);
                        etEquipment.setText(equipment);
                        tvType.setText(classify);
                        //客户自定义标签以#@#进行连接
                        etKeyWord.setText(customTag.replaceAll("#@#", " "));
                    } else {
                        // When the code is not yes, the server message is shown in a toast but the
                        // screen stays open with its defaults.
                        MyToast.show(ImageEditAlbumActivity.this, msg);
                    }
                } else if (what == 19) {//编辑相册
                    String code = object.getString("code");
                    object.getString("msg");
                    // A successful save moves on to uploading any images not yet sent; isUploadPic
                    // shows the success dialog when there are none.
                    if ("yes".equals(code)) {
                        isUploadPic();
                    } else {
                        showPublishDialog();
                    }
                    Logcat.I("================" + result);
                }
            } catch (JSONException e) {
                // Malformed JSON hides the progress dialog for every code, but only the save
                // request also shows the retry dialog.
                e.printStackTrace();
                dissmiss();
                if (what == 19) {
                    showPublishDialog();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A network failure on save offers a retry, and a failure while loading the album
            // closes the screen; other codes fail without any message.
            if (what == 19) {
                showPublishDialog();
            } else if (what == 18) {
                MyToast.show(ImageEditAlbumActivity.this, "获取相册信息失败");
                finish();
            }
        }
    };

    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            // Type 1 is the category dialog: the position indexes imageTagBeanList, and the chosen
            // tag becomes both classify and the displayed type.
            if (type == 1) {       //相册分类
                ImageTagBean bean = imageTagBeanList.get(position);
                classify = bean.getTag();
                tvType.setText(classify);   //重新设置文本显示
            }
            // Clearing myDialog1 makes the next tap on the type row build a new dialog from the
            // current tag list.
            if (myDialog1 != null && myDialog1.isShowing()) {
                myDialog1.dismiss(); //关闭弹窗
                myDialog1 = null;
            }
        }
    };

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(ImageEditAlbumActivity.this, R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:

                try {
                    // getCurrentFocus can return null when no view has focus; the catch keeps that
                    // from stopping the save.
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String tempTitle = etTitle.getText().toString();
                String tempIntro = etContent.getText().toString();
                String tempRegion = etLocation.getText().toString();
                String tempEquipment = etEquipment.getText().toString();
                String tempTag = tvType.getText().toString();
                // Spaces are turned into the server's #@# separator before comparing, e.g. sea sky
                // becomes sea#@#sky, so an unedited tag field matches customTag.
                String tempKey = etKeyWord.getText().toString().replaceAll(" ", "#@#");

                //判断信息和图片是否修改
                boolean changeInfos = false;
                boolean changePics = false;
                // The non-short-circuit | evaluates every comparison. Any difference copies all
                // six form values into the baseline fields, which uploadAlbum then sends.
                if (!title.equals(tempTitle) | !content.equals(tempIntro) | !region.equals(tempRegion) |
                        !equipment.equals(tempEquipment) | !classify.equals(tempTag) | !customTag.equals(tempKey)) {
                    changeInfos = true;
                    title = tempTitle;
                    content = tempIntro;
                    region = tempRegion;
                    equipment = tempEquipment;
                    classify = tempTag;
                    customTag = tempKey;
                }
                // Images count as changed only if the list is longer than what was already
                // uploaded. For example, 5 selected with 2 uploaded sets totalIndex to 4, and
                // uploading starts at index 2.
                if (selImageList != null && selImageList.size() > uploadedCount) {
                    changePics = true;
                    totalIndex = selImageList.size() - 1;
                }

                // There are four outcomes: nothing changed shows the success dialog directly, text
                // only saves the album, images only uploads them, and both saves the album and
                // then uploads through isUploadPic.
                if (!changeInfos && !changePics) {//关闭当前页面
                    showNoticeDialog();
                } else if (changeInfos && !changePics) {//只修改了信息
                    uploadAlbum();
                } else if (!changeInfos && changePics) {//只修改了图片
                    // The progress dialog is reused if the field still holds it; dissmiss clears
                    // the field, so after any result dialog a new one is created.
                    if (dialog == null) {
                        dialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
                    }
                    dialog.show();
                    uploadFile(uploadedCount);

                } else {//两个都修改了
                    // Only this branch refuses an empty title; it focuses the title field instead
                    // of sending.
                    if ("".equals(title)) {
                        MyToast.show(ImageEditAlbumActivity.this, "请输入标题");
                        etTitle.requestFocus();
                    } else {
                        Logcat.I("=======信息修改中======");
                        uploadAlbum();
                    }

                }
                break;
            case R.id.activity_image_edit_type_layout://相册类型
                // The category dialog is built from imageTagBeanList as it stands at this moment.
                // Type 1 routes its clicks to the category branch of iDialogCallback.
                if (myDialog1 == null) {
                    myDialog1 = new MyDialog<ImageTagBean>(ImageEditAlbumActivity.this, (List<ImageTagBean>) imageTagBeanList, iDialogCallback, 1);
                }
                myDialog1.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            // Position -1 opens the camera-or-album chooser; any other position previews the
            // selected images, starting at that one.
            case -1:

                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                // The picker's shared limit is lowered to the remaining slots,
                                // e.g. 9 with 7 selected allows 2, so one pick is capped at what
                                // is left.
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent intent = new Intent(ImageEditAlbumActivity.this, ImageGridActivity.class);
                                // The EXTRAS_TAKE_PICKERS flag makes the grid screen start with
                                // the camera; both options come back through request code 100.
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                                startActivityForResult(intent, 100);
                                break;
                            case 1:
                                // 打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent i = new Intent(ImageEditAlbumActivity.this, ImageGridActivity.class);
                                startActivityForResult(i, 100);
                                break;
                        }
                    }

                }, names);
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview works on the adapter's current images, can delete some of them, and
                // returns under request code 101.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) imageAdapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are appended to the list, while preview results replace it entirely,
        // since the preview returns the full set that remains.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.addAll(images);
                    imageAdapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == 101) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    imageAdapter.setImages(selImageList);
                }
            }
        }
    }


    /**
     * Sends all six baseline fields under code 19, not just the changed ones, together with the
     * stored user name. The reply decides between going on to image uploads and showing the retry
     * dialog.
     */
    private void uploadAlbum() {
        if (dialog == null) {
            dialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
        }
        dialog.show();
        String url = "http://www.app-host.example/index.php?a=mobapi&f=album&m=updateAlbum";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("userId", userId);
        request.add("userName", SharedPreferencesTools.getXczxUserValue(ImageEditAlbumActivity.this, "sp_user_name"));
        request.add("useralbumid", album_id);
        request.add("f_useralbumname", title);
        request.add("f_region", region);
        request.add("f_equipment", equipment);
        request.add("f_useralbumintro", content);
        request.add("siteid", "1");
        request.add("f_useralbumtag", classify);
        request.add("f_userCustomTags", customTag);//多个标签用#@#连接
        request(19, request, httpListener, false, false);
    }

    private void isUploadPic() {
        // When nothing lies beyond uploadedCount, the save is complete and the success dialog ends
        // the flow.
        if (selImageList == null || selImageList.size() <= uploadedCount) {
            showNoticeDialog();
            return;
        }
        uploadFile(uploadedCount);
    }

    private void uploadFile(int index) {
        // An empty list sends nothing.
        if (selImageList == null || selImageList.size() <= 0) {
            return;
        }
        //添加影像
        String imgurl = "http://www.app-host.example/index.php?a=mobapi&f=album&m=uploadOnePic";
        Request<String> request3 = NoHttp.createStringRequest(imgurl, RequestMethod.POST);
        ImageItem item = selImageList.get(index);
        // Images are numbered from 1 on the server: index 0 is sent as formid 1 in the part
        // newalbumpic_1.
        String formid = String.valueOf(index + 1);
        request3.add("albumid", album_id);
        request3.add("formid", formid);
        request3.add("userId", userId);
        String filePath = item.path;
        String fileName = new File(filePath).getName();
        // A PNG keeps its full name with .jpg appended, e.g. a.png is sent as a.png.jpg; other
        // files keep their names.
        if (filePath.endsWith(".png")) { //png文件以.jpg后缀的文件名上传
            fileName = fileName + ".jpg";
        }
        BasicBinary bin = new FileBinary(new File(filePath), fileName);
        // Progress for this part is reported to onUploadListener under what code 9, which only
        // logs it.
        bin.setUploadListener(9, onUploadListener); // 设置监听。
        request3.add("newalbumpic_" + formid, bin);
        // Each image gets its own listener that holds its index, which is how the chain knows
        // which image to send next.
        request(16, request3, new MyUploadHttpListener(index), false, false);
    }

    /**
     * Logs the lifecycle of each file part; it changes no UI and no state.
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
     * Handles the reply for one image upload. On yes it records progress and starts the next
     * image, so uploads run one after another and end in the success dialog once totalIndex is
     * reached; any other outcome stops the chain at the failed image.
     */
    private class MyUploadHttpListener implements HttpListener<String> {

        private int index = 0;

        private MyUploadHttpListener(int index) {
            this.index = index;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            // An empty reply is treated like a failed upload and leaves uploadedCount pointing at
            // this image.
            if (TextUtils.isEmpty(result)) {
                showPublishDialog();
                return;
            }
            if (what == 16) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    object.getString("msg");
                    if ("yes".equals(code)) {
                        uploadSucceed = uploadSucceed + 1;
                        // uploadedCount is set to index + 1 rather than incremented, so it names
                        // the first image not yet confirmed.
                        uploadedCount = index + 1;
                        // Trace for three new images: index 0 and index 1 are below totalIndex 2
                        // and each start the next upload, while index 2 equals it and shows the
                        // success dialog.
                        if (index < totalIndex) {
                            index++;
                            uploadFile(index);
                        } else {
                            showNoticeDialog();
                        }
                    } else {
                        showPublishDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showPublishDialog();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A network failure adds to the error count and shows the retry dialog; the next save
            // resumes at uploadedCount, which is this same image.
            uploadError = uploadError + 1;
            showPublishDialog();
        }
    }

    /**
     * Hides the progress dialog and drops the reference, so later requests create a fresh one.
     */
    private void dissmiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Final success step: it hides the progress dialog first, then shows a dialog that cannot be
     * left with the back key or an outside tap.
     */
    private void showNoticeDialog() {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改成功");
        builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the only place the screen sets RESULT_OK before closing.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it; other keys pass through.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shared failure step for the save and for every image upload: it hides the progress dialog
     * and shows a retry prompt that also blocks the back key and outside taps.
     */
    private void showPublishDialog() {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败，请重新发布");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the prompt and resets the two counters; uploadedCount is kept, so
                // a later save resumes the images from there.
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
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks for null before dismissing, and clears the reference so a new prompt is built on the
     * next failure.
     */
    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }
}
