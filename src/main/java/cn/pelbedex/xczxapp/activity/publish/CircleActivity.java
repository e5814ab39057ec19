/*
 * Lets a user compose a circle post and publish it to a server. A post has a title, body text and
 * an ordered list of text, image, audio and video items. Media come back through onActivityResult
 * from picker, recorder and cover-chooser screens. A video first runs through FFmpeg on a worker
 * thread, either compressed (myRunnable to myHandler) or watermarked (runnable to handler), before
 * ChooseCoverActivity returns it as an item. Publishing uploads fileList one item per request in
 * index order, appends a JSON record to json for each success, and then either offers to retry
 * failures or calls submit. The circle list is fetched at start through httpListener, and drafts
 * are saved to and restored from a file through TipDialog callbacks.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.activity.video.AudioListActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.bean.CircleDrafts;
import cn.pelbedex.xczxapp.bean.CircleTypeEntiy;
import cn.pelbedex.xczxapp.bean.FontAttribute;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.bean.Refresh;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WatermarkBean;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.listener.ColorpickerListener;
import cn.pelbedex.xczxapp.listener.FocusChangeListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.KeybordTool;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CircleProgress;
import cn.pelbedex.xczxapp.widget.Colorpicker;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;
import cn.pelbedex.xczxapp.widget.TipDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the toolbar buttons, the circle picker row and the bottom
 * tool icons all go through one onClick switch keyed by view id.
 */
