/*
 * Activity for editing an existing document made of a title, body text, location, contact fields,
 * a grid of images and one video, driven by an OpenPageData passed in the intent. initData reads
 * the page settings, builds the views, applies the per-field form rules and then loads the
 * document with loadSubInfo, which on success goes on to loadAttachments. New images come from the
 * camera or gallery. A gallery video is compressed on a worker thread whose exit code reaches
 * messageHandler, which then opens SelectCoverActivity; the finished video returns through an
 * EventBus event. Publishing is a callback chain: uploadAttachment walks the image list by index
 * up to lastIndex and adds a JSON entry per kept file to uploadedJson, uploadNextAttachment either
 * offers a retry of failed files or moves on, uploadVideo handles the single video, and submitPage
 * posts the fields with the collected entries. Each TipDialog carries a type number that
 * dialogActionListener maps to the follow-up action.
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
import cn.pelbedex.xczxapp.listener.LoadStateListener;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides getLayoutId, initData and onViewClick from BaseActivity and uses its tvRight,
 * setCommonTitle and request helpers; most state lives in fields shared by the upload callbacks.
 */
public class EditMixedActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private MyEditText titleEdit, contentEdit;
    private MyEditText locationEdit;
    private RecyclerView recyclerView;
    private ImageView videoThumb, videoDeleteButton;
    private MyEditText videoNameEdit;
    private TextView channelText, tipsText;
    private EditText nameEdit, telEdit;
    private LinearLayout typeLayout, userLayout, locationLayout;
    private View userLine;

    /**
     * Page type from OpenPageData; it is given to the grid adapter and sent as Col2 in every
     * attachment entry and as col2 in the final submission.
     */
    private int pageType = 0;
    // 视频最大时长
    private int maxVideoSeconds = 60;
    /**
     * Caps the image grid; the gallery is asked for only the free slots, e.g. 9 minus 4 images
     * already shown leaves 5.
     */
    private int maxImageCount = 9;


    /**
     * Holds server attachments (id taken from the server) and newly picked media (id set to -1);
     * uploadAttachment uses that id to decide between reusing an entry and uploading a file.
     */
    private List<LocalMedia> imageList;
    private GridImageAdapter imageAdapter;
    /**
     * Id of the document being edited, replaced from the page data; sent as DocumentNewsId in each
     * attachment entry and as ID in the submission.
     */
    private String documentId = "0";
    private OpenPageData pageData;
    private String defaultCode = "11";
    /**
     * Sent as syndata with every file upload request.
     */
    private String syncData = "1";
    private String deviceId;
    private String appKey;
    /**
     * MD5 of the native check code built in initData from the app key and device id; sent with the
     * submission as checkcode.
     */
    private String checkCode;

    private LoadingDialog loadingDialog;
    private TipDialog tipDialog;

    private ActionSheetDialog imageSheet, videoSheet;
    private List<String> imageOptions, videoOptions;

    /**
     * Counted during one upload pass and shown in the retry prompt; the dialog actions reset both
     * before a new pass.
     */
    private int successCount = 0, failCount = 0;
    /**
     * Index of the last item of the list now being uploaded; the recursion stops there, and
     * lastIndex + 1 is the image count used for the progress total.
     */
    private int lastIndex = 0;
    /**
     * failedList gathers items that failed during a pass; at the end of the pass they are moved
     * into retryList, which is the list the next pass walks, so failedList can start empty again.
     */
    private List<LocalMedia> failedList, retryList;
    /**
     * Comma-terminated JSON objects, one per attachment that will belong to the document;
     * submitPage strips the last comma and wraps the text in brackets.
     */
    private StringBuffer uploadedJson = new StringBuffer();

    /**
     * Selected channel ids; all three go into the submit URL as P, A and C, and pid also serves as
     * SiteId or siteid for attachments.
     */
    private int pid, aid, cid;
    private UserInfo userInfo;
    private List<ChannelBean> channelList;
    /**
     * Built on the first tap of the channel row and dropped after every selection, so the next tap
     * builds a new one at channelIndex.
     */
    private ChannelPickerDialog channelPopup;
    private int channelIndex = 0;
    // 成功和失败消息
    private String successMsg, errorMsg;
    private SubProgress subProgress;
    // 标题
    private String pageTitle;
    // 提交文档的action
    private String contentAction;
    // 上传文件的action
    private String fileAction;
    //获取文档的action
    private String viewAction;
    /**
     * URL that returns the document's attachment list, read by loadAttachments.
     */
    private String fileListAction;


    /**
     * Taken from the stored user info and sent with both loads and the submission.
     */
    private String sign;
    private String userId;
    private String userName = "";
    private String realName = "";
    private String address;
    private String districtName;
    private String cityName;

    private ConfigureBean configure;
    private List<FormBean> formList;
    /**
     * Sizes are in megabytes and are compared against byte counts multiplied by 1048576; both stay
     * 0 when the app has no upload configuration.
     */
    private int maxSizeMb = 0, warningSizeMb = 0;
    private String maxSizeMsg = "", warningSizeMsg = "";
    /**
     * -1 means no crop; initData turns a 0 width or height into 640 or 480 and turns on cropping
     * when both values are zero or more.
     */
    private int imageWidth = -1, imageHeight = -1;
    private boolean cropEnabled = false;
    /**
     * Set at publish time when the video has a local file, so the progress total counts one extra
     * file; cleared when the video is deleted.
     */
    private boolean coverNeeded = false;
    /**
     * Either the server video built in loadAttachments (server id, domain plus path) or the one
     * delivered by onMessageEvent.
     */
    private CircleAttachmentEntiy videoMedia;
    /**
     * Path of the gallery video that compressTask reads.
     */
    private String localVideoPath;
    private String mainTitle;
    private String textContent;
    private String phone;

    /**
     * Position 0 opens the camera and position 1 the gallery; the order must match imageOptions,
     * and both use request code 188, which onActivityResult handles.
     */
    private ActionSheetDialog.OptionItemListener imageSelectListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    PictureHelper.getInstance().openCamera2(EditMixedActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1:
                    // Only the remaining slots can be picked, so the grid never exceeds
                    // maxImageCount through the gallery.
                    openGallery7(SelectMimeType.ofImage(), maxImageCount - imageList.size(), cropEnabled, 188);
                    break;
            }
        }
    };

    /**
     * Position 0 records a video with request code 801 and position 1 picks one file from the
     * gallery with request code 701; the order matches videoOptions.
     */
    private ActionSheetDialog.OptionItemListener videoSelectListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(EditMixedActivity.this, RecordVideoActivity.class);
                    // The recorder gets the time limit read from the page data.
                    intent.putExtra("timecount", maxVideoSeconds);
                    startActivityForResult(intent, 801);
                    break;
                case 1://相册获取视频
                    //获取视频文件
                    openGallery7(SelectMimeType.ofVideo(), 1, true, 701);
                    break;
            }
        }
    };

    /**
     * Handles both buttons of the shared TipDialog; the type passed to showTip selects the action,
     * and the dialog is closed before any action runs.
     */
    private DialogClickListener dialogActionListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int type) {
            tipDialog.close();
            switch (v.getId()) {
                case R.id.dialog_tip_ok:
                    switch (type) {
                        case 11://关闭页面
                            finish();
                            break;
                        case 12://上传附件有失败，继续或者重新上传
                            // Retry of failed images: counters restart and lastIndex points at the
                            // end of retryList, which uploadNextAttachment filled, so the new pass
                            // covers only the failed files.
                            successCount = 0;
                            failCount = 0;
                            if (retryList != null && retryList.size() > 0) {
                                lastIndex = retryList.size() - 1;
                            }
                            showSubProgress();
                            uploadAttachment(0, retryList);
                            break;
                        case 13://提交数据有失败，继续或者重新上传
                            // After a failed submission the counters, failed list and JSON buffer
                            // are emptied, so the next publish tap rebuilds every entry from index
                            // 0 without duplicates.
                            failCount = 0;
                            successCount = 0;
                            if (failedList != null && failedList.size() > 0) {
                                failedList.clear();
                            }
                            uploadedJson.setLength(0);
                            break;
                        case 14://提交数据成功，关闭页面
                            finish();
                            break;
                        case 16:
                            // Confirmation that a compressed video inside the warning size may
                            // still be used; it goes on to cover selection.
                            openCoverSelect();
                            break;
                        case 26:
                            // Retries only the video; the image entries already in uploadedJson
                            // are kept and submitted with it.
                            uploadVideo();
                            break;
                    }
                    break;
                case R.id.dialog_tip_cancel:
                    // Declining a retry of images or video drops the counters and failed items and
                    // closes the page.
                    if (type == 12 || type == 26) {
                        successCount = 0;
                        failCount = 0;
                        failedList.clear();
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Adapter callback for image loading; when there are images, the loading dialog opened in
     * initDialogs is closed here rather than in loadAttachments.
     */
    private LoadStateListener loadStateListener = new LoadStateListener() {
        @Override
        public void onAllLoaded() {
            dismissLoading();
        }

        @Override
        public void onLoadFailed() {
            dismissLoading();
            // Type 11 closes the page on OK, so a grid that fails to load ends the edit.
            showTip(null, "获取失败", 11);
        }
    };

    /**
     * Tapping the add cell of the grid opens the image source sheet, guarded so a second tap does
     * not show it twice.
     */
    private AdapterActionListener pickerClickListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (!imageSheet.isShowing()) {
                imageSheet.show();
            }
        }
    };

    /**
     * GETs viewAction with sign and userId; on a "yes" code it fills the fields, selects the
     * matching channel and then calls loadAttachments, so the loading dialog stays open across
     * both requests. Every failure closes the loading dialog and shows a type 11 tip, which closes
     * the page.
     */
    private void loadSubInfo() {

        HttpRequest request = new HttpRequest(viewAction, RequestMethod.GET);
        request.addString("sign", sign);
        request.addParam("userId", userId);

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String result = response.getResult();
                    LogUtils.debug("------getSubInfo-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws when code or msg is missing, which lands in the
                            // JSONException branch below.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            if ("yes".equals(code)) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                mainTitle = jsonData.getString("MainTitle");
                                textContent = jsonData.getString("TextCont");
                                realName = jsonData.getString("TrueName");
                                phone = jsonData.getString("Phone");
                                address = jsonData.getString("Address");
                                //分类
                                int pid = jsonData.getInt("PID");
                                int aid = jsonData.getInt("AID");
                                int cid = jsonData.getInt("CID");

                                //设置标题和分类
                                if (channelList != null && channelList.size() > 0) {
                                    for (int i = 0; i < channelList.size(); i++) {
                                        ChannelBean channelBean = channelList.get(i);
                                        int cpid = channelBean.getPID();
                                        int caid = channelBean.getAID();
                                        int ccid = channelBean.getCID();
                                        if (cpid == pid && caid == aid && ccid == cid) {
                                            EditMixedActivity.this.aid = caid;
                                            EditMixedActivity.this.pid = cpid;
                                            EditMixedActivity.this.cid = ccid;
                                            channelText.setText(channelBean.getChannelName());
                                            channelIndex = i;
                                            // The picker may not exist yet because it is built on
                                            // the first tap; when it does, its selection follows
                                            // the loaded channel.
                                            if (channelPopup != null) {
                                                channelPopup.setSelection(channelIndex);
                                            }
                                            break;
                                        }
                                    }
                                }

                                titleEdit.setText(mainTitle);
                                contentEdit.setText(textContent);
                                locationEdit.setText(address);
                                nameEdit.setText(realName);
                                telEdit.setText(phone);

                                // Attachments are requested only after the document fields have
                                // loaded.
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
                    showTip(null, response.getError(), 11);
                }
            }
        });
    }


    /**
     * GETs fileListAction with sign and userId and reads the rel array: an entry with Ext "mp4"
     * becomes videoMedia, any other entry becomes an image LocalMedia keeping the server ID, the
     * thumbnail as its path and Col1 as its description. Errors close loading and show a type 11
     * tip.
     */
    private void loadAttachments() {
        HttpRequest request = new HttpRequest(fileListAction, RequestMethod.GET);
        request.addString("sign", sign);
        request.addParam("userId", userId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String result = response.getResult();
                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.debug("------getFujian---------" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            if ("yes".equals(code)) {
                                // The array is read only when the rel key exists and its text is
                                // not empty; otherwise the image list stays as it is and the
                                // adapter is still refreshed.
                                boolean has = jsonObject.has("rel");
                                if (has) {
                                    String rel = jsonObject.getString("rel");
                                    if (!TextUtils.isEmpty(rel)) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("rel");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jData = jsonArray.getJSONObject(i);
                                            String ext = jData.getString("Ext");
                                            int id = jData.getInt("ID");
                                            String thumbfile = jData.getString("thumbfile");
                                            String col1 = jData.getString("Col1");

                                            // Each mp4 entry replaces videoMedia, so with several
                                            // only the last one is kept.
                                            if ("mp4".equals(ext)) {
                                                //视频
                                                videoMedia = new CircleAttachmentEntiy();
                                                videoMedia.setId(id);
                                                videoMedia.setCover_Thumbs(thumbfile);
                                                videoDescription = col1;

                                                //mp4文件，即为视频
                                                String domain = jData.getString("Domain");
                                                String path = jData.getString("Path");
                                                // The full address is the Domain value followed by
                                                // the Path value.
                                                videoMedia.setPath(domain + path);

                                                //描述
                                                videoNameEdit.setText(videoDescription);

                                                //删除按钮
                                                videoDeleteButton.setVisibility(View.VISIBLE);

                                                //封面
                                                if (!TextUtils.isEmpty(thumbfile)) {
                                                    // No disk cache, so the cover is fetched again each
                                                    // time; the default icon covers both the loading and
                                                    // the error state.
                                                    RequestOptions requestOptions = new RequestOptions()
                                                            .placeholder(R.mipmap.icon_default)
                                                            .error(R.mipmap.icon_default)
                                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .centerCrop();
                                                    Glide.with(EditMixedActivity.this)
                                                            .asBitmap()
                                                            .load(thumbfile)
                                                            .apply(requestOptions)
                                                            .listener(new RequestListener<Bitmap>() {
                                                                @Override
                                                                public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                                                    // Returning false lets the error drawable still be
                                                                    // shown; the tip is type 11, so confirming it closes
                                                                    // the page.
                                                                    showTip(null, "获取失败", 11);
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                                                    return false;
                                                                }
                                                            })
                                                            .into(videoThumb);
                                                }
                                            } else {
                                                //其他文件为图片
                                                LocalMedia localMedia = new LocalMedia();
                                                localMedia.setId(id);
                                                localMedia.setPath(thumbfile);
                                                localMedia.setCustomData(col1);
                                                imageList.add(localMedia);
                                            }
                                        }
                                    }
                                }

                                // The adapter gets the same list instance, and pageType with it.
                                imageAdapter.updateMedias(imageList, pageType);

                                //关闭loading
                                if (imageList == null || imageList.size() == 0) {
                                    dismissLoading();
                                }
                            } else {
                                dismissLoading();
                                showTip(null, msg, 11);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showTip(null, "获取失败", 11);
                        }
                    } else {
                        dismissLoading();
                        showTip(null, "获取失败", 11);
                        return;
                    }
                } else {
                    dismissLoading();
                    showTip(null, response.getError(), 11);
                    return;
                }
            }
        });
    }

    /**
     * Checked first because several failure paths call it, possibly after the dialog was already
     * dismissed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog that stays up until the document loads, and creates the lists the
     * adapter and upload chain rely on, so it must run before the adapter is built in initData.
     */
    private void initDialogs() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        imageList = new ArrayList<>();
        failedList = new ArrayList<>();
        tipDialog = new TipDialog(this, dialogActionListener);
        imageOptions = new ArrayList<>();
        // The order of these labels sets the positions read by imageSelectListener: 0 camera, 1
        // gallery.
        imageOptions.add("拍照");
        imageOptions.add("相册");
        imageSheet = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, imageSelectListener, imageOptions);

        videoOptions = new ArrayList<>();
        // The order sets the positions read by videoSelectListener: 0 record, 1 gallery file.
        videoOptions.add("拍摄");
        videoOptions.add("选择视频文件");
        videoSheet = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoSelectListener, videoOptions);
    }

    /**
     * Opens the dialog, uses the default title when none is given, and stores the type that
     * dialogActionListener later reads; does nothing if the dialog has not been built.
     */
    private void showTip(CharSequence title, CharSequence msg, int type) {
        if (tipDialog != null) {
            tipDialog.open();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(msg);
            tipDialog.setType(type);
        }
    }

    /**
     * 根据配表置动态设置控件显隐状态
     */
    private void applyFormConfig() {
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                FormBean formBean = formList.get(i);
                String desc = formBean.getDesc();
                int show = formBean.getShow();
                String controlId = formBean.getControlId();
                String defaultval = formBean.getDefaultval();
                if ("f1".equals(controlId)) {//标题
                    if (show == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        titleEdit.setHint(desc);
                    }
                } else if ("f2".equals(controlId)) {//内容
                    if (show == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        contentEdit.setHint(desc);
                    }
                    // This default text is set before loadSubInfo returns, so the loaded document
                    // content replaces it.
                    if (defaultval != null && !TextUtils.isEmpty(defaultval)) {
                        contentEdit.setText(defaultval);
                    }
                } else if ("f3".equals(controlId)) {//位置

                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }

                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        locationEdit.setHint(desc);
                        // Only when the description equals this literal is the location field
                        // filled, using the address read from UserUtils in initData before this
                        // method runs, or a fallback text when none is stored.
                        if ("地理位置".equals(desc)) {
                            locationEdit.setText(!TextUtils.isEmpty(address) ? address : "定位失败");
                        }
                    }
                } else if ("f4".equals(controlId)) {//姓名
                    if (show == 1) {
                        nameEdit.setVisibility(View.VISIBLE);
                        // userLine is shared by name and phone, so whichever of f4 or f5 comes
                        // later in the list decides its visibility; f4 shown then f5 hidden ends
                        // with the line hidden.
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

            // The whole contact block is hidden only when both fields are hidden, and this check
            // runs only when there is at least one rule.
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the video event handled by onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread. A received video replaces the current one and shows its cover, or
     * its first capture when there is no cover, and makes the delete button visible; a null event
     * clears videoMedia without touching the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleAttachmentEntiy mediaBean) {
        this.videoMedia = mediaBean;
        if (videoMedia != null) {
            String coverPath = videoMedia.getCover_Thumbs();
            ImageLoader.load(this, !TextUtils.isEmpty(coverPath) ? coverPath : videoMedia.getVideoCapture1(), videoThumb, null);
            videoDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_mixed;
    }

    /**
     * Order matters: lists and dialogs first, then page data, upload limits and check code, user
     * info, views and adapter, stored location, the keyboard listener, the default channel, the
     * form rules that read address, and finally the document load.
     */
    @Override
    protected void initData() {

        initDialogs();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The page settings arrive as a serialized OpenPageData under the data key; without it
            // every setting keeps its field default.
            pageData = (OpenPageData) bundle.getSerializable("data");
            if (pageData != null) {
                pageTitle = StringUtils.nonNull(pageData.getPageTitle());
                pageType = pageData.getType();
                documentId = pageData.getId();
                contentAction = pageData.getContAction();
                fileAction = pageData.getFileAction();
                viewAction = pageData.getViewAction();
                fileListAction = pageData.getFileList();
                successMsg = pageData.getSuccessmsg();
                errorMsg = pageData.getErrorssmsg();
                maxVideoSeconds = pageData.getVideoTime();

                channelList = pageData.getChannelList();
                formList = pageData.getFormList();

                imageWidth = pageData.getImgWidth();
                imageHeight = pageData.getImgHeight();

                // Example: a server size of 0 by 0 becomes 640 by 480 and turns cropping on; a
                // width of -1 leaves cropping off.
                if (imageWidth == 0) imageWidth = 640;
                if (imageHeight == 0) imageHeight = 480;

                if (imageWidth > -1 && imageHeight > -1) {
                    cropEnabled = true;
                }
            }
        }

        // Upload size limits and messages come from the app-wide configuration, and so does the
        // key used in the check code.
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
                appKey = updateBean.getKey();
            }
        }

        deviceId = DeviceUtils.getDeviceId(this);
        // With an app key the source is key followed by device id, otherwise the device id alone;
        // the native result is hashed with MD5.
        String codeSrc = !TextUtils.isEmpty(appKey) ? appKey + deviceId : deviceId;
        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(codeSrc));


        // realName and phone start from the logged-in user and are overwritten by the loaded
        // document and again by the form fields at publish.
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            phone = userInfo.getPhone();
            sign = userInfo.getSign();
        }

        setCommonTitle(pageTitle);

        // The right toolbar item becomes the publish button; its click reaches onViewClick as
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
        videoThumb = (ImageView) findViewById(R.id.activity_add_video);
        videoDeleteButton = (ImageView) findViewById(R.id.activity_add_video_del);
        videoNameEdit = (MyEditText) findViewById(R.id.activity_add_video_et);

        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        channelText = (TextView) findViewById(R.id.activity_add_type);

        tipsText = (TextView) findViewById(R.id.activity_add_tips);

        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);
        userLine = findViewById(R.id.activity_add_user_line);
        userLayout.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);


        videoThumb.setOnClickListener(this);
        videoDeleteButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        // Four columns; nested scrolling is turned off so the grid scrolls with the outer
        // NestedScrollView.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);

        // The adapter shares the imageList instance, so adding to the list and calling
        // updateMedias keeps both in step.
        imageAdapter = new GridImageAdapter(this, imageList, pageType);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setAddListener(pickerClickListener);
        imageAdapter.setLoadListener(loadStateListener);


        //定位数据
        String[] location = UserUtils.getLocation(this);
        // The stored location holds address, district and city in positions 0, 1 and 2; district
        // and city are later joined into f_String40.
        if (location != null && location.length > 0) {
            address = location[0];
            districtName = location[1];
            cityName = location[2];
        }

        //监听软键盘显示
        final View decorView = getWindow().getDecorView();

        // Keeps the scroll view above the soft keyboard by giving it a bottom margin equal to the
        // covered part of the window. For example, a root height of 1920 and a visible bottom of
        // 1100 give a margin of 820; when the visible frame reaches the bottom the margin is 0.
        // This runs on every layout pass; only a changed margin asks for a new one.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                int keyboardHeight = screenHeight - rect.bottom;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();

                if (params.bottomMargin != keyboardHeight) {
                    params.setMargins(0, 0, 0, keyboardHeight);

                    scrollView.requestLayout();
                }
            }
        });

        // The first channel is the default until loadSubInfo finds the document's own channel.
        if (channelList != null && channelList.size() > 0) {
            if (channelList.size() > 0) {
                ChannelBean channelBean = channelList.get(channelIndex);
                channelText.setText(channelBean.getChannelName());
                pid = channelBean.getPID();
                aid = channelBean.getAID();
                cid = channelBean.getCID();
            }
        }

        // Runs after the location is read so the location rule can show the address.
        applyFormConfig();

        //加载子元素信息
        loadSubInfo();
    }

    /**
     * PictureHelper receives the inverted crop flag and a fixed 0 as its fourth argument; the
     * request code comes back to onActivityResult.
     */
    private void openGallery7(int type, int maxSelectNum, boolean enableCrop, int chooseRequest) {
        PictureHelper.getInstance().openGallery2(EditMixedActivity.this, type, maxSelectNum, 0, !enableCrop, chooseRequest);
    }

    /**
     * Handles the channel row, the video cover, the delete button and both toolbar items.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    // The picker is built lazily at the stored index; channelSelectListener drops
                    // it again after each choice.
                    if (channelPopup == null) {
                        channelPopup = new ChannelPickerDialog<>(this, channelList, channelSelectListener);
                        channelPopup.setSelection(channelIndex);
                    }
                    channelPopup.show();
                }
                break;
            case R.id.activity_add_video://选择视频
                if (!videoSheet.isShowing()) {
                    videoSheet.show();
                }
                break;
            case R.id.activity_add_video_del://删除视频
                // Removes the video from the page only; nothing is sent to the server until
                // publish, and with videoMedia null uploadVideo goes straight to submitPage.
                videoMedia = null;
                coverNeeded = false;
                videoDescription = "";
                videoNameEdit.setText("");
                videoThumb.setImageResource(R.mipmap.icon_video_pub_add);
                videoDeleteButton.setVisibility(View.GONE);
                break;
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                //上传参数
                if (imageList != null) {
                    LogUtils.debug("-------附件个数---------" + imageList.size());
                }

                // Field text is copied into members because submitPage and the upload callbacks
                // read the members, not the views.
                mainTitle = titleEdit.getText().toString();
                textContent = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phone = telEdit.getText().toString();
                videoDescription = videoNameEdit.getText().toString();
                if (videoMedia != null && !TextUtils.isEmpty(videoMedia.getFilePath())) {
                    coverNeeded = true;
                }

                // The title is required and its hint is used in the message; a negative cid means
                // no channel was set.
                if (TextUtils.isEmpty(mainTitle)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                    return;
                } else if (cid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                    return;
                }

                // lastIndex is taken from the full image list; for an empty list uploadAttachment
                // skips straight to the video.
                if (imageList != null && imageList.size() > 0) {
                    lastIndex = imageList.size() - 1;
                }
                showSubProgress();
                uploadAttachment(0, imageList);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and recordings are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188: //图库选择结果回调
                    LogUtils.debug("-----图片选择结果回调------");
                    List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                    if (result != null && result.size() > 0) {
                        for (LocalMedia picked : result) {
                            // Marking new picks with id -1 makes uploadAttachment send their files
                            // instead of reusing a server entry.
                            picked.setId(-1);//新附件，上传时不当作已有的附件
                        }
                        imageList.addAll(result);
                        imageAdapter.updateMedias(imageList, pageType);
                    }
                    break;
                case 701://视频选择结果回调
                    LogUtils.debug("-----视频选择结果回调------");
                    List<LocalMedia> results = PictureSelector.obtainSelectorList(data);
                    if (results != null && results.size() > 0) {
                        LocalMedia media = results.get(0);
                        if (media != null) {
                            localVideoPath = media.getPath();
                            long videoFileSize = FileUtils.getFileSize(new File(localVideoPath));//视频文件大小
                            // Duration comes in milliseconds and is kept in whole seconds, e.g.
                            // 45300 becomes 45; the compress dialog is sized with it.
                            videoDuration = media.getDuration() / 1000;//视频总时长
                            LogUtils.debug("------视频地址------" + localVideoPath + "---文件时长：" + videoDuration);
                            //判断大小后进行压缩
                            if (videoFileSize >= maxSizeMb * 1048576L) {
                                showTip(null, maxSizeMsg, 15);
                            } else {
                                startCompress();
                            }
                        }
                    }
                    break;
                case 801://拍摄视频
                    // A recorded video is not compressed here; its file goes straight to cover
                    // selection with type 16.
                    File videoFile = (File) data.getSerializableExtra("file");
                    Intent vIntent = new Intent(this, SelectCoverActivity.class);
                    vIntent.putExtra("localPath", videoFile.getPath());
                    vIntent.putExtra("type", 16);
                    startActivity(vIntent);
                    break;
            }
        }
    }

    /**
     * 开始压缩视频
     */
    private void startCompress() {
        // A dialog is built only when none exists, using the current duration;
        // dismissCompressDialog drops it so the next video gets a new one.
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressDialog.show();

        if (compressTask != null) {
            messageHandler.removeCallbacks(compressTask);
        }
        // The compression runs on a new thread, which reports its exit code through
        // messageHandler.
        new Thread(compressTask).start();
    }

    private void dismissCompressDialog() {
        if (compressDialog != null) {
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * Written on the compression thread and read later on the main thread by messageHandler and
     * openCoverSelect.
     */
    private String compressedPath;

    /**
     * Reads the first frame to get the video size, builds the ffmpeg command into a new mp4 in the
     * cache folder, runs it and posts the exit code as the message what value.
     */
    private Runnable compressTask = new Runnable() {
        @Override
        public void run() {
            compressedPath = AppConfig.getInstance().cachePath + File.separator + FileNameUtils.createName() + ".mp4";

            int dh = 0, dw = 0;
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(localVideoPath);
                // The frame is only used for its size and is recycled at once; any failure leaves
                // the size at 0, which selects the fallback command.
                Bitmap bm = metadataRetriever.getFrameAtTime(0);
                if (bm != null) {
                    dw = bm.getWidth();
                    dh = bm.getHeight();
                    bm.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String[] cmd;
            // The long side is capped at 640 with the ratio kept: 1920x1080 gives 640 and
            // 640*1080/1920 = 360, 720x1280 gives 360 by 640, and 480x360 stays as it is;
            // FFmpegUtils.checkSizeValue adjusts the computed side.
            if (dh > 0 && dw > 0) {
                // 长边超过640时等比缩放到640
                int rw = dw, rh = dh;
                if (dw > dh) {
                    if (dw > 640) {
                        rw = 640;
                        rh = FFmpegUtils.checkSizeValue(640 * dh / dw);
                    }
                } else {
                    if (dh > 640) {
                        rh = 640;
                        rw = FFmpegUtils.checkSizeValue(640 * dw / dh);
                    }
                }
                String size = rw + "x" + rh;

                // H.264 video at 500k, AAC audio at 64k, 15 frames per second and 22050 Hz audio;
                // faststart moves the index to the file start so playback can begin before the
                // file fully downloads.
                cmd = new String[]{"ffmpeg", "-i", localVideoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-s", size, "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedPath};
            } else {
                // Without a known size the height is set to 640 and scale=-2 keeps the ratio with
                // an even width.
                cmd = new String[]{"ffmpeg", "-i", localVideoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedPath};
            }
            // The returned code is posted as is; the handler treats 0 as success and 1 as failure.
            int code = FFmpegNativeBridge.run(false, cmd, compressProgressListener);
            messageHandler.sendEmptyMessage(code);
        }
    };
    private CompressProgressDialog compressDialog;
    private long videoDuration;
    /**
     * Feeds ffmpeg progress into the compress dialog while one exists.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            if (compressDialog != null) {
                compressDialog.setProgress(progress);
            }
        }
    };

    /**
     * Created with the activity, so it runs on the main thread and may touch views; messages
     * arriving after destruction are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0://压缩成功
                    if (!TextUtils.isEmpty(compressedPath)) {
                        //首先判断一下大小
                        File file = new File(compressedPath);
                        long size = FileUtils.getFileSize(file);
                        // Example with a 50 MB limit and a 20 MB warning: a 30 MB result asks for
                        // confirmation with type 16, a 10 MB result opens cover selection
                        // directly.
                        if (size < maxSizeMb * 1048576L && size >= warningSizeMb * 1048576L) {
                            dismissCompressDialog();
                            showTip(null, warningSizeMsg, 16);
                        } else {
                            openCoverSelect();
                            // The compress dialog is closed 2 seconds after cover selection
                            // starts, covering the moment before the new screen appears.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCompressDialog();
                                }
                            }, 2000L);
                        }
                    }
                    break;
                case 1://压缩失败
                    dismissCompressDialog();
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };

    /**
     * Starts cover selection for the compressed file with type 16; the chosen video comes back
     * through onMessageEvent.
     */
    private void openCoverSelect() {
        Intent intent = new Intent(this, SelectCoverActivity.class);
        intent.putExtra("localPath", compressedPath);
        intent.putExtra("type", 16);
        startActivity(intent);
    }

    /**
     * The total is images plus one when a new video will be uploaded, e.g. lastIndex 3 with a new
     * video gives 5; built once and dropped by dismissSubProgress, so a retry gets a total from
     * the new lastIndex.
     */
    private void showSubProgress() {
        if (subProgress == null) {
            int photoCount = lastIndex + 1;
            int fileCount = coverNeeded ? photoCount + 1 : photoCount;//图片个数+视频（1个）
            subProgress = new SubProgress(this, fileCount);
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
     * Video description, filled from the loaded attachment and read back from its field at
     * publish.
     */
    private String videoDescription;

    /**
     * Handles item index of list and moves on: an item with a server id gets its entry added
     * without a request and the walk continues at once, a new item is uploaded and its callback
     * continues. The list must hold more than lastIndex items; an empty or null list goes straight
     * to uploadVideo.
     */
    private void uploadAttachment(final int index, final List<LocalMedia> list) {
        if (list != null && list.size() > 0) {
            final LocalMedia mediaBean = list.get(index);

            //附件描述
            String des = mediaBean.getCustomData();

            long fileId = mediaBean.getId();
            if (fileId > -1) {//表示已经存在的附件，组装上传结构提交的JSON串
                try {
                    //组装数据结构提交
                    JSONObject jObject = new JSONObject();
                    jObject.put("ID", fileId);
                    jObject.put("DocumentNewsId", documentId);
                    jObject.put("SiteId", pid);
                    jObject.put("Col1", des);
                    jObject.put("Col2", String.valueOf(pageType));

                    // Both branches add the entry; only the last index goes through
                    // uploadNextAttachment, which checks for failures before the video.
                    if (index < lastIndex) {
                        uploadedJson.append(jObject.toString()).append(",");
                        uploadAttachment(index + 1, list);
                    } else {
                        uploadedJson.append(jObject.toString()).append(",");
                        //检查失败附件后再上传视频
                        uploadNextAttachment(index, list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Width and height from the picker drive the scaling below.
                int dw = mediaBean.getWidth();
                int dh = mediaBean.getHeight();
                String path;
                // A cropped, uncompressed item sends the crop, an uncompressed one the original,
                // and a compressed one the compressed file.
                if (mediaBean.isCut() && !mediaBean.isCompressed()) {
                    path = mediaBean.getCutPath();
                } else if (!mediaBean.isCompressed() && (!mediaBean.isCut() || !mediaBean.isCompressed())) {
                    path = mediaBean.getPath();
                } else {
                    path = mediaBean.getCompressPath();
                }

                LogUtils.debug("-----path-------" + path);

                HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
                request.addParam("siteid", pid);
                request.addString("syndata", syncData);
                request.addString("col1", des);
                request.addString("bigfiletype", "0");

                FileBinary fileBinary = null;
                // A gif is sent from its original path without scaling so its frames are kept.
                if (path.endsWith(".gif")) {
                    String gifPath = mediaBean.getPath();
                    fileBinary = new FileBinary(new File(gifPath));
                } else {

                    // 短边超过900时等比缩放，使短边为900
                    int minSize = 900;
                    int smallValue = dw > dh ? dh : dw;
                    boolean needScale = smallValue > minSize;
                    if (needScale) {
                        int rw = minSize, rh = minSize;
                        if (dw > dh) {
                            rw = dw * minSize / dh;
                        } else if (dw < dh) {
                            rh = dh * minSize / dw;
                        }
                        // The scaled bitmap is written to a new file and that file is uploaded
                        // instead of the original.
                        Bitmap bitmap = BitmapUtils.decodeScaled(path, rw, rh);
                        if (bitmap != null) {
                            String newPath = ImageUtils.saveBitmap("XCZX", bitmap);
                            fileBinary = new FileBinary(new File(newPath));
                        }
                    } else {
                        fileBinary = new FileBinary(new File(path));
                    }
                }
                request.addParam("file", fileBinary);
                request(request, false, new HttpCallback<String>() {
                    @Override
                    public void onResponse(HttpResponse<String> response) {
                        if (response.isSucceed()) {
                            String result = response.getResult();
                            if (!TextUtils.isEmpty(result)) {
                                LogUtils.debug("--------图片附件上传返回结果--------" + result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.getString("code");
                                    String msg = "";
                                    if (jsonObject.has("msg")) {
                                        msg = jsonObject.getString("msg");
                                    }
                                    // On success the server returns the new file id in
                                    // uploadileid, and the entry uses that id; progress shows
                                    // successCount + 1 before the count grows.
                                    if ("yes".equals(code)) {//成功
                                        JSONObject uploadData = jsonObject.getJSONObject("data_back");
                                        String imageId = uploadData.getString("uploadileid");
                                        //组装数据结构提交
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("ID", imageId);
                                        jObject.put("DocumentNewsId", documentId);
                                        jObject.put("SiteId", pid);
                                        jObject.put("Col1", des);
                                        jObject.put("Col2", pageType);
                                        if (subProgress != null) {
                                            int photoCount = lastIndex + 1;
                                            int fileCount = coverNeeded ? photoCount + 1 : photoCount;
                                            subProgress.setProgress(successCount + 1, fileCount);
                                        }
                                        uploadedJson.append(jObject.toString()).append(",");
                                        successCount++;
                                    } else {
                                        // Every failure path counts the item and keeps it for the
                                        // retry prompt.
                                        failCount++;
                                        LogUtils.debug("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                        failedList.add(list.get(index));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    failCount++;
                                    LogUtils.debug("--上传第" + (index + 1) + "个附件失败,JSONException=" + e.getMessage());
                                    failedList.add(list.get(index));
                                }
                            } else {
                                failCount++;
                                LogUtils.debug("--上传第" + (index + 1) + "个附件失败,result=" + result);
                                failedList.add(list.get(index));
                            }
                        } else {
                            failCount++;
                            LogUtils.debug("--上传第" + (index + 1) + "个附件失败,failed=" + response.getError());
                            failedList.add(list.get(index));
                        }
                        // The walk goes on after success and failure alike, so one bad file does
                        // not stop the others.
                        uploadNextAttachment(index, list);
                    }
                });
            }
        } else {
            uploadVideo();
        }
    }

    /**
     * 上传视频附件
     */
    private void uploadVideo() {
        if (videoMedia != null) {
            int fileId = videoMedia.getId();
            if (fileId > -1) {//表示已经存在的附件，组装上传结构提交的JSON串
                try {
                    //组装数据结构提交
                    JSONObject jObject = new JSONObject();
                    jObject.put("ID", fileId);
                    jObject.put("DocumentNewsId", documentId);
                    jObject.put("SiteId", pid);
                    jObject.put("Col1", videoDescription);
                    jObject.put("Col2", pageType);
                    uploadedJson.append(jObject.toString()).append(",");
                    submitPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String videoPath = videoMedia.getFilePath();
                if (!TextUtils.isEmpty(videoPath)) {
                    HttpRequest request1 = new HttpRequest(fileAction, RequestMethod.POST);
                    request1.addParam("siteid", pid);
                    request1.addString("syndata", syncData);
                    request1.addString("col1", videoDescription);
                    request1.addString("bigfiletype", "0");

                    request1.addParam("file", new FileBinary(new File(videoPath)));

                    String coverPath = videoMedia.getCover_Thumbs();
                    // The thumbnail is the chosen cover, or the first capture when there is no
                    // cover.
                    request1.addParam("thumbnail", new FileBinary(new File(!TextUtils.isEmpty(coverPath) ? coverPath : videoMedia.getVideoCapture1())));
                    request(request1, false, new HttpCallback<String>() {
                        @Override
                        public void onResponse(HttpResponse<String> response) {
                            if (response.isSucceed()) {
                                String result = response.getResult();
                                LogUtils.debug("------视频附件上传返回结果-------" + result);
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if ("yes".equals(jsonObject.getString("code"))) {
                                            JSONObject dataObject = jsonObject.getJSONObject("data_back");
                                            String videoId = dataObject.getString("uploadileid");
                                            //组装数据结构提交
                                            JSONObject jObject = new JSONObject();
                                            jObject.put("ID", videoId);
                                            jObject.put("DocumentNewsId", documentId);
                                            jObject.put("SiteId", pid);
                                            jObject.put("Col1", videoDescription);
                                            jObject.put("Col2", pageType);
                                            if (subProgress != null) {
                                                int photoCount = lastIndex + 1;
                                                int fileCount = coverNeeded ? photoCount + 1 : photoCount;
                                                // Same progress rule as for images, the video
                                                // counting as the last file.
                                                subProgress.setProgress(successCount + 1, fileCount);
                                            }
                                            uploadedJson.append(jObject.toString()).append(",");
                                            successCount++;
                                            submitPage();
                                        } else {
                                            dismissSubProgress();
                                            // Type 26: OK calls uploadVideo again with the image
                                            // entries kept; cancel closes the page.
                                            showTip(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dismissSubProgress();
                                        showTip(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                                    }
                                } else {
                                    dismissSubProgress();
                                    showTip(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                                }
                            } else {
                                dismissSubProgress();
                                showTip(null, "视频附件上传失败，是否需要重新上传失败附件？", 26);
                            }
                        }
                    });
                } else {
                    submitPage();
                }
            }
        } else {
            submitPage();
        }
    }


    /**
     * Goes on to the next index until lastIndex; at the end, failed items become the retry list
     * with a type 12 prompt, otherwise the video step starts. Example: 5 images with 2 failures
     * gives a prompt of 3 done and 2 failed, a 2-item retryList and lastIndex 1.
     */
    private void uploadNextAttachment(int index, List<LocalMedia> list) {
        if (index < lastIndex) {
            int nIndex = index + 1;
            LogUtils.debug("----续传第" + (nIndex + 1) + "个附件");
            uploadAttachment(nIndex, list);
        } else {
            if (failedList != null && failedList.size() > 0) {
                if (retryList == null) {
                    retryList = new ArrayList<>();
                } else {
                    retryList.clear();
                }
                // Copied before clearing so the retry pass can walk retryList while collecting new
                // failures in the emptied failedList.
                retryList.addAll(failedList);
                failedList.clear();
                lastIndex = retryList.size() - 1;
                dismissSubProgress();
                showTip(null, "附件上传成功" + successCount + "个，失败" + failCount + "个，是否需要重新上传失败附件？", 12);
            } else {
                LogUtils.debug("------图片附件上传完成--------");
                uploadVideo();
            }
        }
    }

    private void submitPage() {
        // The channel ids are added to the action URL as P, A and C.
        String action = contentAction + "&P=" + pid + "&A=" + aid + "&C=" + cid;
        HttpRequest request = new HttpRequest(action, RequestMethod.POST);
        request.addString("f_MainTitle", mainTitle);
        request.addString("f_HtmlCont", textContent);
        request.addString("ID", documentId);
        request.addParam("f_Int1", userId);
        request.addString("f_UserName", userName);
        request.addString("f_TrueName", realName);
        request.addString("f_Phone", phone);
        // District and city are joined with a comma; with no stored location both parts are null
        // and the value reads null,null.
        request.addString("f_String40", districtName + "," + cityName);
        request.addString("f_Address", address);
        request.addString("bigfiletype", "0");
        request.addParam("col2", pageType);
        request.addString("sign", sign);
        request.addString("LocalSN", deviceId);
        request.addString("checkcode", checkCode);

        String bigfiles = uploadedJson.toString();
        if (bigfiles != null && !TextUtils.isEmpty(bigfiles)) {
            // Example: a buffer of {a},{b}, becomes [{a},{b}]; an empty buffer sends an empty
            // string.
            bigfiles = "[" + (bigfiles.endsWith(",") ? bigfiles.substring(0, bigfiles.length() - 1) : bigfiles) + "]";
        } else {
            bigfiles = "";
        }
        request.addString("bigfiles", StringUtils.encode(bigfiles));


        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The progress is closed first because every result ends in a tip.
                dismissSubProgress();
                if (response.isSucceed()) {
                    String result = response.getResult();
                    LogUtils.debug("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode baseCode = BaseCode.fromJson(result, BaseCode.class);
                        if (baseCode != null) {
                            String code = baseCode.getCode();
                            String msg = baseCode.getMsg();
                            if ("yes".equals(code)) {
                                //清除缓存
                                PictureFileUtils.deleteAllCacheDirFile(EditMixedActivity.this);
                                showTip(null, successMsg, 14);
                            } else {
                                // Types 13 reset the upload state so another publish tap starts
                                // from scratch.
                                showTip(null, msg, 13);
                            }
                        } else {
                            showTip(null, errorMsg, 13);
                        }
                    } else {
                        showTip(null, errorMsg, 13);
                    }
                } else {
                    showTip(null, response.getError(), 13);
                }
            }
        });
    }

    /**
     * Updates the ids and label only when the position changed; the picker is dismissed and
     * dropped after any choice, so onViewClick builds a new one next time.
     */
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            if (channelIndex != position) {
                channelIndex = position;
                ChannelBean channelBean = channelList.get(channelIndex);
                channelText.setText(channelBean.getChannelName());

                cid = channelBean.getCID();
                aid = channelBean.getAID();
                pid = channelBean.getPID();

                channelPopup.setSelection(channelIndex);
            }

            if (channelPopup != null && channelPopup.isShowing()) {
                channelPopup.dismiss();
                channelPopup = null;
            }
        }
    };

}
