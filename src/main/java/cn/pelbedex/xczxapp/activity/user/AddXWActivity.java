/*
 * Lets a signed-in user compose and publish a news submission, with a title, body, category,
 * location and either up to nine images or a video. Attachments come from the camera, the gallery
 * or a recorder screen, and picked videos are first re-encoded through the native FFmpeg bridge on
 * a worker thread. On publish, the attachments upload one at a time, each response starting the
 * next. Each server reply is collected as a JSON record in a shared buffer, and failed items can
 * be retried in a new round. Once every upload is done, a final request sends the form fields plus
 * the joined records. The tag passed to the shared tip dialog decides what its OK and Cancel
 * buttons do next.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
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
import cn.pelbedex.xczxapp.utils.PictureHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户投稿
 *
 */
public class AddXWActivity extends BaseActivity {

    private String userName = "";
    private String realName = "";
    private String userId;
    private String address;
    private String content;
    private String title;
    private String lng;
    private String lat;
    private String channelId;
    /**
     * Attachment mode: 12 runs the image paths and 16 the video paths in the adapter, the upload,
     * the submit and the dialogs; it starts at 12 and changes only after the user confirms a tab
     * switch.
     */
    private int mediaType = 12;

    private String sign;

    /**
     * Upper bound on attachments; the pickers are asked for maxCount minus the number already
     * chosen, so with 3 chosen the gallery allows 6 more.
     */
    private int maxCount = 9;
    private List<LocalMedia> selectedMedias;

    /**
     * Counters for the current upload round; lastIndex is the index of the last item in the list
     * being uploaded, so the progress total is lastIndex + 1 and the chain stops once index
     * reaches it.
     */
    private int successCount = 0, failCount = 0, lastIndex = 0;
    /**
     * Collects one JSON record per uploaded attachment, each followed by a comma; submit() later
     * trims the comma and wraps the records in brackets.
     */
    private StringBuffer resultBuffer;

    private NestedScrollView scrollView;
    private TextView imageTab, videoTab, channelText, tipsText;
    private MyEditText titleEdit, contentEdit, locationEdit;
    private RecyclerView recyclerView;
    private GridImageAdapter imageAdapter;
    private List<ChannelBean> channels;

    private LinearLayout typeLayout;

    private ChannelPickerDialog channelPicker;
    private ActionSheetDialog imageSheet, videoSheet;

    private TipDialog tipDialog;

    private SubProgress progressDialog;

    /**
     * Compared with Handler message codes, which carry the FFmpeg return value: 0 goes down the
     * success path and 1 the failure path.
     */
    private static final int ERROR1 = 0, ERROR2 = 1;

    private List<String> imageSheetItems, videoSheetItems;

    /**
     * failedMedias gathers items that fail during a round; at the end of the round they move into
     * retryMedias, which becomes the list the next round uploads.
     */
    private List<LocalMedia> failedMedias, retryMedias;

    /**
     * Fixed values copied into every attachment record and into the video upload form.
     */
    private String documentNewsId = "0";
    private String siteId = "11";
    private String syncData = "1";

    private ConfigureBean configure;
    private UserInfo userInfo;

    /**
     * Device serial, and the MD5 of the check code derived from it in initView(); both are sent
     * with the final submission.
     */
    private String localSn;
    private String updateKey;
    private String checkCodeMd5;

    private CompressProgressDialog compressDialog;

    private String videoPath;
    private String compressedPath;

    private long videoDuration;

    /**
     * -1 means no category picked yet; it is kept so a re-created picker can restore the
     * highlighted row.
     */
    private int selectedChannelIndex = -1;
    /**
     * Size limits in megabytes from the upload config; both stay 0 when the config has no upload
     * section, and then every picked video is at or above the maximum.
     */
    private int maxSizeMb = 0, warningSizeMb = 0;
    private String maxSizeMsg = "", warningSizeMsg = "", switchTitle, switchMessage;

    private String[] location;

    /**
     * Must run before the adapter is built in initView(), since the adapter and the upload code
     * share the selectedMedias list created here.
     */
    private void prepareData() {
        selectedMedias = new ArrayList<>();
        failedMedias = new ArrayList<>();
        resultBuffer = new StringBuffer();

        switchTitle = "请确认是否要切换";
        switchMessage = "切换模式后，您当前选择的附件将会清除";

        tipDialog = new TipDialog(this, tipDialogListener);

        imageSheetItems = new ArrayList<>();
        imageSheetItems.add("拍照");
        imageSheetItems.add("相册");
        imageSheet = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, imagePickerListener, imageSheetItems);

