/*
 * Lets a signed-in user write and publish a post with a title, body, location, name, phone, images
 * from the camera or gallery, and at most one video. The page setup comes from OpenPageData in the
 * launching intent and from the app-wide ConfigureBean; these decide which fields show, the upload
 * and submit addresses, the crop size and the video size limits. On publish, uploadMedia sends one
 * image at a time and hands each result to onMediaUploaded, then uploadVideo runs, then submitForm
 * posts the form with the JSON records gathered in uploadedFiles. A gallery video is first
 * compressed by FFmpeg on a worker thread, which reports to uiHandler, and then goes to
 * SelectCoverActivity. The attachment that results arrives as a CircleAttachmentEntiy EventBus
 * event.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.FormBean;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.BitmapUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.FileNameUtils;
import cn.pelbedex.xczxapp.utils.FileUtils;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.ChannelPickerDialog;
import cn.pelbedex.xczxapp.view.CompressProgressDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.FullyGridLayoutManager;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.view.SubProgress;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布图文、视频稿件的页面
 */

public class AddMixedActivity extends BaseActivity {

    /**
     * Shares the selectedMedia list and shows it as a four-column grid; its add cell calls
     * gridAddListener.
     */
    private GridImageAdapter gridAdapter;
    /**
     * Output file of compressTask; the worker thread sets it and the main thread reads it in
     * uiHandler and openCoverSelect.
     */
    private String compressedVideoPath;
    /**
     * Duration in whole seconds; it sets the scale of a CompressProgressDialog when that dialog is
     * created.
     */
    private long videoDuration;
    /**
     * Read from videoEdit at publish; uploadVideo sends it as col1 and as Col1 of the video's
     * record.
     */
    private String videoDesc;
    /**
     * Images picked so far, in upload order; onActivityResult appends to it and the grid adapter
     * holds the same list.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Items whose upload failed in the current pass; onMediaUploaded moves them into retryMedia at
     * the end of the pass.
     */
    private List<LocalMedia> failedMedia;
    /**
     * Created on first use; the list that is uploaded again when the user confirms dialog code 12.
     */
    private List<LocalMedia> retryMedia;
    private int successCount = 0;//附件上传成功数量
    private int failCount = 0;//附件上传失败数量
    /**
     * onMediaUploaded stops chaining once it reaches this index, and showProgress bases its total
     * on it, so it must be set before each pass starts.
     */
    private int lastIndex = 0;//记录最后一个附件下标
    /**
     * The gallery limit is this value minus the images already chosen.
     */
    private int maxSelectNum = 9;//最大选择数量
    /**
     * Starts from UserInfo and is overwritten from nameEdit at publish; sent as f_TrueName.
     */
    private String realName = "";//用户真实姓名
    /**
     * From the chosen channel; sent as siteid with each attachment, as P in the submit URL and as
     * SiteId in the video's record.
     */
    private int pid;//当前频道PID
    /**
     * Constant "0", placed as DocumentNewsId in every attachment record.
     */
    private String newsId = "0";//文档ID
    /**
     * Used only as SiteId in image records; the video record uses pid instead.
     */
    private String siteId = "11";//所发布的稿件所在站点Id
    /**
     * Sent as the syndata text field with every attachment upload.
     */
    private String syndata = "1";
    /**
     * Taken from OpenPageData; passed to the grid adapter and sent as Col2 in records and col2 in
     * the form.
     */
    private int type = 0;//稿件类型
    /**
     * Sent as C in the submit URL; publishing is refused while it is negative.
     */
    private int cid;//分类Id
    /**
     * Sent as A in the submit URL; taken from the chosen channel.
     */
    private int aid;
    /**
     * Sent as f_Int1; null when no user info is stored.
     */
    private String userId;
    /**
     * Login sign from UserInfo, sent as the sign field.
     */
    private String sign;
    /**
     * Recording limit passed to RecordVideoActivity as timecount; 60 unless OpenPageData gives
     * another value.
     */
    private int videoTimeLimit = 60;
    /**
     * city and district come from UserUtils.getLocation and are sent together as f_String40.
     */
    private String city;
    private String district;
    /**
     * Filled from the stored location, shown by applyForm, then replaced at publish by whatever
     * locationEdit holds.
     */
    private String address;
    /**
     * title, content and phone are snapshots of their inputs taken when the publish button is
     * pressed.
     */
    private String title;
    private String content;
    private String phone;
    /**
     * Worked out once in initData and reused by every submitForm call.
     */
    private String checkCode;//根据客户端唯一标识算得的校验码
    /**
     * Index of the current channel in channelList; starting at 0 makes the first channel the
     * default.
     */
    private int channelIndex = 0;
    private String pageTitle;
    /**
     * Page setup from the intent's "data" extra; when it is missing, the field defaults above stay
     * in effect.
     */
    private OpenPageData openPageData;
    /**
     * Stored user profile; when it is null, userName and realName stay empty and userId, phone and
     * sign stay null.
     */
    private UserInfo userInfo;
    /**
     * Set by onMessageEvent and cleared by the delete button; uploadVideo sends a video only when
     * this has a file path.
     */
    private CircleAttachmentEntiy selectedVideo;
    /**
     * One JSON object plus a comma for each upload that succeeded; submitForm trims the last comma
     * and wraps the rest in brackets. Only dialog code 13 empties it.
     */
    private StringBuffer uploadedFiles = new StringBuffer();
    /**
     * Its bottom margin follows the hidden part of the window, see the layout listener in
     * initData.
     */
    private NestedScrollView scrollView;
    /**
     * videoView shows the cover or the add icon and opens the video sheet; videoDelView shows only
     * while a video is set.
     */
    private ImageView videoView, videoDelView;
    /**
     * Title, body, location and video description inputs; applyForm may change the hints and
     * visibility of the first three.
     */
    private MyEditText titleEdit, contentEdit, locationEdit, videoEdit;
    private EditText nameEdit, telEdit;
    /**
     * Holds locationEdit; form entry f3 shows or hides it.
     */
    private LinearLayout locationLayout;
    /**
     * Made visible in initData; applyForm hides it when both nameEdit and telEdit end up hidden.
     */
    private LinearLayout userLayout;
    private RecyclerView recyclerView;
    /**
     * Read as address, city and district from indexes 0, 1 and 2.
     */
    private String[] locationParts;
    /**
     * Action sheets built in initLists; their option order matches the case indexes in
     * imageOptionListener and videoOptionListener.
     */
    private ActionSheetDialog imageDialog, videoDialog;
    private List<String> imageOptions, videoOptions;
    /**
     * One TipDialog reused for every prompt; the code passed to setCode comes back in
     * messageDialogListener to choose the follow-up.
     */
    private TipDialog messageDialog;
    /**
     * Set to null when dismissed, so each compression builds a new dialog scaled to that video's
     * duration.
     */
    private CompressProgressDialog compressDialog;
    /**
     * Path of the video picked from the gallery; compressTask reads it on its own thread.
     */
    private String videoPath;
    /**
     * Built on first use when the channel row is tapped and set to null after a choice, so the
     * next tap builds it again.
     */
    private ChannelPickerDialog channelDialog;
    private List<ChannelBean> channelList;
    /**
     * Field setup entries from OpenPageData, applied by applyForm.
     */
    private List<FormBean> formList;
    private TextView typeText;
    private LinearLayout typeLayout;
    /**
     * Upload progress built by showProgress with a fixed total; dismissProgress sets it to null so
     * the next pass works out a new total.
     */
    private SubProgress subProgress;
    private TextView tipsText;
    /**
     * errorMsg is shown when the submit reply is empty or cannot be parsed; updateKey is put in
     * front of the device id before the check code is derived.
     */
    private String fileAction,//上传图片或视频文件的地址
            contentAction,//上传稿件的地址
            successMsg,//提交成功提示
            errorMsg, updateKey;
    /**
     * Account name from UserInfo, sent as f_UserName.
     */
    private String userName = "";
    /**
     * Sent as LocalSN and used as input to the check code.
     */
    private String deviceId;

