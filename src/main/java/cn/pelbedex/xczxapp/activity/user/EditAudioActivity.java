/*
 * Edits an existing audio post: the screen loads the post's saved fields and its attachment list
 * from the server, lets the user change the text, channel, cover image and recording, and then
 * republishes it. initData gathers page parameters, upload settings, location, device serial and
 * user info, shows a loading dialog, and calls fetchPublishInfo, which on success chains to
 * fetchAttachments. fetchAttachments hides the loading dialog on success, and either fetch hides
 * it on failure. Publishing runs three requests in a fixed order, uploadAudioFile then
 * uploadThumbnail then submitArticle, each started from the previous one's success callback. The
 * thumbnail step needs the file ID and creation date that the audio step may replace. A failed
 * request ends in a tip dialog whose action code decides whether the screen closes or the
 * attachment JSON is cleared.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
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
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.FormBean;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.utils.BitmapUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.ChannelPickerDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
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
import com.yanzhenjie.nohttp.BitmapBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the fetch callbacks and the publish chain. The fetch step
 * fills title, content, channel IDs, fileId and createDate, and the publish step reads them back
 * after onViewClick has refreshed the text fields from the inputs.
 */
public class EditAudioActivity extends BaseActivity {

    /**
     * Created on the first channel tap and set back to null when a pick dismisses it, so the next
     * tap builds a fresh picker preselected at channelIndex.
     */
    private ChannelPickerDialog channelDialog;

    /**
     * Filled from the server's MainTitle in fetchPublishInfo, then replaced from the title input
     * when publish is tapped; submitArticle sends it as f_MainTitle.
     */
    private String title; //标题

    /**
     * Holds the plain text of the content input, read with getText().toString(), and is sent as
     * f_HtmlCont.
     */
    private String htmlContent; //内容

    /**
     * Stays empty when no stored user info exists; sent as f_UserName.
     */
    private String userName = "";

    /**
     * Set first from user info, then from the server's TrueName, and finally from the name input
     * before publishing.
     */
    private String realName = ""; //用户真实姓名

    /**
     * Same three sources as realName: user info, then the server's Phone, then the phone input;
     * sent as f_Phone.
     */
    private String userPhone; //用户电话号码

    /**
     * Sent as sign on both fetches and on the final submit, but not on the two file uploads.
     */
    private String userSign; //用户签名

    /**
     * Sent as userId on both fetches and as f_Int1 on submit.
     */
    private String userId;

    /**
     * Set from the device location, then from the server's Address, and finally from the location
     * input; sent as f_Address.
     */
    private String address; //地址

    /**
     * Joined with latitude as "longitude,latitude" into f_String40; if location was never read,
     * string concatenation sends "null,null".
     */
    private String longitude; //经度

    private String latitude; //纬度

    /**
     * Read from the configure's UploadBean in initData; it and the next three keep 0 or empty when
     * that bean is absent.
     */
    private int maxSize = 0; //上传大小

    private int warningSize = 0;

    private String maxSizeMsg = "";

    private String warningSizeMsg = "";

    /**
     * Position of the chosen channel in channelList, starting at the first entry.
     */
    private int channelIndex = 0;

    /**
     * Sent as siteid on the audio upload, as SiteId in the attachment JSON, and as P in the
     * publish URL.
     */
    private int channelPid; //频道Id

    /**
     * Sent as A in the publish URL.
     */
    private int channelAid;

    /**
     * Sent as C in the publish URL; onViewClick refuses to publish while it is negative.
     */
    private int channelCid;

    /**
     * Base publish URL from page data; submitArticle appends the channel IDs to it.
     */
    private String contAction;

    /**
     * Endpoint for the audio file upload in uploadAudioFile.
     */
    private String fileAction;

    /**
     * Endpoint that returns the saved post fields read by fetchPublishInfo.
     */
    private String viewAction;

    /**
     * Endpoint that returns the attachment list read by fetchAttachments.
     */
    private String fileListUrl;

    /**
     * Shown with action 14 when publishing succeeds.
     */
    private String successMsg;

    /**
     * Shown with action 13 when any step of the publish chain fails.
     */
    private String errorMsg;

    private List<ChannelBean> channelList;

    /**
     * Per-field visibility and hint settings consumed by setupForm.
     */
    private List<FormBean> formList;

    private OpenPageData pageData;

    private ConfigureBean configure;

