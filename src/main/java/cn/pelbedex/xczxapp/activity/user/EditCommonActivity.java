/*
 * Lets a signed-in user edit and republish an existing post with photo or video attachments, then
 * submits it to the server. initViews shows a loading dialog, reads page and upload settings, and
 * builds a device check code. It then fetches the post and its attachment list one after the other
 * to fill the form. Picked videos are compressed with ffmpeg on a worker thread and returned
 * through a Handler. Publishing walks mediaList by index: kept attachments are written straight
 * into resultBuilder, and new ones are uploaded one at a time, with a retry pass for failures.
 * submitArticle then posts the form with those entries as a JSON array, and the numeric mark on
 * the tip dialog picks what its buttons do next.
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
import com.luck.picture.lib.config.PictureConfig;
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
 * 发布图片-视频-文章
 */

public class EditCommonActivity extends BaseActivity {

    /**
     * Request codes for the video menu; images come back under PictureConfig.CHOOSE_REQUEST
     * instead, and onActivityResult branches on all three.
     */
    private static final int REQUEST_VIDEO_PICK = 701;
    private static final int REQUEST_VIDEO_RECORD = 801;

    /**
     * Channels and form field settings both come from the OpenPageData extra; either may stay
     * null, and the code using them checks for null or empty first.
     */
    private List<ChannelBean> channelList;
    private List<FormBean> formList;
    /**
     * checkCode is the MD5 of the native check code built in initViews; it is sent with localSn on
     * every submit.
     */
    private String checkCode;
    private String localSn;
    private String updateKey;

    private String successMsg;
    private String errorMsg;

    /**
     * Only one of these menus is ever shown for a page, picked by mediaType in popupShowListener;
     * item positions must match the switch cases in photoListener and videoListener.
     */
    private ActionSheetDialog photoMenu,videoMenu;
    private List<String> photoMenuItems,videoMenuItems;

    /**
     * One shared tip dialog is reused for every message; the int mark passed to showTipDialog
     * tells tipClickListener which follow-up to run.
     */
    private TipDialog tipDialog;
    private LoadingDialog loadingDialog;

    /**
     * Created on demand with lastIndex + 1 as its total and set to null when dismissed, so each
     * upload pass gets a new one sized to that pass.
     */
    private SubProgress uploadProgress;

    private NestedScrollView scrollView;
    private LinearLayout changeLayout;

    /**列表*/
    private RecyclerView recyclerView;
    /**
     * The adapter is handed mediaList again through updateMedias after every change, so list edits
     * must be followed by that call to show up.
     */
    private GridImageAdapter gridAdapter;
    /**显示的图片*/
    private List<LocalMedia> mediaList;
    /**
     * Counts for the current upload pass only; they feed the retry prompt and are reset to 0
     * before a retry or after a failed submit.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Collects media whose upload failed during a pass; at the end of the pass it is copied into
     * retryMediaList and cleared, so each retry pass starts it empty.
     */
    private List<LocalMedia> failedMediaList;
    private List<LocalMedia> retryMediaList;
    /**最后一个附件位置*/
    private int lastIndex = 0;

    /**上传成功的附件ID*/
    private StringBuffer resultBuilder = new StringBuffer();

    /**频道*/
    private LinearLayout typeLayout;
    /**
     * tipsText is always hidden here; channelText shows the chosen channel's name.
     */
    private TextView channelText, tipsText;
    /**
     * Built only on the first tap of the channel row, so it can still be null when the post
     * details arrive.
     */
    private ChannelPickerDialog channelPopup;
    /**
     * Publishing is refused while pid is negative; pid is also sent as siteid with each new upload
     * and as SiteId in its result entry.
     */
    private int pid = -1;//-1：未选择分类
    /**
     * aid and cid are always set together with pid from one ChannelBean and go into the submit URL
     * as A and C.
     */
    private int aid;
    private int cid;

    /**
     * Filled from UserUtils; if there is no stored user, userId and sign stay null and the
     * requests are still sent.
     */
    private UserInfo userInfo;
    private OpenPageData openPageData;
    private String userName = "";
    private String realName = "";
    private String userId;
    /**
     * sign and userId go with the detail, attachment and submit requests.
     */
    private String sign;
    private String phone;

    /**经纬度*/
    private String[] locationInfo;
    /**
     * Taken from the stored location array; the address is later overwritten by the post's own
     * address and by the location field when publishing.
     */
    private String latitude,longitude,address;
    private LinearLayout locationLayout;
    private MyEditText locationEdit;

    /**姓名手机号*/
    private EditText nameEdit, telEdit;
    /**用户信息布局*/
    private LinearLayout userLayout;
    /**用户信息分隔线*/
    private View userLine;

    /**标题*/
    private MyEditText titleEdit;
    /**内容*/
    private MyEditText contentEdit;
    /**
     * title and content are first filled from the server, then read back from the edit fields when
     * publish is tapped.
     */
    private String title;
    private String content;

    /**
     * Position of the chosen channel in channelList, used to preselect it in the picker.
     */
    private int channelIndex = 0;
    private String pageTitle;
    /**发布内容接口-分类参数*/
    private String contentAction;
    /**发布附件接口*/
    private String fileAction;

    /**
     * GET endpoints for the post's details and its attachment list, both called once from
     * initViews in that order.
     */
    private String viewAction;
    private String fileListAction;

