/*
 * Lets a user compose a post with a title, text, location, contact details, up to nine images and
 * one video, then publishes it as a chain of network requests. The launching intent supplies the
 * endpoints, the result messages and a form list that shows, hides, hints or prefills each input.
 * Images are sent one request at a time to fileAction, and each success appends a JSON record to
 * jsonSb. The video and its cover follow, and submitInfo then posts the text fields plus the
 * base64 list of records to contAction. Videos picked from the album are first re-encoded with
 * ffmpeg on a worker thread, checked against the configured size limits, and then sent to
 * ChooseCoverActivity for a cover. defaultList keeps the full image selection, while selImageList2
 * may point at just the failed images during a retry.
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
import cn.pelbedex.xczxapp.bean.CommonForm;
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
 * 公共的混合型上传Activity
 * 图片、视频上传都可以通过这个Activity实现，只需动态配置表单即可
 */

public class CommonMixedUploadActivity extends BaseAppCompatActivity implements View.OnClickListener,ImageAdapter.OnRecyclerViewItemClickListener {

    private String pageTitle="";
    /**
     * Form config from the intent; each entry's id, f1 to f5, picks the input that showHiddenView
     * shows, hides, hints or prefills.
     */
    private List<CommonForm> formList=null;
    /**
     * Channels offered in the type picker; a single entry is selected automatically in initView.
     */
    private List<CommonChannel> channelList=null;
    /**
     * Endpoint for submitInfo; the chosen channel's ids are appended to it as extra query
     * parameters.
     */
    private String contAction="";
    /**
     * Endpoint that receives each image and the video, one multipart POST per file.
     */
    private String fileAction="";
    /**
     * Text of the final success dialog; showNoticeDialog shows it whatever message the server
     * returned.
     */
    private String successmsg="";
    /**
     * Fallback text for the failure dialog when the server gives no msg or the reply can't be
     * parsed.
     */
    private String errorssmsg="";
    /**
     * Overwritten in initView from the timecount extra, default 60, and passed on to
     * RecorderActivity.
     */
    private int timecount=60;//视频录制最大时长
    private boolean isImages=true;//是否是图片
    /**
     * Holds the user's full image selection; selImageList2 is set back to it before UI actions and
     * after a failed publish, because a retry may point selImageList2 at a list of failed images
     * only.
     */
    private ArrayList<ImageItem2> defaultList=null;
    /**
     * Usually the same list object as defaultList; during a retry it is a new list holding only
     * the images whose upload failed.
     */
    private ArrayList<ImageItem2> selImageList2=null;//选择的图片集合
    /**
     * Images that failed in the current upload pass; whetherToContinue moves them into a new
     * selImageList2 and clears this list.
     */
    private ArrayList<ImageItem2> errorList=null;
    /**
     * Also the picker's select limit, which is reduced to the free slots each time the picker
     * opens.
     */
    private int maxImgCount=9;//图片张数
    private String videoDes="";
    /**
     * Set by the recorder result or by a finished compression, and cleared by
     * setVideoThumb(false); non-null makes uploadVideoFile send a video.
     */
    private File videoFile=null;
    /**
     * Cover image path sent as the thumbnail part of the video upload.
     */
    private String videoThumbPath="";
    /**
     * Filled from the stored location in initView and sent together as one 'latitude,longitude'
     * field.
     */
    private double longitude=0;
    private double latitude=0;
    private MyDialog myDialog=null;

    private int type = 0;//自定义标识
    /**
     * Written into every uploaded-file record; nothing in this class changes it from "0".
     */
    private String documentNewsId="0";
    /**
     * Sent as the syndata field with every file upload.
     */
    private String syndata="1";
    /**
     * Collects one JSON object per successfully uploaded file, each followed by a comma;
     * submitInfo trims the last comma and wraps the rest in brackets.
     */
    private StringBuffer jsonSb = new StringBuffer();

    /**
     * Counts for the current upload pass; they are shown in the retry dialog and reset before a
     * retry or after a failed publish.
     */
    private int uploadSucceed=0;
    private int uploadError=0;
    /**
     * Index of the last image in selImageList2 for the current pass; whetherToContinue stops
     * chaining once this index is reached.
     */
    private int totalIndex=0;
    /**
     * Taken from the stored profile; startSubmit replaces realName and phone with what the inputs
     * hold.
     */
    private String author="";
    private String realName="";
    private String phone="";
    private String userId="";
    /**
     * Ids copied from the chosen channel's getCommonPid, getCommonAid and getCommonId; Cid must be
     * set before startSubmit uploads anything, and Pid is sent as siteid with each file.
     */
    private String Pid="";
    private String Aid="";
    private String Cid="";
    /**
     * Non-cancelable spinner shown during the publish chain; dissmiss nulls it, so the next
     * publish builds a new one.
     */
    private ProgressDialog progressDialog=null;

    private Dialog noticeDialog=null;//提交信息并且上传文件全部成功后提示dialog
    private Dialog publishDialog=null;//提交信息或者上传文件失败后弹出的dialog
    private Dialog continueDialog=null;//是否继续上传文件提示dialog

    /**
     * Video size limits in megabytes, compared against byte counts as value*1024*1024; both stay 0
     * when no upload config exists.
     */
    private long maxSize=0;
    private long warningsize=0;
    private String maxsize_msg="";
    private String warningsize_msg="";
    private PublicBean.UploadBean uploadBean=null;
    /**
     * Created once with uploadListener and reused; setValues swaps the dialog id and text each
     * time it is shown.
     */
    private TipDialog tipDialog=null;

    private UserInfo userInfo;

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
    private TextView tvTips;
    /**
     * Stored location as read in initView: index 0 is used as the place name, 1 as latitude and 2
     * as longitude.
     */
    private String[] baiduLocation =null;

    private RecyclerView recyclerView;
    private NewsImageAdapter adapter;