    private String pageTitle;

    private UserInfo userInfo;

    /**
     * Replaced by the page data's type; sent as col2 on the audio upload and the submit, and as
     * Col2 in the attachment JSON.
     */
    private int type = 18; //录音 类型

    /**
     * This and the next two are handed to RecordAudioActivity as the musicandlic, mp3Url and
     * timecount extras.
     */
    private String musicAndLic = "";

    private String musicSrc = "";

    private int timeCount = 600; //录音时长

    /**
     * Replaced by the page data's id; sent as document_news_id, as ID on submit, and as
     * DocumentNewsId in the attachment JSON.
     */
    private String documentId = "0"; //文稿表ID

    /**
     * Sent as syndata with the audio upload.
     */
    private String syncData = "1"; //是否同步编辑数据

    /**
     * Holds the attachment JSON built in submitArticle; tip action 13 clears it when OK is
     * pressed.
     */
    private StringBuffer fileJson = new StringBuffer(); //附件

    /**
     * Comes from the first mp3 attachment, or from a fresh audio upload; used as fid for the cover
     * upload and as ID in the attachment JSON.
     */
    private String fileId = ""; //文件id

    /**
     * Feeds the code hash in uploadThumbnail, so it must match the file identified by fileId.
     */
    private String createDate = ""; //创建日期

    /**
     * Existing cover URL with a timestamp parameter added before Glide loads it.
     */
    private String thumbUrl = ""; //封面

    private String col1Value = "";

    private ActionSheetDialog coverDialog;

    /**
     * Non-null only after a new cover has been picked; uploadThumbnail then uploads that file
     * instead of thumbBitmap.
     */
    private LocalMedia mCurrentMedia;

    /**
     * Bitmap of the existing cover as loaded by Glide, resent when no new cover is picked.
     */
    private Bitmap thumbBitmap = null;

    /**
     * Local path of the picked cover, chosen among the crop, original and compressed paths in
     * onActivityResult.
     */
    private String thumbPath;

    /**
     * Set only by the recording screen's result; while empty, publishing skips the audio upload
     * and keeps the saved file.
     */
    private String audioFilePath;

    /**
     * Created on the first publish tap and reused; showMessage closes it at the end of the chain.
     */
    private SubProgress progressDialog;

    /**
     * Created in initDialogs before any request starts, so showTip and showMessage find it when
     * responses arrive.
     */
    private TipDialog tipDialog;

    private List<String> photoOptions; // 封面选择项

    /**
     * Device serial number, sent as LocalSN on submit.
     */
    private String localSn;

    /**
     * MD5 of the native check code derived from the serial; sent as checkcode on submit.
     */
    private String checkCode;

    /**
     * Optional prefix for the serial before the check code is computed.
     */
    private String updateKey;

    /**
     * Shown in initDialogs and closed only through hideLoading.
     */
    private LoadingDialog loadingDialog;

    private NestedScrollView scrollView;

    private MyEditText titleEdit;

    private MyEditText contentEdit;

    private MyEditText locationEdit;

    private EditText nameEdit;

    private EditText telEdit;

    private ImageView thumbView;

    private LinearLayout coverLayout, recordLayout, locationLayout, userLayout, typeLayout;

    /**
     * Divider shared by the name and phone inputs; setupForm toggles it from both form items.
     */
    private View userLine;

    private TextView typeText, thumbSelectText, recordSelectText;

