/*
 * Loads an existing article by its id, fills the title, content and channel fields, then fetches
 * the article's attachments into a shared media list that the user can extend with photos or
 * videos. Picked videos are first compressed with FFmpeg on a worker thread, and the result comes
 * back through a Handler. On publish, each list entry is handled in turn: entries with a server id
 * become JSON records at once, and entries with id -1 are uploaded first. When the pass ends, the
 * collected JSON goes out with the article in a final request. A TipDialog carries a numeric code
 * that dialogListener uses to pick the follow-up action: close, retry failed uploads, reset after
 * a failed submit, finish after success, or accept a compressed video.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.app.Activity;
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
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.listener.LoadStateListener;
import cn.pelbedex.xczxapp.event.PublishSuccessEvent;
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
import com.yanzhenjie.loading.dialog.LoadingDialog;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：修改文章
 */
public class EditXWActivity extends BaseActivity {

    /**
     * Both default to empty and are overwritten from the stored UserInfo in initView;
     * submitArticle sends them as the author and name parameters.
     */
    private String userName = "";
    private String realName = "";
    /**
     * Read from the intent extras in initView; it is sent with every request and written into
     * every attachment JSON record as DocumentNewsId.
     */
    private String documentNewsId;
    /**
     * Also decides which add popup the grid opens, which attachment list endpoint is queried, how
     * a new attachment is uploaded, and whether the JSON is posted as imgfiles or bigfiles.
     */
    private int type = 12;//稿件类型，12图文，16视频
    private String userId;//用户id
    /**
     * The field is set through this.sign in initView, because initView also declares a local
     * variable of the same name for the check code.
     */
    private String sign;//用户验证key
    /**
     * Filled first from the server by loadArticleInfo, then read back from the edit fields when
     * publishing; channelId may also come from the channel picker, and publish is refused while it
     * is empty.
     */
    private String articleTitle, articleContent, location, channelId;

    private NestedScrollView scrollView;
    private MyEditText titleEdit, contentEdit, locationEdit;
    private RecyclerView recyclerView;
    private GridImageAdapter mediaAdapter;
    private ActionSheetDialog videoPopup, photoPopup;
    private List<String> videoOptions, photoOptions;
    private TextView typeText, tipsText;
    private LinearLayout typeLayout, changeLayout;

    /**
     * Shown by initDialogs and hidden either when a load step fails or when the adapter reports
     * that every item has loaded.
     */
    private LoadingDialog loadingDialog;
    /**
     * The gallery limit is this value minus the entries already in mediaList, e.g. 9 - 3 = 6 more
     * picks.
     */
    private int maxSelect = 9;
    /**
     * mediaList mixes server attachments (id > -1) with new ones (id -1); failedMedia collects
     * failed uploads during one pass; retryMedia holds a copy of those failures for the retry
     * pass.
     */
    private List<LocalMedia> mediaList, failedMedia, retryMedia;

    private TipDialog tipDialog;
    private String switchTitle, switchMessage;

    /**
     * Created with lastIndex + 1 as its total, and set to null on dismiss so the next pass builds
     * a dialog with the new total.
     */
    private SubProgress subProgress;//上传进度对话框

    /**
     * Sent as the site parameter of uploads and attachment list requests, and written as SiteId
     * into each JSON record.
     */
    private String siteId = "11";//上传附件的站点id
    private String syndata = "1";
    /**
     * lastIndex is the index of the final entry in the list being processed; uploadMedia and
     * uploadNext compare against it to decide when a pass ends, so it must be set before a pass
     * starts.
     */
    private int uploadedCount = 0, failedCount = 0, lastIndex = 0;
    /**
     * Holds JSON objects joined by commas, usually ending with a trailing comma; submitArticle
     * strips that comma and wraps the text in brackets.
     */
    private StringBuffer uploadIdsJson = new StringBuffer();

    private ConfigureBean configure;
    private ChannelPickerDialog channelPopup;
    private UserInfo userInfo;
    private List<ChannelBean> channelList;
    /**
     * -1 means no channel is selected; it is set by the id match in loadArticleInfo or by the
     * picker callback.
     */
    private int selectedChannelIndex = -1;

    private String updateKey;//更新系统的key
    private String localSn;//更新系统的设备sn码
    /**
     * Computed once in initView and sent unchanged with the submit request together with localSn.
     */
    private String checkCode;//由更新系统key+设备sn码生成的校验码

    /**
     * Values are in megabytes and stay 0 when the configuration has no UploadBean; comparisons
     * with file sizes multiply them by 1048576 to get bytes.
     */
    private int maxSizeMb = 0, warningSizeMb = 0;
    private String maxSizeMsg = "", warningSizeMsg = "";
    /**
     * videoPath is the picked source video; compressedPath is the output file chosen by
     * compressTask and later read by addCompressedVideo.
     */
    private String videoPath, compressedPath;
    /**
     * Stored in seconds (getDuration() / 1000, e.g. 95000 ms gives 95) and passed to the compress
     * progress dialog as an int.
     */
    private long videoDuration;//视频文件时长

