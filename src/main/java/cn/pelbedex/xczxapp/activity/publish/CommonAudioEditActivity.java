/*
 * Lets the user edit an audio item that was already published, then send it back to the server. On
 * open it reads the user and the request settings, shows or hides form fields according to
 * formList, and fetches the stored item (request 69) and its attachments (request 68) behind a
 * loading dialog. Publishing is a chain: startEdit checks the input, uploadAudio sends a new
 * recording (70) if there is one, uploadThumb sends a cover (72), and submitInfo posts the form
 * (71). fujianId, fujianCreateDate, Pid/Aid/Cid and thumbBitmap are set by earlier replies and
 * read by later steps, so publishing relies on the loading replies having arrived. Every failure
 * in the chain ends in showPublishDialog.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.CommonForm;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Md5Util;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.BitmapBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频发布
 */
public class CommonAudioEditActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String pageTitle = "";         //页面标题

    private List<CommonForm> formList = null; //表单名称设置
    private List<CommonChannel> channelList = null;   //栏目

    /**
     * Action URLs taken from the Intent. viewAction and fileList get "&sign=…&userId=…" appended,
     * and contAction gets "&P=…&A=…&C=…", so each must already carry a query string. fileAction is
     * used as is for the audio upload.
     */
    private String contAction = "";
    private String fileAction = "";
    private String viewAction = "";
    private String fileList = "";

    /**
     * successmsg is the text of the success dialog, and errorssmsg is the text of every publish
     * failure dialog.
     */
    private String successmsg = "";
    private String errorssmsg = "";
    /**
     * These three are passed unchanged to AudioRecorderActivity. timecount defaults to 10 * 60 =
     * 600 when the Intent lacks it.
     */
    private String musicandlic = "";
    private String mp3Url = "";
    private int timecount = 10 * 60;

    private String title;
    private String content;
    private String location;
    /**
     * Starts from the stored user info, is replaced by TrueName from request 69, and is finally
     * read back from the name field in startEdit.
     */
    private String realName = "";
    private String phone = "";

    private EditText etTitle;
    private EditText etContent;
    private LinearLayout locationLayout;
    private EditText etLocation;
    private LinearLayout typeLayout;
    private TextView tvType;
    private LinearLayout userLayout;
    private View userLine;
    private EditText etName;
    private EditText etPhone;
    private LinearLayout recorderAudioLayout;
    private LinearLayout selectThumbLayout;
    private ImageView ivThumb;
    private TextView tvThumbSelect;
    private TextView tvAudioSelect;

    /**
     * Given to the picker as its selection limit, and onActivityResult keeps only the first
     * returned image.
     */
    private int maxImgCount = 1;   //允许选择图片最大数
    /**
     * Set when the user picks a cover. When non-null, uploadThumb sends it in preference to
     * thumbBitmap.
     */
    private ImageItem thumbImageItem = null;     //图片选择器原图

    /**
     * Sent as col2 in the audio upload and in the form, and as Col2 in the bigfiles JSON. Defaults
     * to 18 when the Intent lacks it.
     */
    private int type = 18;//音频分类
    /**
     * Stays null until the recorder returns RESULT_OK. While it is null, uploadAudio skips
     * straight to the cover upload.
     */
    private String audioFile = null;   //音频地址

    private UserInfo userInfo;
    /**
     * Both stay 0.0 when no stored location exists, so f_String40 is then sent as "0.0,0.0".
     */
    private double longitude = 0.00;
    private double latitude = 0.00;
    /**
     * Read in initView as [0] address, [1] latitude, [2] longitude.
     */
    private String[] baiduLocation = null;

    /**
     * Built on the first tap of the type row, and nulled by iDialogCallback after a pick so that
     * the next tap builds it again.
     */
    private MyDialog myDialog = null;

    /**
     * Replaced in initView by the Intent value. It is sent as ID in the form, as document_news_id
     * in the audio upload and as DocumentNewsId in the bigfiles JSON.
     */
    private String documentNewsId = "0";
    private String syndata = "1";//0未同步 1同步
    /**
     * Cleared and refilled on each submitInfo call, so it holds exactly one JSON object, which
     * submitInfo wraps in brackets.
     */
    private StringBuffer jsonSb = new StringBuffer();//json串

    private String sign = "";
    private String author = "";
    private String userId = "";

    /**
     * The selected channel. An empty Pid blocks publishing in startEdit. The three values are set
     * either by matching the loaded item against channelList or by a pick in the channel dialog.
     */
    private String Pid = "";
    private String Aid = "";
    private String Cid = "";

    /**
     * Shown while publishing. dissmiss nulls it, so the next startEdit creates a fresh one.
     */
    private ProgressDialog progressDialog = null;

    private Dialog noticeDialog = null;     //提示文字对话框

    /**
     * Shown while the item and its attachments load. It is closed only through dismissLoad.
     */
    private ProgressDialog loadDialog = null;     //载入

    private Dialog publishDialog = null;    //文章提交失败对话框

    /**
     * ID of the mp3 attachment found by request 68, replaced by the ID of a new upload in request
     * 70. It is sent as fid with the cover and as ID inside bigfiles.
     */
    private String fujianId = "";         //获取附件后返回的文件id
    private String fujianThumb = "";  //获取附件后返回的文件封面
    private String fujianDescribe = "";    //获取附件返回的文件描述
    /**
     * Feeds the hash sent as "code" with the cover, so it must belong to the same attachment as
     * fujianId. Both are always set together.
     */
    private String fujianCreateDate = "";   //获取返回的文件上传时间

    /**
     * The existing cover downloaded during loading. It is sent again as the cover when the user
     * picks no new image.
     */
    private Bitmap thumbBitmap = null;     //已经上传的封面
    /**
     * Set once an mp3 attachment is found. If it is still false after request 68, the page shows
     * showAlert, which closes it.
     */
    private boolean loadAnnex = false;    //是否获取到对应的文件

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_audio_recorder);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // If no user is stored, sign, author and userId stay "" and are sent that way in every
        // request.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserId();
        }

        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        viewAction = getIntent().getStringExtra("viewAction");
        fileList = getIntent().getStringExtra("fileList");

        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        musicandlic = getIntent().getStringExtra("musicandlic");
        mp3Url = getIntent().getStringExtra("mp3Url");
        timecount = getIntent().getIntExtra("timecount", 10 * 60);
        documentNewsId = getIntent().getStringExtra("documentNewsId");
        type = getIntent().getIntExtra("type", 18);

        // Unchecked casts of serializable extras. Either list may be null, in which case
        // showHiddenView keeps the layout defaults and the type row does nothing.
        formList = (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");

        // initToolBar, ivActivityLeft and tvActivityRight come from BaseAppCompatActivity. Left
        // closes the page and right starts publishing, as routed in onClick.
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.activity_common_audio_recorder_title);
        etContent = (EditText) findViewById(R.id.activity_common_audio_recorder_content);
        locationLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_location_layout);
        etLocation = (EditText) findViewById(R.id.activity_common_audio_recorder_location);
        typeLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_type_layout);
        tvType = (TextView) findViewById(R.id.activity_common_audio_recorder_type);
        typeLayout.setOnClickListener(this);

        userLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_user_layout);
        // Forced visible here. showHiddenView hides it only when both the name and phone fields
        // end up GONE.
        userLayout.setVisibility(View.VISIBLE);
        userLine = findViewById(R.id.activity_common_audio_recorder_user_line);
        etName = (EditText) findViewById(R.id.activity_common_audio_recorder_name);
        etPhone = (EditText) findViewById(R.id.activity_common_audio_recorder_tel);
        selectThumbLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_thumb_layout);
        recorderAudioLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_layout);
        ivThumb = (ImageView) findViewById(R.id.activity_common_audio_recorder_thumb);
        tvThumbSelect = (TextView) findViewById(R.id.activity_common_audio_recorder_thumb_select);
        // The "select" text stays visible until a cover is downloaded or picked, at which point
        // ivThumb replaces it.
        tvThumbSelect.setVisibility(View.VISIBLE);
        ivThumb.setVisibility(View.GONE);
        tvAudioSelect = (TextView) findViewById(R.id.activity_common_audio_recorder_select);

        selectThumbLayout.setOnClickListener(this);
        recorderAudioLayout.setOnClickListener(this);

        // phone is still "" at this point, so the phone field stays empty until request 69 fills
        // it.
        etName.setText(realName);
        etPhone.setText(phone);

        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        // The address is written as the field's text. Indexes 1 and 2 are parsed with
        // Double.valueOf into latitude and longitude.
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            etLocation.setText(location);
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            // Written as text, not as a hint, so this word is submitted as the address unless the
            // user edits it or request 69 supplies one.
            etLocation.setText("定位失败");
        }
        initImagePicker();
        showHiddenView();

        // Non-cancelable (the last argument is false), so the user cannot dismiss it and it stays
        // until dismissLoad runs.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.show(this, "", "信息获取中，请稍候...", true, false);
        }
        // Both requests go out back to back, and their replies may arrive in either order. Only
        // the attachment reply (68) or a failure of either request closes the loading dialog.
        loadDialog.show();

        //获取已经上传的信息（用于编辑）
        getPublishedInfo();

        //获取已经上传的附件
        getFujian();
    }

    /**
     * 界面可显示的model
     */
    private void showHiddenView() {

        // Each form entry with id f1 to f5 drives title, content, location row, name and phone.
        // show == 1 makes the field visible, any other value hides it, and a non-empty desc
        // becomes its hint. Other ids are ignored.
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                CommonForm form = formList.get(i);
                String desc = form.getDesc();
                int show = form.getShow();
                String controlid = form.getId();
                if ("f1".equals(controlid)) {
                    if (show == 1) {
                        etTitle.setVisibility(View.VISIBLE);
                    } else {
                        etTitle.setVisibility(View.GONE);
                    }
                    // The title hint is also used in the empty-title toast in startEdit, so desc
                    // shapes that message as well.
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etTitle.setHint(desc);
                    }
                } else if ("f2".equals(controlid)) {
                    if (show == 1) {
                        etContent.setVisibility(View.VISIBLE);
                    } else {
                        etContent.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etContent.setHint(desc);
                    }
                } else if ("f3".equals(controlid)) {
                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etLocation.setHint(desc);
                    }
                } else if ("f4".equals(controlid)) {
                    // f4 and f5 both set userLine, so the later entry wins. For example, f4 show=1
                    // followed by f5 show=0 hides the divider even though the name field is
                    // visible.
                    if (show == 1) {
                        etName.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etName.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etName.setHint(desc);
                    }
                } else if ("f5".equals(controlid)) {
                    if (show == 1) {
                        etPhone.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etPhone.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (desc != null && !TextUtils.isEmpty(desc)) {
                        etPhone.setHint(desc);
                    }
                }
            }

            // Collapses the whole user row only when neither of its two fields is shown.
            if (etPhone.getVisibility() == View.GONE && etName.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when the attachment load fails. Outside touches are ignored and back is consumed, so OK
     * is the only way out, and OK closes the page.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("获取数据失败，请重试!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true for back consumes the key, so the dialog stays open.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        alertDialog.show();
    }

    /**
     * Configures the shared instance returned by ImagePicker.getInstance with a one-image limit
     * and cropping turned off.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 获取已经上传的信息(用于部分渠道的编辑)
     */
    private void getPublishedInfo() {
        // Request id 69 is routed by httpListener to the branch that fills the form.
        String url = viewAction + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(69, request, httpListener, false, false);
    }

    /**
     * 获取附件
     */
    private void getFujian() {
        // Request id 68 is routed by httpListener to the attachment branch, which is the one that
        // closes the loading dialog.
        String url = fileList + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(68, request, httpListener, false, false);
    }

    /**
     * 显示界面信息
     */
    private void setInfo() {
        // Overwrites all five fields with the values from request 69, including the name that
        // initView took from the stored user.
        etTitle.setText(title);
        etContent.setText(content);
        etLocation.setText(location);
        etName.setText(realName);
        etPhone.setText(phone);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id. Right starts the publish chain. The recorder is opened with request
        // code 40000. Both cover choices open ImageGridActivity with request code 100. The channel
        // dialog opens only when channelList is non-empty.
        switch (view.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                startEdit();
                break;
            case R.id.activity_common_audio_recorder_layout:
                Intent i = new Intent(this, AudioRecorderActivity.class);
                i.putExtra("musicandlic", musicandlic);
                i.putExtra("mp3Url", mp3Url);
                i.putExtra("timecount", timecount);
                startActivityForResult(i, 40000);
                break;
            case R.id.activity_common_audio_recorder_thumb_layout:
                List<String> names = new ArrayList<String>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent intent1 = new Intent(CommonAudioEditActivity.this, ImageGridActivity.class);
                                // Setting this extra to true makes the picker open the camera
                                // directly rather than the album grid.
                                intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                startActivityForResult(intent1, 100);
                                break;
                            case 1:
                                Intent intent = new Intent(CommonAudioEditActivity.this, ImageGridActivity.class);
                                startActivityForResult(intent, 100);
                                break;
                        }
                    }
                }, names);
                break;
            case R.id.activity_common_audio_recorder_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    if (myDialog == null) {
                        // The last argument 0 is the dialogFlag that iDialogCallback checks to
                        // recognise the channel dialog.
                        myDialog = new MyDialog<CommonChannel>(CommonAudioEditActivity.this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
        }
    }

    /**
     * Skips show() while the activity is finishing so no window opens on a closing activity, but
     * it still returns the dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(CommonAudioEditActivity.this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Nulling the field makes the next startEdit create a new progress dialog instead of reusing a
     * dismissed one.
     */
    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * After the first call the field is null, so the repeated calls from the Glide callbacks and
     * error paths become no-ops.
     */
    private void dismissLoad() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Shared listener for requests 69, 68 and 71. Every body must be JSON with a "code" key, and
     * "yes" means success. A missing required key throws JSONException and lands in the catch
     * block below.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                final String result = response.get();
                Logcat.I("===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 69) {   //获取已经加载的信息
                        Logcat.I("=============");
                        // Branch 69 requires a "msg" key even on success, because a missing key
                        // throws before the data is read.
                        String msg = object.getString("msg");
                        if ("yes".equals(code)) {
                            // Every data key is required. If any one is missing, the branch jumps
                            // to the catch and setInfo never runs.
                            JSONObject obj = object.getJSONObject("data");
                            title = obj.getString("MainTitle");
                            content = obj.getString("TextCont");
                            realName = obj.getString("TrueName");
                            phone = obj.getString("Phone");
                            location = obj.getString("Address");

                            String pid = obj.getString("PID");
                            String aid = obj.getString("AID");
                            String cid = obj.getString("CID");
                            //如果栏目信息存在，则把栏目名称显示出来
                            if (channelList != null && channelList.size() > 0) {
                                for (int i = 0; i < channelList.size(); i++) {
                                    CommonChannel channel = channelList.get(i);
                                    String pid_ = channel.getCommonPid();
                                    String aid_ = channel.getCommonAid();
                                    String cid_ = channel.getCommonId();
                                    if (aid_.equals(aid) && pid_.equals(pid) && cid_.equals(cid)) {
                                        Aid = aid;
                                        Pid = pid;
                                        Cid = cid;
                                        tvType.setText(channel.getCommonName());
                                        break;
                                    }
                                }
                            }
                            // This branch does not close the loading dialog. That is left to the
                            // attachment reply.
                            setInfo();
                        } else {
                            MyToast.show(CommonAudioEditActivity.this, msg);
                        }
                    } else if (what == 68) {//获取已经保存的附件信息
                        Logcat.I("=====附件数据=======\n" + result);
                        // Takes the first entry whose Ext is "mp3" and ignores entries before it.
                        // The break at the end ignores any later mp3 entries.
                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("rel");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    String ext = obj.getString("Ext");
                                    if (!"mp3".equals(ext)) { //如果不是mp3格式则继续
                                        continue;
                                    }
                                    loadAnnex = true;
                                    fujianId = obj.getString("ID");
                                    fujianCreateDate = obj.getString("CreateDate");
                                    String path = obj.getString("Path");
                                    // The "recorded" label is shown only when the attachment has a
                                    // non-empty Path.
                                    if (path != null && !TextUtils.isEmpty(path)) {
                                        tvAudioSelect.setText("已录制");
                                    }
                                    boolean thumbflag = obj.getBoolean("thumbflag");
                                    if (thumbflag) {
                                        fujianThumb = obj.getString("thumbfile");
                                        Logcat.I("====封面图片名=====\n" + Utils.getUrlName(fujianThumb));
                                        // Loads the cover with no disk cache, so the current
                                        // server copy is fetched. The loading dialog stays open
                                        // until one of the two callbacks runs.
                                        Glide.with(CommonAudioEditActivity.this).asBitmap().load(fujianThumb)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                                        dismissLoad();
                                                        ivThumb.setVisibility(View.VISIBLE);
                                                        tvThumbSelect.setVisibility(View.GONE);
                                                        // The bitmap is kept in thumbBitmap so that
                                                        // uploadThumb can send it again when no new cover is
                                                        // picked.
                                                        if (resource != null) {
                                                            thumbBitmap = resource;
                                                            ivThumb.setImageBitmap(thumbBitmap);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        Logcat.I("======图片加载异常=============" + fujianThumb);
                                                        dismissLoad();
                                                        showAlert();
                                                    }
                                                });
                                    } else {
                                        dismissLoad();
                                    }

                                    fujianDescribe = obj.getString("Col1");//语音描述

                                    break;
                                }

                                // No mp3 entry among the attachments means there is nothing to
                                // edit, so the page shows the alert and closes.
                                if (!loadAnnex) {
                                    dismissLoad();
                                    showAlert();
                                }
                            } else {
                                dismissLoad();
                                showAlert();
                            }
                        } else {
                            dismissLoad();
                            showAlert();
                        }
                    } else if (what == 71) {
                        dissmiss();
                        Logcat.I("信息修改成功" + result);
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmiss();
                    dismissLoad();
                    Logcat.I("====" + e.getMessage());
                    if (what == 71) {
                        showPublishDialog();
                    }
                }
            } else {
                // When the response is not successful, only request 71 reacts; for 68 and 69 this
                // branch does nothing.
                if (what == 71) {
                    showPublishDialog();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (what == 71) {
                dissmiss();
                showPublishDialog();
            } else if (what == 69 || what == 68) {
                dismissLoad();
                MyToast.show(CommonAudioEditActivity.this, "信息获取失败");
            }
        }
    };

    /**
     * 选择表单的回调函数
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {

        @Override
        public void onItemClick(int position, int dialogFlag) {
            if (dialogFlag == 0) {
                CommonChannel channel = channelList.get(position);
                tvType.setText(channel.getCommonName());
                Pid = channel.getCommonPid();
                Aid = channel.getCommonAid();
                Cid = channel.getCommonId();
            }

            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40000 && resultCode == RESULT_OK) {
            audioFile = data.getStringExtra("audioFile");
            Logcat.I("======音频地址======" + audioFile);
            tvAudioSelect.setText("已录制");
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    thumbImageItem = images.get(0);
                    ivThumb.setVisibility(View.VISIBLE);
                    tvThumbSelect.setVisibility(View.GONE);
                    // This only previews the picked image. uploadThumb reads thumbImageItem.path
                    // again and does its own scaling.
                    Glide.with(this).load(thumbImageItem.path).centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default)
                            .error(R.mipmap.icon_default).into(ivThumb);
                }
            }
        }
    }

    /**
     * 发布前信息判断
     */
    private void startEdit() {
        // Copies the field values into state so that submitInfo sends the edited values. Only the
        // title and a channel are required; content, name and phone may be empty.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();

        if (TextUtils.isEmpty(title)) {
            // The message uses the field's hint, so a desc from form entry f1 changes its wording.
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(Pid)) {
            MyToast.show(this, "请选择一个分类");
            return;
        }

        // The progress dialog stays open through all the uploads and is closed by dissmiss, either
        // on the final reply or in showPublishDialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...",
                    true, false);
        }
        progressDialog.show();
        uploadAudio();
    }

    /**
     * 信息提交
     */
    private void submitInfo() {
        // Builds one attachment descriptor from fujianId, documentNewsId, Pid (as SiteId), an
        // empty Col1 and type (as Col2). jsonSb is cleared first so that repeated submits don't
        // pile up objects.
        try {
            JSONObject obj = new JSONObject();
            obj.put("ID", fujianId);
            obj.put("DocumentNewsId", documentNewsId);
            obj.put("SiteId", Pid);
            obj.put("Col1", "");
            obj.put("Col2", type + "");
            jsonSb.setLength(0);
            jsonSb.append(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The channel ids go into the query string, and the form fields go into the POST body.
        String url = contAction + "&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("ID", documentNewsId);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        // Latitude comes first, e.g. latitude 30.5 and longitude 114.3 give "30.5,114.3".
        request.add("f_String40", latitude + "," + longitude);
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type + "");//音频分类
        // Strips one trailing comma and wraps the result in brackets, e.g. {"ID":"12",…} becomes
        // [{"ID":"12",…}]. An empty buffer is sent as an encoded "".
        String videosJson = jsonSb.toString();
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        Logcat.I("=文件上传==json=" + videosJson);

        // The JSON array is Base64-encoded through Utils, and the reply (71) is handled by
        // httpListener.
        request.add("bigfiles", Utils.encodeBase64(videosJson));
        request(71, request, httpListener, false, false);
    }

    /**
     * 上传音频文件
     */
    private void uploadAudio() {
        // A new recording is uploaded first as request 70, whose reply replaces fujianId before
        // the cover step. Without one, the cover step runs at once with the fujianId found during
        // loading.
        if (audioFile != null && !TextUtils.isEmpty(audioFile)) {
            Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            request.add("siteid", Pid);
            request.add("document_news_id", documentNewsId);
            request.add("syndata", syndata);
            request.add("col1", "");
            request.add("bigfiletype", 0 + "");
            request.add("col2", type + "");//音频分类
            BasicBinary binary = new FileBinary(new File(audioFile));
            request.add("file", binary);
            request(70, request, new MyFileUploadListener(1, ""), false, false);
        } else {
            uploadThumb();
        }
    }

    /**
     * 上传封面
     */
    private void uploadThumb() {
        // fid names the attachment the cover belongs to, and code is an MD5 built from
        // fujianCreateDate, so both must come from the same attachment.
        Request<String> request = NoHttp.createStringRequest("http://api.example/apc/server/editfileupload.php",
                RequestMethod.POST);
        request.add("fid", fujianId);
        request.add("code", Md5Util.md5("xczx" + fujianCreateDate + "123"));
        // Four cases: a picked image with unknown size is sent as the raw file; one with a known
        // size is decoded at a capped size; with no pick, the downloaded cover is sent again as
        // "thumb"; with neither, the cover step is skipped.
        if (thumbImageItem != null) {
            String path = thumbImageItem.path;
            int width = thumbImageItem.width;
            int height = thumbImageItem.height;
            String name = thumbImageItem.name;
            if (width == 0 || height == 0) {
                BasicBinary thumbBinary = new FileBinary(new File(path));
                request.add("file", thumbBinary);//封面图片
            } else {
                // Caps the width at 1600 and keeps the aspect ratio, using integer math with the
                // multiply first. For 4000x3000: 3000*1600/4000 = 1200, so the image is decoded at
                // 1600x1200.
                if (width > 1600) {
                    height = height * 1600 / width;
                    width = 1600;
                }

                Bitmap bitmap = PictureUtil.getBitmap(path, width, height);
                if (bitmap != null) {
                    Logcat.I("压缩后的图片大小：" + bitmap.getByteCount() / 1024.0 + "\nwidth：" + bitmap.getWidth()
                            + "\nheight:" + bitmap.getHeight());
                }

                // If decoding fails, the chain stops at the failure dialog and the form is not
                // submitted.
                if (bitmap == null) {
                    showPublishDialog();
                    return;
                }
                BasicBinary thumbBinary = new BitmapBinary(bitmap, name);
                request.add("file", thumbBinary);//封面图片
            }
        } else {
            if (thumbBitmap == null) {
                submitInfo();
                return;
            }
            BasicBinary thumbBinary = new BitmapBinary(thumbBitmap, "thumb");
            request.add("file", thumbBinary);//封面图片
        }
        // Request id 72 goes to the upload listener, whose success path calls submitInfo.
        request(72, request, new MyFileUploadListener(2, ""), false, false);
    }

    /**
     * 不同请求回调
     */
    private class MyFileUploadListener implements HttpListener<String> {
        private int index = 0;
        private String describe = "";

        private MyFileUploadListener(int pos, String des) {
            this.index = pos;
            this.describe = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                final String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 70) {
                        if ("yes".equals(code)) {
                            Logcat.I("文件上传成功" + result);
                            JSONObject obj = object.getJSONObject("data_back");
                            JSONObject relObj = obj.getJSONObject("rel");
                            fujianId = relObj.getString("ID");
                            fujianCreateDate = relObj.getString("CreateDate");
                            uploadThumb();
                        } else {
                            Logcat.I("====文件上传失败======");
                            showPublishDialog();
                        }
                    } else if (what == 72) {
                        Logcat.I("=======附件上传==========\n" + result);
                        if ("yes".equals(code)) {
                            submitInfo();
                        } else {
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showPublishDialog();
                }
            } else {
                showPublishDialog();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            showPublishDialog();
        }
    }

    /**
     * Shows successmsg from the Intent. OK sets RESULT_OK for the calling screen and closes the
     * page. Outside touches and back are blocked, so OK is the only exit.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonAudioEditActivity.this);
        builder.setTitle("提示");
        builder.setMessage(successmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Closes the progress dialog first, then shows errorssmsg. OK only closes the dialog, so the
     * page stays open and tapping publish again restarts the chain from startEdit.
     */
    private void showPublishDialog() {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonAudioEditActivity.this);
        builder.setTitle("提示");
        builder.setMessage(errorssmsg);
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
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Nulling the field lets the next failure create a fresh dialog.
     */
    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }
}
