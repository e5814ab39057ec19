/*
 * Lets a user edit an article that was already published to a news server. On start it fetches the
 * article's text fields and its attachment list, then shows either up to nine images or videos in
 * a grid. A video picked from the album is first re-encoded with FFmpeg on a worker thread. On
 * publish, attachments in allList are walked one index at a time: items already on the server are
 * only described, and new ones are uploaded. Each outcome appends a JSON entry to jsonSb. Once the
 * walk ends, submitInfo posts the edited fields with those entries, and failed uploads or a failed
 * submit lead to retry dialogs.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageItem3;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WzTypeBean;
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

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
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
 * 发布内容编辑页面
 */
public class WzPublishedEditActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {

    private EditText etTitle, etContent, etLocation;
    private LinearLayout typeLayout, userLayout;
    private TextView tvType;
    private EditText etName, etPhone;
    private RecyclerView recyclerView;
    private NewsImageAdapter2 adapter;
    private UserInfo userInfo;
    /**
     * Chosen once in onCreate from the type extra. It picks the add-tile icon, the picker choices
     * and the branch createUpload takes: resized image, or video plus thumbnail.
     */
    private boolean isImages = true;
    /**
     * Every method that changes the attachments first sets allList to defaultList, changes that
     * list, then writes it back. After any of them, both fields name one list object, and the
     * adapter gets that list through setImages.
     */
    private ArrayList<ImageItem3> defaultList = null;//默认集合
    private ArrayList<ImageItem3> allList = null;//数据总集合
    private ArrayList<ImageItem3> networkList = null;//网络数据集合
    /**
     * Items whose upload failed during the current pass. whetherToContinue moves them into allList
     * at the end of the pass so that a retry walks only them.
     */
    private ArrayList<ImageItem3> errorList = null;//存储失败的图片集合
    /**
     * Caps the adapter grid and the image picker. Before each pick the picker limit is lowered to
     * the free slots, e.g. 9 - 3 selected = 6.
     */
    private int maxImgCount = 9;//允许选择图片最大数
    private File videoFile = null;
    private List<WzTypeBean> wzTypelList = null;
    private String channelType = "";
    private MyDialog myDialog = null;
    /**
     * Per-pass upload outcome counts written by MyFileUploadListener and shown in
     * toContinueDialog. The retry button and showPublishDialog set both back to zero.
     */
    private int uploadSucceed = 0;
    private int uploadError = 0;
    /**
     * Last index the upload walk visits, kept as allList.size() - 1, e.g. 4 items give 3. It is
     * recomputed whenever the list changes.
     */
    private int totalIndex = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Read from the launching intent, defaulting to 12. It is also sent as Col2 in every
     * attachment entry and as col2 in the final submit.
     */
    private int type = 12;//12代表图片集合
    private String ids = "";
    /**
     * documentNewsId is overwritten from the ids extra. siteId fills SiteId only in entries for
     * newly uploaded files, while entries for attachments already on the server use Pid.
     */
    private String documentNewsId = "0", siteId = "11", syndata = "1";//文稿Id
    /**
     * Holds one JSON object per attachment, each followed by a comma. submitInfo trims the last
     * comma and wraps the rest in brackets.
     */
    private StringBuffer jsonSb = new StringBuffer();
    private String title, content, location, realName = "", phone = "";
    /**
     * Filled from the saved location in initView and sent together as "latitude,longitude" in
     * f_String40.
     */
    private double longitude = 0, latitude = 0;
    private String Pid = "", Aid = "", Cid = "", author = "", userId = "";
    private Dialog dialog, noticeDialog;
    private ProgressDialog loadDialog = null;
    private Dialog publishDialog = null, continueDialog = null;
    /**
     * Limits in megabytes from the upload config, compared against byte counts after multiplying
     * by 1024 * 1024. They stay 0 when the config or its upload section is absent.
     */
    private long maxSize = 0, warningsize = 0;
    private String maxsize_msg = "", warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog = null;
    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    private String compressFilePath = "";
    private File compressFile = null;
    /**
     * Read by initView as [0] address text, [1] latitude, [2] longitude.
     */
    private String[] baiduLocation = null;
    /**
     * Length of the chosen video in whole seconds. It is the range of the compression progress
     * dialog, which compressProgressListener advances in seconds.
     */
    private int duration;
    /**
     * Set in onDestroy so that a compression result delivered to myHandler after the screen is
     * gone is ignored.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wz_published_edit);
        // 12 selects image mode; any other value selects video mode.
        type = getIntent().getIntExtra("type", 12);
        if (type == 12) {//图片集合
            isImages = true;
        } else {//视频，只能选一个视频
            isImages = false;
        }
        // The extra is underscore-separated P, A, C and document id. For example "9_1_2_345" gives
        // Pid "9", Aid "1", Cid "2", documentNewsId "345". These values go into every request URL.
        // Without the extra they stay "" and "0".
        ids = getIntent().getStringExtra("ids");
        if (!TextUtils.isEmpty(ids)) {
            String[] id = ids.split("_");
            if (id.length > 0) {
                Pid = id[0];
                Aid = id[1];
                Cid = id[2];
                documentNewsId = id[3];
            }
        }
        // The stored user supplies author, realName and userId for submitInfo. phone starts empty
        // and is filled only by the article response or by typing.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserId();
        }
        // configBean comes from the base class. The catch keeps a malformed config from stopping
        // the screen, leaving the size limits at 0.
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
        // Runs after ids and limits are read, because initView matches Pid/Aid/Cid against the
        // column list and starts the requests that use them.
        initView();
    }

    private void initView() {
        // Sets up the toolbar views. The left one finishes the screen and the right one runs
        // startEdit, both through onClick.
        initToolBar("编辑", "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.activity_wz_published_title);
        etContent = (EditText) findViewById(R.id.activity_wz_published_content);
        etLocation = (EditText) findViewById(R.id.activity_wz_published_location);
        typeLayout = (LinearLayout) findViewById(R.id.activity_wz_published_type_layout);
        tvType = (TextView) findViewById(R.id.activity_wz_published_type);
        typeLayout.setOnClickListener(this);
        userLayout = (LinearLayout) findViewById(R.id.activity_wz_published_user_layout);
        userLayout.setVisibility(View.VISIBLE);
        etName = (EditText) findViewById(R.id.activity_wz_published_name);
        etPhone = (EditText) findViewById(R.id.activity_wz_published_tel);
        etName.setText(realName);
        etPhone.setText(phone);
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        // An empty address still shows 定位失败, but latitude and longitude are parsed from entries 1
        // and 2 either way.
        if (baiduLocation != null && baiduLocation.length > 0) {
            etLocation.setText(!TextUtils.isEmpty(baiduLocation[0]) ? baiduLocation[0] : "定位失败");
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            etLocation.setText("定位失败");
        }
        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.activity_wz_published_recyclerView);
        defaultList = new ArrayList<ImageItem3>();
        allList = new ArrayList<ImageItem3>();
        networkList = new ArrayList<ImageItem3>();
        errorList = new ArrayList<ImageItem3>();
        // The adapter is built on the fresh allList. Later changes reach it only through
        // setImages, which always receives the current shared list.
        adapter = new NewsImageAdapter2(this, allList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // The loading dialog closes on the adapter's first image result. Each onError also shows a
        // blocking alert whose only button finishes the screen.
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
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The add tile's icon follows the mode. A click the adapter reports with position -1
        // reaches the picker choices in onItemClick.
        if (adapter != null) {
            if (isImages) {
                adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
            } else {
                adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
            }
        }
        // Preselects the column label by finding the first config entry whose AID, CID and PID all
        // equal the ids from the intent. If none match, tvType keeps its layout text.
        if (configBean != null) {
            wzTypelList = configBean.getWzTypeBeanList();
            if (wzTypelList != null && wzTypelList.size() > 0) {
                for (int i = 0; i < wzTypelList.size(); i++) {
                    WzTypeBean channel = wzTypelList.get(i);
                    String aid = channel.getAID();
                    String cid = channel.getCID();
                    String pid = channel.getPID();
                    String cname = channel.getCName();
                    if (Aid.equals(aid) && Cid.equals(cid) && Pid.equals(pid)) {
                        tvType.setText(cname);
                        break;
                    }
                }
            }
        }
        // Non-cancellable. It is closed by dismissLoad from the image callbacks, from an empty or
        // failed attachment response, or from a request failure.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.show(this, "", "信息获取中，请稍候...", true, false);
        }
        loadDialog.show();
        // Both requests go out together and may answer in either order. The article response
        // overwrites the text fields, and the attachment response appends to the shared list.
        getPublishedInfo();
        getFujian();
    }

    /**
     * Leaves the user one way out: outside taps and the back key are ignored, and OK finishes the
     * activity.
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
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {//监听返回键
                    return true;//返回true，则表示该按键被拦截了，不会出现Dialog消失的情况
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * ImagePicker is a shared singleton, so these settings apply to every later pick. onItemClick
     * resets only the select limit before each pick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Its response, routed as what 49, fills title, content, name, phone and address, then calls
     * setInfo.
     */
    private void getPublishedInfo() {
        String url = "http://news-server.example/view/?act=api&m=view&P=" + Pid + "&A=" + Aid + "&C=" + Cid + "&ID=" + documentNewsId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(49, request, httpListener, false, false);
    }

