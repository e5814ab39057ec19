/*
 * Edits a previously submitted news draft (title, body, location, channel and a grid of image or
 * video attachments) and resubmits it. onCreate reads the draft id and draft kind from the Intent,
 * then two GET requests fill the form and the attachment list, and a load dialog stays up until
 * the attachments render. Publishing walks the attachment list in order: items that already have a
 * server URL are turned into JSON entries at once, and new ones are uploaded one at a time, each
 * callback starting the next. When the walk ends, failed items can be retried or the collected
 * JSON is sent with the final modify request. Picked videos are first recompressed with FFmpeg on
 * a worker thread, and the result is handed back through a Handler.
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
import cn.pelbedex.xczxapp.bean.ImageItem3;
import cn.pelbedex.xczxapp.bean.NewsChannel;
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
 * Handles clicks on its own toolbar and type views and on attachment-grid items, so one onClick
 * and one onItemClick switch route every tap.
 */
public class NewsPublishedEditActivity extends BaseAppCompatActivity implements View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {

    // 编辑文字信息
    private EditText etTitle;
    private EditText etContent;
    private EditText etLocation;
    private LinearLayout typeLayout;
    private TextView tvType;
    // 编辑图片\视频信息
    private boolean isImages = true;
    private RecyclerView recyclerView;
    private NewsImageAdapter2 adapter;
    /**
     * Master attachment list; every handler first aliases allList to this list and writes it back
     * afterwards, so both names point at one list outside a retry.
     */
    private ArrayList<ImageItem3> defaultList = null;
    /**
     * Working list that uploadFile walks; whetherToContinue replaces it with only the failed items
     * before a retry, and showPublishDialog or the next edit points it back at defaultList.
     */
    private ArrayList<ImageItem3> allList = null;
    /**
     * Collects server attachments parsed from the load response before they are appended to
     * allList.
     */
    private ArrayList<ImageItem3> networkList = null;
    private Dialog dialog;
    /**
     * Items whose upload failed in the current pass; it becomes the new allList when the pass
     * ends.
     */
    private ArrayList<ImageItem3> errorList = null;
    /**
     * Also passed to the adapter, and used to cap how many more images the picker may return.
     */
    private int maxImgCount = 9;           //允许选择图片最大数
    private File videoFile = null;
    private UserInfo userInfo;
    private int duration;
    // 分类
    private List<NewsChannel> newsChannelList = null;
    private MyDialog myDialog = null;
    /**
     * Stays empty until the draft's channel is loaded or picked, and startEdit refuses to publish
     * while it is empty.
     */
    private String channelId = "";
    private String channelType = "";
    private String title;
    private String content;
    private String author = "";
    private String name = "";
    private String userId = "";
    private String sign = "";
    private String location;
    // 提示加载框
    private ProgressDialog progressDialog = null;
    private ProgressDialog loadDialog = null;
    // 上传文件相关
    private String documentNewsId = "0";   //稿件id
    private String siteId = "11";          //站点id,不变
    private String syndata = "1";         //是否同步数据中心，不变
    /**
     * Taken from the Intent extra "type"; 12 selects images and any other value selects video, and
     * the number is also sent as the "type" field on submit.
     */
    private int type = 12;                 //12为图片稿件，其他为视频稿件
    /**
     * Holds comma-joined JSON objects, one per attachment, built up during an upload pass;
     * submitInfo trims a trailing comma and wraps the text in brackets.
     */
    private StringBuffer jsonSb = new StringBuffer();
    /**
     * Stay 0 when no stored location exists, so the submitted pos is then "0.0,0.0".
     */
    private double longitude = 0;            //经度
    private double latitude = 0;             //纬度

    private Dialog noticeDialog = null;
    private Dialog publishDialog = null;
    private Dialog continueDialog = null;
    // 最大文件大小
    private long maxSize = 0;
    private long warningsize = 0;
    private String maxsize_msg = "";
    private String warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;

    private TipDialog tipDialog = null;// 视频大小提示框

    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    private String compressFilePath = "";//压缩视频文件路径
    private File compressFile = null;//压缩后得到的文件

