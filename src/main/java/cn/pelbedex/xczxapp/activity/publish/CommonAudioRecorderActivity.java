/*
 * Publishes an audio recording with a title, text, location, category and an optional thumbnail
 * image. Intent extras set the endpoints, messages, the recorder settings and which form fields
 * are shown, and recording and image picking run in other activities whose results come back
 * through onActivityResult. Publishing has two stages: startSubmit validates the form, uploadFile
 * posts the audio and thumbnail to fileAction, MyFileUploadListener turns the returned file id
 * into JSON in jsonSb and calls submitInfo, and submitInfo posts the form to contAction, where
 * httpListener shows the success or failure dialog. Pid/Aid/Cid, audioFile, thumbImageItem, jsonSb
 * and progressDialog are shared across these steps.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 公共音频-录音发布
 */
public class CommonAudioRecorderActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String pageTitle = "";
    private List<CommonForm> formList = null;
    private List<CommonChannel> channelList = null;
    /**
     * URL that submitInfo posts the main form fields to; filled from the "contAction" extra in
     * initView.
     */
    private String contAction = "";
    /**
     * URL that uploadFile posts the audio file and thumbnail to; filled from the "fileAction"
     * extra.
     */
    private String fileAction = "";
    /**
     * Shown by showNoticeDialog after the form submit returns code "yes".
     */
    private String successmsg = "";
    /**
     * Fallback text for showPublishDialog when it is given a null or empty message.
     */
    private String errorssmsg = "";
    private EditText etTitle, etContent, etLocation, etName, etPhone;
    private LinearLayout locationLayout, typeLayout, userLayout, selectThumbLayout, recorderAudioLayout;
    private View userLine;
    private TextView tvType, tvThumbSelect, tvAudioSelect;
    private String title, content, location;
    /**
     * Used as the ImagePicker select limit, so only one thumbnail can be picked.
     */
    private int maxImgCount = 1;
    private ImageView ivThumb;
    /**
     * Thumbnail picked in the image grid; while it is null, uploadFile sends no "thumbnail" part.
     */
    private ImageItem thumbImageItem = null;
    /**
     * Category code from the "type" extra (default 18); sent as col2 in submitInfo and as Col2 in
     * the uploaded-file JSON.
     */
    private int type = 18;
    /**
     * Path returned by AudioRecorderActivity; it stays null until a recording comes back with
     * RESULT_OK, and startSubmit refuses to publish until it is set.
     */
    private String audioFile = null;
    /**
     * Both coordinates stay 0 unless a stored location exists; submitInfo sends them as
     * "latitude,longitude" in f_String40.
     */
    private double longitude = 0d;
    private double latitude = 0d;
    private MyDialog myDialog = null;
    /**
     * Sent unchanged with the upload and copied into each JSON entry as DocumentNewsId.
     */
    private String documentNewsId = "0";
    private String syndata = "1";
    /**
     * Collects uploaded-file JSON objects, each followed by a comma; submitInfo strips the last
     * comma and wraps them in brackets, and showPublishDialog clears it on failure.
     */
    private StringBuffer jsonSb = new StringBuffer();
    private String sign = "";
    /**
     * These four start from the saved user info; startSubmit overwrites realName and phone with
     * the edit text contents.
     */
    private String author = "";//用户名
    private String realName = "";//真实姓名
    private String phone = "";//电话号码
    private String userId = "";//用户ID
    /**
     * Site, column and category ids of the chosen channel; they stay empty until a channel is
     * selected, and an empty Cid blocks startSubmit.
     */
    private String Pid = "";
    private String Aid = "";
    private String Cid = "";
    /**
     * Created lazily by startSubmit and set back to null by dissmiss, so each submit builds a new
     * one.
     */
    private ProgressDialog progressDialog = null;
    private Dialog noticeDialog = null;
    private Dialog publishDialog = null;
    private String musicandlic = "";
    private String mp3Url = "";
    /**
     * Passed unchanged to AudioRecorderActivity; 600 is the default when the extra is missing.
     */
    private int timecount = 600;
    private UserInfo userInfo;
    /**
     * Stored location read as place name, latitude and longitude at indexes 0, 1 and 2.
     */
    private String[] baiduLocation = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_audio_recorder);
        // If no user is saved, sign, author, realName, phone and userId keep their empty defaults.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserId();
        }
        // Everything else, including reading the intent, happens in initView after the layout is
        // set.
        initView();
    }

    private void initView() {
        //获取传递过来的数据
        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        type = getIntent().getIntExtra("type", 18);
        musicandlic = getIntent().getStringExtra("musicandlic");
        mp3Url = getIntent().getStringExtra("mp3Url");
        timecount = getIntent().getIntExtra("timecount", 600);
        // Unchecked casts; either list is null when its extra is absent, and every later use
        // checks for null first.
        formList = (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");
        //工具栏
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        //标题
        etTitle = (EditText) findViewById(R.id.activity_common_audio_recorder_title);
        //内容
        etContent = (EditText) findViewById(R.id.activity_common_audio_recorder_content);
        //位置
        locationLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_location_layout);
        etLocation = (EditText) findViewById(R.id.activity_common_audio_recorder_location);
        //类型
        typeLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_type_layout);
        tvType = (TextView) findViewById(R.id.activity_common_audio_recorder_type);
        typeLayout.setOnClickListener(this);
        //用户名和手机号码
        userLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_user_layout);
        // The name/phone row starts visible; showHiddenView hides it only when both fields end up
        // hidden.
        userLayout.setVisibility(View.VISIBLE);
        userLine = findViewById(R.id.activity_common_audio_recorder_user_line);
        etName = (EditText) findViewById(R.id.activity_common_audio_recorder_name);
        etPhone = (EditText) findViewById(R.id.activity_common_audio_recorder_tel);
        //选择图片
        selectThumbLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_thumb_layout);
        recorderAudioLayout = (LinearLayout) findViewById(R.id.activity_common_audio_recorder_layout);
        ivThumb = (ImageView) findViewById(R.id.activity_common_audio_recorder_thumb);
        tvThumbSelect = (TextView) findViewById(R.id.activity_common_audio_recorder_thumb_select);
        tvThumbSelect.setVisibility(View.VISIBLE);
        ivThumb.setVisibility(View.GONE);
        tvAudioSelect = (TextView) findViewById(R.id.activity_common_audio_recorder_select);
        //点击事件
        selectThumbLayout.setOnClickListener(this);
        recorderAudioLayout.setOnClickListener(this);
        //默认定位信息
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        // When a location is stored, the place name fills the location field and the two
        // coordinates are parsed with Double.valueOf; otherwise the field shows a failure text and
        // the coordinates stay 0.
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            etLocation.setText(location);
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            etLocation.setText("定位失败");
        }
        //图片选择框的配置
        initImagePicker();
        //设置剩余的隐藏、显示、显示提示信息
        showHiddenView();
        //只有一个类型子类，直接显示在类型内容
        if (channelList != null && channelList.size() > 0 && channelList.size() == 1) {
            CommonChannel channel = channelList.get(0);
            tvType.setText(channel.getCommonName());
            Pid = channel.getCommonPid();
            Aid = channel.getCommonAid();
            Cid = channel.getCommonId();
        }
    }

    //设置剩余的隐藏、显示、显示提示信息
    private void showHiddenView() {
        // Each form entry whose id is f1 to f5 controls one field: show == 1 makes it visible and
        // any other value hides it, and a non-empty desc replaces the hint. Unknown ids are
        // ignored, and a null or empty list leaves every field visible.
        if (formList != null && formList.size() > 0) {
            CommonForm form;
            for (int i = 0; i < formList.size(); i++) {
                form = formList.get(i);
                String desc = form.getDesc();
                int show = form.getShow();
                String controlid = form.getId();
                if ("f1".equals(controlid)) {
                    //字符串控件 单行文本框 主标题
                    if (show == 1) {
                        etTitle.setVisibility(View.VISIBLE);
                    } else {
                        etTitle.setVisibility(View.GONE);
                    }
                    if (null != desc && !TextUtils.isEmpty(desc)) {
                        etTitle.setHint(desc);
                    }
                } else if ("f2".equals(controlid)) {
                    //字符串控件，多行文本框，主内容
                    if (show == 1) {
                        etContent.setVisibility(View.VISIBLE);
                    } else {
                        etContent.setVisibility(View.GONE);
                    }
                    if (null != desc && !TextUtils.isEmpty(desc)) {
                        etContent.setHint(desc);
                    }
                } else if ("f3".equals(controlid)) {
                    //字符串控件，位置
                    if (show == 1) {
                        locationLayout.setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if (null != desc && !TextUtils.isEmpty(desc)) {
                        etLocation.setHint(desc);
                    }
                } else if ("f4".equals(controlid)) {
                    //字符串控件，姓名
                    if (show == 1) {
                        // f4 and f5 both set userLine, so whichever of the two comes later in
                        // formList decides whether the line is shown.
                        etName.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etName.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (null != desc && !TextUtils.isEmpty(desc)) {
                        etName.setHint(desc);
                    }
                } else if ("f5".equals(controlid)) {
                    //字符串控件，联系电话
                    if (show == 1) {
                        etPhone.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    } else {
                        etPhone.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if (null != desc && !TextUtils.isEmpty(desc)) {
                        etPhone.setHint(desc);
                    }
                }
            }
            //手机号、姓名同时隐藏，则隐藏掉这个布局行
            if (etPhone.getVisibility() == View.GONE && etName.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    //图片选择框的配置
    private void initImagePicker() {
        // ImagePicker is a shared instance, so these settings apply to the ImageGridActivity
        // launched from onClick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //不允许裁剪
        // Multi-select mode is on, but the limit of maxImgCount (1) allows only one image.
        imagePicker.setMultiMode(true); //设置是否是多选模式
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    //开启选择图片Dialog
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        // The dialog is shown only if the activity is not finishing; it is returned in either
        // case.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_common_audio_recorder_layout:
                //录音
                Intent intent = new Intent(this, AudioRecorderActivity.class);
                intent.putExtra("musicandlic", musicandlic);
                intent.putExtra("mp3Url", mp3Url);
                intent.putExtra("timecount", timecount);
                startActivityForResult(intent, 40000);
                break;
            case R.id.activity_common_audio_recorder_thumb_layout:
                //弹出相机、相册
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                //拍照
                                Intent intent = new Intent(CommonAudioRecorderActivity.this, ImageGridActivity.class);
                                intent.putExtra("TAKE", true);
                                // Camera and album both use request code 100, so onActivityResult
                                // handles both results the same way.
                                startActivityForResult(intent, 100);
                                break;
                            case 1:
                                //相册
                                Intent intent1 = new Intent(CommonAudioRecorderActivity.this, ImageGridActivity.class);
                                startActivityForResult(intent1, 100);
                                break;
                            default:
                                break;
                        }
                    }
                }, names);
                break;
            case R.id.activity_common_audio_recorder_type_layout:
                //选择分类
                if (channelList != null && channelList.size() > 0) {
                    // A dialog is kept and reused until a selection nulls it in iDialogCallback;
                    // it opens only when channels exist.
                    if (myDialog == null) {
                        myDialog = new MyDialog(this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.toolbar_activity_left:
                //返回
                finish();
                break;
            case R.id.toolbar_activity_right:
                //发布信息
                startSubmit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recording is accepted only with RESULT_OK; the path is read from the "audioFile"
        // extra, and data is assumed to be non-null.
        if (requestCode == 40000 && resultCode == RESULT_OK) {
            audioFile = data.getStringExtra("audioFile");
            Logcat.I("======音频地址======" + audioFile);
            tvAudioSelect.setText("已录制");
        } else if (resultCode == 1004 && null != data) {
            if (requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null != images && images.size() > 0) {
                    thumbImageItem = images.get(0);
                    ivThumb.setVisibility(View.VISIBLE);
                    tvThumbSelect.setVisibility(View.GONE);
                    // Shows the chosen image cropped to the center, with a placeholder while it
                    // loads and on error.
                    Glide.with(this).load(thumbImageItem.path).centerCrop().transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(ivThumb);
                }
            }
        }
    }

    //发布
    private void startSubmit() {
        // Values are copied into fields because submitInfo runs later, from the upload callback,
        // and reads them there.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        // The returned text is discarded; the category check uses Cid instead.
        tvType.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        // Checks run in this order: title, then category, then recording, and only the first
        // failure is reported. The title prompt uses the hint, so it reflects any desc from
        // formList.
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(Cid)) {
            MyToast.show(this, "请选择一个分类");
        } else if (audioFile == null || TextUtils.isEmpty(audioFile)) {
            MyToast.show(this, "请录制一个音频文件");
        } else {
            //请求网络信息
            if (progressDialog == null) {
                // The progress dialog cannot be cancelled; it stays up through both requests until
                // dissmiss or showPublishDialog closes it.
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            // Only the upload starts here; the form itself is sent after the upload succeeds.
            uploadFile();
        }
    }

    //文件上传
    private void uploadFile() {
        String url = fileAction;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // Pid goes up as siteid, so a channel must be chosen first, which startSubmit makes sure
        // of.
        request.add("siteid", Pid);
        request.add("document_news_id", documentNewsId);
        request.add("syndata", syndata);
        request.add("col1", "");
        request.add("bigfiletype", "0");
        BasicBinary binary = new FileBinary(new File(audioFile));
        request.add("file", binary);
        if (null != thumbImageItem) {
            //图片的压缩
            String path = thumbImageItem.path;
            int width = thumbImageItem.width;
            int height = thumbImageItem.height;
            String name = thumbImageItem.name;
            // When the picker gave no dimensions, the original image file is sent without
            // resizing.
            if (width == 0 || height == 0) {
                BasicBinary thumbBinary = new FileBinary(new File(path));
                request.add("thumbnail", thumbBinary);
            } else {
                // The longer side is scaled to 900 and the other side keeps the aspect ratio using
                // integer math; for example, 1800x1200 gives 1200*900/1800 = 600, so 900x600, and
                // 1000x3000 gives 300x900. Images no larger than 900 in both sides keep their
                // size.
                if (width > 900 || height > 900) {
                    if (width > height) {
                        //宽大于高
                        height = height * 900 / width;
                        width = 900;
                    } else if (width == height) {
                        //宽等于高
                        width = 900;
                        height = 900;
                    } else {
                        width = width * 900 / height;
                        height = 900;
                    }
                }
                Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                // The scaled image is written to a timestamped JPEG under the XCZX folder of the
                // storage path from Utils.getSDPath.
                String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                if (newBitmap != null) {
                    try {
                        File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                        BasicBinary binary3 = new FileBinary(newTempFile);
                        request.add("thumbnail", binary3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        BasicBinary binary1 = new BitmapBinary(newBitmap, name);
                        request.add("thumbnail", binary1);
                    }
                } else {
                    // If scaling returned no bitmap, the original file is sent.
                    BasicBinary binary2 = new FileBinary(new File(path));
                    request.add("thumbnail", binary2);
                }
            }
        }
        // what 66 routes the reply to MyFileUploadListener's upload branch; its empty describe
        // ends up as Col1 in the file JSON.
        request(66, request, new MyFileUploadListener(1, ""), false, false);
    }

    //提交主表单信息
    private void submitInfo() {
        String url = contAction;
        // The ids are appended with "&" straight onto contAction.
        url = url + "&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        // For example, latitude 30.5 and longitude 114.3 give "30.5,114.3"; with no stored
        // location this is "0.0,0.0".
        request.add("f_String40", "" + latitude + "," + longitude);
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type);
        String videosJson = jsonSb.toString();
        // For example, a buffer holding {"ID":"12",...}, becomes [{"ID":"12",...}]; an empty
        // buffer sends an empty string.
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        Logcat.I("=文件上传==json=" + videosJson);
        request.add("bigfiles", Utils.encodeBase64(videosJson));
        // what 54 is the case httpListener handles as the publish result.
        request(54, request, httpListener, false, false);
    }

    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Set to null so the next startSubmit creates a new progress dialog.
            progressDialog = null;
        }
    }

    //提交成功Dialog
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The text comes from the successmsg extra; pressing OK finishes the activity.
        builder.setMessage(successmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), this swallows the back key, so only the
        // OK button closes the dialog.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    //提交失败Dialog
    private void showPublishDialog(String msg) {
        // Clearing jsonSb stops file ids from a failed attempt from being sent again when the user
        // retries.
        jsonSb.setLength(0);
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // A non-empty server message takes priority over the errorssmsg extra.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        } else {
            builder.setMessage(errorssmsg);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPublishDialog();
            }
        });
        builder.create();
        publishDialog = builder.show();
        publishDialog.setCanceledOnTouchOutside(false);
        // Swallows the back key, like the success dialog, so the OK button must be used.
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            // Set to null so a later failure builds a new dialog.
            publishDialog = null;
        }
    }

    /**
     * Handles the file-upload reply and, on success, chains into submitInfo; the progress dialog
     * stays up across that chain.
     */
    private class MyFileUploadListener implements HttpListener<String> {

        private int index = 0;
        private String describe = "";

        private MyFileUploadListener(int pos, String des) {
            this.index = pos;
            // describe is copied into Col1 of the JSON entry built on success.
            this.describe = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // A failed response, bad JSON (including a missing "code" key, which makes getString
            // throw) or any code other than "yes" all end in showPublishDialog with errorssmsg.
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("=====MyFileUploadListener=======\n" + response.get());
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    switch (what) {
                        case 66:
                            //文件上传
                            if ("yes".equals(code)) {
                                Logcat.I("文件上传成功" + result);
                                // The uploaded file's id is read from data_back.uploadileid and
                                // stored as ID, next to the document id, site id, describe and
                                // type.
                                JSONObject dataBack = object.getJSONObject("data_back");
                                String videoId = dataBack.getString("uploadileid");
                                JSONObject obj = new JSONObject();
                                obj.put("ID", videoId);
                                obj.put("DocumentNewsId", documentNewsId);
                                obj.put("SiteId", Pid);
                                obj.put("Col1", describe);
                                obj.put("Col2", String.valueOf(type));
                                // The trailing comma is stripped by submitInfo before the buffer
                                // is sent.
                                jsonSb.append(obj.toString()).append(",");
                                //提交表单
                                submitInfo();
                            } else {
                                Logcat.I("====文件上传失败======");
                                showPublishDialog(null);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showPublishDialog(null);
                }
            } else {
                showPublishDialog(null);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A transport failure shows a fixed retry message instead of errorssmsg.
            showPublishDialog("提交失败，请重试~");
        }
    }

    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // The progress dialog is closed first, whatever the outcome, because this is the last
            // step of the publish chain.
            dissmiss();
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("------httpListener---------" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    switch (what) {
                        case 54:
                            //发布信息结果
                            Logcat.I("==发布成功==" + result);
                            String code = object.getString("code");
                            String msg = "";
                            // msg is optional and stays empty when absent; on failure that empty
                            // value makes showPublishDialog fall back to errorssmsg.
                            if (object.has("msg")) {
                                msg = object.getString("msg");
                            }
                            if ("yes".equals(code)) {
                                showNoticeDialog(msg);
                            } else {
                                showPublishDialog(msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or has no "code", is treated as a failed
                    // publish.
                    switch (what) {
                        case 54:
                            //发布信息结果
                            showPublishDialog(null);
                            break;
                    }
                }
            } else {
                switch (what) {
                    case 54:
                        //发布信息结果
                        showPublishDialog(null);
                        break;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("==============");
            dissmiss();
            switch (what) {
                // For what 5, the location field gets a failure text only if it is still empty.
                case 5:
                    if (TextUtils.isEmpty(etLocation.getText().toString())) {
                        etLocation.setText("定位失败!");
                    }
                    break;
                case 54:
                    showPublishDialog("提交失败，请重试~");
                    break;
            }
        }
    };

    //分类接口的点击事件
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            // The type parameter hides the field of the same name, so the category code is not
            // changed here; 0 is the value this class passed to MyDialog.
            if (type == 0) {
                //分类点击事件
                CommonChannel item = channelList.get(position);
                tvType.setText(item.getCommonName());
                Pid = item.getCommonPid();
                Aid = item.getCommonAid();
                Cid = item.getCommonId();
            }
            // The dialog is dismissed and dropped after any click, so the next type click creates
            // a new one.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };
}