    private String district, coordinates;
    /**
     * Index 0 is used as the address text, index 1 as the coordinates and index 2 as the district.
     */
    private String[] addressParts;//保存的定位信息：地址、坐标、区县

    /**
     * Position 0 opens the camera and position 1 opens the gallery; both use request code 188,
     * which onActivityResult handles by appending the results to mediaList.
     */
    private ActionSheetDialog.OptionItemListener photoListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            switch (position) {
                case 0://图片拍照
                    PictureHelper.getInstance().openCamera2(EditXWActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://图片从相册选择
                    openGallery8(SelectMimeType.ofImage(), maxSelect - mediaList.size(), true, 188);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Position 0 starts the recorder for request 801, which returns a File in the "file" extra;
     * position 1 opens the gallery for a single video under request 701, which goes through the
     * size check and compression.
     */
    private ActionSheetDialog.OptionItemListener videoListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            switch (position) {
                case 0://视频录制
                    Intent intent = new Intent(EditXWActivity.this, RecordVideoActivity.class);
                    startActivityForResult(intent, 801);
                    break;
                case 1://视频从相册选择
                    openGallery8(SelectMimeType.ofVideo(), maxSelect - mediaList.size(), false, 701);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The position argument is the code passed to showAlert, not a list index. The dialog is
     * dismissed first, whichever button was pressed.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int position) {
            tipDialog.dismissDialog();
            switch (view.getId()) {
                case R.id.dialog_tip_ok:
                    switch (position) {
                        case 11://加载失败，关闭页面
                            finish();
                            break;
                        case 12://重新上传失败的附件
                            // The counters restart for the retry pass. uploadIdsJson is kept, so
                            // records from the first pass are still submitted along with those
                            // from the retry; e.g. with two failures lastIndex becomes 1.
                            uploadedCount = 0;
                            failedCount = 0;
                            if (retryMedia != null && retryMedia.size() > 0) {
                                lastIndex = retryMedia.size() - 1;//重新上传的最后一个文件索引
                            }
                            showSubProgress();
                            uploadMedia(0, retryMedia);
                            break;
                        case 13://提交失败，清空本次的上传结果
                            // Clears the failure state and every collected record, so the next
                            // publish rebuilds the whole attachment JSON from mediaList.
                            failedCount = 0;
                            uploadedCount = 0;
                            if (failedMedia != null && failedMedia.size() > 0) {
                                failedMedia.clear();
                            }
                            uploadIdsJson.setLength(0);
                            break;
                        case 14://提交成功，通知并关闭页面
                            EventBus.getDefault().post(new PublishSuccessEvent());
                            finish();
                            break;
                        case 16:
                            // Reached when the user accepts a compressed video whose size fell in
                            // the warning range.
                            addCompressedVideo();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.dialog_tip_cancel:
                    // Declining the retry drops the failed files and closes the screen; cancelling
                    // a dialog with any other code only dismisses it.
                    if (position == 12) {
                        uploadedCount = 0;//初始化
                        failedCount = 0;
                        failedMedia.clear();//取消重传，清空保存失败文件的集合
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * The adapter calls these callbacks after it has loaded the attachment items, so the loading
     * dialog stays up until the previews have finished loading.
     */
    private LoadStateListener uploadCallback = new LoadStateListener() {
        @Override
        public void onAllLoaded() {
            dismissLoading();
        }

        @Override
        public void onLoadFailed() {
            dismissLoading();
            // Code 11 makes the OK button close the activity.
            showAlert(null, "获取失败", 11);
        }
    };

    /**
     * The popup shown depends on the article type; a type other than 12 or 16 opens nothing.
     */
    private AdapterActionListener adapterListener1 = new AdapterActionListener() {
        @Override
        public void onAddClick(int postion) {
            if (type == 12) {
                if (!photoPopup.isShowing()) {
                    photoPopup.show();
                }
            } else if (type == 16) {
                if (!videoPopup.isShowing()) {
                    videoPopup.show();
                }
            }
        }
    };

    private ChannelSelectListener channelListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            // The label, channelId and picker selection are updated only when the choice actually
            // changes.
            if (selectedChannelIndex != position) {
                selectedChannelIndex = position;
                ChannelBean bean = channelList.get(position);
                typeText.setText(bean.getChannelName());// 分类
                channelId = bean.getChannelId();//锁定分类
                channelPopup.setSelection(selectedChannelIndex);
            }
            // After a pick the popup is dismissed and set to null, so the next tap on the type row
            // builds a new picker with the current selection.
            if (channelPopup != null) {
                if (channelPopup.isShowing()) {
                    channelPopup.dismiss();
                    channelPopup = null;
                }
            }
        }
    };

    private FFmpegProgressListener compressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            // The null check matters because the dialog is set to null as soon as compressHandler
            // handles the result.
            if (compressDialog != null) {
                compressDialog.setProgress(progress);
            }
        }
    };

    /**
     * Runs on a plain Thread started by compressVideo. It reads the first frame for the real size,
     * builds the FFmpeg arguments, runs the native bridge until it finishes, then posts the exit
     * code to compressHandler so the result is handled on the main thread.
     */
    private Runnable compressTask = new Runnable() {
        @Override
        public void run() {
            // Each run writes to a new file name in the app media directory, and compressedPath
            // keeps that path for addCompressedVideo.
            compressedPath = AppConfig.getInstance().mediaDir + File.separator + FileNameUtils.createName() + ".mp4";
            int realWidth = 0, realHeight = 0;
            // The retriever is released in finally even if reading fails; when no frame is read,
            // both sizes stay 0 and the fallback arguments below are used.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime(0);
                if (bitmap != null) {
                    realWidth = bitmap.getWidth();
                    realHeight = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String[] args;
            if (realWidth > 0 && realHeight > 0) {
                int targetWidth = realWidth, targetHeight = realHeight;
                // The longer side is capped at 640 and the other side is scaled to keep the ratio,
                // e.g. 1920x1080 becomes 640 by checkSizeValue(1080 * 640 / 1920 = 360). Videos
                // already within 640 keep their size.
                if (realWidth > realHeight && realWidth > 640) {
                    targetWidth = 640;
                    targetHeight = FFmpegUtils.checkSizeValue(realHeight * 640 / realWidth);
                } else if (realWidth <= realHeight && realHeight > 640) {
                    targetWidth = FFmpegUtils.checkSizeValue(realWidth * 640 / realHeight);
                    targetHeight = 640;
                }
                // Both argument sets re-encode to H.264 at 500k and AAC at 64k and 22050 Hz, 15
                // frames per second; -y overwrites the output, and faststart moves the index to
                // the start of the file.
                String videoSize = targetWidth + "x" + targetHeight;
                args = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-s", videoSize,
                        "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedPath};
            } else {
                // Without a known size, the scale filter sets the height to 640 and -2 picks an
                // even width that keeps the aspect ratio.
                args = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640",
                        "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedPath};
            }
            // compressHandler treats 0 as success and 1 as failure; any other code only closes the
            // progress dialog.
            int code = FFmpegNativeBridge.run(false, args, compressListener);
            compressHandler.sendEmptyMessage(code);
        }
    };

    /**
     * Created while the activity is being constructed, so messages are handled on that thread;
     * nothing is done once the activity is destroyed.
     */
    private Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case 0:
                    if (!TextUtils.isEmpty(compressedPath)) {
                        long compressedSize = FileUtils.getFileSize(new File(compressedPath));
                        // Sizes are compared in bytes; e.g. with a max of 100 and a warning of 50,
                        // a 70 MB output asks for confirmation under code 16, while a 30 MB output
                        // is added directly.
                        if (compressedSize < maxSizeMb * 1048576L && compressedSize >= warningSizeMb * 1048576L) {
                            showAlert(null, warningSizeMsg, 16);
                        } else {
                            addCompressedVideo();
                        }
                    }
                    break;
                case 1:
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        // Defaults to the image type 12 when the extra is missing.
        type = bundle.getInt("type", 12);
        documentNewsId = bundle.getString("documentNewsId");
        // Must run before the adapter is created, because it creates mediaList and the other lists
        // and shows the loading dialog.
        initDialogs();
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            channelList = configure.getZixunChannels();
            UploadBean uploadBean = configure.getUploadBean();
            if (uploadBean != null) {
                maxSizeMb = uploadBean.getMaxSize();
                warningSizeMb = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            UpdateBean bean = configure.getUpdateBean();
            if (bean != null) {
                updateKey = bean.getKey();
            }
        }
        localSn = DeviceUtils.getSerialNumber(this);
        // The serial number is prefixed with the update key when one exists; the native check code
        // for that text is then MD5-hashed into checkCode.
        String sncode = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            sncode = updateKey + localSn;
        }
        String sign = FFmpegNativeBridge.getCheckCode(sncode);
        sign = Md5Util.md5(sign);
        checkCode = sign;
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            this.sign = userInfo.getSign();
        }
        setCommonTitle("编辑");
        // The right toolbar button becomes the publish action that onViewClick handles under
        // common_toolbar_right.
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);
        scrollView = findViewById(R.id.activity_add_scroll);
        changeLayout = findViewById(R.id.activity_add_change_layout);
        // The type switch row and the tips text are hidden, so this screen keeps the article type
        // it was opened with.
        changeLayout.setVisibility(View.GONE);
        titleEdit = findViewById(R.id.activity_add_title);
        contentEdit = findViewById(R.id.activity_add_content);
        locationEdit = findViewById(R.id.activity_add_location);
        recyclerView = findViewById(R.id.activity_add_recyclerView);
        typeLayout = findViewById(R.id.activity_add_type_layout);
        typeText = findViewById(R.id.activity_add_type);
        tipsText = findViewById(R.id.activity_add_tips);
        tipsText.setVisibility(View.GONE);
        typeLayout.setOnClickListener(this);
        // A four-column grid with nested scrolling off, so the list scrolls together with the
        // enclosing NestedScrollView.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        // The adapter is given the same mediaList reference, and updateMedias is called after
        // every change to the list.
        mediaAdapter = new GridImageAdapter(this, mediaList, type);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setAddListener(adapterListener1);
        mediaAdapter.setLoadListener(uploadCallback);


