/*
 * Builds a publish form for image-text posts (page type 12) or video posts (type 16). The Intent's
 * OpenPageData sets the title, upload URLs, channels and visible form fields, and the app
 * configuration sets the video size limits. Picked images, recorded videos and compressed gallery
 * videos collect in mediaList, which GridImageAdapter shows. Publishing uploads attachments to
 * fileAction one at a time, each request started from the previous response, and gathers the
 * returned file ids as JSON. After the last one, failures can be retried through a tip dialog;
 * with none left, submitForm posts the fields, channel ids and collected JSON to contentAction.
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
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:通用添加页面
 */
public class AddCommonActivity extends BaseActivity {

    //input
    private OpenPageData pageData;
    private String pageTitle;//页面标题
    /**
     * submitForm appends the channel ids to contentAction with '&', not '?'. fileAction receives
     * one POST per attachment from uploadAttachment.
     */
    private String contentAction;//文章内容上传地址
    private String fileAction;//附件上传目标
    /**
     * successMessage is shown in tip type 14 after a "yes" reply. errorMessage is shown in type 13
     * when the reply body is empty or does not parse into a BaseCode.
     */
    private String successMessage;//发布成功提示
    private String errorMessage;//发布失败提示

    private ConfigureBean configure;//配置文件
    private String localSn;//本地sn
    private String updateKey;//更新key
    /**
     * initData builds checkCode as the MD5 of what the native bridge returns for localSn, prefixed
     * with updateKey when that key is not empty. It is sent with the form as "checkcode".
     */
    private String checkCode;

    private NestedScrollView scrollView;
    private MyEditText titleEdit;//标题
    private MyEditText contentEdit;//内容
    private LinearLayout locationLayout;
    private MyEditText locationEdit;//位置
    private RecyclerView recyclerView;
    private GridImageAdapter imageAdapter;//附件适配器
    private List<LocalMedia> mediaList;//附件列表
    private LinearLayout changeLayout;//分类容器，默认隐藏
    private LinearLayout typeLayout;//分类容器
    private TextView channelText;//分类名称
    private TextView tipsText;//提示文字
    private LinearLayout userLayout;//用户信息容器
    private EditText nameEdit;//名称编辑框
    private EditText telEdit;//电话编辑框
    private View userLine;
    /**
     * Each gallery open asks for maxImageCount minus the items already in mediaList, for images
     * and videos alike. For example, 4 items leave room for 5 more.
     */
    private int maxImageCount = 9;//默认最大选择9个图片
    /**
     * Replaced by pageData.getVideoTime() whenever page data is present. It fills the tips text
     * and is passed to RecordVideoActivity as "timecount".
     */
    private int maxVideoSeconds = 60;//默认最长可录制60秒视频

    /**
     * Chooses the tips text, which add menu opens, how the adapter draws items and which branch of
     * uploadAttachment builds the file part. Other values get no menu and no file part.
     */
    private int pageType = 12;//页面类型，12=图文，16=视频

    //用户信息
    private UserInfo userInfo;
    private String userId;
    /**
     * docNewsId and siteId go into the JSON entry built for each uploaded attachment. dataType is
     * sent as "syndata" with every upload.
     */
    private String docNewsId = "0";//文章关联id，默认0
    private String siteId = "11";//默认11
    private String dataType = "1";//默认1

    private String userName = "";
    private String realName = "";
    private String phoneText;
    private String titleText;//标题文字
    private String contentText;//内容文字
    /**
     * Sent with the form as "sign". Like userId and userName, it stays at its default when
     * UserUtils returns no user.
     */
    private String sign;//用户令牌


    //分类数据
    private List<ChannelBean> channelList;
    /**
     * fillFormFields reads the entries whose controlId is f1 to f5 and uses them to configure the
     * title, content, location, name and phone fields.
     */
    private List<FormBean> formList;

    //定位
    private String[] locationParts;
    private String locationRegion;
    private String locationCity;
    private String locationAddress;

    /**
     * pid, aid and cid come from the selected ChannelBean and are appended to the content URL. pid
     * is also sent as "siteid" on each attachment upload. All three stay 0 when there are no
     * channels.
     */
    private int pid;//大分类id
    private int aid;//中分类id
    private int cid;//子分类id

