/*
 * Lets the user edit a previously submitted article: it reads the article's ids from the launching
 * intent, loads the stored text and attachment list from the server, and lets the user change the
 * text, the channel and the attachments (images, or videos that are first compressed with FFmpeg
 * on a background thread). Publishing walks the current attachment list one entry at a time.
 * Entries that already have a server id become JSON directly, and new ones are uploaded first,
 * with their returned id recorded. These pieces accumulate in bigFilesJson, and after the last
 * entry submitArticle sends the whole article. Failed uploads are gathered for a retry round, and
 * mediaList, lastIndex, the counters and bigFilesJson are shared by every step of that chain.
 * Every outcome goes through one TipDialog, and the numeric code passed to showTip decides what
 * its buttons do in tipDialogListener.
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
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.event.PublishSuccessEvent;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.listener.LoadStateListener;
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

public class EditMSActivity extends BaseActivity {
    private ChannelPickerDialog channelDialog;
    /**
     * Channels come from configure.getWenzhengChannels() and stay null when the application has no
     * configure; selectedChannelIndex and the channel picker both index into this list.
     */
    private List<ChannelBean> channels;
    private NestedScrollView scrollView;
    private TextView tipsText;
    private LinearLayout changeLayout;
    private MyEditText titleEdit;
    private MyEditText contentEdit;
    private MyEditText locationEdit;
    private RecyclerView mediaRecycler;
    private LinearLayout typeLayout;
    private TextView typeText;

    private int articleType = 12;//发布类型，默认=12图片

    private ActionSheetDialog videoMenuDialog, photoMenuDialog;
    private List<String> photoMenuItems;
    private List<String> videoMenuItems;

    //compress
    private static final int COMPRESS_VIDEO_CODE = 0;
    /**
     * Both codes are compared with the integer that FFmpegNativeBridge.run returns;
     * compressRunnable forwards that integer unchanged as the message's what.
     */
    private static final int SMALL_VIDEO_CODE = 1;
    /**
     * videoPath is the picked source video; compressedVideoPath is the output file named by
     * compressRunnable and read later by compressHandler and addCompressedVideo.
     */
    private String videoPath;
    private String compressedVideoPath;
    /**
     * Whole seconds: the picker gives milliseconds, so a duration of 95,400 ms is stored as 95. It
     * sizes the compress dialog's progress range when that dialog is created.
     */
    private long videoDurationSec;

    private CompressProgressDialog compressDialog;
    private LoadingDialog loadingDialog;
    private TipDialog tipDialog;
    private String switchTitle;
    private String switchMessage;

    private SubProgress subProgress;
    /**
     * failedList collects entries whose upload failed during a round; at the end of the round they
     * are moved into retryList, which becomes the list uploaded if the user confirms a retry.
     */
    private List<LocalMedia> failedList, retryList;
    /**
     * lastIndex is the index of the final entry in whichever list is currently uploading;
     * uploadMedia and uploadNextAttachment compare against it to decide between continuing and
     * submitting. It must be set before each round starts.
     */
    private int uploadedCount, failedCount, lastIndex;
    /**
     * Holds comma-joined attachment JSON objects across a whole publish, including retry rounds;
     * submitArticle wraps the text in brackets, and tip code 13 empties it after a failed submit.
     */
    private StringBuffer bigFilesJson = new StringBuffer();

    private UserInfo userInfo;
    private String userName = "";
    private String realName = "";
    private String userId;
    private String sign;

    //个人信息
    private LinearLayout userLayout;
    private EditText nameEdit;
    private EditText telEdit;
    private String phone;

    /**
     * -1 means no channel chosen yet; it is set either by matching the loaded article's ids in
     * loadSubInfo or by the picker.
     */
    private int selectedChannelIndex = -1;
    private String articleTitle;
    private String articleContent;
    private String addressText;
    private String areaName;
    private String cityName;
    /**
     * Read from UserUtils.getLocation in initView; index 0 is used as the address, 1 as the city
     * and 2 as the area.
     */
    private String[] locationParts;
    private int pageId;
    private int appId;
    private int classId;
    /**
     * Upper bound on total attachments; the gallery is asked only for the remainder, so with 3
     * attachments already present it allows 6 more.
     */
    private int maxSelectCount = 9;

    //附件
    private GridImageAdapter mediaAdapter;
    /**
     * Owned by this activity and also handed to GridImageAdapter, so every change here is followed
     * by updateMedias to redraw the grid.
     */
    private List<LocalMedia> mediaList;
    /**
     * Limits are in megabytes and are multiplied by 1048576 for byte comparisons; they stay 0 when
     * the configure has no upload settings.
     */
    private int maxSizeMb = 0;
    private int warningSizeMb = 0;
    private String maxSizeMsg = "";
    private String warningSizeMsg = "";

    private int documentId;
    /**
     * Both strings are sent as they are: siteIdText in the JSON of newly uploaded attachments,
     * syncFlag as the syndata field of each upload.
     */
    private String siteIdText = "11";
    private String syncFlag = "1";

    private String updateKey;
    private String localSerialNumber;
    /**
     * Computed once in initView and sent with the serial number on every submit.
     */
    private String checkCode;

    private ConfigureBean configure;

    /**
     * Fetches the stored article by its four ids, fills the form, selects the matching channel and
     * then chains into loadAttachments; every failure dismisses the loading dialog and raises tip
     * code 11, whose OK closes the screen.
     */
    private void loadSubInfo() {
        //获取稿件信息
        HttpRequest request = new HttpRequest("https://api.example/view/?act=api&m=view", RequestMethod.GET);
        request.add("P", pageId);
        request.add("A", appId);
        request.add("C", classId);
        request.add("ID", documentId);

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
                                JSONObject json = object.getJSONObject("data");
                                articleTitle = json.getString("MainTitle");
                                articleContent = json.getString("TextCont");
                                realName = json.getString("TrueName");
                                phone = json.getString("Phone");
                                addressText = json.getString("Address");

                                // A channel matches only when all three ids equal the article's;
                                // the picker's selection and the type label follow the first
                                // match. channelDialog must already exist, which initView
                                // guarantees by creating it before calling loadSubInfo.
                                if (channels != null && channels.size() > 0) {
                                    for (int i = 0; i < channels.size(); i++) {
                                        ChannelBean selectedChannel = channels.get(i);
                                        int aid = selectedChannel.getAID();
                                        int pid = selectedChannel.getPID();
                                        int cid = selectedChannel.getCID();
                                        if (aid == appId && pid == pageId && cid == classId) {
                                            selectedChannelIndex = i;
                                            appId = aid;
                                            pageId = pid;
                                            classId = cid;
                                            channelDialog.setSelection(selectedChannelIndex);
                                            typeText.setText(selectedChannel.getChannelName());
                                            break;
                                        }
                                    }
                                }
                                // These server values overwrite what initView set, such as the
                                // logged-in real name and the located address.
                                titleEdit.setText(articleTitle);
                                contentEdit.setText(articleContent);
                                nameEdit.setText(realName);
                                telEdit.setText(phone);
                                locationEdit.setText(addressText);
                                //获取附件
                                loadAttachments();
                            } else {
                                dismissLoading();
                                showTip(null, TextUtils.isEmpty(msg) ? "获取失败" : msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showTip(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showTip(null, "获取失败", 11);
                    }
                } else {
                    dismissLoading();
                    showTip(null, response.getErrorMessage(), 11);
                }
            }
        });
    }

    /**
     * Lists the article's stored attachments and appends each one to mediaList. The server ID
     * becomes the media id, which is never -1, so uploadMedia later treats these entries as
     * already uploaded and only re-describes them.
     */
    private void loadAttachments() {
        HttpRequest request = new HttpRequest("https://api.example/default.php?mod=document_news&a=async_list_bigatta", RequestMethod.GET);
        request.add("siteid", pageId);
        request.add("document_news_id", documentId);
        request.addString("type", "0");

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
                                // A missing or empty rel field is treated as an article without
                                // attachments rather than as an error.
                                if (object.has("rel") && !TextUtils.isEmpty(object.getString("rel"))) {
                                    JSONArray jsonArray = object.getJSONArray("rel");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        // Only the thumbnail path, id and the Col1 description are
                                        // kept; the description is resent as Col1 when the article
                                        // is saved.
                                        LocalMedia media = new LocalMedia();
                                        int id = json.getInt("ID");
                                        String thumbPath = json.getString("thumbfile");
                                        String desc = json.getString("Col1");
                                        media.setId(id);
                                        media.setPath(thumbPath);
                                        media.setCustomData(desc);
                                        mediaList.add(media);
                                    }
                                }
                                // When attachments exist, the loading dialog stays up;
                                // mediaActionListener, given to the adapter in initView, dismisses
                                // it on onAllLoaded or reports onLoadFailed.
                                mediaAdapter.updateMedias(mediaList, articleType);
                                if (mediaList == null || mediaList.size() == 0) {
                                    dismissLoading();
                                }
                            } else {
                                dismissLoading();
                                showTip(null, msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showTip(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showTip(null, "获取失败", 11);
                    }
                } else {
                    dismissLoading();
                    showTip(null, response.getErrorMessage(), 11);
                }
            }
        });
    }

    /**
     * Checks isShowing, so the several error paths that call it in sequence with other dismissals
     * do nothing extra once the dialog is gone.
     */
    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog straight away; it covers both server fetches. It also creates
     * mediaList and failedList, so it must run before the adapter is built and before any upload.
     */
    private void initDialogs() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        mediaList = new ArrayList<>();
        failedList = new ArrayList<>();
        switchTitle = "请确认是否要切换";
        switchMessage = "切换模式后，您当前选择的附件将会清除";
        tipDialog = new TipDialog(this, tipDialogListener);

        photoMenuItems = new ArrayList<>();
        photoMenuItems.add("拍照");
        photoMenuItems.add("相册");
        photoMenuDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, photoMenuListener, photoMenuItems);

        videoMenuItems = new ArrayList<>();
        videoMenuItems.add("拍摄");
        videoMenuItems.add("选择视频文件");
        videoMenuDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoMenuListener, videoMenuItems);
    }

    /**
     * The code is stored on the dialog and handed back as index to tipDialogListener; 11 closes
     * the screen, 12 asks about retrying failed uploads, 13 resets after a failed submit, 14
     * reports success and 16 confirms adding a large compressed video.
     */
    private void showTip(CharSequence title, CharSequence msg, int retCode) {
        if (null != tipDialog) {
            tipDialog.showDialog();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(msg);
            tipDialog.setCode(retCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }

    @Override
    protected void initView() {
        Bundle bd = this.getIntent().getExtras();
        // 12 selects the image workflow and 16 the video workflow, as onAddClick and
        // uploadAttachment branch on these two values.
        articleType = bd.getInt("type", 12);
        // The ids arrive as one underscore-joined string in the order page, app, class, document;
        // for example "5_2_7_1234" gives pageId 5, appId 2, classId 7 and documentId 1234.
        String ids = bd.getString("ids");
        if (!TextUtils.isEmpty(ids)) {
            String[] idStrings = ids.split("_");
            if (idStrings.length > 0) {
                pageId = Integer.valueOf(idStrings[0]);
                appId = Integer.valueOf(idStrings[1]);
                classId = Integer.valueOf(idStrings[2]);
                documentId = Integer.valueOf(idStrings[3]);
            }
        }
        // Must precede the adapter setup below, which reads mediaList.
        initDialogs();
        configure = MyApplication.get().getConfigure();
        if (null != configure) {
            channels = configure.getWenzhengChannels();
            //限制大小
            UploadBean uploadBean = configure.getUploadBean();
            if (null != uploadBean) {
                maxSizeMb = uploadBean.getMaxSize();
                warningSizeMb = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            UpdateBean updateBean = configure.getUpdateBean();
            if (null != updateBean) {
                updateKey = updateBean.getKey();
            }
        }
        // The check code is the native getCheckCode result over the update key followed by the
        // device serial number, then hashed with Md5Util. Without an update key, only the serial
        // number is used.
        localSerialNumber = DeviceUtils.getSerialNumber(this);
        String stringToEncrypt;
        if (!TextUtils.isEmpty(updateKey)) {
            stringToEncrypt = updateKey + localSerialNumber;
        } else {
            stringToEncrypt = localSerialNumber;
        }
        String encodeKey = FFmpegNativeBridge.getCheckCode(stringToEncrypt);
        checkCode = Md5Util.md5(encodeKey);

        userInfo = UserUtils.getUserInfo(this);
        if (null != userInfo) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            sign = userInfo.getSign();
        }

        setCommonTitle("编辑");
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        // Created here, before loadSubInfo runs, because the load callback calls setSelection on
        // it.
        if (null == channelDialog) {
            channelDialog = new ChannelPickerDialog<>(this, channels, channelSelectListener);
        }

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        changeLayout = (LinearLayout) findViewById(R.id.activity_add_change_layout);
        changeLayout.setVisibility(View.GONE);
        titleEdit = (MyEditText) findViewById(R.id.activity_add_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_content);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_location);
        mediaRecycler = (RecyclerView) findViewById(R.id.activity_add_recyclerView);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        typeText = (TextView) findViewById(R.id.activity_add_type);
        tipsText = (TextView) findViewById(R.id.activity_add_tips);
        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);

        userLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);
        typeLayout.setOnClickListener(this);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        mediaRecycler.setNestedScrollingEnabled(false);
        mediaRecycler.setLayoutManager(manager);
        // The adapter gets the same list instance the activity edits; the add-button listener
        // opens the photo or video menu and the load listener ends the loading dialog.
        mediaAdapter = new GridImageAdapter(this, mediaList, articleType);
        mediaRecycler.setAdapter(mediaAdapter);
        mediaAdapter.setAddListener(uploadStartListener);
        mediaAdapter.setLoadListener(mediaActionListener);

        // A null or empty result leaves cityName and areaName null and shows the failure text in
        // the address field, which becomes the address if submitted unchanged.
        locationParts = UserUtils.getLocation(this);
        if (null != locationParts && locationParts.length > 0) {
            addressText = locationParts[0];
            cityName = locationParts[1];
            areaName = locationParts[2];
            locationEdit.setText(addressText);
        } else {
            locationEdit.setText("定位失败");
        }

        //添加layout大小发生变化监听器
        final View decorView = getWindow().getDecorView();
        // Keeps the form above the soft keyboard: the part of the root view below the visible
        // frame becomes the scroll view's bottom margin. With a 1920 px root and a visible bottom
        // at 1200, the margin becomes 720; when the keyboard closes it returns to 0.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取当前窗口可视区域大小
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootViewHeight = decorView.getRootView().getHeight();
                //计算出可见屏幕的高度
                int displayHight = rect.bottom;
                //获得屏幕高度与显示区域高度的差值
                int offsetHeight = rootViewHeight - displayHight;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // requestLayout fires this listener again, so updating only on a change keeps it
                // from re-laying out in a loop.
                if (params.bottomMargin != offsetHeight) {
                    params.setMargins(0, 0, 0, offsetHeight);
                    scrollView.requestLayout();
                }
            }
        });
        // Runs last because its callback writes into the views, the channel dialog and mediaList
        // created above.
        loadSubInfo();
    }

    /**
     * Thin wrapper that fixes the fourth argument of openGallery2 at 0 and passes the rest
     * through.
     */
    private void openGallery6(int mimeType, int maxSelectCount, boolean isImage, int requestCode) {
        PictureHelper.getInstance().openGallery2(this, mimeType, maxSelectCount, 0, isImage, requestCode);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_image_tv:
                showTip(switchTitle, switchMessage, 23);
                break;
            case R.id.activity_add_video_tv:
                showTip(switchTitle, switchMessage, 24);
                break;
            case R.id.activity_add_type_layout:
                // Without channels nothing opens; the dialog is rebuilt with the current selection
                // only if it is missing.
                if (null != channels && channels.size() > 0) {
                    if (null == channelDialog) {
                        channelDialog = new ChannelPickerDialog<>(this, channels, channelSelectListener);
                        channelDialog.setSelection(selectedChannelIndex);
                    }
                    channelDialog.show();
                }
                break;

            //标题栏返回&上传按钮
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                // Publish path: reads every field back from the form, so edits made after loading
                // are what gets sent.
                if (null != mediaList) {
                    LogUtils.debug("-------附件个数---------" + mediaList.size());
                }
                articleTitle = titleEdit.getText().toString();
                articleContent = contentEdit.getText().toString();
                addressText = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phone = telEdit.getText().toString();
                // Fields are checked in order title, content, name, phone; only the first empty
                // one is reported and focused.
                if (TextUtils.isEmpty(articleTitle)) {
                    CustomToast.INSTANCE.show("请输入标题");
                    titleEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(articleContent)) {
                    CustomToast.INSTANCE.show("请输入内容");
                    contentEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(realName)) {
                    CustomToast.INSTANCE.show("请输入姓名");
                    nameEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.INSTANCE.show("请输入联系方式");
                    telEdit.requestFocus();
                    return;
                }
                // With no attachments, lastIndex is not touched and uploadMedia goes straight to
                // submitArticle.
                if (null != mediaList && mediaList.size() > 0) {
                    lastIndex = mediaList.size() - 1;
                }
                //发送附件
                showSubProgress();
                uploadMedia(0, mediaList);
                break;
        }
    }

    /**
     * Camera and gallery both use request code 188, so onActivityResult handles their images
     * through one branch.
     */
    private ActionSheetDialog.OptionItemListener photoMenuListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            switch (position) {
                case 0:
                    //拍照
                    PictureHelper.getInstance().openCamera2(EditMSActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1:
                    //相册
                    openGallery6(SelectMimeType.ofImage(), maxSelectCount - mediaList.size(), true, 188);
                    break;
            }
        }
    };

    private ActionSheetDialog.OptionItemListener videoMenuListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            switch (position) {
                case 0:
                    //拍摄
                    Intent videoIntent = new Intent(EditMSActivity.this, RecordVideoActivity.class);
                    // Recording returns through request code 801, where the result's "file" extra
                    // holds the recorded File.
                    startActivityForResult(videoIntent, 801);
                    break;
                case 1:
                    //相册
                    openGallery6(SelectMimeType.ofVideo(), maxSelectCount - mediaList.size(), false, 701);
                    break;
            }
        }
    };

    /**
     * Dismisses the tip first, then acts on the code that showTip stored; cancel only matters for
     * the retry prompt.
     */
    private DialogClickListener tipDialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int index) {
            tipDialog.dismissDialog();
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:
                    //取消重传失败附件时退出
                    if (index == 12) {
                        uploadedCount = 0;
                        failedCount = 0;
                        failedList.clear();
                        finish();
                    }
                    break;
                case R.id.dialog_tip_ok:
                    switch (index) {
                        // Retry resets the counters but keeps bigFilesJson, so attachments that
                        // succeeded earlier are still submitted; showSubProgress builds a fresh
                        // dialog sized to retryList because the old one was nulled.
                        case 12:
                            uploadedCount = 0;
                            failedCount = 0;
                            if (null != retryList && retryList.size() > 0) {
                                lastIndex = retryList.size() - 1;
                            }
                            //发送附件
                            showSubProgress();
                            uploadMedia(0, retryList);
                            break;
                        // The event is posted before finish so other screens can react to the
                        // successful edit.
                        case 14:
                            EventBus.getDefault().post(new PublishSuccessEvent());
                            finish();
                            break;
                        case 11:
                            finish();
                            break;
                        // After a failed submit, clearing the counters and bigFilesJson lets the
                        // next publish press rebuild the attachment JSON from scratch instead of
                        // appending duplicates.
                        case 13:
                            failedCount = 0;
                            uploadedCount = 0;
                            if (null != failedList && failedList.size() > 0) {
                                failedList.clear();
                            }
                            bigFilesJson.setLength(0);
                            break;
                        // The user accepted a compressed video whose size fell in the warning
                        // range.
                        case 16:
                            addCompressedVideo();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Called by the adapter while it loads the attachment previews; either outcome ends the
     * loading dialog, and a failure raises tip 11, which closes the screen on OK.
     */
    private LoadStateListener mediaActionListener = new LoadStateListener() {
        @Override
        public void onAllLoaded() {
            dismissLoading();

        }

        @Override
        public void onLoadFailed() {
            dismissLoading();
            showTip(null, "获取失败", 11);
        }
    };

    /**
     * Chooses the menu from the workflow type; any type other than 12 or 16 opens nothing.
     */
    private AdapterActionListener uploadStartListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int type) {
            if (articleType == 12) {
                if (!photoMenuDialog.isShowing()) {
                    photoMenuDialog.show();
                }
            } else if (articleType == 16) {
                if (!videoMenuDialog.isShowing()) {
                    videoMenuDialog.show();
                }
            }
        }
    };

    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int i) {
            // Reselecting the current channel changes nothing but still closes the dialog; a new
            // choice also replaces the three ids used by submitArticle.
            if (selectedChannelIndex != i) {
                selectedChannelIndex = i;
                ChannelBean selectedChannel = channels.get(i);
                typeText.setText(selectedChannel.getChannelName());
                appId = selectedChannel.getAID();
                pageId = selectedChannel.getPID();
                classId = selectedChannel.getCID();
                channelDialog.setSelection(selectedChannelIndex);
            }
            if (null != channelDialog && channelDialog.isShowing()) {
                channelDialog.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return a result other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    LogUtils.debug("-----图片选择结果回调------");
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (null != selectList && selectList.size() > 0) {
                        for (LocalMedia picked : selectList) {
                            picked.setId(-1);//新附件，上传时不当作已有的附件
                        }
                        mediaList.addAll(selectList);
                        mediaAdapter.updateMedias(mediaList, articleType);
                    }
                    break;
                case 701:
                    //视频选择结果
                    LogUtils.debug("-----视频选择结果回调------");
                    List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                    if (null != result && result.size() > 0) {
                        LocalMedia localMedia = result.get(0);
                        if (null != localMedia) {
                            videoPath = localMedia.getPath();
                            File videoFile = new File(videoPath);
                            long videoSize = FileUtils.getFileSize(videoFile);
                            videoDurationSec = localMedia.getDuration() / 1000;
                            LogUtils.debug("------视频地址------" + videoPath + "---文件时长：" + videoDurationSec);
                            // Files at or above the limit are refused before compression; for
                            // example, with maxSizeMb 50 the limit is 52,428,800 bytes. If the
                            // limit was never configured it stays 0, every file meets it and every
                            // video is refused.
                            if (videoSize >= maxSizeMb * 1048576L) {
                                showTip(null, maxSizeMsg, 15);
                            } else {
                                compressVideo();
                            }
                        }
                    }
                    break;
                case 801:
                    //本地摄像机拍摄结果
                    File videoFile = (File) data.getSerializableExtra("file");
                    LocalMedia media = new LocalMedia();
                    media.setId(-1);
                    media.setPath(videoFile.toString());
                    Bitmap bitmap = StringUtils.getVideoThumbnail(videoFile.toString());
                    if (null != bitmap) {
                        String thumbPath = ImageUtils.saveBitmap("XCZX", bitmap);
                        media.setVideoThumbnailPath(thumbPath);
                    }
                    mediaList.add(media);
                    mediaAdapter.updateMedias(mediaList, articleType);
                    break;
            }
        }
    }

    /**
     * The dialog is sized from videoDurationSec only when it is created; dismissCompressDialog
     * nulls it after each run, so each video gets its own. The work runs on a plain thread and
     * reports back through compressHandler.
     */
    private void compressVideo() {
        if (null == compressDialog) {
            compressDialog = new CompressProgressDialog(this, (int) videoDurationSec);
        }
        compressDialog.show();
        if (null != compressRunnable) {
            compressHandler.removeCallbacks(compressRunnable);
        }
        new Thread(compressRunnable).start();
    }

    /**
     * Called from the compression thread with the elapsed media time in milliseconds, which the
     * dialog turns into progress.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int timeMs) {
            if (null != compressDialog) {
                compressDialog.setProgress(timeMs);
            }
        }
    };

    /**
     * Reads the source's first frame to learn its resolution, builds an FFmpeg command targeting a
     * file in the app cache dir, runs it synchronously on this background thread and posts the
     * result code to the main-thread handler.
     */
    private Runnable compressRunnable = new Runnable() {
        @Override
        public void run() {
            compressedVideoPath = AppConfig.getInstance().cacheDir + File.separator + FileNameUtils.createName() + ".mp4";
            int originWidth = 0;
            int originHeight = 0;
            // If the frame cannot be read, both sizes stay 0 and the fallback command below is
            // used; the retriever is released either way.
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(videoPath);
                Bitmap bmp = retr.getFrameAtTime(0);
                if (bmp != null) {
                    originWidth = bmp.getWidth();
                    originHeight = bmp.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 长边超过640时缩到640，短边按比例缩放
            int targetWidth, targetHeight;
            String[] commands;
            // The long edge is capped at 640 and the short edge is scaled to keep the ratio.
            // 1920x1080 gives 640 by 1080*640/1920 = 360. 720x1280 gives 720*640/1280 = 360 by
            // 640. Frames already within 640 keep their size.
            if (originWidth > 0 && originHeight > 0) {
                // A square frame takes the second branch, so 1000x1000 becomes 640x640.
                if (originWidth > originHeight && originWidth > 640) {
                    targetWidth = 640;
                    targetHeight = FFmpegUtils.checkSizeValue(originHeight * 640 / originWidth);
                } else if (originWidth <= originHeight && originHeight > 640) {
                    targetHeight = 640;
                    targetWidth = FFmpegUtils.checkSizeValue(originWidth * 640 / originHeight);
                } else {
                    targetWidth = originWidth;
                    targetHeight = originHeight;
                }

                String scale = targetWidth + "x" + targetHeight;

                // Re-encodes to H.264 and AAC at the computed size with a 500k video bitrate, 15
                // fps and 22050 Hz audio; faststart moves the index to the front of the file.
                commands = new String[]{
                        "ffmpeg", "-i", videoPath,
                        "-y",                         // 覆盖输出文件
                        "-c:v", "libx264",            // H.264 视频编码
                        "-c:a", "aac",                // AAC 音频编码
                        "-s", scale,                  // 目标分辨率
                        "-b:v", "500k",               // 视频码率
                        "-b:a", "64k",                // 音频码率
                        "-r", "15",                    // 帧率
                        "-ar", "22050",                // 音频采样率
                        "-movflags", "faststart",
                        compressedVideoPath
                };
            } else {
                // 无法检测分辨率，使用默认缩放
                commands = new String[]{
                        "ffmpeg", "-i", videoPath,
                        "-y",                         // 覆盖输出文件
                        "-c:v", "libx264",            // H.264 视频编码
                        "-c:a", "aac",                // AAC 音频编码
                        "-vf", "scale=-2:640",        // 宽度自适应，高度640
                        "-b:v", "500k",               // 视频码率
                        "-b:a", "64k",                // 音频码率
                        "-r", "15",                    // 帧率
                        "-ar", "22050",                // 音频采样率
                        "-movflags", "faststart",
                        compressedVideoPath
                };
            }
            // Blocks until FFmpeg finishes; the returned code goes to compressHandler, where
            // COMPRESS_VIDEO_CODE means success.
            int errorCode = FFmpegNativeBridge.run(false, commands, compressProgressListener);
            compressHandler.sendEmptyMessage(errorCode);
        }
    };

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views and dialogs.
     */
    private Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The compression thread may finish after the screen is gone; no dialog or list is
            // touched then.
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case COMPRESS_VIDEO_CODE:
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        File file = new File(compressedVideoPath);
                        long size = FileUtils.getFileSize(file);
                        // Output in the warning range asks for confirmation through tip 16; any
                        // other size is added directly. For example, with max 50 and warning 20, a
                        // 30 MB file prompts and a 10 MB file is added.
                        if (size < maxSizeMb * 1048576L && size >= warningSizeMb * 1048576L) {
                            showTip(null, warningSizeMsg, 16);
                        } else {
                            addCompressedVideo();
                        }
                    }
                    break;
                case SMALL_VIDEO_CODE:
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };

    /**
     * Nulling the dialog makes the next compressVideo create one sized for the next video.
     */
    private void dismissCompressDialog() {
        if (null != compressDialog) {
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * The id -1 marks the video as new, so uploadMedia uploads the file instead of reusing a
     * server id.
     */
    private void addCompressedVideo() {
        LocalMedia media = new LocalMedia();
        media.setId(-1);
        media.setPath(compressedVideoPath);
        Bitmap bitmap = StringUtils.getVideoThumbnail(compressedVideoPath);
        if (null != bitmap) {
            String thumbPath = ImageUtils.saveBitmap("XCZX", bitmap);
            media.setVideoThumbnailPath(thumbPath);
        }
        mediaList.add(media);
        mediaAdapter.updateMedias(mediaList, articleType);
    }

    /**
     * The total passed to SubProgress is lastIndex + 1, which callers set before calling this; an
     * existing dialog keeps its old total.
     */
    private void showSubProgress() {
        if (null == subProgress) {
            subProgress = new SubProgress(this, lastIndex + 1);
        }
        subProgress.show();
    }

    private void dismissSubProgress() {
        if (null != subProgress) {
            subProgress.close();
            subProgress = null;
        }
    }

    /**
     * Processes entry index of list, then continues with the next one. Existing attachments (id
     * above -1) are serialized at once and recursion moves on synchronously. New ones go to
     * uploadAttachment, whose response callback resumes the chain through uploadNextAttachment. An
     * empty or null list submits immediately.
     */
    private void uploadMedia(int index, List<LocalMedia> list) {
        if (null != list && list.size() > 0) {
            LocalMedia media = list.get(index);
            long bigFileId = media.getId();
            // Existing entries reuse the server ID and description loaded in loadAttachments and
            // take the current articleType as Col2.
            if (bigFileId > -1) {
                //已上传的媒体，直接拼接对应的json字符串
                try {
                    JSONObject json = new JSONObject();
                    json.put("ID", bigFileId);
                    json.put("DocumentNewsId", documentId);
                    json.put("SiteId", pageId);
                    json.put("Col1", media.getCustomData());
                    json.put("Col2", articleType);
                    // Entries before the last get a trailing comma; the final one is written
                    // without one and triggers the submit directly, bypassing the retry check in
                    // uploadNextAttachment.
                    if (index < lastIndex) {
                        bigFilesJson.append(json.toString()).append(",");
                        uploadMedia(index + 1, list);
                    } else {
                        bigFilesJson.append(json.toString());
                        submitArticle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //上传新的附件
                uploadAttachment(index, list);
            }
        } else {
            submitArticle();
        }
    }

    /**
     * Posts one new attachment with its site, sync flag and description. Images are sent as they
     * are or downscaled first, and videos are sent with their thumbnail when one exists. The
     * response callback records the result and always hands on to uploadNextAttachment.
     */
    private void uploadAttachment(final int index, final List<LocalMedia> list) {
        if (null != list && list.size() > 0) {
            LocalMedia media = list.get(index);
            int width = media.getWidth();
            int height = media.getHeight();
            String path = media.getPath();
            final String desc = media.getCustomData();
            HttpRequest request = new HttpRequest("https://api.example/apc/server/appfileupload.php", RequestMethod.POST);
            request.add("siteid", pageId);
            request.addString("syndata", syncFlag);
            request.addString("col1", desc);
            request.addString("bigfiletype", "0");
            FileBinary binary = null;
            switch (articleType) {
                case 12:
                    // GIFs are sent untouched, since re-encoding through a Bitmap would keep only
                    // one frame.
                    if (path.endsWith(".gif")) {
                        binary = new FileBinary(new File(path));
                    } else {
                        // Only the short edge is capped at 900, and the long-side bound grows with
                        // the aspect ratio. A 3000x2000 photo asks decodeScaled for 1350x900; a
                        // square 1200x1200 photo asks for 900x900; a 1600x800 photo is sent as it
                        // is.
                        int maxEdge = 900;
                        int shortEdge = height < width ? height : width;
                        if (shortEdge > maxEdge) {
                            int maxWidth = maxEdge;
                            int maxHeight = maxEdge;
                            if (width > height) {
                                maxWidth = maxEdge * width / height;
                            } else if (width < height) {
                                maxHeight = maxEdge * height / width;
                            }
                            Bitmap bitmap = BitmapUtils.decodeScaled(path, maxWidth, maxHeight);
                            if (null != bitmap) {
                                String newPath = ImageUtils.saveBitmap("XCZX", bitmap);
                                binary = new FileBinary(new File(newPath));
                            }
                        } else {
                            binary = new FileBinary(new File(path));
                        }
                    }
                    request.add("file", binary);
                    break;
                case 16:
                    // The video file is sent as stored, after the earlier compression for picked
                    // videos.
                    binary = new FileBinary(new File(path));
                    request.add("file", binary);
                    String thumbnailPath = media.getVideoThumbnailPath();
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        FileBinary binary2 = new FileBinary(new File(thumbnailPath));
                        request.add("thumbnail", binary2);
                    }
                    break;
            }
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSuccess()) {
                        String result = response.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.debug("---------附件-" + articleType + ",----上传结果：" + result);
                            try {
                                JSONObject json1 = new JSONObject(result);
                                String resultCode = json1.getString("code");
                                String msg = "";
                                if (json1.has("msg")) {
                                    msg = json1.getString("msg");
                                }
                                if ("yes".equals(resultCode)) {
                                    // The returned upload id replaces the local entry in the
                                    // attachment JSON; every new entry ends with a comma, which
                                    // submitArticle strips from the end.
                                    JSONObject json2 = json1.getJSONObject("data_back");
                                    String bigFileId = json2.getString("uploadileid");
                                    //拼接已上传的媒体信息，存入bigFilesJson中
                                    JSONObject attachmentJson = new JSONObject();
                                    attachmentJson.put("ID", bigFileId);
                                    attachmentJson.put("DocumentNewsId", documentId);
                                    attachmentJson.put("SiteId", siteIdText);
                                    attachmentJson.put("Col1", desc);
                                    attachmentJson.put("Col2", articleType);
                                    // The dialog shows the count including this upload out of
                                    // lastIndex + 1, for example 3 of 5 after the third success.
                                    if (null != subProgress) {
                                        subProgress.setProgress(uploadedCount + 1, lastIndex + 1);
                                    }
                                    bigFilesJson.append(attachmentJson.toString()).append(",");
                                    uploadedCount++;
                                } else {
                                    // Any non-yes code, unparsable reply, empty body or transport
                                    // failure counts as one failure and queues this entry for the
                                    // retry list.
                                    failedCount++;
                                    LogUtils.debug("--上传第" + (index + 1) + "个附件失败,code=" + resultCode + "msg=" + msg);
                                    failedList.add(list.get(index));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failedCount++;
                                LogUtils.debug("--上传第" + (index + 1) + "个附件失败,JSONException=" + e.getMessage());
                                failedList.add(list.get(index));
                            }
                        } else {
                            failedCount++;
                            LogUtils.debug("--上传第" + (index + 1) + "个附件失败,result=" + result);
                            failedList.add(list.get(index));
                        }
                    } else {
                        failedCount++;
                        LogUtils.debug("--上传第" + (index + 1) + "个附件失败,failed=" + response.getErrorMessage());
                        failedList.add(list.get(index));
                    }
                    // Runs after success and after failure alike, so one bad upload never stops
                    // the chain.
                    uploadNextAttachment(index, list);
                }
            });
        } else {
            submitArticle();
        }
    }

    /**
     * Moves to the next entry until lastIndex is reached. At the end, failures turn into a retry
     * prompt (tip 12) and no submit is sent; a round without failures submits the article.
     */
    private void uploadNextAttachment(int index, List<LocalMedia> list) {
        if (index < lastIndex) {
            int nextIndex = index + 1;
            LogUtils.debug("----续传第" + (nextIndex + 1) + "个附件");
            uploadMedia(nextIndex, list);
        } else {
            // retryList is reused across rounds, and failedList is emptied so the retry round
            // collects only its own failures.
            if (null != failedList && failedList.size() > 0) {
                if (null == retryList) {
                    retryList = new ArrayList<>();
                } else {
                    retryList.clear();
                }
                retryList.addAll(failedList);
                failedList.clear();
                // Set here so that a confirmed retry walks exactly the failed entries; for 2
                // failures it becomes 1.
                lastIndex = retryList.size() - 1;
                dismissSubProgress();
                //提示是否重传失败附件
                showTip(null, "附件上传成功" + uploadedCount + "个，失败" + failedCount + "个，是否需要重新上传失败附件？", 12);
            } else {
                LogUtils.debug("------附件上传完成--------");
                submitArticle();
            }
        }
    }

    /**
     * Sends the edited article with the current channel ids in the URL, the user and location
     * fields, the sign, the serial number and check code, and the collected attachments. A yes
     * reply clears the picker's cache files and shows tip 14; anything else shows tip 13.
     */
    private void submitArticle() {
        String subUrl = "https://api.example/view/?act=api&m=modify" + "&P=" + pageId + "&A=" + appId + "&C=" + classId;
        HttpRequest request = new HttpRequest(subUrl, RequestMethod.POST);
        request.addString("f_MainTitle", articleTitle);
        request.addString("f_HtmlCont", articleContent);
        request.add("ID", documentId);
        request.add("f_Int1", userId);
        request.addString("f_UserName", userName);
        request.addString("f_TrueName", realName);
        request.addString("f_Phone", phone);
        // Sent as "city,area" from the values located in initView.
        request.addString("f_String40", cityName + "," + areaName);
        request.addString("f_Address", addressText);
        request.addString("bigfiletype", "0");
        request.add("col2", articleType);
        request.addString("sign", sign);
        request.addString("LocalSN", localSerialNumber);
        request.addString("checkcode", checkCode);
        String bigFiles = bigFilesJson.toString();
        // Turns the comma-joined objects into a JSON array, stripping one trailing comma:
        // "{a},{b}," becomes "[{a},{b}]". With no attachments the field is an empty string.
        if (null != bigFiles && !TextUtils.isEmpty(bigFiles)) {
            bigFiles = "[" + (bigFiles.endsWith(",") ? bigFiles.substring(0, bigFiles.length() - 1) : bigFiles) + "]";
        } else {
            bigFiles = "";
        }
        String encodeString = StringUtils.encode(bigFiles);
        request.addString("bigfiles", encodeString);

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The progress dialog ends when the submit answers, whatever the outcome.
                dismissSubProgress();
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.debug("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode bc = BaseCode.fromJson(result, BaseCode.class);
                        if (null != bc) {
                            String resultCode = bc.getCode();
                            String msg = bc.getMsg();
                            if ("yes".equals(resultCode)) {
                                // The cache is cleared only after a confirmed save; tip 14's OK
                                // posts the success event and closes the screen.
                                PictureFileUtils.deleteAllCacheDirFile(EditMSActivity.this);
                                showTip(null, "请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
                            } else {
                                showTip(null, msg, 13);
                            }
                        } else {
                            showTip(null, "提交失败，请重试~", 13);
                        }
                    } else {
                        showTip(null, "提交失败，请重试~", 13);
                    }
                } else {
                    showTip(null, response.getErrorMessage(), 13);
                }
            }
        });
    }
}
