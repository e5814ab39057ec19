/*
 * Lets a user compose a post with a title, body text, category, up to nine described images and an
 * optional video, then uploads it in stages. startSubmit checks the form and starts a chain:
 * uploadImageFile sends one image per request, UploadImageListener records the outcome and
 * whetherToContinue moves to the next index, then uploadVideoFile sends the video with its cover
 * frames, and submitInfo posts the form with the collected attachment records. Each successful
 * attachment upload appends a JSON fragment to jsonSb, which submitInfo turns into the filelist
 * field. A picked video is compressed with FFmpeg on a worker thread, and myHandler checks its
 * size against the configured limits before cover selection in ChooseCoverActivity. selImageList2
 * and defaultList are the shared image lists that every stage reads and resets.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CommonChannel;
import cn.pelbedex.xczxapp.bean.ImageItem2;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.listener.IDialogCallback;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子上传
 */

public class CircleUploadActivity extends BaseAppCompatActivity implements
        View.OnClickListener, ImageAdapter.OnRecyclerViewItemClickListener {
    private String pageTitle = "";
    private List<CommonChannel> channelList = null;
    private String contAction = "";
    private String fileAction = "";
    /**
     * Read from the intent; showNoticeDialog displays this text on success whatever message the
     * server returned.
     */
    private String successmsg = "";//成功提示
    /**
     * Fallback text for showPublishDialog when the server gives no message or the response cannot
     * be parsed.
     */
    private String errorssmsg = "";//错误提示
    /**
     * Passed to RecorderActivity under the same key; the intent default is 60.
     */
    private int timecount = 60;
    private boolean isImages = true;
    /**
     * Kept selection. Most handlers copy it into selImageList2 on entry and store selImageList2
     * back on exit, so both usually name the same list object.
     */
    private ArrayList<ImageItem2> defaultList = null;
    /**
     * Working list that uploads walk by index; after a partial failure it holds only the failed
     * items, so a retry re-sends just those.
     */
    private ArrayList<ImageItem2> selImageList2 = null;
    /**
     * Items whose upload failed in the current pass; whetherToContinue moves them into a fresh
     * working list.
     */
    private ArrayList<ImageItem2> errorList = null;
    /**
     * Picker limit; each time the picker opens, the limit is set to this minus the images already
     * chosen.
     */
    private int maxImgCount = 9;
    /**
     * Describe dialog; addDescribe dismisses it after saving the text.
     */
    private Dialog dialog;
    private ImageView ivVideo;
    private EditText etVideoDes;
    private String videoDes = "";
    /**
     * Recorded file, or the FFmpeg output for a picked video; when it is null, uploadVideoFile
     * skips straight to submitInfo.
     */
    private File videoFile = null;
    /**
     * Cover image path from ChooseCoverActivity; whether it is empty decides the field names
     * uploadVideoFile gives the thumbnails.
     */
    private String coverPath = "";
    /**
     * JPEGs saved from the first three frame bitmaps that ChooseCoverActivity leaves in its static
     * array.
     */
    private File thumb1 = null, thumb2 = null, thumb3 = null;

    /**
     * Filled in initView from the stored location array.
     */
    private double longitude = 0, latitude = 0;
    private EditText etTitle, etContent, etLocation, etName, etPhone;
    private TextView tvType, tvTips;
    private MyDialog myDialog = null;
    private LinearLayout typeLayout, userLayout, locationLayout;
    private View userLine;
    private RecyclerView recyclerView;
    private int type = 0;
    private NewsImageAdapter adapter;
    private String documentNewsId = "0";
    private String syndata = "1";
    /**
     * Pid, Aid and Cid come from the chosen channel; submitting is blocked while Cid is empty.
     */
    private String title, content, location, realName = "", phone = "", userId = "", Pid = "", Aid = "", Cid = "";
    private String submitApi = "https://api.circle.example/index.php?d=api&a=add";
    private String uploadApi = "https://api.circle.example/index.php?d=api&a=upload";
    /**
     * From the stored user info; sent as "sign" with every upload and with the final submit.
     */
    private String sign = "";
    /**
     * Holds one comma-terminated JSON object per uploaded attachment; submitInfo trims the last
     * comma and wraps the rest in brackets, and showPublishDialog empties it.
     */
    private StringBuffer jsonSb = new StringBuffer();
    /**
     * Success and failure counts for the current pass; totalIndex is the last index of
     * selImageList2 to upload, so -1 means no images.
     */
    private int uploadSucceed = 0, uploadError = 0, totalIndex = 0;
    private String author = "";
    private UserInfo userInfo;
    /**
     * Created lazily and set to null by dissmiss, so the next submit or retry builds a new one.
     */
    private ProgressDialog progressDialog = null;
    private Dialog noticeDialog = null, publishDialog = null, continueDialog = null;
    /**
     * Read as [0] place name, [1] latitude and [2] longitude, the last two parsed with
     * Double.valueOf.
     */
    private String[] baiduLocation = null;
    /**
     * Limits in megabytes; every check multiplies them by 1024*1024 before comparing with sizes in
     * bytes.
     */
    private long maxSize = 0, warningsize = 0;
    private String maxsize_msg = "", warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog = null;
    /**
     * The video picked from the album; myRunnable compresses it, and uploadListener checks its
     * original size.
     */
    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    /**
     * Written by the compression thread and read by myHandler after that thread posts its return
     * code.
     */
    private String compressFilePath = "";
    /**
     * Clip length in whole seconds, used to size the compression progress dialog.
     */
    private int duration;
    /**
     * Crop and output size for the picker; initView replaces them with the intent values, which
     * default to 640 by 480.
     */
    private int imgWidth = -1, imgHeight = -1;

    /**
     * Loads the stored user before building the views, so an empty name and phone can be filled
     * from the account, and loads the upload size limits from the inherited configBean.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_mixed_upload);
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserId();
            sign = userInfo.getSign();
        }

        // Any failure while reading the config leaves maxSize and warningsize at 0. With maxSize
        // 0, any picked video larger than 0 bytes is refused as over the limit.
        try {
            if (configBean != null) {
                PublicBean publicBean = configBean.getPublicBean();
                if (publicBean != null) {
                    uploadBean = publicBean.getUploadBean();
                    if (uploadBean != null) {
                        maxSize = uploadBean.getMaxSize();
                        warningsize = uploadBean.getWarningsize();
                        maxsize_msg = uploadBean.getMaxsize_msg();
                        warningsize_msg = uploadBean.getWarningsize_msg();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called last so the views and the picker see the user data and limits already loaded.
        initView();
    }

    /**
     * Reads the launch extras, binds the form views and the image grid, and preselects the
     * category when only one channel is offered.
     */
    private void initView() {
        pageTitle = getIntent().getStringExtra("pageTitle");
        contAction = getIntent().getStringExtra("contAction");
        fileAction = getIntent().getStringExtra("fileAction");
        successmsg = getIntent().getStringExtra("successmsg");
        errorssmsg = getIntent().getStringExtra("errorssmsg");
        type = getIntent().getIntExtra("type", 0);
        timecount = getIntent().getIntExtra("timecount", 60);
        channelList = (List<CommonChannel>) getIntent().getSerializableExtra("channelList");
        // With the defaults of 640 by 480, initImagePicker turns on single-select cropping; a
        // caller passes -1 to get uncropped multi-select instead.
        imgWidth = getIntent().getIntExtra("imgWidth", 640);
        imgHeight = getIntent().getIntExtra("imgHeight", 480);

        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.common_mixed_upload_title);
        etContent = (EditText) findViewById(R.id.common_mixed_upload_content);
        locationLayout = (LinearLayout) findViewById(R.id.common_mixed_upload_location_layout);
        etLocation = (EditText) findViewById(R.id.common_mixed_upload_location);
        typeLayout = (LinearLayout) findViewById(R.id.common_mixed_upload_type_layout);
        tvType = (TextView) findViewById(R.id.common_mixed_upload_type);
        typeLayout.setOnClickListener(this);
        userLayout = (LinearLayout) findViewById(R.id.common_mixed_upload_user_layout);
        userLayout.setVisibility(View.VISIBLE);
        userLine = findViewById(R.id.common_mixed_upload_user_line);
        etName = (EditText) findViewById(R.id.common_mixed_upload_name);
        etPhone = (EditText) findViewById(R.id.common_mixed_upload_tel);
        tvTips = (TextView) findViewById(R.id.common_mixed_upload_tips);
        // Only the first element is checked for presence; indices 1 and 2 are parsed as numbers.
        baiduLocation = SharedPreferencesTools.getBaiduLocation(CircleUploadActivity.this);
        if (baiduLocation != null && baiduLocation.length > 0) {
            location = baiduLocation[0];
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        }
        // Must run after imgWidth and imgHeight are read, because the crop mode depends on them.
        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.common_mixed_upload_recyclerView);
        defaultList = new ArrayList<>();
        selImageList2 = new ArrayList<>();
        errorList = new ArrayList<>();
        // The adapter is given the selImageList2 object created on the line above; later changes
        // reach it through setImages.
        adapter = new NewsImageAdapter(this, selImageList2, maxImgCount);
        adapter.setOnItemClickListener(this);
        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        ivVideo = (ImageView) findViewById(R.id.common_mixed_upload_video);
        etVideoDes = (EditText) findViewById(R.id.common_mixed_upload_video_des);
        ivVideo.setOnClickListener(this);
        if (adapter != null) {
            adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
        }
        tvTips.setVisibility(View.GONE);
        // With exactly one channel, it is chosen here so Cid is set without the picker dialog;
        // with several, the user must tap the type row.
        if (channelList != null && channelList.size() > 0) {
            if (channelList.size() == 1) {
                CommonChannel commonChannel = channelList.get(0);
                tvType.setText(commonChannel.getCommonName());
                Pid = commonChannel.getCommonPid();
                Aid = commonChannel.getCommonAid();
                Cid = commonChannel.getCommonId();
            }
        }
    }

    /**
     * Configures the shared ImagePicker singleton; these settings also apply to any later picker
     * screen in the process.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);//显示拍照按钮
        // Either size at -1 or below means free multi-select with no crop. Otherwise the picker
        // allows one image, cropped and saved at exactly imgWidth by imgHeight pixels, for example
        // 640 by 480.
        if (imgWidth <= -1 || imgHeight <= -1) {
            imagePicker.setCrop(false);//不允许裁剪
            imagePicker.setMultiMode(true);
        } else {
            imagePicker.setCrop(true);//允许裁剪
            imagePicker.setMultiMode(false);//设置为单选模式
        }
        imagePicker.setSaveRectangle(true);//是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(imgWidth);//裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(imgHeight);//裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(imgWidth);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(imgHeight);//保存文件的高度。单位像素
    }

    /**
     * Shows the dialog only while the activity is not finishing, because a window cannot be
     * attached to a closing activity; the dialog is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            //show dialog
            dialog.show();
        }
        return dialog;
    }

    /**
     * Toolbar left closes the screen, toolbar right starts the upload chain, the type row opens
     * the channel list and the video tile offers recording or picking a file.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                //提交
                startSubmit();
                break;
            case R.id.common_mixed_upload_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    if (myDialog == null) {
                        // Built once and reused; iDialogCallback sets it to null after a choice,
                        // so the next tap builds a new one.
                        myDialog = new MyDialog<CommonChannel>(CircleUploadActivity.this, channelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.common_mixed_upload_video:
                List<String> names = new ArrayList<>();
                names.add("拍摄");
                names.add("选择视频文件");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(CircleUploadActivity.this, RecorderActivity.class);
                                intent.putExtra("timecount", timecount);
                                // The recorder's file comes back in onActivityResult under request
                                // code 20001.
                                startActivityForResult(intent, 20001);
                                break;
                            case 1:
                                selectVideoFile();
                                break;
                        }
                    }
                }, names);
                break;
        }
    }

    //回调
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        // Type 0 is the channel list; postion indexes channelList, and the chosen channel's ids
        // replace the current category.
        @Override
        public void onItemClick(int postion, int type) {
            switch (type) {
                case 0:
                    CommonChannel commonChannel = channelList.get(postion);
                    tvType.setText(commonChannel.getCommonName());
                    Pid = commonChannel.getCommonPid();
                    Aid = commonChannel.getCommonAid();
                    Cid = commonChannel.getCommonId();
                    break;
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    /**
     * 多布局item点击事件
     *
     * @param v            视图
     * @param adapterPosit 适配器中的位置
     */
    @Override
    public void onItemClick(View v, int adapterPosit) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.news_image_adapter_item_del:
                // Aliasing first makes the removal change the kept selection too, not just the
                // working list.
                selImageList2 = defaultList;
                if (selImageList2 != null && selImageList2.size() > 0) {
                    selImageList2.remove(adapterPosit);
                    adapter.notifyItemRemoved(adapterPosit);
                    adapter.setImages(selImageList2);
                    // For example, removing one of three images leaves two and totalIndex becomes
                    // 1; removing the last image gives -1.
                    totalIndex = selImageList2.size() - 1;
                }
                defaultList = selImageList2;
                break;
            case R.id.news_image_adapter_item_describe:
                selImageList2 = defaultList;
                showAddDescribe(adapterPosit);
                defaultList = selImageList2;
                break;
            default:
                switch (adapterPosit) {
                    case -1://添加图片
                        List<String> names = new ArrayList<>();
                        names.add("拍照");
                        names.add("相册");
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        // 拍照
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
                                        Intent intentC = new Intent(CircleUploadActivity.this, ImageGridActivity.class);
                                        // Opens the camera directly instead of the grid.
                                        intentC.putExtra("TAKE", true);  // 是否是直接打开相机
                                        startActivityForResult(intentC, 100);
                                        break;
                                    case 1:
                                        //从相册中选取
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
                                        Intent intent = new Intent(CircleUploadActivity.this, ImageGridActivity.class);
                                        startActivityForResult(intent, 100);
                                        break;
                                }
                            }
                        }, names);
                        break;
                }
        }
    }

    /**
     * Handles three returns: a recording (20001) leads on to cover choice, a cover (20003) sets
     * the preview and saves thumbnails, and picked images (100) are appended to the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Works on the kept selection; the line at the end stores the result back.
        selImageList2 = defaultList;
        // -1 is Activity.RESULT_OK.
        if (requestCode == 20001 && resultCode == -1) {
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", videoFile.toString());
            if (videoFile != null) {
                Intent intent = new Intent(this, ChooseCoverActivity.class);
                intent.putExtra("videoFile", videoFile);
                startActivityForResult(intent, 20003);
            }
        } else if (requestCode == 20003 && resultCode == -1) {
            coverPath = data.getStringExtra("coverPath");
            // The frames are read from ChooseCoverActivity's static field, not from the result
            // intent.
            Bitmap[] bitmaps = ChooseCoverActivity.bitmaps;
            // A cover path is preferred for the preview; otherwise the first frame bitmap is
            // shown.
            if (!TextUtils.isEmpty(coverPath)) {
                //需要上传的
                Glide.with(CircleUploadActivity.this)
                        .load(coverPath).centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.mipmap.icon_default)
                        .error(R.mipmap.icon_default)
                        .into(ivVideo);
            } else if (bitmaps != null && bitmaps.length > 0) {
                ivVideo.setImageBitmap(bitmaps[0]);
            }
            // Indices 0, 1 and 2 are read, so three frames are expected; each is written as its
            // own timestamp-named JPEG.
            if (bitmaps != null && bitmaps.length > 0) {
                try {
                    String thumbPath1 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                    thumb1 = PictureUtil.saveBitmap2Jpg(bitmaps[0], thumbPath1);
                    String thumbPath2 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                    thumb2 = PictureUtil.saveBitmap2Jpg(bitmaps[1], thumbPath2);
                    String thumbPath3 = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                    thumb3 = PictureUtil.saveBitmap2Jpg(bitmaps[2], thumbPath3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            //添加图片返回
            ArrayList<ImageItem> objects = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (objects != null) {
                for (int i = 0; i < objects.size(); i++) {
                    ImageItem imageItem = objects.get(i);
                    ImageItem2 imageItem2 = new ImageItem2();
                    imageItem2.setImageItem(imageItem);
                    selImageList2.add(imageItem2);
                }
                if (adapter != null) {
                    adapter.setImages(selImageList2);
                }
            }
        }
        // Keeps the last upload index in step with the list size.
        if (selImageList2 != null && selImageList2.size() > 0) {
            totalIndex = selImageList2.size() - 1;
        }
        defaultList = selImageList2;
    }

    //添加文字描述
    private void addDescribe(String describe, int index) {
        if (selImageList2 != null && selImageList2.size() > 0) {
            ImageItem2 imageItem2 = selImageList2.get(index);
            imageItem2.setDescribe(describe);
            selImageList2.set(index, imageItem2);
            if (adapter != null) {
                adapter.setImages(selImageList2);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    //显示添加文字描述对话框
    private void showAddDescribe(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
        if (selImageList2 != null && selImageList2.size() > 0) {
            ImageItem2 imageItem2 = selImageList2.get(index);
            String describe = imageItem2.getDescribe();
            editText.setText(describe);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String des = editText.getText().toString();
                addDescribe(des, index);
            }
        });
        builder.setView(view);
        builder.create();
        dialog = builder.show();
    }

    /**
     * Reads the form, requires a title and then a category, shows the progress dialog and starts
     * the upload chain at image 0.
     */
    private void startSubmit() {
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();
        tvType.getText().toString();
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        } else if (TextUtils.isEmpty(Cid)) {
            MyToast.show(this, "请选择一个分类");
        } else {
            // The dialog is indeterminate and cannot be cancelled, so the user waits until a
            // listener dismisses it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            if (selImageList2 != null && selImageList2.size() > 0) {
                totalIndex = selImageList2.size() - 1;
            }
            //需要上传文件
            uploadImageFile(0);
        }
    }

    /**
     * Uploads the image at index with what code 55; UploadImageListener then calls
     * whetherToContinue, which calls back here with index + 1. An empty list moves on to the
     * video.
     */
    private void uploadImageFile(final int index) {
        if (selImageList2 != null && selImageList2.size() > 0) {
            Request<String> request = NoHttp.createStringRequest(uploadApi, RequestMethod.POST);
            ImageItem2 imageItem2 = selImageList2.get(index);
            imageItem2.getVideoFile();
            String describe = imageItem2.getDescribe();
            // Every upload request carries hid "3" and the user's sign.
            request.add("hid", "3");
            request.add("sign", sign);
            ImageItem item = imageItem2.getImageItem();
            long size = item.size;
            int width = item.width;
            int height = item.height;
            String name = item.name;
            String path = item.path;
            Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height + "\n路径：" + path);
            // A width or height of 0 means the picker gave no dimensions, so the original file is
            // sent unscaled.
            if (width == 0 || height == 0) {
                BasicBinary binary = new FileBinary(new File(path));
                request.add("file", binary);
            } else {
                // 宽高超过900时按比例缩放
                if (width > 900 || height > 900) {
                    if (width > height) {
                        int w = 900;
                        int h = (height * w) / width;
                        width = w;
                        height = h;
                    } else if (width == height) {
                        width = 900;
                        height = 900;
                    } else {
                        int h = 900;
                        int w = (width * h) / height;
                        width = w;
                        height = h;
                    }
                }
                // If the bitmap cannot be produced, the original file is sent instead.
                Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                String newFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                if (newBitmap != null) {
                    try {
                        // The scaled image is saved as a JPEG and sent as a file; if saving fails,
                        // the bitmap itself is sent under the picked file's name.
                        File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, newFile);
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
            }
            // The listener captures the index and description, because the response arrives later
            // and the shared fields may change by then.
            request(55, request, new UploadImageListener(index, describe), false, false);
        } else {
            uploadVideoFile();
        }
    }

    /**
     * One instance per image request. Every outcome adds one to exactly one counter and then calls
     * whetherToContinue, so the chain goes on after failures as well.
     */
    private class UploadImageListener implements HttpListener<String> {
        private int index = 0;
        private String describe = "";

        private UploadImageListener(int index, String describe) {
            this.index = index;
            this.describe = describe;
        }

        @Override
        public void onSucceed(int what, final Response<String> response) {
            Logcat.I("------------upload--image--onSucceed----------------" + response.get());
            // Success needs both an HTTP success and code "yes". The returned idlist and the
            // optional supply_id become a record marked hid "3" and col2 "12"; video records use
            // "16".
            if (response.isSucceed()) {
                String result = response.get();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    switch (what) {
                        case 55:
                            if ("yes".equals(code)) {
                                Logcat.I("第" + index + "个附件上传成功" + result);
                                uploadSucceed++;
                                String id = jsonObject.getString("idlist");
                                String supply_id = "";
                                if (jsonObject.has("supply_id")) {
                                    supply_id = jsonObject.getString("supply_id");
                                }
                                JSONObject jsobj = new JSONObject();
                                jsobj.put("id", id);
                                jsobj.put("supply_id", supply_id);
                                jsobj.put("hid", "3");
                                jsobj.put("title", describe);
                                jsobj.put("col2", "12");
                                jsonSb.append(jsobj.toString()).append(",");
                            } else {
                                Logcat.I("第" + index + "个附件上传失败======!yes");
                                uploadError++;
                                // Records the item from the current working list, which during a
                                // retry holds only earlier failures.
                                errorList.add(selImageList2.get(index));
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败======catch" + e.getMessage());
                    uploadError++;
                    errorList.add(selImageList2.get(index));
                }
            } else {
                Logcat.I("第" + index + "个附件上传失败======!isSucceed");
                uploadError++;
                errorList.add(selImageList2.get(index));
            }
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Network-level failure counts the same as a rejected upload.
            Logcat.I("第" + index + "个附件上传失败-----onFailed----" + response.getException().getMessage());
            uploadError++;
            errorList.add(selImageList2.get(index));
            whetherToContinue(index);
        }
    }

    //上传视频
    private void uploadVideoFile() {
        if (videoFile != null) {
            if (etVideoDes != null) {
                videoDes = etVideoDes.getText().toString();
            }
            Request<String> request = NoHttp.createStringRequest(uploadApi, RequestMethod.POST);
            request.add("hid", "3");
            request.add("sign", sign);
            request.setConnectTimeout(30000);
            request.setReadTimeout(30000);
            BasicBinary binary = new FileBinary(videoFile);
            request.add("file", binary);
            if (!TextUtils.isEmpty(coverPath)) {
                BasicBinary binary1 = new FileBinary(new File(coverPath));
                request.add("file1", binary1);
                if (thumb1 != null && thumb1.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb1);
                    request.add("file2", binary2);
                }
                if (thumb2 != null && thumb2.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb2);
                    request.add("file3", binary2);
                }
                if (thumb3 != null && thumb3.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb3);
                    request.add("file4", binary2);
                }
            } else {
                if (thumb1 != null && thumb1.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb1);
                    request.add("file1", binary2);
                }
                if (thumb2 != null && thumb2.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb2);
                    request.add("file2", binary2);
                }
                if (thumb3 != null && thumb3.exists()) {
                    BasicBinary binary2 = new FileBinary(thumb3);
                    request.add("file3", binary2);
                }
            }
            request(80, request, uploadVideoListener, false, false);
        } else {
            // No video, so the form is submitted with whatever image records jsonSb holds.
            submitInfo();
        }
    }

    /**
     * On code "yes", appends the video record titled with the video description and submits. Any
     * failure offers a video retry, keeping the image records already in jsonSb.
     */
    private HttpListener<String> uploadVideoListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("-------upload-video-succeed----------" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if ("yes".equals(code)) {
                        Logcat.I("----------视频附件上传成功-----code-yes-----");
                        uploadSucceed++;
                        String id = jsonObject.getString("idlist");
                        String supply_id = "";
                        if (jsonObject.has("supply_id")) {
                            supply_id = jsonObject.getString("supply_id");
                        }
                        JSONObject jsobj = new JSONObject();
                        jsobj.put("id", id);
                        jsobj.put("supply_id", supply_id);
                        jsobj.put("hid", "3");
                        jsobj.put("title", videoDes);
                        jsobj.put("col2", "16");
                        jsonSb.append(jsobj.toString()).append(",");
                        submitInfo();
                    } else {
                        Logcat.I("----------视频附件上传失败----code-!yes------");
                        toContinueDialog(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("----------视频附件上传失败------catch----");
                    toContinueDialog(false);
                }
            } else {
                Logcat.I("----------视频附件上传失败-!isSucceed---------");
                toContinueDialog(false);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            toContinueDialog(false);
        }
    };

    /**
     * Posts the form with what code 54. For example, "{a},{b}," becomes "[{a},{b}]" and is passed
     * through Utils.Base64Code as filelist; with no attachments, an empty string is encoded.
     */
    private void submitInfo() {
        Request<String> request = NoHttp.createStringRequest(submitApi, RequestMethod.POST);
        request.add("hid", "3");
        request.add("sign", sign);
        request.add("title", title);
        request.add("text", content);
        request.add("desc", "");
        String list = jsonSb.toString();
        if (list == null || TextUtils.isEmpty(list)) {
            list = "";
        } else {
            if (list.endsWith(",")) {
                list = list.substring(0, list.length() - 1);
            }
            list = "[" + list + "]";
        }
        Logcat.I("------------base64加密之前-----" + list);
        String filelist = Utils.Base64Code(list);
        Logcat.I("-------base64加密之后----------" + filelist);
        request.add("filelist", filelist);
        request(54, request, httpListener, false, false);
    }

    /**
     * Handles the final submit: the progress dialog is closed first, code "yes" shows the success
     * dialog, and anything else shows the failure dialog, with the server msg when one is given.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            dissmiss();
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("----------httpListener--------------" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    switch (what) {
                        case 54:
                            Logcat.I("--------发布请求，服务器返回：---------" + result);
                            String code = jsonObject.getString("code");
                            String msg = "";
                            if (jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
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
                    switch (what) {
                        case 54:
                            // Unparsable JSON falls back to errorssmsg, because showPublishDialog
                            // treats null as no message.
                            showPublishDialog(null);
                            break;
                    }
                }
            } else {
                switch (what) {
                    case 54:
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
                case 54:
                    // A transport failure shows a fixed retry hint instead of errorssmsg.
                    showPublishDialog("提交失败，请重试~");
                    break;
            }
        }
    };

    /**
     * Sets the field to null after dismissing, so the next submit or retry builds a new progress
     * dialog.
     */
    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The only way out is the OK button, which closes the activity; touching outside and the back
     * key are both blocked.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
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
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Resets the whole upload state: counters, failures, collected records, and the working list
     * restored to the full kept selection. The next submit therefore uploads every image again
     * from the start.
     */
    private void showPublishDialog(String msg) {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        jsonSb.setLength(0);
        selImageList2 = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // An empty or null server message falls back to errorssmsg.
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
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Closes the failure dialog and leaves the form open for another submit.
     */
    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    //选择视频文件
    private void selectVideoFile() {
        Album.video(this) // Video mode.
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(
                        Widget.newDarkBuilder(this)
                                .statusBarColor(Color.BLACK)
                                .toolBarColor(ContextCompat.getColor(this, R.color.video_tool_bar))
                                .title("视频选择")
                                .build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001 && result != null && result.size() > 0) {
                            albumFile = result.get(0);
                            if (albumFile != null) {
                                long size = albumFile.getSize();
                                Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(size));
                                if (size > maxSize * 1024 * 1024) {
                                    showTipDialog(5001, maxsize_msg);
                                } else {
                                    // Milliseconds are rounded to whole seconds, for example 12500
                                    // becomes 13.
                                    duration = (int) Math.round(albumFile.getDuration() / 1000.0);
                                    compressVideoFile();
                                }
                            }
                        }
                        Logcat.I("======onResult=======");
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        Logcat.I("======onCancel=======");
                    }
                })
                .start();
    }

    /**
     * Hides the compression progress first. TipDialog is built once with uploadListener, and later
     * calls only update its type and text; the user's choice comes back through
     * uploadListener.uploadResult.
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

    /**
     * true opens cover selection for the current videoFile; false drops the video, cover path and
     * picked album entry, so no video is uploaded.
     */
    private void setVideoThumb(boolean need) {
        if (need) {
            Intent intent = new Intent(CircleUploadActivity.this, ChooseCoverActivity.class);
            intent.putExtra("videoFile", videoFile);
            startActivityForResult(intent, 20003);
        } else {
            coverPath = "";
            videoFile = null;
            albumFile = null;
        }
    }

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            // 5001 (over the limit) and 5005 (cancelled) drop a compressed video (a pick refused
            // before compression keeps the earlier one) and leave the flow without a cover.
            // Every other state, including confirming the 5002 size warning, goes on to cover
            // selection.
            switch (state) {
                case 5001://超过文件最大值
                case 5005://选择了取消按钮
                    Logcat.I("------超过文件最大值或者选择了取消按钮-------");
                    // For example, with maxSize 20, a 25 MB pick refused before compression skips
                    // the clear, while a 19 MB pick whose compressed file passed 20 MB is cleared.
                    if (albumFile != null && albumFile.getSize() <= maxSize * 1024 * 1024) {
                        setVideoThumb(false);
                    }
                    break;
                case 5002://超过警告值
                    setVideoThumb(true);
                    break;
                case 5003:
                    setVideoThumb(true);
                    break;
                case 5004:
                default:
                    setVideoThumb(true);
                    break;
            }
        }
    };

    /**
     * 开始压缩
     */
    private void compressVideoFile() {
        compressDialog = new MyProgressDialog(this, duration);
        compressDialog.show();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Created while the activity is being constructed, so it handles messages on the main thread
     * and may update dialogs. msg.what is the FFmpeg return code, and 0 means success.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                if (msg.what == 0) {
                    videoFile = new File(compressFilePath);
                    if (videoFile != null && videoFile.exists()) {
                        long size = FileUtil.getFileSize(videoFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // For example, with maxSize 50 and warningsize 30, 60 MB is refused, 40 MB
                        // asks for confirmation and 20 MB goes straight to cover choice. A size
                        // exactly equal to the maximum falls to the last branch.
                        if (size > maxSize * 1024 * 1024) {
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024
                                && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {
                            setVideoThumb(true);
                        }
                    } else {
                        setVideoThumb(false);
                    }
                } else {
                    setVideoThumb(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setVideoThumb(false);
            }
        }
    };


    /**
     * rc starts at 1, so a missing album file or an exception reports failure to the handler. The
     * output file is named after the start time.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            int rc = 1;
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String newFilePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + newFilePath);
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Re-encodes to H.264 video and AAC audio at 640 pixels high, with an even
                    // width kept to the aspect ratio, 500k video, 64k audio, 15 fps and 22050 Hz.
                    // faststart puts the index at the front of the file, and -y overwrites an
                    // existing output.
                    String[] ffmpegCmds = {
                            "ffmpeg",
                            "-i", newFilePath,
                            "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-preset", "ultrafast",
                            "-b:v", "500k",
                            "-b:a", "64k",
                            "-r", "15",
                            "-ar", "22050",
                            "-movflags", "faststart",
                            compressFilePath
                    };
                    rc = FFmpegNativeBridge.run(false,
                            ffmpegCmds, compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + rc + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent on every path, so the progress dialog is always closed by the handler.
            myHandler.sendEmptyMessage(rc);
        }
    };

    /**
     * Passes the seconds encoded so far to the progress dialog.
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int secs) {
            if (compressDialog != null) {
                compressDialog.setMyProgress(secs);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * Moves to the next image while index is below totalIndex. After the last one, any failures
     * become the new working list and the user is asked whether to retry; with no failures, the
     * chain moves on to the video.
     */
    private void whetherToContinue(int index) {
        if (index < totalIndex) {
            uploadImageFile(index + 1);
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                //弹出是否要继续上传没有成功的，需要则重新上传并排重
                if (selImageList2 != null && selImageList2.size() > 0) {
                    // selImageList2 and defaultList are the same list object by now. A fresh list
                    // refilled with errorList leaves the kept selection whole. A retry then walks
                    // indices 0..totalIndex over the failures only.
                    selImageList2 = new ArrayList<>();
                }
                selImageList2.addAll(errorList);
                errorList.clear();
                // For example, five images with two failures leave a two-item list and totalIndex
                // 1.
                totalIndex = selImageList2.size() - 1;
                toContinueDialog(true);
            } else {
                uploadVideoFile();
            }
        }
    }

    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    /**
     * isImages decides both the message and what a retry re-runs: the failed-only image list from
     * index 0, or the video upload. Cancel closes the activity. The back key and outside touches
     * are blocked, so the user must choose.
     */
    private void toContinueDialog(final boolean isImages) {
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (isImages) {
            builder.setMessage("附件上传成功" + uploadSucceed + "个，失败" + uploadError + "个，是否需要重新上传失败附件？");
        } else {
            builder.setMessage("视频附件上传失败，是否需要重新上传失败附件？");
        }
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissContinueDialog();
                finish();
            }
        });
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counters restart, so the next prompt counts only this retry pass; jsonSb is
                // kept, so earlier successes are still submitted.
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(CircleUploadActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                if (isImages) {
                    uploadImageFile(0);
                } else {
                    uploadVideoFile();
                }
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

}