    /**
     * Stored location read by index: element 0 is the address text, elements 1 and 2 are parsed as
     * latitude and longitude.
     */
    private String[] baiduLocation = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_published_edit);
        // Missing extra falls back to 12, so an Intent without "type" opens the image editor.
        type = getIntent().getIntExtra("type", 12);
        if (type == 12) {
            isImages = true;
        } else {
            isImages = false;
        }
        documentNewsId = getIntent().getStringExtra("documentNewsId");
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        // With no stored user, author, name, userId and sign keep their empty defaults and are
        // sent that way.
        if (userInfo != null) {
            author = userInfo.getUserName();
            name = userInfo.getRealName();
            userId = userInfo.getUserId();
            sign = userInfo.getSign();
        }
        // 获取上传文件限制
        try {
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

    /**
     * Builds the views, the attachment grid and its add tile, then shows the load dialog and fires
     * both load requests in parallel.
     */
    private void initView() {
        initToolBar("编辑", "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.activity_news_published_title);
        etContent = (EditText) findViewById(R.id.activity_news_published_content);
        etLocation = (EditText) findViewById(R.id.activity_news_published_location);
        typeLayout = (LinearLayout) findViewById(R.id.activity_news_published_type_layout);
        tvType = (TextView) findViewById(R.id.activity_news_published_type);
        typeLayout.setOnClickListener(this);
        // 百度定位
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        // Only the array length is checked before reading indexes 1 and 2, so the stored value is
        // expected to hold all three parts.
        if (baiduLocation != null && baiduLocation.length > 0) {
            etLocation.setText(!TextUtils.isEmpty(baiduLocation[0]) ? baiduLocation[0] : "定位失败");
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            etLocation.setText("定位失败");
        }
        // 图片选择器初始化
        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.activity_news_published_recyclerView);
        defaultList = new ArrayList<>();
        allList = new ArrayList<>();
        networkList = new ArrayList<>();
        errorList = new ArrayList<>();
        // The adapter gets allList itself plus the cap; later edits call setImages to refresh it.
        adapter = new NewsImageAdapter2(this, allList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // The load dialog is closed when the adapter reports that attachment images loaded; a
        // failed image load also shows a blocking alert that closes the screen.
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
        // The add tile uses a different icon for image drafts and video drafts.
        if (adapter != null) {
            if (isImages) {// 图片
                adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
            } else {
                adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
            }
        }
        // 加载栏目数据
        if (configBean != null) {
            newsChannelList = configBean.getNewsChannelList();
        }
        // 加载编辑前的数据

        if (loadDialog == null) {
            // Created not cancelable, so the user cannot dismiss it while the draft loads;
            // dismissLoad later clears the field.
            loadDialog = ProgressDialog.show(this, "", "信息获取中，请稍候...", true, false);
        }
        loadDialog.show();
        // Both responses arrive through httpListener, told apart by the request codes 37 and 38 or
        // 39.
        getPublishedInfo();// 获取文稿信息
        getFujian();// 获取文稿附件
    }

    /**
     * Only way out is the OK button, which finishes the activity; back presses are consumed and
     * outside touches are ignored.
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
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Configures the shared ImagePicker singleton; the select limit set here is overwritten with
     * the remaining slot count each time the picker is opened.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //不允许裁剪
        imagePicker.setMultiMode(true);                       //多选
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    // 获取发布的文稿信息
    private void getPublishedInfo() {
        // Loads the draft's title, text and channel, handled as code 37; the sign value from the
        // stored user goes in the query string.
        String url = "http://portal.example/v/default.php?mod=txy&m=getone&siteid=11&getchannel=1&document_news_id=" + documentNewsId + "&sign=" + sign;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(37, request, httpListener, false, false);
    }

    private void getFujian() {
        // Images and videos come from different endpoints with different parameter names and
        // different response layouts, handled as codes 38 and 39.
        if (isImages) {// 获取图片附件
            Request<String> request = NoHttp.createStringRequest("http://portal.example/v/default.php?mod=txy&m=getimagelist", RequestMethod.GET);
            request.add("documentnewsid", documentNewsId);
            request(38, request, httpListener, false, false);
        } else {// 获取视频附件
            Request<String> request = NoHttp.createStringRequest("http://cms.example/default.php?mod=document_news&a=async_list_bigatta", RequestMethod.GET);
            request.add("siteid", siteId);
            request.add("document_news_id", documentNewsId);
            request(39, request, httpListener, false, false);
        }
    }

    // 展示之前的内容
    private void setInfo() {
        // Called from the code 37 handler once title, content and channelType are filled.
        etTitle.setText(title);
        etContent.setText(content);
        tvType.setText(channelType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_activity_left:// 返回
                finish();
                break;
            case R.id.toolbar_activity_right:// 发布
                startEdit();
                break;
            case R.id.activity_news_published_type_layout:
                if (newsChannelList != null && newsChannelList.size() > 0) {
                    if (myDialog == null) {
                        // Built once and reused; iDialogCallback nulls it after a choice, so the
                        // next tap builds a fresh dialog.
                        myDialog = new MyDialog(this, newsChannelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.news_image_adapter_item_del:// 删除
                // Deleting edits the shared list in place and recomputes totalIndex as the new
                // last index, so a later upload pass stays in bounds.
                allList = defaultList;
                if (allList != null && allList.size() > 0) {
                    allList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(allList);
                    totalIndex = allList.size() - 1;
                }
                defaultList = allList;
                break;
            case R.id.news_image_adapter_item_describe:// 描述
                allList = defaultList;
                showAddDescribe(position);
                defaultList = allList;
                break;
            default:
                switch (position) {
                    // Images offer camera or album through ImageGridActivity; videos offer
                    // recording in RecorderActivity or picking through Album.
                    case -1:// 添加
                        if (isImages) {
                            List<String> names = new ArrayList<>();
                            names.add("拍照");
                            names.add("相册");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:// 直接调起相机
                                            // Picker limit is the remaining room, e.g. 9 - 4
                                            // existing attachments allows 5 more.
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent = new Intent(NewsPublishedEditActivity.this, ImageGridActivity.class);
                                            // The TAKE extra opens the same picker activity
                                            // straight into capture; both choices return through
                                            // onActivityResult with request code 100.
                                            intent.putExtra("TAKE", true);
                                            startActivityForResult(intent, 100);
                                            break;
                                        case 1:// 打开相册
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent1 = new Intent(NewsPublishedEditActivity.this, ImageGridActivity.class);
                                            startActivityForResult(intent1, 100);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, names);
                        } else {// 视频
                            List<String> names = new ArrayList<>();
                            names.add("拍摄");
                            names.add("选择视频文件");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:// 直接调起相机
                                            Intent intent = new Intent(NewsPublishedEditActivity.this, RecorderActivity.class);
                                            // Recorded videos come back through onActivityResult
                                            // with code 20001 and are added without compression.
                                            startActivityForResult(intent, 20001);
                                            break;
                                        case 1:// 选择视频
                                            selectVideoFile();
                                            break;
                                        default:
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

    /**
     * Skips showing when the activity is finishing, which avoids showing a window on a closing
     * activity, but still returns the dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    // 隐藏对话框
    private void dissmiss() {
        // Nulling the field after dismiss makes the next ProgressDialog.show create a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Also nulled, so once the load finishes or fails the load dialog is never shown again.
     */
    private void dismissLoad() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    // 添加描述弹窗
    private void showAddDescribe(final int position) {
        // The edit field starts with the item's current description, and saving goes through
        // addDescribe, which also closes this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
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
        dialog = builder.show();
    }

    // 添加描述
    private void addDescribe(String describe, int postion) {
        // Writes the text onto the item at that position and refreshes the adapter; an empty list
        // ignores the call.
        if (allList != null && allList.size() > 0) {
            ImageItem3 item = allList.get(postion);
            item.setDescribe(describe);
            allList.set(postion, item);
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
        allList = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {// 调起相机录制完成后返回
            // RecorderActivity returns the recorded file as a Serializable "file" extra.
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", String.valueOf(videoFile));
            // Builds a JPEG thumbnail path named with the current time in the XCZX folder; the
            // thumbnail is shown in the grid and later uploaded as the video's "thumbnail" part.
            if (videoFile != null) {
                // 获取视频缩略图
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
        } else if (resultCode == 1004 && data != null && requestCode == 100) {//添加图片返回
            // Result code 1004 with request code 100 carries the picked images as a list under
            // "extra_result_items"; each is wrapped in an ImageItem3 with no picUrl, so it will be
            // uploaded.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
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
        // Keeps totalIndex equal to the last index after any addition, e.g. 5 items give 4.
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
        defaultList = allList;
    }

    // 提交信息
    private void submitInfo() {
        // Final step, code 40: sends the text fields and the attachment JSON gathered in jsonSb.
        Request<String> request = NoHttp.createStringRequest("http://portal.example/v/default.php?mod=txy&m=tgmodify", RequestMethod.POST);
        request.add("documentnewsid", documentNewsId);
        request.add("author", author);
        request.add("name", name);
        request.add("userid", userId);
        request.add("documentchannelid", channelId);
        request.add("documentnewstitle", title);
        request.add("documentnewscontent", content);
        request.add("addr", location);
        // Sent as "latitude,longitude", e.g. "30.5,114.3".
        request.add("pos", latitude + "," + longitude);
        request.add("type", String.valueOf(type));
        request.add("bigfiletype", "1");
        // Given "{a},{b}," the trailing comma is cut, the text becomes "[{a},{b}]", and that array
        // is Base64-encoded; an empty buffer sends an empty string.
        String json = jsonSb.toString();
        if (json != null && !TextUtils.isEmpty(json)) {
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json = Utils.encodeBase64("[" + json + "]");
        } else {
            json = "";
        }
        if (isImages) {
            request.add("imgfiles", json);
        } else {
            request.add("bigfiles", json);
        }
        request(40, request, httpListener, false, false);
    }

    /**
     * 上传
     */
    private void startEdit() {
        // Reads the current field values into the same fields submitInfo sends, then checks title,
        // content and channel in that order and stops at the first empty one.
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入标题");
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(content)) {
            MyToast.show(this, "请输入内容");
            etContent.requestFocus();
        } else if (TextUtils.isEmpty(channelId)) {
            MyToast.show(this, "请选择一个分类");
        } else {
            // The progress dialog stays up for the whole upload pass and the final submit;
            // dissmiss closes it from the result handlers.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            if (allList != null && allList.size() > 0) {
                totalIndex = allList.size() - 1;
            }
            // Always starts at index 0; uploadFile returns straight after starting the first async
            // upload, and the callbacks drive the rest.
            uploadFile(0);
        }
    }

    // 上传文件
    private void uploadFile(int index) {
        // Walks allList from index to totalIndex; with no attachments it submits straight away.
        if (allList != null && allList.size() > 0) {// 先判断是否有文件list
            ImageItem3 imageItem3 = allList.get(index);
            String picUrl = imageItem3.getPicUrl();
            // Items with a picUrl came from the server, so their entry is built locally from the
            // stored id and description without uploading.
            if (!TextUtils.isEmpty(picUrl)) {// 已上传的
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("ID", imageItem3.getId());
                    obj.put("DocumentNewsId", documentNewsId);
                    obj.put("SiteId", siteId);
                    obj.put("Col1", imageItem3.getDescribe());
                    // Only the last index skips the comma and submits. E.g. [server, new, server]
                    // with totalIndex 2: item 0 appends, item 1 uploads and its callback continues
                    // to item 2, which appends without a comma and calls submitInfo.
                    if (index < totalIndex) {
                        jsonSb.append(obj.toString()).append(",");
                        uploadFile(index + 1);
                    } else {
                        jsonSb.append(obj.toString());
                        submitInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {// 进行文件上传
                // Async; UploadHttpListener resumes the walk through whetherToContinue.
                createUpload(index);
            }
        } else {
            submitInfo();
        }
    }

    private void createUpload(int index) {
        // Uploads one attachment as multipart POST with request code 32; the listener records the
        // index and the description at send time.
        if (isImages) {// 图片上传
            Request<String> request = NoHttp.createStringRequest("http://cms.example/v/default.php?mod=txy&m=uploadfiles", RequestMethod.POST);
            ImageItem3 imageItem3 = allList.get(index);
            String describe = imageItem3.getDescribe();// 图片描述
            request.add("attach_watermark", "0");
            request.add("site_id", siteId);
            request.add("table_type", "15");
            request.add("file_element_name", "fileToUpload");
            request.add("table_id", channelId);// 所属栏目id
            ImageItem item = imageItem3.getImageItem();
            // Dimensions come from the picker; 0 width or height means they are unknown and the
            // original file is sent unscaled.
            long size = item.size;
            int width = item.width;
            int height = item.height;
            String name = item.name;
            String path = item.path;
            Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);
            if (width != 0 && height != 0) {
                // Scales the longer side down to 900 and keeps the aspect ratio with integer
                // division.
                if (width > 900 || height > 900) {// 处理一下大尺寸的图片
                    Logcat.I("=======尺寸太大======");
                    if (width > height) {// 宽大于高
                        // E.g. 1800x1200 gives height 1200*900/1800 = 600, so 900x600.
                        int height1 = height * 900 / width;
                        width = 900;
                        height = height1;
                    } else if (width == height) {// 宽高相等
                        width = 900;
                        height = 900;
                    } else {// 高大于宽
                        // E.g. 1000x2000 gives width 1000*900/2000 = 450, so 450x900.
                        int width1 = width * 900 / height;
                        width = width1;
                        height = 900;
                    }
                }
                // Images of 900 or less on both sides also pass through zoomBitmap at their own
                // size and are re-saved as JPEG.
                Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                // 指定路径存储
                String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                // Writes the scaled bitmap to a time-named JPEG and uploads that file.
                if (newBitmap != null) {
                    try {
                        File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                        BasicBinary binary = new FileBinary(newTempFile);
                        request.add("fileToUpload", binary);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If saving fails, the in-memory bitmap is sent instead under the picker's
                        // file name.
                        BasicBinary binary = new BitmapBinary(newBitmap, name);
                        request.add("fileToUpload", binary);
                    }
                } else {
                    // With no bitmap from the scaler, the original file is uploaded.
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("fileToUpload", binary);
                }
            } else {
                BasicBinary binary = new FileBinary(new File(path));
                request.add("fileToUpload", binary);
            }
            request(32, request, new UploadHttpListener(index, describe), false, false);
        } else {// 视频文件上传
            // Video upload sends the video file and its thumbnail in one request, with the
            // description as col1.
            Request<String> request = NoHttp.createStringRequest("http://cms.example/apc/server/appfileupload.php", RequestMethod.POST);
            ImageItem3 imageItem = allList.get(index);
            String videoFile = imageItem.getVideoPath();// 视频文件
            String describe = imageItem.getDescribe();// 图片描述
            String videoThumb = imageItem.getImageItem().path;// 视频文件的缩略图
            request.add("siteid", siteId);
            request.add("syndata", syndata);
            request.add("col1", describe);
            request.add("bigfiletype", "1");
            // Connect and read timeouts raised to 30 seconds for the large video body.
            request.setConnectTimeout(30 * 1000);
            request.setReadTimeout(30 * 1000);
            BasicBinary binary = new FileBinary(new File(videoFile));
            request.add("file", binary);
            BasicBinary binary1 = new FileBinary(new File(videoThumb));
            request.add("thumbnail", binary1);
            request(32, request, new UploadHttpListener(index, describe), false, false);
        }
    }

    // 上传成功提示语
    private void showNoticeDialog(String msg) {
        // Shown after a successful submit; OK finishes the activity and back is blocked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        noticeDialog = builder.show();
        noticeDialog.setCanceledOnTouchOutside(false);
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

    /**
     * Shown when the final submit fails: resets counters, failed items and the JSON buffer,
     * restores allList to the master list, then offers to run submitInfo again.
     */
    private void showPublishDialog() {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        // Clearing the buffer here stops a later pass from adding its entries after the old ones.
        jsonSb.setLength(0);
        allList = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败，请重试~");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPublishDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsPublishedEditActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                submitInfo();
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
                }
                return false;
            }
        });
    }

    // 关闭发表提示框
    private void dismissPublishDialog() {
        // Nulling the field keeps a dismissed dialog from being reused.
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    /**
     * Index of the last item in allList, the point where the upload walk stops; it is reset
     * whenever the list changes.
     */
    private int totalIndex = 0;

    // 请求服务器的回调
    private HttpListener<String> httpListener = new HttpListener<String>() {
        // Shared callback for the load requests (37, 38, 39) and the final submit (40); every
        // response is parsed as JSON with a "code" field, and "yes" means success.
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("===" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Draft details: fills title, content and channelId, then looks up the
                    // channel's display name in the configured channel list by id.
                    if (what == 37) {// 获取文稿详情
                        Logcat.I("=============");
                        String msg = object.getString("msg");
                        if ("yes".equals(code)) {
                            JSONObject obj = object.getJSONObject("result");
                            title = obj.getString("DocumentNewsTitle");
                            content = obj.getString("DocumentNewsText");
                            channelId = obj.getString("ChannelId");
                            // If the id is not in the list, channelType stays empty, while
                            // channelId still holds the loaded id, so publishing is allowed.
                            if (newsChannelList != null && newsChannelList.size() > 0) {
                                for (int i = 0; i < newsChannelList.size(); i++) {
                                    NewsChannel channel = newsChannelList.get(i);
                                    String channelIdTemp = channel.getChannelId();
                                    String channelNameTemp = channel.getChannelName();
                                    if (channelIdTemp.equals(channelId)) {// 获取当前栏目名字
                                        channelType = channelNameTemp;
                                        tvType.setText(channel.getChannelName());
                                        break;
                                    }
                                }
                            }
                            setInfo();
                        } else {
                            MyToast.show(NewsPublishedEditActivity.this, msg);
                        }
                    } else if (what == 38) {// 获取图片附件
                        Logcat.I("============");
                        if ("yes".equals(code)) {
                            // Image attachments: the picUrl is the response domain plus each
                            // file's thumbnail path, and a non-empty picUrl marks the item as
                            // already uploaded.
                            String domain = object.getString("domain");
                            JSONArray array = object.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ImageItem3 imageItem3 = new ImageItem3();
                                imageItem3.setId(obj.getString("UploadFileId"));
                                imageItem3.setPicUrl(domain + obj.getString("UploadFileThumbPath1"));
                                imageItem3.setDescribe(obj.getString("UploadFileTitle"));
                                networkList.add(imageItem3);
                            }
                            // Server items are added after any local ones, and totalIndex is set
                            // to the new last index.
                            allList.addAll(networkList);
                            if (adapter != null && allList != null && allList.size() > 0) {
                                totalIndex = allList.size() - 1;
                                adapter.setImages(allList);
                            }
                            // With attachments, the load dialog waits for the adapter's image-load
                            // callback; with none, nothing will load, so it is closed here.
                            if (allList == null || allList.size() == 0) {
                                dismissLoad();
                            }
                            defaultList = allList;
                        } else {
                            dismissLoad();
                        }
                    } else if (what == 39) {// 获取视频附件
                        Logcat.I("============");
                        if ("yes".equals(code)) {
                            // Video attachments come under "rel"; the URL is Domain plus Path, and
                            // a URL ending in ".mp4" has it swapped for ".jpg" to get the
                            // thumbnail, e.g. "v/a.mp4" becomes "v/a.jpg".
                            JSONArray array = object.getJSONArray("rel");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ImageItem3 item3 = new ImageItem3();
                                item3.setId(obj.getString("ID"));
                                String picUrl = obj.getString("Domain") + obj.getString("Path");
                                if (!TextUtils.isEmpty(picUrl) && picUrl.endsWith(".mp4")) {
                                    picUrl = picUrl.replace(".mp4", ".jpg");
                                }
                                item3.setPicUrl(picUrl);
                                item3.setDescribe(obj.getString("Col1"));
                                networkList.add(item3);
                            }
                            allList.addAll(networkList);
                            if (adapter != null && allList != null && allList.size() > 0) {
                                totalIndex = allList.size() - 1;
                                adapter.setImages(allList);
                            }
                            if (allList == null || allList.size() == 0) {
                                dismissLoad();
                            }
                            defaultList = allList;
                        } else {
                            dismissLoad();
                        }
                    } else if (what == 40) {// 提交编辑后的信息
                        // Result of the final modify request: "yes" shows the notice that ends the
                        // screen, anything else offers a resubmit.
                        dissmiss();
                        Logcat.I("信息修改成功" + result);
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            // 提示失败，关闭加载框
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    // A parse error closes both dialogs, and only a failed submit gets the retry
                    // dialog.
                    e.printStackTrace();
                    dissmiss();
                    dismissLoad();
                    Logcat.I("====" + e.getMessage());
                    if (what == 40) {// 提交编辑后的信息
                        // 提示失败，关闭加载框
                        showPublishDialog();
                    }
                }
            } else {
                // A response not marked succeeded is only handled for the submit; load requests
                // then leave the load dialog up.
                if (what == 40) {// 提交编辑后的信息
                    // 提示失败，关闭加载框
                    showPublishDialog();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Transport failures: the submit offers a retry, and load failures close the load
            // dialog with a toast.
            if (what == 40) {// 提交编辑后的信息
                dissmiss();
                // 提示失败，关闭加载框
                showPublishDialog();
            } else if (what == 37 || what == 39 || what == 38) {
                dismissLoad();
                MyToast.show(NewsPublishedEditActivity.this, "信息获取失败");
            }
        }
    };

    // 请求服务器结果
    private class UploadHttpListener implements HttpListener<String> {

        /**
         * One listener per upload; index points into allList as it was when the upload started,
         * and failed items are copied from there.
         */
        private int index = 0;
        private String describe = "";

        /**
         * The description is captured at send time and written as Col1 in the JSON entry.
         */
        private UploadHttpListener(int pos, String des) {
            index = pos;
            describe = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Every outcome counts success or failure and then calls whetherToContinue exactly
            // once, so the walk always advances.
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    Logcat.I("第" + index + "个附件上传成功，返回结果：" + result);
                    // Only code 32 (both image and video uploads) is counted; any other code still
                    // advances the walk.
                    if (what == 32) {
                        if ("yes".equals(code)) {
                            uploadSucceed++;
                            if (isImages) {// 图片
                                // Images return the new id as "upload_file_id"; the entry gets a
                                // trailing comma because more entries may follow.
                                String imageId = object.getString("upload_file_id");
                                JSONObject obj = new JSONObject();
                                obj.put("ID", imageId);
                                obj.put("DocumentNewsId", documentNewsId);
                                obj.put("SiteId", siteId);
                                obj.put("Col1", describe);
                                jsonSb.append(obj.toString()).append(",");
                            } else {// 视频
                                // Videos return the new id nested under "data_back" as
                                // "uploadileid".
                                String videoId = object.getJSONObject("data_back").getString("uploadileid");
                                JSONObject obj = new JSONObject();
                                obj.put("ID", videoId);
                                obj.put("DocumentNewsId", documentNewsId);
                                obj.put("SiteId", siteId);
                                obj.put("Col1", describe);
                                jsonSb.append(obj.toString()).append(",");
                            }
                        } else {
                            // A reply without "yes" counts as a failure and keeps the item for a
                            // retry.
                            Logcat.I("第" + index + "个附件上传失败======!yes");
                            uploadError++;
                            errorList.add(allList.get(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败==catch");
                    uploadError++;
                    errorList.add(allList.get(index));
                }
            } else {
                Logcat.I("第" + index + "个附件上传失败==!isSucceed");
                uploadError++;
                errorList.add(allList.get(index));
            }
            // Also runs after failures, so one bad upload does not stop the rest.
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Network-level failure, counted and kept the same way as a rejected upload.
            Logcat.I("第" + index + "个附件上传失败==onFailed");
            uploadError++;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }

    /**
     * Counters shown in the retry dialog; showPublishDialog and the retry button reset them.
     */
    private int uploadSucceed = 0;// 成功计数
    private int uploadError = 0;// 失败计数

    // 是否需要断点续传还是结束
    private void whetherToContinue(int index) {
        Logcat.I("==是否续传===" + index + "total:" + totalIndex);
        // Before the last index it moves on; at the end it either retries the failures or submits.
        if (index < totalIndex) {
            uploadFile(index + 1);
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            // On failures, allList becomes a new list holding only the failed items, while
            // defaultList keeps the full list; e.g. 5 items with 2 failures give totalIndex 1 for
            // the retry pass.
            if (errorList != null && errorList.size() > 0) {
                Logcat.I("存在失败的");
                if (allList != null && allList.size() > 0) {
                    allList = new ArrayList<>();
                }
                allList.addAll(errorList);
                errorList.clear();
                totalIndex = allList.size() - 1;
                toContinueDialog();
            } else {
                // Every item succeeded, so the JSON buffer is complete and the final submit runs.
                Logcat.I("续传成功，最后提交");
                submitInfo();
            }
        }
    }

    // 关闭续传提示框
    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    // 提示重新上传失败附件
    private void toContinueDialog() {
        // Closes the progress dialog before asking, because a retry reopens it.
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissContinueDialog();
                finish();
            }
        });
        // The retry resets the counters and walks only the failed items; jsonSb keeps the entries
        // from earlier successes, so the final submit carries both.
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsPublishedEditActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                uploadFile(0);
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Channel dialog result: clickType 0 means a channel was chosen, and the dialog is dismissed
     * and dropped either way.
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int clickType) {
            if (clickType == 0) {
                // The position indexes newsChannelList, the same list the dialog was built with.
                NewsChannel channel = newsChannelList.get(position);
                tvType.setText(channel.getChannelName());
                channelId = channel.getChannelId();
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    // 选择视频文件
    private void selectVideoFile() {
        // Single-choice video picker from Album without camera; the result is handled in onResult
        // below.
        Album.video(this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(
                        Widget.newDarkBuilder(this)
                                .title("视频选择")// 标题。
                                .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        // Only the first file is used; it is rejected by size before compression,
                        // and otherwise compressed.
                        if (requestCode == 20001 && result != null && result.size() > 0) {
                            albumFile = result.get(0);
                            if (albumFile != null) {
                                // 计算一下文件大小
                                long fileSize = albumFile.getSize();
                                Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                // The limit is maxSize in mebibytes converted to bytes, e.g. 50
                                // gives 52428800.
                                if (fileSize > maxSize * 1024 * 1024) {// 文件过大
                                    showTipDialog(5001, maxsize_msg);
                                } else {// 正常压缩
                                    // The duration is divided by 1000 and rounded, e.g. 12600
                                    // becomes 13, and passed to the progress dialog for the
                                    // compression progress.
                                    duration = (int) Math.round(albumFile.getDuration() / 1000.0);
                                    compressVideoFile();
                                }
                            }
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * Closes the compression dialog, then reuses a single TipDialog, updating its type and message
     * each time; the user's choice comes back through uploadListener.
     */
    private void showTipDialog(int type, String msg) {
        if (compressDialog != null) {
            compressDialog.disMyProgress();
        }
        if (tipDialog == null) {
            tipDialog = new TipDialog(this, uploadListener, msg);
        }
        tipDialog.setValues(type, msg);
        tipDialog.show();
    }

    // 加入视频list
    private void uploadUI(boolean isCompress) {
        // Adds the picked video to the master list: the compressed file when isCompress is true,
        // otherwise the original path, with the album thumbnail in both cases.
        allList = defaultList;
        if (albumFile != null) {
            String filePath = albumFile.getThumbPath();
            ImageItem imageItem = new ImageItem();
            imageItem.path = filePath;
            if (isCompress) {// 压缩了的
                File file = new File(compressFilePath);
                imageItem.name = file.getName();
                ImageItem3 imageItem3 = new ImageItem3();
                imageItem3.setImageItem(imageItem);
                imageItem3.setVideoPath(compressFilePath);
                allList.add(imageItem3);
                adapter.setImages(allList);
            } else {// 未压缩的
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

    // 压缩视频文件
    private void compressVideoFile() {
        // Shows progress sized by duration, then runs FFmpeg on a new thread, because the call
        // blocks until encoding ends.
        compressDialog = new MyProgressDialog(this,
                duration);
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Sets destroyed so a compression result that arrives after the screen closes is ignored by
     * the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
    }

    private boolean destroyed = false;

    /**
     * Created on the main thread at field init, so handleMessage runs there and can touch views;
     * msg.what carries the FFmpeg return code.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The worker thread cannot be stopped, so a late result is dropped here instead of
            // updating a dead activity.
            if (destroyed) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                // Only code 0 with an existing output file counts as success; any other outcome
                // falls through and adds the original file.
                if (msg.what == 0) {// 文件压缩成功了
                    compressFile = new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {
                        // 计算压缩文件大小
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // Too large shows tip type 5001; between warning and max shows type 5002,
                        // whose reply adds the compressed file; anything smaller is added at once.
                        if (size > maxSize * 1024 * 1024) {// 超过最大值，文件过大
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {// 介于警告值与最大值之间
                            showTipDialog(5002, warningsize_msg);
                        } else {// 可以上传
                            uploadUI(true);
                        }
                        // Returning here skips the fallback below, which adds the uncompressed
                        // original.
                        return;
                    }
                }
                // Reached when compression failed or left no file, and also when an exception is
                // thrown above.
                uploadUI(false);
            } catch (Exception e) {
                e.printStackTrace();
                uploadUI(false);
            }
        }
    };

    /**
     * Runs on the worker thread and always ends by sending one message, so the dialog is always
     * closed.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts at 1, so a null albumFile or an exception reports failure to the handler.
            int ret = 1;
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    // Output is a time-named .mp4 in the XCZX folder; the handler reads this
                    // field, so it must be set before the message is sent.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // The scale filter sets height to 640 and width to keep the aspect ratio at an
                    // even value; x264 ultrafast at 500k video, AAC at 64k and 22050 Hz, 15 fps,
                    // and faststart moves the index to the file start for streaming.
                    String[] command = new String[]{"ffmpeg", "-i",
                            filePath,
                            "-y",
                            "-c:v", "libx264",
                            "-c:a", "aac", "-vf", "scale=-2:640",
                            "-preset", "ultrafast", "-b:v", "500k",
                            "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart",
                            compressFilePath};
                    // Blocks until FFmpeg finishes and reports progress through
                    // compressProgressListener.
                    ret = FFmpegNativeBridge.run(false, command, compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posts the return code to the main thread instead of touching the UI from this
            // thread.
            myHandler.sendEmptyMessage(ret);
        }
    };

    /**
     * Forwards FFmpeg progress in seconds to the compression dialog, which was sized by duration.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            if (compressDialog != null) {
                compressDialog.setMyProgress(second);
            }
        }
    };

    /**
     * TipDialog result: 5001 and 5005 add nothing, 5002 adds the compressed file, and any other
     * value adds the original file.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int resultType) {
            if (resultType == 5001 || resultType == 5005) {// 文件太大或取消
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else if (resultType == 5002) {// 可上传
                uploadUI(true);
            } else {// 其他
                uploadUI(false);
            }
        }
    };
}