    /**
     * Uses a fixed P/A/C. Its response, routed as what 25, rebuilds wzTypelList and sets tvType
     * when an entry's three ids match the current ones.
     */
    private void getChannel() {
        String url = "http://news-server.example/view/?act=api&m=channel&P=9&A=1&C=2";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(25, request, httpListener, false, false);
    }

    /**
     * Pid is sent as siteid. Each returned attachment becomes an item with a picUrl, which is how
     * uploadFile tells it is already on the server.
     */
    private void getFujian() {
        Request<String> request = NoHttp.createStringRequest("http://news-server.example/default.php?mod=document_news&a=async_list_bigatta", RequestMethod.GET);
        request.add("siteid", Pid);
        request.add("document_news_id", documentNewsId);
        request.add("type", "0");
        request(39, request, httpListener, false, false);
    }

    /**
     * Overwrites whatever is in the fields, so name and phone from the server replace the values
     * taken from the stored user.
     */
    private void setInfo() {
        etTitle.setText(title);
        etContent.setText(content);
        etLocation.setText(location);
        etName.setText(realName);
        etPhone.setText(phone);
    }

    /**
     * The column chooser opens only when wzTypelList has entries. The MyDialog instance is reused
     * until iDialogCallback drops it after a choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_wz_published_type_layout:
                if (wzTypelList != null && wzTypelList.size() > 0) {
                    if (myDialog == null) {
                        myDialog = new MyDialog<>(this, wzTypelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                startEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Routes by the clicked view first: delete button, description button, or otherwise by
     * position.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            // Removes the item and passes the list back to the adapter. totalIndex follows the new
            // size, e.g. 3 items minus one give 1.
            case R.id.news_image_adapter_item_del:
                allList = defaultList;
                if (allList != null && allList.size() > 0) {
                    allList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(allList);
                    totalIndex = allList.size() - 1;
                }
                defaultList = allList;
                break;
            // Realigns the list fields before the dialog so that addDescribe edits the same list
            // object the adapter shows.
            case R.id.news_image_adapter_item_describe:
                allList = defaultList;
                showAddDescribe(position);
                defaultList = allList;
                break;
            default:
                switch (position) {
                    case -1:
                        if (isImages) {
                            List<String> names = new ArrayList<String>();
                            names.add("拍照");
                            names.add("相册");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // Only the remaining slots may be picked, e.g. 9 - 2 =
                                            // 7. Camera and gallery both return under request code
                                            // 100.
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent1 = new Intent(WzPublishedEditActivity.this, ImageGridActivity.class);
                                            intent1.putExtra("TAKE", true); // 是否是直接打开相机
                                            startActivityForResult(intent1, 100);
                                            break;
                                        case 1:
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent = new Intent(WzPublishedEditActivity.this, ImageGridActivity.class);
                                            startActivityForResult(intent, 100);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, names);
                        } else {
                            List<String> names = new ArrayList<String>();
                            names.add("拍摄");
                            names.add("选择视频文件");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // The recorder returns under request code 20001
                                            // through onActivityResult. The album picker uses the
                                            // same code but answers through its own onResult
                                            // action instead.
                                            Intent intent = new Intent(WzPublishedEditActivity.this, RecorderActivity.class);
                                            startActivityForResult(intent, 20001);
                                            break;
                                        case 1:
                                            selectVideoFile();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, names);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * A finishing activity gets the dialog object back without it being shown.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Clearing the field makes the next request create a fresh progress dialog. startEdit, the
     * resubmit button and the re-upload button all check for null first.
     */
    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A second call does nothing, since the field is null after the first dismissal.
     */
    private void dismissLoad() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Prefills the box with the item's current description. The button saves through addDescribe,
     * which also closes this dialog through the dialog field.
     */
    private void showAddDescribe(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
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
     * The description travels with the item: as col1 in its upload, or as Col1 in its JSON entry
     * when it is already on the server.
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
        // Realigns allList with defaultList before either branch appends, so new items join the
        // list the adapter shows.
        allList = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            // The recorder returns the File under "file". A thumbnail is saved under XCZX with a
            // millisecond name and used for display, while the video path is kept for upload.
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", videoFile.toString());
            if (videoFile != null) {
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg");
                ImageItem imageItem = new ImageItem();
                imageItem.path = filePath;
                imageItem.name = videoFile.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(videoFile.getPath());
                allList.add(imageItem3);
                adapter.setImages(allList);
            }
        } else if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // Each picked image is wrapped without a picUrl, so uploadFile sends it through
                // createUpload. Only resultCode 1004 together with request code 100 reaches this
                // branch.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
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
        }
        // Keeps the walk's end index in step with the list after additions.
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
        defaultList = allList;
    }

    private void startEdit() {
        // Fields are checked in the order title, content, name, phone. The first empty one gets a
        // toast and focus, and nothing is sent. Location may be empty.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入标题");
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(content)) {
            MyToast.show(this, "请输入内容");
            etContent.requestFocus();
        } else if (TextUtils.isEmpty(realName)) {
            MyToast.show(this, "请输入姓名");
            etName.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            MyToast.show(this, "请输入电话");
            etPhone.requestFocus();
        } else {
            // Reuses the progress dialog when it still exists, then starts the walk at index 0,
            // which submits at once when there are no attachments.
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
     * Walks allList from index to totalIndex, one item per step. Items that already have a picUrl
     * are on the server: their JSON entry is written straight into jsonSb and the walk recurses to
     * the next index. Other items go through createUpload, whose listener moves the walk on. The
     * last item (index == totalIndex) goes to whetherToContinue, which submits or offers a retry
     * of failed items. An empty list submits at once.
     */
    private void uploadFile(int index) {
        if (allList != null && allList.size() > 0) {
            ImageItem3 imageItem3 = allList.get(index);
            String picUrl = imageItem3.getPicUrl();
            // A server-side item needs no upload. Its entry keeps the existing ID and uses Pid as
            // SiteId.
            if (!TextUtils.isEmpty(picUrl)) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ID", imageItem3.getId());
                    obj.put("DocumentNewsId", documentNewsId);
                    obj.put("SiteId", Pid);
                    obj.put("Col1", imageItem3.getDescribe());
                    obj.put("Col2", String.valueOf(type));
                    // Both branches append the entry. The index only decides whether to recurse to
                    // the next item or end the pass in whetherToContinue.
                    if (index < totalIndex) {
                        jsonSb.append(obj.toString()).append(",");
                        uploadFile(index + 1);//已在服务器上的附件无需上传，继续下一个
                    } else {
                        jsonSb.append(obj.toString()).append(",");
                        whetherToContinue(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                createUpload(index);
            }
        } else {
            submitInfo();
        }
    }

    private void submitInfo() {
        // The current Pid/Aid/Cid go into the URL, so a column picked in the chooser moves the
        // article there.
        String url = "http://news-server.example/view/?act=api&m=modify&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("ID", documentNewsId);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        // Sent as latitude then longitude, e.g. 30.5 and 114.3 give "30.5,114.3".
        request.add("f_String40", latitude + "," + longitude);
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type);
        // Example: "{a},{b}," loses its final comma and becomes "[{a},{b}]". With no entries, an
        // empty string is encoded instead.
        String videosJson = jsonSb.toString();
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        Logcat.I("=文件上传==json=" + videosJson);
        request.add("bigfiles", Utils.encodeBase64(videosJson));
        // The response is routed as what 48: success shows the notice, and anything else offers a
        // resubmit.
        request(48, request, httpListener, false, false);
    }

    private void createUpload(int index) {
        // The list check covers a list emptied between steps, in which case the edit is submitted
        // with whatever entries jsonSb holds.
        if (allList != null && allList.size() > 0) {
            Request<String> request = NoHttp.createStringRequest("http://news-server.example/apc/server/appfileupload.php", RequestMethod.POST);
            ImageItem3 imageItem = allList.get(index);
            String videoFile = imageItem.getVideoPath();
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
            // Images may be scaled and re-encoded before upload. Videos are sent with their
            // thumbnail.
            if (isImages) {//图片
                // A zero width or height means the size is unknown, so the original file is sent
                // unchanged.
                if (width != 0 && height != 0) {
                    // Fits the longer side to 900 while keeping the ratio with integer division:
                    // 3000x2000 becomes 900x600, 1200x1600 becomes 675x900, and 2000x2000 becomes
                    // 900x900. Images within 900 on both sides are still re-encoded at their own
                    // size.
                    if (width > 900 || height > 900) {
                        Logcat.I("=======尺寸太大======");
                        if (width > height) {
                            height = (height * 900) / width;
                            width = 900;
                        } else if (width == height) {
                            width = 900;
                            height = 900;
                        } else {
                            width = (width * 900) / height;
                            height = 900;
                        }
                    }
                    Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                    // A new JPEG path named by the current milliseconds, so successive uploads do
                    // not overwrite each other.
                    String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                    try {
                        // When scaling yields no bitmap, the original file is sent instead. If
                        // saving the JPEG throws, the bitmap is sent from memory under the
                        // original name.
                        if (newBitmap != null) {
                            File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                            FileBinary binary = new FileBinary(newTempFile);
                            request.add("file", binary);
                        } else {
                            FileBinary binary = new FileBinary(new File(path));
                            request.add("file", binary);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        BitmapBinary binary = new BitmapBinary(newBitmap, name);
                        request.add("file", binary);
                    }
                } else {
                    FileBinary binary = new FileBinary(new File(path));
                    request.add("file", binary);
                }
            } else {//视频
                // Video uploads get 30-second connect and read timeouts. Here path holds the
                // thumbnail, sent as "thumbnail" next to the video file.
                request.setConnectTimeout(30 * 1000);
                request.setReadTimeout(30 * 1000);
                FileBinary binary1 = new FileBinary(new File(videoFile));
                request.add("file", binary1);
                FileBinary binary2 = new FileBinary(new File(path));
                request.add("thumbnail", binary2);
            }
            // The listener keeps the index and description, so its callback can record the outcome
            // for this exact item and move the walk on.
            request(41, request, new MyFileUploadListener(index, describe), false, false);
        } else {//如果无附件则直接提交
            submitInfo();
        }
    }

    /**
     * Shared by the four page requests, told apart by the what codes 49, 25, 39 and 48. Each reply
     * is JSON where code "yes" means success. A parse error closes both dialogs and, for the
     * submit, offers a resubmit.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 49) {//文章内容
                        Logcat.I("=============");
                        String msg = object.getString("msg");
                        // On success the fields are refilled from the data object. Otherwise the
                        // server's msg is shown as a toast.
                        if ("yes".equals(code)) {
                            JSONObject obj = object.getJSONObject("data");
                            title = obj.getString("MainTitle");
                            content = obj.getString("TextCont");
                            realName = obj.getString("TrueName");
                            phone = obj.getString("Phone");
                            location = obj.getString("Address");
                            setInfo();
                        } else {
                            MyToast.show(WzPublishedEditActivity.this, msg);
                        }
                    } else if (what == 25) {//栏目
                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("data");
                            wzTypelList = new ArrayList<WzTypeBean>();
                            for (int i = 0; i < array.length(); i++) {
                                WzTypeBean channel = new WzTypeBean();
                                JSONObject obj = array.getJSONObject(i);
                                String aid = obj.getString("AID");
                                String cid = obj.getString("CID");
                                String pid = obj.getString("PID");
                                String cname = obj.getString("CName");
                                channel.setAID(aid);
                                channel.setCID(cid);
                                channel.setPID(pid);
                                channel.setCName(cname);
                                if (Aid.equals(aid) && Cid.equals(cid) && Pid.equals(pid)) {
                                    tvType.setText(cname);
                                }
                                wzTypelList.add(channel);
                            }
                        }
                    } else if (what == 39) {//获取附件
                        Logcat.I("============");
                        // Builds each item's URL as Domain + Path. Every ".mp4" in it becomes
                        // ".jpg", so a video shows its thumbnail, e.g. "files/a.mp4" becomes
                        // "files/a.jpg".
                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("rel");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ImageItem3 item3 = new ImageItem3();
                                item3.setId(obj.getString("ID"));
                                String picUrl = obj.getString("Domain") + obj.getString("Path");
                                if (!TextUtils.isEmpty(picUrl) && picUrl.endsWith(".mp4")) {
                                    picUrl = picUrl.replace(".mp4", ".jpg");
                                }
                                item3.setPicUrl(picUrl);
                                item3.setDescribe(obj.getString("Col1"));
                                networkList.add(item3);
                            }
                            // Appends to the current list and then points defaultList at it. When
                            // items arrived, the loading dialog stays until the adapter reports an
                            // image load.
                            allList.addAll(networkList);
                            if (adapter != null && allList != null && allList.size() > 0) {
                                totalIndex = allList.size() - 1;
                                adapter.setImages(allList);
                            }
                            if (allList == null || allList.size() == 0) {
                                dismissLoad();
                            }
                            defaultList = allList;
                        } else {
                            dismissLoad();
                        }
                    } else if (what == 48) {//最后提交信息
                        // The server's msg is passed on, but the notice dialog shows a fixed text.
                        dissmiss();
                        Logcat.I("信息修改成功" + result);
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmiss();
                    dismissLoad();
                    Logcat.I("====" + e.getMessage());
                    if (what == 48) {
                        showPublishDialog();
                    }
                }
            } else {
                if (what == 48) {
                    showPublishDialog();
                } else if (what == 39) {
                    dismissLoad();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Transport failures offer a resubmit for the submit. For the article or attachment
            // fetch they close the loading dialog and show a toast.
            if (what == 48) {
                dissmiss();
                showPublishDialog();
            } else if (what == 49 || what == 39) {
                dismissLoad();
                MyToast.show(WzPublishedEditActivity.this, "信息获取失败");
            }
        }
    };

    /**
     * The only way out is OK, which sets RESULT_OK and finishes. Back and outside taps are
     * ignored.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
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
                if (i == KeyEvent.KEYCODE_BACK) {//监听返回键
                    return true;//返回true，则表示该按键被拦截了，不会出现Dialog消失的情况
                }
                return false;
            }
        });
    }

    /**
     * Records one upload's outcome. Every path through both callbacks ends in exactly one
     * whetherToContinue(index) call, which keeps uploads strictly one at a time.
     */
    private class MyFileUploadListener implements HttpListener<String> {
        private int index = 0;
        private String describe = "";

        private MyFileUploadListener(int pos, String des) {
            index = pos;
            describe = des;
        }

        @Override
        public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 41) {//上传成功后的回调
                        if ("yes".equals(code)) {
                            Logcat.I("第" + index + "个附件上传成功" + result);
                            uploadSucceed++;
                            // The server's uploadileid under data_back becomes the ID of this
                            // attachment's entry.
                            String videoId = object.getJSONObject("data_back").getString("uploadileid");
                            JSONObject obj = new JSONObject();
                            obj.put("ID", videoId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", siteId);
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
        public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
            Logcat.I("第" + index + "个附件上传失败==onFailed");
            uploadError++;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }

    /**
     * A choice of type 0 replaces Pid, Cid and Aid, which then drive the submit URL and the siteid
     * and SiteId of later uploads. The chooser is then dropped so the next open builds it again.
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            if (type == 0) {
                WzTypeBean channel = wzTypelList.get(position);
                tvType.setText(channel.getCName());
                Pid = channel.getPID();
                Cid = channel.getCID();
                Aid = channel.getAID();
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    /**
     * Resets the counters, failed items and jsonSb before offering a resubmit. The resubmit puts
     * the previous entries back into jsonSb and calls submitInfo directly.
     */
    private void showPublishDialog() {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        final String lastJson = jsonSb.toString();
        jsonSb.setLength(0);
        // Realigns allList with defaultList, so the list fields agree again after a failed submit.
        allList = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败，请重试~");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPublishDialog();
                // The resubmit posts the same entries again without re-running any upload.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(WzPublishedEditActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                jsonSb.append(lastJson);
                submitInfo();
            }
        });
        builder.create();
        publishDialog = builder.show();
        publishDialog.setCanceledOnTouchOutside(false);
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {//监听返回键
                    return true;//返回true，则表示该按键被拦截了，不会出现Dialog消失的情况
                }
                return false;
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
        // Single-choice album picker limited to videos, without a camera, shown in three columns.
        Album.video(this)
                        .singleChoice()
                        .requestCode(20001)
                        .columnCount(3)
                        .camera(false)
                        .widget(
                                Widget.newDarkBuilder(this)
                                        .title("视频选择")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                if (requestCode == 20001) {
                                    if (result != null && result.size() > 0) {
                                        albumFile = result.get(0);
                                        if (albumFile != null) {
                                            long fileSize = albumFile.getSize();
                                            Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                            // The limit is in megabytes and the file size in
                                            // bytes, e.g. maxSize 100 means 104857600 bytes. A
                                            // larger file gets the 5001 tip and is not compressed.
                                            // With maxSize 0, any non-empty file is too large.
                                            if (fileSize > maxSize * 1024 * 1024) {
                                                showTipDialog(5001, maxsize_msg);
                                            } else {
                                                // Converts milliseconds to whole seconds, rounding
                                                // half up: 12499 gives 12 and 12500 gives 13.
                                                duration = (int) Math.round(((double) albumFile.getDuration()) / 1000);
                                                compressVideoFile();
                                            }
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
     * Closes the compression dialog first. The tip dialog is built once with uploadListener, and
     * later calls only change its type and text. The user's choice comes back through
     * uploadListener.uploadResult.
     */
    private void showTipDialog(int type, String msg) {
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    /**
     * Both cases show the album thumbnail. isCompress decides whether the compressed output or the
     * original album file is uploaded.
     */
    private void uploadUI(boolean isCompress) {
        allList = defaultList;
        if (albumFile != null) {
            String filePath = albumFile.getThumbPath();
            ImageItem imageItem = new ImageItem();
            imageItem.path = filePath;
            if (isCompress) {//将压缩的数据显示在界面上
                File file = new File(compressFilePath);
                imageItem.name = file.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(compressFilePath);
                allList.add(imageItem3);
                adapter.setImages(allList);
            } else {
                imageItem.name = albumFile.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(albumFile.getPath());
                allList.add(imageItem3);
                adapter.setImages(allList);
            }
        }
        defaultList = allList;
    }

    /**
     * Advances the dialog, whose range is the video duration in seconds.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            if (compressDialog != null) {
                compressDialog.setMyProgress(second);
            }
        }
    };

    /**
     * Replaces any earlier progress dialog with one sized to the new duration, then runs the
     * FFmpeg job on a new thread so the UI thread is not blocked.
     */
    private void compressVideoFile() {
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        compressDialog = new MyProgressDialog(this, duration);
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Receives the FFmpeg return code as msg.what. 0 means the output is checked against the size
     * limits, and any other code falls back to the original file.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                if (msg.what == 0) {
                    compressFile = new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // Example with max 100 MB and warning 50 MB: 120 MB gets the 5001 tip, 70
                        // MB the 5002 tip, and 30 MB is added at once. A size exactly at the
                        // maximum also takes the last branch and is added.
                        if (size > maxSize * 1024 * 1024) {
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {
                            uploadUI(true);
                        }
                    } else {
                        uploadUI(false);
                    }
                } else {
                    uploadUI(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadUI(false);
            }
        }
    };

    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts as 1, so a missing album file or a thrown exception still sends a non-zero
            // code and the original video is used.
            int ret = 1;
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    // Written on the worker thread before the job runs. myHandler reads it only
                    // after the finishing message.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Re-encodes to H.264 at 500k and AAC at 64k, 640 pixels high with an even,
                    // ratio-keeping width. It uses 15 fps and 22050 Hz audio, and faststart moves
                    // the index to the file start.
                    String[] command = {"ffmpeg", "-i", filePath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-preset", "ultrafast", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressFilePath};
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

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            // 5001 and 5005 add nothing, 5002 adds the compressed file, and any other state adds
            // the original album file.
            if (state == 5001 || state == 5005) {
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else {
                if (state == 5002) {
                    uploadUI(true);
                } else {
                    uploadUI(false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raised after the base teardown so a compression finishing later skips all dialog and
        // list work in myHandler.
        destroyed = true;
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * Called exactly once per finished upload, whatever its outcome, and for a last item already on
     * the server, so attachments go up strictly
     * one after another. After the last index, any failed items replace the whole list (allList
     * and defaultList are the same object), and totalIndex is reset to match. A retry then walks
     * only those items from index 0. jsonSb is not cleared here, so entries for files that already
     * succeeded stay in it, and the retry appends to them.
     */
    private void whetherToContinue(int index) {
        if (index < totalIndex) {//如果当前索引小于总索引，则继续
            uploadFile(index + 1);
        } else {//此时判断是否上传失败
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                if (allList != null && allList.size() > 0) {
                    allList.clear();
                }
                // Example: with five items where indexes 1 and 3 failed, the list becomes those
                // two and totalIndex becomes 1.
                allList.addAll(errorList);
                errorList.clear();
                totalIndex = allList.size() - 1;
                toContinueDialog();
            } else {
                submitInfo();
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
     * Cancel finishes the screen without submitting. Re-upload resets the counts and walks only
     * the failed items, starting from index 0.
     */
    private void toContinueDialog() {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？");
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
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(WzPublishedEditActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                // Starts the second pass on the list that whetherToContinue has already reduced to
                // the failed items.
                uploadFile(0);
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
                }
                return false;
            }
        });
    }
}