    /**
     * In this code 12 takes the photo path and 16 the video path, both for the menu and for
     * uploads; it is also sent as col2. With up to 9 items, the gallery is asked for 9 minus the
     * current count.
     */
    private int mediaType = 12;
    private int maxSelectNum = 9;
    /**
     * Overwritten from page data and passed to the recorder as "timecount".
     */
    private int videoTimeLimit = 60;
    /**
     * Sent as ID on submit and as DocumentNewsId in every attachment entry.
     */
    private String documentId = "0";
    /**
     * siteId is used only as SiteId for attachments already on the server; new uploads use pid
     * instead.
     */
    private String siteId = "11";
    /**
     * Sent as syndata with each file upload.
     */
    private String syncData = "1";

    /**视屏压缩提示*/
    /**最大大小*/
    private int maxSizeMb = 0;
    /**警告大小*/
    private int warningSizeMb = 0;
    /**提示语*/
    private String maxSizeMsg = "";
    /**
     * Limits in megabytes, compared against byte counts as value * 1048576; without an upload
     * config both stay 0.
     */
    private String warningSizeMsg = "";
    /**选择视屏路径*/
    private String videoPath;
    /**视屏压缩后路径*/
    private String compressedVideoPath;
    /**
     * Video length in whole seconds; it sets the compress dialog's range, which the ffmpeg
     * listener advances in seconds.
     */
    private long videoDuration;
    private CompressProgressDialog compressProgressDialog;

