/*
 * Lets a user edit a published news item (text, category, images and an optional video) and submit
 * it again. Creation reads the user, the upload size limits and the form settings from the intent,
 * then fetches the item's text and its attachments. Publishing is a callback-driven chain:
 * startEdit checks the input, then uploadFile walks the image list by index. Only new images are
 * sent, through createUpload, and each response continues through whetherToContinue. Next
 * uploadVideo sends the video or reuses the stored one, and submitInfo posts the form with every
 * attachment's JSON collected in jsonSb. A picked video is compressed with FFmpeg on a worker
 * thread, and myHandler checks the result against the size limits on the UI thread.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.CommonForm;
import cn.pelbedex.xczxapp.bean.ImageItem3;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.VideoItem;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.listener.ImageLoadCallback;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;
import cn.pelbedex.xczxapp.widget.TipDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.BitmapBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于发布图文或融媒(图片+视频)新闻的 发布页面
 */
public class CommonMixedEditActivity extends BaseAppCompatActivity implements View.OnClickListener , ImageAdapter.OnRecyclerViewItemClickListener {
    /**
     * Holds the image-description dialog so that addDescribe can close it after saving the text.
     */
    private Dialog dialog;
    /**
     * Filled either from the server's response for the item or from the edit fields in startEdit,
     * and then sent by submitInfo.
     */
    private String title, content, location;
    private RecyclerView recyclerView;
    private UserInfo userInfo;
    private View userLine;
    private LinearLayout locationLayout;
    private EditText etTitle, etContent, etVideoDes, etLocation, etName, etPhone;
    private LinearLayout typeLayout, userLayout;
    private TextView tvType;
    /**
     * Page title shown in the toolbar, taken from the intent.
     */
    private String pageTitle = "";
    private List<CommonForm> formList = null;
    private List<CommonChannel> channelList = null;
    /**
     * Base URL of the final form submit. submitInfo appends "&P=…&A=…&C=…" to it, so it must
     * already carry a query string.
     */
    private String contAction = "";
    /**
     * Upload endpoint shared by image uploads (request 64) and video uploads (request 81).
     */
    private String fileAction = "";
    /**
     * URL for the item's stored text; getPublishedInfo appends sign and userId to it.
     */
    private String viewAction = "";
    /**
     * URL listing the item's stored attachments; getFujian appends sign and userId to it.
     */
    private String fileList = "";
    /**
     * Shown by showNoticeDialog after a successful submit. errorssmsg is the fallback text in
     * showPublishDialog when the server sends no message.
     */
    private String successmsg = "";
    private String errorssmsg = "";
    /**
     * Recording time limit passed to RecorderActivity; it is 60 when the intent has no value.
     */
    private int timecount = 60;
    private boolean isImages = true;
    /**
     * defaultList is the full image list. allList is the list being uploaded, and during a retry
     * it holds only the failed items. networkList holds images already stored on the server.
     * errorList collects failures within one upload round.
     */
    private ArrayList<ImageItem3> defaultList = null;
    private ArrayList<ImageItem3> allList = null;
    private ArrayList<ImageItem3> networkList = null;
    private ArrayList<ImageItem3> errorList = null;
    /**
     * Image cap passed to the adapter and the picker; each pick lowers the picker limit by the
     * images already present.
     */
    private int maxImgCount = 9;
    private NewsImageAdapter2 adapter;
    private VideoItem videoItem = new VideoItem();
    private ImageView ivVideo, ivVideoDel;
    private String videoDes = "";
    private File videoFile = null;
    private String videoThumbPath = "";
    private MyDialog myDialog = null;
    /**
     * Per-round success and failure counts shown in the retry dialog. totalIndex is the last index
     * of allList, where the upload chain moves on to the video.
     */
    private int uploadSucceed = 0, uploadError = 0, totalIndex = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Read from the intent with 12 as the default, and sent as Col2 in each attachment entry and
     * as col2 in the submit.
     */
    private int type = 0;
    private String documentNewsId = "0";
    /**
     * Sent with every file upload as the syndata field.
     */
    private String syndata = "1";
    /**
     * Collects one JSON object per attachment, each followed by a comma. submitInfo strips the
     * last comma and adds brackets, so "{a},{b}," becomes "[{a},{b}]".
     */
    private StringBuffer jsonSb = new StringBuffer();
    /**
     * Filled from the stored location and sent as "latitude,longitude"; both stay 0 when no
     * location is stored.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Category ids, set by the channel dialog or by matching the server's item against
     * channelList. startEdit refuses to publish while Pid is empty.
     */
    private String Pid = "";
    private String Aid = "";
    private String Cid = "";
    private String author = "";
    private String realName = "";
    private String phone = "";
    private String userId = "";
    private String sign = "";
    private Dialog noticeDialog = null;
    private ProgressDialog loadDialog = null;
    private Dialog publishDialog = null;
    private Dialog continueDialog = null;
    /**
     * Limits in megabytes, compared against byte sizes after multiplying by 1024*1024. For
     * example, maxSize 50 gives 52,428,800 bytes.
     */
    private long maxSize = 0, warningsize = 0;
    private String maxsize_msg = "", warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog=null;
    /**
     * The picked video. The compression thread reads its path, and myHandler replaces the path
     * with the compressed file's path.
     */
    private AlbumFile albumFile=null;
    private MyProgressDialog compressDialog=null;
    /**
     * Written by the compression thread before it sends its message, and read by myHandler when
     * the message arrives.
     */
    private String compressFilePath="";
    private File compressFile=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_mixed_edit);
        // Sign and userId come from the stored user and are appended to both fetch URLs; they stay
        // empty when no user is stored.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserId();
        }
        // If reading the config throws, the limits keep their default of 0 and the messages stay
        // empty.
        try {
            if (configBean != null && configBean.getPublicBean() != null) {
                uploadBean = configBean.getPublicBean().getUploadBean();
                if (uploadBean != null) {
                    maxSize = uploadBean.getMaxSize();
                    warningsize = uploadBean.getWarningsize();
                    maxsize_msg = uploadBean.getMaxsize_msg();
                    warningsize_msg = uploadBean.getWarningsize_msg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the limits are read, because initView starts the network requests.
        initView();
    }

    private void initView() {
        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        viewAction = getIntent().getStringExtra("viewAction");
        fileList = getIntent().getStringExtra("fileList");
        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        timecount = getIntent().getIntExtra("timecount", 60);
        // Any value other than 12 means a mixed image and video item.
        type = getIntent().getIntExtra("type", 12);
        if (type == 12) {
            isImages = true;
        } else {
            isImages = false;
        }
        documentNewsId = getIntent().getStringExtra("documentNewsId");
        formList = (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");

        // The right-hand toolbar button ("发布", publish) is routed through onClick to startEdit.
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.common_mixed_edit_title);
        etContent = (EditText) findViewById(R.id.common_mixed_edit_content);
        locationLayout = (LinearLayout) findViewById(R.id.common_mixed_edit_location_layout);
        etLocation = (EditText) findViewById(R.id.common_mixed_edit_location);
        typeLayout = (LinearLayout) findViewById(R.id.common_mixed_edit_type_layout);
        tvType = (TextView) findViewById(R.id.common_mixed_edit_type);
        typeLayout.setOnClickListener(this);
        userLayout = (LinearLayout) findViewById(R.id.common_mixed_edit_user_layout);
        userLine = findViewById(R.id.common_mixed_edit_user_line);
        etName = (EditText) findViewById(R.id.common_mixed_edit_name);
        etPhone = (EditText) findViewById(R.id.common_mixed_edit_tel);
        // Stored as strings: address at index 0, latitude at 1 and longitude at 2. The address is
        // later replaced by the location field's text in startEdit.
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        }

        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.common_mixed_edit_recyclerView);
        // The lists are created before the adapter so that the adapter gets allList. Later
        // reassignments of allList reach the adapter only through setImages.
        defaultList = new ArrayList<>();
        allList = new ArrayList<>();
        networkList = new ArrayList<>();
        errorList = new ArrayList<>();
        adapter = new NewsImageAdapter2(this, allList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // When the adapter finishes loading the server images, the load dialog closes. If loading
        // fails, showAlert ends the page. This is how the load dialog closes when the attachments
        // list is not empty.
        adapter.setImageLoadCallback(new ImageLoadCallback() {
            @Override
            public void onSucceed() {
                dismissLoad();
            }

            @Override
            public void onError() {
                Logcat.I("======onError========图片失败了");
                dismissLoad();
                showAlert();
            }
        });
        // Images are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        ivVideo = (ImageView) findViewById(R.id.common_mixed_edit_video);
        ivVideoDel = (ImageView) findViewById(R.id.common_mixed_edit_video_del);
        etVideoDes = (EditText) findViewById(R.id.common_mixed_edit_video_des);
        ivVideo.setOnClickListener(this);
        ivVideoDel.setOnClickListener(this);
        if (adapter != null) {
            adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
        }
        showHiddenView();

        // This dialog cannot be cancelled and stays up while both fetches run. dismissLoad then
        // sets it to null, so a later show creates a new one.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.show(this, "", "信息获取中，请稍候...", true, false);
        }
        loadDialog.show();
        // The two GET requests share httpListener and are told apart by their ids: 57 for the text
        // and 56 for the attachments. They may complete in either order.
        getPublishedInfo();
        getFujian();
    }

    /**
     * Applies the server form settings. Ids f1 to f5 map to title, content, address, name and
     * phone. show==1 makes the field visible and anything else hides it, and a non-empty desc
     * becomes the hint. Without settings, every field keeps its layout default.
     */
    private void showHiddenView() {
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                CommonForm form = formList.get(i);
                String desc = form.getDesc();
                int show = form.getShow();
                String controlid = form.getId();
                if ("f1".equals(controlid)) {//标题
                    if (show == 1) {
                        etTitle.setVisibility(View.VISIBLE);
                    } else {
                        etTitle.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etTitle.setHint(desc);
                    }
                } else if ("f2".equals(controlid)) {//内容
                    if (show == 1) {
                        etContent.setVisibility(View.VISIBLE);
                    } else {
                        etContent.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etContent.setHint(desc);
                    }
                } else if ("f3".equals(controlid)) {//地址
                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etLocation.setHint(desc);
                    }
                } else if ("f4".equals(controlid)) {//姓名
                    // Name and phone share userLine, so whichever of f4 or f5 comes later in
                    // formList decides whether the line shows.
                    if (show == 1) {
                        etName.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etName.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etName.setHint(desc);
                    }
                } else if ("f5".equals(controlid)) {//联系方式
                    if (show == 1) {
                        etPhone.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etPhone.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etPhone.setHint(desc);
                    }
                }
            }

            // The whole user block is hidden only when both the name and the phone are hidden.
            if (etPhone.getVisibility() == View.GONE && etName.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Blocking error dialog. Back presses are swallowed and OK closes the page, because the stored
     * data could not be shown.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("获取数据失败，请重试!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        Dialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog1.show();
    }


    /**
     * The picker is a shared singleton, so these settings apply to every later pick. The selection
     * limit is set again before each pick in onItemClick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                     //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                     //保存文件的高度。单位像素
    }

    @Override
    public void onClick(View v) {
        // The channel dialog is built once, but iDialogCallback sets it to null after a choice, so
        // the next tap builds it again.
        switch (v.getId()) {
            case R.id.common_mixed_edit_type_layout://选择分类
                if (channelList != null && channelList.size() > 0) {
                    if (myDialog == null) {
                        myDialog = new MyDialog<CommonChannel>(this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            // Offers recording (RecorderActivity, result 20001 in onActivityResult) or picking a
            // file (selectVideoFile, which compresses the file before use).
            case R.id.common_mixed_edit_video://选择视频
                List<String> names = new ArrayList<>();
                names.add("拍摄");
                names.add("选择视频文件");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(CommonMixedEditActivity.this, RecorderActivity.class);
                                intent.putExtra("timecount", timecount);
                                startActivityForResult(intent, 20001);
                                break;
                            case 1:
                                selectVideoFile();
                                break;
                        }
                    }
                }, names);
                break;
            case R.id.common_mixed_edit_video_del:
                setVideoThumb(false);
                break;
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                startEdit();
                break;
        }
    }

    /**
     * Adapter clicks are routed by the id of the view clicked: the delete icon, the description
     * icon, or any other view, where position -1 opens the add chooser.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.news_image_adapter_item_del:
                // allList is pointed at defaultList first, so the removal changes the full list
                // even after a retry narrowed allList. Deleting index 1 of 3 items leaves 2 items,
                // and totalIndex becomes 1.
                allList = defaultList;
                if (allList != null && allList.size() > 0) {
                    allList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(allList);
                    totalIndex = allList.size() - 1;
                }
                defaultList = allList;
                break;
            case R.id.news_image_adapter_item_describe:
                allList = defaultList;
                showAddDescribe(position);
                defaultList = allList;
                break;
            default:
                switch (position) {
                    case -1:
                        List<String> names = new ArrayList<>();
                        names.add("拍照");
                        names.add("相册");
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        // The picker limit is the room left under the cap; with 4
                                        // images already present it becomes 9 - 4 = 5. Both
                                        // choices return through request code 100.
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                        Intent takeIntent = new Intent(CommonMixedEditActivity.this, ImageGridActivity.class);
                                        takeIntent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                        startActivityForResult(takeIntent, 100);
                                        break;
                                    case 1:
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                        Intent intent = new Intent(CommonMixedEditActivity.this, ImageGridActivity.class);
                                        startActivityForResult(intent, 100);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, names);
                        break;
                }
                break;
        }
    }

    /**
     * Handles one image upload response. It keeps that image's index and description, because
     * responses arrive later and the chain continues from the index. Only responses with id 64 are
     * read. A "yes" code counts a success and records the server's new file id. Any other code, a
     * parse error or a failed response adds the item to errorList. Every path ends in
     * whetherToContinue, so exactly one upload runs at a time.
     */
    private class MyFileUploadListener implements HttpListener<String> {
        private int index = 0;
        private String describe="";

        private MyFileUploadListener(int pos,String des) {
            index = pos;
            describe=des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();

                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 64) {
                        if ("yes".equals(code)) {
                            Logcat.I("文件上传成功" + result);
                            String videoId = object.getJSONObject("data_back").getString("uploadileid");
                            uploadSucceed++;
                            JSONObject obj = new JSONObject();
                            obj.put("ID", videoId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", Pid);
                            obj.put("Col1", describe);
                            obj.put("Col2", String.valueOf(type));
                            jsonSb.append(obj.toString()).append(",");
                        } else {
                            Logcat.I("第" + index + "个附件上传失败======");
                            uploadError++;
                            errorList.add(allList.get(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败==catch");
                    uploadError++;
                    errorList.add(allList.get(index));
                }

            } else {
                Logcat.I("第" + index + "个附件上传失败==!isSucceed");
                uploadError++;
                errorList.add(allList.get(index));
            }
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "个附件上传失败==onFailed");
            uploadError++;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }


    /**
     * 显示选择对话框
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Setting the dialog to null after dismissing makes the next "== null" check create a new
     * progress dialog.
     */
    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void dismissLoad() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * 图片描述
     */
    private void showAddDescribe(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
        if (allList != null && allList.size() > 0) {
            editText.setText(allList.get(position).getDescribe());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String describe = editText.getText().toString();
                addDescribe(describe, position);
            }
        });
        builder.setView(view);
        builder.create();
        dialog = builder.show();
    }

    /**
     * Changes the item in place and passes the list to the adapter again so the description is
     * redrawn.
     */
    private void addDescribe(String describe, int position) {
        if (allList != null && allList.size() > 0) {
            ImageItem3 item = allList.get(position);
            item.setDescribe(describe);
            allList.set(position, item);
            if (adapter != null) {
                adapter.setImages(allList);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Points the working list back at the full list, so new picks join every image and not a
        // leftover retry subset.
        allList = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            // A recorded video gets a thumbnail taken from its frames and saved as a timestamped
            // jpg under the XCZX folder. It is wrapped in an AlbumFile so that uploadVideo treats
            // recorded and picked videos alike; recorded videos skip compression.
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", String.valueOf(videoFile));
            if (videoFile != null) {
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg");
                videoThumbPath = filePath;
                AlbumFile albumFile = new AlbumFile();
                albumFile.setThumbPath(filePath);
                albumFile.setPath(videoFile.getPath());
                videoItem.setAlbumFile(albumFile);
                setVideoThumb(true);
            }

        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            // Each picked ImageItem is wrapped in an ImageItem3 with no picUrl, which marks it for
            // upload in uploadFile.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    ImageItem item = images.get(i);
                    ImageItem3 imageItem3 = new ImageItem3();
                    imageItem3.setImageItem(item);
                    allList.add(imageItem3);
                }
                if (adapter != null) {
                    adapter.setImages(allList);
                }
            }
        }
        defaultList = allList;
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
    }

    private String[] baiduLocation = null;

    /**
     * The title and a category are required, and the toast uses the title field's hint as the
     * prompt. Once both are present, the progress dialog opens and the chain starts at index 0.
     */
    private void startEdit() {
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(Pid)) {
            MyToast.show(this, "请选择一个分类");
        } else {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            if (allList != null && allList.size() > 0) {
                totalIndex = allList.size() - 1;
            }
            uploadFile(0);
        }
    }

    /**
     * Walks allList from index to totalIndex. An item with a picUrl is already on the server, so
     * only its entry is added and the walk continues in place. Other items are uploaded, and the
     * upload listener continues the walk. For example, with [stored, new, stored] the stored item
     * at 0 is recorded, 1 is uploaded, and the listener calls uploadFile(2), which records item 2
     * and moves to the video.
     */
    private void uploadFile(int index) {
        if (allList != null && allList.size() > 0) {
            ImageItem3 imageItem3 = allList.get(index);
            String picUrl = imageItem3.getPicUrl();
            if (!TextUtils.isEmpty(picUrl)) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ID", imageItem3.getId());
                    obj.put("DocumentNewsId", documentNewsId);
                    obj.put("SiteId", Pid);
                    obj.put("Col1", imageItem3.getDescribe());
                    obj.put("Col2", String.valueOf(type));
                    if (index < totalIndex) {
                        jsonSb.append(obj.toString()).append(",");
                        uploadFile(index + 1);
                    } else {
                        jsonSb.append(obj.toString()).append(",");
                        uploadVideo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                createUpload(index);
            }
        } else {
            uploadVideo();
        }
    }

    /**
     * A video AlbumFile exists only for a newly recorded or picked video, which is uploaded with
     * its thumbnail (request 81). Otherwise a visible delete icon means the server's stored video
     * is kept, so its existing id is recorded. With no video at all, the form is submitted
     * directly.
     */
    private void uploadVideo() {
        if (etVideoDes != null) {
            videoDes = etVideoDes.getText().toString();
            videoItem.setDescribe(videoDes);
        }
        AlbumFile albumFile = videoItem.getAlbumFile();
        if (albumFile != null) {
            Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            String videoFile = albumFile.getPath();
            String describe = videoDes;
            request.add("siteid", Pid);
            request.add("syndata", syndata);
            request.add("col1", describe);
            request.add("bigfiletype", "0");
            request.setConnectTimeout(30 * 1000);
            request.setReadTimeout(30 * 1000);

            BasicBinary binary = new FileBinary(new File(videoFile));
            request.add("file", binary);

            BasicBinary binary1 = new FileBinary(new File(albumFile.getThumbPath()));
            request.add("thumbnail", binary1);
            request(81, request, videoHttpListener, false, false);
        } else {
            if (ivVideoDel.getVisibility() == View.VISIBLE) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ID", videoItem.getId());
                    obj.put("DocumentNewsId", documentNewsId);
                    obj.put("SiteId", Pid);
                    obj.put("Col1", videoItem.getDescribe());
                    obj.put("Col2", String.valueOf(type));
                    jsonSb.append(obj.toString()).append(",");
                    submitInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                submitInfo();
            }

        }
    }

    /**
     * Sends the form with id 65. The location goes as "latitude,longitude", for example
     * "30.5,114.3". Attachment entries are sent Base64-encoded as a JSON array, or as an encoded
     * empty string when none were collected.
     */
    private void submitInfo() {
        String url = contAction + "&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("ID", documentNewsId);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        request.add("f_String40", latitude + "," + longitude);
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type);
        String videosJson = jsonSb.toString();
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        request.add("bigfiles", Utils.encodeBase64(videosJson));

        request(65, request, httpListener, false, false);
    }

    /**
     * Sends one local image, with a copy scaled so that its longer side is at most 900 px. The
     * copy is saved as a jpg under the XCZX folder; if saving fails, the bitmap is sent from
     * memory, and if scaling fails or the size is unknown, the original file is sent.
     */
    private void createUpload(int index) {
        if (allList != null && allList.size() > 0) {
            Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            ImageItem3 imageItem = allList.get(index);
            String describe = imageItem.getDescribe();
            request.add("siteid", Pid);
            request.add("syndata", syndata);
            request.add("col1", describe);
            request.add("bigfiletype", "0");
            ImageItem item = imageItem.getImageItem();
            long size = item.size;
            int width = item.width;
            int height = item.height;
            String name = item.name;
            String path = item.path;
            Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);
            if (width != 0 && height != 0) {
                // Scaling keeps the aspect ratio with integer division: 1800x1200 becomes 900x600,
                // 1200x1600 becomes 675x900, and a square above 900 becomes 900x900.
                if (width > 900 || height > 900) {
                    if (width > height) {
                        height = height * 900 / width;
                        width = 900;
                    } else if (width == height) {
                        width = 900;
                        height = 900;
                    } else {
                        width = width * 900 / height;
                        height = 900;
                    }

                }
                Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                if (newBitmap != null) {

                    try {
                        File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                        BasicBinary binary = new FileBinary(newTempFile);
                        request.add("file", binary);
                    } catch (IOException e) {
                        e.printStackTrace();
                        BasicBinary binary = new BitmapBinary(newBitmap, name);
                        request.add("file", binary);
                    }
                } else {
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("file", binary);
                }
            } else {
                BasicBinary binary = new FileBinary(new File(path));
                request.add("file", binary);
            }
            request(64, request, new MyFileUploadListener(index,describe), false, false);
        } else {
            uploadVideo();
        }
    }

    /**
     * Shared by the text fetch (57), the attachments fetch (56) and the submit (65), and routed by
     * request id. A parse error or a failed response for 65 opens the retry-or-edit dialog with
     * the default error text.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("httpListener" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 57) {
                        String msg = object.getString("msg");
                        if ("yes".equals(code)) {
                            JSONObject obj=object.getJSONObject("data");
                            title=obj.getString("MainTitle");
                            content=obj.getString("TextCont");
                            realName=obj.getString("TrueName");
                            phone=obj.getString("Phone");
                            location=obj.getString("Address");
                            // The category is taken only when all three ids match one channel.
                            // Otherwise Pid stays empty and startEdit asks the user to pick a
                            // category.
                            String pid=obj.getString("PID");
                            String aid=obj.getString("AID");
                            String cid=obj.getString("CID");
                            if(channelList!=null && channelList.size()>0){
                                for(int i=0;i<channelList.size();i++){
                                    CommonChannel commonChannel=channelList.get(i);
                                    String tempPid=commonChannel.getCommonPid();
                                    String tempAid=commonChannel.getCommonAid();
                                    String tempCid=commonChannel.getCommonId();
                                    if(tempAid.equals(aid) && tempPid.equals(pid) && tempCid.equals(cid)){
                                        Aid=aid;
                                        Pid=pid;
                                        Cid=cid;
                                        tvType.setText(commonChannel.getCommonName());
                                        break;
                                    }
                                }
                            }
                            setInfo();
                        } else {
                            MyToast.show(CommonMixedEditActivity.this, msg);
                        }
                    } else if (what == 56) {
                        Logcat.I("============");
                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("rel");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ImageItem3 item3 = new ImageItem3();
                                String id = obj.getString("ID");
                                String domain = obj.getString("Domain");
                                String path = obj.getString("Path");
                                String des = obj.getString("Col1");
                                // An .mp4 path becomes the video. Its thumbnail URL is the same
                                // path with ".mp4" replaced by ".jpg", for example "a/b.mp4"
                                // becomes "a/b.jpg". videoItem keeps the server id but no
                                // AlbumFile, so uploadVideo reuses this stored video.
                                if (path.endsWith(".mp4")) {
                                    String videoPath = domain + path;
                                    videoFile = new File(videoPath);
                                    videoThumbPath = videoPath.replace(".mp4", ".jpg");

                                    videoItem.setId(id);
                                    videoItem.setDescribe(des);
                                    videoItem.setImageThumb(videoThumbPath);
                                    setVideoThumb(true);
                                    if (etVideoDes != null) {
                                        etVideoDes.setText(des);
                                    }
                                } else {
                                    // Stored images get a picUrl, so uploadFile records them
                                    // without sending them again.
                                    item3.setId(id);
                                    item3.setPicUrl(domain + path);
                                    item3.setDescribe(des);
                                    networkList.add(item3);
                                }
                            }
                            allList.addAll(networkList);
                            if (adapter != null && allList != null && allList.size() > 0) {
                                totalIndex = allList.size() - 1;
                                adapter.setImages(allList);
                            }
                            // With no images the adapter never reports a load, so the load dialog
                            // is closed here.
                            if (allList == null || allList.size() == 0) {
                                dismissLoad();
                            }

                            defaultList = allList;

                        } else {
                            dismissLoad();
                        }
                    } else if (what == 65) {
                        dissmiss();
                        Logcat.I("信息修改成功" + result);
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        // A "yes" code ends the flow through showNoticeDialog. Any other code goes
                        // to showPublishDialog with the server's message, or with an empty message
                        // if the server sent none.
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            showPublishDialog(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmiss();
                    dismissLoad();
                    Logcat.I("修改信息JSONException" + e.getMessage());
                    if (what == 65) {
                        showPublishDialog(null);
                    }
                }

            } else {
                if (what == 65) {
                    showPublishDialog(null);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("---------httpListener-------onFailed----------");
            if (what == 65) {
                dissmiss();
                showPublishDialog("提交失败，请重试~");
            } else if (what == 57 || what == 56) {
                dismissLoad();
                MyToast.show(CommonMixedEditActivity.this, "信息获取失败");
            }
        }
    };
    /**
     * Handles the video upload (81). On "yes" it records the new video id with the typed
     * description and submits the form. Every other result offers a video-only retry; the image
     * entries already in jsonSb are kept, so the images are not sent again.
     */
    private HttpListener<String> videoHttpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                try {
                    String result = response.get();
                    Logcat.I("--------视频上传-----------" + result);
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if ("yes".equals(code)) {
                        String videoId = object.getJSONObject("data_back").getString("uploadileid");
                        JSONObject obj = new JSONObject();
                        obj.put("ID", videoId);
                        obj.put("DocumentNewsId", documentNewsId);
                        obj.put("SiteId", Pid);
                        obj.put("Col1", videoDes);
                        obj.put("Col2", String.valueOf(type));
                        jsonSb.append(obj.toString()).append(",");
                        submitInfo();
                    } else {
                        toContinueDialog(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toContinueDialog(false);
                }
            } else {
                toContinueDialog(false);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            toContinueDialog(false);
        }
    };
    /**
     * Type 0 comes from the channel dialog. The selection sets the label and the three category
     * ids that submitInfo puts in the URL.
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            if (type == 0) {
                CommonChannel channel = channelList.get(position);
                tvType.setText(channel.getCommonName());
                Pid = channel.getCommonPid();
                Aid = channel.getCommonAid();
                Cid = channel.getCommonId();
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    /**
     * Copies the values fetched from the server into the edit fields.
     */
    private void setInfo() {
        etTitle.setText(title);
        etContent.setText(content);
        etLocation.setText(location);
        etName.setText(realName);
        etPhone.setText(phone);
    }

    private void getPublishedInfo() {
        // The base URL must already have a query string, because the parameters are appended
        // starting with "&".
        String url = viewAction + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(57, request, httpListener, false, false);
    }

    private void getFujian() {
        String url = fileList + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(56, request, httpListener, false, false);
    }

    /**
     * Shows the configured successmsg. OK returns RESULT_OK to the caller and closes the page, and
     * back presses are swallowed so the user must confirm.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(successmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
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
     * Resets the state of a failed submit round: counters, errorList, the collected JSON and the
     * working list, which goes back to the full image list. A later publish then starts over from
     * index 0. OK only closes the dialog, so the user can edit and try again.
     */
    private void showPublishDialog(String msg) {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        jsonSb.setLength(0);
        allList = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (msg != null && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        } else {
            builder.setMessage(errorssmsg);
        }

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPublishDialog();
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

    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    /**
     * 选择视频文件
     */
    private void selectVideoFile() {
        // Single-choice picker with no camera. Its own callback handles the result, so the pick is
        // not handled in onActivityResult.
        Album.video(this)
                .singleChoice() // Build single wrapper.
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(Widget.newDarkBuilder(this)
                        .title("视频选择")
                        .build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001 && result != null && result.size() > 0) {
                            albumFile = result.get(0);
                            if (albumFile != null) {
                                long fileSize = albumFile.getSize();
                                Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                // A file over the limit is refused before compression. For
                                // example, with maxSize 50 any file over 52,428,800 bytes shows
                                // tip 5001.
                                if (fileSize > maxSize * 1024 * 1024) {//超过允许最大值
                                    showTipDialog(5001, maxsize_msg);
                                } else {
                                    // The duration goes from milliseconds to whole seconds,
                                    // rounded: 90,400 ms gives 90. It is later given to the
                                    // compression progress dialog.
                                    duration= (int) Math.round(albumFile.getDuration()/1000.0);
                                    videoItem.setAlbumFile(albumFile);
                                    compressVideoFile();
                                }
                            }
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                    }
                })
                .start();
    }

    /**
     * 显示提示框
     */
    private void showTipDialog(int type, String msg) {
        if(compressDialog!=null){
            compressDialog.disMyProgress();
        }
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    /**
     * Receives the tip dialog's outcome. States 5001 and 5005 are logged and clear a compressed
     * video (a pick refused before compression keeps the earlier one); every other state shows the
     * video thumbnail.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            if (state == 5001 || state == 5005) {
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
                if (albumFile != null && albumFile.getSize() <= maxSize * 1024 * 1024) {
                    setVideoThumb(false);
                }
            } else if (state == 5002) {

                setVideoThumb(true);
            } else {
                setVideoThumb(true);
            }
        }
    };

    /**
     * true shows the delete icon and loads videoThumbPath, which is a local file or a server URL.
     * false clears every piece of video state, including albumFile and the icon, so uploadVideo
     * submits with no video.
     */
    private void setVideoThumb(boolean isSuccess) {
        if (isSuccess) {
            ivVideoDel.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(videoThumbPath)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)
                    .into(ivVideo);

        } else {
            ivVideoDel.setVisibility(View.GONE);
            ivVideo.setImageResource(R.mipmap.icon_image_pub_add);
            videoThumbPath = "";
            videoFile = null;
            albumFile=null;
            videoItem.setAlbumFile(null);
            videoItem.setImageThumb(videoThumbPath);
            videoItem.setDescribe("");
            videoItem.setVideoPath("");
        }
    }

    /**
     * Video length in seconds, set in selectVideoFile; compression progress is also reported in
     * seconds.
     */
    private int duration=0;
    /**
     * Compression runs on a new thread so the UI keeps running. A new dialog is created for each
     * video so it uses that video's duration.
     */
    private void compressVideoFile() {
        if(compressDialog!=null){
            compressDialog.disMyProgress();
        }
        compressDialog=new MyProgressDialog(this,duration);
        compressDialog.show();
        if(myHandler!=null){
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Built during activity construction on the main thread, so its messages run on the UI thread.
     * msg.what carries the FFmpeg return code, and 0 means success. Results that arrive after
     * onDestroy are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                if (msg.what == 0) {//压缩成功
                    compressFile=new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {
                        // Points the AlbumFile at the compressed file so that uploadVideo sends
                        // that file.
                        albumFile.setPath(compressFilePath);
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // Size tiers for the compressed file: over maxSize shows tip 5001, from
                        // warningsize up to maxSize shows tip 5002, and anything smaller shows the
                        // thumbnail. With limits of 50 and 20 MB, 30 MB gets the warning and 10 MB
                        // is accepted.
                        if (size > maxSize * 1024 * 1024) {//超过允许最大值
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);

                        }   else{
                            setVideoThumb(true);
                        }
                    } else {
                        setVideoThumb(false);
                    }
                } else {//压缩失败
                    setVideoThumb(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setVideoThumb(false);
            }
        }
    };

    /**
     * Runs on a worker thread. ret starts at 1, so a missing file or an exception is reported to
     * myHandler as a failed compression.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            int ret = 1;
            try {

                if (albumFile != null) {
                    long startTime=System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Set here so that the thumbnail shown after compression is the picked video's
                    // own thumbnail.
                    videoThumbPath = albumFile.getThumbPath();
                    // Re-encodes the video to H.264 with AAC audio at 640 px height, keeping the
                    // width even and in proportion. It uses the ultrafast preset, 500k video and
                    // 64k audio bitrates, 15 fps and 22050 Hz audio. faststart moves the index to
                    // the front of the file, and -y overwrites the output file.
                    String[] command = new String[]{
                            "ffmpeg",
                            "-i",
                            filePath,
                            "-y",
                            "-c:v", "libx264",
                            "-c:a", "aac",
                            "-vf", "scale=-2:640",
                            "-preset", "ultrafast",
                            "-b:v", "500k",
                            "-b:a", "64k",
                            "-r", "15",
                            "-ar", "22050",
                            "-movflags", "faststart",
                            compressFilePath
                    };
                    ret = FFmpegNativeBridge.run(false, command, compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            myHandler.sendEmptyMessage(ret);
        }
    };

    /**
     * Called during the FFmpeg run with the seconds processed so far, which update the progress
     * dialog.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {

        @Override
        public void onProgress(int second) {
            if (compressDialog != null) {
                compressDialog.setMyProgress(second);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myHandler!=null){
            myHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * Called after each image response. Indices below totalIndex go on to the next image. At the
     * last index, any failures start the retry prompt; otherwise the chain moves on to the video.
     */
    private void whetherToContinue(int pos) {
        if (pos < totalIndex) {
            uploadFile(pos + 1);
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                // allList becomes a new list of only the failed items, so a retry from index 0
                // re-sends just those while defaultList keeps every item. totalIndex is reset to
                // match: 2 failures give totalIndex 1.
                if (allList != null && allList.size() > 0) {
                    allList = new ArrayList<>();
                }
                allList.addAll(errorList);
                errorList.clear();
                totalIndex = allList.size() - 1;
                toContinueDialog(true);
            } else {
                uploadVideo();
            }
        }
    }

    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    /**
     * isImages chooses the message and the retry target: the failed-image subset from index 0, or
     * the video upload alone. Cancel closes the page without submitting. Back presses are
     * swallowed so the user must choose one of the two.
     */
    private void toContinueDialog(final boolean isImages) {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (isImages) {
            builder.setMessage("附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？");
        } else {
            builder.setMessage("视频附件上传失败，是否需要重新上传失败附件？");
        }

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissContinueDialog();
                finish();
            }
        });
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counters restart for the retry round, while jsonSb keeps the entries of uploads
                // that already succeeded.
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(CommonMixedEditActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                if (isImages) {
                    uploadFile(0);
                } else {
                    uploadVideo();
                }
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

}