    //稿件附件最大可上传视频大小
    private int maxSizeMb = 0;
    //稿件附件需要警告的视频大小
    private int warningSizeMb = 0;
    //上传附件超出警告视频大小的msg
    private String warningSizeMsg = "";
    //上传附件超出最大限制大小的msg
    private String maxSizeMsg = "";
    /**
     * Divider shown or hidden together with the name or phone field; whichever of f4 and f5 comes
     * later in formList decides its state.
     */
    private View userLine;
    /**
     * -1 means no size from the page setup; a 0 from the page setup becomes 640 by 480 in
     * initData.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Turned on in initData when both image sizes are non-negative; passed to openGallery3 for
     * image picks.
     */
    private boolean cropEnabled = false;
    /**
     * Set at publish when a video with a path is present and cleared only by the delete button;
     * while true, progress totals count one more item.
     */
    private boolean hasSelectedVideo = false;
    private ConfigureBean configure;

    /**
     * Must run before the grid adapter is made in initData, because the adapter is given
     * selectedMedia and the dialogs need their option lists.
     */
    private void initLists() {
        selectedMedia = new ArrayList<>();
        failedMedia = new ArrayList<>();
        messageDialog = new TipDialog(this, messageDialogListener);
        imageOptions = new ArrayList<>();
        // Label order fixes the indexes: 0 opens the camera and 1 opens the album in
        // imageOptionListener.
        imageOptions.add("拍照");
        imageOptions.add("相册");
        imageDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, imageOptionListener, imageOptions);
        videoOptions = new ArrayList<>();
        // Index 0 starts recording and index 1 opens the video gallery in videoOptionListener.
        videoOptions.add("拍摄");
        videoOptions.add("选择视频文件");
        videoDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoOptionListener, videoOptions);
    }

    /**
     * Shows the dialog first and then fills it; a null or empty title falls back to "提示", and what
     * is stored as the code that messageDialogListener receives. Does nothing before initLists has
     * made the dialog.
     */
    private void showMessageDialog(CharSequence title, CharSequence msg, int what) {
        if (messageDialog != null) {
            messageDialog.showDialog();
            if (!TextUtils.isEmpty(title)) {
                messageDialog.setTitle(title);
            } else {
                messageDialog.setTitle("提示");
            }
            messageDialog.setContent(msg);
            messageDialog.setCode(what);
        }
    }

    /**
     * Goes through formList and maps control ids f1 to f5 onto the title, body, location, name and
     * phone fields; other ids are ignored. A show value of 1 makes a field visible and any other
     * value hides it. A non-empty description replaces the hint, and f2's default value fills the
     * body.
     */
    private void applyForm() {
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                FormBean formBean = formList.get(i);
                String desc = formBean.getDesc();
                int isShow = formBean.getShow();
                //控件Id、描述、是否显示（1显示）及默认值
                String controlId = formBean.getControlId();
                String defaultValue = formBean.getDefaultval();
                if ("f1".equals(controlId)) {//标题
                    if (isShow == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        titleEdit.setHint(desc);
                    }
                } else if ("f2".equals(controlId)) {//内容
                    if (isShow == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        contentEdit.setHint(desc);
                    }
                    if (defaultValue != null && !TextUtils.isEmpty(defaultValue)) {
                        contentEdit.setText(defaultValue);
                    }
                } else if ("f3".equals(controlId)) {//地理位置
                    if (isShow == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        locationEdit.setHint(desc);
                        // Uses the address that initData reads before it calls applyForm; when no
                        // address was read, the failure text is shown instead.
                        if ("地理位置".equals(desc)) {//设置默认定位信息
                            locationEdit.setText(!TextUtils.isEmpty(address) ? address : "定位失败");
                        }
                    }
                } else if ("f4".equals(controlId)) {//真实姓名
                    if (isShow == 1) {
                        nameEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        nameEdit.setHint(desc);
                    }
                } else if ("f5".equals(controlId)) {//手机号
                    if (isShow == 1) {
                        telEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        telEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        telEdit.setHint(desc);
                    }
                }
            }
            // Runs after the loop, so it sees the final state of both fields; it only hides
            // userLayout and never shows it again.
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {//都不显示则隐藏下面User布局
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onMessageEvent receive attachment events while the activity lives; onDestroy
        // removes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleAttachmentEntiy event) {
        selectedVideo = event;
        if (selectedVideo != null) {
            String videoCover = selectedVideo.getCover_Thumbs();
            ImageLoader.load(this, TextUtils.isEmpty(videoCover) ? selectedVideo.getVideoCapture1() : videoCover, videoView, null);
            videoDelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Runs first so that the lists and dialogs exist before the adapter and listeners below
        // use them.
        initLists();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openPageData = (OpenPageData) bundle.getSerializable("data");
            if (openPageData != null) {
                //读取页面标题、稿件类型、提交接口、提示信息、栏目及表单配置
                pageTitle = StringUtils.nonNull(openPageData.getPageTitle());
                type = openPageData.getType();
                contentAction = openPageData.getContAction();
                fileAction = openPageData.getFileAction();
                successMsg = openPageData.getSuccessmsg();
                errorMsg = openPageData.getErrorssmsg();
                videoTimeLimit = openPageData.getVideoTime();
                channelList = openPageData.getChannelList();
                formList = openPageData.getFormList();
                imageWidth = openPageData.getImgWidth();
                imageHeight = openPageData.getImgHeight();
                // A zero size falls back to 640 by 480; a -1 is kept and leaves cropping off.
                if (imageWidth == 0) {
                    imageWidth = 640;
                }
                if (imageHeight == 0) {
                    imageHeight = 480;
                }
                // Example: page sizes 0 and 0 become 640 and 480, so crop turns on; a width of -1
                // keeps it off.
                if (imageWidth > -1 && imageHeight > -1) {
                    cropEnabled = true;
                }
            }
        }
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            // Without upload config the size limits stay at 0 and both messages stay empty.
            UploadBean uploadBean = configure.getUploadBean();
            if (uploadBean != null) {
                maxSizeMb = uploadBean.getMaxSize();
                warningSizeMb = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            UpdateBean updateBean = configure.getUpdateBean();
            if (updateBean != null) {
                updateKey = updateBean.getKey();
            }
        }

        deviceId = DeviceUtils.getDeviceId(this);
        // Example: updateKey "K" and device id "D" give "KD"; with an empty key the device id is
        // used alone.
        String newDeviceId = !TextUtils.isEmpty(updateKey) ? (updateKey + deviceId) : deviceId;
        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(newDeviceId));
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            phone = userInfo.getPhone();
            sign = userInfo.getSign();
        }

        setCommonTitle(pageTitle);
        // Turns the toolbar's right item into the publish button that onViewClick handles as
        // common_toolbar_right.
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        titleEdit = (MyEditText) findViewById(R.id.activity_add_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_content);
        locationLayout = (LinearLayout) findViewById(R.id.activity_add_location_layout);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_location);
        recyclerView = (RecyclerView) findViewById(R.id.activity_add_recyclerView);
        videoView = (ImageView) findViewById(R.id.activity_add_video);
        videoDelView = (ImageView) findViewById(R.id.activity_add_video_del);
        videoEdit = (MyEditText) findViewById(R.id.activity_add_video_et);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        typeText = (TextView) findViewById(R.id.activity_add_type);
        tipsText = (TextView) findViewById(R.id.activity_add_tips);
        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);
        userLine = findViewById(R.id.activity_add_user_line);

        userLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
        videoView.setOnClickListener(this);
        videoDelView.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        // Nested scrolling is turned off so the grid moves with the outer NestedScrollView rather
        // than scrolling alone.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(this, selectedMedia, type);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setAddListener(gridAddListener);

        // Read before applyForm, whose f3 branch shows this address.
        locationParts = UserUtils.getLocation(this);
        if (locationParts != null && locationParts.length > 0) {
            address = locationParts[0];
            city = locationParts[1];
            district = locationParts[2];
        }

        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                // The part of the root view below the visible frame, such as the soft keyboard,
                // becomes the scroll view's bottom margin so inputs stay reachable. Example: a
                // root height of 1920 and frame.bottom of 1200 give a margin of 720. This runs on
                // every layout pass (only a changed margin asks for a new one) and needs the scroll
                // view's parent to be a LinearLayout for the cast.
                int rootInvisibleHeight = decorView.getRootView().getHeight() - frame.bottom;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (params.bottomMargin != rootInvisibleHeight) {
                    params.setMargins(0, 0, 0, rootInvisibleHeight);
                    scrollView.requestLayout();
                }
            }
        });

        //根据栏目列表选一个默认选中的栏目
        if (channelList != null && channelList.size() > 0 && channelList.size() > 0) {
            // channelIndex is still 0 here, so the first channel is preselected; with no channels
            // pid, aid and cid stay 0.
            ChannelBean channelBean = channelList.get(channelIndex);
            typeText.setText(channelBean.getChannelName());
            pid = channelBean.getPID();
            aid = channelBean.getAID();
            cid = channelBean.getCID();
        }

        //应用表单
        applyForm();
    }

    private void openGallery3(int mimeType, int maxSelectNum, boolean crop, int requestCode) {
        // Picks come back to onActivityResult under requestCode; maxSelectNum limits how many
        // items one pick returns.
        PictureHelper.getInstance().openGallery2(this, mimeType, maxSelectNum, 0, !crop, requestCode);//结果回调onActivityResult code
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_mixed;
    }

    @Override
    protected void onViewClick(View v) {
        // Handles the toolbar buttons and the video, channel and delete views registered in
        // initData.
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                //标题、类型是所有稿件都有的必要参数
                if (selectedMedia != null) {
                    LogUtils.d("-------附件个数---------" + selectedMedia.size());
                }
                // Fields are read again on each press, so edits made after a failed attempt take
                // effect; the located address is replaced by the text in locationEdit.
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phone = telEdit.getText().toString();
                videoDesc = videoEdit.getText().toString();

                // Only sets the flag; it is cleared only by the video delete button.
                if (selectedVideo != null && !TextUtils.isEmpty(selectedVideo.getFilePath())) {
                    hasSelectedVideo = true;
                }

                // The toast includes the field's hint, so a hint set by applyForm appears in the
                // message.
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                } else if (cid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                } else {
                    // With no images lastIndex keeps its old value, and uploadMedia goes straight
                    // to uploadVideo because the list is empty.
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        lastIndex = selectedMedia.size() - 1;
                    }
                    // showProgress must come after lastIndex and hasSelectedVideo are set, since
                    // it works out its total from them.
                    showProgress();
                    uploadMedia(0, selectedMedia);
                }
                break;
            case R.id.activity_add_video://添加视频
                if (!videoDialog.isShowing()) {
                    videoDialog.show();
                }
                break;
            case R.id.activity_add_type_layout://选择新闻栏目类型
                if (channelList != null && channelList.size() > 0) {
                    // After a choice channelSelectListener sets this to null, so a later tap
                    // builds a new picker.
                    if (channelDialog == null) {
                        channelDialog = new ChannelPickerDialog<>(this, channelList, channelSelectListener);
                    }
                    channelDialog.setSelection(channelIndex);
                    channelDialog.show();
                }
                break;
            case R.id.activity_add_video_del://删除视频
                // Clears every piece of video state and puts back the add icon, so the next
                // publish skips the video upload.
                selectedVideo = null;
                hasSelectedVideo = false;
                videoDesc = "";
                videoEdit.setText("");
                videoView.setImageResource(R.mipmap.icon_video_pub_add);
                videoDelView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code that both image options pass.
                case 188://图片选择结果回调
                    LogUtils.d("-----图片选择结果回调------");
                    List<LocalMedia> dataResult = PictureSelector.obtainSelectorList(intent);
                    if (dataResult != null && dataResult.size() > 0) {
                        // Appends, so camera shots and gallery picks add up across several picks.
                        selectedMedia.addAll(dataResult);
                        gridAdapter.updateMedias(selectedMedia, type);
                    }
                    break;
                // 701 is the request code of the video gallery option.
                case 701://视频选择结果回调
                    LogUtils.d("-----视频选择结果回调------");
                    List<LocalMedia> result = PictureSelector.obtainSelectorList(intent);
                    if (result != null && result.size() > 0) {
                        LocalMedia media = result.get(0);
                        if (media != null) {
                            videoPath = media.getPath();
                            long length = FileUtils.getFileSize(new File(videoPath));
                            // Milliseconds to seconds with integer division, e.g. 45300 becomes
                            // 45.
                            videoDuration = media.getDuration() / 1000;
                            LogUtils.d("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                            // The megabyte limit times 1048576 gives bytes, e.g. 50 becomes
                            // 52428800. Dialog code 15 has no case in messageDialogListener, so
                            // that dialog only closes.
                            if (length >= maxSizeMb * 1048576L) {//超出最大限制大小
                                showMessageDialog(null, maxSizeMsg, 15);
                            } else {
                                startCompress();
                            }
                        }
                    }
                    break;
                case 801://视频录制结果回调
                    // 801 is the recording request code; a recorded file skips compression and
                    // goes straight to cover selection with type 16.
                    File recordFile = (File) intent.getSerializableExtra("file");
                    Intent intent1 = new Intent(this, SelectCoverActivity.class);
                    intent1.putExtra("localPath", recordFile.getPath());
                    intent1.putExtra("type", 16);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    //开始压缩上传的视频
    private void startCompress() {
        // Reuses an open dialog; otherwise makes one scaled to the current videoDuration.
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressDialog.show();
        // Removes any posting of compressTask queued on uiHandler; the work itself runs on a new
        // thread.
        if (compressTask != null) {
            uiHandler.removeCallbacks(compressTask);
        }
        new Thread(compressTask).start();
    }

    private void dismissCompressDialog() {
        if (compressDialog != null) {
            compressDialog.close();
            // Set to null so startCompress builds a fresh dialog for the next video.
            compressDialog = null;
        }
    }

    //用户选择封面
    private void openCoverSelect() {
        // Sends the compressed file, not the original, with the same type 16 used for recorded
        // videos.
        Intent intent1 = new Intent(this, SelectCoverActivity.class);
        intent1.putExtra("localPath", compressedVideoPath);
        intent1.putExtra("type", 16);
        startActivity(intent1);
    }


    private void showProgress() {
        // Total is images plus one, or plus two with a video; e.g. lastIndex 2 with a video gives
        // 4. It is only worked out when no progress view exists.
        if (subProgress == null) {
            int allIndex = lastIndex + 1;
            if (hasSelectedVideo) {
                allIndex = lastIndex + 2;
            }
            subProgress = new SubProgress(this, allIndex);
        }
        subProgress.show();
    }

    private void dismissProgress() {
        if (subProgress != null) {
            subProgress.close();
            subProgress = null;
        }
    }

    /**
     * Uploads item i and, through onMediaUploaded, calls itself for the next index, so uploads run
     * one after another, never in parallel. A null or empty list goes straight to uploadVideo.
     */
    private void uploadMedia(final int i, final List<LocalMedia> datas) {
        if (datas != null && datas.size() > 0) {
            LocalMedia media = datas.get(i);
            int w = media.getWidth();
            int h = media.getHeight();
            boolean isCut = media.isCut();
            boolean isCom = media.isCompressed();
            String path = "";
            // A cut-only item uses its cut file; the next branch is taken whenever the item is
            // compressed, cut or not; otherwise the original path is used.
            if (isCut && !isCom) {//裁剪后的路径
                path = media.getCutPath();
            } else if (isCom || isCut && isCom) {//压缩后的路径
                path = media.getCompressPath();
            } else {
                path = media.getPath();//原图路径
            }
            LogUtils.d("-----path-------" + path);
            // Custom data of the item is sent as col1 and kept for the Col1 field of its record.
            final String finalIndex = media.getCustomData();
            HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
            request.add("siteid", pid);
            request.addText("syndata", syndata);
            request.addText("col1", finalIndex);
            request.addText("bigfiletype", "0");
            FileBinary fileBinary = null;
            // GIF files upload from media.getPath() rather than the path chosen above.
            if (path.endsWith(".gif")) {
                String file = media.getPath();
                fileBinary = new FileBinary(new File(file));
            } else {
                // Scales so the short side is 900. Example: 3000x2000 becomes 1350x900, 2000x3000
                // becomes 900x1350, and a 1200 square becomes 900x900; images with a short side of
                // 900 or less upload unchanged.
                int mW = w < h ? w : h;
                if (mW > 900) {
                    //短边缩放到900
                    int targetWidth = 900;
                    int targetHeight;
                    if (w > h) {
                        targetWidth = w * 900 / h;
                        targetHeight = 900;
                    } else if (w < h) {
                        targetHeight = h * 900 / w;
                    } else {
                        targetHeight = 900;
                    }
                    Bitmap bitmap = BitmapUtils.decodeScaled(path, targetWidth, targetHeight);
                    if (bitmap != null) {
                        // The scaled bitmap is written to a new file, and that file is uploaded.
                        String newFileName = ImageUtils.saveBitmap("XCZX", bitmap);
                        fileBinary = new FileBinary(new File(newFileName));
                    }
                } else {
                    fileBinary = new FileBinary(new File(path));
                }
            }
            request.add("file", fileBinary);
            // Each outcome updates the counters and then calls onMediaUploaded, so one failed item
            // does not stop the rest of the pass.
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    boolean isSuccess = response.isSucceed();
                    if (isSuccess) {
                        String result = response.get();
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.d("--------图片附件上传返回结果--------" + result);
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.getString("code");
                                String msg = "";
                                if (json.has("msg")) {
                                    msg = json.getString("msg");
                                }
                                // "yes" means success; data_back.uploadileid is the server file id
                                // stored in the record.
                                if ("yes".equals(code)) {
                                    JSONObject backData = json.getJSONObject("data_back");
                                    String id = backData.getString("uploadileid");
                                    JSONObject object = new JSONObject();
                                    object.put("ID", id);
                                    object.put("DocumentNewsId", newsId);
                                    object.put("SiteId", siteId);
                                    object.put("Col1", finalIndex);
                                    object.put("Col2", type);
                                    if (subProgress != null) {
                                        // The total is the attachment count plus one when a video
                                        // will follow. Example: 3 images plus a video gives a
                                        // total of 4, and the first success reports 1/4.
                                        int allCount = lastIndex + 1;
                                        if (hasSelectedVideo) {
                                            allCount = lastIndex + 2;
                                        }
                                        subProgress.setProgress(successCount + 1, allCount);
                                    }
                                    // The trailing comma is removed in submitForm.
                                    uploadedFiles.append(object.toString()).append(",");
                                    successCount++;
                                } else {
                                    // The original LocalMedia is kept so the retry pass can upload
                                    // it again.
                                    failCount++;
                                    LogUtils.d("--上传第" + (i + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                    failedMedia.add(datas.get(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failCount++;
                                LogUtils.d("--上传第" + (i + 1) + "个附件失败,JSONException=" + e.getMessage());
                                failedMedia.add(datas.get(i));
                            }
                        } else {
                            failCount++;
                            LogUtils.d("--上传第" + (i + 1) + "个附件失败,result=" + result);
                            failedMedia.add(datas.get(i));
                        }
                    } else {
                        failCount++;
                        LogUtils.d("--上传第" + (i + 1) + "个附件失败,failed=" + response.getErrorMessage());
                        failedMedia.add(datas.get(i));
                    }
                    //继续上传下一个附件或弹框
                    onMediaUploaded(i, datas);
                }
            });
        } else {
            uploadVideo();
        }
    }

    /**
     * Skips to submitForm when no video or no path is set. Otherwise it uploads the video with a
     * thumbnail (the cover, or VideoCapture1 when the cover is empty) and calls submitForm only on
     * success. Any failure closes progress and raises dialog code 26, whose OK runs this method
     * again without re-sending images.
     */
    private void uploadVideo() {
        if (selectedVideo != null) {
            String videoPath = selectedVideo.getFilePath();
            if (!TextUtils.isEmpty(videoPath)) {
                HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
                request.add("siteid", pid);
                request.addText("syndata", syndata);
                request.addText("col1", videoDesc);
                request.addText("bigfiletype", "0");
                request.add("file", new FileBinary(new File(videoPath)));
                String cover = selectedVideo.getCover_Thumbs();
                String thumbnail = TextUtils.isEmpty(cover) ? selectedVideo.getVideoCapture1() : cover;
                request.add("thumbnail", new FileBinary(new File(thumbnail)));
                request(request, false, new HttpCallback<String>() {
                    @Override
                    public void onResponse(HttpResponse<String> response) {
                        boolean isSuccess = response.isSucceed();
                        if (isSuccess) {
                            String result = response.get();
                            LogUtils.d("------视频附件上传返回结果-------" + result);
                            try {
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.getString("code");
                                    if ("yes".equals(code)) {
                                        JSONObject data = json.getJSONObject("data_back");
                                        String destinguishId = data.getString("uploadileid");
                                        JSONObject object = new JSONObject();
                                        object.put("ID", destinguishId);
                                        object.put("DocumentNewsId", newsId);
                                        // The video record uses pid as SiteId, unlike image
                                        // records.
                                        object.put("SiteId", pid);
                                        object.put("Col1", videoDesc);
                                        object.put("Col2", type);
                                        if (subProgress != null) {
                                            int allCount = lastIndex + 1;
                                            if (hasSelectedVideo) {
                                                allCount = lastIndex + 2;
                                            }
                                            subProgress.setProgress(successCount + 1, allCount);
                                        }
                                        uploadedFiles.append(object.toString()).append(",");
                                        successCount++;
                                        // The form is posted only after the video's record has
                                        // been appended to uploadedFiles.
                                        submitForm();
                                    } else {
                                        dismissProgress();
                                        showMessageDialog(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                                    }
                                } else {
                                    dismissProgress();
                                    showMessageDialog(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissProgress();
                                showMessageDialog(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                            }
                        } else {
                            dismissProgress();
                            showMessageDialog(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                        }
                    }
                });
            } else {
                submitForm();
            }
        } else {
            submitForm();
        }
    }

    /**
     * Decides what follows image i. Before lastIndex it uploads the next one. At the end of a pass
     * with failures, it copies them to retryMedia, empties failedMedia, sets lastIndex for the
     * retry and asks with code 12. With no failures it moves on to the video.
     */
    private void onMediaUploaded(int i, List<LocalMedia> datas) {
        if (i < lastIndex) {
            int index = i + 1;
            LogUtils.d("----续传第" + (index + 1) + "个附件");
            uploadMedia(index, datas);
        } else if (failedMedia != null && failedMedia.size() > 0) {
            if (retryMedia == null) {
                retryMedia = new ArrayList<>();
            } else {
                retryMedia.clear();
            }
            retryMedia.addAll(failedMedia);
            failedMedia.clear();
            // Example: three images with the second failing leave one retry item, so lastIndex
            // becomes 0 and the message reports 2 successes and 1 failure.
            lastIndex = retryMedia.size() - 1;
            dismissProgress();
            String msg = "附件上传成功" + successCount + "个，失败" + failCount + "个，是否需要重新上传失败附件？";
            showMessageDialog(null, msg, 12);
        } else {
            LogUtils.d("------图片附件上传完成--------");
            uploadVideo();
        }
    }

    private void submitForm() {
        // Channel ids go on as query parameters; e.g. pid 5, aid 2 and cid 7 add "&P=5&A=2&C=7".
        String url = contentAction + "&P=" + pid + "&A=" + aid + "&C=" + cid;
        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        request.addText("f_MainTitle", title);
        request.addText("f_HtmlCont", content);
        request.add("f_Int1", userId);
        request.addText("f_UserName", userName);
        request.addText("f_TrueName", realName);
        request.addText("f_Phone", phone);
        request.addText("f_String40", city + "," + district);
        request.addText("f_Address", address);
        request.addText("bigfiletype", "0");
        request.add("col2", type);
        request.addText("sign", sign);
        request.addText("LocalSN", deviceId);
        request.addText("checkcode", checkCode);
        // Example: "{a},{b}," becomes "[{a},{b}]"; an empty buffer stays an empty string without
        // brackets.
        String newString = uploadedFiles.toString();

        if (newString != null && !TextUtils.isEmpty(newString)) {
            String dest = newString.endsWith(",") ? newString.substring(0, newString.length() - 1) : newString;
            newString = "[" + dest + "]";
        }
        request.addText("bigfiles", StringUtils.encode(newString));

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // Progress closes before any outcome is shown.
                dismissProgress();
                boolean isSuccess = response.isSucceed();
                if (isSuccess) {
                    String result = response.get();
                    LogUtils.d("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode bCode = BaseCode.fromJson(result, BaseCode.class);
                        if (bCode != null) {
                            String code = bCode.getCode();
                            String msg = bCode.getMsg();
                            // Success clears the picture selector's cache files and shows
                            // successMsg with code 14, whose OK closes the page.
                            if ("yes".equals(code)) {
                                PictureFileUtils.deleteAllCacheDirFile(AddMixedActivity.this);
                                showMessageDialog(null, successMsg, 14);
                            } else {
                                // Error dialogs use code 13, whose OK resets the counters and
                                // uploadedFiles so the next publish starts again from the first
                                // image.
                                showMessageDialog(null, msg, 13);
                            }
                        } else {
                            showMessageDialog(null, errorMsg, 13);
                        }
                    } else {
                        showMessageDialog(null, errorMsg, 13);
                    }
                } else {
                    String message = response.getErrorMessage();
                    showMessageDialog(null, message, 13);
                }
            }
        });
    }

    //点击添加图片
    private AdapterActionListener gridAddListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (!imageDialog.isShowing()) {
                imageDialog.show();
            }
        }
    };
    //图片添加操作监听器
    private ActionSheetDialog.OptionItemListener imageOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
            switch (which) {
                case 0://拍照
                    // Results return to onActivityResult under 188.
                    PictureHelper.getInstance().openCamera2(AddMixedActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://相册
                    // Offers only the remaining slots, e.g. 9 minus 4 chosen gives 5.
                    openGallery3(SelectMimeType.ofImage(), maxSelectNum - selectedMedia.size(), cropEnabled, 188);
                    break;
                default:
                    break;
            }
        }
    };
    //视频添加操作监听器
    private ActionSheetDialog.OptionItemListener videoOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
            switch (which) {
                case 0://拍摄
                    Intent intent = new Intent(AddMixedActivity.this, RecordVideoActivity.class);
                    // Its result returns under 801.
                    intent.putExtra("timecount", videoTimeLimit);
                    startActivityForResult(intent, 801);
                    break;
                case 1://选择视频文件
                    // One video per pick; its result returns under 701.
                    openGallery3(SelectMimeType.ofVideo(), 1, true, 701);
                    break;
                default:
                    break;
            }
        }
    };
    //选择频道监听器
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            if (channelIndex != position) {
                channelIndex = position;
                ChannelBean channelBean = channelList.get(position);
                typeText.setText(channelBean.getChannelName());
                cid = channelBean.getCID();
                aid = channelBean.getAID();
                pid = channelBean.getPID();
                channelDialog.setSelection(channelIndex);
            }
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
                channelDialog = null;
            }
        }
    };
    //用于弹出消息框的监听器
    private DialogClickListener messageDialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int msgCode) {
            messageDialog.dismissDialog();
            switch (v.getId()) {
                case R.id.dialog_tip_cancel:
                    // Cancel acts only on the upload failure codes: it resets the counters and
                    // failures and closes the page; for other codes cancel only closes the dialog.
                    if (msgCode == 12 || msgCode == 26) {//不重新上传失败附件则退出
                        successCount = 0;
                        failCount = 0;
                        failedMedia.clear();
                        finish();
                    }
                    break;
                case R.id.dialog_tip_ok:
                    switch (msgCode) {
                        // After a submit error only the counters, failures and uploadedFiles are
                        // reset; the user publishes again by hand.
                        case 13:
                            successCount = 0;
                            failCount = 0;
                            if (failedMedia != null && failedMedia.size() > 0) {
                                failedMedia.clear();
                            }
                            uploadedFiles.setLength(0);
                            break;
                        // Retries only the failed items; dismissProgress set subProgress to null,
                        // so showProgress works out a new total from the retry lastIndex.
                        case 12:
                            successCount = 0;
                            failCount = 0;
                            if (retryMedia != null && retryMedia.size() > 0) {
                                lastIndex = retryMedia.size() - 1;
                            }
                            showProgress();
                            uploadMedia(0, retryMedia);
                            break;
                        // Resends only the video, keeping records of images already uploaded.
                        case 26:
                            uploadVideo();
                            break;
                        // Code 16 follows the size warning after compression; OK goes on to cover
                        // selection.
                        case 16:
                            openCoverSelect();
                            break;
                        case 14:
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //压缩进度监听器
    private FFmpegProgressListener ffmpegProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Does nothing once the compress dialog has been dismissed and set to null.
            if (compressDialog != null) {
                compressDialog.setProgress(progress);
            }
        }
    };
    //压缩线程
    private Runnable compressTask = new Runnable() {
        // Runs on the thread made by startCompress and writes to a new file in the app cache
        // directory.
        @Override
        public void run() {
            compressedVideoPath = AppConfig.getInstance().cachePath + File.separator + FileNameUtils.createName() + ".mp4";
            int videoWidth = 0;
            int videoHeight = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Dimensions come from the first frame; when reading fails they stay 0 and the
                // scale filter below is used.
                retriever.setDataSource(videoPath);
                //取第一帧得到视频宽高
                Bitmap bmp = retriever.getFrameAtTime(0);
                if (bmp != null) {
                    videoWidth = bmp.getWidth();
                    videoHeight = bmp.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed even after a failure, with its
                    // own errors caught.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String[] command;
            if (videoWidth > 0 && videoHeight > 0) {
                int outputWidth = videoWidth;
                int outputHeight = videoHeight;
                // Caps the longer side at 640 and scales the other side in proportion, using
                // integer division. Example: 1920x1080 gives 640x checkSizeValue(360), and
                // 1080x1920 gives checkSizeValue(360)x640. Videos with both sides at or under
                // 640 keep their size.
                if (videoWidth > videoHeight && videoWidth > 640) {
                    outputWidth = 640;
                    outputHeight = FFmpegUtils.checkSizeValue(640 * videoHeight / videoWidth);
                } else if (videoWidth <= videoHeight && videoHeight > 640) {
                    outputWidth = FFmpegUtils.checkSizeValue(640 * videoWidth / videoHeight);
                    outputHeight = 640;
                }
                String whStr = outputWidth + "x" + outputHeight;
                // Encodes H.264 video at 500k and 15 fps with AAC audio at 64k and 22050 Hz;
                // faststart moves the index to the front of the file.
                command = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-s", whStr, "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedVideoPath};
            } else {
                // scale=-2:640 sets the height to 640 and picks an even width that keeps the
                // aspect ratio.
                command = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedVideoPath};
            }
            // Runs FFmpeg on this worker thread and blocks until it ends; the return code becomes
            // the message's what.
            int result = FFmpegNativeBridge.run(false, command, ffmpegProgressListener);
            uiHandler.sendEmptyMessage(result);
        }
    };
    //接收压缩线程状态的UIHandler
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive after the activity is destroyed.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0://成功
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        File compressFile = new File(compressedVideoPath);
                        long length = FileUtils.getFileSize(compressFile);
                        // Example with warning 20 and max 50: a 10 MB output goes straight to
                        // cover selection, while a 30 MB output shows warningSizeMsg with code 16
                        // first.
                        if (length >= maxSizeMb * 1048576L || length < warningSizeMb * 1048576L) {
                            openCoverSelect();
                            // The compress dialog closes 2000 ms after cover selection starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCompressDialog();
                                }
                            }, 2000L);
                        } else {
                            dismissCompressDialog();
                            showMessageDialog(null, warningSizeMsg, 16);
                        }
                    }
                    break;
                // Only 0 and 1 are handled; other return codes leave the dialog open.
                case 1://失败
                    dismissCompressDialog();
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };
}