    /**
     * The null and showing checks let several response paths call it, including twice in one
     * fetchAttachments response.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //初始化弹框
    private void initDialogs() {
        // Showing here starts the wait that only hideLoading ends; initData calls this before
        // fetchPublishInfo, so every fetch response finds the dialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        //初始化提示
        tipDialog = new TipDialog(this, tipClickListener);
        // 拍照相册
        photoOptions = new ArrayList<>();
        // Order matters: coverPickListener maps position 0 to the camera and position 1 to the
        // gallery.
        photoOptions.add("拍照");
        photoOptions.add("相册");
        coverDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, coverPickListener, photoOptions);
    }

    //添加封面
    private void openPictureSelector(int mimeType, int maxSelect, boolean multiple, int requestCode) {
        // The pick comes back through onActivityResult under requestCode, which is 188 for covers.
        PictureHelper.getInstance().openGallery2(this, mimeType, maxSelect, 0, multiple, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_audio;
    }

    @Override
    protected void initData() {

        // All page parameters come from the Serializable "data" extra; without it the defaults
        // (type 18, timeCount 600, documentId "0") remain.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageData = (OpenPageData) bundle.getSerializable("data");
            if (pageData != null) {
                pageTitle = StringUtils.nonNull(pageData.getPageTitle());
                type = pageData.getType();
                contAction = pageData.getContAction();
                fileAction = pageData.getFileAction();
                viewAction = pageData.getViewAction();
                fileListUrl = pageData.getFileList();
                successMsg = pageData.getSuccessmsg();
                errorMsg = pageData.getErrorssmsg();
                channelList = pageData.getChannelList();
                formList = pageData.getFormList();
                documentId = pageData.getId();
                musicAndLic = pageData.getMusicandlic();
                musicSrc = pageData.getMusicsrc();
                timeCount = pageData.getTimecount();
            }
        }
        // Upload limits and the update key come from the app-wide configure; a missing bean leaves
        // the field defaults.
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            UploadBean uploadBean = configure.getUploadBean();
            if (uploadBean != null) {
                maxSize = uploadBean.getMaxSize();
                warningSize = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            UpdateBean updateBean = configure.getUpdateBean();
            if (updateBean != null) {
                updateKey = updateBean.getKey();
            }
        }

        // The array is read as address, longitude and latitude at positions 0 to 2.
        String[] locationInfo = UserUtils.getLocation(this);
        if (locationInfo != null && locationInfo.length > 0) {
            address = locationInfo[0];
            longitude = locationInfo[1];
            latitude = locationInfo[2];
        }

        // updateKey must already be read from configure above. Example: key K and serial S give
        // "KS"; that string goes through FFmpegNativeBridge.getCheckCode and then MD5.
        localSn = DeviceUtils.getSerialNumber(this);
        String tempSn = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            tempSn = updateKey + localSn;
        }

        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(tempSn));

        // User info only seeds these fields; fetchPublishInfo may overwrite the name, phone and
        // address with the saved post's values.
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            userPhone = userInfo.getPhone();
            userSign = userInfo.getSign();
        }

        // Must run before fetchPublishInfo so the loading and tip dialogs exist when its callback
        // fires.
        initDialogs();

        setCommonTitle(pageTitle);
        // The right toolbar text becomes the publish button with its icon removed; the
        // common_toolbar_right case in onViewClick runs publishing.
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        titleEdit = (MyEditText) findViewById(R.id.activity_add_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_content);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_location);
        locationLayout = (LinearLayout) findViewById(R.id.activity_add_location_layout);
        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);
        userLine = findViewById(R.id.activity_add_user_line);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        typeText = (TextView) findViewById(R.id.activity_add_type);
        coverLayout = (LinearLayout) findViewById(R.id.activity_add_cover_layout);
        thumbSelectText = (TextView) findViewById(R.id.activity_add_thumb_select);
        thumbView = (ImageView) findViewById(R.id.activity_add_thumb);
        recordLayout = (LinearLayout) findViewById(R.id.activity_add_record_layout);
        recordSelectText = (TextView) findViewById(R.id.activity_add_record_select);

        // These clicks reach onViewClick, which dispatches on the view ID.
        coverLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);

        // 动态调整：按可见区域底部与根视图高度之差设置滚动区域底部边距
        View decorView = this.getWindow().getDecorView();
        // Fires on every layout pass; comparing with the current margin before calling
        // requestLayout avoids starting yet another pass when nothing changed.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new android.graphics.Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                // Example: root height 2000 and visible frame bottom 1200 with the keyboard up
                // give a bottom margin of 800, keeping the inputs above the keyboard; the margin
                // shrinks again when the keyboard hides.
                int heightDifference = decorView.getRootView().getHeight() - r.bottom;
                // The cast requires the scroll view's parent to be a LinearLayout, or a
                // ClassCastException follows.
                android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (params.bottomMargin != heightDifference) {
                    params.setMargins(0, 0, 0, heightDifference);
                    scrollView.requestLayout();
                }
            }
        });

        // Refreshes address and coordinates just before setupForm uses address to prefill the
        // location input.
        String[] locationInfo2 = UserUtils.getLocation(this);
        if (locationInfo2 != null && locationInfo2.length > 0) {
            address = locationInfo2[0];
            longitude = locationInfo2[1];
            latitude = locationInfo2[2];
        }

        // Preselects the first channel so its IDs are set even if fetchPublishInfo later finds no
        // channel matching the saved one.
        if (channelList != null && channelList.size() > 0 && channelList.size() > 0) {
            ChannelBean bean = channelList.get(channelIndex);
            typeText.setText(bean.getChannelName());
            channelPid = bean.getPID();
            channelAid = bean.getAID();
            channelCid = bean.getCID();
        }

        // Runs after the views are bound and address is known, since the f3 item may prefill the
        // location input from it.
        setupForm();

        // Started last because its callback writes into the inputs and may change the channel set
        // just above.
        fetchPublishInfo();
    }

    @Override
    protected void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.activity_add_cover_layout:
                if (!coverDialog.isShowing()) {
                    coverDialog.show();
                }
                break;
            case R.id.activity_add_record_layout:
                // Request code 999 brings the recorded file path back to onActivityResult.
                Intent intent = new Intent(this, RecordAudioActivity.class);
                intent.putExtra("musicandlic", musicAndLic);
                intent.putExtra("mp3Url", musicSrc);
                intent.putExtra("timecount", timeCount);
                startActivityForResult(intent, 999);
                break;
            case R.id.activity_add_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    // Building the picker only when none exists keeps its selection;
                    // channelPickListener nulls it after a pick, so the next open rebuilds it at
                    // channelIndex.
                    if (channelDialog == null) {
                        channelDialog = new ChannelPickerDialog<>(this, channelList, channelPickListener);
                        channelDialog.setSelection(channelIndex);
                    }
                    channelDialog.show();
                }
                break;
            case R.id.common_toolbar_right:
                // Inputs are copied into fields here because the upload chain reads the fields,
                // not the views.
                title = titleEdit.getText().toString();
                htmlContent = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                typeText.getText().toString();
                realName = nameEdit.getText().toString();
                userPhone = telEdit.getText().toString();

                // The title is the only text that blocks publishing; the toast reuses the hint,
                // which setupForm may have set from form item f1.
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                    return;
                }

                // channelCid starts at the int default 0, so this stops only a negative ID taken
                // from channel or server data.
                if (channelCid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                    return;
                }

                if (progressDialog == null) {
                    progressDialog = new SubProgress(this);
                }
                progressDialog.show();

                // Starts the chain; the progress dialog stays up until showMessage closes it at a
                // failure or at the end.
                uploadAudioFile();
                break;
            default:
                break;
        }
    }

    /**
     * Used for loading failures; an empty msgTitle falls back to a default title, and the code set
     * by setType is matched in tipClickListener, where 11 closes the screen.
     */
    private void showTip(CharSequence msgTitle, CharSequence msg, int code) {
        if (tipDialog != null) {
            tipDialog.showDialog();
            if (!TextUtils.isEmpty(msgTitle)) {
                tipDialog.setTitle(msgTitle);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setContent(msg);
            tipDialog.setType(code);
        }
    }

    /**
     * Each item's controlId selects one field, f1 to f5. show == 1 makes it visible and any other
     * value hides it, and a non-empty desc becomes the hint. Unknown controlIds are ignored, and
     * nothing changes when formList is null or empty.
     */
    private void setupForm() {

        if (formList != null && formList.size() > 0) {

            for (int i = 0; i < formList.size(); i++) {
                FormBean bean = formList.get(i);
                String title = bean.getDesc();
                int control = bean.getShow();
                String controlId = bean.getControlId();
                String defaultval = bean.getDefaultval();
                if ("f1".equals(controlId)) {

                    if (control == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(title)) {
                        titleEdit.setHint(title);
                    }
                } else if ("f2".equals(controlId)) {
                    if (control == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        contentEdit.setHint(title);
                    }
                    // Only the f2 item applies a default value, and fetchPublishInfo later
                    // replaces it with the saved content when that load succeeds.
                    if (!TextUtils.isEmpty(defaultval)) {
                        contentEdit.setText(defaultval);
                    }
                } else if ("f3".equals(controlId)) {
                    if (control == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(title)) {
                        locationEdit.setHint(title);
                        // The address prefill happens only when the hint is exactly this label;
                        // otherwise the input stays empty until fetchPublishInfo fills it.
                        if ("地理位置".equals(title)) {
                            //初始化地址
                            locationEdit.setText(!TextUtils.isEmpty(address) ? address : "定位失败");
                        }
                    }
                } else if ("f4".equals(controlId)) {
                    // f4 and f5 both set userLine, so whichever comes later in formList decides
                    // it; for example, f4 shown and then f5 hidden leaves the line hidden.
                    if (control == 1) {
                        nameEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (title != null && !TextUtils.isEmpty(title)) {
                        nameEdit.setHint(title);
                    }
                } else if ("f5".equals(controlId)) {
                    if (control == 1) {
                        telEdit.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        telEdit.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (title != null && !TextUtils.isEmpty(title)) {
                        telEdit.setHint(title);
                    }
                }
            }

            // The whole user row hides only when both inputs are gone; a single hidden input keeps
            // the row.
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    private ActionSheetDialog.OptionItemListener coverPickListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both options return under request code 188, so onActivityResult handles camera and
            // gallery covers the same way.
            switch (position) {
                case 0://拍照
                    PictureHelper.getInstance().openCamera2(EditAudioActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://相册
                    openPictureSelector(SelectMimeType.ofImage(), 1, false, 188);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picking the channel already selected changes nothing but still closes the dialog.
     */
    private ChannelSelectListener channelPickListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int pos) {

            if (channelIndex != pos) {
                channelIndex = pos;

                ChannelBean bean = channelList.get(pos);
                typeText.setText(bean.getChannelName());
                channelCid = bean.getCID();
                channelAid = bean.getAID();
                channelPid = bean.getPID();
                channelDialog.setSelection(channelIndex);
            }

            // Nulling the dialog makes the next tap in onViewClick build a new picker with
            // setSelection(channelIndex).
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
                channelDialog = null;
            }
        }
    };

    /**
     * The dialog closes on either button, but actions run only for OK: 11 (load failure) and 14
     * (publish success) close the screen, and 13 (upload or publish failure) clears fileJson.
     */
    private DialogClickListener tipClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int action) {
            tipDialog.dismissDialog();
            if (view.getId() == R.id.dialog_tip_ok) {
                switch (action) {
                    case 11:
                        finish();
                        break;
                    case 13:
                        fileJson.setLength(0);
                        break;
                    case 14:
                        finish();
                        break;
                }
            }
        }
    };

    /**
     * GETs viewAction with sign and userId and expects JSON with code, msg and data. On code "yes"
     * it copies the saved post into the fields and inputs and then calls fetchAttachments, which
     * hides the loading dialog. Any other outcome hides it here and shows tip 11, whose OK closes
     * the screen.
     */
    private void fetchPublishInfo() {
        HttpRequest request = new HttpRequest(viewAction, RequestMethod.GET);
        request.put("sign", userSign);
        request.add("userId", userId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String text = response.getResult();
                    LogUtils.info("---------获取发布的信息-----------" + text);
                    if (!TextUtils.isEmpty(text)) {

                        try {
                            JSONObject obj = new JSONObject(text);
                            // getString and getInt throw JSONException when a key is missing, so a
                            // response without any expected key lands in the catch with the
                            // generic failure tip.
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            if ("yes".equals(code)) {
                                JSONObject objData = obj.getJSONObject("data");
                                title = objData.getString("MainTitle");
                                htmlContent = objData.getString("TextCont");
                                realName = objData.getString("TrueName");
                                userPhone = objData.getString("Phone");
                                address = objData.getString("Address");
                                int pid = objData.getInt("PID");
                                int aid = objData.getInt("AID");
                                int cid = objData.getInt("CID");

                                // Finds the channel whose PID, AID and CID all match the saved
                                // ones; if none matches, the first-channel defaults from initData
                                // stay.
                                if (channelList != null && channelList.size() > 0) {
                                    for (int i = 0; i < channelList.size(); i++) {
                                        ChannelBean bean = channelList.get(i);
                                        int cPid = bean.getPID();
                                        int cAid = bean.getAID();
                                        int cCid = bean.getCID();
                                        if (cAid == aid && cPid == pid && cCid == cid) {
                                            channelAid = aid;
                                            channelPid = pid;
                                            channelCid = cid;
                                            typeText.setText(bean.getChannelName());
                                            channelIndex = i;
                                            break;
                                        }
                                    }
                                }

                                // These writes replace the form defaults and the address prefill
                                // from setupForm.
                                titleEdit.setText(title);
                                contentEdit.setText(htmlContent);
                                locationEdit.setText(address);
                                nameEdit.setText(realName);
                                telEdit.setText(userPhone);

                                fetchAttachments();
                            } else {
                                hideLoading();
                                showTip("", TextUtils.isEmpty(msg) ? "获取失败" : msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            showTip("", "获取失败", 11);
                        }
                    } else {
                        hideLoading();
                        showTip("", "获取失败", 11);
                    }
                } else {
                    hideLoading();
                    showTip("", response.getError(), 11);
                }
            }
        });
    }

    /**
     * Same request shape as fetchPublishInfo but against fileListUrl. It reads the "rel" array and
     * uses only the first entry whose Ext is "mp3" to restore fileId, createDate and the cover.
     */
    private void fetchAttachments() {
        HttpRequest request = new HttpRequest(fileListUrl, RequestMethod.GET);
        request.put("sign", userSign);
        request.add("userId", userId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String text = response.getResult();
                    LogUtils.info("---------获取附件-----------" + text);
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            JSONObject obj = new JSONObject(text);
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            if ("yes".equals(code)) {
                                // Hiding as soon as code is "yes" ends the wait even when the list
                                // is empty or holds no mp3 entry.
                                hideLoading();
                                JSONArray array = obj.getJSONArray("rel");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objData = array.getJSONObject(i);
                                    String ext = objData.getString("Ext");
                                    if ("mp3".equals(ext)) {
                                        hideLoading();
                                        fileId = objData.getString("ID");
                                        createDate = objData.getString("CreateDate");
                                        col1Value = objData.getString("Col1");
                                        String path = objData.getString("Path");

                                        // Only the label changes; audioFilePath stays empty, so
                                        // publishing skips the audio upload and reuses this
                                        // fileId.
                                        if (!TextUtils.isEmpty(path)) {
                                            recordSelectText.setText("已录制");
                                        }

                                        boolean isThumb = objData.getBoolean("thumbflag");
                                        if (isThumb) {
                                            thumbUrl = objData.getString("thumbfile");
                                            // The timestamp makes each URL unique, using "&" when
                                            // a query already exists: "a.jpg?v=1" becomes
                                            // "a.jpg?v=1&timestamp=…" and "a.jpg" becomes
                                            // "a.jpg?timestamp=…". With DiskCacheStrategy.NONE the
                                            // cover is fetched again each time.
                                            if (thumbUrl.indexOf("?") > -1) {
                                                thumbUrl = thumbUrl + "&timestamp=" + System.currentTimeMillis();
                                            } else {
                                                thumbUrl = thumbUrl + "?timestamp=" + System.currentTimeMillis();
                                            }
                                            thumbSelectText.setVisibility(View.GONE);
                                            thumbView.setVisibility(View.VISIBLE);
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.mipmap.icon_default)
                                                    .error(R.mipmap.icon_default)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .centerCrop();
                                            Glide.with(EditAudioActivity.this)
                                                    .asBitmap()
                                                    .load(thumbUrl)
                                                    .apply(options)
                                                    .listener(new RequestListener<Bitmap>() {
                                                        @Override
                                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                            // A cover that fails to load shows tip 11, whose OK
                                                            // closes the screen; returning false lets Glide
                                                            // still show the error image.
                                                            showTip("", "获取失败", 11);
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                            // Kept so uploadThumbnail can resend the existing
                                                            // cover when no new one is picked; returning false
                                                            // lets Glide still set it into thumbView.
                                                            if (resource != null) {
                                                                thumbBitmap = resource;
                                                            }
                                                            return false;
                                                        }

                                                    })
                                                    .into(thumbView);
                                        } else {
                                            thumbSelectText.setVisibility(View.VISIBLE);
                                            thumbView.setVisibility(View.GONE);
                                        }
                                        // Stops at the first mp3 entry; later entries are not
                                        // read.
                                        break;
                                    }
                                }
                            } else {
                                hideLoading();
                                showTip("", msg, 11);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            showTip("", "获取失败", 11);
                        }
                    } else {
                        hideLoading();
                        showTip("", "获取失败", 11);
                    }
                } else {
                    hideLoading();
                    showTip("", response.getError(), 11);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so an earlier cover or recording stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188://封面
                    // Only the first selected item is used.
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    if (selectList != null && selectList.size() > 0) {
                        mCurrentMedia = selectList.get(0);
                        if (mCurrentMedia != null) {
                            // Path choice: cropped and uncompressed uses the crop path, any other
                            // uncompressed item uses the original path, and a compressed item uses
                            // the compressed path even when it was also cropped.
                            if (mCurrentMedia.isCut() && !mCurrentMedia.isCompressed()) {
                                thumbPath = mCurrentMedia.getCutPath();
                            } else if (!mCurrentMedia.isCompressed()) {
                                thumbPath = mCurrentMedia.getPath();
                            } else {
                                thumbPath = mCurrentMedia.getCompressPath();
                            }
                            // A path ending in .gif is switched to the original path, and
                            // uploadThumbnail then sends that file without resizing.
                            if (thumbPath.endsWith(".gif")) {
                                thumbPath = mCurrentMedia.getPath();
                            }
                            thumbSelectText.setVisibility(View.GONE);
                            thumbView.setVisibility(View.VISIBLE);
                            ImageLoader.load(this, thumbPath, thumbView, null);
                        }
                    }
                    break;
                case 999:
                    // The recording screen returns its file under "audioFile"; a non-empty value
                    // makes uploadAudioFile send it.
                    audioFilePath = data.getStringExtra("audioFile");
                    LogUtils.debug("--------音频地址------------" + audioFilePath);
                    recordSelectText.setText("已录制");
                    break;
            }
        }
    }

    /**
     * First publish step. With a new recording it POSTs the file to fileAction with the channel
     * PID as siteid, the document ID and type, and on code "yes" replaces fileId and createDate
     * from data_back.rel before moving on. Without one it goes straight to uploadThumbnail with
     * the IDs loaded from the attachment list.
     */
    private void uploadAudioFile() {
        if (!TextUtils.isEmpty(audioFilePath)) {//录音文件不为空
            HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
            request.add("siteid", channelPid);
            request.put("document_news_id", documentId);
            request.put("syndata", syncData);
            request.put("col1", "");
            request.put("bigfiletype", "0");
            request.add("col2", type);
            request.add("file", new FileBinary(new File(audioFilePath)));

            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String text = response.getResult();
                        LogUtils.info("--------音频上传--------" + text);
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                JSONObject obj = new JSONObject(text);
                                String code = obj.getString("code");
                                if ("yes".equals(code)) {
                                    JSONObject data = obj.getJSONObject("data_back");
                                    JSONObject rel = data.getJSONObject("rel");
                                    fileId = rel.getString("ID");
                                    createDate = rel.getString("CreateDate");
                                    uploadThumbnail();
                                } else {
                                    // Each failure branch shows errorMsg with action 13 and closes
                                    // the progress dialog, ending the chain.
                                    showMessage(errorMsg, 13);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage(errorMsg, 13);
                            }
                        } else {
                            showMessage(errorMsg, 13);
                        }
                    } else {
                        showMessage(errorMsg, 13);
                    }
                }
            });
        } else {
            uploadThumbnail();
        }
    }

    /**
     * Second publish step. It POSTs the cover for file fid, and code is the MD5 of a fixed prefix,
     * createDate and a fixed suffix. It therefore has to run after createDate has been set by
     * fetchAttachments or uploadAudioFile.
     */
    private void uploadThumbnail() {
        HttpRequest request = new HttpRequest("https://upload.example/apc/server/editfileupload.php", RequestMethod.POST);
        request.put("fid", fileId);
        request.put("code", Md5Util.md5("xczx" + createDate + "123"));
        // A newly picked cover takes priority; otherwise the bitmap Glide loaded for the existing
        // cover is sent as "thumb"; with neither, the request carries no file.
        if (mCurrentMedia != null) {
            FileBinary binary;

            if (thumbPath.endsWith(".gif")) {
                binary = new FileBinary(new File(thumbPath));
            } else {
                int width = mCurrentMedia.getWidth();
                int height = mCurrentMedia.getHeight();
                int setw = 900;
                // h_w is the shorter side. For example, 3000x2000 gives h_w 2000 > 900, so setw =
                // 900*3000/2000 = 1350 and seth = 900; 1200x1200 keeps both at 900; 800x600 is
                // uploaded unscaled.
                int h_w = height < width ? height : width;
                // 短边超过900时按比例缩放到短边为900
                if (h_w > 900) {
                    int seth = 900;
                    if (width > height) {
                        setw = 900 * width / height;
                    } else if (width < height) {
                        seth = 900 * height / width;
                    }

                    Bitmap resizedBitmap = BitmapUtils.decodeScaled(thumbPath, setw, seth);
                    if (resizedBitmap != null) {
                        // The scaled bitmap is written through ImageUtils.saveBitmap, and the
                        // returned path is what gets uploaded.
                        String tmpImage = ImageUtils.saveBitmap("DEMOAPP", resizedBitmap);
                        binary = new FileBinary(new File(tmpImage));
                    } else {
                        binary = null;
                    }
                } else {
                    binary = new FileBinary(new File(thumbPath));
                }
            }

            request.add("file", binary);
        } else if (thumbBitmap != null) {
            BitmapBinary binary = new BitmapBinary(thumbBitmap, "thumb");
            request.add("file", binary);
        }

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String text = response.getResult();
                    LogUtils.info("----上传附件------" + text);
                    if (!TextUtils.isEmpty(text)) {
                        BaseCode code = BaseCode.fromJson(text, BaseCode.class);
                        // Only a parsed code of "yes" moves on to submitArticle; anything else
                        // ends the chain with action 13.
                        if (code != null && "yes".equals(code.getCode())) {
                            submitArticle();
                        } else {
                            showMessage(errorMsg, 13);
                        }
                    } else {
                        showMessage(errorMsg, 13);
                    }
                } else {
                    showMessage(errorMsg, 13);
                }
            }
        });
    }

    /**
     * Final publish step: builds the one-item attachment JSON, then POSTs the post fields to
     * contAction with the channel IDs in the query.
     */
    private void submitArticle() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ID", fileId);
            obj.put("DocumentNewsId", documentId);
            obj.put("SiteId", channelPid);
            obj.put("Col1", "");
            obj.put("Col2", String.valueOf(type));
            // The reset happens only after every put succeeds; if one throws, fileJson keeps its
            // earlier content.
            fileJson.setLength(0);
            fileJson.append(obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: contAction "x?m=1" with PID 3, AID 4 and CID 5 gives "x?m=1&P=3&A=4&C=5".
        String url = contAction + "&P=" + channelPid + "&A=" + channelAid + "&C=" + channelCid;
        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        request.put("f_MainTitle", title);
        request.put("f_HtmlCont", htmlContent);
        request.put("ID", documentId);
        request.add("f_Int1", userId);
        request.put("f_UserName", userName);
        request.put("f_TrueName", realName);
        request.put("f_Phone", userPhone);
        request.put("f_String40", longitude + "," + latitude);
        request.put("f_Address", address);
        request.put("bigfiletype", "0");
        request.add("col2", type);
        request.put("sign", userSign);
        request.put("LocalSN", localSn);
        request.put("checkcode", checkCode);

        String json = fileJson.toString();
        // Wraps the object in an array, dropping one trailing comma if present, so "{…}" becomes
        // "[{…}]"; an empty fileJson sends an empty string.
        if (json != null && !TextUtils.isEmpty(json)) {
            json = "[" + (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "]";
        } else {
            json = "";
        }

        LogUtils.debug("-----------文件上传---------json=" + json);

        // The array text goes through StringUtils.encode before being sent as bigfiles.
        request.put("bigfiles", StringUtils.encode(json));

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String text = response.getResult();
                    LogUtils.info("----发布------" + text);
                    if (!TextUtils.isEmpty(text)) {
                        BaseCode code = BaseCode.fromJson(text, BaseCode.class);
                        if (code != null) {
                            if ("yes".equals(code.getCode())) {
                                // On success, PictureSelector's cache directory is cleared before
                                // success tip 14, whose OK closes the screen.
                                PictureFileUtils.deleteAllCacheDirFile(EditAudioActivity.this);
                                showMessage(successMsg, 14);
                            } else {
                                showMessage(errorMsg, 13);
                            }
                        } else {
                            showMessage(errorMsg, 13);
                        }
                    } else {
                        showMessage(errorMsg, 13);
                    }
                } else {
                    showMessage(errorMsg, 13);
                }
            }
        });
    }

    /**
     * Ends the publish chain: it shows msg with the action code and closes the progress dialog.
     * Unlike showTip it sets no title, so the dialog keeps whatever title it already has.
     */
    private void showMessage(CharSequence msg, int action) {
        if (tipDialog != null) {
            tipDialog.showDialog();
            tipDialog.setContent(msg);
            tipDialog.setType(action);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.close();
        }
    }
}
