/*
 * Collects an audio post (title, content, location, name, phone, channel, optional cover image and
 * one recording made in RecordAudioActivity) and publishes it with two chained POST requests. The
 * page's settings come from the OpenPageData intent extra, and upload limits and an update key
 * come from the application configuration. Publishing first uploads the audio file and any
 * thumbnail to fileAction. If the server answers "yes", the returned file id is wrapped as a
 * one-entry JSON attachment and the article fields go to contentAction. Every outcome closes the
 * progress view and shows a TipDialog whose button code decides whether the page closes.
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
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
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

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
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
 * 添加录音窗口类
 */
public class AddAudioActivity extends BaseActivity {
    /**
     * Settings bundle read from the "data" intent extra in initData; it stays null when the extra
     * is absent, and then the defaults below apply.
     */
    private OpenPageData pageData;
    private String pageTitle;
    private ConfigureBean configure;
    private UserInfo userInfo;
    /**
     * Device serial from DeviceUtils; it is sent as LocalSN on publish and is also part of the key
     * that checkCode is derived from.
     */
    private String localSn;
    private String checkCode;
    private String updateKey;
    /**
     * Location array from UserUtils; index 0 is read as the detailed address, 1 as the city and 2
     * as the district.
     */
    private String[] locationInfo;
    private String address;
    private String district;
    private String city;

    /**
     * parentId, sectionId and channelId copy the selected channel's PID, AID and CID. publish
     * appends them to the URL as P, A and C, and parentId is also sent as siteid on upload.
     */
    private int parentId;
    private int sectionId;
    private int channelId;
    /**
     * contentAction receives the article fields in publish, and fileAction receives the multipart
     * file upload in uploadAudioFile.
     */
    private String contentAction;
    private String fileAction;
    private String successMsg;
    private String errorMsg;
    private List<ChannelBean> channelList;
    /**
     * Built on the first tap of the type row and set back to null once a selection dismisses it,
     * so the next tap builds a new one.
     */
    private ChannelPickerDialog channelDialog;
    private List<FormBean> formList;

    private String userName = "";
    private String realName = "";
    private String userPhone;
    private String userId;
    private String userSign;

    /**
     * Upload limits and their messages are taken from the configuration's UploadBean; they keep 0
     * and "" when no configuration is loaded.
     */
    private int maxSize = 0;
    private int warningSize = 0;
    private String maxSizeMsg = "";
    private String warningSizeMsg = "";
    /**
     * Created on the first publish attempt and reused afterwards; only showResultMessage closes
     * it.
     */
    private SubProgress progress;

    private String title;
    private String content;
    /**
     * Index into channelList of the current channel; it starts at 0, so the first channel is
     * preselected.
     */
    private int channelIndex = 0;
    /**
     * First item picked in the image selector; when it is non-null, uploadAudioFile also sends a
     * thumbnail.
     */
    private LocalMedia selectedMedia;
    private String imagePath;
    /**
     * Defaults to 12 and is replaced by the page's type; it is sent as col2 on publish and as Col2
     * in the attachment entry.
     */
    private int articleType = 12;
    private String musicLicence = "";
    private String musicSrc = "";
    /**
     * Handed to RecordAudioActivity as the "timecount" extra; 600 is used unless the page data
     * gives another value.
     */
    private int timeCount = 600;
    /**
     * Path returned by the recorder; publishing is refused while it is null or empty.
     */
    private String audioFilePath;

    /**
     * Fixed values sent on upload; docNewsId is also written into the attachment entry as
     * DocumentNewsId.
     */
    private String docNewsId = "0";
    private String syncData = "1";
    private StringBuffer attachmentJson = new StringBuffer();

    private ActionSheetDialog photoSourcePicker;
    private List<String> photoOptions;
    private TipDialog messageDialog;

    private NestedScrollView scrollView;
    private MyEditText titleEdit;
    private MyEditText contentEdit;
    private MyEditText locationEdit;
    private LinearLayout locationLayout;
    private LinearLayout userLayout;
    private EditText nameEdit;
    private EditText telEdit;
    private View userLine;
    private LinearLayout typeLayout;
    private TextView typeText;
    private LinearLayout coverLayout;
    private TextView thumbSelectText;
    private ImageView thumbView;