    private ImageView ivVideo;
    private EditText etVideoDes;

    private String title;
    private String content;
    private String location;

    /**
     * The video picked from the album; myRunnable compresses it, and uploadListener checks its
     * size to decide whether to drop the result.
     */
    private AlbumFile albumFile=null;
    /**
     * Compression progress dialog whose maximum is the video length in seconds; it is closed by
     * myHandler or before a tip dialog.
     */
    private MyProgressDialog compressDialog=null;
    private int duration;//视频时长
    /**
     * Output of the latest ffmpeg run, set on the worker thread and read by myHandler after the
     * thread posts its result.
     */
    private String compressFilePath="";
    /**
     * Set in onDestroy so a compression result that arrives later is ignored.
     */
    private boolean pageDestroyed=false;

    /**
     * Crop size for the image picker; initView replaces the -1 defaults with the extras, 640 by
     * 480 when absent, before initImagePicker reads them.
     */
    private int imgWidth=-1;
    private int imgHeight=-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_mixed_upload);
        userInfo= SharedPreferencesTools.getXczxUserValue(this);
        if(userInfo!=null){
            author=userInfo.getUserName();
            realName=userInfo.getRealName();
            phone=userInfo.getPhone();
            userId=userInfo.getUserId();
        }
        // configBean comes from the base class; any exception while reading it leaves the limits
        // at 0, and the page still opens.
        try {
            if(configBean!=null&&configBean.getPublicBean()!=null){
                uploadBean=configBean.getPublicBean().getUploadBean();
                if(uploadBean!=null){
                    maxSize=uploadBean.getMaxSize();
                    warningsize=uploadBean.getWarningsize();
                    maxsize_msg=uploadBean.getMaxsize_msg();
                    warningsize_msg=uploadBean.getWarningsize_msg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        // Every setting comes from the launching intent; a missing string extra is read as null.
        pageTitle=getIntent().getStringExtra("pageTitle");
        contAction=getIntent().getStringExtra("contAction");
        fileAction=getIntent().getStringExtra("fileAction");
        successmsg=getIntent().getStringExtra("successmsg");
        errorssmsg=getIntent().getStringExtra("errorssmsg");
        type=getIntent().getIntExtra("type",0);
        timecount=getIntent().getIntExtra("timecount",60);
        // Unchecked casts: the intent must carry serializable lists of these bean types.
        formList= (List<CommonForm>) getIntent().getSerializableExtra("formList");
        channelList= (List<CommonChannel>) getIntent().getSerializableExtra("channelList");
        imgWidth=getIntent().getIntExtra("imgWidth",640);
        imgHeight=getIntent().getIntExtra("imgHeight",480);

        // The toolbar's back arrow and its right-hand publish text both route to onClick.
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        etTitle= (EditText) findViewById(R.id.common_mixed_upload_title);
        etContent= (EditText) findViewById(R.id.common_mixed_upload_content);
        locationLayout= (LinearLayout) findViewById(R.id.common_mixed_upload_location_layout);
        etLocation= (EditText) findViewById(R.id.common_mixed_upload_location);
        typeLayout= (LinearLayout) findViewById(R.id.common_mixed_upload_type_layout);
        tvType= (TextView) findViewById(R.id.common_mixed_upload_type);
        typeLayout.setOnClickListener(this);

        userLayout= (LinearLayout) findViewById(R.id.common_mixed_upload_user_layout);
        // Visible by default; showHiddenView hides it again if both name and phone end up hidden.
        userLayout.setVisibility(View.VISIBLE);
        userLine=findViewById(R.id.common_mixed_upload_user_line);
        etName= (EditText) findViewById(R.id.common_mixed_upload_name);
        etPhone= (EditText) findViewById(R.id.common_mixed_upload_tel);
        tvTips= (TextView) findViewById(R.id.common_mixed_upload_tips);

        baiduLocation =SharedPreferencesTools.getBaiduLocation(this);
        // The place name is index 0, and indices 1 and 2 are parsed as latitude and longitude.
        if(baiduLocation!=null&&baiduLocation.length>0){
            location= baiduLocation[0];
            latitude=Double.valueOf(baiduLocation[1]);
            longitude=Double.valueOf(baiduLocation[2]);
        }

        // Must run after imgWidth and imgHeight are read, since it picks crop or multi-select mode
        // from them.
        initImagePicker();
        recyclerView= (RecyclerView) findViewById(R.id.common_mixed_upload_recyclerView);
        // defaultList and selImageList2 start as two separate empty lists; the first handler that
        // runs sets selImageList2 to defaultList, after which both names refer to the same list
        // until a retry.
        defaultList = new ArrayList<>();
        selImageList2 = new ArrayList<>();
        errorList = new ArrayList<>();
        adapter = new NewsImageAdapter(this, selImageList2,maxImgCount);
        adapter.setOnItemClickListener(this);
        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        ivVideo= (ImageView) findViewById(R.id.common_mixed_upload_video);
        etVideoDes= (EditText) findViewById(R.id.common_mixed_upload_video_des);

        ivVideo.setOnClickListener(this);

        if(adapter!=null){
            adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
        }
        tvTips.setVisibility(View.GONE);

        // Runs after the views are looked up, since it toggles them by form id.
        showHiddenView();

        /**
         * 若只有一个频道，则点击发布直接为该频道
         */
        if(channelList!=null&&channelList.size()>0){
            // With exactly one channel its ids are set now, so the Cid check in startSubmit passes
            // without opening the picker.
            if(channelList.size()==1){
                CommonChannel channel = channelList.get(0);
                tvType.setText(channel.getCommonName());
                Pid = channel.getCommonPid();
                Aid = channel.getCommonAid();
                Cid = channel.getCommonId();
            }
        }
    }

    /**
     * 根据表单数据设置内容
     */
    private void showHiddenView() {
        // Does nothing when formList is null or empty, leaving visibility as set so far, with the
        // user block visible.
        if(formList!=null&&formList.size()>0){
            for (int i = 0; i <formList.size(); i++) {
                CommonForm form = formList.get(i);
                String desc = form.getDesc();
                // A show value of 1 makes the input visible; any other value hides it.
                int show = form.getShow();
                String controlid = form.getId();
                String defaultVal = form.getDefaultval();

                // Ids f1 to f5 map to title, content, location, name and phone; any other id is
                // ignored.
                if("f1".equals(controlid)){
                    if(show==1){
                        etTitle.setVisibility(View.VISIBLE);
                    }else {
                        etTitle.setVisibility(View.GONE);
                    }
                    if(desc!=null&&!TextUtils.isEmpty(desc)){
                        etTitle.setHint(desc);
                    }
                }else if("f2".equals(controlid)){
                    if(show==1){
                        etContent.setVisibility(View.VISIBLE);
                    }else {
                        etContent.setVisibility(View.GONE);
                    }
                    if(desc!=null&&!TextUtils.isEmpty(desc)){
                        etContent.setHint(desc);
                    }
                    // Only the content field takes a default value from the form.
                    if(defaultVal!=null&&!TextUtils.isEmpty(defaultVal)){
                        etContent.setText(defaultVal);
                    }
                }else if("f3".equals(controlid)){
                    if(show==1){
                        locationLayout.setVisibility(View.VISIBLE);
                    }else {
                        locationLayout.setVisibility(View.GONE);
                    }
                    if(desc!=null&&!TextUtils.isEmpty(desc)){
                        etLocation.setHint(desc);
                        // Only when the hint is exactly '地理位置' is the field prefilled, with the
                        // stored place name or '定位失败' when none is stored.
                        if("地理位置".equals(desc)){
                            etLocation.setText(baiduLocation!=null&&baiduLocation.length>0&&!TextUtils.isEmpty(baiduLocation[0])?baiduLocation[0]:"定位失败");
                        }
                    }
                }else if("f4".equals(controlid)){
                    if(show==1){
                        etName.setVisibility(View.VISIBLE);
                        // Name and phone share one divider line, so whichever of f4 and f5 comes
                        // later in formList decides its visibility.
                        userLine.setVisibility(View.VISIBLE);
                    }else {
                        etName.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if(desc!=null&&!TextUtils.isEmpty(desc)){
                        etName.setHint(desc);
                    }
                }else if("f5".equals(controlid)){
                    if(show==1){
                        etPhone.setVisibility(View.VISIBLE);
                        userLine.setVisibility(View.VISIBLE);
                    }else {
                        etPhone.setVisibility(View.GONE);
                        userLine.setVisibility(View.GONE);
                    }
                    if(desc!=null&&!TextUtils.isEmpty(desc)){
                        etPhone.setHint(desc);
                    }
                }
            }
            // The whole user block is hidden when neither name nor phone is shown.
            if(etPhone.getVisibility()==View.GONE&&etName.getVisibility()==View.GONE){
                userLayout.setVisibility(View.GONE);
            }
        }

    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        // With the default 640x480 or any other non-negative size, the picker is single-select
        // with cropping; only a negative width or height gives multi-select without cropping.
        if(imgWidth>-1&&imgHeight>-1){
            imagePicker.setCrop(true);        //允许裁剪（单选才有效）
            imagePicker.setMultiMode(false);
        }else {
            imagePicker.setCrop(false);        //不允许裁剪
            imagePicker.setMultiMode(true);
        }
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // Initial limit; onItemClick lowers it to the free slots before each picker launch.
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(imgWidth);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(imgHeight);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(imgWidth);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(imgHeight);//保存文件的高度。单位像素
    }
    /**
     * Shows the option sheet unless the activity is finishing; the dialog is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names){
        SelectDialog dialog=new SelectDialog(this,R.style.transparentFrameWindowStyle,listener,names);
        if(!this.isFinishing()){
            dialog.show();
        }
        return dialog;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right://发布
                startSubmit();
                break;

            case R.id.common_mixed_upload_type_layout://类型(频道)选择
                // Opens the channel picker only when channels exist; iDialogCallback nulls
                // myDialog after a pick, so a new dialog is built next time.
                if(channelList!=null&&channelList.size()>0){
                    if(myDialog==null){
                        myDialog=new MyDialog(CommonMixedUploadActivity.this,channelList,iDialogCallback,0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.common_mixed_upload_video://视频点击
                List<String> names3 = new ArrayList<>();
                names3.add("拍摄");
                names3.add("选择视频文件");
                // Option 0 records with RecorderActivity, whose result returns under 20001 in
                // onActivityResult; option 1 picks a file from the album, which is then
                // compressed.
                showDialog(new SelectDialog.SelectDialogListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent intent=new Intent(CommonMixedUploadActivity.this, RecorderActivity.class);
                                intent.putExtra("timecount", timecount);
                                startActivityForResult(intent, 20001);
                                break;
                            case 1:
                                selectVideoFile();
                                break;
                        }
                    }
                }, names3);
                break;
            default:break;
        }
    }
    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()){
            case R.id.news_image_adapter_item_del://删除图片
                // Acts on the full selection, not on a retry subset.
                selImageList2=defaultList;
                if(selImageList2!=null&&selImageList2.size()>0){
                    selImageList2.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(selImageList2);
                    // Keeps the last index in step with the list; removing the only image leaves
                    // totalIndex at -1.
                    totalIndex=selImageList2.size()-1;
                }
                defaultList=selImageList2;
                break;
            case R.id.news_image_adapter_item_describe://添加描述
                selImageList2=defaultList;
                showAddDescribe(position);
                defaultList=selImageList2;
                break;
            default:
                switch (position) {
                    case -1:
                        List<String> names1 = new ArrayList<>();
                        names1.add("拍照");
                        names1.add("相册");
                        showDialog(new SelectDialog.SelectDialogListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        // Limits the picker to the free slots; with 4 of 9 chosen
                                        // it allows 5 more.
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
                                        Intent intent1 = new Intent(CommonMixedUploadActivity.this, ImageGridActivity.class);
                                        intent1.putExtra("TAKE", true); // 是否是直接打开相机
                                        startActivityForResult(intent1, 100);
                                        break;
                                    case 1:
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
                                        Intent intent = new Intent(CommonMixedUploadActivity.this, ImageGridActivity.class);
                                        startActivityForResult(intent, 100);
                                        break;
                                }
                            }
                        }, names1);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the full selection before new picks are appended.
        selImageList2 = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {//选择视频录制返回后处理
            // The recorder returns its output as a serializable File under 'file'; a cover is then
            // chosen with request code 20003.
            videoFile= (File) data.getSerializableExtra("file");
            Log.i("========",String.valueOf(videoFile));
            if(videoFile!=null){
                Intent intent=new Intent(CommonMixedUploadActivity.this,ChooseCoverActivity.class);
                intent.putExtra("videoFile", videoFile);
                startActivityForResult(intent, 20003);
            }
        }else if (requestCode == 20003 && resultCode == RESULT_OK){//设置视频封面返回
            // A chosen cover path wins; otherwise the first extracted frame is shown and, below,
            // saved as the thumbnail.
            String coverPath=data.getStringExtra("coverPath");
            // ChooseCoverActivity exposes its extracted frames through a static field, which is
            // read here.
            Bitmap[] bitmaps=ChooseCoverActivity.bitmaps;
            if(!TextUtils.isEmpty(coverPath)){
                Glide.with(this).load(coverPath).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(ivVideo);
                videoThumbPath=coverPath;
            }else if(bitmaps!=null&&bitmaps.length>0){
                ivVideo.setImageBitmap(bitmaps[0]);
            }
            if(bitmaps!=null&&bitmaps.length>0){
                try {
                    // Frames are written as JPEGs under Utils.getSDPath()/XCZX, named by the
                    // current millisecond; only the first frame's file can become videoThumbPath.
                    String thumbfile1 = Utils.getSDPath() + "/XCZX/" +System.currentTimeMillis()+ ".jpg";
                    PictureUtil.saveBitmap2Jpg(bitmaps[0], thumbfile1);
                    if(TextUtils.isEmpty(coverPath)){
                        videoThumbPath=thumbfile1;
                    }
                    String thumbfile2 = Utils.getSDPath() + "/XCZX/" +System.currentTimeMillis()+ ".jpg";
                    PictureUtil.saveBitmap2Jpg(bitmaps[1], thumbfile2);
                    String thumbfile3 = Utils.getSDPath() + "/XCZX/" +System.currentTimeMillis()+ ".jpg";
                    PictureUtil.saveBitmap2Jpg(bitmaps[2], thumbfile3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Each picked ImageItem is wrapped in an ImageItem2, which also carries the
                    // user's description, and appended after the existing images.
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem imageItem = images.get(i);
                        ImageItem2 imageItem2 = new ImageItem2();
                        imageItem2.setImageItem(imageItem);
                        selImageList2.add(imageItem2);
                    }
                    if (adapter != null) {
                        adapter.setImages(selImageList2);
                    }
                }
            }
        }
        // The last index is recomputed for every result, including cancelled ones; an empty list
        // leaves totalIndex unchanged.
        if (selImageList2 != null && selImageList2.size() > 0) {
            totalIndex = selImageList2.size() - 1;
        }
        // Hands the list, now the same object, back to defaultList.
        defaultList=selImageList2;
    }

    /**
     * 添加图片描述
     */
    private void addDescribe(String des,int pos){
        // Stores the text on the item at pos, redraws the grid and closes the input dialog;
        // nothing happens when the list is empty.
        if(selImageList2!=null&&selImageList2.size()>0){
            ImageItem2 imageItem2 = selImageList2.get(pos);
            imageItem2.setDescribe(des);
            selImageList2.set(pos,imageItem2);
            if(adapter!=null){
                adapter.setImages(selImageList2);
            }
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    /**
     * Current description dialog, kept so addDescribe can close it.
     */
    private Dialog dialog;
    /**
     * Prefills the dialog with the item's current description; a button inside the inflated view,
     * not a dialog button, saves the text.
     */
    private void showAddDescribe(final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(CommonMixedUploadActivity.this);
        builder.setTitle("请输入图片描述");
        View view=getLayoutInflater().inflate(R.layout.dialog_describe,null);
        final EditText editText= (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button= (Button) view.findViewById(R.id.dialog_describe_btn);
        if(selImageList2!=null&&selImageList2.size()>0){
            String describe = selImageList2.get(position).getDescribe();
            editText.setText(describe);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String describe = editText.getText().toString();
                addDescribe(describe,position);
            }
        });
        builder.setView(view);
        builder.create();
        // builder.show() builds and shows the dialog, which is kept in dialog.
        dialog = builder.show();
    }
    private void startSubmit(){
        // Takes a snapshot of every input; hidden inputs are still read and give whatever text
        // they hold.
        title=etTitle.getText().toString();
        content=etContent.getText().toString();
        location = etLocation.getText().toString();
        tvType.getText().toString();
        realName=etName.getText().toString();
        phone = etPhone.getText().toString();
        // The title is checked first, then a chosen channel; the toast reuses the title's hint, so
        // a hint of '标题' gives '请输入标题'.
        if(TextUtils.isEmpty(title)){//未输入标题
            MyToast.show(this, "请输入" + etTitle.getHint());
            etTitle.requestFocus();
        }else if(TextUtils.isEmpty(Cid)){
            MyToast.show(this, "请选择一个分类");
        }else {
            // Reuses a progress dialog if one is still held; dissmiss nulls it after each run.
            if(progressDialog==null){
                progressDialog = ProgressDialog.show(CommonMixedUploadActivity.this, "", "正在请求，请稍候...", true, false);
            }
            progressDialog.show();
            /**
             * 首先上传图片附件
             */
            if(selImageList2!=null&&selImageList2.size()>0){
                totalIndex=selImageList2.size()-1;
            }
            // Starts the chain at the first image; with no images, uploadImageFile goes straight
            // to the video step.
            uploadImageFile(0);
        }
    }

    /**
     * 上传图片文件
     */
    private void uploadImageFile(int pos){
        // Uploads the image at pos; its listener calls whetherToContinue, which uploads pos+1 or
        // moves on, so files go one after another and never in parallel.
        if(selImageList2!=null&&selImageList2.size()>0){
            com.yanzhenjie.nohttp.rest.Request<String> request = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            ImageItem2 imageItem2 = selImageList2.get(pos);
            imageItem2.getVideoFile();
            String describe = imageItem2.getDescribe();
            // Form fields for the file: siteid is the channel's Pid, and col1 is the image
            // description.
            request.add("siteid", Pid);
            request.add("syndata", syndata);
            request.add("col1",describe);
            request.add("bigfiletype", "0");
            ImageItem imageItem = imageItem2.getImageItem();
            long size = imageItem.size;
            int width = imageItem.width;
            int height = imageItem.height;
            String name = imageItem.name;
            String imagePath = imageItem.path;
            Logcat.I("图片大小："+FileUtil.sizeFormatNum2String(size)+"\n宽:"+width+"\n高："+height+"\n路径："+imagePath);
            // A zero width or height means the picker gave no size, so the original file is sent
            // unscaled.
            if(width==0||height==0){//宽高未知，直接上传原图
                BasicBinary binary = new FileBinary(new File(imagePath));
                request.add("file", binary);
            }else {
                // 将宽高等比缩放到不超过900像素
                if(width>900||height>900){
                    // Examples: 3000x2000 becomes 900x600 (2000*900/3000), 1500x3000 becomes
                    // 450x900 and 1200x1200 becomes 900x900; integer division drops fractions, so
                    // 1000x333 gives 900x299, and images within 900 keep their size.
                    if(width>height){
                        height=height*900/width;
                        width=900;
                    }else if(width==height){
                        width=900;
                        height=900;
                    }else {
                        width=width*900/height;
                        height=900;
                    }
                }
                // The scaled bitmap is saved as a new JPEG in the XCZX folder, named by the
                // current millisecond.
                Bitmap bitmap = PictureUtil.zoomBitmap(imagePath, width, height);
                String bitmapPath = Utils.getSDPath() + "/XCZX/" +System.currentTimeMillis()+ ".jpg";
                if(bitmap!=null){
                    try {
                        File bitmapFile = PictureUtil.saveBitmap2Jpg(bitmap, bitmapPath);
                        BasicBinary binary =  new FileBinary(bitmapFile);
                        request.add("file", binary);
                    } catch (IOException e) {
                        // If saving fails, the in-memory bitmap is sent instead, under the image's
                        // original name.
                        e.printStackTrace();
                        BasicBinary binary =  new BitmapBinary(bitmap,name);
                        request.add("file", binary);
                    }
                }else {
                    // A null bitmap falls back to the original file.
                    BasicBinary binary =  new FileBinary(new File(imagePath));
                    request.add("file", binary);
                }
            }
            // Request code 55 routes the reply to UploadImageListener, which remembers pos and the
            // description for the file record.
            request(55,request,new UploadImageListener(pos,describe),false,false);
        }else {
            uploadVideoFile();
        }
    }
    /**
     * 上传视频文件
     */
    private void uploadVideoFile() {
        // A recorded or compressed video file is sent with its cover. Otherwise the post is
        // submitted directly.
        if(videoFile!=null){
            // The description is read at send time, so a video retry sends the current text.
            if(etVideoDes!=null){
                videoDes = etVideoDes.getText().toString();
            }
            com.yanzhenjie.nohttp.rest.Request<String> myRequest = NoHttp.createStringRequest(fileAction, RequestMethod.POST);
            myRequest.add("siteid", Pid);
            myRequest.add("syndata", syndata);
            myRequest.add("col1",videoDes);
            myRequest.add("bigfiletype", "0");
            // Longer 30-second connect and read timeouts for the video request.
            myRequest.setConnectTimeout(30000);
            myRequest.setReadTimeout(30000);
            BasicBinary basicBinary = new FileBinary(videoFile);
            myRequest.add("file", basicBinary);
            // videoThumbPath is the chosen cover, else the first frame, else the album file's
            // thumbnail set when compression starts.
            BasicBinary binary1 = new FileBinary(new File(videoThumbPath));
            myRequest.add("thumbnail", binary1);
            // Request code 80; uploadVideoListener appends the video's record and then calls
            // submitInfo.
            request(80,myRequest,uploadVideoListener,false,false);
        }else {
            submitInfo();
        }
    }

    /**
     *提交信息
     */
    private void submitInfo() {
        // Runs last, after every upload; the channel ids are joined to contAction's query with
        // '&'.
        String action=contAction+"&P="+Pid+"&A="+Aid+"&C="+Cid;
        com.yanzhenjie.nohttp.rest.Request<String> request = NoHttp.createStringRequest(action, RequestMethod.POST);
        request.add("f_MainTitle", title);//标题
        request.add("f_HtmlCont",content);
        request.add("f_Int1",userId);
        request.add("f_UserName", author);
        request.add("f_TrueName",realName);
        request.add("f_Phone",phone);
        // Sent as 'latitude,longitude', for example '30.5,114.3'; both parts are 0 when no
        // location was stored.
        request.add("f_String40", latitude + "," + longitude);
        request.add("f_Address",location);
        request.add("bigfiletype", "0");

        // The type extra is sent as col2 here and as Col2 in each file record.
        request.add("col2", type);//自定义标识
        String json = jsonSb.toString();
        // For example, a jsonSb of '{A},{B},' becomes '[{A},{B}]'; with no uploaded files it stays
        // an empty string, and Utils.encodeBase64 encodes the result.
        if (json == null || TextUtils.isEmpty(json)) {
            json = "";
        } else {
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json = "[" + json + "]";
        }
        Logcat.I("=文件上传==json=" + json);
        request.add("bigfiles", Utils.encodeBase64(json));
        // Request code 54 is handled in httpListener.
        request(54,request,httpListener,false,false);
    }

    /**
     * Closes and drops the progress dialog, so the next publish creates a fresh one.
     */
    private void dissmiss(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
    /**
     * Closes the progress dialog and shows the success dialog for any message it receives; msg.obj
     * must be a String.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissmiss();
            String obj= (String) msg.obj;
            showNoticeDialog(obj);
        }
    };
    /**
     * Handles the final post, request code 54: code 'yes' shows the success dialog, and anything
     * else shows the failure dialog with the server's msg.
     */
    private HttpListener<String> httpListener=new HttpListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            dissmiss();
            if(response.isSucceed()){
                String result=response.get();
                Logcat.I("----------httpListener--------------" + result);
                try {
                    JSONObject object=new JSONObject(result);
                    switch (what) {
                        case 54:
                            Logcat.I("--------发布请求，服务器返回：---------" + result);
                            // getString throws when 'code' is missing, which leads to the catch
                            // block and a failure dialog with errorssmsg.
                            String code = object.getString("code");
                            String msg="";
                            if(object.has("msg")){
                                msg = object.getString("msg");
                            }
                            // msg stays empty when the reply has none, so showPublishDialog falls
                            // back to errorssmsg.
                            if("yes".equals(code)){
                                showNoticeDialog(msg);
                            }else {
                                showPublishDialog(msg);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    switch (what) {
                        case 54:
                            showPublishDialog(null);
                            break;
                        default:
                            break;
                    }
                }
            }else {
                switch (what) {
                    case 54:
                        showPublishDialog(null);
                        break;
                    default:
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
                    showPublishDialog("提交失败，请重试~");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listener for one image upload; it records success or failure and then calls
     * whetherToContinue on every path, so the chain always advances.
     */
    private class UploadImageListener implements HttpListener<String> {
        /**
         * Position in selImageList2 of the image this request carried; a failure copies that item
         * into errorList.
         */
        private int index=0;
        private String describe="";
        private  UploadImageListener(int pos,String des){
            index=pos;
            describe=des;
        }
        @Override
        public void onSucceed(int what, Response<String> response) {
            Logcat.I("------------upload--image--onSucceed----------------" + response.get());
            if(response.isSucceed()){
                String result=response.get();
                try {
                    JSONObject object=new JSONObject(result);
                    String code = object.getString("code");
                    switch (what) {
                        case 55:
                            if("yes".equals(code)){
                                Logcat.I("第" + index + "个附件上传成功" + result);
                                uploadSucceed++;
                                // The server's file id from data_back.uploadileid becomes the ID
                                // of the record appended to jsonSb, with the image description as
                                // Col1.
                                String uploadileid = object.getJSONObject("data_back").getString("uploadileid");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ID", uploadileid);
                                jsonObject.put("DocumentNewsId", documentNewsId);
                                jsonObject.put("SiteId", Pid);
                                jsonObject.put("Col1", describe);
                                jsonObject.put("Col2", String.valueOf(type));
                                jsonSb.append(jsonObject.toString()).append(",");
                            }else {
                                Logcat.I("第" + index + "个附件上传失败"+"======!yes");
                                uploadError++;
                                errorList.add(selImageList2.get(index));
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个附件上传失败"+"======catch"+e.getMessage());
                    uploadError++;
                    errorList.add(selImageList2.get(index));
                }
            }else {
                Logcat.I("第" + index + "个附件上传失败"+"======!isSucceed");
                uploadError++;
                errorList.add(selImageList2.get(index));
            }
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "个附件上传失败"+"-----onFailed----"+response.getException().getMessage());
            uploadError++;
            errorList.add(selImageList2.get(index));
            whetherToContinue(index);
        }
    }
    /**
     * 是否还要上传剩余的附件
     * @param pos
     */
    private void whetherToContinue(int pos){
        // Chains to the next image until pos reaches totalIndex; for example, five images with the
        // second and fourth failing leave a retry list of two and a totalIndex of 1.
        if(pos<totalIndex){
            uploadImageFile(pos+1);
        }else {//附件上传完毕
            Logcat.I("上传附件完成："+uploadSucceed+"个成功,"+uploadError+"个失败");
            if(errorList!=null&&errorList.size()>0){
                if(selImageList2!=null&&selImageList2.size()>0){
                    // A new list is made so the full selection in defaultList is not overwritten.
                    selImageList2=new ArrayList<>();
                }
                selImageList2.addAll(errorList);
                errorList.clear();
                totalIndex=selImageList2.size()-1;
                toContinueDialog(true);
            }else {//没有错误
                // With no failed images, the video step follows.
                uploadVideoFile();//上传视频文件
            }
        }
    }
    /**
     * Handles the video reply, request code 80: on code 'yes' it appends the video's record and
     * submits the post, and any other outcome offers a video retry.
     */
    private HttpListener<String> uploadVideoListener=new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            if(response.isSucceed()){
                String result=response.get();
                Logcat.I("-------upload-video-succeed----------" + result);
                try {
                    JSONObject object=new JSONObject(result);
                    String code = object.getString("code");
                    if ("yes".equals(code)) {
                        Logcat.I("----------视频附件上传成功-----code-yes-----");
                        uploadSucceed++;
                        // Col1 of the video record is the description read in uploadVideoFile.
                        String uploadileid = object.getJSONObject("data_back").getString("uploadileid");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ID", uploadileid);
                        jsonObject.put("DocumentNewsId", documentNewsId);
                        jsonObject.put("SiteId", Pid);
                        jsonObject.put("Col1", videoDes);
                        jsonObject.put("Col2", String.valueOf(type));
                        jsonSb.append(jsonObject.toString()).append(",");

                        submitInfo();
                    }else {
                        Logcat.I("----------视频附件上传失败----code-!yes------");
                        toContinueDialog(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("----------视频附件上传失败------catch----");
                    toContinueDialog(false);
                }
            }else {
                Logcat.I("----------视频附件上传失败-!isSucceed---------");
                toContinueDialog(false);
            }
        }
        @Override
        public void onFailed(int what, Response<String> response) {
            toContinueDialog(false);
        }
    };
    private void dismissPublishDialog(){
        if(publishDialog!=null&&publishDialog.isShowing()){
            publishDialog.dismiss();
            publishDialog=null;
        }
    }
    /**
     * Success dialog shown after the post is accepted; its text is always successmsg rather than
     * msg, and OK closes the activity.
     */
    private void showNoticeDialog(String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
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
        // Outside touches and the back key are blocked, so OK is the only way out.
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == keyEvent.KEYCODE_BACK) {//是否屏蔽按返回键
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Failure path: resets the counters, the failed list and all collected file records, and
     * restores the full selection, so the next publish re-uploads every file from the start.
     */
    private void showPublishDialog(String msg){
        uploadError=0;
        uploadSucceed=0;
        if(errorList!=null&&errorList.size()>0){
            errorList.clear();
        }
        jsonSb.setLength(0);
        selImageList2=defaultList;
        dissmiss();
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if(msg!=null&&!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }else {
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
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == keyEvent.KEYCODE_BACK) {//是否屏蔽按返回键
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 选择视频文件
     */
    private void selectVideoFile() {
        // Opens the album library for one video with a dark three-column picker and no camera; the
        // chosen file returns through onResult.
        Album.video(CommonMixedUploadActivity.this)
                .singleChoice()
                // 指定请求码。
                .requestCode(20001)
                // 视频列表的列数。
                .columnCount(3)
                // 是否开启相机。
                .camera(false)
                .widget(
                        Widget.newDarkBuilder(CommonMixedUploadActivity.this)
                                // 标题
                                .title("视频选择")
                                // 状态栏颜色。
                                .statusBarColor(Color.BLACK)
                                // ToolBar颜色。
                                .toolBarColor(
                                        ContextCompat.getColor(CommonMixedUploadActivity.this,
                                                R.color.video_tool_bar))
                                .build()).onResult(new Action<ArrayList<AlbumFile>>() {
            @Override
            public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                if(requestCode==20001){
                    if(result!=null&&result.size()>0){
                        albumFile = result.get(0);
                        if(albumFile!=null){
                            long fileSize = albumFile.getSize();
                            Logcat.I("-------选择的视频文件大小：----------"+FileUtil.formetFileSize(fileSize));
                            // maxSize is in megabytes; with 50, any file over 52,428,800 bytes is
                            // refused before compression, and with maxSize 0 every non-empty file
                            // is refused.
                            if(fileSize>maxSize*1024*1024){//大于最大值
                                showTipDialog(5001,maxsize_msg);
                            }else {
                                // Converts milliseconds to whole seconds, rounded; 12,600 ms gives
                                // 13, which becomes the progress dialog's maximum.
                                duration = (int) Math.round(albumFile.getDuration()/1000.0);
                                compressVideoFile();
                            }
                        }
                    }
                }
            }
        }).onCancel(new Action<String>() {
            // Cancelling the picker does nothing.
            @Override
            public void onAction(int requestCode, @NonNull String result) {
            }
        }).start();
    }
    /**
     * Closes the compression dialog first, then shows the shared TipDialog with this id; the
     * user's answer returns through uploadListener with a dialog id.
     */
    private void showTipDialog(final int type,final String msg){
        if(compressDialog!=null){
            compressDialog.disMyProgress();
        }
        if(tipDialog==null){
            tipDialog=new TipDialog(this,uploadListener,msg);
        }
        tipDialog.setValues(type,msg);
        tipDialog.show();
    }

    /**
     * 设置视频封面
     */
    private void setVideoThumb(boolean isChooseCover) {
        // true asks ChooseCoverActivity for a cover, with result code 20003; false clears the
        // video, its cover and the album pick, so no video is uploaded.
        if(isChooseCover){
            Intent intent=new Intent(CommonMixedUploadActivity.this,ChooseCoverActivity.class);
            intent.putExtra("videoFile", videoFile);
            startActivityForResult(intent, 20003);
        }else {
            videoThumbPath="";
            videoFile=null;
            albumFile = null;
        }
    }

    /**
     * 压缩视频文件
     */
    private void compressVideoFile() {
        // A new dialog is made for each compression, with its maximum set to duration seconds;
        // progress arrives through compressProgressListener.
        compressDialog=new MyProgressDialog(this,duration);
        compressDialog.show();
        if(myHandler!=null){
            myHandler.removeCallbacks(myRunnable);
        }
        // Compression runs off the main thread; its result comes back as a message to myHandler.
        Thread myThread=new Thread(myRunnable);//创建线程
        myThread.start();//开启线程
    }
    /**
     * Receives the ffmpeg return code as msg.what on the thread that created the activity; 0 leads
     * to the size checks, and anything else drops the video.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignored after onDestroy, so no dialog opens on a destroyed activity.
            if(pageDestroyed){
                return;
            }
            if(compressDialog!=null){
                compressDialog.disMyProgress();
            }
            try {
                if(msg.what==0){
                    videoFile=new File(compressFilePath);
                    if(videoFile!=null&&videoFile.exists()){
                        long fileSize = FileUtil.getFileSize(videoFile);
                        Logcat.I("--------压缩后视频文件大小：-------"+FileUtil.formetFileSize(fileSize));
                        // With maxSize 50 and warningsize 20, a 60 MB file is refused, 30 MB asks
                        // for confirmation and 10 MB goes straight to cover selection; a size
                        // exactly equal to the maximum passes neither of the first two tests and
                        // goes to cover selection.
                        if(fileSize>maxSize*1024*1024){//大于最大值
                            showTipDialog(5001,maxsize_msg);
                        }else if(fileSize<maxSize*1024*1024&&fileSize>=warningsize*1024*1024){//大于警告值小于最大值
                            showTipDialog(5002,warningsize_msg);
                        }else {//小于警告值
                            setVideoThumb(true);
                        }
                    }else {
                        // A missing output file is treated like a failed run.
                        setVideoThumb(false);
                    }
                }else {
                    setVideoThumb(false);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception here also drops the video.
                setVideoThumb(false);
            }
        }

    };
    /**
     * Receives the answer from TipDialog as its dialog id.
     */
    private UploadListener uploadListener=new UploadListener() {

        @Override
        public void uploadResult(int dialogId) {
            switch(dialogId){
                // 5001 and 5005 drop a compressed video; a pick refused before compression keeps
                // the earlier one. 5002 and any other id continue to cover selection.
                case 5001://超过最大值提示框
                case 5005:
                    Logcat.I("------超过文件最大值或者选择了取消按钮-------");
                    if(albumFile!=null&&albumFile.getSize()<=maxSize*1024*1024){
                        setVideoThumb(false);
                    }
                    break;
                case 5002://超过警告值提示框
                    setVideoThumb(true);
                    break;
                default:
                    setVideoThumb(true);
                    break;
            }

        }
    };
    /**
     * Compresses albumFile on the worker thread; ret starts at 1, so a missing file or an
     * exception reports failure.
     */
    private Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            int ret = 1;
            try {
                if(albumFile!=null){
                    long tim = System.currentTimeMillis();

                    // destPath is the picked file's path and serves as the ffmpeg input.
                    String destPath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间："+ Utils.formatData(tim)+"\n目标文件地址："+destPath);
                    // The output is named by the start time, in the XCZX folder.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + tim + ".mp4";
                    // The album thumbnail is the fallback cover if none is chosen later.
                    videoThumbPath=albumFile.getThumbPath();
                    /**
                     * ffmpeg命令：x264视频、aac音频编码，高度缩放到640，
                     * 视频比特率500k，音频比特率64k，帧率15，采样率22050，
                     * -movflags faststart 将文件媒体信息置顶
                     */
                    String[] commond = new String[]{"ffmpeg", "-i", destPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-preset", "ultrafast", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressFilePath};

                    // Blocks until ffmpeg finishes; its return value is what myHandler checks
                    // against 0.
                    ret = FFmpegNativeBridge.run(false,commond,compressProgressListener);
                    long tim2 = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:"+ret+"\n结束时间："+ Utils.formatData(tim2)+"\n目标文件地址："+compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posts exactly one result for each run, whether compression ran or not.
            myHandler.sendEmptyMessage(ret);
        }
    };
    private FFmpegProgressListener compressProgressListener=new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            // Progress is reported in processed seconds, which matches the dialog's maximum of
            // duration seconds.
            if(compressDialog!=null){
                compressDialog.setMyProgress(second);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by myHandler so a late compression result is dropped.
        pageDestroyed=true;
        if(myHandler!=null){
            myHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * 隐藏是否继续上传失败的附件dialog
     */
    private void dismissContinueDialog(){
        if(continueDialog!=null&&continueDialog.isShowing()){
            continueDialog.dismiss();
            continueDialog=null;
        }
    }
    /**
     * 是否继续上传失败的附件dialog
     */
    private void toContinueDialog(final boolean isImages){
        // Closes the spinner and asks whether to retry; for images it reports the counts and
        // retries only the failed list from index 0, for the video it resends the file, and cancel
        // closes the activity.
        dissmiss();
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if(isImages){
            builder.setMessage("附件上传成功"+uploadSucceed+"个，失败"+uploadError+"个，是否需要重新上传失败附件？");
        }else {
            builder.setMessage("视频附件上传失败，是否需要重新上传失败附件？");
        }
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissContinueDialog();
                finish();
            }
        });
        builder.setPositiveButton("重新上传",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The counters restart, but records already in jsonSb stay, so files uploaded
                // earlier are not sent again.
                uploadSucceed=0;
                uploadError=0;
                dismissContinueDialog();
                if(progressDialog==null){
                    progressDialog = ProgressDialog.show(CommonMixedUploadActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                if(isImages){
                    uploadImageFile(0);
                }else {
                    uploadVideoFile();
                }
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == keyEvent.KEYCODE_BACK) {//是否屏蔽按返回键
                    return true;
                }
                return false;
            }
        });
    }
    private IDialogCallback iDialogCallback=new IDialogCallback() {
        @Override
        public void onItemClick(int pos, int type) {
            // Type 0 is the channel picker; pos indexes channelList, and the channel's ids replace
            // Pid, Aid and Cid.
            switch (type){
                case 0://选择频道
                    CommonChannel channel = channelList.get(pos);
                    tvType.setText(channel.getCommonName());
                    Pid = channel.getCommonPid();
                    Aid = channel.getCommonAid();
                    Cid = channel.getCommonId();
                    break;
            }
            // The dialog is dismissed and dropped, so the next tap builds a new one.
            if(myDialog!=null&&myDialog.isShowing()){
                myDialog.dismiss();
                myDialog=null;
            }
        }
    };
}
