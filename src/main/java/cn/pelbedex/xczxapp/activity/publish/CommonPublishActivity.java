/*
 * Lets a signed-in user compose and publish a post with a title, body, location, contact details
 * and either up to nine images or one video, all sent to server URLs passed in through the
 * launching Intent. Intent extras decide which fields show, which channels can be chosen and
 * whether the page takes images or video. A chosen video file is re-encoded with FFmpeg on a
 * worker thread, and the result comes back through myHandler, where it is checked against the
 * configured size limits before it is added. On publish, attachments upload one at a time along
 * the chain uploadFile, MyFileUploadListener and whetherToContinue. Each upload that succeeds
 * appends a JSON record to jsonSb, and submitInfo then posts the form together with those records.
 * defaultList holds every attachment, while selImageList2 is the working list and may be narrowed
 * to the failed items so only they are uploaded again.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.CommonForm;
import cn.pelbedex.xczxapp.bean.ImageItem2;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the publish form; it handles toolbar and channel clicks itself, and receives
 * item clicks from the attachment grid adapter.
 */
public class CommonPublishActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {

    private EditText etTitle;
    private EditText etContent;
    private LinearLayout locationLayout;
    private EditText etLocation;
    private LinearLayout typeLayout;
    private TextView tvType;
    private LinearLayout userLayout;
    private View userLine;
    private EditText etName;
    private EditText etPhone;
    private TextView tvTips;
    private RecyclerView recyclerView;
    private String title;
    private String content;
    private String location;

    /**
     * Cached login profile; author, realName, phone and userId start out from it, and the form
     * fields later overwrite realName and phone.
     */
    private UserInfo userInfo;
    private String pageTitle = "";

    private List<CommonForm> formList = null;
    private List<CommonChannel> channelList = null;
    private String contAction = "";
    private String fileAction = "";
    private String successmsg = "";
    private String errorssmsg = "";
    /**
     * Longest video length in seconds, taken from the Intent (default 60), passed on to the
     * recorder and shown in the tips text.
     */
    private int timecount = 60;
    /**
     * True for image mode (type 12) and false for video mode; it picks the add dialog and how
     * uploadFile builds each request.
     */
    private boolean isImages = true;
    /**
     * Working attachment list, which is the one shown and uploaded. Most handlers first point it
     * back at defaultList, and after a partial failure it is replaced by a list of the failed
     * items only.
     */
    private ArrayList<ImageItem2> selImageList2 = null;
    /**
     * Master list of every attachment; each handler that changes selImageList2 stores the
     * reference back here.
     */
    private ArrayList<ImageItem2> defaultList = null;
    /**
     * Items whose upload failed in the current pass; whetherToContinue moves them into the retry
     * list and then clears this list.
     */
    private ArrayList<ImageItem2> errorList = null;
    private int maxImgCount = 9;
    private NewsImageAdapter adapter;
    private File videoFile = null;
    private double longitude = 0;
    private double latitude = 0;
    private MyDialog myDialog = null;
    /**
     * Attachment mode from the Intent: 12 means images, any other value means video. It is also
     * sent to the server as Col2 and col2.
     */
    private int type = 12;
    /**
     * Sent as DocumentNewsId in every attachment record; nothing in this class changes it.
     */
    private String documentNewsId = "0";
    private String syndata = "1";
    /**
     * Collects one JSON object per uploaded attachment, each followed by a comma; submitInfo turns
     * this into a JSON array.
     */
    private StringBuffer jsonSb = new StringBuffer();
    /**
     * Success and failure counts for the current upload pass, shown in the retry dialog and reset
     * before each new pass.
     */
    private int uploadSucceed = 0;
    private int uploadError = 0;
    /**
     * Set in onDestroy so that a compression result arriving late is ignored.
     */
    private boolean screenDestroyed = false;
    /**
     * Index of the last item in the list being uploaded (size - 1), so the chain stops once this
     * index is done; for example, 3 items give 2.
     */
    private int totalIndex = 0;
    private String author = "";
    private String realName = "";
    private String phone = "";
    private String userId = "";
    /**
     * Channel identifiers of the chosen channel. Cid must be non-empty before publishing, and Pid
     * is also sent as the site id.
     */
    private String Pid = "";
    private String Aid = "";
    private String Cid = "";
    private ProgressDialog progressDialog = null;
    private Dialog noticeDialog = null;
    private Dialog publishDialog = null;
    private Dialog continueDialog = null;
    private Dialog dialog;
    /**
     * Size limits in megabytes from the upload config, compared against byte counts after
     * multiplying by 1024 * 1024. Both stay 0 when there is no config.
     */
    private long maxSize = 0;
    private long warningsize = 0;
    private String maxsize_msg = "";
    private String warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog = null;
    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    /**
     * Length in whole seconds of the chosen video, used as the maximum of the compression progress
     * dialog.
     */
    private int duration;
    /**
     * Output path of the FFmpeg run, set on the worker thread and read by myHandler and uploadUI
     * on the main thread.
     */
    private String compressFilePath = "";
    private File compressFile = null;
    /**
     * Cached location from SharedPreferencesTools, read as [address, latitude, longitude].
     */
    private String[] baiduLocation = null;