        videoSheetItems = new ArrayList<>();
        videoSheetItems.add("拍摄");
        videoSheetItems.add("选择视频文件");
        videoSheet = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoPickerListener, videoSheetItems);
    }

    /**
     * Clears the lists in place instead of replacing them, so the adapter and the pickers keep
     * sharing the same selectedMedias object.
     */
    private void clearMedia() {
        successCount = 0;
        failCount = 0;
        if (selectedMedias != null && selectedMedias.size() > 0) {
            selectedMedias.clear();
        }
        if (failedMedias != null && failedMedias.size() > 0) {
            failedMedias.clear();
        }
        imageAdapter.updateMedias(selectedMedias, mediaType);
    }

    /**
     * Handles the image action sheet: position 0 opens the camera and position 1 the gallery, and
     * both return under request code 188.
     */
    private ActionSheetDialog.OptionItemListener imagePickerListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍照
                    PictureHelper.getInstance().openCamera2(AddXWActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://图库
                    // Asks only for the slots left; GIFs are allowed here, and the upload later
                    // sends them unscaled.
                    openGallery(SelectMimeType.ofImage(), maxCount - selectedMedias.size(), true, 188);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the video action sheet: position 0 starts the recorder screen (result code 801), and
     * position 1 opens the video gallery (result code 701).
     */
    private ActionSheetDialog.OptionItemListener videoPickerListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍摄
                    Intent intent = new Intent(AddXWActivity.this, RecordVideoActivity.class);
                    startActivityForResult(intent, 801);
                    break;
                case 1://选择视频文件
                    // The gallery is given the remaining slot count, but onActivityResult keeps
                    // only the first video returned.
                    openGallery(SelectMimeType.ofVideo(), maxCount - selectedMedias.size(), false, 701);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes tip-dialog buttons by the tag given to showTipDialog; the dialog is closed first so
     * each branch may open a new dialog.
     */
    private DialogClickListener tipDialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int tag) {
            tipDialog.close();
            switch (view.getId()) {
                case R.id.dialog_tip_ok://确定
                    switch (tag) {
                        // Starts a new round over retryMedias only; resultBuffer is not cleared,
                        // so records from earlier rounds stay and are sent together at submit.
                        case 12://有失败的重新上传
                            successCount = 0;
                            failCount = 0;
                            if (retryMedias != null && retryMedias.size() > 0) {
                                // The new progress total must be set before showProgress(),
                                // because uploadNext already dismissed the old SubProgress and a
                                // new one is built from lastIndex.
                                lastIndex = retryMedias.size() - 1;
                            }
                            showProgress();
                            uploadMedia(0, retryMedias);
                            break;
                        // After a failed submission, the counters, failed list and record buffer
                        // are reset, so the next publish tap uploads every selected attachment
                        // again from scratch.
                        case 13://上传失败，重试
                            failCount = 0;
                            successCount = 0;
                            if (failedMedias != null && failedMedias.size() > 0) {
                                failedMedias.clear();
                            }
                            resultBuffer.setLength(0);
                            break;
                        // Tag 14 is shown only after the server accepts the submission, so OK
                        // closes the screen.
                        case 12 + 2://提交成功
                            AddXWActivity.this.finish();
                            break;
                        // Tag 16 is the warning-size prompt for a compressed video; confirming
                        // adds it anyway, while Cancel falls through and the video is dropped.
                        case 16://视频压缩提示
                            addCompressedVideo();
                            break;
                        // Tags 23 and 24 come from the tab taps; the mode switches and the tabs
                        // recolour only here after confirmation, and then clearMedia() discards
                        // attachments of the other type.
                        case 23://图集模式
                            mediaType = 12;
                            tipsText.setText("最多上传" + maxCount + "张图片");
                            imageTab.setBackgroundColor(ContextCompat.getColor(AddXWActivity.this, R.color.publish_tab_bg));
                            imageTab.setTextColor(ContextCompat.getColor(AddXWActivity.this, R.color.white));
                            videoTab.setBackgroundColor(ContextCompat.getColor(AddXWActivity.this, R.color.white));
                            videoTab.setTextColor(ContextCompat.getColor(AddXWActivity.this, R.color.publish_tab_bg));
                            clearMedia();
                            break;
                        case 24://视频模式
                            mediaType = 16;
                            tipsText.setText("最长可拍摄1分钟视频");
                            videoTab.setBackgroundColor(ContextCompat.getColor(AddXWActivity.this, R.color.publish_tab_bg));
                            videoTab.setTextColor(ContextCompat.getColor(AddXWActivity.this, R.color.white));
                            imageTab.setBackgroundColor(ContextCompat.getColor(AddXWActivity.this, R.color.white));
                            imageTab.setTextColor(ContextCompat.getColor(AddXWActivity.this, R.color.publish_tab_bg));
                            clearMedia();
                            break;
                    }
                    break;
                // On Cancel, only tag 12 (the retry prompt) acts, leaving the screen; other tags
                // just close the dialog.
                case R.id.dialog_tip_cancel://取消
                    switch (tag) {
                        case 12://上传失败，取消（退出）
                            successCount = 0;
                            failCount = 0;
                            failedMedias.clear();
                            AddXWActivity.this.finish();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * 设置提示
     *
     * @param title   标题
     * @param content 提示内容
     * @param tag     标识
     */
    private void showTipDialog(CharSequence title, CharSequence content, int tag) {
        // reset() runs first so a dialog reused from an earlier tag shows no leftover title or
        // content; an empty title falls back to a default one.
        if (tipDialog != null) {
            tipDialog.reset();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setContent(content);
            tipDialog.showWithTag(tag);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }

    @Override
    protected void initView() {
        // Lists and dialogs must exist before the adapter and listeners below use them.
        prepareData();
        // Category list, size limits and update key all come from the cached app configuration; if
        // it is null, channels stays null and the category picker never opens.
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            channels = configure.getZixunChannels();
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

        // The check code is the update key followed by the serial (or the serial alone when no key
        // is set), passed through the native bridge and then hashed with MD5.
        localSn = DeviceUtils.getSerialNumber(this);
        LogUtils.info("----sn-----" + localSn);
        String checkCode = !TextUtils.isEmpty(updateKey) ? updateKey + localSn : localSn;
        checkCode = FFmpegNativeBridge.getCheckCode(checkCode);
        checkCodeMd5 = Md5Util.md5(checkCode);

        // User fields stay at their defaults ("" for the names, null for the id and sign) when no
        // user info is stored, and are sent that way at submit.
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            sign = userInfo.getSign();
        }

        setCommonTitle("新闻");

        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));

        scrollView = findViewById(R.id.activity_add_scroll);

        imageTab = findViewById(R.id.activity_add_image_tv);
        videoTab = findViewById(R.id.activity_add_video_tv);
        titleEdit = findViewById(R.id.activity_add_title);
        contentEdit = findViewById(R.id.activity_add_content);
        locationEdit = findViewById(R.id.activity_add_location);
        recyclerView = findViewById(R.id.activity_add_recyclerView);
        typeLayout = findViewById(R.id.activity_add_type_layout);
        channelText = findViewById(R.id.activity_add_type);
        tipsText = findViewById(R.id.activity_add_tips);

        tipsText.setText("最多上传" + maxCount + "张图片");

        typeLayout.setOnClickListener(this);

        // Four-column grid; nested scrolling is turned off so the grid scrolls with the outer
        // NestedScrollView.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);

        // The adapter receives the same list object that the result handlers append to, and each
        // change is pushed with updateMedias.
        imageAdapter = new GridImageAdapter(this, selectedMedias, mediaType);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setAddListener(adapterActionListener);

        mediaType = 12;
        imageTab.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
        imageTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        videoTab.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        videoTab.setTextColor(ContextCompat.getColor(this, R.color.publish_tab_bg));

        imageTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        // The stored location array is read as address, longitude, latitude at indexes 0, 1 and 2.
        location = UserUtils.getLocation(this);
        if (location != null && location.length > 0) {
            address = location[0];
            lng = location[1];
            lat = location[2];
            locationEdit.setText(address);
        } else {
            locationEdit.setText("定位失败");
        }

        //activity根布局
        final View decorView = getWindow().getDecorView();
        //监听根布局的变化
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps the form above the soft keyboard: the bottom margin is set to the height
                // of the hidden part of the window, for example a 1920 px root with a visible
                // frame ending at 1100 px gives an 820 px margin.
                Rect rect = new Rect();
                //获取根布局的可视高度
                decorView.getWindowVisibleDisplayFrame(rect);
                //获取根布局在窗体的不可视高度（被遮挡的高度）
                int heightDifference = decorView.getRootView().getHeight() - rect.bottom;
                //设置scrollview的margin
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Layout is requested only when the margin changes, since requesting layout inside
                // a global-layout callback each time would fire the callback again.
                if (params.bottomMargin != heightDifference) {
                    params.setMargins(0, 0, 0, heightDifference);
                    scrollView.requestLayout();
                }
            }
        });
    }

    /**
     * Tapping the grid's add cell opens the action sheet for the current mode; the isShowing check
     * stops a double tap from showing it twice.
     */
    private AdapterActionListener adapterActionListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (mediaType == 12) {//图片
                if (!imageSheet.isShowing()) {
                    imageSheet.show();
                }
            } else if (mediaType == 16) {//视频
                if (!videoSheet.isShowing()) {
                    videoSheet.show();
                }
            }
        }
    };

    /**
     * maxSizeMb is passed on so the picker can apply the same size limit.
     */
    private void openGallery(int mimeType, int maxSelectNum, boolean isGif, int requestCode) {
        PictureHelper.getInstance().openGallery2(this, mimeType, maxSelectNum, maxSizeMb, isGif, requestCode);
    }

    /**
     * On a new choice, the label, channelId and highlight are updated; the picker is then always
     * dismissed and set to null, so the next tap builds a fresh picker from selectedChannelIndex.
     */
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            if (selectedChannelIndex != position) {
                selectedChannelIndex = position;
                ChannelBean channel = channels.get(position);
                channelText.setText(channel.getChannelName());
                channelId = channel.getChannelId();
                channelPicker.setSelection(selectedChannelIndex);
            }
            if (channelPicker != null && channelPicker.isShowing()) {
                channelPicker.dismiss();
                channelPicker = null;
            }
        }
    };

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_toolbar_left://返回按钮
                this.finish();
                break;
            case R.id.activity_add_type_layout://类别选择
                // Nothing happens when the config gave no categories.
                if (channels != null && channels.size() > 0) {
                    if (channelPicker == null) {
                        channelPicker = new ChannelPickerDialog<ChannelBean>(this, channels, channelSelectListener);
                        channelPicker.setSelection(selectedChannelIndex);
                    }
                    channelPicker.show();
                }
                break;
            case R.id.activity_add_image_tv://图集
                // Tags 23 and 24 (written as 12 + 11 and 12 + 12) ask for confirmation first
                // because switching clears the chosen attachments.
                showTipDialog(switchTitle, switchMessage, 12 + 11);
                break;
            case R.id.activity_add_video_tv://视频
                showTipDialog(switchTitle, switchMessage, 12 + 12);
                break;
            // Checks run in order (title, content, category), and only the first missing one is
            // reported; attachments are optional.
            case R.id.common_toolbar_right://提交
                if (selectedMedias != null) {
                    LogUtils.info("-------附件个数---------" + selectedMedias.size());
                }
                // The location field's text replaces the stored address, so a user edit (or the
                // failure text) is what gets submitted.
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入标题");
                    titleEdit.requestFocus();
                } else if (TextUtils.isEmpty(content)) {
                    CustomToast.INSTANCE.show("请输入内容");
                    contentEdit.requestFocus();
                } else if (TextUtils.isEmpty(channelId)) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                } else {
                    // lastIndex is set before showProgress() so the progress dialog gets the right
                    // total; with no attachments uploadMedia goes straight to submit().
                    if (selectedMedias != null && selectedMedias.size() > 0) {
                        lastIndex = selectedMedias.size() - 1;
                    }
                    showProgress();
                    uploadMedia(0, selectedMedias);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so the selection stays unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188://图片选择结果回调
                    LogUtils.info("-----图片选择结果回调------");
                    // New images are appended to the existing selection instead of replacing it.
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (selectList != null && selectList.size() > 0) {
                        selectedMedias.addAll(selectList);
                        imageAdapter.updateMedias(selectedMedias, mediaType);
                    }
                    break;
                case 701://视频选择结果回调
                    LogUtils.info("-----视频选择结果回调------");
                    List<LocalMedia> selectListVideo = PictureSelector.obtainSelectorList(data);
                    if (selectListVideo != null && selectListVideo.size() > 0) {
                        // Only the first returned video is handled; it is compressed first, and
                        // added to the list only once compression finishes.
                        final LocalMedia localMedia = selectListVideo.get(0);
                        if (localMedia != null) {
                            videoPath = localMedia.getPath();
                            File file = new File(videoPath);
                            long size = FileUtils.getFileSize(file);
                            // The duration is read in milliseconds and turned into whole seconds,
                            // so 65400 ms becomes 65; the compress dialog uses this value.
                            videoDuration = localMedia.getDuration() / 1000;
                            LogUtils.info("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                            // The megabyte limit is turned into bytes, so 50 MB gives 52428800; a
                            // file at or above it is refused with tag 15, which has no handler
                            // branch, so OK only closes the dialog.
                            if (size >= maxSizeMb * 1048576L) {//大小超限，不允许发表
                                showTipDialog(null, maxSizeMsg, 15);
                            } else {
                                compressVideo();
                            }

                        }
                    }
                    break;
                case 801://视频录制结果回调
                    // The recorder returns a File under the "file" extra; the recording is added
                    // directly without compression, with a thumbnail saved when one can be made.
                    File file = (File) data.getSerializableExtra("file");
                    LocalMedia media = new LocalMedia();
                    media.setPath(file.toString());
                    Bitmap thumb = StringUtils.getVideoThumbnail(file.toString());
                    if (thumb != null) {
                        media.setVideoThumbnailPath(ImageUtils.saveBitmap("XCZX", thumb));
                    }
                    selectedMedias.add(media);
                    imageAdapter.updateMedias(selectedMedias, mediaType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 压缩视频
     */
    private void compressVideo() {
        // The dialog is built with the duration in seconds the first time; dismissCompressDialog()
        // sets it to null, so each compression gets a new one.
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressDialog.show();
        // Compression runs on a new plain thread; the result comes back to the UI thread through
        // handler.
        if (compressRunnable != null) {
            handler.removeCallbacks(compressRunnable);
        }
        new Thread(compressRunnable).start();
    }

    /**
     * Setting the field to null also stops ffmpegProgressListener from updating a closed dialog.
     */
    private void dismissCompressDialog() {
        if (compressDialog != null) {
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * Wraps the compressed file in a LocalMedia with a saved thumbnail, so the video upload can
     * send both files.
     */
    private void addCompressedVideo() {
        LocalMedia media = new LocalMedia();
        media.setPath(compressedPath);
        Bitmap thumb = StringUtils.getVideoThumbnail(compressedPath);
        if (thumb != null) {
            media.setVideoThumbnailPath(ImageUtils.saveBitmap("XCZX", thumb));
        }
        selectedMedias.add(media);
        imageAdapter.updateMedias(selectedMedias, mediaType);
    }

    /**
     * Forwards FFmpeg progress to the compress dialog while one is open.
     */
    private FFmpegProgressListener ffmpegProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            if (compressDialog != null) {
                compressDialog.setProgress(progress);
            }
        }
    };

    /**
     * Runs off the UI thread: it picks a new output path, reads the first frame for the video
     * size, builds the FFmpeg arguments and posts the return code to handler.
     */
    private Runnable compressRunnable = new Runnable() {
        @Override
        public void run() {
            // A new file name each run, so an earlier compressed file is not overwritten.
            compressedPath = AppConfig.getInstance().savePath + File.separator + FileNameUtils.createName() + ".mp4";
            int width = 0;
            int height = 0;
            // The size comes from a decoded frame; if reading fails, width and height stay 0 and
            // the fallback command is used.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                Bitmap bitmap = mmr.getFrameAtTime(0);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() is in finally so the retriever's native resources are freed even when
                // reading the frame fails.
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String[] cmdLine;
            // Without a known size, the fallback command below lets FFmpeg scale to 640 px high
            // with an even, aspect-kept width (scale=-2:640).
            if (width > 0 && height > 0) {
                // Scales the longer side down to 640 and keeps the aspect ratio. For example,
                // 1920x1080 gives 640*1080/1920 = 360, which goes through checkSizeValue as the
                // new height. Videos already within 640 keep their size.
                if (width > height && width > 640) {
                    int nh = 640 * height / width;
                    height = FFmpegUtils.checkSizeValue(nh);
                    width = 640;
                } else if (width <= height && height > 640){
                    int nw = 640 * width / height;
                    width = FFmpegUtils.checkSizeValue(nw);
                    height = 640;
                }
                String size = width + "x" + height;
                // Re-encodes to H.264 video at 500 kbit/s and AAC audio at 64 kbit/s and 22050 Hz,
                // at 15 frames per second; -y overwrites the output and faststart moves the index
                // to the start of the file.
                cmdLine = new String[]{
                        "ffmpeg", "-i", videoPath,
                        "-y",
                        "-c:v", "libx264",
                        "-c:a", "aac",
                        "-s", size,
                        "-b:v", "500k",
                        "-b:a", "64k",
                        "-r", "15",
                        "-ar", "22050",
                        "-movflags", "faststart",
                        compressedPath
                };
            } else {
                cmdLine = new String[]{
                        "ffmpeg", "-i", videoPath,
                        "-y",
                        "-c:v", "libx264",
                        "-c:a", "aac",
                        "-vf", "scale=-2:640",
                        "-b:v", "500k",
                        "-b:a", "64k",
                        "-r", "15",
                        "-ar", "22050",
                        "-movflags", "faststart",
                        compressedPath
                };
            }

            // The run is synchronous, so the message is sent only after FFmpeg exits, and ret
            // becomes msg.what.
            int ret = FFmpegNativeBridge.run(false, cmdLine, ffmpegProgressListener);
            handler.sendEmptyMessage(ret);
        }
    };

    /**
     * Created with the activity, so messages are handled on the UI thread, where dialogs and the
     * media list can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the result once the activity is destroyed, since its dialogs and views can no
            // longer be shown.
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                // On success the output size is checked: below the maximum but at or above the
                // warning size asks first with tag 16, and any other size is added at once.
                case ERROR1:
                    if (!TextUtils.isEmpty(compressedPath)) {
                        long size = FileUtils.getFileSize(new File(compressedPath));
                        if (size < maxSizeMb * 1048576L
                                && size >= warningSizeMb * 1048576L) {//达到警告大小
                            showTipDialog(null, warningSizeMsg, 16);
                        } else {
                            addCompressedVideo();
                        }
                    }
                    break;
                // Any return value other than 0 or 1 only closes the compress dialog.
                case ERROR2:
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };

    /**
     * The dialog's total is fixed when it is created, so callers set lastIndex first;
     * dismissProgress() sets it to null so the next round builds a new one.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new SubProgress(this, lastIndex + 1);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.close();
            progressDialog = null;
        }
    }

    /**
     * 上传附件
     *
     * @param index
     * @param list
     */
    private void uploadMedia(final int index, final List<LocalMedia> list) {
        // Uploads list[index] and, in its response callback, calls uploadNext, so items go one at
        // a time in order; an empty or null list skips straight to submit().
        if (list != null && list.size() > 0) {
            LocalMedia media = list.get(index);
            int width = media.getWidth();
            int height = media.getHeight();
            String path = media.getPath();
            String des = media.getCustomData();

            HttpRequest request = null;
            FileBinary binary = null;
            // The form and endpoint depend on the current mode; with any other mediaType, request
            // stays null and the chain stops here.
            switch (mediaType) {
                case 16://视频
                    // The video form sends the file with fixed site fields, the item's custom data
                    // as col1, and the saved thumbnail when there is one.
                    request = new HttpRequest("https://api.example/apc/server/appfileupload.php", RequestMethod.POST);

                    request.addText("siteid", siteId);
                    request.addText("syndata", syncData);
                    request.addText("col1", des);
                    request.addParam("bigfiletype", 1);
                    request.addParam("file", new FileBinary(new File(path)));

                    String thumbPath = media.getVideoThumbnailPath();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        request.addParam("thumbnail", new FileBinary(new File(thumbPath)));
                    }
                    break;
                case 12://图片
                    // The image form ties the upload to the chosen category through table_id, so a
                    // category must be picked before uploading.
                    request = new HttpRequest("https://api.example/v/default.php?mod=txy&m=uploadfiles", RequestMethod.POST);

                    request.addText("attach_watermark", "0");
                    request.addText("site_id", siteId);
                    request.addText("table_type", "15");
                    request.addText("file_element_name", "fileToUpload");
                    request.addText("table_id", channelId);

                    // GIF files are sent unchanged, without going through decodeScaled.
                    if (path.endsWith(".gif")) {
                        binary = new FileBinary(new File(path));
                    } else {
                        // Target size 900 on the shorter side with the aspect ratio kept, for
                        // example 3000x2000 gives 900*3000/2000 = 1350 by 900; images whose
                        // shorter side is at most 900 are sent as they are.
                        int desireWidth = 0, desireHeight = 0;
                        desireWidth = desireHeight = 900;
                        int min = height < width ? height : width;
                        if (min > desireHeight) {
                            if (width > height) {//长
                                desireWidth = desireHeight * width / height;
                            } else if (width < height) {//短
                                desireHeight = desireWidth * height / width;
                            }
                            // The scaled bitmap is saved to a new file, and that copy is uploaded
                            // instead of the original.
                            Bitmap downBitmap = BitmapUtils.decodeScaled(path, desireWidth, desireHeight);
                            if (downBitmap != null) {
                                String imagePath = ImageUtils.saveBitmap("XCZX", downBitmap);
                                binary = new FileBinary(new File(imagePath));
                            }
                        } else {
                            binary = new FileBinary(new File(path));
                        }
                    }
                    request.addParam("fileToUpload", binary);
                    break;
            }

            // Final copy so the callback can write the custom data into the record's Col1.
            final String description = des;
            if (request != null) {
                request(request, false, new HttpCallback<String>() {
                    @Override
                    public void onResponse(HttpResponse<String> response) {
                        // Each failure kind (bad transport, empty body, unparsable JSON, a code
                        // other than "yes") counts one failure and queues the item for retry.
                        if (response.isSucceed()) {
                            String result = response.get();
                            if (!TextUtils.isEmpty(result)) {
                                LogUtils.info("---------附件-" + mediaType + ",----上传结果：" + result);
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    String code = resultJson.getString("code");
                                    String msg = "";
                                    if (resultJson.has("msg")) {
                                        msg = resultJson.getString("msg");
                                    }
                                    // On "yes", a record is built with the server's file id, which
                                    // comes from data_back.uploadileid for video and
                                    // upload_file_id for images.
                                    if ("yes".equals(code)) {
                                        JSONObject object = new JSONObject();
                                        switch (mediaType) {
                                            case 16:
                                                JSONObject resBack = resultJson.getJSONObject("data_back");
                                                String fileId = resBack.getString("uploadileid");
                                                object.put("ID", fileId);
                                                object.put("DocumentNewsId", documentNewsId);
                                                object.put("SiteId", siteId);
                                                object.put("Col1", description);
                                                break;
                                            case 12:
                                                object.put("ID", resultJson.getString("upload_file_id"));
                                                object.put("DocumentNewsId", documentNewsId);
                                                object.put("SiteId", siteId);
                                                object.put("Col1", description);
                                                break;
                                        }

                                        // The trailing comma is kept here and trimmed in submit(),
                                        // for example two records give "{a},{b}," which becomes
                                        // "[{a},{b}]".
                                        resultBuffer.append(object.toString()).append(",");
                                        successCount++;
                                        if (progressDialog != null) {
                                            progressDialog.setProgress(successCount, lastIndex + 1);
                                        }
                                    } else {
                                        failCount++;
                                        LogUtils.info("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                        failedMedias.add(list.get(index));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    failCount++;
                                    LogUtils.info("--上传第" + (index + 1) + "个附件失败,JSONException=" + e.getMessage());
                                    failedMedias.add(list.get(index));
                                }
                            } else {
                                failCount++;
                                LogUtils.info("--上传第" + (index + 1) + "个附件失败,result=" + result);
                                failedMedias.add(list.get(index));
                            }
                        } else {
                            failCount++;
                            LogUtils.info("--上传第" + (index + 1) + "个附件失败,failed=" + response.getMessage());
                            failedMedias.add(list.get(index));
                        }
                        // Runs after every response, success or failure, so the chain always moves
                        // to the next item.
                        uploadNext(index, list);
                    }
                });
            }
        } else {
            submit();
        }
    }

    /**
     * Decides what comes after item index: the next item, a retry prompt when any failed, or the
     * final submit.
     */
    private void uploadNext(int index, List<LocalMedia> list) {
        // lastIndex belongs to the list being uploaded: the full selection in the first round,
        // retryMedias in later rounds.
        if (index < lastIndex) {
            int nextIndex = index + 1;
            LogUtils.info("----续传第" + (nextIndex + 1) + "个附件");
            uploadMedia(nextIndex, list);
        } else {
            // Failures are copied into retryMedias before failedMedias is cleared, since the retry
            // round records new failures into failedMedias while uploading retryMedias.
            if (failedMedias != null && failedMedias.size() > 0) {
                if (retryMedias == null) {
                    retryMedias = new ArrayList<>();
                } else {
                    retryMedias.clear();
                }
                retryMedias.addAll(failedMedias);
                failedMedias.clear();
                // Sets the total for the retry round, and dismissProgress() makes showProgress()
                // build a dialog with that total.
                lastIndex = retryMedias.size() - 1;
                dismissProgress();
                showTipDialog(null, "附件上传成功" + successCount + "个，失败" + failCount + "个，是否需要重新上传失败附件？", 12);
            } else {
                LogUtils.info("------附件上传完成--------");
                // With no failures the form is submitted, carrying every record collected in
                // resultBuffer across all rounds.
                submit();
            }
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Final submission: user identity, form fields, location, mode, device serial and check
        // code, plus the attachment records under a field chosen by the mode.
        HttpRequest request = new HttpRequest("https://portal.example/v/default.php?mod=txy&m=txysubmit", RequestMethod.POST);
        request.addText("author", userName);
        request.addText("name", realName);
        request.addParam("userid", userId);
        request.addText("documentchannelid", channelId);
        request.addText("documentnewstitle", title);
        request.addText("documentnewscontent", content);
        // Sent as "longitude,latitude", in the order the stored location array gives them.
        request.addText("pos", lng + "," + lat);
        LogUtils.debug("------pos---------:" + lng + "," + lat);
        request.addText("addr", address);
        request.addText("bigfiletype", "1");
        request.addParam("type", mediaType);
        request.addText("sign", sign);
        request.addText("LocalSN", localSn);
        request.addText("checkcode", checkCodeMd5);

        // With no records, json stays empty and is sent without brackets.
        String json = resultBuffer.toString();
        if (json != null && !TextUtils.isEmpty(json)) {
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json = "[" + json + "]";
        }

        // Video records go in bigfiles and image records in imgfiles, each passed through
        // StringUtils.encode.
        switch (mediaType) {
            case 16:
                request.addText("bigfiles", StringUtils.encode(json));
                break;
            case 12:
                request.addText("imgfiles", StringUtils.encode(json));
                break;
        }

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // Closes the upload progress dialog for every outcome before the result dialog
                // shows.
                dismissProgress();
                if (response.isSucceed()) {
                    String result = response.get();
                    LogUtils.info("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode baseCode = BaseCode.fromJson(result, BaseCode.class);
                        if (baseCode != null) {
                            String code = baseCode.getCode();
                            String msg = baseCode.getMsg();
                            // On acceptance the picture selector's cache directory is deleted and
                            // tag 14 is shown, so OK closes the screen.
                            if ("yes".equals(code)) {
                                PictureFileUtils.deleteAllCacheDirFile(AddXWActivity.this);
                                showTipDialog(null, "请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 12 + 2);
                            } else {
                                // Any rejection uses tag 13, whose OK resets the counters and
                                // record buffer so the next publish uploads everything again.
                                showTipDialog(null, msg, 12 + 1);
                            }
                        } else {
                            showTipDialog(null, "提交失败，请重试~", 12 + 1);
                        }
                    } else {
                        showTipDialog(null, "提交失败，请重试~", 12 + 1);
                    }
                } else {
                    showTipDialog(null, response.getMessage(), 12 + 1);
                }
            }
        });

    }
}