    //视频
    private String videoPath;//视频地址
    /**
     * Each compressTask run sets this to a new .mp4 name under the cache path. compressHandler and
     * addCompressedVideo read it after the task posts its result.
     */
    private String compressedVideoPath;//压缩后的视频地址
    private CompressProgressDialog compressDialog;
    /**
     * Whole seconds: the picker's millisecond duration divided by 1000, so 45,500 ms becomes 45.
     * It sizes the compress progress dialog.
     */
    private long videoDuration;//视频时长

    //大小限制
    private int maxSizeMb = 0;
    /**
     * Both limits are in megabytes and are multiplied by 1048576 before being compared with byte
     * counts. They stay 0 when the configuration or its upload bean is absent.
     */
    private int warningSizeMb = 0;
    private String maxSizeMsg = "";
    private String warningSizeMsg = "";

    private ActionSheetDialog cameraMenu;
    private ActionSheetDialog videoMenu;
    private List<String> cameraMenuItems;
    private List<String> videoMenuItems;

    //dialog
    private TipDialog tipDialog;

    //file upload
    private int lastIndex;
    /**
     * Built on first show with a total of lastIndex + 1. Dismissing nulls it, so the next round
     * builds one with a fresh total.
     */
    private SubProgress uploadProgress;
    /**
     * Holds the failures of the last finished round. This is the list re-uploaded when the user
     * confirms tip 12.
     */
    private List<LocalMedia> retryMediaList;
    /**
     * Collects failures during a round. onAttachmentUploaded empties it after copying it into
     * retryMediaList.
     */
    private List<LocalMedia> failedMediaList;
    /**
     * Gets one JSON object and a trailing comma per successful upload. Entries are kept across
     * retry rounds and are cleared only when tip 13 is confirmed.
     */
    private StringBuffer uploadedJson = new StringBuffer();
    /**
     * Outcome counts for the current round, reported in the retry tip. Both are reset before a
     * retry starts.
     */
    private int uploadedCount = 0;
    private int failedCount = 0;
    private ChannelPickerDialog channelPicker;
    /**
     * Index into channelList. It starts at 0, so the first channel is the default.
     */
    private int selectedChannelIndex = 0;

