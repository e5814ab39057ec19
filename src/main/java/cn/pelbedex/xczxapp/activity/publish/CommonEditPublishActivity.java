/*
 * Edits an entry that has already been published. It loads the entry's fields and attachment list
 * from two intent-supplied URLs, lets the user change the text, category and attachments (images
 * or videos, chosen by the page type), and then uploads and resubmits. On publish, startEdit
 * validates the input and uploadFile walks allList by index: items that already have a server URL
 * only add a JSON entry to jsonSb, while local items go through createUpload and
 * MyFileUploadListener, which calls whetherToContinue to move on. When the walk ends, submitInfo
 * posts the form with the collected entries, or a dialog offers to resend only the failed uploads.
 * Picked videos are first re-encoded with FFmpeg on a background thread, and the result comes back
 * through myHandler.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.CommonForm;
import cn.pelbedex.xczxapp.bean.ImageItem3;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.listener.ImageLoadCallback;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;
import cn.pelbedex.xczxapp.widget.TipDialog;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：编辑自定义分类界面
 */
public class CommonEditPublishActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {

    /**
     * Form inputs filled by setInfo from the fetched entry and read back by startEdit;
     * showHiddenView may hide any of them.
     */
    private EditText etTitle, etContent, etLocation, etName, etPhone;
    private LinearLayout locationLayout, typeLayout, userLayout;
    private TextView tvType;
    private RecyclerView recyclerView;
    private NewsImageAdapter2 adapter;
    private Dialog dialog;
    /**
     * title, content and location hold the server values after request 57 and are overwritten with
     * the typed text by startEdit before submitInfo sends them.
     */
    private String pageTitle = "", title, content, location;
    private View userLine;
    private UserInfo userInfo;
    /**
     * Both lists come from the launching intent; formList drives field visibility and hints, and
     * channelList feeds the category dialog and the matching of the fetched PID/AID/CID.
     */
    private List<CommonForm> formList = null;
    private List<CommonChannel> channelList = null;
    /**
     * All of these are read from the intent in initView; the URL strings get query parameters
     * appended by concatenation, so each is expected to already contain a '?'.
     */
    private String contAction = "", fileAction = "", viewAction = "", fileList = "", successmsg = "", errorssmsg = "";//获取分类信息接口，上传接口
    /**
     * Passed to RecorderActivity as its recording limit; the intent value overrides this default.
     */
    private int timecount = 60;//录像时间限制
    /**
     * Set in initView from type: only 12 means images, and any other value switches the page to
     * video mode for both picking and uploading.
     */
    private boolean isImages = true;//判断选择的是图片还是视频
    /**
     * defaultList and allList normally reference the same list object; allList is narrowed to the
     * failed items during a retry, and most edit paths first reassign allList from defaultList so
     * they act on the full set.
     */
    private ArrayList<ImageItem3> defaultList = null;
    private ArrayList<ImageItem3> allList = null, networkList = null, errorList = null;
    /**
     * Upper bound for the image picker; the remaining quota, maxImgCount minus the current
     * attachment count, is set just before each picker launch.
     */
    private int maxImgCount = 9;
    private File videoFile = null;
    private MyDialog myDialog = null;
    /**
     * totalIndex is always the last valid index of allList (size minus one) and marks where the
     * upload walk stops; type is sent as Col2 and col2 on every request.
     */
    private int uploadSucceed = 0, uploadError = 0, totalIndex = 0, type = 12;
    private ProgressDialog progressDialog = null;
    /**
     * documentNewsId identifies the entry being edited and is sent with every attachment entry;
     * syndata is sent unchanged with each file upload.
     */
    private String documentNewsId = "0", syndata = "1";
    /**
     * Accumulates comma-separated JSON objects, one per attachment, during the upload walk;
     * submitInfo trims the trailing comma and wraps the objects in brackets.
     */
    private StringBuffer jsonSb = new StringBuffer();
    /**
     * Filled from the stored location in initView and sent as "latitude,longitude" in f_String40;
     * they stay 0 if no location was stored.
     */
    private double longitude = 0, latitude = 0;
    private String Pid = "", Aid = "", Cid = "";//分类ID
    private String author = "", realName = "", phone = "", userId = "", sign = "";
    private Dialog noticeDialog = null;
    private ProgressDialog loadDialog = null;
    private Dialog publishDialog = null, continueDialog = null;
    private long maxSize = 0, warningsize = 0;//maxSize ---视频服务器允许最大内存（单位：M）  warningSize ---提示大于这个值是否继续上传
    private String maxsize_msg = "", warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog = null;
    /**
     * The video most recently chosen in the album picker; the compression runnable and uploadUI
     * both read it.
     */
    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    /**
     * Output path of the current FFmpeg run, set inside myRunnable before encoding starts and read
     * by myHandler and uploadUI.
     */
    private String compressFilePath = "";
    private File compressFile = null;
    /**
     * Length of the chosen video in whole seconds, used as the progress maximum of compressDialog.
     */
    private int duration;
    /**
     * Set in onDestroy so that a compression result arriving after the activity is gone is
     * ignored.
     */
    private boolean destroyed = false;
    //百度地图定位
    private String[] baiduLocation = null;//0->address,1->latitude,2->longitude
    //网络接口请求回调
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Dispatches on the request code: 57 is the entry fetch from getPublishedInfo, 56 the
            // attachment list from getFujian, and 65 the final submit from submitInfo; each
            // response must be JSON with a string "code" field, where "yes" means success.
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("httpListener" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (what == 57) {
                        String msg = object.getString("msg");
                        if ("yes".equals(code)) {
                            JSONObject obj = object.getJSONObject("data");
                            title = obj.getString("MainTitle");
                            content = obj.getString("TextCont");
                            realName = obj.getString("TrueName");
                            phone = obj.getString("Phone");
                            location = obj.getString("Address");
                            String pid = obj.getString("PID");
                            String aid = obj.getString("AID");
                            String cid = obj.getString("CID");
                            // The category is applied only when all three IDs match one channel;
                            // if none matches, Pid stays empty and startEdit refuses to submit
                            // until the user picks a category.
                            if (channelList != null && channelList.size() > 0) {
                                for (int i = 0; i < channelList.size(); i++) {
                                    CommonChannel commonChannel = channelList.get(i);
                                    String tempPid = commonChannel.getCommonPid();
                                    String tempAid = commonChannel.getCommonAid();
                                    String tempCid = commonChannel.getCommonId();
                                    if (tempAid.equals(aid) && tempPid.equals(pid) && tempCid.equals(cid)) {
                                        Aid = aid;
                                        Pid = pid;
                                        Cid = cid;
                                        tvType.setText(commonChannel.getCommonName());
                                        break;
                                    }
                                }
                            }
                            setInfo();
                        } else {
                            MyToast.show(CommonEditPublishActivity.this, msg);
                        }

                    } else if (what == 56) {
                        Logcat.I("============");
                        if ("yes".equals(code)) {
                            // Each server attachment becomes an ImageItem3 with an ID and picUrl;
                            // the non-empty picUrl later tells uploadFile that the file is already
                            // on the server and needs no upload.
                            JSONArray array = object.getJSONArray("rel");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ImageItem3 item3 = new ImageItem3();
                                item3.setId(obj.getString("ID"));
                                String picUrl = obj.getString("Domain") + obj.getString("Path");
                                // For videos the URL is rewritten to the .jpg at the same path so
                                // that the grid can show a still image, e.g. ".../a.mp4" becomes
                                // ".../a.jpg".
                                if (!TextUtils.isEmpty(picUrl) && picUrl.endsWith(".mp4")) {
                                    picUrl = picUrl.replace(".mp4", ".jpg");
                                }
                                item3.setPicUrl(picUrl);
                                item3.setDescribe(obj.getString("Col1"));
                                networkList.add(item3);
                            }
                            allList.addAll(networkList);
                            // When there are attachments, the loading dialog stays up until the
                            // adapter's image-load callback dismisses it; only an empty list
                            // dismisses it here.
                            if (adapter != null && allList != null && allList.size() > 0) {
                                totalIndex = allList.size() - 1;
                                adapter.setImages(allList);
                            }
                            if (allList == null || allList.size() == 0) {
                                dismissLoad();
                            }
                            // Keeps defaultList on the same list object as allList.
                            defaultList = allList;
                        } else {
                            dismissLoad();
                        }
                    } else if (what == 65) {
                        dissmiss();
                        Logcat.I("信息修改成功" + result);
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        // On success the notice dialog shows successmsg from the intent and closes
                        // the activity with RESULT_OK; on failure the server's msg, or errorssmsg
                        // if none, is shown and the state is reset for another try.
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            showPublishDialog(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dissmiss();
                    dismissLoad();
                    Logcat.I("修改信息JSONException" + e.getMessage());
                    if (what == 65) {
                        showPublishDialog(null);
                    }
                }
            } else {
                if (what == 65) {
                    showPublishDialog(null);
                } else if (what == 56) {
                    dismissLoad();
                }
            }

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("---------httpListener-------onFailed----------");
            // Transport failures of the submit show a fixed retry message, and fetch failures only
            // show a toast, so the user can still edit what has loaded.
            if (what == 65) {
                dissmiss();
                showPublishDialog("提交失败，请重试~");
            } else if(what == 57 || what == 56) {
                dismissLoad();
                MyToast.show(CommonEditPublishActivity.this, "信息获取失败");
            }
        }
    };
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            // Type 0 is the category list opened from typeLayout; the three IDs chosen here are
            // what submitInfo sends as P, A and C.
            if (type == 0) {
                CommonChannel channel = channelList.get(position);
                tvType.setText(channel.getCommonName());
                Pid = channel.getCommonPid();
                Aid = channel.getCommonAid();
                Cid = channel.getCommonId();
            }
            // The dialog is discarded after each choice, so onClick builds a new one next time.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };
    /**
     * 上传结果回调
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            // State codes come from TipDialog: 5001 and 5005 add nothing, 5002 adds the compressed
            // file, and any other state adds the original, uncompressed video.
            if (state == 5001 || state == 5005) {
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else if (state == 5002) {
                uploadUI(true);
            } else {
                uploadUI(false);
            }
        }
    };
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The compression thread can post after the activity is destroyed, so the handler
            // returns before touching dialogs or lists.
            if (destroyed) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                // msg.what is the FFmpeg return value sent by myRunnable; 0 counts as success, and
                // any other value, including the default 1 when nothing ran or an exception
                // occurred, falls back to the original video.
                if (msg.what == 0) {
                    compressFile = new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        //更新UI上传信息
                        if (size > maxSize * 1024 * 1024) {
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {
                            uploadUI(true);
                        }
                    } else {
                        uploadUI(false);
                    }
                } else {
                    uploadUI(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadUI(false);
            }
        }
    };
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts at 1 so that a missing albumFile or an exception is reported to the handler
            // as a failure.
            int ret = 1;
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    // Output goes to the XCZX folder on external storage and is named by the start
                    // time, so each run writes a new file.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Re-encodes to H.264 with the ultrafast preset at 500k and 15 fps, scaled to
                    // a height of 640 with the width kept to an even number that follows the
                    // aspect ratio; audio becomes AAC at 64k and 22050 Hz, and faststart moves the
                    // index to the front of the file for streaming.
                    String[] command = {"ffmpeg", "-i", filePath, "-y", "-c:v", "libx264", "-c:a","aac", "-vf", "scale=-2:640", "-preset", "ultrafast",
                            "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressFilePath};
                    ret = FFmpegNativeBridge.run(false, command, compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always posts exactly one message, so the progress dialog is dismissed even when
            // encoding fails.
            myHandler.sendEmptyMessage(ret);
        }
    };
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            // Forwards FFmpeg's elapsed-seconds progress to the dialog, whose maximum was set to
            // duration.
            if (compressDialog != null) {
                compressDialog.setMyProgress(second);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_publish_edit);
        // The stored user supplies the sign and userId appended to every fetch URL, plus the
        // author and real name sent on submit.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserId();
        }
        try {
            // configBean comes from the base activity. If it or its upload section is absent,
            // maxSize stays 0, so any non-empty video exceeds the limit in selectVideoFile.
            if (configBean != null && configBean.getPublicBean() != null) {
                uploadBean = configBean.getPublicBean().getUploadBean();
                if (uploadBean != null) {
                    maxSize = uploadBean.getMaxSize();
                    warningsize = uploadBean.getWarningsize();
                    maxsize_msg = uploadBean.getMaxsize_msg();
                    warningsize_msg = uploadBean.getWarningsize_msg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        // Every endpoint and message this screen uses comes from the intent; nothing here supplies
        // defaults except timecount and type.
        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        viewAction = getIntent().getStringExtra("viewAction");
        fileList = getIntent().getStringExtra("fileList");
        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        timecount = getIntent().getIntExtra("timecount", 60);
        type = getIntent().getIntExtra("type", 12);
        if (type == 12) {
            isImages = true;
        } else {
            isImages = false;
        }
        documentNewsId = getIntent().getStringExtra("documentNewsId");
        formList = (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        ///////////////////////////////////初始化UI///////////////////////////////////////////////
        etTitle = (EditText) findViewById(R.id.activity_common_publish_edit_title);
        etContent = (EditText) findViewById(R.id.activity_common_publish_edit_content);
        locationLayout = (LinearLayout) findViewById(R.id.activity_common_publish_edit_location_layout);
        etLocation = (EditText) findViewById(R.id.activity_common_publish_edit_location);
        typeLayout = (LinearLayout) findViewById(R.id.activity_common_publish_edit_type_layout);
        tvType = (TextView) findViewById(R.id.activity_common_publish_edit_type);
        typeLayout.setOnClickListener(this);
        userLayout = (LinearLayout) findViewById(R.id.activity_common_publish_edit_user_layout);
        userLine = findViewById(R.id.activity_common_publish_edit_user_line);
        etName = (EditText) findViewById(R.id.activity_common_publish_edit_name);
        etPhone = (EditText) findViewById(R.id.activity_common_publish_edit_tel);
        /////////////////////////////////初始化百度定位///////////////////////////////////////////////
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);//0->address,1->latitude,2->longitude
        // Array layout is address, latitude, longitude; a non-empty array is assumed to hold all
        // three, and the stored address pre-fills location before the server value replaces it.
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        }
        ///////////////////////////////初始化图片选择框架//////////////////////////////////////////////
        initImagePicker();
        ///////////////////////////////初始化图片选择UI///////////////////////////////////////////////
        recyclerView = (RecyclerView) findViewById(R.id.activity_common_publish_edit_recyclerView);
        defaultList = new ArrayList<>();
        allList = new ArrayList<>();
        networkList = new ArrayList<>();
        errorList = new ArrayList<>();
        // The adapter is built on allList itself, and setImages is called again after every change
        // to refresh the grid.
        adapter = new NewsImageAdapter2(this, allList, maxImgCount);
        adapter.setOnItemClickListener(this);
        adapter.setImageLoadCallback(new ImageLoadCallback() {
            @Override
            public void onSucceed() {
                dismissLoad();
            }

            @Override
            public void onError() {
                Logcat.I("======onError========图片失败了");
                dismissLoad();
                showAlert();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (null != adapter) {
            // The add tile's icon shows whether the page takes images or videos.
            if (isImages) {
                adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
            } else {
                adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
            }
        }
        showHiddenView();
        // Both fetches run at once behind this one blocking dialog, which cannot be cancelled; it
        // is dismissed by a fetch failure, an empty attachment list or the first image-load
        // callback.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.show(this, "", "信息获取中，请稍候...", true, false);
        }
        loadDialog.show();
        getPublishedInfo();//获取编辑信息
        getFujian();//获取附件信息
    }

    //根据接口来判断，显示隐藏内容
    private void showHiddenView() {
        // Each CommonForm entry is matched by id f1 to f5 (title, content, location, name, phone);
        // show 1 makes the field visible and any other value hides it, and a non-empty desc
        // replaces the hint.
        if (formList != null && formList.size() > 0) {
            for (int i = 0; i < formList.size(); i++) {
                CommonForm form = formList.get(i);
                String desc = form.getDesc();//hint
                int show = form.getShow();//是否显示
                String controlid = form.getId();
                if ("f1".equals(controlid)) {
                    if (show == 1) {
                        etTitle.setVisibility(View.VISIBLE);
                    } else {
                        etTitle.setVisibility(View.GONE);
                    }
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
                    // f4 and f5 both set userLine, so whichever of the two comes later in formList
                    // decides its visibility.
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
            // The whole contact row is hidden only when both name and phone are hidden; nothing
            // here shows it again.
            if (etPhone.getVisibility() == View.GONE && etName.getVisibility() == View.GONE) {
                userLayout.setVisibility(View.GONE);
            }
        }
    }

    //数据获取失败弹出对话框
    private void showAlert() {
        // Back is swallowed and the dialog cannot be cancelled by touching outside it, so the only
        // exit is the button, which closes the activity.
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
        //设置点击它外面，是否取消对话框
        alertDialog.setCanceledOnTouchOutside(false);
        //监听物理按键back
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
    }

    //初始化图片选择
    private void initImagePicker() {
        // ImagePicker is a shared instance, so these settings also affect any other screen that
        // uses it until that screen sets its own.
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

    //获取编辑信息
    private void getPublishedInfo() {
        // Request code 57 is what httpListener uses to treat this response as the entry's field
        // data.
        String url = viewAction + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(57, request, httpListener, false, false);
    }

    //获取附件信息
    private void getFujian() {
        // Request code 56 marks this as the attachment list in httpListener.
        String url = fileList + "&sign=" + sign + "&userId=" + userId;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(56, request, httpListener, false, false);
    }

    //赋值信息
    private void setInfo() {
        etTitle.setText(title);
        etContent.setText(content);
        etLocation.setText(location);
        etName.setText(realName);
        etPhone.setText(phone);
    }

    @Override
    public void onClick(View view) {
        // The right toolbar button starts the upload-then-submit sequence; the category row opens
        // the channel dialog only when channels were supplied.
        switch (view.getId()) {
            case R.id.activity_common_publish_edit_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    if (myDialog == null) {
                        myDialog = new MyDialog(this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                startEdit();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            // Removes the tapped attachment from the full list and moves totalIndex to the new
            // last index; e.g. deleting one of 3 items sets totalIndex to 1.
            case R.id.news_image_adapter_item_del:
                allList = defaultList;
                if (allList != null && allList.size() > 0) {
                    allList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(allList);
                    totalIndex = allList.size() - 1;
                }
                defaultList = allList;
                break;
            case R.id.news_image_adapter_item_describe:
                // The description dialog edits allList in place, so both names are pointed at the
                // full list around the call.
                allList = defaultList;
                showAddDescribe(position);
                defaultList = allList;
                break;
            default:
                switch (position) {
                    // Position -1 opens the add chooser: camera or gallery for images, recorder or
                    // album file for videos.
                    case -1:
                        if (isImages) {
                            List<String> names = new ArrayList<>();
                            names.add("拍照");
                            names.add("相册");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            //直接调用相机
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent = new Intent(CommonEditPublishActivity.this, ImageGridActivity.class);
                                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                            startActivityForResult(intent, 100);
                                            break;
                                        case 1:
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent1 = new Intent(CommonEditPublishActivity.this, ImageGridActivity.class);
                                            startActivityForResult(intent1, 100);
                                            break;
                                    }
                                }
                            }, names);
                        } else {
                            List<String> names = new ArrayList<>();
                            names.add("拍摄");
                            names.add("选择视频文件");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // The recorder returns to onActivityResult with code
                                            // 20001 and a "file" extra; the album picker reports
                                            // through its own callback in selectVideoFile.
                                            Intent intent = new Intent(CommonEditPublishActivity.this, RecorderActivity.class);
                                            intent.putExtra("timecount", timecount);
                                            startActivityForResult(intent, 20001);
                                            break;
                                        case 1:
                                            selectVideoFile();
                                            break;
                                    }
                                }
                            }, names);
                        }
                        break;
                }
                break;
        }
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // A finishing activity cannot show a window, so the dialog is created but only shown while
        // the activity is live.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void dissmiss() {
        // Nulling the field makes startEdit and the retry path create a new progress dialog next
        // time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //信息获取dialog
    private void dismissLoad() {
        // Nulling the field means later calls from the image callbacks do nothing once the dialog
        // is gone.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * 添加图片描述对话框弹出
     */
    private void showAddDescribe(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
        // Pre-fills the field with the current description so the user edits rather than retypes
        // it.
        if (allList != null && allList.size() > 0) {
            editText.setText(allList.get(position).getDescribe());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String describe = editText.getText().toString();
                addDescribe(describe, position);
            }
        });
        builder.setView(view);
        builder.create();
        // Kept in the dialog field so that addDescribe can dismiss it after saving.
        dialog = builder.show();
    }

    /**
     * 添加描述信息
     */
    private void addDescribe(String describe, int position) {
        if (allList != null && allList.size() > 0) {
            // The description is stored on the item itself, so it later goes out as col1 on upload
            // or as Col1 in the JSON entry for server items.
            ImageItem3 item = allList.get(position);
            item.setDescribe(describe);
            allList.set(position, item);
            if (adapter != null) {
                adapter.setImages(allList);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full list is restored first, so results are added to every attachment even if a
        // retry had narrowed allList to failed items.
        allList = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {//点击了视频拍摄
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", videoFile.toString());
            if (videoFile != null) {
                // Creates a still frame from the recording as a .jpg in the XCZX folder; its path
                // becomes the grid thumbnail and later the thumbnail part of the upload.
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg");
                ImageItem imageItem = new ImageItem();
                imageItem.path = filePath;
                imageItem.name = videoFile.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(videoFile.getPath());
                allList.add(imageItem3);
                adapter.setImages(allList);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Both camera and gallery picks return here with request code 100 and a list of
            // ImageItem; each is wrapped without a picUrl, which marks it as local and due for
            // upload.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem item = images.get(i);
                        ImageItem3 imageItem3 = new ImageItem3();
                        imageItem3.setImageItem(item);
                        allList.add(imageItem3);
                    }
                    if (adapter != null) {
                        adapter.setImages(allList);
                    }
                }
            }
        }
        // totalIndex follows the new size, e.g. 2 existing plus 3 picked gives 5 items and
        // totalIndex 4.
        defaultList = allList;
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
    }

    //判断修改内容
    private void startEdit() {
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        // Title is the only required text, and the toast reuses the field's hint, which may have
        // been set from formList.
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(Pid)) {
            MyToast.show(this, "请选择一个分类");
        } else {
            // The progress dialog stays up through all uploads and the submit; dissmiss,
            // toContinueDialog or showPublishDialog closes it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            if (allList != null && allList.size() > 0) {
                totalIndex = allList.size() - 1;
            }
            // The walk always starts at index 0 and moves forward one item at a time, each step
            // waiting for the previous upload's callback.
            uploadFile(0);
        }
    }

    private void uploadFile(int imageIndex) {
        // With no attachments the form is submitted at once, with an empty bigfiles list.
        if (allList != null && allList.size() > 0) {
            ImageItem3 imageItem3 = allList.get(imageIndex);
            String picUrl = imageItem3.getPicUrl();
            // A non-empty picUrl means the file came from the server in request 56; it needs no
            // upload, only a JSON entry with its existing ID and current description.
            if (!TextUtils.isEmpty(picUrl)) {//网络连接
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ID", imageItem3.getId());
                    obj.put("DocumentNewsId", documentNewsId);
                    obj.put("SiteId", Pid);
                    obj.put("Col1", imageItem3.getDescribe());
                    obj.put("Col2", String.valueOf(type));
                    // Entries before the last one get a trailing comma and continue at once in the
                    // same call chain. E.g. with totalIndex 2, where items 0 and 2 are on the
                    // server and 1 is local, the walk appends "a,", uploads item 1, whose callback
                    // appends "b," and calls uploadFile(2), which appends "c" and submits.
                    if (imageIndex < totalIndex) {
                        jsonSb.append(obj.toString()).append(",");
                        uploadFile(imageIndex + 1);
                    } else {
                        jsonSb.append(obj.toString());
                        submitInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//本地文件
                // Local items are uploaded over the network; MyFileUploadListener resumes the walk
                // when the upload answers.
                createUpload(imageIndex);
            }
        } else {
            submitInfo();
        }
    }

    private void submitInfo() {
        // Category IDs go in the query string and the form fields in the POST body; request code
        // 65 routes the answer to the submit branch of httpListener.
        String url = contAction + "&P=" + Pid + "&A=" + Aid + "&C=" + Cid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("ID", documentNewsId);
        request.add("f_Int1", userId);
        request.add("f_UserName", author);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        request.add("f_String40", latitude + "," + longitude);//经纬度
        request.add("f_Address", location);
        request.add("bigfiletype", "0");
        request.add("col2", type);
        String videosJson = jsonSb.toString();
        // Builds a JSON array from the collected entries: "{a},{b}," becomes "[{a},{b}]". An empty
        // buffer gives an empty string rather than "[]".
        if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
            if (videosJson.endsWith(",")) {
                videosJson = videosJson.substring(0, videosJson.length() - 1);
            }
            videosJson = "[" + videosJson + "]";
        } else {
            videosJson = "";
        }
        // The array is passed through Utils.encodeBase64 before it is sent as bigfiles.
        request.add("bigfiles", Utils.encodeBase64(videosJson));
        request(65, request, httpListener, false, false);
    }

    /**
     * 创建文件上传
     *
     * @param imageIndex
     */
    private void createUpload(final int imageIndex) {
        if (allList != null && allList.size() > 0) {
            Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            // Each attachment is posted alone to fileAction with code 64, and its description is
            // captured into the listener so that the JSON entry built on success carries it.
            ImageItem3 imageItem = allList.get(imageIndex);
            String videoFile = imageItem.getVideoPath();
            String describe = imageItem.getDescribe();
            request.add("siteid", Pid);
            request.add("syndata", syndata);
            request.add("col1", describe);
            request.add("bigfiletype", "0");
            ImageItem item = imageItem.getImageItem();
            long size = item.size;
            int width = item.width;
            int height = item.height;
            String name = item.name;
            String path = item.path;
            Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);
            // Whether the item is a photo or a video follows the page mode in isImages, not the
            // item, so a video page always uploads the video file plus its thumbnail.
            if (isImages) {
                // Images larger than 900 pixels on either side are scaled so the longer side is
                // 900, using integer division: 1800x1200 becomes 900x600, 1000x2000 becomes
                // 450x900, and 2000x2000 becomes 900x900.
                if (width != 0 && height != 0) {
                    if (width > 900 || height > 900) {
                        if (width > height) {
                            height = height * 900 / width;
                            width = 900;
                        } else if (width == height) {
                            width = 900;
                            height = 900;
                        } else {
                            width = width * 900 / height;
                            height = 900;
                        }
                    }
                    // The scaled bitmap is saved as a temporary .jpg in XCZX; if saving throws,
                    // the bitmap is sent from memory instead, and if scaling returns null, or the
                    // dimensions were unknown (0), the original file is sent.
                    Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                    String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                    if (newBitmap != null) {
                        try {
                            File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                            BasicBinary binary = new FileBinary(newTempFile);
                            request.add("file", binary);
                        } catch (IOException e) {
                            e.printStackTrace();
                            BasicBinary binary = new BitmapBinary(newBitmap, name);
                            request.add("file", binary);
                        }
                    } else {
                        BasicBinary binary = new FileBinary(new File(path));
                        request.add("file", binary);
                    }
                } else {
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("file", binary);
                }
            } else {
                // Videos get 30-second connect and read timeouts; the thumbnail image at path is
                // sent in a separate part named thumbnail.
                request.setConnectTimeout(30000);
                request.setReadTimeout(30000);
                BasicBinary binary = new FileBinary(new File(videoFile));
                request.add("file", binary);
                BasicBinary binary1 = new FileBinary(new File(path));
                request.add("thumbnail", binary1);
            }
            request(64, request, new MyFileUploadListener(imageIndex, describe), false, false);
        } else {
            submitInfo();
        }
    }

    //提交成功弹出框
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The server's msg is not shown; the text comes from successmsg in the intent. Confirming
        // returns RESULT_OK to the caller.
        builder.setMessage(successmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
        // Back is swallowed so the user must confirm, which guarantees the result is set before
        // the activity closes.
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //提交失败弹出框
    private void showPublishDialog(String msg) {
        // A failed submit resets the upload counters, the error list and jsonSb, and restores
        // allList from defaultList, so the next publish rebuilds every entry from the full
        // attachment list.
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        jsonSb.setLength(0);
        allList = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The server message takes priority; without one the intent's errorssmsg is shown.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        } else {
            String text = errorssmsg;
            builder.setMessage(text);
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
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    //选择视频文件
    private void selectVideoFile() {
        // Single-choice video album without a camera button; the result arrives in onResult with
        // request code 20001, independent of onActivityResult.
        Album.video(this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(Widget.newDarkBuilder(this).title("视频选择").build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001) {
                            if (result != null && result.size() > 0) {
                                albumFile = result.get(0);
                                if (albumFile != null) {
                                    long fileSize = albumFile.getSize();
                                    Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                    //更新UI上传信息
                                    if (fileSize > maxSize * 1024 * 1024) {
                                        showTipDialog(5001, maxsize_msg);
                                    } else {
                                        // The album duration is divided by 1000 and rounded to
                                        // whole seconds, e.g. 12600 becomes 13.
                                        duration = (int) Math.round(albumFile.getDuration() / 1000.0);
                                        compressVideoFile();
                                    }
                                }
                            }
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        //取消选择
                    }
                })
                .start();
    }

    /**
     * 显示上传提示框
     *
     * @param type
     * @param msg
     */
    private void showTipDialog(int type, String msg) {
        // The compression progress is closed first so that only the tip dialog is on screen.
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        // One TipDialog is kept and reused; setValues updates its type code and message for each
        // call, and the user's choice comes back through uploadListener.
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    /**
     * 更新上传UI界面
     *
     * @param isCompress
     */
    private void uploadUI(boolean isCompress) {
        // Works on the full list, adds one video item, and re-points defaultList at it; in both
        // branches the grid thumbnail is the album's own thumbnail path.
        allList = defaultList;
        if (albumFile != null) {
            String filePath = albumFile.getThumbPath();
            ImageItem imageItem = new ImageItem();
            imageItem.path = filePath;
            // With compression the upload sends the FFmpeg output and its file name; otherwise it
            // sends the original album file.
            if (isCompress) {
                File file = new File(compressFilePath);
                imageItem.name = file.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(compressFilePath);
                allList.add(imageItem3);
                adapter.setImages(allList);
            } else {
                imageItem.name = albumFile.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(albumFile.getPath());
                allList.add(imageItem3);
                adapter.setImages(allList);
            }
        }
        defaultList = allList;
    }

    //压缩选择的视频文件
    private void compressVideoFile() {
        // A new dialog takes the duration of each video chosen.
        compressDialog = new MyProgressDialog(this, duration);
        // The progress dialog opens before the thread starts, so early progress callbacks already
        // have a dialog to update.
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        // Encoding runs on a plain thread; its only way back to the UI is the message that
        // myHandler receives.
        new Thread(myRunnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Drops any pending compression message; a message posted later is still filtered by
        // destroyed.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One instance per uploaded file, holding its index in allList and the description sent, so
     * that the success entry and the error bookkeeping refer to the right item.
     */
    private class MyFileUploadListener implements HttpListener<String> {
        private int index = 0;
        private String describe = "";

        private MyFileUploadListener(int pos, String des) {
            index = pos;
            describe = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    // A "code" of "yes" means the file was stored; the server's file ID from
                    // data_back.uploadileid becomes the ID of the JSON entry.
                    String code = object.getString("code");
                    if (what == 64) {
                        if ("yes".equals(code)) {
                            Logcat.I("文件上传成功" + result);
                            uploadSucceed += 1;
                            String videoId = object.getJSONObject("data_back").getString("uploadileid");
                            JSONObject obj = new JSONObject();
                            obj.put("ID", videoId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", Pid);
                            obj.put("Col1", describe);
                            obj.put("Col2", String.valueOf(type));
                            // The comma is always appended here, even for the last item;
                            // submitInfo strips the final one.
                            jsonSb.append(obj.toString()).append(",");
                        } else {
                            // Every failure path (rejected code, bad JSON, unsuccessful response,
                            // transport failure) counts the error and records the same item for a
                            // possible retry.
                            Logcat.I("第" + index + "个附件上传失败======");
                            uploadError += 1;
                            errorList.add(allList.get(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败==catch");
                    uploadError += 1;
                    errorList.add(allList.get(index));
                }
            } else {
                Logcat.I("第" + index + "个附件上传失败==!isSucceed");
                uploadError += 1;
                errorList.add(allList.get(index));
            }
            // Every response path ends here, so the walk always moves on after each upload.
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "个附件上传失败==onFailed");
            uploadError += 1;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }

    private void whetherToContinue(int postion) {
        // Continues to the next index until totalIndex is reached; only the last item's callback
        // decides between submitting and offering a retry.
        if (postion < totalIndex) {
            uploadFile(postion + 1);
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                // Only the failed items are kept for the retry, and totalIndex is reset to match,
                // so uploadFile(0) resends just those. Entries for files that already uploaded
                // stay in jsonSb, so a successful retry submits both sets. The failed items go
                // into a new list, so defaultList keeps every attachment.
                if (allList != null && allList.size() > 0) {
                    allList = new ArrayList<>();
                }
                allList.addAll(errorList);
                errorList.clear();
                totalIndex = allList.size() - 1;
                toContinueDialog();
            } else {
                // All uploads in this pass succeeded, so the form is submitted with the entries
                // collected in jsonSb.
                submitInfo();
            }
        }
    }

    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    private void toContinueDialog() {
        // Closes the progress dialog so the choice dialog is not covered while waiting for the
        // user.
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // Counts cover only the pass that just ended, e.g. "2 succeeded, 1 failed".
        String text = "附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？";
        builder.setMessage(text);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling closes the screen without submitting the form, even though some files
                // were already uploaded.
                dismissContinueDialog();
                finish();
            }
        });
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The counters are reset before the retry pass, so the next summary counts only
                // the retried files.
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(CommonEditPublishActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                // allList and totalIndex now cover only the failed items, so index 0 is the first
                // failed attachment.
                uploadFile(0);
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        // Back is swallowed so the user must choose between retrying and cancelling.
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