    /**
     * Loads the user profile and the upload size limits, then builds the form. Any exception while
     * reading the config is caught, which leaves every limit at 0 and every message empty.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_publish);

        userInfo = SharedPreferencesTools.getXczxUserValue(CommonPublishActivity.this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserId();
        }

        //发布上传文件限制
        try {
            // Each step checks for null, so a partial config leaves the fields it does not reach
            // at their defaults.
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
        initView();
    }

    /**
     * Reads the form setup from the Intent, binds the views, fills in the cached location, sets up
     * the attachment grid in image or video mode and applies the per-field rules from formList.
     */
    private void initView() {
        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        // A missing "type" extra gives image mode (12), and a missing "timecount" gives 60
        // seconds.
        type = getIntent().getIntExtra("type", 12);
        timecount = getIntent().getIntExtra("timecount", 60);
        // formList and channelList may be null when the Intent lacks them; every later use checks
        // for that first.
        formList = (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");

        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.common_publish_title);
        etContent = (EditText) findViewById(R.id.common_publish_content);

        locationLayout = (LinearLayout) findViewById(R.id.common_publish_location_layout);
        etLocation = (EditText) findViewById(R.id.common_publish_location);

        typeLayout = (LinearLayout) findViewById(R.id.common_publish_type_layout);
        tvType = (TextView) findViewById(R.id.common_publish_type);
        typeLayout.setOnClickListener(this);

        userLayout = (LinearLayout) findViewById(R.id.common_publish_user_layout);
        userLayout.setVisibility(View.VISIBLE);//默认可见

        userLine = findViewById(R.id.common_publish_user_line);
        etName = (EditText) findViewById(R.id.common_publish_name);
        etPhone = (EditText) findViewById(R.id.common_publish_tel);
        tvTips = (TextView) findViewById(R.id.common_publish_tips);

        // The check only requires a non-empty array, but three entries are read, and indexes 1 and
        // 2 must parse as doubles.
        baiduLocation = SharedPreferencesTools.getBaiduLocation(CommonPublishActivity.this);
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        }

        initImagePicker();

        recyclerView = (RecyclerView) findViewById(R.id.common_publish_recyclerView);
        defaultList = new ArrayList<>();
        selImageList2 = new ArrayList<>();
        errorList = new ArrayList<>();
        // The adapter shares selImageList2 and is limited to maxImgCount items; the grid shows
        // four columns.
        adapter = new NewsImageAdapter(this, selImageList2, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Only type 12 gives image mode; any other value, even a wrong one, gives video mode with
        // the video add icon.
        if (type == 12) {
            isImages = true;
            if (adapter != null) {
                adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
            }
            tvTips.setText("最多上传9张图片");
        } else {
            isImages = false;
            if (adapter != null) {
                adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
            }
            tvTips.setText("最长可上传" + timecount + "秒视频");
        }

        // The field rules run after the location is read, because f3 may write baiduLocation[0]
        // into the location field.
        showHiddenView();

        //检查channelList，有且只有一个时，直接选中并设为发布默认、投稿对象
        if (channelList != null && channelList.size() > 0) {
            // With exactly one channel it is chosen at once, so the user can publish without
            // opening the channel dialog; with two or more, Cid stays empty until one is picked.
            if (channelList.size() == 1) {//只有一个，直接选中发布
                CommonChannel channel = channelList.get(0);
                tvType.setText(channel.getCommonName());
                Pid = channel.getCommonPid();
                Aid = channel.getCommonAid();
                Cid = channel.getCommonId();
            }
        }
    }