    /**
     * Application-wide configuration; when it or its parts are missing, the defaults above stay in
     * place.
     */
    private ConfigureBean configBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }

    /**
     * The order matters: initDialogs must run first because it creates mediaList, which the
     * adapter below is built with. It also shows the loading dialog, which stays up until the
     * detail and attachment requests or the adapter's load callback dismiss it.
     */
    @Override
    protected void initViews() {

        initDialogs();

        // Without the "data" extra, every action URL stays null and the requests below are built
        // with a null URL.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openPageData = (OpenPageData) bundle.getSerializable("data");
            if (openPageData != null) {
                pageTitle = StringUtils.nonNull(openPageData.getPageTitle());
                mediaType = openPageData.getType();
                documentId = openPageData.getId();
                contentAction = openPageData.getContAction();
                fileAction = openPageData.getFileAction();
                viewAction = openPageData.getViewAction();
                fileListAction = openPageData.getFileList();
                successMsg = openPageData.getSuccessmsg();
                errorMsg = openPageData.getErrorssmsg();
                channelList = openPageData.getChannelList();
                formList = openPageData.getFormList();

                // Replaces the 60-second default with the page's value.
                videoTimeLimit = openPageData.getVideoTime();
            }
        }

        // With no upload config, maxSizeMb stays 0, so any picked video passes size >= 0 and is
        // rejected with maxSizeMsg before compression.
        configBean = MyApplication.get().getConfigure();
        if (configBean != null) {
            UploadBean uploadBean = configBean.getUploadBean();
            if (uploadBean != null) {
                maxSizeMb = uploadBean.getMaxSize();
                warningSizeMb = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            UpdateBean updateBean = configBean.getUpdateBean();
            if (updateBean != null){
                updateKey = updateBean.getKey();
            }
        }

        /**获取本地序列号*/
        localSn = DeviceUtils.getSerialNumber(EditCommonActivity.this);
        // The native input is the serial alone, or updateKey followed by the serial when a key is
        // configured. Its result is hashed with MD5 and sent with localSn on submit.
        String src = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            String key = updateKey;
            src = key + localSn;
        }
        String code = FFmpegNativeBridge.getCheckCode(src);
        String md5 = Md5Util.md5(code);
        checkCode = md5;

        // Stored login data; only these four values are copied, and phone comes later from the
        // post details.
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            sign = userInfo.getSign();
        }

        // Turns the toolbar's right button into the publish button; its clicks arrive in
        // onViewClick as common_toolbar_right.
        setCommonTitle(pageTitle);
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null,null,null);
        tvRight.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        changeLayout = (LinearLayout) findViewById(R.id.activity_add_change_layout);
        changeLayout.setVisibility(View.GONE);

        titleEdit = (MyEditText) findViewById(R.id.activity_add_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_content);
        locationLayout = (LinearLayout) findViewById(R.id.activity_add_location_layout);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_location);
        recyclerView = (RecyclerView) findViewById(R.id.activity_add_recyclerView);

        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        channelText = (TextView) findViewById(R.id.activity_add_type);
        tipsText = (TextView) findViewById(R.id.activity_add_tips);

        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);
        userLine = findViewById(R.id.activity_add_user_line);

        // The user block starts visible; applyFormConfig may hide it when both name and phone are
        // turned off.
        userLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);

        typeLayout.setOnClickListener(this);

        // Four columns; nested scrolling is off so the grid scrolls with the outer
        // NestedScrollView instead of on its own.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        gridAdapter = new GridImageAdapter(EditCommonActivity.this, mediaList, mediaType);
        recyclerView.setAdapter(gridAdapter);
        // The add listener opens the photo or video menu, and the load listener closes the loading
        // dialog once the adapter reports that its thumbnails loaded or failed.
        gridAdapter.setAddListener(popupShowListener);
        gridAdapter.setLoadListener(uploadCallback);

        // The array is read as address, longitude, latitude; only a non-empty length is checked
        // before reading indexes 1 and 2.
        locationInfo = UserUtils.getLocation(this);
        if (locationInfo != null && locationInfo.length > 0) {
            address = locationInfo[0];
            longitude = locationInfo[1];
            latitude = locationInfo[2];
        }

        /**当软键盘弹起时,布局刚好显示在键盘之上*/
        final View decorView = getWindow().getDecorView();
        // Sets the scroll view's bottom margin to the height hidden below the visible frame, which
        // the soft keyboard takes up. For example, a 2000 px root with the visible frame ending at
        // 1200 gives an 800 px margin. The inequality check stops requestLayout from retriggering
        // this listener without end.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int height = decorView.getRootView().getHeight() - r.bottom;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (layoutParams.bottomMargin != height) {
                    layoutParams.setMargins(0, 0, 0, height);
                    scrollView.requestLayout();
                }
            }
        });

        // Runs before the details arrive, so its default content and location text are later
        // replaced by the server's values.
        applyFormConfig();

        /**获取文章信息*/
        requestSubInfo();
    }

    /**
     * Fetches the post being edited. On code "yes" it fills the fields and chains
     * requestAttachments; every other outcome closes the loading dialog and shows a mark-11 tip,
     * whose OK button finishes the activity.
     */
    private void requestSubInfo() {
        HttpRequest request = new HttpRequest(viewAction, RequestMethod.GET);
        request.addText("sign", sign);
        request.add("userId", userId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.debug("------getSubInfo-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // getString throws when a key is missing, so a reply without code or
                            // msg lands in the catch block below as a generic failure.
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            if ("yes".equals(code)) {
                                JSONObject data = object.getJSONObject("data");
                                // Each of these fields must be present in data; a missing one
                                // throws and aborts the whole fill, including the attachment
                                // request.
                                title = data.getString("MainTitle");
                                content = data.getString("TextCont");
                                realName = data.getString("TrueName");
                                phone = data.getString("Phone");
                                address = data.getString("Address");

                                // getInt throws JSONException if a value is missing or not
                                // numeric, which ends in the generic failure tip.
                                int dataPid = data.getInt("PID");
                                int dataAid = data.getInt("AID");
                                int dataCid = data.getInt("CID");
                                // A channel is selected only when PID, AID and CID all match.
                                // Otherwise pid keeps its initial -1, aid and cid their 0, and the
                                // channel label is left unchanged.
                                if (channelList != null && channelList.size() > 0) {
                                    for (int i = 0; i < channelList.size(); i++) {
                                        ChannelBean bean = channelList.get(i);
                                        int beanPid = bean.getPID();
                                        int beanAid = bean.getAID();
                                        int beanCid = bean.getCID();
                                        if (beanPid == dataPid && beanAid == dataAid && beanCid == dataCid) {
                                            aid = beanAid;
                                            pid = beanPid;
                                            cid = beanCid;
                                            channelText.setText(bean.getChannelName());
                                            channelIndex = i;
                                            // The picker is usually still null here; when it is
                                            // built later it reads channelIndex, so the match is
                                            // still preselected.
                                            if (channelPopup != null) {
                                                channelPopup.setSelection(channelIndex);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // The fields are written only after channel matching; if matching
                                // threw, none of them would be filled.
                                titleEdit.setText(title);
                                contentEdit.setText(content);
                                locationEdit.setText(address);
                                nameEdit.setText(realName);
                                telEdit.setText(phone);

                                /**获取附件列表*/
                                requestAttachments();
                            } else {
                                dismissLoading();
                                // Falls back to a fixed failure text when the server gives an
                                // empty msg.
                                showTipDialog(null, TextUtils.isEmpty(msg) ? "获取失败" : msg, 11);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showTipDialog(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showTipDialog(null, "获取失败", 11);
                    }
                } else {
                    dismissLoading();
                    showTipDialog(null, response.getMessage(), 11);
                }
            }
        });
    }

    /**
     * Loads the post's current attachments into mediaList with their server IDs. uploadAttachment
     * treats any ID above -1 as already stored, so these are resubmitted as references rather than
     * uploaded again.
     */
    private void requestAttachments() {
        HttpRequest request = new HttpRequest(fileListAction, RequestMethod.GET);
        request.addText("sign", sign);
        request.add("userId", userId);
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
                                // A missing or empty "rel" means the post has no attachments; the
                                // adapter is still refreshed so the grid shows its add cell.
                                if (object.has("rel") && !TextUtils.isEmpty(object.getString("rel"))) {
                                    JSONArray array = object.getJSONArray("rel");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject thumb = array.getJSONObject(i);
                                        LocalMedia media = new LocalMedia();
                                        int id = thumb.getInt("ID");
                                        String path = thumb.getString("thumbfile");
                                        // Col1 holds each attachment's description; it is stored
                                        // as custom data and sent back as Col1 on submit.
                                        String des = thumb.getString("Col1");
                                        media.setId(id);
                                        media.setPath(path);
                                        media.setCustomData(des);
                                        mediaList.add(media);
                                    }
                                }
                                gridAdapter.updateMedias(mediaList, mediaType);

                                // With no attachments nothing will load, so the loading dialog is
                                // closed here; otherwise the adapter's onAllLoaded or onLoadFailed
                                // closes it.
                                if (mediaList == null || mediaList.size() == 0) {
                                    dismissLoading();
                                }
                            } else {
                                dismissLoading();
                                showTipDialog(null, msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showTipDialog(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showTipDialog(null, "获取失败", 11);
                    }
                } else {
                    dismissLoading();
                    showTipDialog(null, response.getMessage(), 11);
                }
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Besides the dialogs, this creates mediaList and failedMediaList, which later code uses
     * without null checks. retryMediaList is created only when the first failure occurs.
     */
    private void initDialogs() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        mediaList = new ArrayList<>();
        failedMediaList = new ArrayList<>();

        tipDialog = new TipDialog(EditCommonActivity.this, tipClickListener);

        photoMenuItems = new ArrayList<>();
        // Position 0 opens the camera and position 1 the gallery, matching photoListener.
        photoMenuItems.add("拍照");
        photoMenuItems.add("相册");
        photoMenu = new ActionSheetDialog(EditCommonActivity.this, R.style.transparentFrameWindowStyle, photoListener, photoMenuItems);

        videoMenuItems = new ArrayList<>();
        // Position 0 opens the recorder and position 1 the video picker, matching videoListener.
        videoMenuItems.add("拍摄");
        videoMenuItems.add("选择视频文件");
        videoMenu = new ActionSheetDialog(EditCommonActivity.this, R.style.transparentFrameWindowStyle, videoListener, videoMenuItems);
    }

    /**
     * reset clears what the previous message left before reuse, and an empty title falls back to
     * "提示". The mark sets the follow-up: 11 closes the page, 12 offers retry, 13 resets after a
     * failed submit, 14 reports success and 16 asks about a large video.
     */
    private void showTipDialog(CharSequence title, CharSequence tip, int mark) {
        if (tipDialog != null) {
            tipDialog.reset();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(tip);
            tipDialog.showWithTag(mark);
        }
    }

    /**
     * 根据表单配置，显示字段
     */
    private void applyFormConfig() {
        // Only control IDs f1 to f5 are acted on, and others are skipped. show == 1 means visible
        // and any other value hides the field, while a non-empty desc replaces the hint.
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                FormBean form = formList.get(i);
                String des = form.getDesc();
                int show = form.getShow();
                String id = form.getControlId();
                String defvalue = form.getDefaultval();
                if ("f1".equals(id)) {
                    //"标题"
                    if (show == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }
                    if (des != null && !TextUtils.isEmpty(des)) {
                        titleEdit.setHint(des);
                    }
                } else if ("f2".equals(id)) {
                    //"内容"
                    if (show == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }
                    if (des != null && !TextUtils.isEmpty(des)) {
                        contentEdit.setHint(des);
                    }
                    // Default text for the content field; requestSubInfo later overwrites it with
                    // the post's own content.
                    if (defvalue != null && !TextUtils.isEmpty(defvalue)) {
                        contentEdit.setText(defvalue);
                    }
                } else if ("f3".equals(id)) {
                    //"地址
                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (des != null && !TextUtils.isEmpty(des)) {
                        locationEdit.setHint(des);
                        // Prefilling depends on desc being exactly this text; any other desc
                        // leaves the location field empty.
                        if ("地理位置".equals(des)) {
                            locationEdit.setText(!TextUtils.isEmpty(address) ? address : "定位失败");
                        }
                    }
                } else if ("f4".equals(id)) {
                    //"姓名"
                    if (show == 1) {
                        // f4 and f5 both set the shared divider, so whichever comes later in
                        // formList decides it; for example f4 shown then f5 hidden leaves the
                        // divider hidden.
                        nameEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (des != null && !TextUtils.isEmpty(des)) {
                        nameEdit.setHint(des);
                    }
                } else if ("f5".equals(id)) {
                    //"电话"
                    if (show == 1) {
                        telEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        telEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (des != null && !TextUtils.isEmpty(des)) {
                        telEdit.setHint(des);
                    }
                }
            }
            // Checked after the loop, so the whole user block is hidden only when both name and
            // phone ended up hidden.
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开相册选择
     */
    private void openPictureGallery(int mediaType, int maxCount, boolean multiSelect, int reqCode) {
        PictureHelper.getInstance().openGallery2(EditCommonActivity.this, mediaType, maxCount, 0, multiSelect, reqCode);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_type_layout:
                // Without channels the tap does nothing, and since pid stays -1, publishing then
                // always stops at the category check.
                if (channelList != null && channelList.size() > 0) {
                    if (channelPopup == null) {
                        channelPopup = new ChannelPickerDialog<>(this, channelList, channelSelectListener);
                        channelPopup.setSelection(channelIndex);
                    }
                    channelPopup.show();
                }
                break;
            case R.id.common_toolbar_right:
                if (mediaList != null) {
                    LogUtils.debug("-------附件个数---------" + mediaList.size());
                }
                // The current field texts are read here, before the checks, and are the values
                // submitArticle later sends.
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phone = telEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                } else if (pid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                } else {
                    // lastIndex marks the last position the upload chain visits. With an empty
                    // list it keeps its old value, but uploadAttachment then goes straight to
                    // submitArticle.
                    if (mediaList != null && mediaList.size() > 0) {
                        lastIndex = mediaList.size() - 1;
                    }
                    showUploadProgress();
                    // The chain starts at index 0 of the full mediaList, so attachments already on
                    // the server are included as references in the same pass.
                    uploadAttachment(0, mediaList);
                }
                break;
            case R.id.common_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<LocalMedia> localMedias;
        // Cancelled or failed returns are ignored before any case is looked at.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                //选择图片结果回调
                LogUtils.debug("-----图片选择结果回调------");
                localMedias = PictureSelector.obtainSelectorList(data);
                if (localMedias != null && localMedias.size() > 0) {
                    for (LocalMedia picked : localMedias) {
                        // An ID of -1 marks a media item as new, so uploadAttachment uploads its
                        // file instead of referencing it.
                        picked.setId(-1);//新附件，上传时不当作已有的附件
                    }
                    mediaList.addAll(localMedias);
                    gridAdapter.updateMedias(mediaList, mediaType);
                }
                break;
            case REQUEST_VIDEO_RECORD:
                // The recorder returns the File under "file". Its first-frame thumbnail is saved
                // so it can be uploaded as "thumbnail" next to the video.
                File file = (File) data.getSerializableExtra("file");
                LocalMedia media = new LocalMedia();
                media.setId(-1);
                media.setPath(file.toString());
                Bitmap bitmap = StringUtils.getVideoThumbnail(file.toString());
                if (bitmap != null) {
                    String thumb = ImageUtils.saveBitmap("XCZX", bitmap);
                    media.setVideoThumbnailPath(thumb);
                }
                mediaList.add(media);
                gridAdapter.updateMedias(mediaList, mediaType);
                break;
            // Only the first picked video is used. Its size is checked before compression; for
            // example a 50 MB limit is 52428800 bytes, so a 60 MB file gets a mark-15 tip and is
            // never added.
            case REQUEST_VIDEO_PICK:
                //视屏选择结果回调
                LogUtils.debug("-----视频选择结果回调------");
                localMedias = PictureSelector.obtainSelectorList(data);
                if (localMedias != null && localMedias.size() > 0) {
                    LocalMedia localMedia = localMedias.get(0);
                    if (localMedia != null) {
                        videoPath = localMedia.getPath();
                        File videoFile = new File(videoPath);
                        long size = FileUtils.getFileSize(videoFile);
                        // LocalMedia gives the duration in milliseconds; dividing by 1000 gives
                        // whole seconds for the progress dialog.
                        videoDuration = localMedia.getDuration() / 1000;
                        LogUtils.debug("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                        if (size >= maxSizeMb * 1048576L) {
                            showTipDialog(null, maxSizeMsg, 15);
                        } else {
                            /**压缩视频*/
                            compressVideo();
                        }
                    }
                }
                break;
        }
    }

    /**压缩视频*/
    private Runnable compressRunnable = new Runnable() {
        // Runs on the thread started by compressVideo, so the blocking metadata read and the
        // ffmpeg run stay off the UI thread. It reports back only through compressHandler.
        @Override
        public void run() {
            // A fresh name in the app cache each run; the field is set before ffmpeg starts so the
            // handler can find the output.
            compressedVideoPath = AppConfig.getInstance().cacheDir + File.separator + FileNameUtils.createName() + ".mp4";
            //获取视屏宽高
            int width = 0, height = 0;
            // The first frame gives the video's pixel size. If it can't be read, height is left at
            // 0, which sends the run to the default-resolution branch below.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoPath);
                Bitmap bitmap = metadataRetriever.getFrameAtTime(0);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
                height = 0;
            } finally {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String[] commands;
            if (width > 0 && height > 0) {
                //判断视频宽高大小
                if (width > height && width > 640) {
                    height = 640 * height / width;
                    width = 640;
                    height = FFmpegUtils.checkSizeValue(height);
                } else if (width <= height && height > 640) {
                    width = 640 * width / height;
                    height = 640;
                    width = FFmpegUtils.checkSizeValue(width);
                }
                // ffmpeg's -s value in WIDTHxHEIGHT form, for example "640x360".
                String s = width + "x" + height;
                //自定义分辨率
                commands = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac",
                        "-s", s, "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart",
                        compressedVideoPath};
            } else {
                //默认分辨率
                commands = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac",
                        "-vf", "scale=-2:640", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags",
                        "faststart", compressedVideoPath};
            }

            // run blocks until ffmpeg finishes and returns a result code, which becomes the
            // message's what. The handler treats 0 as success and 1 as failure.
            int result = FFmpegNativeBridge.run(false, commands, compressListener);
            compressHandler.sendEmptyMessage(result);
        }
    };

    /**
     * Receives the processed time in seconds, the same unit as the dialog's range from
     * videoDuration.
     */
    private FFmpegProgressListener compressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            if (compressProgressDialog != null) {
                compressProgressDialog.setProgress(second);
            }
        }
    };

    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the activity
     * and handleMessage runs there, not on the compression thread. It does nothing once the
     * activity is destroyed.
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
                    //成功
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        File outputFile = new File(compressedVideoPath);
                        long fileSize = FileUtils.getFileSize(outputFile);
                        // Files between the two limits ask first. For example, with warning 30 and
                        // max 50, a 40 MB output shows a mark-16 tip whose OK adds it. Any size
                        // outside that range is added right away.
                        if (fileSize < maxSizeMb * 1048576L && fileSize >= warningSizeMb * 1048576L) {
                            //处于警告区间，提示
                            showTipDialog(null, warningSizeMsg, 16);
                        } else {
                            addCompressedVideo();
                        }
                    }
                    break;
                case 1:
                    //失败
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };

    /**
     * Setting the field to null makes the next compressVideo build a new dialog with the new
     * video's duration.
     */
    private void dismissCompressDialog() {
        if (compressProgressDialog != null) {
            compressProgressDialog.close();
            compressProgressDialog = null;
        }
    }

    /**
     * The dialog must be up before the thread starts, since the progress listener only updates an
     * existing dialog.
     */
    private void compressVideo() {
        if (compressProgressDialog == null) {
            compressProgressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressProgressDialog.show();

        if (compressRunnable != null) {
            compressHandler.removeCallbacks(compressRunnable);
        }
        new Thread(compressRunnable).start();
    }

    /**
     * Compressed videos are added as new media, with ID -1, so they are uploaded on publish; the
     * thumbnail is saved when a frame can be read.
     */
    private void addCompressedVideo() {
        LocalMedia media = new LocalMedia();
        media.setId(-1);
        media.setPath(compressedVideoPath);
        Bitmap bitmap = StringUtils.getVideoThumbnail(compressedVideoPath);
        if (bitmap != null) {
            String thumb = ImageUtils.saveBitmap("XCZX", bitmap);
            media.setVideoThumbnailPath(thumb);
        }
        mediaList.add(media);
        gridAdapter.updateMedias(mediaList, mediaType);
    }

    /**
     * Since dismissUploadProgress clears the field, the total is fixed from lastIndex at the start
     * of each pass.
     */
    private void showUploadProgress() {
        if (uploadProgress == null) {
            uploadProgress = new SubProgress(this, lastIndex + 1);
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
     * Walks the list one index at a time up to lastIndex. Items with an ID above -1 are written
     * straight into resultBuilder, then the walk recurses to the next index. New items go to
     * uploadAttachmentFile, whose async callback continues through onAttachmentUploaded. A null or
     * empty list skips straight to the submit.
     */
    private void uploadAttachment(int index, List<LocalMedia> files) {
        if (files != null && files.size() > 0) {
            /**当前正在上传的附件行数*/
            LocalMedia localMedia = files.get(index);
            long fileId = localMedia.getId();
            if (fileId > -1) {
                /**原有的附件不用上传*/
                try {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("ID", fileId);
                    fileObj.put("DocumentNewsId", documentId);
                    fileObj.put("SiteId", siteId);
                    fileObj.put("Col1", localMedia.getCustomData());
                    // Every entry but the last gets a trailing comma. When the last item is an
                    // existing one, its entry has none and the submit starts from here.
                    if (index < lastIndex) {
                        resultBuilder.append(fileObj.toString()).append(",");
                        index++;
                        uploadAttachment(index, files);
                    } else {
                        resultBuilder.append(fileObj.toString());
                        submitArticle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                uploadAttachmentFile(index, files);
            }
        } else {
            submitArticle();
        }
    }

    /**
     * Uploads one new attachment as a multipart POST tagged with pid, syndata and its description.
     * Whatever the outcome, onAttachmentUploaded is called so the chain moves on.
     */
    private void uploadAttachmentFile(final int index, final List<LocalMedia> files) {
        if (files != null && files.size() > 0) {
            LocalMedia localMedia = files.get(index);
            int width = localMedia.getWidth();
            int height = localMedia.getHeight();
            final String path = localMedia.getPath();
            final String des = localMedia.getCustomData();
            HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
            request.add("siteid", pid);
            request.addText("syndata", syncData);
            request.addText("col1", des);
            request.addText("bigfiletype", "0");
            switch (mediaType) {
                case 12:
                    FileBinary fileBinary = null;
                    // GIFs are sent as they are, so scaling can't drop their animation frames.
                    if (path.endsWith(".gif")) {
                        //gif图片不需要压缩
                        fileBinary = new FileBinary(new File(path));
                    } else {
                        //非gif图片需要压缩操作
                        //原始大小
                        int maxSize = width < height ? width : height;
                        if (maxSize > 900) {
                            int w = 900, h = 900;
                            if (width > height) {
                                w = width * 900 / height;
                                h = 900;
                            } else if (width < height) {
                                w = 900;
                                h = height * 900 / width;
                            } else {
                                w = h = 900;
                            }
                            Bitmap bitmap = BitmapUtils.decodeScaled(path, w, h);
                            if (bitmap != null) {
                                String outPath = ImageUtils.saveBitmap("XCZX", bitmap);
                                fileBinary = new FileBinary(new File(outPath));
                            }
                        } else {
                            fileBinary = new FileBinary(new File(path));
                        }
                    }
                    request.add("file", fileBinary);
                    break;
                // A video goes up with its saved first-frame thumbnail when one exists; other
                // mediaType values add no file.
                case 16:
                    FileBinary filePath = new FileBinary(new File(path));
                    request.add("file", filePath);

                    String thumbPath = localMedia.getVideoThumbnailPath();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        FileBinary thumbBinary = new FileBinary(new File(thumbPath));
                        request.add("thumbnail", thumbBinary);
                    }
                    break;
            }
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSuccess()) {
                        String result = response.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            LogUtils.debug("---------附件-" + mediaType + ",----上传结果：" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                String msg = "";
                                if (object.has("msg")) {
                                    msg = object.getString("msg");
                                }
                                if ("yes".equals(code)) {
                                    // The server's file ID replaces the local -1. Unlike kept
                                    // attachments, new entries carry pid as SiteId and mediaType
                                    // as Col2.
                                    JSONObject rel = object.getJSONObject("data_back");
                                    String fid = rel.getString("uploadileid");

                                    JSONObject resultObj = new JSONObject();
                                    resultObj.put("ID", fid);
                                    resultObj.put("DocumentNewsId", documentId);
                                    resultObj.put("SiteId", pid);
                                    resultObj.put("Col1", des);
                                    resultObj.put("Col2", String.valueOf(mediaType));

                                    // The progress is set before successCount is raised, so the
                                    // first success shows 1 of lastIndex + 1.
                                    if (uploadProgress != null) {
                                        uploadProgress.setProgress(successCount + 1, lastIndex + 1);
                                    }
                                    // A trailing comma is always added here, even for the last
                                    // item; submitArticle strips it.
                                    resultBuilder.append(resultObj.toString()).append(",");
                                    successCount++;
                                } else {
                                    // Each failure path counts the item and keeps it in
                                    // failedMediaList for the retry prompt, without stopping the
                                    // chain.
                                    failCount++;
                                    LogUtils.debug("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                    failedMediaList.add(files.get(index));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failCount++;
                                LogUtils.debug("--上传第" + (index + 1) + "个附件失败,JSONException=" + e.getMessage());
                                failedMediaList.add(files.get(index));
                            }
                        } else {
                            failCount++;
                            LogUtils.debug("--上传第" + (index + 1) + "个附件失败,result=" + result);
                            failedMediaList.add(files.get(index));
                        }
                    } else {
                        failCount++;
                        LogUtils.debug("--上传第" + (index + 1) + "个附件失败,failed=" + response.getMessage());
                        failedMediaList.add(files.get(index));
                    }
                    onAttachmentUploaded(index, files);
                }
            });
        } else {
            submitArticle();
        }
    }

    /**
     * 文章附件上传完成
     */
    private void onAttachmentUploaded(int index, List<LocalMedia> files) {
        /**判断文件是否上传完成*/
        if (index < lastIndex) {
            // Not yet at the last index, so the walk resumes at the next position; kept items
            // there are handled in the same call.
            int position = index + 1;
            LogUtils.debug("----续传第" + (position + 1) + "个附件");
            uploadAttachment(position, files);
        } else {
            /**附件上传完成，判断是否有上传失败*/
            if (failedMediaList != null && failedMediaList.size() > 0) {
                // At the end of a pass, failures are moved into retryMediaList and lastIndex is
                // reset to its last position, so a retry walks only those items from 0.
                // resultBuilder keeps the entries that already succeeded, so the final submit
                // includes both passes.
                if (retryMediaList == null) {
                    retryMediaList = new ArrayList<>();
                } else {
                    retryMediaList.clear();
                }
                /**有上传失败的文件，备份*/
                retryMediaList.addAll(failedMediaList);
                failedMediaList.clear();
                lastIndex = retryMediaList.size() - 1;

                dismissUploadProgress();
                showTipDialog(null, "附件上传成功" + successCount + "个，失败" + failCount + "个，是否需要重新上传失败附件？", 12);
            } else {
                LogUtils.debug("------附件上传完成--------");
                submitArticle();
            }
        }
    }

    /**
     * Sends the post with channel IDs in the URL and form fields in the body. Every response
     * closes the upload progress, then shows mark 14 on code "yes" and mark 13 otherwise.
     */
    private void submitArticle() {
        String url = contentAction + "&P=" + pid + "&A=" + aid + "&C=" + cid;
        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        request.addText("f_MainTitle", title);
        request.addText("f_HtmlCont", content);
        request.addText("ID", documentId);
        request.add("f_Int1", userId);
        request.addText("f_UserName", userName);
        request.addText("f_TrueName", realName);
        request.addText("f_Phone", phone);
        // String concatenation writes null as "null", so without a stored location this field is
        // sent as "null,null".
        request.addText("f_String40", longitude + "," + latitude);
        request.addText("f_Address", address);
        request.addText("bigfiletype", "0");
        request.add("col2", mediaType);
        request.addText("sign", sign);
        request.addText("LocalSN", localSn);
        request.addText("checkcode", checkCode);
        // Strips the trailing comma and wraps the rest as a JSON array. For example, "{a},{b},"
        // becomes "[{a},{b}]". With no attachments the field is an empty string, and the result is
        // passed through StringUtils.encode.
        String result = resultBuilder.toString();
        if (result != null && !TextUtils.isEmpty(result)) {
            //有上传的附件，做截取处理。
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            result = "[" + result + "]";
        } else {
            result = "";
        }
        request.addText("bigfiles", StringUtils.encode(result));
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                dismissUploadProgress();
                if (response.isSuccess()) {
                    String result = response.getResult();
                    LogUtils.debug("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode bean = BaseCode.fromJson(result, BaseCode.class);
                        if (bean != null) {
                            String code = bean.getCode();
                            String msg = bean.getMsg();
                            if ("yes".equals(code)) {
                                // On success the picture selector's cache directory is cleared
                                // before the success tip appears.
                                PictureFileUtils.deleteAllCacheDirFile(EditCommonActivity.this);
                                showTipDialog(null, successMsg, 14);
                            } else {
                                showTipDialog(null, msg, 13);
                            }
                        } else {
                            showTipDialog(null, errorMsg, 13);
                        }
                    } else {
                        showTipDialog(null, errorMsg, 13);
                    }
                } else {
                    showTipDialog(null, response.getMessage(), 13);
                }
            }
        });
    }

    /**
     * 弹窗按钮点击事件
     */
    private DialogClickListener tipClickListener = new DialogClickListener() {
        // The dialog is closed first, so each branch can open a new tip or progress dialog. Marks
        // with no case here only close it.
        @Override
        public void onDialogClick(View v, int mark) {
            tipDialog.close();
            switch (v.getId()) {
                case R.id.dialog_tip_ok:
                    switch (mark) {
                        case 11:
                            finish();
                            break;
                        // Starts a new pass over the failed items only; the counters are reset so
                        // the next prompt reports only this pass.
                        case 12:
                            /**重传文件*/
                            successCount = 0;
                            failCount = 0;
                            if (retryMediaList != null && retryMediaList.size() > 0) {
                                lastIndex = retryMediaList.size() - 1;
                            }
                            showUploadProgress();
                            uploadAttachment(0, retryMediaList);
                            break;
                        // Clears the counters, failure list and collected entries, so the next
                        // publish tap rebuilds everything from the full mediaList.
                        case 13:
                            /**文章提交失败,不做处理*/
                            failCount = 0;
                            successCount = 0;
                            if (failedMediaList != null && failedMediaList.size() > 0) {
                                failedMediaList.clear();
                            }
                            resultBuilder.setLength(0);
                            break;
                        // Other screens can react to the event through EventBus before this one
                        // closes.
                        case 14:
                            /**发布文章成功*/
                            EventBus.getDefault().post(new PublishSuccessEvent());
                            finish();
                            break;
                        // Confirms adding a compressed video that lies in the warning range;
                        // cancelling leaves it out of the list.
                        case 16:
                            //视频添加到列表
                            addCompressedVideo();
                            break;
                    }
                    break;
                case R.id.dialog_tip_cancel:
                    switch (mark) {
                        // Giving up on failed uploads closes the page without submitting, even if
                        // some attachments were uploaded.
                        case 12:
                            /**有失败附件时，选择放弃*/
                            successCount = 0;
                            failCount = 0;
                            failedMediaList.clear();
                            finish();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 附件加载状态回调
     */
    private LoadStateListener uploadCallback = new LoadStateListener() {
        // Called by the grid adapter when loading the existing attachment thumbnails ends.
        @Override
        public void onAllLoaded() {
            dismissLoading();
        }

        @Override
        public void onLoadFailed() {
            dismissLoading();
            // A thumbnail load failure uses mark 11, so its OK button closes the page.
            showTipDialog(null, "获取失败", 11);
        }
    };

    /**
     * 弹出相片菜单
     */
    private ActionSheetDialog.OptionItemListener photoListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    /**拍照*/
                    PictureHelper.getInstance().openCamera2(EditCommonActivity.this, SelectMimeType.ofImage(), 60, PictureConfig.CHOOSE_REQUEST);
                    break;
                case 1:
                    /**相册*/
                    openPictureGallery(SelectMimeType.ofImage(), (maxSelectNum - mediaList.size()), true, PictureConfig.CHOOSE_REQUEST);
                    break;
            }
        }
    };

    /**
     * 弹出视频菜单
     */
    private ActionSheetDialog.OptionItemListener videoListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    /**拍摄*/
                    Intent intent = new Intent(EditCommonActivity.this, RecordVideoActivity.class);
                    intent.putExtra("timecount", videoTimeLimit);
                    startActivityForResult(intent, REQUEST_VIDEO_RECORD);
                    break;
                case 1:
                    /**选择视频文件*/
                    openPictureGallery(SelectMimeType.ofVideo(), (maxSelectNum - mediaList.size()), false, REQUEST_VIDEO_PICK);
                    break;
            }
        }
    };

    /**
     * 点击加号显示菜单
     */
    private AdapterActionListener popupShowListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            // Any mediaType other than 12 or 16 opens neither menu.
            if (mediaType == 12) {
                if (!photoMenu.isShowing()) {
                    photoMenu.show();
                }
            } else if (mediaType == 16) {
                if (!videoMenu.isShowing()) {
                    videoMenu.show();
                }
            }
        }
    };

    /**
     * 选择频道回调
     */
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            // Fields are updated only when the picked position or any of its IDs differ from the
            // current ones. The picker is closed in every case.
            ChannelBean picked = channelList.get(position);
            if (channelIndex != position || pid != picked.getPID() || aid != picked.getAID() || cid != picked.getCID()) {
                channelIndex = position;
                ChannelBean bean = channelList.get(position);
                channelText.setText(bean.getChannelName());
                aid = bean.getAID();
                pid = bean.getPID();
                cid = bean.getCID();
                channelPopup.setSelection(channelIndex);
            }
            if (channelPopup != null && channelPopup.isShowing()) {
                channelPopup.dismiss();
            }
        }
    };
}