        addressParts = UserUtils.getLocation(this);
        // When no saved location exists, only a failure text is shown, and location, coordinates
        // and district stay unset.
        if (addressParts != null && addressParts.length > 0) {
            location = addressParts[0];
            coordinates = addressParts[1];
            district = addressParts[2];
            locationEdit.setText(location);
        } else {
            locationEdit.setText("定位失败");
        }

        //用于监视键盘高度
        final View decorView = getWindow().getDecorView();
        // Gives the scroll view a bottom margin equal to the screen area hidden by the keyboard;
        // e.g. root height 2000 and visible bottom 1200 give a margin of 800, and closing the
        // keyboard brings it back to 0.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取窗口可见区域
                decorView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = decorView.getRootView().getHeight();
                //被键盘遮挡的高度
                int heightDifference = screenHeight - r.bottom;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Layout is requested only when the margin changes, because requestLayout itself
                // triggers another global layout pass.
                if (params.bottomMargin != heightDifference) {
                    params.setMargins(0, 0, 0, heightDifference);
                    scrollView.requestLayout();
                }
            }
        });

        // Called last, because its callbacks write into the views found above.
        loadArticleInfo();
    }

    //打开相册
    private void openGallery8(int mimeType, int selectNum, boolean isRadio, int requestCode) {
        // The size limit passed to the picker is maxSizeMb multiplied by 1024.
        PictureHelper.getInstance().openGallery2(this, mimeType, selectNum, maxSizeMb * 1024, isRadio, requestCode);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                if (mediaList != null) {
                    LogUtils.debug("-------附件个数---------" + mediaList.size());
                }
                // The edit fields are read again so that changes since loading are submitted.
                // Validation runs in order: title, content, then channel.
                articleTitle = titleEdit.getText().toString();
                articleContent = contentEdit.getText().toString();
                location = locationEdit.getText().toString();
                if (TextUtils.isEmpty(articleTitle)) {
                    CustomToast.INSTANCE.show("请输入标题");
                    titleEdit.requestFocus();
                } else if (TextUtils.isEmpty(articleContent)) {
                    CustomToast.INSTANCE.show("请输入内容");
                    contentEdit.requestFocus();
                } else if (TextUtils.isEmpty(channelId)) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                } else if (mediaList != null && mediaList.size() > 0) {
                    // Sets the final index before showSubProgress, which uses lastIndex + 1 as the
                    // progress total.
                    lastIndex = mediaList.size() - 1;
                    showSubProgress();
                    uploadMedia(0, mediaList);
                } else {
                    // With an empty list, uploadMedia calls submitArticle at once and sends no
                    // attachment records.
                    showSubProgress();
                    uploadMedia(0, mediaList);
                }
                break;
            case R.id.activity_add_type_layout:
                // Nothing opens when no channels are configured; the picker is built on first use
                // and reused until a selection dismisses it.
                if (channelList != null && channelList.size() > 0) {
                    if (channelPopup == null) {
                        channelPopup = new ChannelPickerDialog<>(this, channelList, channelListener);
                        channelPopup.setSelection(selectedChannelIndex);
                    }
                    channelPopup.show();
                }
                break;
            case R.id.activity_add_image_tv:
                showAlert(switchTitle, switchMessage, 23);
                break;
            case R.id.activity_add_video_tv:
                showAlert(switchTitle, switchMessage, 24);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and recordings change nothing.
        if (resultCode == Activity.RESULT_OK) {
            LocalMedia media;
            switch (requestCode) {
                case 188://拍照或相册选取图片之后回调
                    LogUtils.debug("-----图片选择结果回调------");
                    List<LocalMedia> medias = PictureSelector.obtainSelectorList(data);
                    if (medias != null && medias.size() > 0) {
                        for (LocalMedia picked : medias) {
                            // The -1 id marks the file as new, so uploadMedia uploads it instead
                            // of recording it as an existing attachment.
                            picked.setId(-1);//新附件，上传时不当作已有的附件
                        }
                        mediaList.addAll(medias);
                        mediaAdapter.updateMedias(mediaList, type);
                    }
                    break;
                case 801://录制完视频回调
                    // A recorded video is added without compression; a thumbnail is saved when a
                    // frame can be read from it.
                    final File file = (File) data.getSerializableExtra("file");
                    media = new LocalMedia();
                    media.setId(-1);
                    media.setPath(file.toString());
                    Bitmap videoBitmap = StringUtils.getVideoThumbnail(file.toString());
                    if (videoBitmap != null) {
                        String path = ImageUtils.saveBitmap("XCZX", videoBitmap);
                        media.setVideoThumbnailPath(path);
                    }
                    mediaList.add(media);
                    mediaAdapter.updateMedias(mediaList, type);
                    break;
                case 701://视频选取完成之后回调
                    LogUtils.debug("-----视频选择结果回调------");
                    List<LocalMedia> medias1 = PictureSelector.obtainSelectorList(data);
                    if (medias1 != null && medias1.size() > 0) {
                        // Only the first selected video is used; its file size is checked against
                        // maxSizeMb before compression starts.
                        media = medias1.get(0);//只能选一个
                        if (media != null) {
                            videoPath = media.getPath();
                            long videoFileSize = FileUtils.getFileSize(new File(videoPath));
                            videoDuration = media.getDuration() / 1000;
                            LogUtils.debug("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                            if (videoFileSize >= maxSizeMb * 1048576L) {//选中的文件超过最大值，就给出提示
                                // The code 15 dialog leaves the video out of mediaList.
                                showAlert(null, maxSizeMsg, 15);
                            } else {
                                compressVideo();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private CompressProgressDialog compressDialog;

    /**
     * Reuses an existing progress dialog or builds one sized by the video duration, then starts a
     * new worker thread for each call.
     */
    private void compressVideo() {
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(EditXWActivity.this, (int) videoDuration);
        }
        compressDialog.show();
        if (compressTask != null) {
            compressHandler.removeCallbacks(compressTask);
        }
        new Thread(compressTask).start();
    }

    private void dismissCompressDialog() {
        if (compressDialog != null) {
            // Setting it to null lets the next compression build a dialog with the new video's
            // duration.
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * Uses compressedPath from the last compression run; the entry gets id -1 so it is uploaded on
     * publish.
     */
    private void addCompressedVideo() {
        LocalMedia media = new LocalMedia();
        media.setId(-1);
        media.setPath(compressedPath);
        Bitmap videoBitmap = StringUtils.getVideoThumbnail(compressedPath);
        if (videoBitmap != null) {
            String path = ImageUtils.saveBitmap("XCZX", videoBitmap);
            media.setVideoThumbnailPath(path);
        }
        mediaList.add(media);
        mediaAdapter.updateMedias(mediaList, type);
    }

    /**
     * The total is fixed when the dialog is created, so an existing dialog keeps its old total
     * until dismissSubProgress clears it.
     */
    private void showSubProgress() {
        if (subProgress == null) {
            subProgress = new SubProgress(this, lastIndex + 1);
        }
        subProgress.show();
    }

    private void dismissSubProgress() {
        if (subProgress != null) {
            subProgress.close();
            subProgress = null;
        }
    }

    /**
     * Does nothing when the dialog is already hidden, which lets every failure path call it
     * without checks.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the loading dialog (shown at once), the media and failure lists, the tip dialog
     * wired to dialogListener, and the two add popups whose option order matches the positions in
     * their listeners.
     */
    private void initDialogs() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        mediaList = new ArrayList<>();
        failedMedia = new ArrayList<>();
        switchTitle = "请确认是否要切换";
        switchMessage = "切换模式后，您当前选择的附件将会清除";
        tipDialog = new TipDialog(this, dialogListener);
        photoOptions = new ArrayList<>();
        photoOptions.add("拍照");
        photoOptions.add("相册");
        photoPopup = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, photoListener, photoOptions);
        videoOptions = new ArrayList<>();
        videoOptions.add("拍摄");
        videoOptions.add("选择视频文件");
        videoPopup = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoListener, videoOptions);
    }

    /**
     * An empty title falls back to the default tip title; the request code is stored with setCode
     * and comes back as the position argument of dialogListener.
     */
    private void showAlert(CharSequence title, CharSequence message, int requestCode) {
        if (tipDialog != null) {
            tipDialog.showDialog();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(message);
            tipDialog.setCode(requestCode);
        }
    }

    /**
     * Requests the article by id and sign. On code "yes" it fills the fields, matches the channel
     * and chains to loadAttachments, leaving the loading dialog open; every failure path hides it
     * and shows code 11, which closes the screen.
     */
    private void loadArticleInfo() {
        String url = "https://portal.example/v/default.php?mod=txy&m=getone&siteid=11&getchannel=1";
        HttpRequest request = new HttpRequest(url, RequestMethod.GET);
        request.addParam("document_news_id", documentNewsId);
        request.addParam("sign", sign);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.debug("------getSubInfo-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            if ("yes".equals(code)) {
                                object = object.getJSONObject("result");
                                articleTitle = object.getString("DocumentNewsTitle");
                                articleContent = object.getString("DocumentNewsText");
                                channelId = object.getString("ChannelId");
                                if (channelList != null && channelList.size() > 0) {
                                    for (int i = 0; i < channelList.size(); i++) {
                                        ChannelBean bean = channelList.get(i);
                                        String id = bean.getChannelId();
                                        String name = bean.getChannelName();
                                        // If no configured channel matches, the label stays empty
                                        // and selectedChannelIndex stays -1, but channelId still
                                        // holds the server value, so publishing passes the channel
                                        // check.
                                        if (id.equals(channelId)) {
                                            selectedChannelIndex = i;
                                            typeText.setText(name);
                                            break;
                                        }
                                    }
                                }
                                titleEdit.setText(articleTitle);
                                contentEdit.setText(articleContent);
                                // The attachment list is fetched only after the article text has
                                // loaded successfully.
                                loadAttachments();
                            } else {
                                dismissLoading();
                                showAlert(null, TextUtils.isEmpty(msg) ? "获取失败" : msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showAlert(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showAlert(null, "获取失败", 11);
                    }
                } else {
                    dismissLoading();
                    showAlert(null, response.getMessage(), 11);
                }
            }
        });
    }

    /**
     * Picks the list endpoint by type. Each returned attachment becomes a LocalMedia holding its
     * server id, preview path and title; because the id is above -1, uploadMedia later records the
     * attachment instead of uploading it again.
     */
    private void loadAttachments() {
        String url;
        HttpRequest request = null;
        if (type == 12) {//图文
            url = "https://portal.example/v/default.php?mod=txy&m=getimagelist";
            request = new HttpRequest(url, RequestMethod.GET);
            request.addParam("documentnewsid", documentNewsId);
        } else if (type == 16) {//视频
            url = "https://cms.example/default.php?mod=document_news&a=async_list_bigatta";
            request = new HttpRequest(url, RequestMethod.GET);
            request.addParam("siteid", siteId);
            request.addParam("document_news_id", documentNewsId);
        }
        if (request != null) {
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSuccess()) {
                        String result = response.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.debug("------getFujian---------" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                String msg = object.getString("msg");
                                if ("yes".equals(code)) {
                                    JSONArray array;
                                    JSONObject object1;
                                    LocalMedia media;
                                    int id;
                                    String path, name;
                                    switch (type) {
                                        case 12:
                                            String domain = "";
                                            if (object.has("domain")) {
                                                domain = object.getString("domain");
                                            }
                                            // The result field is read as text first, so an empty
                                            // value skips getJSONArray when the article has no
                                            // images.
                                            if (object.has("result") && !TextUtils.isEmpty(object.getString("result"))) {
                                                array = object.getJSONArray("result");
                                                for (int i = 0; i < array.length(); i++) {
                                                    object1 = array.getJSONObject(i);
                                                    media = new LocalMedia();
                                                    id = object1.getInt("UploadFileId");
                                                    path = object1.getString("UploadFileThumbPath1");
                                                    name = object1.getString("UploadFileTitle");
                                                    media.setId(id);
                                                    // Image paths from the server are relative and get
                                                    // the returned domain as a prefix; video thumbnail
                                                    // paths are used as given.
                                                    media.setPath(domain + path);
                                                    media.setCustomData(name);
                                                    mediaList.add(media);
                                                }
                                            }
                                            break;
                                        case 16:
                                            if (object.has("rel") && !TextUtils.isEmpty(object.getString("rel"))) {
                                                array = object.getJSONArray("rel");
                                                for (int i = 0; i < array.length(); i++) {
                                                    object1 = array.getJSONObject(i);
                                                    media = new LocalMedia();
                                                    id = object1.getInt("ID");
                                                    path = object1.getString("thumbfile");
                                                    name = object1.getString("Col1");
                                                    media.setId(id);
                                                    media.setPath(path);
                                                    media.setCustomData(name);
                                                    mediaList.add(media);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    mediaAdapter.updateMedias(mediaList, type);
                                    // When attachments exist, the loading dialog is hidden by the
                                    // adapter's onAllLoaded callback instead.
                                    if (mediaList == null || mediaList.size() == 0) {
                                        dismissLoading();
                                    }
                                } else {
                                    dismissLoading();
                                    showAlert(null, msg, 11);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissLoading();
                                showAlert(null, "获取失败", 11);
                            }
                        } else {
                            dismissLoading();
                            showAlert(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showAlert(null, response.getMessage(), 11);
                    }
                }
            });
        } else {
            dismissLoading();
            showAlert(null, "获取失败", 11);
        }
    }

    /**
     * Walks the list one entry at a time, starting at index. An existing attachment is recorded
     * directly and the walk continues at index + 1; at lastIndex it goes straight to
     * submitArticle. A new attachment goes to uploadAttachment, whose callback continues through
     * uploadNext. A null or empty list submits at once.
     */
    private void uploadMedia(final int index, final List<LocalMedia> selectList) {
        if (selectList != null && selectList.size() > 0) {
            LocalMedia media = selectList.get(index);
            long id = media.getId();
            if (id > -1) {//已有的附件，直接记录其信息
                try {
                    JSONObject object = new JSONObject();
                    object.put("ID", id);
                    object.put("DocumentNewsId", documentNewsId);
                    object.put("SiteId", siteId);
                    object.put("Col1", media.getCustomData());
                    // Records before lastIndex get a trailing comma, so the record at lastIndex
                    // ends the list without one.
                    if (index < lastIndex) {
                        uploadIdsJson.append(object.toString()).append(",");
                        uploadMedia(index + 1, selectList);
                    } else {
                        uploadIdsJson.append(object.toString());
                        submitArticle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//新上传的附件
                uploadAttachment(index, selectList);
            }
        } else {
            submitArticle();
        }
    }

    /**
     * 上传新附件：
     * type==12：图片，返回upload_file_id
     * type==16：视频，返回data_back.uploadileid
     */
    private void uploadAttachment(final int index, final List<LocalMedia> selectList) {
        // Builds a POST request for the article type, attaches the file (images may be scaled
        // first), and records the outcome in the callback. Success appends a JSON record; any
        // failure adds the entry to failedMedia. Either way the callback passes control to
        // uploadNext.
        if (selectList != null && selectList.size() > 0) {
            LocalMedia media = selectList.get(index);
            int imgWidth = media.getWidth();
            int imgHeight = media.getHeight();
            String path = media.getPath();
            final String des = media.getCustomData();

            String url;
            HttpRequest request = null;
            switch (type) {
                case 12:
                    url = "https://cms.example/v/default.php?mod=txy&m=uploadfiles";
                    request = new HttpRequest(url, RequestMethod.POST);
                    request.addParam("attach_watermark", "0");//水印标记
                    request.addParam("site_id", siteId);//站点Id
                    request.addParam("table_type", "15");//表格类型 固定为15
                    request.addParam("file_element_name", "fileToUpload");//文件参数，固定为 fileToUpload
                    request.addParam("table_id", channelId);//分类id
                    break;
                case 16:
                    url = "https://cms.example/apc/server/appfileupload.php";
                    request = new HttpRequest(url, RequestMethod.POST);
                    request.addParam("siteid", siteId);
                    request.addParam("syndata", syndata);
                    request.addParam("col1", des);//附件描述
                    request.add("bigfiletype", 1);//视频附件
                    break;
                default:
                    break;
            }

            if (request != null) {
                FileBinary binary = null;
                switch (type) {
                    case 12:
                        // GIFs are sent unchanged so the animation is kept.
                        if (path.endsWith(".gif")) {//gif图片不压缩
                            binary = new FileBinary(new File(path));
                        } else {
                            // The shorter side is capped at 900 and the longer side keeps the
                            // ratio: 3000x2000 becomes 1350x900, 2000x3000 becomes 900x1350, and
                            // 1200x1200 becomes 900x900. The scaled bitmap is saved to a new file,
                            // which replaces path.
                            int compressWidth = 900;
                            int smallerValue = imgHeight < imgWidth ? imgHeight : imgWidth;
                            if (smallerValue > 900) {//短边超过900时按短边900等比缩放
                                if (imgWidth > imgHeight) {
                                    compressWidth = 900 * imgWidth / imgHeight;
                                    imgHeight = 900;
                                } else if (imgWidth < imgHeight) {
                                    imgHeight = imgHeight * 900 / imgWidth;
                                } else {
                                    imgHeight = compressWidth;
                                }
                                Bitmap bitmap = BitmapUtils.decodeScaled(path, compressWidth, imgHeight);
                                if (bitmap != null) {
                                    path = ImageUtils.saveBitmap("XCZX", bitmap);
                                    binary = new FileBinary(new File(path));
                                }
                            } else {
                                binary = new FileBinary(new File(path));
                            }
                        }
                        request.add("fileToUpload", binary);//上传的文件
                        break;
                    case 16:
                        String videoPath = media.getPath();
                        // The video is sent under "file" without further processing, because
                        // compression already happened when it was picked.
                        request.add("file", new FileBinary(new File(videoPath)));//上传的文件
                        String thumbPath = media.getVideoThumbnailPath();
                        // The thumbnail is sent only when a path is set. Recorded and compressed
                        // videos get one when a frame could be read.
                        if (!TextUtils.isEmpty(thumbPath)) {
                            request.add("thumbnail", new FileBinary(new File(thumbPath)));//视频缩略图
                        }
                        break;
                    default:
                        break;
                }

                // Every outcome ends in uploadNext, so the pass continues after a failure.
                // Successful records always get a trailing comma, which submitArticle removes.
                request(request, false, new HttpCallback<String>() {
                    @Override
                    public void onResponse(HttpResponse<String> response) {
                        if (response.isSuccess()) {
                            String result = response.getResult();
                            if (!TextUtils.isEmpty(result)) {
                                LogUtils.debug("---------附件-" + type + ",----上传结果：" + result);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String code = object.getString("code");
                                    String msg = "";
                                    if (object.has("msg")) {
                                        msg = object.getString("msg");
                                    }
                                    if ("yes".equals(code)) {
                                        JSONObject object1 = new JSONObject();
                                        switch (type) {
                                            case 12:
                                                object1.put("ID", object.getString("upload_file_id"));
                                                object1.put("DocumentNewsId", documentNewsId);
                                                object1.put("SiteId", siteId);
                                                object1.put("Col1", des);
                                                break;
                                            case 16:
                                                // The video upload returns its new id nested inside
                                                // a data_back object, unlike the image upload.
                                                object1.put("ID", object.getJSONObject("data_back").getString("uploadileid"));
                                                object1.put("DocumentNewsId", documentNewsId);
                                                object1.put("SiteId", siteId);
                                                object1.put("Col1", des);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (subProgress != null) {
                                            // Shows uploadedCount + 1 out of lastIndex + 1 items;
                                            // entries recorded without an upload do not advance
                                            // it.
                                            subProgress.setProgress(uploadedCount + 1, lastIndex + 1);
                                        }
                                        uploadIdsJson.append(object1.toString()).append(",");
                                        uploadedCount++;
                                    } else {
                                        failedCount++;
                                        LogUtils.debug("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                        failedMedia.add(selectList.get(index));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    failedCount++;
                                    LogUtils.debug("--上传第" + (index + 1) + "个附件失败,JSONException=" + e.getMessage());
                                    failedMedia.add(selectList.get(index));
                                }
                            } else {
                                failedCount++;
                                LogUtils.debug("--上传第" + (index + 1) + "个附件失败,result=" + result);
                                failedMedia.add(selectList.get(index));
                            }
                        } else {
                            failedCount++;
                            LogUtils.debug("--上传第" + (index + 1) + "个附件失败,failed=" + response.getMessage());
                            failedMedia.add(selectList.get(index));
                        }
                        uploadNext(index, selectList);
                    }
                });
            }
        } else {
            submitArticle();
        }
    }

    /**
     * Chooses the next step: continue with the next index, offer a retry when failures exist, or
     * submit. For a retry, the failures move into retryMedia and lastIndex points at its last
     * entry; e.g. four new files with one failure give three successes, one failure and lastIndex
     * 0.
     */
    private void uploadNext(int index, List<LocalMedia> selectList) {
        if (index < lastIndex) {//继续上传
            LogUtils.debug("----续传第" + (index + 1 + 1) + "个附件");
            uploadMedia(index + 1, selectList);
        } else if (failedMedia != null && failedMedia.size() > 0) {//全部传完，但有失败的附件，询问是否重传
            if (retryMedia == null) {
                retryMedia = new ArrayList<>();
            } else {
                retryMedia.clear();
            }
            retryMedia.addAll(failedMedia);
            failedMedia.clear();
            lastIndex = retryMedia.size() - 1;

            // The progress dialog is closed here so the retry pass creates one sized to the retry
            // count.
            dismissSubProgress();
            showAlert(null, "附件上传成功" + uploadedCount + "个，失败" + failedCount + "个，是否需要重新上传失败附件？", 12);
        } else {//附件都上传成功，提交稿件
            LogUtils.debug("------附件上传完成--------");
            submitArticle();
        }
    }

    //提交稿件
    private void submitArticle() {
        // Posts the user fields, article text, channel, location as "coordinates,district", the
        // device serial number and checkCode, together with the collected attachment records.
        HttpRequest request = new HttpRequest("https://portal.example/v/default.php?mod=txy&m=tgmodify", RequestMethod.POST);
        request.addParam("author", userName);
        request.addParam("name", realName);
        request.add("userid", userId);
        request.addParam("documentnewsid", documentNewsId);
        request.addParam("documentchannelid", channelId);
        request.addParam("documentnewstitle", articleTitle);
        request.addParam("documentnewscontent", articleContent);
        request.addParam("addr", location);
        request.addParam("pos", coordinates + "," + district);
        request.add("type", type);
        request.add("bigfiletype", 1);
        request.addParam("sign", sign);
        request.addParam("LocalSN", localSn);//当前设备sn码
        request.addParam("checkcode", checkCode);
        // The trailing comma is removed and the text wrapped in brackets; e.g. "{a},{b}," becomes
        // "[{a},{b}]". With no records an empty string is sent.
        String jsons = uploadIdsJson.toString();
        if (jsons != null && !TextUtils.isEmpty(jsons)) {
            if (jsons.endsWith(",")) {
                jsons = jsons.substring(0, jsons.length() - 1);
            }
            jsons = "[" + jsons + "]";
        } else {
            jsons = "";
        }
        switch (type) {
            case 12:
                request.addParam("imgfiles", StringUtils.encode(jsons));
                break;
            case 16:
                request.addParam("bigfiles", StringUtils.encode(jsons));
                break;
            default:
                break;
        }
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The progress dialog is closed on every response. Success shows code 14, which
                // posts the event and finishes; any failure shows code 13, which clears the
                // collected records for the next attempt.
                dismissSubProgress();
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.debug("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode bc = BaseCode.fromJson(result, BaseCode.class);
                        if (bc != null) {
                            String code = bc.getCode();
                            String msg = bc.getMsg();
                            if ("yes".equals(code)) {
                                //提交成功，清除图片选择器的缓存文件
                                PictureFileUtils.deleteAllCacheDirFile(EditXWActivity.this);
                                showAlert(null, "请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
                            } else {
                                showAlert(null, msg, 13);
                            }
                        } else {
                            showAlert(null, "提交失败，请重试~", 13);
                        }
                    } else {
                        showAlert(null, "提交失败，请重试~", 13);
                    }
                } else {
                    showAlert(null, response.getMessage(), 13);
                }
            }
        });
    }
}