public class CircleActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Both fields are read into title and content when publishing or leaving. A draft restore
     * writes into them, and an empty title blocks publishing.
     */
    private MyEditText etTitle, etContent;

    /**
     * Tapping this row opens myDialog, but only once the circle list has loaded and built the
     * dialog.
     */
    private LinearLayout typeLayout;
    /**
     * 视频大小限制 M
     */
    private long maxSize = 1024;
    /**
     * 警戒值
     */
    private long warningsize = 0;

    /**
     * These messages come from the upload config and are shown by showTipDialog. maxSize is
     * compared in bytes as maxSize * 1024 * 1024, so its 1024 means 1024 MB both for the picked
     * album file and for the compressed output.
     */
    private String maxsize_msg = "", warningsize_msg = "";
    /**
     * 文件上传大小限制配置
     */
    private PublicBean.UploadBean uploadBean = null;
    /**
     * 圈子分类
     */
    private TextView tvType;
    /**
     * These stay empty strings when no user info is stored. Of them, sign is added to the
     * circle-list, upload and submit requests.
     */
    private String author = "", realName = "", phone = "", userId = "", sign = "";
    /**
     * Read once in initData from SharedPreferencesTools and used only to fill the strings above.
     */
    private UserInfo userInfo;
    //type是类型-图片：12，视频：16，音频：18
    private RecyclerView recyclerView;
    /**
     * Built in initView over the fileList instance. After a draft restore replaces fileList,
     * notifyData passes the new list so the adapter follows it.
     */
    private CircleAdapter adapter;

    /**
     * Each SelectDialog is built once in initData. The order of its labels sets the position
     * numbers that the matching listener switches on.
     */
    private SelectDialog imageDialog, audioDialog, videoDialog, addDialog;

    /**
     * Label lists for the dialogs above; adding or reordering a label shifts the positions its
     * listener handles.
     */
    private List<String> imageList, audioList, videoList, addList;
    /**
     * 图片裁剪的宽高值,返回成功则设置了图片裁剪
     */
    private int imgWidth = -1, imgHeight = -1;
    /**
     * Created on the first showTipDialog call with uploadListener. Later calls reuse it and only
     * change its type and message through setValues.
     */
    private TipDialog tipDialog = null;
    /**
     * A new instance is made for each compression in compressFile, sized by the video's duration
     * so progress seconds can be shown against it.
     */
    private MyProgressDialog compressDialog = null;

    /**
     * Written by the compression worker thread before it posts message 0. myHandler reads it on
     * the main thread to find the output file.
     */
    private String compressFilePath = "";
    /**
     * The video being prepared. It is set from the recorder result or the compressed output, and
     * replaced by the watermarked file when watermarking succeeds. onActivityResult reads it on
     * request 20003 to build the video item.
     */
    private File videoFile = null;
    /**
     * The three max counts default to 20 and are overridden by intent extras. They are compared
     * against imageSize, videoSize and audioSize before a picker opens.
     */
    private int maxImgCount = 20;
    private int maxVideoCount = 20;
    private int maxAudioCount = 20;
    /**
     * Passed as the timecount extra to the video recorder and the audio recorder respectively.
     */
    private int videoTime = 60;
    private int audioTime = 60;

    /**
     * Counts of items in fileList with col2 12, 16 and 18. They go up when an item is added, down
     * on delete, and are recounted from scratch when a draft is loaded.
     */
    private int imageSize = 0;
    private int videoSize = 0;
    private int audioSize = 0;

    /**
     * Empty until the what-85 response replaces it with the server's list; iDialogCallback and the
     * draft loader index into it.
     */
    private List<CircleTypeEntiy> circleTypeList = null;
    /**
     * The post body in display order. The index order here is also the upload order, and the
     * adapter shows this same list.
     */
    private List<CircleAttachmentEntiy> fileList = null;
    /**
     * Collects items that failed during the current upload pass; continueUpload copies and clears
     * it at the end of the pass.
     */
    private List<CircleAttachmentEntiy> errorList = null;

    /**
     * ivFont and ivColor are enabled only while focusChangeListener reports a focused item.
     */
    private ImageView ivHelp, ivText, ivImage, ivAudio, ivVideo, ivFont, ivColor;

    /**
     * The album video picked in selectVideoFile; the compression worker reads its path.
     */
    private AlbumFile albumFile = null;

    /**
     * Video length taken from the chosen file; the compress and watermark progress dialogs are
     * built with it.
     */
    private int duration;
    /**
     * Audio path from the request-40000 result. It is kept until the cover chooser returns with
     * isAudio, then becomes the audio item's file.
     */
    private String audioFile;

    /**
     * Both URLs are overwritten in initView from the submitApi and uploadApi intent extras.
     */
    private String submitApi = "http://circle.example/index.php?d=api&a=add";
    private String uploadApi = "http://circle.example/index.php?d=api&a=upload";
    /**
     * Set in initView from the intent, with a fixed fallback URL when the extra is missing or
     * empty.
     */
    private String circleTypeApi = "";

    /**
     * uploadSucceed and uploadError count outcomes in the current pass and feed the retry prompt.
     * totalIndex is the last index of the list being uploaded, which continueUpload compares
     * against.
     */
    private int uploadSucceed = 0;
    private int uploadError = 0;
    private int totalIndex = 0;

    /**
     * Holds one JSON object followed by a comma for each successful upload. submit trims the last
     * comma and wraps the rest in brackets, and showPublishDialog empties it.
     */
    private StringBuffer json = new StringBuffer();

    /**
     * Shared by the plain loading spinner and the numbered upload progress. dismissProgressDialog
     * nulls it so that the next show call builds whichever kind it needs.
     */
    private CircleProgress progressDialog = null;
    private Dialog continueDialog = null, noticeDialog = null, publishDialog = null;

    /**
     * Built once, on the first successful circle-list response; lastPosition marks its selected
     * row.
     */
    private MyDialog myDialog = null;
    /**
     * Index in circleTypeList of the chosen circle; it starts at 0 when the list loads.
     */
    private int lastPosition = 0;

    /**
     * From the hid extra. When it is above 0 and matches a circle in the loaded list, that circle
     * is preselected instead of the first one.
     */
    private int defaultHid = -1;
    /**
     * Id of the chosen circle, sent with every upload and with submit; publishing refuses negative
     * values.
     */
    private int hid = 0;
    private String hidName;

    private String pageTitle = "";
    /**
     * Kept so setFocus can look up the on-screen row view for a position.
     */
    private LinearLayoutManager manager;


    /**
     * Size of the crop box shown by the image picker, computed in initImagePicker only when crop
     * output dimensions were passed in.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * Carried in the Refresh event posted through EventBus after a successful publish.
     */
    private int refresh = 1;
    /**
     * Index at which the next new item is inserted, where -1 means append. An item's add button
     * sets it to that item's position plus one, and the bottom tool icons reset it to -1.
     */
    private int addItemPosition = -1;


    /**
     * Progress dialog for the watermark run, created anew in showMarkDialog.
     */
    private MyProgressDialog markDialog = null;

    /**
     * Watermark config whose pos string is split in initData into offsetX and offsetY.
     */
    private WatermarkBean watermark = null;

    /**
     * Output file of the watermark run, named from its start time; handler adopts it on success.
     */
    private String markPath;

    /**
     * True only if a watermark image file exists at waterMarkPath when the activity starts.
     */
    private boolean hasWaterMark = false;

    /**
     * A non-negative offset is the mark's left or top position. A negative one measures the gap
     * from the right or bottom edge, taking the mark's size into account.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Size of the watermark image read in initData; it stays 0 if decoding fails, which disables
     * mark rescaling in myRunnable.
     */
    private int markWidth;
    private int markHeight;

    /**
     * waterMarkPath is the stored watermark image. tempMarkPath receives a rescaled copy when the
     * compressed video is resized.
     */
    private String waterMarkPath;
    private String tempMarkPath;

    /**
     * Taken from the stored location array, where index 0 is the address, 1 the latitude and 2 the
     * longitude. pos_point is sent even when none was stored.
     */
    private String location;
    private double latitude;
    private double longitude;

    private String[] baiduLocation = null;

    /**
     * Snapshot of the edit fields, taken on publish and on back. It is written into drafts and
     * sent by submit.
     */
    private String title;
    private String content;

    /**
     * Updated by focusChangeListener. Font and color actions run only while hasFocus is true and
     * focusPosition is not negative.
     */
    private boolean hasFocus = false;
    private int focusPosition = -1;

    /**
     * Built on the first color tap with colorsList and reused afterwards.
     */
    private Colorpicker colorpicker = null;

    private List<String> colorsList = null;

    /**
     * Draft parsed at startup; backListener replaces it with the current content before saving.
     */
    private CircleDrafts circleDrafts;

    /**
     * Set in onDestroy. Both handlers check it because their worker threads can finish after the
     * activity is gone.
     */
    private boolean destroyed = false;

    /**
     * Applies the picked color to the focused item and redraws that row; it relies on
     * focusPosition still pointing at a valid item.
     */
    private ColorpickerListener colorpickerListener = new ColorpickerListener() {
        @Override
        public void onClick(String color) {
            fileList.get(focusPosition).setTxtColor(color);
            adapter.notifyData(fileList, focusPosition);
        }
    };

    /**
     * Tracks which item row has focus and greys out or enables the font and color icons to match.
     */
    private FocusChangeListener focusChangeListener = new FocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus, int position) {
            CircleActivity.this.hasFocus = hasFocus;
            focusPosition = position;
            if (hasFocus) {
                ivFont.setEnabled(true);
                ivColor.setEnabled(true);
                ivFont.setImageResource(R.mipmap.icon_circle_add_font);
                ivColor.setImageResource(R.mipmap.icon_circle_add_color);
            } else {
                ivFont.setEnabled(false);
                ivColor.setEnabled(false);
                ivFont.setImageResource(R.mipmap.icon_circle_add_font_gray);
                ivColor.setImageResource(R.mipmap.icon_circle_add_color_gray);
            }
        }
    };

    /**
     * Acts only while myDialog is showing. Picking a new row updates hid, the label and the
     * dialog's marked row; picking the current row just closes the dialog.
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            if (myDialog != null && myDialog.isShowing()) {
                if (lastPosition != position) {
                    CircleTypeEntiy entiy = circleTypeList.get(position);
                    hid = entiy.getHid();
                    hidName = entiy.getTitle();
                    tvType.setText(hidName);
                    lastPosition = position;
                    myDialog.setLastPosition(lastPosition);
                }
                myDialog.dismiss();
            }
        }
    };

    /**
     * Reads the limits from the intent before initData and initImagePicker use them, and creates
     * fileList before initView gives it to the adapter. getCircleType runs last because its
     * response touches tvType and myDialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        defaultHid = getIntent().getIntExtra("hid", -1);
        imgWidth = getIntent().getIntExtra("imgWidth", -1);
        imgHeight = getIntent().getIntExtra("imgHeight", -1);
        maxImgCount = getIntent().getIntExtra("maximage", 20);
        maxVideoCount = getIntent().getIntExtra("maxvideo", 20);
        maxAudioCount = getIntent().getIntExtra("maxaudio", 20);
        videoTime = getIntent().getIntExtra("video_time_count", 60);
        audioTime = getIntent().getIntExtra("audio_time_count", 600);

        refresh = getIntent().getIntExtra("refresh", 1);

        colorsList = getIntent().getStringArrayListExtra("colorsList");

        // fileList must exist before initView, because the adapter keeps this instance.
        fileList = new ArrayList<>();
        errorList = new ArrayList<>();

        // The draft is only parsed here. The offer to load it waits until the circle list arrives,
        // because restoring needs circleTypeList to find the saved circle.
        try {
            String json = FileUtil.getFileUTF8(FileUtil.getDraftsPath(this));
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                circleDrafts = gson.fromJson(json, CircleDrafts.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A draft that fails to parse is deleted, so it is not parsed again on the next
            // launch.
            FileUtil.deleteDrafts(CircleActivity.this);
        }


        // The stored array holds address, latitude and longitude as strings at indexes 0 to 2.
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        if (baiduLocation != null) {
            location = baiduLocation[0];
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        }

        initData();
        initImagePicker();
        initView();
        getCircleType();
    }

    /**
     * Sets destroyed so that results posted later by the compress and watermark threads are
     * ignored instead of opening screens on a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }

        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Builds the four option dialogs, loads the user's sign, reads the watermark and upload limits
     * from configBean, and measures the watermark image if one is on disk.
     */
    private void initData() {
        imageList = new ArrayList<>();
        imageList.add("拍照");
        imageList.add("相册");
        imageDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, imageListener, imageList);

        audioList = new ArrayList<>();
        audioList.add("录制");
        audioList.add("选择音频文件");
        audioDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, audioListener, audioList);

        videoList = new ArrayList<>();
        videoList.add("拍摄");
        videoList.add("选择视频文件");
        videoDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, videoListener, videoList);

        addList = new ArrayList<>();
        addList.add("文本");
        addList.add("图片");
        addList.add("音频");
        addList.add("视频");
        addDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, addListener, addList);

        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserId();
            sign = userInfo.getSign();
        }

        // Any failure while reading the config leaves the defaults: zero offsets, no upload config
        // and warningsize 0.
        try {
            if (configBean != null) {
                watermark = configBean.getWatermarkBean();
                if (watermark != null) {
                    try {
                        // The pos string is "x,y". For example "10,-20" gives offsetX 10 and
                        // offsetY -20, which means 20 px above the bottom edge. A malformed value
                        // leaves both offsets at 0.
                        String[] pos = watermark.getPos().split(",");
                        offsetX = Integer.valueOf(pos[0]);
                        offsetY = Integer.valueOf(pos[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (configBean.getPublicBean() != null) {
                    uploadBean = configBean.getPublicBean().getUploadBean();
                    if (uploadBean != null) {
                        // warningsize uses megabytes like maxSize; myHandler multiplies it by 1024
                        // * 1024 before comparing.
                        warningsize = uploadBean.getWarningsize();
                        maxsize_msg = uploadBean.getMaxsize_msg();
                        warningsize_msg = uploadBean.getWarningsize_msg();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        waterMarkPath = FileUtil.getMarkPath(this);
        tempMarkPath = FileUtil.getTempMarkPath(this);

        // Only the file's existence decides hasWaterMark. Its size comes from decoding it, so an
        // unreadable file still enables watermarking but with a mark size of 0.
        File file = new File(waterMarkPath);
        if (file.exists()) {
            hasWaterMark = true;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(waterMarkPath);
                if (bitmap != null) {
                    markWidth = bitmap.getWidth();
                    markHeight = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化图片裁剪参数
     */
    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings persist until changed.
        // imageListener narrows the select limit again before each pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        /**
         * 初始化图片选择参数
         */
        if (imgWidth > 0 && imgHeight > 0) {
            // The crop box is three quarters of the screen width and keeps the output ratio. A
            // 1080 px screen with 800x600 output gives 810 wide and 600 * 810 / 800 = 607 high.
            int width = Utils.getScreenWidth(this);
            previewWidth = width * 3 / 4;
            previewHeight = imgHeight * previewWidth / imgWidth;
            imagePicker.setCrop(true);                          //允许裁剪（单选才有效）
            imagePicker.setFocusWidth(previewWidth);           //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(previewHeight);          //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(imgWidth);                   //保存文件的宽度。单位像素
            imagePicker.setOutPutY(imgHeight);                  //保存文件的高度。单位像素
        } else {
            imagePicker.setCrop(false);                          //不允许裁剪（单选才有效）
        }
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true);
        // This start value is replaced by the remaining slots each time imageListener opens the
        // picker.
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状

    }

    private void initView() {
        // Intent extras override the URLs set on the fields, so every page that starts this one
        // decides where it publishes.
        pageTitle = getIntent().getStringExtra("pageTitle");
        submitApi = getIntent().getStringExtra("submitApi");
        uploadApi = getIntent().getStringExtra("uploadApi");
        circleTypeApi = getIntent().getStringExtra("circleTypeApi");

        if (TextUtils.isEmpty(circleTypeApi)) {
            circleTypeApi = "https://circle.example/index.php?d=api&a=quanlist&sign=";
        }
        // The toolbar's right button is the publish action; both toolbar buttons route through
        // onClick.
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        typeLayout = (LinearLayout) findViewById(R.id.circle_type_layout);
        tvType = (TextView) findViewById(R.id.circle_type);
        etTitle = (MyEditText) findViewById(R.id.circle_title);
        etContent = (MyEditText) findViewById(R.id.circle_content);

        recyclerView = (RecyclerView) findViewById(R.id.circle_recycler);
        // Turned off so the list scrolls together with the surrounding layout instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        circleTypeList = new ArrayList<>();

        manager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        // The adapter receives fileList itself, so changes made here followed by notifyData show
        // up without copying.
        adapter = new CircleAdapter(this, fileList);
        adapter.setFocusChangeListener(focusChangeListener);
        adapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(adapter);

        ivHelp = (ImageView)  findViewById(R.id.circle_help);
        ivText = (ImageView) findViewById(R.id.circle_text);
        ivImage = (ImageView) findViewById(R.id.circle_image);
        ivAudio = (ImageView) findViewById(R.id.circle_audio);
        ivVideo = (ImageView) findViewById(R.id.circle_video);
        ivFont = (ImageView) findViewById(R.id.circle_font);
        ivColor = (ImageView) findViewById(R.id.circle_color);

        // The help hint disappears after 10 seconds, on any touch outside it (dispatchTouchEvent),
        // or when it is tapped.
        ivHelp.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ivHelp != null && ivHelp.getVisibility() == View.VISIBLE) {
                    ivHelp.setVisibility(View.GONE);
                }
            }
        },10000);

        typeLayout.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        ivText.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivFont.setOnClickListener(this);
        ivColor.setOnClickListener(this);

        // Font and color start disabled; they only turn on when focusChangeListener reports a
        // focused item.
        ivFont.setEnabled(false);
        ivColor.setEnabled(false);
        ivFont.setImageResource(R.mipmap.icon_circle_add_font_gray);
        ivColor.setImageResource(R.mipmap.icon_circle_add_color_gray);

    }


    /**
     * Shows the spinner and requests the circle list with what 85; httpListener parses the reply
     * and then dismisses the spinner.
     */
    private void getCircleType() {
        showLoadDialog();
        String url = circleTypeApi + "&sign=" + sign;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(85, request, httpListener, false, false);
    }

    /**
     * Nulls the field so the next show call builds a new dialog of the kind it needs.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.disCircleProgress();
            progressDialog = null;
        }
    }

    /**
     * Builds a plain spinner only when none exists, so an existing progress dialog is reused as it
     * is.
     */
    private void showLoadDialog() {
        if (progressDialog == null) {
            progressDialog = new CircleProgress(this);
        }
        progressDialog.show();
    }

    /**
     * The numbered dialog is built with totalIndex + 1 as its total. A null field is needed to get
     * a fresh total, which the retry path relies on after dismissProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CircleProgress(this, totalIndex + 1);
        }
        progressDialog.show();
    }

    /**
     * One switch for every clickable view. The add actions close the keyboard and reset
     * addItemPosition so that new items are appended.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_activity_left:
                KeybordTool.closeKeybord(this);
                showBackDialog();
                break;
            // Publish checks that a circle is chosen and then that the title is not empty, in that
            // order. Only then does it lock the button and start uploading.
            case R.id.toolbar_activity_right:
                KeybordTool.closeKeybord(this);
                title = etTitle.getText().toString();
                content = etContent.getText().toString();
                if (hid < 0) {
                    MyToast.show(this, "请选择要发表到的圈子");
                    break;
                }
                if (TextUtils.isEmpty(title)) {
                    MyToast.show(this, "请输入标题！");
                    etTitle.requestFocus();
                    break;
                }
                // Stays disabled until httpListener gets the submit or failure response, so a
                // second tap cannot start a parallel upload chain.
                tvActivityRight.setEnabled(false);
                // totalIndex becomes the last index. An empty list leaves it as it was and falls
                // to the spinner branch. One item gives 0 and also uses the spinner.
                if (fileList != null && fileList.size() > 0) {
                    totalIndex = fileList.size() - 1;
                }
                // Counts items whose id is above -1. If every item has one, the plain spinner is
                // shown; otherwise the numbered upload progress is. With 3 items of which 1 has an
                // id, netItem is 1, so progress is shown.
                if (totalIndex > 0) {
                    int netItem = 0;
                    for (int i = 0; i < fileList.size(); i++) {
                        CircleAttachmentEntiy entiy = fileList.get(i);
                        int id = entiy.getId();
                        if (id > -1) {
                            netItem++;
                        }
                    }
                    if (netItem == fileList.size()) {
                        showLoadDialog();
                    } else {
                        showProgressDialog();
                    }
                } else {
                    showLoadDialog();
                }
                // Upload starts 200 ms later from index 0. An empty list makes uploadFile go
                // straight to submit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadFile(0, fileList);
                    }
                }, 200);
                break;
            // Opens the circle picker only after the list has loaded and myDialog exists.
            case R.id.circle_type_layout:
                KeybordTool.closeKeybord(this);
                if (circleTypeList != null && circleTypeList.size() > 0 && myDialog != null && !myDialog.isShowing()) {
                    myDialog.show();
                }
                break;

            // Tapping the help icon hides it and opens the help page in WebPageActivity.
            case R.id.circle_help:
                Logcat.I("-----------------");
                ivHelp.setVisibility(View.GONE);
                Intent intent = new Intent(CircleActivity.this, WebPageActivity.class);
                intent.putExtra("navTitle", "帮助");
                intent.putExtra("url", "https://circle.example/help/index.php");
                intent.putExtra("shareFlag", 0);
                startActivity(intent);
                break;

            case R.id.circle_text:
                KeybordTool.closeKeybord(this);
                addItemPosition = -1;
                addTextItem();
                break;
            case R.id.circle_image:
                KeybordTool.closeKeybord(this);
                addItemPosition = -1;
                addImageItem();
                break;
            case R.id.circle_audio:
                KeybordTool.closeKeybord(this);
                addItemPosition = -1;
                addAudioItem();
                break;
            case R.id.circle_video:
                KeybordTool.closeKeybord(this);
                addItemPosition = -1;
                addVideoItem();
                break;
            // Flips the bold flag of the focused item and redraws that row; uploads later send it
            // as fontWeight.
            case R.id.circle_font:
                if (hasFocus && focusPosition > -1 && fileList != null && fileList.size() > 0) {
                    CircleAttachmentEntiy entiy = fileList.get(focusPosition);
                    boolean isBold = entiy.isBold();
                    if (isBold) {
                        entiy.setBold(false);
                    } else {
                        entiy.setBold(true);
                    }
                    fileList.set(focusPosition, entiy);
                    adapter.notifyData(fileList, focusPosition);
                }
                break;
            // The color picker's listener writes the chosen color to whichever item is focused
            // when the color is picked.
            case R.id.circle_color:
                if (hasFocus && focusPosition > -1 && fileList != null && fileList.size() > 0) {
                    if (colorpicker == null) {
                        colorpicker = new Colorpicker(this, colorsList, colorpickerListener);
                    }
                    colorpicker.show();
                }
                break;
        }
    }

    /**
     * 添加文本输入框
     */
    private void addTextItem() {
        // A text item is marked with col2 20. It is inserted at addItemPosition and the position
        // is reset, or appended when no position is set; the new row is then selected.
        CircleAttachmentEntiy entiy = new CircleAttachmentEntiy();
        entiy.setCol2(20);
        int select;
        if (addItemPosition > -1) {
            fileList.add(addItemPosition, entiy);
            select = addItemPosition;
            addItemPosition = -1;
        } else {
            fileList.add(entiy);
            select = fileList.size() - 1;
        }
        if (adapter != null) {
            adapter.notifyData(fileList, select);
        }

    }

    /**
     * 添加图片
     */
    private void addImageItem() {
        // Refuses to open the image options once imageSize reaches maxImgCount. The isShowing
        // check stops the same dialog from being shown twice.
        if (imageSize >= maxImgCount) {
            MyToast.show(this, "最多选择" + maxImgCount + "张图");
        } else if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }

    /**
     * 添加音频
     */
    private void addAudioItem() {
        // Same limit check for audio items, using audioSize and maxAudioCount.
        if (audioSize >= maxAudioCount) {
            MyToast.show(this, "最多录制" + maxAudioCount + "个音频");
        } else if (!audioDialog.isShowing()) {
            audioDialog.show();
        }
    }

    /**
     * 添加视频
     */
    private void addVideoItem() {

        // Same limit check for video items, using videoSize and maxVideoCount.
        if (videoSize >= maxVideoCount) {
            MyToast.show(this, "最多选择" + maxVideoCount + "个视频");
        } else if (!videoDialog.isShowing()) {
            videoDialog.show();
        }
    }

    /**
     * Both choices cap the picker at the free slots: with 20 allowed and 5 present, at most 15 can
     * be picked. The camera choice uses request 102, whose images get mark 1 in onActivityResult;
     * the gallery choice uses 100 and gets mark 0.
     */
    private SelectDialog.SelectDialogListener imageListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - imageSize);
                    Intent intent = new Intent(CircleActivity.this, ImageGridActivity.class);
                    intent.putExtra("TAKE", true);
                    startActivityForResult(intent, 102);
                    break;
                case 1:
                    ImagePicker.getInstance().setSelectLimit(maxImgCount - imageSize);
                    Intent intent1 = new Intent(CircleActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent1, 100);
                    break;
            }
        }
    };

    /**
     * Recording and picking a file both use request 40000. That result then sends the audio to the
     * cover chooser before an item is added.
     */
    private SelectDialog.SelectDialogListener audioListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(CircleActivity.this, AudioRecorderActivity.class);
                    intent.putExtra("timecount", audioTime);
                    startActivityForResult(intent, 40000);
                    break;
                case 1:
                    Intent intent1 = new Intent(CircleActivity.this, AudioListActivity.class);
                    startActivityForResult(intent1, 40000);
                    break;
            }
        }
    };

    /**
     * Recording returns through onActivityResult on 20001 and goes on to watermarking. Picking a
     * file uses the Album library callback and goes on to compression.
     */
    private SelectDialog.SelectDialogListener videoListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(CircleActivity.this, RecorderActivity.class);
                    intent.putExtra("timecount", videoTime);
                    startActivityForResult(intent, 20001);
                    break;
                case 1:
                    selectVideoFile();
                    break;
            }
        }
    };

    /**
     * 从相册选择视频文件
     */
    private void selectVideoFile() {
        // Only the first picked file is used. A file over maxSize megabytes shows the limit tip;
        // otherwise its duration is read and compression starts.
        Album.video(this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(
                        Widget.newDarkBuilder(CircleActivity.this)
                                .statusBarColor(Color.BLACK)
                                .toolBarColor(ContextCompat.getColor(this, R.color.video_tool_bar))
                                .title("视频选择")
                                .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001 && result != null && result.size() > 0) {
                            albumFile = result.get(0);
                            if (albumFile != null) {
                                long fileSize = albumFile.getSize();
                                Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                if (fileSize > maxSize * 1024 * 1024) {
                                    showTipDialog(5001, maxsize_msg);
                                } else {
                                    duration = FileUtil.getDuration(albumFile.getPath());
                                    compressFile();
                                }
                            }
                        }

                        Logcat.I("-----------onAction---onResult-----------------");
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        Logcat.I("-----------onAction---onCancel-----------------");
                    }
                })
                .start();
    }

    /**
     * Receives the choice from tipDialog. States 5001 and 5005 stop here. Every other state,
     * including 5002 from the size warning, continues to the cover chooser with the current
     * videoFile.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void uploadResult(int state) {
            if (state == 5001
                    || state == 5005) {
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else if (state == 5002) {
                setVideoThumb(true);
            } else {
                setVideoThumb(true);
            }
        }
    };

    /**
     * On success it opens the cover chooser and closes the compress dialog 2 seconds later. On
     * failure it drops both video references and closes the dialog at once.
     */
    private void setVideoThumb(boolean isSuccess) {
        if (isSuccess) {
            Intent intent = new Intent(CircleActivity.this, ChooseCoverActivity.class);
            intent.putExtra("videoFile", videoFile);
            intent.putExtra("imgWidth", imgWidth);
            intent.putExtra("imgHeight", imgHeight);
            startActivityForResult(intent, 20003);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissCompress();
                }
            }, 2000);
        } else {
            videoFile = null;
            albumFile = null;
            dismissCompress();
        }
    }

    private void dismissCompress() {
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
    }

    /**
     * Closes the compress progress first so that only the tip is visible.
     */
    private void showTipDialog(int type, String msg) {
        dismissCompress();
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    /**
     * Compression runs on a plain thread, and myHandler brings the result back to the main thread.
     * A new dialog takes each video's duration.
     */
    private void compressFile() {
        compressDialog = new MyProgressDialog(this, duration);
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Dismisses itself first. addItemPosition, set by the item's add button, is kept, so the new
     * item lands right after that item.
     */
    private SelectDialog.SelectDialogListener addListener = new SelectDialog.SelectDialogListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            addDialog.dismiss();
            switch (position) {
                case 0:
                    addTextItem();
                    break;
                case 1:
                    addImageItem();
                    break;
                case 2:
                    addAudioItem();
                    break;
                case 3:
                    addVideoItem();
                    break;
            }
        }
    };

    /**
     * Handles the per-row buttons. Up and down swap an item with its neighbour and move
     * focusPosition with it, so bold and color keep applying to the moved item. For example, up on
     * item 3 swaps it with 2 and sets focusPosition to 2.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            switch (view.getId()) {
                case R.id.circle_adapter_item_up:
                    if (position > 0 && adapter != null) {
                        setFocus(position);
                        Collections.swap(fileList, position, position - 1);
                        adapter.notifyItemMoved(position, position - 1);
                        focusPosition = position - 1;
                    }
                    break;
                case R.id.circle_adapter_item_down:
                    if (position < fileList.size() - 1 && adapter != null) {
                        setFocus(position);
                        Collections.swap(fileList, position, position + 1);
                        adapter.notifyItemMoved(position, position + 1);
                        focusPosition = position + 1;
                    }
                    break;
                // Lowers the count that matches the removed item's col2, so the add limits free a
                // slot. The range refresh makes the remaining rows rebind with their new
                // positions.
                case R.id.circle_adapter_item_delete:
                    if (fileList != null && fileList.size() > 0) {
                        CircleAttachmentEntiy entiy = fileList.get(position);
                        int type = entiy.getCol2();
                        if (type == 12) {
                            imageSize--;
                        } else if (type == 16) {
                            videoSize--;
                        } else if (type == 18) {
                            audioSize--;
                        }
                        fileList.remove(position);
                    }
                    if (adapter != null) {
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(0, fileList.size());
                    }
                    break;
                // The next item from addDialog is inserted right after this row.
                case R.id.circle_adapter_item_add:
                    addItemPosition = position + 1;
                    Logcat.I("---------------");
                    if (!addDialog.isShowing()) {
                        addDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main thread with the compression result. Message 0 means FFmpeg returned 0; the
     * output size is then checked against maxSize, and then against warningsize for the warning
     * tip. Any other message, or an exception here, closes the dialog and shows the failure toast.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            try {
                if (msg.what == 0) {
                    Logcat.I("-----视频压缩成功------");
                    videoFile = new File(compressFilePath);
                    if (videoFile != null && videoFile.exists()) {
                        long size = FileUtil.getFileSize(videoFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        if (size > maxSize * 1024 * 1024) {
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024
                                && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {
                            setVideoThumb(true);
                        }
                    } else {
                        setVideoThumb(false);
                    }
                } else {
                    Logcat.I("-----视频压缩失败------");
                    dismissCompress();
                    MyToast.show(CircleActivity.this, "视频压缩失败，请重新选择");
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissCompress();
                MyToast.show(CircleActivity.this, "视频压缩失败，请重新选择");
            }
        }
    };

    /**
     * Worker body. It reads the first frame for the video size, places the watermark, caps the
     * longer side at 640, rescales the mark when the size changes, then runs FFmpeg and posts 0 on
     * success or 1 on failure.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();

                    // The retriever is released in finally even if reading the frame throws; that
                    // exception then reaches the outer catch and posts failure.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    int newWith = 0, newHeight = 0;
                    Bitmap bitmap;
                    try {
                        retriever.setDataSource(filePath);
                        bitmap = retriever.getFrameAtTime(0);
                    } finally {
                        retriever.release();
                    }
                    int width = 0, height = 0;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }

                    String overlay = null, sizeStr = null;
                    int x = 0, y = 0;
                    float scal = 1;

                    newWith = width;
                    newHeight = height;
                    if (width > 0 && height > 0) {
                        // A negative offset is measured from the far edge. For width 1920, offsetX
                        // -20 and markWidth 200, x is 1920 - 20 - 200 = 1700.
                        if (offsetX < 0) {
                            x = width - Math.abs(offsetX) - markWidth;
                        } else {
                            x = offsetX;
                        }
                        if (offsetY < 0) {
                            y = height - Math.abs(offsetY) - markHeight;
                        } else {
                            y = offsetY;
                        }

                        overlay = x + ":" + y;

                        // Only the longer side is capped at 640, and the other side keeps the
                        // ratio. 1920x1080 gives 640 by 1080 * 640 / 1920 = 360, which then passes
                        // through checkSizeValue. 1080x1920 gives 360 by 640 in the same way, and a
                        // square video gets 640 by 640.
                        int max = 640;
                        if (width > height && width > max) {
                            width = max;
                            height = height * max / newWith;
                            height = FFmpegUtils.checkSizeValue(height);
                        } else if (width <= height && height > max) {
                            height = max;
                            width = width * max / newHeight;
                            width = FFmpegUtils.checkSizeValue(width);
                        }

                        sizeStr = width + "x" + height;

                        // Ratio of the original width to the output width. For example, 1920 to
                        // 640 gives 3.0, and an unresized video gives 1.
                        scal = (float) newWith / width;

                    } else {
                        overlay = "0:0";
                    }

                    String markPath = tempMarkPath;
                    // When the size changes and the mark size is known, the mark is redrawn at
                    // markWidth * scal by markHeight * scal. Negative offsets are then recomputed
                    // with that size against the original frame. A 200x100 mark with scal 3
                    // becomes 600x300, giving x = 1920 - 20 - 600 = 1300. Otherwise the stored
                    // mark file is used unchanged.
                    if (markWidth > 0 & markHeight > 0 & scal != 1) {
                        Bitmap newBitmap = PictureUtil.zoomBitmap(waterMarkPath, (int) (markWidth * scal), (int) (markHeight * scal), Bitmap.CompressFormat.PNG);
                        if (newBitmap != null) {
                            int tempMarkWidth = newBitmap.getWidth();
                            int tempMarkHeight = newBitmap.getHeight();

                            if (offsetX < 0) {
                                x = newWith - Math.abs(offsetX) - tempMarkWidth;
                            }
                            if (offsetY < 0) {
                                y = newHeight - Math.abs(offsetY) - tempMarkHeight;
                            }
                            overlay = x + ":" + y;
                            PictureUtil.writeImgFile(newBitmap, tempMarkPath);
                        }

                    } else {
                        markPath = waterMarkPath;
                    }

                    Logcat.I("-----视频宽高------" + width + "-------" + height);
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    // Output goes under the XCZX folder on external storage and is named after the
                    // start time in milliseconds.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";

                    Logcat.I("----logopath------" + markPath);


                    // FFmpeg filter that loads the mark image as a second input labelled logo and
                    // overlays it on the video at the x:y position.
                    String vf = new StringBuilder().append("movie='")
                            .append(markPath)
                            .append("' [logo]; [in][logo] overlay=")
                            .append(overlay).append(" [out]").toString();


                    // Picks the command variant passed to FFmpegUtils.runCommand: 0 watermark and
                    // resize, 2 watermark only, 3 resize only; neither has no variant (3 then lacks
                    // its size and fails). sizeStr is empty only when no first frame could be read.
                    int type;
                    if (hasWaterMark && !TextUtils.isEmpty(sizeStr)) {
                        type = 0;
                    } else if (hasWaterMark && TextUtils.isEmpty(sizeStr)) {
                        type = 2;
                    } else {
                        type = 3;
                    }


                    // Blocks this worker thread until FFmpeg finishes, reporting seconds processed
                    // to compressProgressListener.
                    int ret = FFmpegNativeBridge.run(false, FFmpegUtils.runCommand(type, filePath, compressFilePath, vf, sizeStr), compressProgressListener);

                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                    if (ret == 0) {
                        myHandler.sendEmptyMessage(0);
                    } else {
                        myHandler.sendEmptyMessage(1);
                    }

                } else {
                    // With no picked file there is nothing to compress, so the handler's failure
                    // path runs.
                    myHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Routes four results. 20001 is a recorded video that goes to watermarking. 20003 is the cover
     * chooser, which adds an audio or video item. Result code 1004 for 100 or 102 brings picked
     * images. 40000 is audio, which goes on to the cover chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========",videoFile.toString());
            if (videoFile != null) {
                // The duration must be set before addMark, because the watermark progress dialog
                // is built with it.
                duration = FileUtil.getDuration(videoFile.toString());
                addMark();
            }
        } else if (requestCode == 20003 && resultCode == RESULT_OK) {
            boolean isAudio = data.getBooleanExtra("isAudio", false);
            String coverPath = data.getStringExtra("coverPath");
            long duration = data.getLongExtra("duration", 0);

            // Builds an audio item (col2 18) from the audioFile path stored on request 40000,
            // together with the chosen cover and duration.
            if (isAudio) {
                CircleAttachmentEntiy fileEntiy = new CircleAttachmentEntiy();
                fileEntiy.setCol2(18);
                fileEntiy.setFilePath(audioFile);
                fileEntiy.setCover_Audio(coverPath);
                fileEntiy.setFileDuration(duration);
                int select;
                if (addItemPosition > -1) {
                    fileList.add(addItemPosition, fileEntiy);
                    select = addItemPosition;
                    addItemPosition = -1;
                } else {
                    fileList.add(fileEntiy);
                    select = fileList.size() - 1;
                }

                if (adapter != null) {
                    adapter.notifyData(fileList, select);
                }
                audioSize++;
            } else {
                // Frames are read from ChooseCoverActivity's static bitmaps array. When it is not
                // empty, elements 0 to 2 are saved as JPEGs and stored as the item's three
                // captures; uploadFile sends them with the video.
                Bitmap[] bitmaps = ChooseCoverActivity.bitmaps;
                CircleAttachmentEntiy fileEntiy = new CircleAttachmentEntiy();
                if (!TextUtils.isEmpty(coverPath)) {
                    fileEntiy.setCover_Thumbs(coverPath);
                }
                if (bitmaps != null && bitmaps.length > 0) {
                    try {
                        String path1 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[0], path1);

                        String path2 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[1], path2);

                        String path3 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[2], path3);

                        fileEntiy.setVideoCapture1(path1);
                        fileEntiy.setVideoCapture2(path2);
                        fileEntiy.setVideoCapture3(path3);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The item points at videoFile, which is already the watermarked file if
                // watermarking succeeded.
                fileEntiy.setFilePath(videoFile.toString());
                fileEntiy.setCol2(16);
                fileEntiy.setFileDuration(duration);
                int select;
                if (addItemPosition > -1) {
                    fileList.add(addItemPosition, fileEntiy);
                    select = addItemPosition;
                    addItemPosition = -1;
                } else {
                    fileList.add(fileEntiy);
                    select = fileList.size() - 1;
                }

                if (adapter != null) {
                    adapter.notifyData(fileList, select);
                }
                videoSize++;
            }

        } else if (resultCode == 1004 && (requestCode == 100 || requestCode == 102)) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    // The count rises by the whole batch at once, matching the remaining-slot
                    // limit the picker was given.
                    imageSize += images.size();
                    int mark = 0;

                    if (requestCode == 102) {
                        mark = 1;
                    }
                    int select = -1;
                    for (int i = 0; i < images.size(); i++) {
                        CircleAttachmentEntiy fileEntiy = new CircleAttachmentEntiy();
                        ImageItem imageItem = images.get(i);
                        fileEntiy.setImgName(imageItem.name);
                        fileEntiy.setImgPath(imageItem.path);
                        fileEntiy.setImgSize(imageItem.size);
                        fileEntiy.setImgWidth(imageItem.width);
                        fileEntiy.setImgHeight(imageItem.height);
                        fileEntiy.setImgMimeType(imageItem.mimeType);
                        fileEntiy.setImgAddTime(imageItem.addTime);
                        fileEntiy.setCol2(12);
                        fileEntiy.setMark(mark);
                        // Keeps the batch in order at the insertion point. For example, with
                        // addItemPosition 3, three images land at 3, 4 and 5 and the position is
                        // reset after the last one. select ends on the last inserted row.
                        if (addItemPosition > -1) {
                            fileList.add(addItemPosition, fileEntiy);
                            select = addItemPosition;
                            addItemPosition++;
                            if (i == images.size() - 1) {
                                addItemPosition = -1;
                            }
                        } else {
                            fileList.add(fileEntiy);
                            select = fileList.size() - 1;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyData(fileList, select);
                    }
                }

            }

        } else if (requestCode == 40000 && resultCode == RESULT_OK) {
            // The recorded or chosen audio path is kept in audioFile until the cover chooser
            // returns.
            audioFile = data.getStringExtra("audioFile");
            Logcat.I("---------音频文件-----------" + audioFile);
            Intent intent = new Intent(CircleActivity.this, ChooseCoverActivity.class);
            intent.putExtra("audioFile", audioFile);
            intent.putExtra("isAudio", true);
            intent.putExtra("imgWidth", imgWidth);
            intent.putExtra("imgHeight", imgHeight);
            startActivityForResult(intent, 20003);
        }
    }

    /**
     * 上传附件
     *
     * @param index
     * @param list
     */
    private void uploadFile(int index, List<CircleAttachmentEntiy> list) {
        // Sends the item at index as one multipart request. UploadFileListener carries the list
        // and index so continueUpload can chain the next call. A null or empty list skips
        // uploading and submits directly.
        if (list != null && list.size() > 0) {
            Request<String> request = NoHttp.createStringRequest(uploadApi, RequestMethod.POST);
            // Each attachment request gets 30 seconds to connect and 30 seconds to read.
            request.setConnectTimeout(30000);
            request.setReadTimeout(30000);

            CircleAttachmentEntiy fileEntiy = list.get(index);
            request.add("hid", String.valueOf(hid));
            request.add("sign", sign);
            int type = fileEntiy.getCol2();
            int mark = fileEntiy.getMark();
            // mark and duration are added for every type; text items send nothing else beyond hid
            // and sign.
            request.add("mark", mark);
            request.add("duration", fileEntiy.getFileDuration());
            if (type == 12) {
                long size = fileEntiy.getImgSize();
                int width = fileEntiy.getImgWidth();
                int height = fileEntiy.getImgHeight();
                String name = fileEntiy.getImgName();
                String path = fileEntiy.getImgPath();

                Logcat.I("--------图片大小------" + FileUtil.sizeFormatNum2String(size)
                        + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);

                // GIF files are sent as they are, because decoding and saving them as JPEG would
                // keep only one frame.
                if (!TextUtils.isEmpty(path) && path.endsWith(".gif")) {
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("file", binary);
                } else {
                    // Fills in missing dimensions by decoding the file; if decoding fails they
                    // stay 0 and the original file is sent.
                    if (width == 0 || height == 0) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Caps the shorter side at 900 and keeps the ratio. 3000x2000 has a shorter
                    // side of 2000, so it becomes 3000 * 900 / 2000 = 1350 by 900. 1200x1200
                    // becomes 900x900. Images with a shorter side of 900 or less keep their size
                    // but are still saved again as JPEG.
                    int MIN = 900;

                    if (width != 0 && height != 0) {
                        int min = width < height ? width : height;
                        if (min > MIN) {
                            if (width > height) {
                                width = width * MIN / height;
                                height = MIN;
                            } else if (width < height) {
                                height = height * MIN / width;
                                width = MIN;
                            } else {
                                height = MIN;
                                width = MIN;
                            }

                        }

                        // The resized image is saved to a temporary JPEG. If saving throws, the
                        // bitmap itself is sent; if resizing returned null, the original file is
                        // sent.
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
                }

            } else if (type == 16) {
                BasicBinary binary = new FileBinary(new File(fileEntiy.getFilePath()));
                request.add("file", binary);
                String cover = fileEntiy.getCover_Thumbs();
                if (TextUtils.isEmpty(fileEntiy.getVideoCapture1())) {
                    if (!TextUtils.isEmpty(cover)) {
                        BasicBinary binary1 = new FileBinary(new File(cover));
                        request.add("file1", binary1);
                    }
                } else {
                    File videoCapture1 = new File(fileEntiy.getVideoCapture1());
                    File videoCapture2 = new File(fileEntiy.getVideoCapture2());
                    File videoCapture3 = new File(fileEntiy.getVideoCapture3());

                    if (!TextUtils.isEmpty(cover)) {
                        BasicBinary binary1 = new FileBinary(new File(cover));
                        request.add("file1", binary1);
                        BasicBinary binary2 = new FileBinary(videoCapture1);
                        request.add("file2", binary2);
                        BasicBinary binary3 = new FileBinary(videoCapture2);
                        request.add("file3", binary3);
                        BasicBinary binary4 = new FileBinary(videoCapture3);
                        request.add("file4", binary4);
                    } else {
                        BasicBinary binary1 = new FileBinary(videoCapture1);
                        request.add("file1", binary1);
                        BasicBinary binary2 = new FileBinary(videoCapture2);
                        request.add("file2", binary2);
                        BasicBinary binary3 = new FileBinary(videoCapture3);
                        request.add("file3", binary3);
                    }
                }
            } else if (type == 18) {
                File audioFile = new File(fileEntiy.getFilePath());
                if (audioFile != null && audioFile.exists()) {
                    BasicBinary binary1 = new FileBinary(audioFile);
                    request.add("file", binary1);
                }
                String cover = fileEntiy.getCover_Audio();
                if (!TextUtils.isEmpty(cover)) {
                    BasicBinary binary2 = new FileBinary(new File(cover));
                    request.add("file1", binary2);
                }
            }
            // Upload replies use what 82; a new listener per item keeps its index for the next
            // step.
            request(82, request, new UploadFileListener(list, index), false, false);

        } else {
            submit();
        }
    }

    /**
     * Sends the post itself, with what 83. The attachment records gathered in json are sent as
     * filelist, and httpListener handles the reply.
     */
    private void submit() {
        Request<String> request = NoHttp.createStringRequest(submitApi, RequestMethod.POST);
        request.add("hid", String.valueOf(hid));
        request.add("sign", sign);
        request.add("title", title);
        request.add("text", content);
        request.add("desc", "");
        if (!TextUtils.isEmpty(location)) {
            request.add("pos_address", location);
        }
        // The point is longitude first, then latitude. With no stored location it is "0.0,0.0".
        request.add("pos_point", longitude + "," + latitude);

        // Turns the buffer into a JSON array. "{a},{b}," becomes "[{a},{b}]", and an empty buffer
        // becomes an empty string before encoding.
        String videosJson = json.toString();
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        Logcat.I("------------base64加密之前-----" + videosJson + "");

        String base64 = Utils.Base64Code(videosJson);

        Logcat.I("-------base64加密之后----------" + base64);
        request.add("filelist", base64);
        request(83, request, httpListener, false, false);
    }

    /**
     * Handles one attachment reply. A code of "yes" with what 82 adds a record to json. Any other
     * code, an unparsable body, an empty body, an unsuccessful response or a network failure adds
     * the item to errorList. Both callbacks finish with continueUpload.
     */
    private class UploadFileListener implements HttpListener<String> {
        private List<CircleAttachmentEntiy> list;
        private int index = 0;

        private UploadFileListener(List<CircleAttachmentEntiy> list, int index) {
            this.list = list;
            this.index = index;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("------上传附件成功返回json-------" + result);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String code = object.getString("code");
                        if (what == 82) {
                            if ("yes".equals(code)) {
                                Logcat.I("---------上传第" + index + "-----个附件成功------");

                                CircleAttachmentEntiy entiy = list.get(index);
                                int type = entiy.getCol2();
                                String describe = entiy.getTitle();
                                // The bold flag becomes fontWeight "bold" or "normal", and the
                                // item's color is passed through. The attribute is stored as a
                                // JSON string inside the record.
                                boolean italic = entiy.isBold();
                                String color = entiy.getTxtColor();
                                FontAttribute fontAttribute = new FontAttribute();
                                fontAttribute.setColor(color);
                                if (italic) {
                                    fontAttribute.setFontWeight("bold");
                                } else {
                                    fontAttribute.setFontWeight("normal");
                                }

                                Gson gson = new Gson();
                                String attribute = gson.toJson(fontAttribute);

                                Logcat.I(new StringBuilder().append("---------").append(attribute).toString());
                                // Progress is set before the increment, so the first success shows
                                // 1 of totalIndex + 1.
                                if (progressDialog != null) {
                                    progressDialog.setCircleProgress((uploadSucceed + 1), totalIndex + 1);
                                }
                                uploadSucceed++;

                                // The record holds the server's idlist as id, an optional
                                // supply_id, hid, the item's title, col2 as a string and the font
                                // attribute. A trailing comma separates it from the next record.
                                JSONObject obj = new JSONObject();
                                String id = object.getString("idlist");
                                obj.put("id", id);
                                if (object.has("supply_id")) {
                                    String supply_id = object.getString("supply_id");
                                    obj.put("supply_id", supply_id);
                                }

                                obj.put("hid", String.valueOf(hid));
                                obj.put("title", describe);
                                obj.put("col2", String.valueOf(type));
                                obj.put("attribute", attribute);
                                json.append(obj.toString()).append(",");
                            } else {
                                Logcat.I("---------上传第" + index + "-----个附件失败------");

                                uploadError++;
                                errorList.add(list.get(index));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logcat.I("---------上传第" + index + "-----个附件失败---非正常json");
                        uploadError++;
                        errorList.add(list.get(index));
                    }
                } else {
                    Logcat.I("---------上传第" + index + "-----个附件失败---返回json为空---");
                    uploadError++;
                    errorList.add(list.get(index));
                }
            } else {
                Logcat.I("---------上传第" + index + "-----个附件失败---response-not-Succeed---");
                uploadError++;
                errorList.add(list.get(index));
            }
            continueUpload(list, index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {

            Logcat.I("---------上传第" + index + "-----个附件失败---网络异常---" + response.getException().getMessage());
            uploadError++;
            errorList.add(list.get(index));
            continueUpload(list, index);
        }
    }

    /**
     * Moves to the next index until totalIndex is reached. At the end of a pass, failed items are
     * copied into a new list, errorList is cleared, and totalIndex is set to the retry list's last
     * index. For example, 5 items with 2 failures give a retry list of 2 with totalIndex 1. With
     * no failures it submits.
     */
    private void continueUpload(List<CircleAttachmentEntiy> fileList, int index) {
        if (index < totalIndex) {
            uploadFile(index + 1, fileList);
        } else {
            Logcat.I("------附件上传完成-" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                List<CircleAttachmentEntiy> list = new ArrayList<>();
                list.addAll(errorList);
                errorList.clear();
                totalIndex = list.size() - 1;
                continueDialog(list);
            } else {
                submit();
            }
        }
    }

    /**
     * 图片和文件是否继续上传
     *
     * @param list 附件上传失败的文件集合
     */
    private void continueDialog(final List<CircleAttachmentEntiy> list) {
        // The prompt cannot be dismissed by touching outside it or by the back key. Cancel closes
        // the page without submitting. Retry resets the counters and uploads only the failed
        // items; records from earlier passes stay in json for submit.
        dismissProgressDialog();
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
                // progressDialog was nulled in dismissProgressDialog, so this builds a new
                // progress dialog whose total is the retry count.
                showProgressDialog();
                uploadFile(0, list);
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

    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    /**
     * Shown when submit fails. It resets the counters, failures and gathered records so the next
     * publish uploads everything again and does not add records twice, then reports the message in
     * a dialog that only its button closes.
     */
    private void showPublishDialog(String msg) {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        json.setLength(0);
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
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
     * Used for a successful publish and for circle-list problems. Confirming deletes the draft,
     * posts Refresh with the refresh value and closes the page, so the page cannot stay open
     * without circles.
     */
    private void showNoticeDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtil.deleteDrafts(CircleActivity.this);
                EventBus.getDefault().post(new Refresh(refresh));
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
     * Any state other than 5005 loads the draft. It takes the draft's list as fileList, recounts
     * the per-type sizes, fills the text fields, and reselects the saved circle when it is in the
     * loaded list. This runs only after the circle list has loaded, because the dialog is opened
     * from that response.
     */
    private UploadListener draftsListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            if (etTitle != null) {

            }
            if (state != 5005) {
                title = circleDrafts.getTitle();
                content = circleDrafts.getContent();
                fileList = circleDrafts.getData();
                imageSize = 0;
                videoSize = 0;
                audioSize = 0;
                if (fileList != null) {
                    for (CircleAttachmentEntiy item : fileList) {
                        int type = item.getCol2();
                        if (type == 12) {
                            imageSize++;
                        } else if (type == 16) {
                            videoSize++;
                        } else if (type == 18) {
                            audioSize++;
                        }
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    etTitle.setText(title);
                }
                if (!TextUtils.isEmpty(content)) {
                    etContent.setText(content);
                }
                if (fileList != null && fileList.size() > 0) {
                    if (adapter != null) {
                        adapter.notifyData(fileList, fileList.size() - 1);
                    }
                }
                hid = circleDrafts.getHid();
                if (circleTypeList != null && circleTypeList.size() > 0) {
                    for (int i = 0; i < circleTypeList.size(); i++) {
                        CircleTypeEntiy entiy = circleTypeList.get(i);
                        int tempHid = entiy.getHid();
                        if (tempHid == hid) {
                            lastPosition = i;
                            hidName = entiy.getTitle();
                            tvType.setText(hidName);
                            hid = tempHid;
                            if (myDialog != null) {
                                myDialog.setLastPosition(lastPosition);
                            }
                            break;
                        }
                    }
                }

            }
        }
    };

    /**
     * FFmpeg压缩视频进度
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        // Forwards the seconds FFmpeg has processed to the compress dialog, which was built with
        // the video's duration.
        @Override
        public void onProgress(int second) {
            if (compressDialog != null) {
                compressDialog.setMyProgress(second);
            }
        }
    };

    /**
     * Same forwarding for the watermark run's dialog.
     */
    private FFmpegProgressListener markProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            if (markDialog != null) {
                markDialog.setMyProgress(second);
            }
        }
    };

    /**
     * Handles the circle list (what 85) and the submit (what 83). Every reply first re-enables
     * publish and closes the progress dialog.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            tvActivityRight.setEnabled(true);
            dismissProgressDialog();
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 85) {
                        Logcat.I("----------获取圈子分类返回json--------------" + result);
                        Logcat.I("-------------");
                        if ("yes".equals(code)) {
                            Gson gson = new Gson();
                            // The data field is parsed as a list of CircleTypeEntiy.
                            circleTypeList = gson.fromJson(object.getString("data")
                                    , new TypeToken<List<CircleTypeEntiy>>() {
                                    }.getType());


                            // Selects the first circle, then switches to the one matching
                            // defaultHid if found. It builds the picker once and offers the draft
                            // only if the draft has a title, content or items. An empty list ends
                            // with the notice dialog, which closes the page.
                            if (circleTypeList != null && circleTypeList.size() != 0) {
                                    lastPosition = 0;
                                    CircleTypeEntiy typeEntiy = circleTypeList.get(lastPosition);
                                    hid = typeEntiy.getHid();
                                    hidName = typeEntiy.getTitle();
                                    tvType.setText(hidName);
                                    if (defaultHid > 0) {
                                        for (int i = 0; i < circleTypeList.size(); i++) {
                                            CircleTypeEntiy typeEntiy1 = circleTypeList.get(i);
                                            int tempHid = typeEntiy1.getHid();
                                            if (tempHid == defaultHid) {
                                                lastPosition = i;
                                                hidName = typeEntiy1.getTitle();
                                                tvType.setText(hidName);
                                                hid = tempHid;
                                                break;
                                            }
                                        }
                                    }

                                    if (myDialog == null) {
                                        myDialog = new MyDialog(CircleActivity.this, circleTypeList, iDialogCallback, 0);
                                        myDialog.setLastPosition(lastPosition);
                                    }

                                    if (circleDrafts != null) {
                                        String title = circleDrafts.getTitle();
                                        String content = circleDrafts.getContent();
                                        List<CircleAttachmentEntiy> fileList = circleDrafts.getData();
                                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || (fileList != null && fileList.size() > 0)) {
                                            loadDraftsDialog();
                                        }
                                    }

                            } else {
                                showNoticeDialog("您还没有加入任何圈子");
                            }

                        }
                    } else if (what == 83) {
                        Logcat.I("----------发布圈子文章返回json--------------" + result);
                        String msg = object.getString("msg");
                        // On "yes" the server's message is shown in the notice dialog, which
                        // closes the page on confirm; otherwise the message goes to the publish
                        // dialog so the user can try again.
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                            FileUtil.deleteDrafts(CircleActivity.this);
                        } else {
                            showPublishDialog(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (what == 83) {
                        showPublishDialog("提交失败，请重试~");
                    } else if (what == 85) {
                        showNoticeDialog("网络异常，请稍候再试~");
                    }
                }
            } else {
                if (what == 83) {
                    showPublishDialog("提交失败，请重试~");
                } else if (what == 85) {
                    showNoticeDialog("网络异常，请稍候再试~");
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            tvActivityRight.setEnabled(true);
            dismissProgressDialog();
            Logcat.I("------------发布失败----------");
            if (what == 83) {
                showPublishDialog("提交失败，请重试~");
            } else if (what == 85) {
                showNoticeDialog("网络异常，请稍候再试~");
            }
        }
    };

    /**
     * 加载草稿箱的对话框
     */
    private void loadDraftsDialog() {
        // Built once with draftsListener; later calls only show it again if it is not already
        // visible.
        if (draftsDialog == null) {
            String msg = "是否加载上次未完成的草稿？";
            String confirmLabel = "是";
            String cancelLabel = "否";
            draftsDialog = new TipDialog(this, draftsListener, 17, msg, cancelLabel, confirmLabel);
        }
        if (!draftsDialog.isShowing()) {
            draftsDialog.show();
        }
    }

    /**
     * State 5005 closes the page without saving. Any other state stores title, content, hid and
     * fileList as JSON through FileUtil.saveDrafts. If that throws, the draft file is deleted so
     * no partial draft remains, and the page closes either way.
     */
    private UploadListener backListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            if (state == 5005) {
                finish();
            } else {
                try {
                    circleDrafts = new CircleDrafts();
                    circleDrafts.setTitle(title);
                    circleDrafts.setContent(content);
                    circleDrafts.setHid(hid);
                    circleDrafts.setData(fileList);
                    Gson gson = new Gson();
                    String json = gson.toJson(circleDrafts);
                    if (!TextUtils.isEmpty(json)) {
                        boolean result = FileUtil.saveDrafts(CircleActivity.this, json);
                        Logcat.I("---圈子草稿是否保存成功----" + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtil.deleteDrafts(CircleActivity.this);
                }
                finish();
            }
        }
    };

    /**
     * 关闭页面的对话框
     */
    private void showBackDialog() {
        // Reads the fields again so the saved draft holds the current text. With no title, no
        // content and no items, the old draft is deleted and the page closes without asking.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && (fileList == null || fileList.size() <= 0)) {
            FileUtil.deleteDrafts(CircleActivity.this);
            finish();
        } else {
            if (backDialog == null) {
                String msg = "是否保存当前编辑的内容到草稿？";
                String confirmLabel = "是";
                String cancelLabel = "否";
                backDialog = new TipDialog(this, backListener, 17, msg, cancelLabel, confirmLabel);
            }
            if (!backDialog.isShowing()) {
                backDialog.show();
            }
        }
    }

    private TipDialog backDialog;
    private TipDialog draftsDialog;

    /**
     * Back goes through the same save-or-discard prompt as the toolbar's back button.
     */
    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    /**
     * Worker that watermarks a recorded video. ret starts at 1, so no watermark file or any
     * exception reports failure and the original video is used. The mark keeps its stored size;
     * only negative offsets are resolved against the first frame.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int ret = 1;
            try {
                if (hasWaterMark) {
                    long startTime = System.currentTimeMillis();
                    Logcat.I("-----FFmpeg开始执行水印-----" + Utils.formatData(startTime));
                    markPath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Bitmap bitmap;
                    try {
                        retriever.setDataSource(videoFile.getPath());
                        bitmap = retriever.getFrameAtTime(0);
                    } finally {
                        retriever.release();
                    }
                    int width = 0, height = 0;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }

                    String overlay = "0:0";
                    int x = 0, y = 0;

                    if (width > 0 && height > 0) {
                        // For a 1280x720 frame with offsetX -20 and markWidth 200, x is 1280 - 20
                        // - 200 = 1060. If no frame could be read, the overlay stays at 0:0.
                        if (offsetX < 0) {
                            x = width - Math.abs(offsetX) - markWidth;
                        } else {
                            x = offsetX;
                        }
                        if (offsetY < 0) {
                            y = height - Math.abs(offsetY) - markHeight;
                        } else {
                            y = offsetY;
                        }
                        overlay = x + ":" + y;
                    }

                    String vf = "movie='" + waterMarkPath + "' [logo]; [in][logo] overlay=" + overlay + " [out]";

                    // Re-encodes to H.264 at 750k and AAC at 64k, at 15 fps and 22050 Hz. The
                    // filter adds the mark, and faststart moves the index to the front of the MP4
                    // file.
                    String[] command = new String[]{"ffmpeg", "-i", videoFile.getPath(), "-y", "-c:v",
                            "libx264", "-c:a", "aac", "-vf", vf, "-b:v","750k", "-b:a", "64k","-r", "15", "-ar", "22050", "-movflags", "faststart", markPath};
                    ret = FFmpegNativeBridge.run(false, command, markProgressListener);
                    Logcat.I("-----FFmpeg结束执行水印-----" + Utils.formatData(System.currentTimeMillis()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(ret);
        }
    };

    /**
     * Case 0: the marked file replaces videoFile, so the item added on request 20003 uses it. Any
     * other code: the original file goes to the cover chooser. The mark dialog closes 2 seconds after the
     * chooser opens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            Logcat.I("-----handler------" + msg.what);
            File file = null;
            switch (msg.what) {
                case 0:
                    Logcat.I("------添加水印成功-------");
                    file = new File(markPath);
                    if (videoFile != null && videoFile.exists()) {
                    }
                    videoFile = file;
                    break;
                case 1:
                default:
                    Logcat.I("------添加水印失败-------");
                    file = videoFile;
                    break;
            }


            Intent intent = new Intent(CircleActivity.this, ChooseCoverActivity.class);
            intent.putExtra("videoFile", file);
            intent.putExtra("imgWidth", imgWidth);
            intent.putExtra("imgHeight", imgHeight);
            startActivityForResult(intent, 20003);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissMark();
                }
            }, 2000);
        }
    };

    /**
     * A new dialog for each run, sized by the duration read from the recorded file.
     */
    private void showMarkDialog() {
        markDialog = new MyProgressDialog(this, duration);
        markDialog.show();
    }

    private void dismissMark() {
        if (markDialog != null) {
            markDialog.disMyProgress();
        }
    }

    /**
     * Opens the progress dialog before starting the worker, so the dialog exists when progress
     * callbacks arrive.
     */
    private void addMark() {
        showMarkDialog();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        new Thread(runnable).start();
    }

    /**
     * Focuses the row's description field before a move, so the focus listener marks it as the
     * focused item. LinearLayoutManager returns null for rows that are not laid out, and then
     * nothing is focused.
     */
    private void setFocus(int position) {
        if (manager != null) {
            View view = manager.findViewByPosition(position);
            if (view != null) {
                EditText et = (EditText) view.findViewById(R.id.circle_adapter_item_des);
                if (et != null) {
                    et.requestFocus();
                }
            }
        }
    }

    /**
     * On each touch down outside the help icon, the icon is hidden. The event is always passed on,
     * so the tapped view still gets it; a touch on the icon leaves it for onClick.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logcat.I("-----------------------");
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                if (ivHelp != null && !isTouchPointInView(ivHelp,x, y) && ivHelp.getVisibility() == View.VISIBLE) {
                    ivHelp.setVisibility(View.GONE);
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bounds are in screen coordinates to match the raw touch point and include their edges. A
     * view at (100, 200) measuring 50x40 accepts x from 100 to 150 and y from 200 to 240. A null
     * view gives false.
     */
    private boolean isTouchPointInView(View view,int x, int y) {
        boolean ret = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                ret = true;
            }
        }
        return ret;
    }
}