    /**
     * 隐藏、显示视图
     */
    private void showHiddenView() {
        // Applies each CommonForm entry to the control whose id it names (f1 to f5). show == 1
        // makes the control visible and any other value hides it; a non-empty desc becomes the
        // hint, and unknown ids are skipped.
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                CommonForm form = formList.get(i);
                String desc = form.getDesc();
                int show = form.getShow();// 1表示显示，其余隐藏
                String controlid = form.getId();
                String defaultVal = form.getDefaultval();
                // The title field stays required in startSubmit even when f1 hides it.
                if ("f1".equals(controlid)) {// 标题
                    if (show == 1) {
                        etTitle.setVisibility(View.VISIBLE);
                    } else {
                        etTitle.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etTitle.setHint(desc);
                    }
                } else if ("f2".equals(controlid)) {// 正文
                    if (show == 1) {
                        etContent.setVisibility(View.VISIBLE);
                    } else {
                        etContent.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etContent.setHint(desc);
                    }
                    if (defaultVal != null && !TextUtils.isEmpty(defaultVal)) {
                        etContent.setText(defaultVal);
                    }
                } else if ("f3".equals(controlid)) {// 地理位置
                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etLocation.setHint(desc);
                        // The location text is filled only when desc is exactly "地理位置". It uses
                        // the cached address, or "定位失败" when there is none.
                        if ("地理位置".equals(desc)) {
                            etLocation.setText(baiduLocation != null && baiduLocation.length > 0
                                    && !TextUtils.isEmpty(baiduLocation[0]) ? baiduLocation[0] : "定位失败");
                        }
                    }
                } else if ("f4".equals(controlid)) {// 姓名
                    // f4 and f5 both set the shared divider userLine, so whichever comes later in
                    // formList decides whether it shows.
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
                } else if ("f5".equals(controlid)) {// 电话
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
            // The whole contact block is hidden only when name and phone are both hidden.
            if (etPhone.getVisibility() == View.GONE
                    && etName.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the shared ImagePicker for multi-select without cropping; the select limit is
     * narrowed again before each pick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true);
        // Starts at the full 9; the add handler lowers it to the free slots left.
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * The dialog is built even when the activity is finishing, but it is shown only while the
     * activity is alive.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Left toolbar button closes the screen, the right one starts publishing, and the channel
        // row opens the channel picker.
        switch (view.getId()) {
            case R.id.toolbar_activity_left: {//后退
                finish();
            }
            break;
            case R.id.toolbar_activity_right: {//发布
                startSubmit();
            }
            break;
            case R.id.common_publish_type_layout: {//栏目
                if (channelList != null && channelList.size() > 0) {
                    // The picker is built lazily and set to null again after a selection, so the
                    // next tap builds a fresh one.
                    if (myDialog == null) {
                        myDialog = new MyDialog<CommonChannel>(CommonPublishActivity.this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // The describe and delete buttons are told apart by view id. Any other click with
        // NO_POSITION is the add tile.
        switch (view.getId()) {
            case R.id.news_image_adapter_item_describe: {//添加描述
                // Points the working list back at the master list so edits land on every
                // attachment, not on a leftover retry list.
                selImageList2 = defaultList;
                showAddDescribe(position);
                defaultList = selImageList2;
            }
            break;
            case R.id.news_image_adapter_item_del: { //删除图片
                selImageList2 = defaultList;
                if (selImageList2 != null && selImageList2.size() > 0) {
                    selImageList2.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(selImageList2);
                    // totalIndex tracks the new size; for example, 3 items left give 2 and none
                    // left gives -1.
                    totalIndex = selImageList2.size() - 1;
                }
                defaultList = selImageList2;
            }
            break;
            default: {
                switch (position) {
                    // NO_POSITION marks the add tile, which opens a choice between camera and
                    // album, or between recording and file choice.
                    case RecyclerView.NO_POSITION://添加

                        if (isImages) {//拍照或相册
                            List<String> names = new ArrayList<>();
                            names.add("拍照");
                            names.add("相册");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0: {
                                            // Allows only the free slots; for example, 4 images
                                            // already chosen leave 9 - 4 = 5.
                                            ImagePicker.getInstance().setSelectLimit(
                                                    maxImgCount - selImageList2.size());

                                            Intent intent = new Intent(CommonPublishActivity.this,
                                                    ImageGridActivity.class);//打开相机
                                            intent.putExtra("TAKE", true);
                                            // Request code 100 is matched in onActivityResult
                                            // together with ImagePicker's result code.
                                            startActivityForResult(intent, 100);
                                        }
                                        break;
                                        case 1: {
                                            ImagePicker.getInstance().setSelectLimit(
                                                    maxImgCount - selImageList2.size());

                                            Intent intent = new Intent(CommonPublishActivity.this,
                                                    ImageGridActivity.class);
                                            startActivityForResult(intent, 100);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }, names);
                        } else {//录制或选择视频
                            List<String> names = new ArrayList<>();
                            names.add("拍摄");
                            names.add("选择视频文件");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0: {
                                            Intent intent = new Intent(CommonPublishActivity.this, RecorderActivity.class);
                                            intent.putExtra("timecount", timecount);
                                            // Request code 20001 marks a video returned by the
                                            // recorder; the album picker also uses 20001, but its
                                            // result arrives through its own callback.
                                            startActivityForResult(intent, 20001);
                                        }
                                        break;
                                        case 1: {
                                            selectVideoFile();
                                        }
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
            }
            break;
        }
    }

    /**
     * Adds a recorded video or the picked images to the master list, then resets totalIndex to the
     * new last index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results always attach to the full list, even if a retry pass left selImageList2 pointing
        // at a failure list.
        selImageList2 = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) { //从录制的视频界面回传过来
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", String.valueOf(videoFile));
            if (videoFile != null) {
                // Writes a video thumbnail to a PNG named with the current millisecond under
                // /XCZX/ on the SD path. The thumbnail becomes the item's image, while the video
                // path is stored apart.
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".png");

                ImageItem imageItem = new ImageItem();
                imageItem.path = filePath;
                imageItem.name = videoFile.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(videoFile.getPath());
                selImageList2.add(imageItem2);
                adapter.setImages(selImageList2);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//从选择图片界面回传过来
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem item = images.get(i);
                        ImageItem2 imageItem2 = new ImageItem2();
                        imageItem2.setImageItem(item);
                        selImageList2.add(imageItem2);
                    }
                    if (adapter != null) {
                        adapter.setImages(selImageList2);
                    }
                }
            }
        }
        // With no items, totalIndex keeps its earlier value.
        if (selImageList2 != null && selImageList2.size() > 0) {
            totalIndex = selImageList2.size() - 1;
        }
        defaultList = selImageList2;
    }

    /**
     * Handles picks from MyDialog. Type 0 is a channel choice, and it stores the channel's display
     * name and the P, A and C ids used in the submit URL.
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
                // The reference is cleared so the next tap builds a new dialog.
                myDialog = null;
            }
        }
    };

    /**
     * 将描述添加进去
     *
     * @param describe
     * @param position
     */
    private void addDescribe(String describe, int position) {
        // Stores the text on the item at position, refreshes the grid and closes the describe
        // dialog. position must be valid in selImageList2.
        if (selImageList2 != null && selImageList2.size() > 0) {
            ImageItem2 imageItem2 = selImageList2.get(position);
            imageItem2.setDescribe(describe);
            selImageList2.set(position, imageItem2);
            if (adapter != null) {
                adapter.setImages(selImageList2);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 添加描述
     *
     * @param position
     */
    private void showAddDescribe(final int position) {
        // Builds a dialog prefilled with the item's current description; its button hands the new
        // text to addDescribe.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CommonPublishActivity.this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
        if (selImageList2 != null && selImageList2.size() > 0) {
            editText.setText(selImageList2.get(position).getDescribe());
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String describe = editText.getText().toString();
                addDescribe(describe, position);
            }
        });
        builder.setView(view);
        builder.create();
        // The shown dialog is kept in the field dialog so addDescribe can dismiss it.
        dialog = builder.show();
    }


    /**
     * 开始发布
     */
    private void startSubmit() {
        // Reads every form field into the fields used by submitInfo. The title and a chosen
        // channel are checked first, and the upload chain starts only when both are present.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        tvType.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        // The title is checked no matter whether f1 made the field visible, and the toast reuses
        // the field's current hint.
        if (TextUtils.isEmpty(title)) {
            MyToast.show(CommonPublishActivity.this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(Cid)) {
            MyToast.show(CommonPublishActivity.this, "请选择一个分类");
        } else {
            // The progress dialog is created here only when none exists; dissmiss sets it back to
            // null each time it closes.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();

            // Recomputed here so a new pass covers the whole current list.
            if (selImageList2 != null && selImageList2.size() > 0) {
                totalIndex = selImageList2.size() - 1;
            }
            // Starts at the first attachment. With no attachments, uploadFile goes straight to
            // submitInfo.
            uploadFile(0);
        }
    }


    /**
     * Callback for a single attachment upload, holding the item's index and description. Every
     * outcome counts a success or a failure and then moves the chain on through whetherToContinue.
     */
    private class MyFileUploadListener implements HttpListener<String> {
        private int index = 0;
        private String describe = "";

        private MyFileUploadListener(int pos, String des) {
            index = pos;
            describe = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            Logcat.I("=======" + MyFileUploadListener.class.getSimpleName() + "==========" + response.get());
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("=====" + MyFileUploadListener.class.getSimpleName() + "=======\n" + response.get());
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Only request code 55 (attachment uploads) is handled; any other code falls
                    // through to whetherToContinue without being counted.
                    if (what == 55) {
                        if ("yes".equals(code)) {//上传成功，之后上传Json
                            Logcat.I("第" + index + "个附件上传成功" + result);
                            uploadSucceed++;
                            // The server's file id under data_back.uploadileid becomes the
                            // record's ID. A missing key throws JSONException and counts as a
                            // failure.
                            String videoId = object.getJSONObject("data_back").getString("uploadileid");
                            JSONObject obj = new JSONObject();
                            obj.put("ID", videoId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", Pid);
                            obj.put("Col1", describe);
                            obj.put("Col2", String.valueOf(type));
                            // Each record ends with a comma; submitInfo strips the last one before
                            // wrapping the records in brackets.
                            jsonSb.append(obj.toString()).append(",");
                        } else {
                            Logcat.I("第" + index + "个附件上传失败======!yes");
                            uploadError++;
                            // The failed item is looked up in the list currently being uploaded,
                            // so during a retry the index refers to the failure list.
                            errorList.add(selImageList2.get(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败======catch" + e.getMessage());
                    uploadError++;
                    errorList.add(selImageList2.get(index));
                }
            } else {
                Logcat.I("第" + index + "个附件上传失败======!isSucceed");
                uploadError++;
                errorList.add(selImageList2.get(index));
            }
            // Reached after success, rejection and parse errors alike, so one bad item never stops
            // the chain.
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "个附件上传失败-----onFailed----" + response.getException().getMessage());
            uploadError++;
            errorList.add(selImageList2.get(index));
            // Network failures count the same as rejected uploads and still move the chain on.
            whetherToContinue(index);
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(int index) {
        // Uploads the item at index as a multipart POST to fileAction, adding the site id, sync
        // flag and description. Replies come to a MyFileUploadListener with code 55.
        if (selImageList2 != null && selImageList2.size() > 0) {
            Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);

            ImageItem2 imageItem = selImageList2.get(index);
            String videoFile = imageItem.getVideoFile();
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

            if (isImages) {//压缩图片
                // A width or height of 0 means the picker gave no dimensions, so the original file
                // is sent without resizing.
                if (width == 0 || height == 0) {//不能压缩
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("file", binary);
                } else {
                    // Scales the longer side down to 900 while keeping the aspect ratio,
                    // multiplying before dividing to limit integer rounding. For example, 1200x800
                    // gives 800*900/1200 = 600, so 900x600, and 800x1600 gives 450x900. Images
                    // within 900 keep their size but are still re-encoded.
                    if (width > 900 || height > 900) {//压缩
                        if (width > height) {
                            height *= 900;
                            height /= width;
                            width = 900;
                        } else if (width == height) {
                            width = 900;
                            height = 900;
                        } else {
                            width *= 900;
                            width /= height;
                            height = 900;
                        }
                    }
                    // The resized bitmap is written to a JPEG named with the current millisecond
                    // under /XCZX/ on the SD path.
                    Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                    String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";

                    if (newBitmap != null) {
                        try {
                            File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                            BasicBinary binary = new FileBinary(newTempFile);
                            request.add("file", binary);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If writing the JPEG fails, the bitmap is sent from memory under the
                            // item's original name.
                            BasicBinary binary = new BitmapBinary(newBitmap, name);
                            request.add("file", binary);
                        }
                    } else {
                        // If decoding returned no bitmap, the original file is uploaded.
                        BasicBinary binary = new FileBinary(new File(path));
                        request.add("file", binary);
                    }
                }
            } else {//上传视频
                // Video uploads get 30-second connect and read timeouts, and the thumbnail is sent
                // as a second part.
                request.setConnectTimeout(30000);
                request.setReadTimeout(30000);
                BasicBinary binary = new FileBinary(new File(videoFile));
                request.add("file", binary);
                BasicBinary binary1 = new FileBinary(new File(path));
                request.add("thumbnail", binary1);
            }
            // The listener keeps this index and description so the reply can be matched to the
            // right item.
            request(55, request, new MyFileUploadListener(index, describe), false, false);

        } else {//没有附件，只有文字

            // No attachments: the form is submitted at once, with an empty attachment array.
            submitInfo();

        }
    }

    private void submitInfo() {
        // The ids are appended with "&", so contAction is expected to carry a query string
        // already.
        String url = contAction + "&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);

        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        // Coordinates go as "latitude,longitude"; they stay 0,0 when no cached location was read.
        request.add("f_String40", latitude + "," + longitude);
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type);
        String json = jsonSb.toString();
        // Wraps the records into an array, so "{a},{b}," becomes "[{a},{b}]". With no records the
        // value is an empty string.
        if (json != null && !TextUtils.isEmpty(json)) {
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json = "[" + json + "]";
        } else {
            json = "";
        }
        Logcat.I("=文件上传==json=" + json);
        // The JSON text goes through Utils.encodeBase64 before it is sent as bigfiles.
        request.add("bigfiles", Utils.encodeBase64(json));

        // Code 54 marks the final submit; httpListener handles only that code.
        request(54, request, httpListener, false, false);
    }

    /**
     * 网络请求监听
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        // Handles the final submit. A code of "yes" shows the success dialog, and any other code,
        // a parse error or a failed response shows the failure dialog.
        @Override
        public void onSucceed(int what, Response<String> response) {
            // The progress dialog closes before any result dialog appears.
            dissmiss();
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("----------httpListener--------------" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (what == 54) {
                        Logcat.I("--------发布请求，服务器返回：---------" + result);
                        String code = object.getString("code");
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if ("yes".equals(code)) {
                            // The server's msg is passed along, but showNoticeDialog shows
                            // successmsg from the Intent instead.
                            showNoticeDialog(msg);
                        } else {
                            // An empty or missing server msg makes showPublishDialog fall back to
                            // errorssmsg.
                            showPublishDialog(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (what == 54) {
                        showPublishDialog(null);
                    }
                }
            } else {
                if (what == 54) {
                    showPublishDialog(null);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("==============");
            dissmiss();
            if (what == 54) {
                // Network failure shows a fixed retry message instead of errorssmsg.
                showPublishDialog("提交失败，请重试~");
            }
        }

    };

    /**
     * 销毁等待框
     */
    private void dissmiss() {
        // Closes the progress dialog and sets it to null, so the next publish or retry creates a
        // fresh one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 显示提交成功对话框
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonPublishActivity.this);
        builder.setTitle("提示");
        // Tapping OK closes the screen. Back is consumed and outside touches are ignored, so OK is
        // the only way out.
        builder.setMessage(successmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes both the key-down and the key-up event.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * 显示提交失败对话框
     */
    private void showPublishDialog(String msg) {
        // Resets all per-pass state so that pressing publish again starts a clean pass.
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        jsonSb.setLength(0);
        // Restores the full attachment list, so the next publish uploads every item again rather
        // than only earlier failures.
        selImageList2 = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonPublishActivity.this);
        builder.setTitle("提示");
        // Uses the server message when there is one, otherwise errorssmsg from the Intent.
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
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * 销毁对话框
     */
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
        // Opens the album's video picker in single-choice mode without a camera. The result
        // returns through onResult with request code 20001, and cancelling does nothing.
        Album.video(CommonPublishActivity.this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(
                        Widget.newDarkBuilder(CommonPublishActivity.this)
                                .statusBarColor(Color.BLACK)
                                .toolBarColor(ContextCompat.getColor(this, R.color.video_tool_bar))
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
                                    // maxSize is in megabytes, and the product is computed as a
                                    // long; for example, 50 gives 52,428,800 bytes. With maxSize
                                    // still 0, any non-empty file fails this check.
                                    if (fileSize > maxSize * 1024 * 1024) {//超过限制时
                                        showTipDialog(5001, maxsize_msg);
                                    } else {
                                        // Converts milliseconds to whole seconds with rounding;
                                        // for example, 12,600 ms gives 13.
                                        duration = (int) Math.round(albumFile.getDuration() / 1000.0);
                                        // Cleared so compressVideoFile builds a new progress
                                        // dialog whose maximum is this video's duration.
                                        compressDialog = null;
                                        //进行压缩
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

    private void showTipDialog(int type, String msg) {
        // Closes the compression progress before the tip appears.
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        // The tip dialog is built once and then reused, with setValues updating its type and
        // message on each call.
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            // 5001 (over the limit) and 5005 add nothing. 5002 adds the compressed file, and any
            // other state adds the original file.
            if (state == 5001 || state == 5005) {//超过文件最大值或取消
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else {
                if (state == 5002) {//上传压缩后的文件
                    uploadUI(true);
                } else {//上传原文件
                    uploadUI(false);
                }
            }
        }
    };

    /**
     * Adds the chosen album video to the master list, using the album's thumbnail and either the
     * compressed output or the original file. It does nothing when no album file is held.
     */
    private void uploadUI(boolean isCompress) {
        selImageList2 = defaultList;
        if (albumFile != null) {
            String filePath = albumFile.getThumbPath();
            ImageItem imageItem = new ImageItem();
            imageItem.path = filePath;
            // When isCompress is true, compressFilePath must point at the finished FFmpeg output.
            if (isCompress) {
                File file = new File(compressFilePath);
                imageItem.name = file.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(compressFilePath);
                selImageList2.add(imageItem2);
                adapter.setImages(selImageList2);
            } else {
                imageItem.name = albumFile.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(albumFile.getPath());
                selImageList2.add(imageItem2);
                adapter.setImages(selImageList2);
            }
        }
        defaultList = selImageList2;
    }

    /**
     * Created on the main thread, so it brings the worker's FFmpeg exit code back to the UI
     * thread, where msg.what 0 means success.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy the result is dropped, so no dialogs are shown on a dead window.
            if (screenDestroyed) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                // Checks that the output file exists before its size is used. If it is missing, or
                // FFmpeg failed, the original file is added instead.
                if (msg.what == 0) {//成功
                    compressFile = new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {//压缩文件存在
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // Sorts the compressed size against the limits. With maxSize 50 and
                        // warningsize 20, 60 MB is refused (5001), 30 MB asks first (5002) and 10
                        // MB is added at once. A size exactly equal to the maximum is also added
                        // at once.
                        if (size > maxSize * 1024 * 1024) {//超过限制时
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {//直接上传
                            uploadUI(true);
                        }
                    } else {
                        uploadUI(false);
                    }
                } else {//失败
                    uploadUI(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadUI(false);
            }
        }
    };

    /**
     * Runs on a worker thread. It re-encodes the chosen video with FFmpeg, reporting progress to
     * compressProgressListener, and posts the exit code to myHandler.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts as failure, so a missing album file or an exception is reported as non-zero
            // and the original file is used.
            int ret = 1;
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    // Output named by the start time in milliseconds under /XCZX/ on the SD path;
                    // -y lets FFmpeg overwrite a file already there.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Encodes H.264 video at 500k, 15 fps and 640 pixels high, with the width kept
                    // to scale and rounded to an even number; audio is AAC at 64k and 22050 Hz.
                    // The ultrafast preset favours speed, and faststart moves the index to the
                    // file's start.
                    String[] command = {
                            "ffmpeg",
                            "-i",
                            filePath,
                            "-y",
                            "-c:v",
                            "libx264",
                            "-c:a",
                            "aac",
                            "-vf",
                            "scale=-2:640",
                            "-preset",
                            "ultrafast",
                            "-b:v",
                            "500k",
                            "-b:a",
                            "64k",
                            "-r",
                            "15",
                            "-ar",
                            "22050",
                            "-movflags",
                            "faststart",
                            compressFilePath
                    };

                    // Blocks until the encode ends; the return value is FFmpeg's exit code.
                    ret = FFmpegNativeBridge.run(false, command, compressProgressListener);//有进度返回
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even after an exception, so the progress dialog is closed whatever happens.
            myHandler.sendEmptyMessage(ret);
        }
    };

    /**
     * FFmpeg reports progress in encoded seconds, which matches the dialog's maximum of duration
     * seconds.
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
     * 压缩视频文件
     */
    private void compressVideoFile() {
        // Shows the progress dialog and starts a new worker thread for myRunnable on each call.
        if (compressDialog == null) {
            compressDialog = new MyProgressDialog(this, duration);
        }
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Marks the screen destroyed and drops queued handler messages, so a result still in flight
     * does not touch the UI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenDestroyed = true;
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 是否继续上传文件
     *
     * @param index
     */
    private void whetherToContinue(int index) {
        // Uploads the next item while items remain. Once the last index is done, it either offers
        // a retry of the failures or submits the form.
        if (index < totalIndex) {
            uploadFile(index + 1);
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");

            // Any failure stops the submit and asks the user first; without failures, the form is
            // posted with every record.
            if (errorList != null && errorList.size() > 0) {
                if (selImageList2 != null && selImageList2.size() > 0) {
                    // The failed items go into a new list, so a retry with uploadFile(0) resends
                    // just those while defaultList keeps every attachment.
                    selImageList2 = new ArrayList<>();
                }
                selImageList2.addAll(errorList);
                errorList.clear();
                // The retry pass runs over only the failures; for example, 2 failed items give
                // totalIndex 1.
                totalIndex = selImageList2.size() - 1;
                // jsonSb keeps the records of earlier successes, so after a good retry the submit
                // includes both passes.
                toContinueDialog();
            } else {
                //发布请求
                submitInfo();
            }

        }
    }

    /**
     * 销毁是否继续上传失败的图片视频对话框
     */
    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    /**
     * 显示是否继续上传失败的图片或者视频
     */
    private void toContinueDialog() {
        // Offers a retry of the failed attachments. Cancel closes the screen without submitting
        // the form, and back and outside touches are ignored.
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonPublishActivity.this);
        builder.setTitle("提示");

        // Counts come from the pass that just ended; for example, 7 successes and 2 failures out
        // of 9.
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
                // Counters are reset, but errorList is already empty and jsonSb is kept, so only
                // the retried items add new records.
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();

                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(CommonPublishActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                // Index 0 of the failure list, which selImageList2 now holds.
                uploadFile(0);
            }
        });

        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }
}