    /**
     * Must run before the views are set up: the adapter in initData wraps this mediaList, and
     * showTipDialog needs tipDialog. Menu positions match the listener switches: for images 0 is
     * camera and 1 is gallery; for video 0 is recording and 1 is picking a file.
     */
    private void initDialogs() {
        mediaList = new ArrayList<>();
        failedMediaList = new ArrayList<>();

        tipDialog = new TipDialog(this, dialogListener);

        //菜单
        cameraMenuItems = new ArrayList<>();
        cameraMenuItems.add("拍照");
        cameraMenuItems.add("相册");
        cameraMenu = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, imageSourceListener, cameraMenuItems);
        videoMenuItems = new ArrayList<>();
        videoMenuItems.add("拍摄");
        videoMenuItems.add("选择视频文件");
        videoMenu = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoSourceListener, videoMenuItems);
    }

    /**
     * Shows the dialog first, then fills it; an empty title falls back to "提示". Nothing happens
     * when tipDialog is null. The stored type decides what dialogListener does: 12 retries, 13
     * resets after a failed publish, 14 finishes, 16 adds the large compressed video, and 15 has
     * no case, so OK only dismisses.
     */
    private void showTipDialog(CharSequence title, CharSequence message, int type) {
        if (tipDialog != null) {
            tipDialog.showTip();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(message);
            tipDialog.setType(type);
        }
    }

    /**
     * With a null or empty formList every field keeps its layout state. Entries whose controlId is
     * not f1 to f5 are ignored. show == 1 makes a field visible and any other value hides it; a
     * non-empty desc becomes the hint.
     */
    private void fillFormFields() {
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                FormBean formData = formList.get(i);
                String desc = formData.getDesc();
                int show = formData.getShow();
                String controlId = formData.getControlId();
                String defaultval = formData.getDefaultval();
                if ("f1".equals(controlId)) {//标题
                    if (show == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        titleEdit.setHint(desc);
                    }
                } else if ("f2".equals(controlId)) {//题注，描述

                    if (show == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        contentEdit.setHint(desc);
                    }
                    if (defaultval != null && !TextUtils.isEmpty(defaultval)) {
                        contentEdit.setText(defaultval);
                    }

                } else if ("f3".equals(controlId)) {//地理位置

                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }

                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        locationEdit.setHint(desc);

                        // Only when desc is exactly "地理位置" is the edit prefilled: with
                        // locationAddress, or "定位失败" if it is empty. This needs initData to have
                        // read the stored location before calling this method.
                        if ("地理位置".equals(desc)) {
                            String location = !TextUtils.isEmpty(locationAddress) ? locationAddress : "定位失败";
                            locationEdit.setText(location);
                        }
                    }


                } else if ("f4".equals(controlId)) {//姓名

                    // f4 and f5 both set userLine, so whichever entry comes later in formList
                    // decides whether the line shows.
                    if (show == 1) {
                        nameEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        nameEdit.setHint(desc);
                    }
                } else if ("f5".equals(controlId)) {//电话

                    if (show == 1) {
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

            //用户信息整块
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }

    @Override
    protected void initData() {
        // Runs first because the adapter below wraps the mediaList created here.
        initDialogs();

        // Without extras or a "data" entry the defaults remain: pageType 12, maxVideoSeconds 60,
        // and null URLs, channels and form list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageData = (OpenPageData) bundle.getSerializable("data");
            if (pageData != null) {
                pageTitle = StringUtils.nonNull(pageData.getPageTitle());
                pageType = pageData.getType();
                contentAction = pageData.getContAction();
                fileAction = pageData.getFileAction();
                successMessage = pageData.getSuccessmsg();
                errorMessage = pageData.getErrorssmsg();
                channelList = pageData.getChannelList();
                formList = pageData.getFormList();
                maxVideoSeconds = pageData.getVideoTime();
            }
        }

        configure = MyApplication.get().getConfigure();
        if (configure != null) {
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

        // For example, an update key "k" and serial "s" give "ks" as the native input. With no
        // key, the serial is used alone.
        localSn = DeviceUtils.getDeviceId(this);
        String keyMd5 = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            keyMd5 = updateKey + localSn;
        }

        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(keyMd5));//C++

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            phoneText = userInfo.getPhone();
            sign = userInfo.getSign();
        }


        // tvRight becomes the publish button; its clicks arrive in onViewClick.
        setCommonTitle(pageTitle);
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);//点击事件

        scrollView = findViewById(R.id.activity_add_scroll);
        changeLayout = findViewById(R.id.activity_add_change_layout);
        changeLayout.setVisibility(View.GONE);//默认隐藏
        titleEdit = findViewById(R.id.activity_add_title);
        contentEdit = findViewById(R.id.activity_add_content);
        locationLayout = findViewById(R.id.activity_add_location_layout);
        locationEdit = findViewById(R.id.activity_add_location);
        recyclerView = findViewById(R.id.activity_add_recyclerView);
        typeLayout = findViewById(R.id.activity_add_type_layout);
        channelText = findViewById(R.id.activity_add_type);
        tipsText = findViewById(R.id.activity_add_tips);
        userLayout = findViewById(R.id.activity_add_user_layout);
        nameEdit = findViewById(R.id.activity_add_name);
        telEdit = findViewById(R.id.activity_add_tel);
        userLine = findViewById(R.id.activity_add_user_line);

        userLayout.setVisibility(View.VISIBLE);

        // Must follow the bundle read, since both pageType and maxVideoSeconds may come from the
        // page data.
        if (pageType == 12) {//图文
            tipsText.setText("最多上传" + maxImageCount + "张图片");
        } else if (pageType == 16) {//视频
            tipsText.setText("最长可上传" + maxVideoSeconds + "秒视频");
        }

        typeLayout.setOnClickListener(this);

        //适配器
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);//一行4个
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(this, mediaList, pageType);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setAddListener(addClickListener);


        // Index 0 is the address, 1 the city and 2 the region. The city and region are joined into
        // f_String40 when the form is submitted.
        locationParts = UserUtils.getLocation(this);
        if (locationParts != null && locationParts.length > 0) {
            locationAddress = locationParts[0];
            locationCity = locationParts[1];
            locationRegion = locationParts[2];
        }

        // Runs on every layout pass. The bottom margin equals the part of the window covered from
        // below. For example, a root height of 2000 with a visible bottom of 1200 gives an 800 px
        // margin, so the keyboard does not hide the form; only a changed margin asks for a new pass.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int heightDiff = decorView.getRootView().getHeight() - r.bottom;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (params.bottomMargin != heightDiff) {
                    params.setMargins(0, 0, 0, heightDiff);//处理键盘遮挡底部
                    scrollView.requestLayout();
                }
            }
        });


        // Takes the first channel's name and ids as the default selection.
        if (channelList != null && channelList.size() > 0) {
            if (channelList.size() > 0) {//默认选中当前分类
                ChannelBean firsItem = channelList.get(selectedChannelIndex);
                channelText.setText(firsItem.getChannelName());
                pid = firsItem.getPID();
                aid = firsItem.getAID();
                cid = firsItem.getCID();
            }
        }

        // Last, because it needs the views found above and locationAddress.
        fillFormFields();
    }

    /**
     * Forwards to PictureHelper with the request code. The picked items come back through
     * onActivityResult under that code.
     */
    private void openGallery2(int mediaType, int maxSelectCount, boolean imageMode, int requestCode) {
        PictureHelper.getInstance().openGallery2(this, mediaType, maxSelectCount, 0, imageMode, requestCode);
    }

    /**
     * Publishing copies the edit texts into the fields submitForm sends, then starts the upload
     * chain. An empty title stops it and focuses the title field, and the toast uses the field's
     * hint as the prompt.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_right:
                if (mediaList != null) {
                    LogUtils.d("-------附件个数---------" + mediaList.size());
                }

                titleText = titleEdit.getText().toString();
                contentText = contentEdit.getText().toString();

                locationAddress = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phoneText = telEdit.getText().toString();

                if (TextUtils.isEmpty(titleText)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                } else if (cid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                } else {
                    if (mediaList != null && mediaList.size() > 0) {
                        // For example, 3 attachments give lastIndex 2, a progress total of 3 and
                        // uploads at indexes 0, 1 and 2. With no attachments, uploadAttachment
                        // goes straight to submitForm.
                        lastIndex = mediaList.size() - 1;
                    }
                    showUploadProgress();
                    uploadAttachment(0, mediaList);//先传附件，返回路径，再发布文章
                }


                break;
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.activity_add_type_layout://分类选择
                if (channelList != null && channelList.size() > 0) {
                    // The picker is built once and reused until a selection discards it.
                    if (channelPicker == null) {
                        channelPicker = new ChannelPickerDialog<ChannelBean>(this, channelList, channelSelectListener);
                        channelPicker.setSelection(selectedChannelIndex);
                    }
                    channelPicker.show();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. 188 is the code used for image camera and gallery picks,
     * 701 for gallery videos and 801 for RecordVideoActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188://图片
                    LogUtils.d("-----图片选择结果回调------");
                    List<LocalMedia> addImages = PictureSelector.obtainSelectorList(data);
                    if (addImages != null && addImages.size() > 0) {
                        mediaList.addAll(addImages);
                        imageAdapter.updateMedias(mediaList, pageType);
                    }
                    break;
                case 701://视频文件
                    LogUtils.d("-----视频选择结果回调------");
                    List<LocalMedia> addVideos = PictureSelector.obtainSelectorList(data);
                    if (addVideos != null && addVideos.size() > 0) {
                        LocalMedia video = addVideos.get(0);
                        if (video != null) {
                            videoPath = video.getPath();
                            // For example, maxSizeMb 100 means 104,857,600 bytes. A file at or
                            // above that only shows tip 15 and is not added; a smaller one is
                            // compressed, and the compress result adds it.
                            long videoLength = FileUtils.getFileSize(new File(videoPath));
                            videoDuration = video.getDuration() / 1000;
                            LogUtils.d("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                            if (videoLength >= maxSizeMb * 1048576L) {
                                showTipDialog(null, maxSizeMsg, 15);
                            } else {
                                showCompressDialog();//先压缩再添加到适配器
                            }
                        }
                    }
                    break;

                case 801://本地摄像录制回调
                    // RecordVideoActivity returns a File in the "file" extra. It is added without
                    // compression, with a saved thumbnail when a frame can be read.
                    File vFile = (File) data.getSerializableExtra("file");
                    LocalMedia vAdd = new LocalMedia();
                    vAdd.setPath(vFile.toString());
                    Bitmap vThumb = StringUtils.getVideoThumbnail(vFile.toString());
                    if (vThumb != null) {
                        String vThumbPath = ImageUtils.saveBitmap("XCZX", vThumb);
                        vAdd.setVideoThumbnailPath(vThumbPath);
                    }
                    mediaList.add(vAdd);

                    imageAdapter.updateMedias(mediaList, pageType);
                    break;
            }
        }
    }

    private ActionSheetDialog.OptionItemListener imageSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // The camera result arrives under 188, like gallery picks, so both paths
                    // append to mediaList the same way.
                    PictureHelper.getInstance().openCamera2(AddCommonActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1:
                    openGallery2(SelectMimeType.ofImage(), maxImageCount - mediaList.size(), true, 188);
                    break;
            }
        }
    };

    private ActionSheetDialog.OptionItemListener videoSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍摄
                    // The record screen gets the length limit as "timecount", and its result
                    // arrives under 801.
                    Intent intent = new Intent(AddCommonActivity.this, RecordVideoActivity.class);
                    intent.putExtra("timecount", maxVideoSeconds);
                    startActivityForResult(intent, 801);
                    break;
                case 1://选择视频文件
                    openGallery2(SelectMimeType.ofVideo(), maxImageCount - mediaList.size(), false, 701);
                    break;
            }
        }
    };

    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int type) {
            // The dialog is dismissed first. The action then depends on the button pressed and on
            // the type saved by showTipDialog.
            tipDialog.dismissTip();
            switch (view.getId()) {
                case R.id.dialog_tip_ok:
                    switch (type) {
                        case 12://是否重新上传失败的图片
                            // Counters are reset so the next summary counts only this round.
                            // lastIndex is moved to the end of retryMediaList before
                            // showUploadProgress so the progress total matches. uploadedJson is
                            // kept, so the form still carries earlier successes.
                            uploadedCount = 0;
                            failedCount = 0;
                            if (retryMediaList != null && retryMediaList.size() > 0) {
                                lastIndex = retryMediaList.size() - 1;
                            }
                            showUploadProgress();
                            uploadAttachment(0, retryMediaList);
                            break;

                        case 13://发布失败
                            // After a failed publish all upload state is cleared, so the next
                            // publish press uploads the whole of mediaList again.
                            failedCount = 0;
                            uploadedCount = 0;
                            if (failedMediaList != null && failedMediaList.size() > 0) {
                                failedMediaList.clear();
                            }
                            uploadedJson.setLength(0);
                            break;

                        case 14://发布成功
                            finish();
                            break;
                        case 16://压缩后文件较大，确认添加视频
                            addCompressedVideo();
                            break;
                    }
                    break;
                case R.id.dialog_tip_cancel:
                    switch (type) {
                        case 12://放弃重新上传并退出
                            // Cancelling the retry drops the failed items and closes the page
                            // without submitting the form.
                            uploadedCount = 0;
                            failedCount = 0;
                            failedMediaList.clear();
                            finish();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * The adapter's add cell opens the image or video source menu according to pageType. The
     * isShowing checks keep a menu from being shown twice.
     */
    private AdapterActionListener addClickListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (pageType == 12) {//图文
                if (!cameraMenu.isShowing()) {
                    cameraMenu.show();
                }
            } else if (pageType == 16) {//视频
                if (!videoMenu.isShowing()) {
                    videoMenu.show();
                }
            }

        }

    };

    /**
     * 子分类选择回调监听
     */
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        // Picking a new index updates the label and all three ids; picking the same index changes
        // nothing. The picker is then dismissed and discarded, so the next tap builds a new one
        // positioned at selectedChannelIndex.
        @Override
        public void onSelect(int index) {
            if (selectedChannelIndex != index) {
                selectedChannelIndex = index;
                ChannelBean selectedItem = channelList.get(index);
                channelText.setText(selectedItem.getChannelName());
                cid = selectedItem.getCID();
                aid = selectedItem.getAID();
                pid = selectedItem.getPID();
                channelPicker.setSelection(selectedChannelIndex);
            }
            if (channelPicker != null && channelPicker.isShowing()) {
                channelPicker.dismiss();
                channelPicker = null;
            }

        }

    };


    /**
     * The progress dialog is sized by videoDuration. Each call starts compressTask on a new
     * thread, which reports back through compressHandler.
     */
    private void showCompressDialog() {
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressDialog.show();

        if (compressTask != null) {
            compressHandler.removeCallbacks(compressTask);
        }
        Thread thread = new Thread(compressTask);
        thread.start();
    }

    /**
     * Nulling the dialog makes the next compression build a new dialog for the new video's
     * duration.
     */
    private void dismissCompressDialog() {
        if (compressDialog != null) {
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * 视频进度回调
     */
    private FFmpegProgressListener progressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int percent) {
            if (compressDialog != null) {
                compressDialog.setProgress(percent);
            }
        }
    };

    /**
     * 视频压缩线程
     */
    private Runnable compressTask = new Runnable() {
        @Override
        public void run() {
            //指定视频压缩后的路径以及名称
            compressedVideoPath = AppConfig.getInstance().cachePath + File.separator + FileNameUtils.createName() + ".mp4";

            //先获取视频分辨率，长边超过640时按比例缩放至640
            int width = 0;
            int height = 0;

            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String[] commands;
            // The long side is scaled down to 640, keeping the aspect ratio. For example,
            // 1920x1080 becomes 640x360 before checkSizeValue. Small videos keep their size.
            if (width > 0 && height > 0) {
                int scaleW = width;
                int scaleH = height;
                // Portrait example: 1080x1920 gives scaleH 640 and scaleW 1080 * 640 / 1920 = 360,
                // which then passes through checkSizeValue.
                if (width > height) {
                    if (width > 640) {
                        scaleW = 640;
                        scaleH = height * 640 / width;
                        scaleH = FFmpegUtils.checkSizeValue(scaleH);
                    }
                } else {
                    if (height > 640) {
                        scaleH = 640;
                        scaleW = width * 640 / height;
                        scaleW = FFmpegUtils.checkSizeValue(scaleW);
                    }
                }
                String scaleSize = scaleW + "x" + scaleH;
                // Re-encodes to H.264 video at 500k and AAC audio at 64k, 15 fps and 22050 Hz.
                // faststart moves the MP4 index to the front of the file so playback can begin
                // before the download ends.
                commands = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v",
                        "libx264", "-c:a", "aac", "-s", scaleSize,
                        "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050",
                        "-movflags", "faststart", compressedVideoPath};
            } else {
                // Without known dimensions, scale=-2:640 makes the height 640 and derives a width
                // that keeps the aspect ratio and is divisible by 2.
                commands = new String[]{"ffmpeg", "-i", videoPath, "-y"
                        , "-c:v", "libx264", "-c:a", "aac",
                        "-vf", "scale=-2:640", "-b:v", "500k"
                        , "-b:a", "64k", "-r", "15", "-ar", "22050",
                        "-movflags", "faststart", compressedVideoPath};
            }

            // run returns the result code once encoding ends. The code is posted as the message's
            // what value so the dialog and adapter are changed on the Handler's thread.
            int result = FFmpegNativeBridge.run(false, commands, progressListener);
            //0=成功，1=失败
            compressHandler.sendEmptyMessage(result);
        }
    };

    private Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result arriving after the activity is destroyed is dropped, so no dialog or
            // adapter is touched. The compress dialog closes on both outcomes.
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case 0:
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        File compressedFile = new File(compressedVideoPath);
                        long currentSize = FileUtils.getFileSize(compressedFile);
                        // For example, with a 50 MB max and a 20 MB warning, a 30 MB result shows
                        // tip 16 and is added only after OK. A 10 MB result is added at once.
                        if (currentSize < maxSizeMb * 1048576L && currentSize >= warningSizeMb * 1048576L) {//判断压缩后的文件大小，增加一个异常提醒
                            showTipDialog(null, warningSizeMsg, 16);
                        } else {
                            addCompressedVideo();
                        }
                    }
                    break;
                case 1:
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }

        }

    };

    /**
     * Also reached from tip 16's OK. The thumbnail is saved as an image file, and its path is
     * stored so uploadAttachment can send it.
     */
    private void addCompressedVideo() {
        //增加到适配器
        LocalMedia vAdd = new LocalMedia();
        vAdd.setPath(compressedVideoPath);
        Bitmap vThumb = StringUtils.getVideoThumbnail(compressedVideoPath);
        if (vThumb != null) {
            String vThumbPath = ImageUtils.saveBitmap("XCZX", vThumb);
            vAdd.setVideoThumbnailPath(vThumbPath);
        }
        mediaList.add(vAdd);
        imageAdapter.updateMedias(mediaList, pageType);
    }

    /**
     * The total comes from lastIndex, so callers set lastIndex before calling this.
     */
    private void showUploadProgress() {
        if (uploadProgress == null) {
            uploadProgress = new SubProgress(AddCommonActivity.this, lastIndex + 1);
        }
        uploadProgress.show();
    }

    private void dismissUploadProgress() {
        if (uploadProgress != null) {
            uploadProgress.close();
            uploadProgress = null;
        }
    }


    /**
     * 附件上传
     */
    private void uploadAttachment(int current, final List<LocalMedia> attachments) {
        if (attachments == null || attachments.size() <= 0) {
            submitForm();
            return;
        }
        LocalMedia szMedia = attachments.get(current);
        int fw = szMedia.getWidth();
        int fh = szMedia.getHeight();
        String selectedPath = szMedia.getPath();
        final String des = szMedia.getCustomData();
        HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
        request.add("siteid", pid);
        request.addText("syndata", dataType);
        request.addText("col1", des);
        request.addText("bigfiletype", "0");
        switch (pageType) {
            case 12://图文

                FileBinary imageBinary = null;
                if (selectedPath.endsWith(".gif")) {//GIF不压缩
                    imageBinary = new FileBinary(new File(selectedPath));
                } else {//非GIF压缩处理
                    // The short side is scaled to 900. For example, 3000x2000 gives nw = 3000 *
                    // 900 / 2000 = 1350 and nh = 900; 2000x3000 gives 900x1350; a square 1200x1200
                    // keeps 900x900. Images with a short side of 900 or less are sent as they are.
                    int minWH = 900;
                    int minS = Math.min(fw, fh);//取最小值判断
                    int nw = minWH;
                    int nh = minWH;
                    if (minS > minWH) {//大于900时，按比例缩放至短边900
                        if (fw > fh) {
                            nw = fw * 900 / fh;
                            nh = 900;
                        } else if (fw < fh) {
                            nh = fh * 900 / fw;
                        }
                        Bitmap bitmap = BitmapUtils.decodeScaled(selectedPath, nw, nh);
                        if (bitmap != null) {

                            String filePath = ImageUtils.saveBitmap("XCZX", bitmap);
                            imageBinary = new FileBinary(new File(filePath));
                        }
                    } else {
                        imageBinary = new FileBinary(new File(selectedPath));
                    }
                }
                request.add("file", imageBinary);

                break;
            case 16://视频
                File file = new File(selectedPath);
                request.add("file", new FileBinary(file));
                String tPath = szMedia.getVideoThumbnailPath();
                // The local thumbnail is sent when one exists; both video add paths set it when a
                // frame can be read.
                if (!TextUtils.isEmpty(tPath)) {
                    request.add("thumbnail", new FileBinary(new File(tPath)));//本地生成缩略图
                }
                break;
        }
        // A failed request, an empty body, a code other than "yes" or a JSON error each count as a
        // failure and add attachments.get(current) to failedMediaList. Success needs code "yes"
        // and data_back.uploadileid. Either way, onAttachmentUploaded runs next.
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSuccess()) {
                    String result = response.getResult();

                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.d("---------附件-" + pageType + ",----上传结果：" + result);
                        try {
                            JSONObject object = new JSONObject(result);

                            String bigCode = object.getString("code");
                            String bigMsg = "";
                            if (object.has("msg")) {
                                bigMsg = object.getString("msg");
                            }

                            if ("yes".equals(bigCode)) {
                                // The entry looks like
                                // {"ID":fileId,"DocumentNewsId":"0","SiteId":"11","Col1":des} with
                                // the default ids. submitForm joins the entries into the bigfiles
                                // array.
                                JSONObject uploadJson = new JSONObject();
                                JSONObject backData = object.getJSONObject("data_back");

                                String fileId = backData.getString("uploadileid");
                                uploadJson.put("ID", fileId);
                                uploadJson.put("DocumentNewsId", docNewsId);
                                uploadJson.put("SiteId", siteId);
                                uploadJson.put("Col1", des);

                                if (uploadProgress != null) {
                                    // Progress counts successes only. For example, after one
                                    // failure in three uploads the bar stops at 2 of 3.
                                    uploadProgress.setProgress(uploadedCount + 1, (lastIndex + 1));
                                }


                                uploadedJson.append(uploadJson.toString()).append(",");

                                uploadedCount++;
                            } else {
                                failedCount++;
                                LogUtils.d("--上传第" + (current + 1) + "个附件失败,code=" + bigCode + "msg=" + bigMsg);
                                failedMediaList.add(attachments.get(current));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failedCount++;
                            LogUtils.d("--上传第" + (current + 1) + "个附件失败,JSONException=" + e.getMessage());
                            failedMediaList.add(attachments.get(current));
                        }

                    } else {
                        failedCount++;
                        LogUtils.d("--上传第" + (current + 1) + "个附件失败,result=" + result);
                        failedMediaList.add(attachments.get(current));
                    }

                } else {
                    failedCount++;
                    LogUtils.d("--上传第" + (current + 1) + "个附件失败,failed=" + response.getError());
                    failedMediaList.add(attachments.get(current));
                }

                onAttachmentUploaded(current, attachments);
            }
        });
    }

    /**
     * Moves on while current < lastIndex. After the last index, any failures are copied into
     * retryMediaList with lastIndex set to its end, and tip 12 asks whether to retry. For example,
     * 3 items with one failure give 2 successes, 1 failure and lastIndex 0. With no failures the
     * form is submitted.
     */
    private void onAttachmentUploaded(int current, List<LocalMedia> attachments) {
        if (current < lastIndex) {
            current++;
            LogUtils.d("----续传第" + (current + 1) + "个附件");
            uploadAttachment(current, attachments);
        } else {
            if (failedMediaList != null && failedMediaList.size() > 0) {//部分成功，部分失败，需要重试
                if (retryMediaList == null) {
                    retryMediaList = new ArrayList<>();
                } else {
                    retryMediaList.clear();
                }
                retryMediaList.addAll(failedMediaList);//先把失败列表附件复制出来，再清空
                failedMediaList.clear();
                lastIndex = retryMediaList.size() - 1;
                dismissUploadProgress();
                showTipDialog(null, "附件上传成功" + uploadedCount + "个，失败" + failedCount + "个，是否需要重新上传失败附件？", 12);
            } else {//上传全部完成
                LogUtils.d("------附件上传完成--------");
                //提交表单
                submitForm();
            }
        }
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // For example, pid 3, aid 5 and cid 7 append "&P=3&A=5&C=7" to contentAction.
        String url = contentAction + "&P=" + pid + "&A=" + aid + "&C=" + cid;

        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        request.addText("f_MainTitle", titleText);
        request.addText("f_HtmlCont", contentText);
        request.add("f_Int1", userId);
        request.addText("f_UserName", userName);
        request.addText("f_TrueName", realName);
        request.addText("f_Phone", phoneText);
        // Sent as "city,region", joined from the stored location parts.
        request.addText("f_String40", locationCity + "," + locationRegion);
        request.addText("f_Address", locationAddress);
        request.addText("bigfiletype", "0");
        //根据类型判断
        request.add("col2", pageType);
        request.addText("sign", sign);
        request.addText("LocalSN", localSn);
        request.addText("checkcode", checkCode);

        String uploadResult = uploadedJson.toString();
        // Removes the trailing comma and wraps the entries in brackets, so "{a},{b}," becomes
        // "[{a},{b}]". With no successful uploads an empty string is encoded instead.
        String attachJsonString = uploadResult != null && !TextUtils.isEmpty(uploadResult) ? ("[" + (uploadResult.endsWith(",") ? uploadResult.substring(0, uploadResult.length() - 1) : uploadResult) + "]") : "";
        request.addText("bigfiles", StringUtils.encode(attachJsonString));

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The progress dialog closes before any outcome is shown. "yes" deletes the
                // picture selector's cache and shows tip 14; any other code shows the server's msg
                // as tip 13. An unparsed or empty body shows errorMessage, and a failed request
                // shows its error text, both as tip 13.
                dismissUploadProgress();
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.d("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode baseCode = BaseCode.fromJson(result, BaseCode.class);
                        if (baseCode != null) {
                            String code = baseCode.getCode();
                            String msg = baseCode.getMsg();
                            if ("yes".equals(code)) {
                                //删除缓存
                                PictureFileUtils.deleteAllCacheDirFile(AddCommonActivity.this);
                                showTipDialog(null, successMessage, 14);
                            } else {
                                showTipDialog(null, msg, 13);
                            }
                        } else {
                            showTipDialog(null, errorMessage, 13);
                        }
                    } else {
                        showTipDialog(null, errorMessage, 13);
                    }

                } else {
                    showTipDialog(null, response.getError(), 13);
                }
            }
        });
    }


}