    private LinearLayout recordLayout; //录音按钮
    private TextView recordSelectText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_audio;
    }

    /**
     * Positions follow the order of photoOptions: 0 opens the camera and 1 opens the gallery for a
     * single image. Both use request code 188, so both results arrive in the same onActivityResult
     * branch.
     */
    private ActionSheetDialog.OptionItemListener photoSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:  //拍摄照片
                    PictureHelper.getInstance().openCamera2(AddAudioActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://照片
                    openPictureGallery(SelectMimeType.ofImage(), 1, false, 188);
                    break;
            }
        }
    };

    /**
     * Channel fields and the label change only when a different position is picked. Re-picking the
     * current one just closes the dialog.
     */
    private ChannelSelectListener channelListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            if (channelIndex != position) {
                channelIndex = position;
                ChannelBean channelBean = channelList.get(position);
                typeText.setText(channelBean.getChannelName());//设置分类名称
                channelId = channelBean.getCID();
                sectionId = channelBean.getAID();
                parentId = channelBean.getPID();
                channelDialog.setSelection(channelIndex);
            }
            // Dropping the reference after dismissing means onViewClick rebuilds the picker with
            // the current channelIndex next time.
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
                channelDialog = null;
            }
        }
    };

    /**
     * Every button first closes the dialog. On OK, code 14 (sent after a successful publish)
     * finishes the activity, while code 13 (any failure) leaves the form filled in so the user can
     * try again.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int buttonCode) {
            messageDialog.dismissDialog();
            switch (v.getId()) {
                case R.id.dialog_tip_ok:
                    switch (buttonCode) {
                        case 14:
                            finish();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 初始化相关对话框
     */
    private void initDialogs() {
        // Must run before any click or network result, because showResultMessage and the cover
        // click use these dialogs.
        messageDialog = new TipDialog(this, dialogListener);
        photoOptions = new ArrayList<String>();
        // The order of these two entries matches the positions handled in photoSourceListener.
        photoOptions.add("拍照");
        photoOptions.add("相册");
        photoSourcePicker = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, photoSourceListener, photoOptions);
    }

    /**
     * 打开相册
     */
    private void openPictureGallery(int mineType, int count, boolean isVideo, int requestCode) {
        PictureHelper.getInstance().openGallery2(this, mineType, count, 0, isVideo, requestCode);
    }

    @Override
    protected void initData() {

        // Without extras, the title stays null, articleType stays 12 and timeCount stays 600, and
        // the channel and form lists stay null, so no channel is shown and initForm does nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageData = (OpenPageData) bundle.getSerializable("data");
            if (pageData != null) {
                pageTitle = StringUtils.nonNull(pageData.getPageTitle());
                articleType = pageData.getType();
                contentAction = pageData.getContAction();
                fileAction = pageData.getFileAction();
                successMsg = pageData.getSuccessmsg();
                errorMsg = pageData.getErrorssmsg();
                channelList = pageData.getChannelList();
                formList = pageData.getFormList();

                musicLicence = pageData.getMusicandlic();
                musicSrc = pageData.getMusicsrc();
                timeCount = pageData.getTimecount();
            }
        }

        // Reads the upload limits and update key from the application-wide configuration, if one
        // is loaded.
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

        localSn = DeviceUtils.getSerialNumber(this);
        // The key is the serial alone, or the update key followed by the serial when an update key
        // exists. For example, update key "K" and serial "S" give "KS". The native result is then
        // MD5-hashed into checkCode for publish.
        String key = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            key = updateKey + localSn;
        }
        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(key));

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
            userPhone = userInfo.getPhone();
            userSign = userInfo.getSign();
        }

        // initDialogs runs first, then the shared toolbar is set up. The right toolbar text
        // becomes the publish button, with its icon removed.
        initDialogs();
        setCommonTitle(pageTitle);
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        // Clicks go to onViewClick, whose publish branch is keyed on common_toolbar_right.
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

        // These three rows and the toolbar buttons all go through onViewClick.
        coverLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);


        //软键盘弹出时为滚动区域留出底部边距
        final View decorView = getWindow().getDecorView();
        // Registered once on the decor view and never removed, so it stays active for the life of
        // the window.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getRootView().getHeight();
                // This is the part of the root view hidden below the visible frame, which is
                // mostly the soft keyboard. For example, a root of 1920 with a visible bottom of
                // 1100 gives an 820 px bottom margin. The listener runs on every layout pass, and
                // the cast requires the scroll view's parent to be a LinearLayout; only a changed
                // margin asks for a new pass.
                int heightDifference = screenHeight - r.bottom;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (params.bottomMargin != heightDifference) {
                    params.setMargins(0, 0, 0, heightDifference);
                    scrollView.requestLayout();
                }
            }
        });

        // The location fields are filled only when a non-empty array is stored. address may later
        // be replaced by the text typed on publish.
        locationInfo = UserUtils.getLocation(this);
        if (locationInfo != null && locationInfo.length > 0) {
            address = locationInfo[0];
            city = locationInfo[1];
            district = locationInfo[2];
        }

        //初始化分类，默认显示第一个分类
        if (channelList != null && channelList.size() > 0) {
            if (channelList.size() > 0) {
                ChannelBean channelBean = channelList.get(channelIndex);
                typeText.setText(channelBean.getChannelName());
                parentId = channelBean.getPID();
                sectionId = channelBean.getAID();
                channelId = channelBean.getCID();
            }
        }

        //初始化表单配置
        initForm();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_cover_layout://封面布局
                if (!photoSourcePicker.isShowing()) {
                    photoSourcePicker.show();
                }
                break;
            case R.id.activity_add_record_layout://录音

                // The recorder gets the music licence text, music URL and time limit from the page
                // data. Its result comes back under request code 999.
                Intent recordIntent = new Intent(AddAudioActivity.this, RecordAudioActivity.class);
                recordIntent.putExtra("musicandlic", musicLicence);
                recordIntent.putExtra("mp3Url", musicSrc);
                recordIntent.putExtra("timecount", timeCount);
                startActivityForResult(recordIntent,999);

                break;
            case R.id.activity_add_type_layout://分类
                if (channelList != null && channelList.size() > 0) {
                    // The dialog is built only once per opening and marked with the current
                    // channelIndex, so it shows the active choice.
                    if (channelDialog == null) {
                        channelDialog = new ChannelPickerDialog<>(AddAudioActivity.this, channelList, channelListener);
                        channelDialog.setSelection(channelIndex);
                    }
                    channelDialog.show();
                }
                break;
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                // Copies the typed values into the fields that publish sends later. The typed
                // address, name and phone replace the stored location address and the profile
                // values.
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                typeText.getText().toString();

                realName = nameEdit.getText().toString();
                userPhone = telEdit.getText().toString();

                // The checks run in order (title, channel, audio) and stop at the first failure,
                // so no request starts until all of them pass.
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入" + titleEdit.getHint());
                    titleEdit.requestFocus();
                    return;
                }
                // channelId comes from the channel list and starts at 0, so this check only stops
                // negative IDs.
                if (channelId < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                    return;
                }

                if (audioFilePath ==null || TextUtils.isEmpty(audioFilePath)) {
                    CustomToast.INSTANCE.show("请录制一个音频文件");
                    return;
                }
                if (progress == null) {
                    progress = new SubProgress(this);
                }
                // The progress view is shown before the upload and stays up through both requests,
                // until showResultMessage closes it.
                progress.show();
                //上传音频文件
                uploadAudioFile();

                break;
        }
    }

    /**
     * 初始化表单配置
     */
    private void initForm() {
        // Each form entry is matched on its control id f1 to f5, and entries with other ids are
        // ignored. A show value of 1 makes the field visible and any other value hides it. If two
        // entries share an id, the later one wins.
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                FormBean form = formList.get(i);
                String desc = form.getDesc();
                int isShow = form.getShow();
                String controlId = form.getControlId();
                String defaultVal = form.getDefaultval();

                if ("f1".equals(controlId)) {//标题

                    if (isShow == 1) {
                        titleEdit.setVisibility(View.VISIBLE);
                    } else {
                        titleEdit.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(desc)) {
                        titleEdit.setHint(desc);
                    }

                } else if ("f2".equals(controlId)) {//内容

                    if (isShow == 1) {
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        contentEdit.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(desc)) {
                        contentEdit.setHint(desc);
                    }

                    // Only the content field takes a default value from the form configuration.
                    if (!TextUtils.isEmpty(defaultVal)) {
                        contentEdit.setText(defaultVal);
                    }

                } else if ("f3".equals(controlId)) {//地址

                    if (isShow == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(desc)) {
                        locationEdit.setHint(desc);

                        // When the hint is exactly "地理位置", the field is filled with the stored
                        // address, or with "定位失败" when there is none.
                        if ("地理位置".equals(desc)) {
                            String addr = "定位失败";
                            if (!TextUtils.isEmpty(address)) {
                                addr = address;
                            }
                            locationEdit.setText(addr);
                        }
                    }
                } else if ("f4".equals(controlId)) {//姓名
                    // Name and phone share userLine, so whichever of f4 and f5 comes later in the
                    // list decides whether the line shows.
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
                } else if ("f5".equals(controlId)) {//电话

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

            // The whole user block is hidden only when both of its fields are hidden. This check
            // runs only when a form list exists.
            if (telEdit.getVisibility() == View.GONE && nameEdit.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
    处理选择封面图片和录制音频的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. A cancelled picker or recorder leaves the previous
        // image or audio path unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 188: //选择图片结果
                    List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
                    if (list != null && list.size() > 0) {
                        selectedMedia = list.get(0);

                        if (selectedMedia != null) {
                            // A cut-only image uses the cut path, and any compressed image uses
                            // the compressed path (for example, cut and compressed gives the
                            // compressed path). Otherwise the original path is used.
                            if (selectedMedia.isCut() && !selectedMedia.isCompressed()) {
                                imagePath = selectedMedia.getCutPath();
                            } else if (selectedMedia.isCompressed() || selectedMedia.isCut() && selectedMedia.isCompressed()) {
                                imagePath = selectedMedia.getCompressPath();
                            } else {
                                imagePath = selectedMedia.getPath();
                            }
                            // GIF files always switch back to the original path, whatever cropping
                            // or compression produced. uploadAudioFile later sends GIFs unscaled
                            // as well.
                            if(imagePath.endsWith(".gif")) {
                                imagePath = selectedMedia.getPath();
                            }
                            thumbSelectText.setVisibility(View.GONE);
                            thumbView.setVisibility(View.VISIBLE);
                            ImageLoader.load(this, imagePath, thumbView, null);
                        }
                    }
                    break;
                case 999:  //录制音频结果

                    // The recorder returns its file path in the "audioFile" extra. Recording again
                    // replaces the previous path.
                    audioFilePath = data.getStringExtra("audioFile");
                    LogUtils.debug("--------音频地址------------" + audioFilePath);

                    recordSelectText.setText("已录制");


                    break;
            }
        }
    }


    /**
     * 上传音频文件
     */
    private void uploadAudioFile() {
        // Builds one multipart POST carrying the site id, fixed document fields, the audio file
        // and, if an image was picked, a "thumbnail" part.
        HttpRequest request = new HttpRequest(fileAction, RequestMethod.POST);
        request.add("siteid", parentId);
        request.addString("document_news_id", docNewsId);
        request.addString("syndata", syncData);

        request.addString("col1", "");
        request.addString("bigfiletype", "0");

        FileBinary binary = new FileBinary(new File(audioFilePath));
        request.add("file", binary);

        // The thumbnail part is added only when an image was picked. selectedMedia and imagePath
        // are set together in onActivityResult.
        if (selectedMedia != null) {
            if(imagePath.endsWith(".gif")) {
                binary = new FileBinary(new File(imagePath));
            }else {
                int width = selectedMedia.getWidth();
                int height = selectedMedia.getHeight();
                // Images whose shorter side is above 900 are scaled so that side becomes 900 and
                // the aspect ratio is kept. For example, 3000x2000 gives desHeight 900 and
                // desWidth 900*3000/2000 = 1350. Multiplying before the integer division keeps the
                // result exact to the pixel.
                int MAX_SIZE = 900;//缩放后图片短边的长度
                int minWidthHeight = width < height ? width : height;
                if (minWidthHeight > MAX_SIZE) {
                    int desWidth =0;
                    int desHeight = 0;
                    if (width > height) {
                        desHeight = MAX_SIZE;
                        desWidth = MAX_SIZE * width / height;
                    } else if (width < height) {
                        desWidth = MAX_SIZE;
                        desHeight = MAX_SIZE * height / width;
                    } else {
                        desWidth = MAX_SIZE;
                        desHeight = MAX_SIZE;
                    }

                    // If decoding at the scaled size returns null, the original file is sent
                    // instead. A scaled bitmap is saved to a new file under "XCZX" and uploaded
                    // from there.
                    Bitmap desBitmap = BitmapUtils.decodeScaled(imagePath, desWidth, desHeight);
                    if (desBitmap != null) {
                        String thumbPath = ImageUtils.saveBitmap("XCZX", desBitmap);
                        binary = new FileBinary(new File(thumbPath));
                    } else {
                        binary = new FileBinary(new File(imagePath));
                    }
                } else {
                    binary = new FileBinary(new File(imagePath));
                }
            }
            request.add("thumbnail", binary);
        }

        // Publishing goes ahead only when the HTTP call succeeds, the body is not empty and the
        // JSON code is "yes". The file id is read from data_back.uploadileid. Any other outcome,
        // including a JSON parse error, shows errorMsg with button code 13.
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String string = response.get();
                    LogUtils.info("----上传附件------" + string);
                    if (!TextUtils.isEmpty(string)) {
                        try {
                            JSONObject respObj = new JSONObject(string);
                            String respCode = respObj.getString("code");
                            if ("yes".equals(respCode)) {
                                String dataBack = respObj.getJSONObject("data_back").getString("uploadileid");
                                JSONObject attachObj = new JSONObject();
                                attachObj.put("ID", dataBack);
                                attachObj.put("DocumentNewsId", docNewsId);
                                attachObj.put("SiteId", parentId);
                                attachObj.put("Col1", "");
                                attachObj.put("Col2", String.valueOf(articleType));
                                // attachmentJson holds only the entry from the latest upload, which
                                // publish sends. The comma separator
                                // must stay in step with the trimming in publish.
                                attachmentJson.setLength(0);
                                attachmentJson.append(attachObj.toString()).append(",");
                                publish();//发布新闻
                            } else {
                                showResultMessage(errorMsg, 13);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showResultMessage(errorMsg, 13);
                        }
                    } else {
                        showResultMessage(errorMsg, 13);
                    }
                } else {
                    showResultMessage(errorMsg, 13);
                }
            }
        });
    }

    /**
     * 发布文章
     */
    private void publish() {

        // Appends the channel IDs with "&", so contentAction must already contain a query string.
        // For example, P=3, A=5, C=7 adds "&P=3&A=5&C=7".
        String url = contentAction + "&P=" + parentId + "&A=" + sectionId + "&C=" + channelId;

        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        request.addString("f_MainTitle", title);//标题
        request.addString("f_HtmlCont", content);//内容
        request.add("f_Int1", userId);//用户ID

        request.addString("f_UserName", userName);//昵称
        request.addString("f_TrueName", realName);//姓名
        request.addString("f_Phone", userPhone);//手机号码
        // City and district are joined with a comma, for example "CityA,DistrictB", while the
        // detailed address goes separately in f_Address.
        request.addString("f_String40", city + "," + district);//地址：用逗号分隔
        request.addString("f_Address", address);//详细地址
        request.addString("bigfiletype", "0");
        request.add("col2", articleType);

        // The user sign, device serial and checkCode from initData are sent with every publish.
        request.addString("sign", userSign);
        request.addString("LocalSN", localSn);
        request.addString("checkcode", checkCode);

        // Trims the trailing comma added in the upload callback and wraps the rest in brackets.
        // For example, "{...}," becomes "[{...}]". An empty buffer sends an empty bigfiles value.
        String attachJson = attachmentJson.toString();
        String bigFiles = "";
        if (attachJson != null && !TextUtils.isEmpty(attachJson)) {
            if (attachJson.endsWith(",")) {
                attachJson = attachJson.substring(0, attachJson.length() - 1);
            }
            bigFiles = "[" + attachJson + "]";
        }

        LogUtils.debug("-----------文件上传---------json=" + bigFiles);
        request.addString("bigfiles", StringUtils.encode(bigFiles));//文件列表

        // A JSON code of "yes" counts as success. Any other code, an unparsable body, an empty
        // body or a failed request shows errorMsg with code 13.
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String string = response.get();
                    LogUtils.info("----发布------" + string);

                    if (!TextUtils.isEmpty(string)) {
                        BaseCode baseCode = BaseCode.fromJson(string, BaseCode.class);
                        if (baseCode != null) {
                            String code = baseCode.getCode();
                            baseCode.getMsg();
                            if ("yes".equals(code)) {
                                // The selector's cache files are removed only after a successful
                                // publish, so a failed attempt keeps the cropped or compressed
                                // image for a retry.
                                PictureFileUtils.deleteAllCacheDirFile(AddAudioActivity.this);
                                // Code 14 makes dialogListener finish the activity when the user
                                // taps OK.
                                showResultMessage(successMsg, 14);
                            } else {
                                showResultMessage(errorMsg, 13);
                            }
                        } else {
                            showResultMessage(errorMsg, 13);
                        }
                    } else {
                        showResultMessage(errorMsg, 13);
                    }
                } else {
                    showResultMessage(errorMsg, 13);
                }
            }
        });
    }

    /**
     * 显示发布结果消息
     */
    private void showResultMessage(CharSequence messageText, int buttonCode) {
        // Sets the button code that dialogListener reads, and closes the progress view, so every
        // end of the upload and publish chain calls this method.
        if (messageDialog != null) {
            messageDialog.showDialog();
            messageDialog.setMessage(messageText);
            messageDialog.setCode(buttonCode);
        }
        if (progress != null && progress.isShowing()) {
            progress.close();
        }
    }
}
