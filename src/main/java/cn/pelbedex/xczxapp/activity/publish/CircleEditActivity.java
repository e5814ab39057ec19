/*
 * Edits and republishes a circle post. It loads the post's title, lead text and ordered
 * attachments from a detail endpoint, and lets the user add, reorder, delete and style text,
 * image, audio and video entries in a RecyclerView. On publish it uploads each new local file one
 * request at a time and then sends the whole post to the submit endpoint. Entries live in
 * fileList, where col2 marks the kind (20 text, 12 image, 16 video, 18 audio), and imageSize,
 * videoSize and audioSize track the per-kind counts that are checked against the intent's limits.
 * Videos pass through a background FFmpeg step (watermarking for recorded clips, compression for
 * album picks) whose result returns through a Handler and then a cover chooser before the entry is
 * added. Publishing chains startUpload, UploadFileListener and continueUpload, gathers attachment
 * JSON in json, and ends in submit; failed uploads can be retried as a group.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.activity.video.AudioListActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.bean.FontAttribute;
import cn.pelbedex.xczxapp.bean.PublicBean;
import cn.pelbedex.xczxapp.bean.Refresh;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.bean.WatermarkBean;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.listener.ColorpickerListener;
import cn.pelbedex.xczxapp.listener.FocusChangeListener;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;
import cn.pelbedex.xczxapp.listener.UploadListener;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.CircleProgress;
import cn.pelbedex.xczxapp.widget.Colorpicker;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.PictureUtil;
import cn.pelbedex.xczxapp.view.SelectDialog;
import cn.pelbedex.xczxapp.widget.TipDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 */
public class CircleEditActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Created on first use by showBackDialog and reused afterwards; its listener, backListener,
     * finishes the activity for any result state except 5005.
     */
    private TipDialog backDialog;

    private MyEditText etTitle, etContent;
    private TextView tvType;
    private LinearLayout typeLayout;
    private ImageView ivText,ivImage,ivAudio,ivVideo,ivFont,ivColor;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;

    private CircleAdapter adapter;

    /**
     * onCreate replaces these limits with the maximage, maxvideo and maxaudio extras.
     * addImageItem, addAudioItem and addVideoItem refuse to open a chooser once the matching count
     * reaches its limit.
     */
    private int maximage = 20; //图片最大选择值
    private int maxvideo = 20; //视频最大选择值
    private int maxaudio = 20; //语音最大选择值
    /**
     * Seconds passed to the recorders as timecount. onCreate overrides both, and the audio value
     * defaults to 600 there when the extra is absent.
     */
    private int videoTime = 60; //视频时长
    private int audioTime = 60; //音频时长
    /**
     * Counts of image, video and audio entries currently in fileList. They rise when detail items
     * load or picks are added and fall on delete, so every insert and removal must keep them in
     * step.
     */
    private int imageSize = 0;
    private int videoSize = 0;
    private int audioSize = 0;
    /**
     * Created empty in initView and replaced wholesale by the list parsed from the detail
     * response. The adapter gets the new list through notifyData, so edits must go through this
     * field and then notify the adapter.
     */
    private List<CircleAttachmentEntiy> fileList=null;//附件资源对象数组
    /**
     * UploadFileListener adds each local attachment whose upload did not succeed. continueUpload
     * copies and clears this list before offering a retry.
     */
    private List<CircleAttachmentEntiy> errorList=null;//已修改未能成功上传的附件资源
    /**
     * Set by the album picker and read by myRunnable on its worker thread. setVideoThumb(false)
     * clears it.
     */
    private AlbumFile albumFile=null;//原视频AlbumFile

    /**
     * initView overwrites all four endpoint strings from intent extras, and initData takes sign
     * from the stored user. getDetail, getCircleType and the submit request append or post
     * parameters directly, so detailApi and typeApi must already contain a query string for the
     * appended &key=value pairs to parse.
     */
    private String sign="",detailApi="",editApi="http://circle.example/index.php?d=api&a=edit",uploadApi="http://circle.example/index.php?d=api&a=upload",typeApi="";
    /**
     * Circle id taken from the detail response. It is used for the type lookup, in the submit
     * request and in each uploaded attachment's JSON object.
     */
    private int hid=0;
    private String title,content;//标题、引文
    /**
     * Holds comma-separated attachment objects in list order; submit strips one trailing comma and
     * wraps the result in brackets. Only showPublishDialog clears it, so objects from successful
     * uploads survive a retry round and are sent together at the end.
     */
    private StringBuffer json=new StringBuffer();//存储所有附件的json数据
    /**
     * Both counters are reset by the retry button and by showPublishDialog, and both are shown in
     * the retry prompt.
     */
    private int uploadSucceed=0;//文件上传成功个数
    private int uploadError=0;//文件上传失败个数
    /**
     * Index of the last entry in the list being uploaded; for a post with 4 entries it is 3.
     * startUpload and continueUpload stop chaining once index reaches it, and a retry round sets
     * it to the failed list's size minus one.
     */
    private int totalIndex=0;//最后一个附件的下标

    private Dialog continueDialog=null;//继续上传对话框

    private Dialog noticeDialog=null;

    private Dialog publishDialog=null;

    /**
     * Post id sent to the detail and submit endpoints. initView replaces it with the id extra (0
     * when absent), and the detail response may replace it again.
     */
    private int id=150;//资讯ID
    private String pageTitle="";//页面标题

    /**
     * Code carried by the Refresh event that showNoticeDialog posts, read from the refresh extra.
     */
    private int refresh=1;

    /**
     * Location of the watermark image. initData sets hasWaterMark only when a file exists at this
     * path.
     */
    private String waterMarkPath;

    /**
     * Insert index for the next added entry; -1 means append. A row's add button sets it to
     * position+1, and the toolbar buttons reset it to -1 before adding. Each add path resets it
     * after inserting.
     */
    private int addItemPosition=-1;

    private WatermarkBean watermark=null;
    private boolean hasWaterMark=false;

    /**
     * Parsed from the watermark's "x,y" pos string. A negative value measures the mark's distance
     * from the right or bottom edge instead of from the left or top.
     */
    private int offsetX=0;
    private int offsetY=0;

    /**
     * Mirror the adapter's focus callback. The font and color buttons act on the entry at
     * focusPosition only while hasFocus is true.
     */
    private boolean hasFocus=false;
    private int focusPosition=-1;

    private Colorpicker colorpicker=null;
    /**
     * Palette handed to the Colorpicker, read from the colorsList extra.
     */
    private List<String> colorsList;

    /**
     * Writes the picked color onto the entry at focusPosition and redraws that row. onClick opens
     * the picker only while hasFocus is true and focusPosition is above -1.
     */
    private ColorpickerListener colorpickerListener=new ColorpickerListener() {
        @Override
        public void onClick(String newColor) {
            fileList.get(focusPosition).setTxtColor(newColor);
            adapter.notifyData(fileList,focusPosition);
        }
    };

    /**
     * Records which row's text holds focus. It enables the font and color buttons with coloured
     * icons while focus is held, and disables them with grey icons when it is lost.
     */
    private FocusChangeListener focusChangeListener=new FocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus, int position) {
            CircleEditActivity.this.hasFocus=hasFocus;
            CircleEditActivity.this.focusPosition=position;
            if(hasFocus){
                ivFont.setEnabled(true);
                ivColor.setEnabled(true);
                ivFont.setImageResource(R.mipmap.icon_circle_add_font);
                ivColor.setImageResource(R.mipmap.icon_circle_add_color);
            }else{
                ivFont.setEnabled(false);
                ivColor.setEnabled(false);
                ivFont.setImageResource(R.mipmap.icon_circle_add_font_gray);
                ivColor.setImageResource(R.mipmap.icon_circle_add_color_gray);
            }
        }
    };

    /**
     * Row button callback from the adapter; position is the row's index in fileList.
     */
    private OnItemClickListener onItemClickListener=new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            switch (view.getId()){
                case R.id.circle_adapter_item_add://在指定位置添加内容
                    // New content goes just below the tapped row, and the add dialog's choice then
                    // reads addItemPosition.
                    addItemPosition=position+1;
                    Logcat.I("---------------");
                    if (!addDialog.isShowing()) {
                        addDialog.show();
                    }
                    break;
                case R.id.circle_adapter_item_up://上移
                    if(position<=0||adapter==null){
                        return;
                    }
                    // The row's description field is focused before the swap, and focusPosition is
                    // then set to the new index so font and color edits follow the moved entry.
                    setFocus(position);
                    // Swapping the data before notifyItemMoved keeps fileList order and the
                    // visible order in step. For example, moving row 2 up exchanges entries 2 and
                    // 1.
                    Collections.swap(fileList,position,position-1);
                    adapter.notifyItemMoved(position ,position-1);
                    focusPosition=position-1;
                    break;
                case R.id.circle_adapter_item_down://下移
                    // The last row cannot move down; with 5 rows, only positions 0 to 3 qualify.
                    if(position<fileList.size()-1){
                        setFocus(position);
                        Collections.swap(fileList,position,position+1);
                        adapter.notifyItemMoved(position ,position+1);
                        focusPosition=position+1;
                    }
                    break;
                case R.id.circle_adapter_item_delete:
                    if(fileList!=null&&fileList.size()>0){
                        // The matching counter falls with the removed entry, so the add limits
                        // count only what remains. Text entries (col2 20) change no counter.
                        CircleAttachmentEntiy entiy=fileList.get(position);
                        int type=entiy.getCol2();
                        if(type==12){
                            imageSize--;
                        }else if(type==16){
                            videoSize--;
                        }else if(type==18){
                            audioSize--;
                        }
                        fileList.remove(position);
                    }
                    if(adapter!=null){
                        adapter.notifyItemRemoved(position);
                        // Rebinds every remaining row after the removal.
                        adapter.notifyItemRangeChanged(0,fileList.size());
                    }
                    break;
            }
        }
    };

    /**
     * Item 0 opens the grid with TAKE set under request 102, and those images later get mark 1.
     * Item 1 opens it for album choice under request 100. The selection limit is the remaining
     * quota: with maximage 20 and 5 images already present, up to 15 can be picked.
     */
    private SelectDialog.SelectDialogListener imageListener=new SelectDialog.SelectDialogListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0:
                    ImagePicker.getInstance().setSelectLimit(maximage-imageSize);
                    Intent intent2=new Intent(CircleEditActivity.this, ImageGridActivity.class);
                    intent2.putExtra("TAKE",true);
                    startActivityForResult(intent2,102);
                    break;
                case 1:
                    ImagePicker.getInstance().setSelectLimit(maximage-imageSize);
                    Intent intent=new Intent(CircleEditActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent,100);
                    break;
            }
        }
    };

    private SelectDialog imageDialog;
    private List<String> imageList;

    /**
     * Recording and choosing a file both return under request 40000. onActivityResult then keeps
     * the audio path and opens the cover chooser.
     */
    private SelectDialog.SelectDialogListener audioListener=new SelectDialog.SelectDialogListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0:
                    Intent audio=new Intent(CircleEditActivity.this,AudioRecorderActivity.class);
                    audio.putExtra("timecount",audioTime);
                    startActivityForResult(audio,40000);
                    break;
                case 1:
                    Intent intent=new Intent(CircleEditActivity.this,AudioListActivity.class);
                    startActivityForResult(intent,40000);
                    break;
            }
        }
    };

    private SelectDialog audioDialog;
    private List<String> audioList;

    /**
     * Recording returns through onActivityResult under 20001 and goes to the watermark pass.
     * Choosing a file goes through the Album callback in selectVideoFile and then the compression
     * pass.
     */
    private SelectDialog.SelectDialogListener videoListener=new SelectDialog.SelectDialogListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position){
                case 0:
                    Intent intent =new Intent(CircleEditActivity.this, RecorderActivity.class);
                    intent.putExtra("timecount",videoTime);
                    startActivityForResult(intent,20001);
                    break;
                case 1:
                    selectVideoFile();
                    break;
            }
        }
    };

    private SelectDialog videoDialog;
    private List<String> videoList;

    /**
     * Choices offered by a row's add button. The dialog is closed first, and each add path inserts
     * at addItemPosition.
     */
    private SelectDialog.SelectDialogListener addListener=new SelectDialog.SelectDialogListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            addDialog.dismiss();
            switch (position){
                case 0:
                    addTextItem();
                    break;
                case 1:
                    addImageItem();
                    break;
                case 2:
                    addAudioItem();
                    break;
                case 3:
                    addVideoItem();
                    break;
            }
        }
    };

    private SelectDialog addDialog;
    private List<String> addList;

    /**
     * Both sizes are in megabytes and are multiplied by 1024*1024 before being compared with byte
     * counts, so 500 means 524,288,000 bytes. initData reads warningsize and both messages from
     * the upload config, while maxSize keeps 500.
     */
    private long maxSize = 500;//视频允许上传的最大值，初始值为500
    private long warningsize = 0;//警戒值，初始值为0
    private String maxsize_msg = "";//超过最大值的提示语
    private String warningsize_msg = "";//其它提示语
    private PublicBean.UploadBean uploadBean = null;
    /**
     * Stored user read in initData; author, realName, phone, userId and sign are copied from it
     * when present.
     */
    private UserInfo userInfo;

    /**
     * The video currently being processed: the recorder's file, then the watermarked or compressed
     * output. It is passed to the cover chooser, and the 20003 result stores its path in the new
     * entry.
     */
    private File videoFile=null;

    /**
     * Video length from FileUtil.getDuration, used to size the compression and watermark progress
     * dialogs.
     */
    private int duration = 0;

    /**
     * Path from the 40000 audio result, kept until the cover chooser returns under 20003.
     */
    private String audioFile;

    private String author = "";//作者
    private String realName = "";//发布者真实姓名
    private String phone = "";
    private String userId = "";//userId
    /**
     * Crop output size from the intent. Values of -1 turn cropping off in initImagePicker; both
     * values are also forwarded to the cover chooser.
     */
    private int imgWidth=-1,imgHeight=-1;//图片裁剪输出宽高

    /**
     * 视频选择界面
     */
    private void selectVideoFile() {
        // Opens a single-choice video album without a camera tile. The result arrives in the
        // onResult Action, not in onActivityResult.
        Album.video(this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(Widget.newDarkBuilder(this)
                        .statusBarColor(Color.BLACK)
                        .toolBarColor(ContextCompat.getColor(this, R.color.video_tool_bar))
                        .title("视频选择")
                        .build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001) {
                            if (result != null && result.size() > 0) {
                                albumFile = result.get(0);
                                if (albumFile != null) {
                                    long fileSize = albumFile.getSize();
                                    Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                    // Files over maxSize are rejected before any compression. At
                                    // the 500 MB default, a 600 MB clip shows the 5001 tip, and
                                    // uploadListener then drops it.
                                    if (fileSize > maxSize * 1024 * 1024) {//超过视频允许上传的最大值
                                        showTipDialog(5001, maxsize_msg);
                                    } else {
                                        duration = FileUtil.getDuration(albumFile.getPath());//获取视频时长用于创建动态进度对话框
                                        // Shows the compression dialog and starts myRunnable on a
                                        // new thread; the outcome comes back through myHandler.
                                        compressFile();
                                    }
                                }
                            }
                        }
                        Logcat.I("-----------onAction---onResult-----------------");
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        Logcat.I("-----------onAction---onCancel-----------------");
                    }
                })
                .start();
    }

    /**
     * Created anew by each compressFile call; myHandler, showTipDialog and setVideoThumb close it.
     */
    private MyProgressDialog compressDialog=null;

    /**
     * Result of the size tip dialog. States 5001 (too large) and 5005 (cancel) leave the video
     * unused. Every other state, including 5002 from the warning prompt, goes on to the cover
     * chooser with the compressed file.
     */
    private UploadListener uploadListener=new UploadListener(){

        @Override
        public void uploadResult(int state) {
            if(state ==5001||state ==5005){//超过最大值或者选择了取消
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            }else if(state ==5002){//视频超过警戒值
                setVideoThumb(true);
            }else{
                setVideoThumb(true);
            }
        }
    };

    /**
     * Upload and load dialog; dismissProgressDialog nulls it so that the next show builds a new
     * one.
     */
    private CircleProgress progressDialog = null;//网络请求动态对话框

    private UploadListener backListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            if (state != 5005) {
                finish();
            }
        }
    };

    /**
     * Receives myRunnable's outcome on the main thread: 0 means FFmpeg returned 0, and 1 means any
     * failure. The destroyed check drops messages that arrive after onDestroy.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            try {
                if(msg.what==0){
                    // The compressed file's size decides the next step. With maxSize 500 and
                    // warningsize 100, a 150 MB result shows the 5002 prompt and a 50 MB result
                    // goes straight to the cover chooser.
                    videoFile=new File(compressFilePath);
                    if(videoFile!=null&&videoFile.exists()){
                        long fileSize=FileUtil.getFileSize(videoFile);
                        Logcat.I("--------压缩后视频文件大小：-------"+FileUtil.formetFileSize(fileSize));
                        if(fileSize>maxSize*1024*1024){//超过视频允许上传的最大值
                            showTipDialog(5001,maxsize_msg);
                        }else if(fileSize<maxSize*1024*1024&&fileSize>=warningsize*1024*1024){//不超过最大值，超过警戒值
                            showTipDialog(5002,warningsize_msg);
                        }else{//不超过最大值，不超过警戒值
                            setVideoThumb(true);
                        }
                    }else{
                        // With no output file, the video state is reset and no entry is added.
                        setVideoThumb(false);
                    }
                }else{
                    dismisscompress();
                    MyToast.show(CircleEditActivity.this,"视频压缩失败，请重新选择");
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismisscompress();
                MyToast.show(CircleEditActivity.this,"视频压缩失败，请重新选择");
            }
        }
    };

    /**
     * Runs on a worker thread started by compressFile. It reads albumFile's first frame for its
     * size, places the watermark, picks the scaled output size, runs FFmpeg, and reports through
     * myHandler.
     */
    private Runnable myRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                if (albumFile != null) {
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    // When no frame decodes, width and height stay 0, the overlay stays at 0:0 and
                    // s stays null.
                    Bitmap bitmap = retriever.getFrameAtTime(0);
                    retriever.release();
                    int width = 0, height = 0;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    String overlay = "0:0";
                    int x = 0, y = 0;
                    String s=null;
                    float scal = 1.0f;
                    int newWith=width;
                    int newHeight=height;
                    if (width > 0 && height > 0) {
                        // Negative offsets anchor the mark to the right or bottom edge. A
                        // 1280-wide frame with a 100-wide mark and offsetX -10 gives x = 1280 - 10
                        // - 100 = 1170; a positive offset is used as it is.
                        if (offsetX < 0) {
                            x = width - Math.abs(offsetX) - markWidth;
                        } else {
                            x = offsetX;
                        }
                        if (offsetY < 0) {
                            y = height - Math.abs(offsetY) - markHeight;
                        } else {
                            y = offsetY;
                        }
                        overlay = x + ":" + y;
                        int maxScale = 640;
                        // The longer side is capped at 640 with the aspect ratio kept. Example:
                        // 1280x720 becomes 640x360. Frames whose longer side is at most 640 keep
                        // their size.
                        if (width > height && width > maxScale) {
                            height = height * maxScale / width;
                            width = maxScale;
                            height=FFmpegUtils.checkSizeValue(height);
                        } else if (width <= height && height > maxScale) {
                            width = width * maxScale / height;
                            height = maxScale;
                            width = FFmpegUtils.checkSizeValue(width);
                        }
                        s = width+ "x" + height;
                        // Ratio of original to scaled width: 2.0 for a landscape 1280 frame scaled
                        // to 640, and 1.0 when no scaling took place.
                        scal = newWith / (float) width;
                    }

                    // When scaling applies and the mark size is known, a copy of the mark resized
                    // by scal is written to tempMarkPath. The overlay is then recomputed in
                    // original-frame coordinates using the resized size; otherwise the original
                    // mark file is used. With scal 2.0, a 100x40 mark is requested at 200x80, so
                    // offsetX -10 gives x = 1280 - 10 - 200 = 1070 when the returned bitmap is 200
                    // wide.
                    String markPath = tempMarkPath;
                    if (markWidth > 0 & markHeight > 0 & scal != 1) {
                        Bitmap bmp = PictureUtil.zoomBitmap(waterMarkPath, (int) (markWidth * scal), (int) (markHeight * scal), Bitmap.CompressFormat.PNG);
                        if (bmp != null) {
                            int tempMarkWidth = bmp.getWidth();
                            int tempMarkHeight = bmp.getHeight();
                            if (offsetX < 0) {
                                x = newWith - Math.abs(offsetX)- tempMarkWidth;
                            }
                            if (offsetY < 0) {
                                y = newHeight - Math.abs(offsetY)- tempMarkHeight;
                            }
                            overlay = x + ":" + y;
                            PictureUtil.writeImgFile(bmp, tempMarkPath);
                        }
                    } else {
                        markPath = waterMarkPath;
                    }
                    Logcat.I("-----视频宽高------" + width + "-------" + height);
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) +
                            "\n目标文件地址：" + filePath);
                    // The output is named by the start time in milliseconds and stored in the XCZX
                    // folder of the SD path; myHandler reads it back after message 0.
                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    Logcat.I("----logopath------" + markPath);
                    // Filter graph that loads the mark image as a movie source and overlays it on
                    // the input at the overlay position.
                    String alert = "movie='" + markPath + "' [logo]; [in][logo] overlay=" + overlay + " [out]";

                    // type picks the command form passed to FFmpegUtils.runCommand: 0 for
                    // watermark with scaling, 2 for watermark only, 3 for scaling only; neither has
                    // no form (3 then lacks its size and fails). s is empty only when the first
                    // frame could not be read.
                    int type =0;
                    if(hasWaterMark && !TextUtils.isEmpty(s)){
                        type=0;
                    }else if(hasWaterMark&& TextUtils.isEmpty(s)){
                        type=2;
                    }else{
                        type=3;
                    }
                    // Runs synchronously on this worker thread while compressProgressListener
                    // feeds compressDialog; a return value of 0 counts as success.
                    int ret = FFmpegNativeBridge.run(false, FFmpegUtils.runCommand(type,filePath, compressFilePath, alert, s), compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime)
                            + "\n目标文件地址：" + compressFilePath);
                    if (ret == 0) {
                        myHandler.sendEmptyMessage(0);
                    } else {
                        myHandler.sendEmptyMessage(1);
                    }
                }else{
                    myHandler.sendEmptyMessage(1);
                }
            }catch (Exception e){
                e.printStackTrace();
                myHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Shared handler for the detail (84), circle type (85) and submit (83) requests. Both
     * callbacks re-enable the publish button and remove the progress dialog before the what code
     * selects the branch.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            tvActivityRight.setEnabled(true);
            dismissProgressDialog();
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("----------httpListener--------------" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // The circle type row is shown only when the type request succeeds with a
                    // non-empty title.
                    if (what == 85) {
                        if ("yes".equals(code)) {
                            JSONObject obj = object.getJSONObject("cur");
                            String typeStr = obj.getString("title");
                            if (!TextUtils.isEmpty(typeStr)) {
                                typeLayout.setVisibility(View.VISIBLE);
                                tvType.setText(typeStr);
                            }
                        }
                    } else {
                        String msg;
                        if (what == 84) {
                            msg = object.getString("msg");
                            if ("yes".equals(code)) {
                                // The hid in the detail response drives the type lookup started
                                // here, which runs while the rest of this response is applied.
                                JSONObject dataObj = object.getJSONObject("data");
                                id = dataObj.getInt("id");
                                hid=dataObj.getInt("hid");
                                getCircleType();
                                title = dataObj.getString("title");
                                content = dataObj.getString("text_content");
                                Gson gson = new Gson();
                                String str = object.getString("files");
                                // files is a JSON array string, parsed into a new list that
                                // replaces fileList; the adapter receives this list through
                                // notifyData below.
                                fileList = gson.fromJson(str, new TypeToken<List<CircleAttachmentEntiy>>() {
                                }.getType());
                                Logcat.I("------------");
                                etTitle.setText(title);
                                etTitle.setSelection(title.length());
                                etContent.setText(content);
                                if (fileList != null && fileList.size() > 0) {
                                    for (int i = 0; i < fileList.size(); i++) {
                                        CircleAttachmentEntiy entiy = fileList.get(i);
                                        // attribute is a JSON string holding a color and a
                                        // fontWeight. Only "bold" sets the bold flag, so any other
                                        // weight counts as normal.
                                        String attribute = entiy.getAttribute();
                                        Gson gson1 = new Gson();
                                        if (!TextUtils.isEmpty(attribute)) {
                                            FontAttribute fontAttribute = gson1.fromJson(attribute, FontAttribute.class);
                                            String color = fontAttribute.getColor();
                                            boolean isBold = false;
                                            String fontSize = fontAttribute.getFontWeight();
                                            if ("normal".equals(fontSize)) {
                                                isBold = false;
                                            } else if ("bold".equals(fontSize)) {
                                                isBold = true;
                                            }
                                            fileList.get(i).setTxtColor(color);
                                            fileList.get(i).setBold(isBold);
                                        }
                                        // The counters add to their current values, which are 0
                                        // when the detail response first arrives.
                                        int type = entiy.getCol2();
                                        if (type == 12) {
                                            imageSize++;
                                        }else if (type == 16) {
                                            videoSize++;
                                        } else if (type == 18) {
                                            audioSize++;
                                        }
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyData(fileList);
                                }
                            } else {
                                // A detail code other than yes shows the message in the notice
                                // dialog, which closes the screen when confirmed.
                                showNoticeDialog(msg);
                            }
                        } else if (what == 83) {
                            msg = object.getString("msg");
                            // A successful submit shows the notice dialog, which posts the refresh
                            // event and finishes. Any other code shows the publish dialog, which
                            // resets the upload state so the user can publish again.
                            if ("yes".equals(code)) {
                                showNoticeDialog(msg);
                            } else {
                                showPublishDialog(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends here and shows the same messages as an
                    // unsuccessful response.
                    e.printStackTrace();
                    if (what == 84) {
                        showNoticeDialog("网络异常，请稍候再试~");
                    } else if (what == 83) {
                        showPublishDialog("提交失败，请重试~");
                    } else if (what == 85) {
                        showNoticeDialog("网络异常，请稍候再试~");
                    }
                }
            } else {
                if (what == 84) {
                    showNoticeDialog("网络异常，请稍候再试~");
                } else if (what == 83) {
                    showPublishDialog("提交失败，请重试~");
                } else if (what == 85) {
                    showNoticeDialog("网络异常，请稍候再试~");
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            tvActivityRight.setEnabled(true);
            Logcat.I("------------发布失败----------");
            dismissProgressDialog();
            if (what == 84) {
                showNoticeDialog("获取圈子文章详情失败！");
            } else if (what == 83) {
                showPublishDialog("提交失败，请重试~");
            } else if (what == 85) {
                showNoticeDialog("获取圈子失败！");
            }
        }
    };
    private MyProgressDialog markDialog = null;
    private int markWidth=0;
    private int markHeight=0;
    private String markPath;
    /**
     * Forwards FFmpeg progress to the compression dialog when one exists.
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
     * Forwards FFmpeg progress to the watermark dialog when one exists.
     */
    private FFmpegProgressListener markProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int second) {
            if (markDialog != null) {
                markDialog.setMyProgress(second);
            }
        }
    };

    private String compressFilePath = "";
    private String tempMarkPath;
    /**
     * Set in onDestroy. Both handlers return early once it is true, because worker threads can
     * finish after the activity is gone.
     */
    private boolean destroyed = false;

    /**
     * Reads limits, crop size, refresh code and palette from the intent before the init steps that
     * depend on them. initImagePicker uses imgWidth, imgHeight and maximage; initView sets the
     * endpoints and creates fileList and the adapter; getDetail needs detailApi, id and sign from
     * the earlier steps.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        imgWidth=getIntent().getIntExtra("imgWidth",-1);
        imgHeight=getIntent().getIntExtra("imgHeight",-1);
        maximage=getIntent().getIntExtra("maximage",20);
        maxvideo=getIntent().getIntExtra("maxvideo",20);
        maxaudio=getIntent().getIntExtra("maxaudio",20);
        videoTime=getIntent().getIntExtra("video_time_count",60);
        audioTime=getIntent().getIntExtra("audio_time_count",600);
        refresh=getIntent().getIntExtra("refresh",1);
        colorsList=getIntent().getStringArrayListExtra("colorsList");
        initData();
        initImagePicker();
        initView();
        getDetail();
    }

    /**
     * Removes pending messages from the handlers. Messages posted later by a still-running worker
     * thread are ignored through destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        if(runnable!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds the four chooser dialogs, copies the user fields, reads the watermark position and
     * upload limits from configBean, and checks whether the watermark file exists. A config error
     * is logged and the defaults are kept.
     */
    private void initData() {
        imageList=new ArrayList<>();
        imageList.add("拍照");
        imageList.add("相册");
        imageDialog=new SelectDialog(this,R.style.transparentFrameWindowStyle,imageListener,imageList);
        audioList=new ArrayList<>();
        audioList.add("录制");
        audioList.add("选择音频文件");
        audioDialog=new SelectDialog(this,R.style.transparentFrameWindowStyle,audioListener,audioList);
        videoList=new ArrayList<>();
        videoList.add("拍摄");
        videoList.add("选择视频文件");
        videoDialog=new SelectDialog(this,R.style.transparentFrameWindowStyle,videoListener,videoList);
        addList=new ArrayList<>();
        addList.add("文本");
        addList.add("图片");
        addList.add("音频");
        addList.add("视频");
        addDialog=new SelectDialog(this,R.style.transparentFrameWindowStyle,addListener,addList);
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserId();
            sign = userInfo.getSign();
        }
        try {
            if (configBean != null) {
                watermark = configBean.getWatermarkBean();
                if(watermark!=null){
                    try{
                        // A part that fails to parse leaves that offset, and any after it, at 0.
                        String[] pos=watermark.getPos().split(",");
                        offsetX=Integer.valueOf(pos[0]);
                        offsetY=Integer.valueOf(pos[1]);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (configBean.getPublicBean() != null) {
                    uploadBean = configBean.getPublicBean().getUploadBean();
                    if (uploadBean != null) {
                        warningsize = uploadBean.getWarningsize();
                        maxsize_msg = uploadBean.getMaxsize_msg();
                        warningsize_msg = uploadBean.getWarningsize_msg();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        waterMarkPath=FileUtil.getMarkPath(this);
        tempMarkPath=FileUtil.getTempMarkPath(this);
        File file=new File(waterMarkPath);
        // The mark's pixel size is needed for right or bottom anchoring; if decoding fails, both
        // stay 0.
        if(file.exists()){
            hasWaterMark=true;
            try {
                Bitmap bmp = BitmapFactory.decodeFile(waterMarkPath);
                if (bmp != null) {
                    markWidth = bmp.getWidth();
                    markHeight = bmp.getHeight();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private int previewWidth=0,previewHeight=0;

    private void initImagePicker(){
        ImagePicker imagePicker=ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        // Cropping is enabled only when both output sides are positive; otherwise picks are used
        // uncropped.
        if(imgWidth>0&&imgHeight>0){
            int width=Utils.getScreenWidth(this);
            // The preview box is 75% of the screen width and keeps the output's aspect ratio: a
            // 1080 screen and an 800x600 output give 810x607.
            int mWidth= (int) (width*0.75);
            previewWidth=mWidth;
            previewHeight=imgHeight*previewWidth/imgWidth;
            imagePicker.setCrop(true);
            imagePicker.setFocusWidth(previewWidth);
            imagePicker.setFocusHeight(previewHeight);
            imagePicker.setOutPutX(imgWidth);
            imagePicker.setOutPutY(imgHeight);
        }else{
            imagePicker.setCrop(false);
        }        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(maximage);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
    }

    /**
     * Reads the endpoints and id from the intent, wires the toolbar, the adapter with its row and
     * focus listeners, and the bottom buttons. Font and color start disabled until a row gains
     * focus.
     */
    private void initView() {
        pageTitle = getIntent().getStringExtra("pageTitle");
            id = getIntent().getIntExtra("id", 0);
        editApi = getIntent().getStringExtra("submitApi");
        uploadApi = getIntent().getStringExtra("uploadApi");
        detailApi = getIntent().getStringExtra("detailApi");
        typeApi = getIntent().getStringExtra("circleTypeApi");
        initToolBar(pageTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        typeLayout=findViewById(R.id.circle_type_layout);
        tvType=findViewById(R.id.circle_type);
        etTitle = findViewById(R.id.circle_title);
        etContent = findViewById(R.id.circle_content);
        recyclerView=findViewById(R.id.circle_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        fileList=new ArrayList<>();
        errorList=new ArrayList<>();
        manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter=new CircleAdapter(this,fileList);
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setFocusChangeListener(focusChangeListener);
        recyclerView.setAdapter(adapter);
        ivText=findViewById(R.id.circle_text);
        ivImage=findViewById(R.id.circle_image);
        ivAudio=findViewById(R.id.circle_audio);
        ivVideo=findViewById(R.id.circle_video);
        ivFont=findViewById(R.id.circle_font);
        ivColor=findViewById(R.id.circle_color);
        typeLayout.setVisibility(View.GONE);
        ivText.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivFont.setOnClickListener(this);
        ivColor.setOnClickListener(this);
        ivFont.setEnabled(false);
        ivColor.setEnabled(false);
        ivFont.setImageResource(R.mipmap.icon_circle_add_font_gray);
        ivColor.setImageResource(R.mipmap.icon_circle_add_color_gray);
    }

    private void getCircleType() {
        // Needs hid from the detail response, so it is started only from the 84 branch.
        String url = typeApi + "&sign=" + sign + "&hid=" + hid;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(85, request, httpListener, false, false);
    }

    private void getDetail() {
        showLoadDialog();
        // The load dialog stays open until httpListener handles the 84 response.
        String url = detailApi + "&id=" + id + "&sign=" + sign;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request(84, request, httpListener, false, false);
    }

    /**
     * Nulling the field lets the next showProgressDialog build a dialog with a fresh step count.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.disCircleProgress();
            progressDialog = null;
        }
    }

    private void showLoadDialog() {
        if (progressDialog == null) {
            progressDialog = new CircleProgress(this);
        }
        progressDialog.show();
    }

    /**
     * Shows steps for totalIndex+1 attachments. An existing dialog is reused with its earlier
     * count.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog=new CircleProgress(this,totalIndex+1);
        }
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_text:
                addItemPosition=-1;
                addTextItem();
                break;
            case R.id.circle_image:
                addItemPosition=-1;
                addImageItem();
                break;
            case R.id.circle_audio:
                addItemPosition=-1;
                addAudioItem();
                break;
            case R.id.circle_video:
                addItemPosition=-1;
                addVideoItem();
                break;
            case R.id.circle_font:
                // Toggles bold on the focused entry; the upload code later turns this flag into
                // fontWeight bold or normal.
                if (hasFocus && focusPosition > -1) {
                    if (fileList != null && fileList.size() > 0) {
                        CircleAttachmentEntiy entiy = fileList.get(focusPosition);
                        boolean isBold = entiy.isBold();
                        if (isBold) {
                            entiy.setBold(false);
                        } else {
                            entiy.setBold(true);
                        }
                        fileList.set(focusPosition, entiy);
                        adapter.notifyData(fileList, focusPosition);
                    }
                }
                break;
            case R.id.circle_color:
                if (hasFocus && focusPosition > -1) {
                    if (fileList != null && fileList.size() > 0) {
                        if (colorpicker == null) {
                            colorpicker = new Colorpicker(this, colorsList, colorpickerListener);
                        }
                        colorpicker.show();
                    }
                }
                break;
            case R.id.toolbar_activity_left:
                showBackDialog();
                break;
            case R.id.toolbar_activity_right:
                // A title is required. Once it is present, the publish button stays disabled until
                // httpListener handles a response or the screen closes.
                title = etTitle.getText().toString();
                content = etContent.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    MyToast.show(this, "请输入标题！");
                    etTitle.requestFocus();
                } else {
                    tvActivityRight.setEnabled(false);
                    if (fileList != null && fileList.size() > 0) {
                        // totalIndex becomes the last index. With an empty list it keeps its
                        // value, and startUpload submits directly.
                        totalIndex = fileList.size() - 1;
                    }
                    // Posts with two or more entries choose a dialog: a plain loader when every
                    // entry already has a server id, otherwise a step counter. For entries with
                    // ids 5, 8 and -1, one is local, so the counter with 3 steps is shown.
                    if(totalIndex>0){
                        int netItem = 0;
                        for (int i = 0; i < fileList.size(); i++) {
                            CircleAttachmentEntiy entiy = fileList.get(i);
                            int id = entiy.getId();
                            if (id > -1) {
                                netItem++;
                            }
                        }
                        if (netItem == fileList.size()) {//如果修改的是网络数据则不需要上传文件
                            showLoadDialog();
                        } else {
                            showProgressDialog();
                        }
                    }else{
                        showLoadDialog();
                    }

                    // Starts the upload chain on the main thread 200 ms after the dialog is shown.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            startUpload(0, fileList);
                        }
                    }, 200);
                }
                break;
        }
    }

    /**
     * 添加文本
     */
    private void addTextItem(){
        // Text entries carry col2 20 and count against no limit. select is the inserted index,
        // passed to notifyData.
        CircleAttachmentEntiy entiy=new CircleAttachmentEntiy();
        entiy.setCol2(20);
        int select=-1;
        if(addItemPosition>-1){
            fileList.add(addItemPosition,entiy);
            select=addItemPosition;
            addItemPosition=-1;
        }else{
            fileList.add(entiy);
            select=fileList.size()-1;
        }
        if(adapter!=null){
            adapter.notifyData(fileList,select);
        }
    }

    /**
     * 添加图片
     */
    private void addImageItem(){
        // Once the image count reaches maximage, only a toast appears; for example, 20 of 20
        // blocks the chooser.
        if(imageSize>=maximage){
            MyToast.show(this,"最多选择"+maximage+"张图");
            return;
        }
        if (!imageDialog.isShowing()) {
            imageDialog.show();
        }
    }

    /**
     * 添加音频
     */
    private void addAudioItem(){
        // Once the audio count reaches maxaudio, only a toast appears.
        if(audioSize>=maxaudio){
            MyToast.show(this,"最多录制"+maxaudio+"个音频");
            return;
        }
        if (!audioDialog.isShowing()) {
            audioDialog.show();
        }
    }

    /**
     * 添加视频
     */
    private void addVideoItem(){
        // Once the video count reaches maxvideo, only a toast appears.
        if (videoSize >= maxvideo) {
            MyToast.show(this, "最多选择" + maxvideo + "个视频");
            return;
        }
        if (!videoDialog.isShowing()) {
            videoDialog.show();
        }
    }

    /**
     * 提示对话框
     */
    private TipDialog tipDialog=null;
    /**
     * 视频压缩动态对话框
     */
    private void dismisscompress(){
        // Closes the compression dialog if one was created; the field keeps its reference.
        if(compressDialog!=null){
            compressDialog.disMyProgress();
        }
    }
    /**
     * Closes the compression dialog first. The TipDialog is built once and then updated through
     * setValues for each type and message.
     */
    private void showTipDialog(int type, String msg){
        dismisscompress();
        if(tipDialog==null){
            tipDialog=new TipDialog(this,uploadListener,msg);
        }
        tipDialog.setValues(type,msg);
        tipDialog.show();
    }

    /**
     * A new dialog sized by duration is shown for each run, and the outcome returns through
     * myHandler.
     */
    private void compressFile(){
        compressDialog=new MyProgressDialog(this,duration);
        compressDialog.show();
        if(myHandler!=null){
            myHandler.removeCallbacks(myRunnable);
        }
        new Thread(myRunnable).start();
    }

    /**
     * Routes picker results by request code. 20001 sends a recorded video to the watermark pass;
     * 20003 turns a cover chooser result into an audio or video entry; 100 and 102 with result
     * code 1004 become image entries; 40000 sends the audio pick to the cover chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            // The recorder returns the video as a serializable File under the file extra.
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", videoFile.toString());
            if (videoFile != null) {
                duration = FileUtil.getDuration(videoFile.toString());
                addMark();
            }
        }else if(requestCode == 20003 && resultCode == RESULT_OK){
            // isAudio selects which kind of entry the cover result completes; coverPath and
            // duration are read for both kinds.
            boolean isAudio=data.getBooleanExtra("isAudio",false);
            String coverPath=data.getStringExtra("coverPath");
            long duration=data.getLongExtra("duration",0);
            if(isAudio){
                CircleAttachmentEntiy fileEntiy=new CircleAttachmentEntiy();
                fileEntiy.setCol2(18);
                // Uses the path stored when the 40000 result arrived.
                fileEntiy.setFilePath(audioFile);
                fileEntiy.setCover_Audio(coverPath);
                fileEntiy.setFileDuration(duration);
                int select=-1;
                if(addItemPosition>-1){
                    fileList.add(addItemPosition,fileEntiy);
                    select=addItemPosition;
                    addItemPosition=-1;
                }else{
                    fileList.add(fileEntiy);
                    select=fileList.size()-1;
                }
                if(adapter!=null){
                    adapter.notifyData(fileList,select);
                }
                audioSize++;
            }else{
                // Three capture frames come from ChooseCoverActivity's static bitmaps and are
                // saved as JPGs named by the current millisecond. An IOException on any of them
                // leaves all three capture paths unset.
                Bitmap[] bitmaps=ChooseCoverActivity.bitmaps;
                CircleAttachmentEntiy fileEntiy=new CircleAttachmentEntiy();
                if(!TextUtils.isEmpty(coverPath)){
                    fileEntiy.setCover_Thumbs(coverPath);
                }
                if(bitmaps!=null&&bitmaps.length>0){
                    try {
                        String path1=Utils.getSDPath()+"/XCZX/"+System.currentTimeMillis()+".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[0],path1);
                        String path2=Utils.getSDPath()+"/XCZX/"+System.currentTimeMillis()+".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[1],path2);
                        String path3=Utils.getSDPath()+"/XCZX/"+System.currentTimeMillis()+".jpg";
                        PictureUtil.saveBitmap2Jpg(bitmaps[2],path3);
                        fileEntiy.setVideoCapture1(path1);
                        fileEntiy.setVideoCapture2(path2);
                        fileEntiy.setVideoCapture3(path3);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                // videoFile holds the watermarked, compressed or recorded file chosen before the
                // cover step.
                fileEntiy.setFilePath(videoFile.toString());
                fileEntiy.setCol2(16);
                fileEntiy.setFileDuration(duration);
                int select=-1;
                if(addItemPosition>-1){
                    fileList.add(addItemPosition,fileEntiy);
                    select=addItemPosition;
                    addItemPosition=-1;
                }else{
                    fileList.add(fileEntiy);
                    select=fileList.size()-1;
                }
                if(adapter!=null){
                    adapter.notifyData(fileList,select);
                }
                videoSize++;
            }
        } else if (resultCode == 1004 && ( requestCode == 100 || requestCode == 102)) {
            if (data != null) {
                // ImagePicker returns the picks as a serializable list under EXTRA_RESULT_ITEMS.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    // The counter grows by the whole batch before the entries are built.
                    imageSize+=images.size();
                    int mark=0;
                    // Request 102 comes from the take-photo choice, so its images carry mark 1
                    // while album picks keep 0; uploadFile sends this value.
                    if(requestCode==102){
                        mark=1;
                    }
                    int select=-1;
                    for (int i=0;i<images.size();i++) {
                        CircleAttachmentEntiy fileEntiy=new CircleAttachmentEntiy();
                        ImageItem imageItem=images.get(i);
                        fileEntiy.setImgName(imageItem.name);
                        fileEntiy.setImgPath(imageItem.path);
                        fileEntiy.setImgSize(imageItem.size);
                        fileEntiy.setImgWidth(imageItem.width);
                        fileEntiy.setImgHeight(imageItem.height);
                        fileEntiy.setImgMimeType(imageItem.mimeType);
                        fileEntiy.setImgAddTime(imageItem.addTime);
                        fileEntiy.setCol2(12);
                        fileEntiy.setMark(mark);
                        // Inserting at a position advances it after each image so the batch keeps
                        // its order. Two images at position 3 land at 3 and 4, and then the
                        // position resets to -1.
                        if(addItemPosition>-1){
                            fileList.add(addItemPosition,fileEntiy);
                            select=addItemPosition;
                            addItemPosition++;
                            if(i==images.size()-1){
                                addItemPosition=-1;
                            }
                        }else{
                            fileList.add(fileEntiy);
                            select=fileList.size()-1;
                        }
                    }
                    if(adapter!=null){
                        adapter.notifyData(fileList,select);
                    }
                }
            }
        }else if(requestCode==40000&&resultCode==RESULT_OK){
            // The audio path is kept for the 20003 result. The cover chooser also receives the
            // crop size.
            audioFile=data.getStringExtra("audioFile");
            Intent mIntent=new Intent(this,ChooseCoverActivity.class);
            mIntent.putExtra("audioFile",audioFile);
            mIntent.putExtra("isAudio",true);
            mIntent.putExtra("imgWidth",imgWidth);
            mIntent.putExtra("imgHeight",imgHeight);
            startActivityForResult(mIntent,20003);
        }
    }

    //开始上传
    private void startUpload(int index, List<CircleAttachmentEntiy> list) {
        // Walks the list from index. Entries with an id above -1 are already on the server and
        // only add a JSON object to json, recursing synchronously. Other entries go to uploadFile,
        // whose response listener continues the walk. A null or empty list submits at once.
        if(list!=null&&list.size()>0){
            CircleAttachmentEntiy entiy=list.get(index);
            int id=entiy.getId();
            int type=entiy.getCol2();
            if(id>-1){//服务器上附件
                Logcat.I("-------服务器附件-------"+type);
                try{
                    JSONObject obj=new JSONObject();
                    obj.put("id",entiy.getId());
                    obj.put("supply_id",entiy.getSupply_id());
                    obj.put("hid",String.valueOf(entiy.getHid()));
                    obj.put("title",entiy.getTitle());
                    obj.put("col2",String.valueOf(type));
                    boolean isBold=entiy.isBold();
                    String color=entiy.getTxtColor();
                    FontAttribute fontAttribute=new FontAttribute();
                    fontAttribute.setColor(color);
                    if(isBold){
                        fontAttribute.setFontWeight("bold");
                    }else{
                        fontAttribute.setFontWeight("normal");
                    }
                    Gson gson=new Gson();
                    String attribute=gson.toJson(fontAttribute);
                    obj.put("attribute",attribute);
                    // Only the entry at totalIndex is appended without a comma and triggers
                    // submit. A run of server entries recurses once per entry on the same stack.
                    if(index<totalIndex){
                        json.append(obj.toString()).append(",");
                        startUpload(index+1,list);
                    }else{
                        json.append(obj.toString());
                        submit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{//上传本地附件
                Logcat.I("-------新增本地附件-------"+type);
                // The walk resumes only through UploadFileListener and continueUpload.
                uploadFile(index,list);
            }
        }else{
            submit();
        }
    }

    //上传本地附件
    private void uploadFile(int index, List<CircleAttachmentEntiy> list) {
        // Builds the multipart upload on the main thread with 30-second connect and read timeouts.
        // It is sent as what 82 with an UploadFileListener bound to this list and index.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(list!=null&&list.size()>0){
                    Request<String> request = NoHttp.createStringRequest(uploadApi, RequestMethod.POST);
                    request.setConnectTimeout(30 * 1000);
                    request.setReadTimeout(30 * 1000);
                    CircleAttachmentEntiy fileEntiy=list.get(index);
                    request.add("hid","3");
                    request.add("sign",sign);
                    int type=fileEntiy.getCol2();
                    int mark=fileEntiy.getMark();
                    // mark and duration are sent for every kind of attachment.
                    request.add("mark",mark);
                    request.add("duration",fileEntiy.getFileDuration());
                    if(type==12){//图片
                        long imgSize=fileEntiy.getImgSize();
                        int imgWidth=fileEntiy.getImgWidth();
                        int imgHeight=fileEntiy.getImgHeight();
                        String fileName=fileEntiy.getImgName();
                        String imgPath=fileEntiy.getImgPath();
                        Logcat.I("--------图片大小------"+ FileUtil.sizeFormatNum2String(imgSize)
                                +"\n宽:"+imgWidth+"\n高："+imgHeight+"\n路径："+imgPath);
                        // GIF files skip decoding and resizing and are sent as the original file.
                        if(!TextUtils.isEmpty(imgPath)&&imgPath.endsWith(".gif")){
                            BasicBinary bb=new FileBinary(new File(imgPath));
                            request.add("file",bb);
                        }else{
                            // Missing stored dimensions are read by decoding the file.
                            if(imgWidth==0||imgHeight==0){
                                try {
                                    Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                                    if (bmp != null) {
                                        imgWidth = bmp.getWidth();
                                        imgHeight = bmp.getHeight();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            if(imgWidth!=0&&imgHeight!=0){
                                int MIN=imgWidth;
                                if(imgHeight<MIN){
                                    MIN=imgHeight;
                                }
                                // When the shorter side exceeds 900, both sides scale so the
                                // shorter one becomes 900: 3000x2000 becomes 1350x900, 2000x3000
                                // becomes 900x1350, and 1200x1200 becomes 900x900. Smaller images
                                // keep their size.
                                if(MIN>900){
                                    if(imgWidth>imgHeight){
                                        imgWidth=imgWidth*900/imgHeight;
                                        imgHeight=900;
                                    }else if(imgWidth<imgHeight){
                                        imgHeight=imgHeight*900/imgWidth;
                                        imgWidth=900;
                                    }else{
                                        imgWidth=900;
                                        imgHeight=900;
                                    }
                                }
                                // The resized copy is written as a JPG in the XCZX folder. If that
                                // write fails the bitmap itself is sent, and if resizing yields
                                // nothing the original file is sent.
                                Bitmap newBitmap=PictureUtil.zoomBitmap(imgPath, imgWidth,imgHeight);
                                String tempFile=Utils.getSDPath()+"/XCZX/"+System.currentTimeMillis()+".jpg";
                                if(newBitmap!=null){
                                    try {
                                        File newTempFile=PictureUtil.saveBitmap2Jpg(newBitmap,tempFile);
                                        BasicBinary bb=new FileBinary(newTempFile);
                                        request.add("file",bb);
                                    }catch (IOException e){
                                        e.printStackTrace();
                                        BasicBinary bb = new BitmapBinary(newBitmap,fileName);
                                        request.add("file", bb);
                                    }
                                }else{
                                    BasicBinary bb=new FileBinary(new File(imgPath));
                                    request.add("file",bb);
                                }
                            }else{
                                BasicBinary bb=new FileBinary(new File(imgPath));
                                request.add("file",bb);
                            }
                        }
                    }else if(type==16){//视频
                        BasicBinary bb=new FileBinary(new File(fileEntiy.getFilePath()));
                        request.add("file",bb);
                        // With a chosen cover, the cover goes as file1 and the three captures as
                        // file2 to file4; without one, the captures take file1 to file3.
                        String cover=fileEntiy.getCover_Thumbs();
                        File videoCapture1=new File(fileEntiy.getVideoCapture1());
                        File videoCapture2=new File(fileEntiy.getVideoCapture2());
                        File videoCapture3=new File(fileEntiy.getVideoCapture3());
                        if(!TextUtils.isEmpty(cover)){
                            BasicBinary bb1=new FileBinary(new File(cover));
                            request.add("file1",bb1);
                            BasicBinary bb2=new FileBinary(videoCapture1);
                            request.add("file2",bb2);
                            BasicBinary bb3=new FileBinary(videoCapture2);
                            request.add("file3",bb3);
                            BasicBinary bb4=new FileBinary(videoCapture3);
                            request.add("file4",bb4);
                        }else{
                            BasicBinary bb1=new FileBinary(videoCapture1);
                            request.add("file1",bb1);
                            BasicBinary bb2=new FileBinary(videoCapture2);
                            request.add("file2",bb2);
                            BasicBinary bb3=new FileBinary(videoCapture3);
                            request.add("file3",bb3);
                        }
                    }else if(type==18){//音频
                        File audioFile=new File(fileEntiy.getFilePath());
                        // An audio file that no longer exists is left out of the request; the
                        // cover, if any, goes as file1.
                        if(audioFile!=null&&audioFile.exists()){
                            BasicBinary bb1=new FileBinary(audioFile);
                            request.add("file",bb1);
                        }
                        String cover=fileEntiy.getCover_Audio();
                        if(!TextUtils.isEmpty(cover)){
                            BasicBinary bb2=new FileBinary(new File(cover));
                            request.add("file1",bb2);
                        }
                    }
                    request(82, request, new UploadFileListener(list,index), false, false);
                }else{
                    submit();
                }
            }
        });

    }

    /**
     * Sends the post with the gathered attachment JSON, Base64-encoded by Utils.Base64Code, as
     * filelist. Objects a and b stored as "a,b," become "[a,b]"; an empty json sends the encoding
     * of an empty string.
     */
    private void submit(){
        Request<String> request = NoHttp.createStringRequest(editApi, RequestMethod.POST);
        request.add("id", String.valueOf(id));
        request.add("hid",String.valueOf(hid));
        request.add("sign",sign);
        request.add("title",title);
        request.add("text",content);
        request.add("desc","");
        String videosJson=json.toString();
        if(videosJson!=null&&!TextUtils.isEmpty(videosJson)){
            if(videosJson.endsWith(",")){
                videosJson=videosJson.substring(0,videosJson.length()-1);
            }
            videosJson="["+videosJson+"]";
        }else{
            videosJson="";
        }
        Logcat.I("------------base64加密之前-----"+videosJson);
        String base64=Utils.Base64Code(videosJson);
        Logcat.I("-------base64加密之后----------"+base64);
        request.add("filelist",base64);
        request(83, request, httpListener, false, false);
    }

    //继续上传
    private void continueUpload(List<CircleAttachmentEntiy> fileList, int index){
        // Called after each local upload response. Before the last index it moves on to the next
        // entry. At the end, failed entries become a new list with its own totalIndex and the
        // retry prompt is shown; if none failed, the post is submitted.
        if(index<totalIndex){
            startUpload(index+1,fileList);
        }else{//文件上传完成
            Logcat.I("------附件上传完成-"+uploadSucceed+"个成功,"+uploadError+"个失败");
            if(errorList!=null&&errorList.size()>0){
                // A copy is taken because errorList is cleared now and refilled during the retry
                // round.
                List<CircleAttachmentEntiy> list=new ArrayList<>();
                list.addAll(errorList);
                errorList.clear();
                totalIndex=list.size()-1;
                continueDialog(list);
            }else{//提交资讯更新数据
                submit();
            }
        }
    }

    /**
     * Cancel leaves the screen without submitting. Retry resets the counts and uploads only the
     * failed entries, whose JSON joins what earlier successes already put in json. The back key
     * and outside taps cannot dismiss the dialog.
     */
    private void continueDialog(final List<CircleAttachmentEntiy> list){
        dismissProgressDialog();
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("附件上传成功"+uploadSucceed+"个，失败"+uploadError+"个，是否需要重新上传失败附件？");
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
                uploadSucceed=0;
                uploadError=0;
                dismissContinueDialog();
                showProgressDialog();
                startUpload(0,list);
            }
        });
        builder.create();
        continueDialog=builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        continueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_BACK){
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    private void dismissContinueDialog(){
        if(continueDialog!=null&&continueDialog.isShowing()){
            continueDialog.dismiss();
            continueDialog=null;
        }
    }

    /**
     * Resets the counts, the failed list and json, so a new tap on publish rebuilds everything
     * from the start. The back key cannot dismiss this dialog.
     */
    private void showPublishDialog(String msg){
        uploadError = 0;
        uploadSucceed = 0;
        if(errorList!=null&&errorList.size()>0){
            errorList.clear();
        }
        json.setLength(0);
        dismissProgressDialog();
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dismissPublishDialog();
            }
        });
        builder.create();
        publishDialog=builder.show();
        publishDialog.setCanceledOnTouchOutside(false);
        publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_BACK){
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    private void dismissPublishDialog(){
        if(publishDialog!=null&&publishDialog.isShowing()){
            publishDialog.dismiss();
            publishDialog=null;
        }
    }

    /**
     * Confirming posts a Refresh event with the refresh code and finishes. The back key is
     * consumed, so the user has to confirm.
     */
    private void showNoticeDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new Refresh(refresh));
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
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * One instance per upload request. It remembers which entry of which list the request belongs
     * to, so the result is recorded against that entry.
     */
    private class UploadFileListener implements HttpListener<String>{

        private List<CircleAttachmentEntiy> list;
        private int index=0;

        private UploadFileListener(List<CircleAttachmentEntiy> list, int index) {
            this.list = list;
            this.index = index;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if(response.isSucceed()){
                String result=response.get();
                Logcat.I("------上传附件成功返回json-------"+result);
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject object=new JSONObject(result);
                        String code=object.getString("code");
                        if(what==82){
                            if("yes".equals(code)){//上传成功
                                Logcat.I("---------上传第"+index+"-----个附件成功------");
                                // The server's idlist becomes the entry's id in the JSON sent by
                                // submit; supply_id is copied only when the response has it.
                                String id=object.getString("idlist");
                                CircleAttachmentEntiy entiy = list.get(index);
                                int type = entiy.getCol2();
                                String describe = entiy.getTitle();
                                boolean italic=entiy.isBold();
                                String color=entiy.getTxtColor();
                                FontAttribute fontAttribute=new FontAttribute();
                                fontAttribute.setColor(color);
                                if(italic){
                                    fontAttribute.setFontWeight("bold");
                                }else{
                                    fontAttribute.setFontWeight("normal");
                                }
                                Gson gson=new Gson();
                                String attribute=gson.toJson(fontAttribute);
                                Logcat.I("---------"+attribute);
                                // Progress shows the successes so far plus this one over the list
                                // size; the first success out of 4 shows 1 of 4.
                                if(progressDialog!=null){
                                    progressDialog.setCircleProgress(uploadSucceed+1,totalIndex+1);
                                }
                                uploadSucceed ++;
                                JSONObject obj=new JSONObject();
                                obj.put("id",id);
                                if( object.has("supply_id")){
                                    String supply_id=object.getString("supply_id");
                                    obj.put("supply_id",supply_id);
                                }
                                obj.put("hid",String.valueOf(hid));
                                obj.put("title",describe);
                                obj.put("col2",String.valueOf(type));
                                obj.put("attribute",attribute);
                                // Uploaded objects always end with a comma, which submit strips
                                // from the end.
                                json.append(obj.toString()).append(",");
                            }else{
                                Logcat.I("---------上传第"+index+"-----个附件失败------");
                                uploadError++;
                                errorList.add(list.get(index));
                            }
                        }
                    } catch (JSONException e) {
                        // An unparsable response counts as a failure and adds no entry; the chain
                        // still moves on below.
                        e.printStackTrace();
                        uploadError++;
                        errorList.add(list.get(index));
                    }
                }else{
                    Logcat.I("---------上传第"+index+"-----个附件失败---返回json为空---");
                    uploadError++;
                    errorList.add(list.get(index));
                }
            }else{
                Logcat.I("---------上传第"+index+"-----个附件失败---response-not-Succeed---");
                uploadError++;
                errorList.add(list.get(index));
            }
            // Success and failure both reach this call, so the chain moves on either way.
            continueUpload(list,index);
        }

        /**
         * A transport failure counts as a failed upload, is queued for retry, and the chain
         * continues.
         */
        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("---------上传第"+index+"-----个附件失败---网络异常---"+response.getException().getMessage());
            uploadError++;
            errorList.add(list.get(index));
            continueUpload(list,index);
        }
    }

    /**
     * A TipDialog with no and yes choices. backListener finishes the activity unless the state is
     * 5005.
     */
    private void showBackDialog(){
        if(backDialog==null){
            String msg="所编辑的内容将丢失，确定取消吗？";
            backDialog=new TipDialog(this,backListener,17,msg,"否","是");
        }
        if(!backDialog.isShowing()){
            backDialog.show();
        }
    }

    /**
     * The system back key goes through the same confirmation as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    /**
     * A new dialog sized by duration is shown for each watermark run.
     */
    private void showMarkDialog() {
        markDialog = new MyProgressDialog(this, duration);
        markDialog.show();
    }

    private void dismissMark() {
        if (markDialog != null) {
            markDialog.disMyProgress();
        }
    }

    /**
     * Shows the watermark dialog and runs runnable on a new thread; handler then opens the cover
     * chooser.
     */
    private void addMark(){
        showMarkDialog();
        if(runnable!=null){
            handler.removeCallbacks(runnable);
        }
        new Thread(runnable).start();
    }

    /**
     * Receives the watermark result. 0 switches videoFile to the watermarked file at markPath, and
     * any other value keeps the recorded file. Either way the cover chooser opens with that file
     * and the mark dialog closes two seconds later.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            Logcat.I("-----handler------"+msg.what);
            File file=null;
            switch (msg.what){
                case 0:
                    Logcat.I("------添加水印成功-------");
                    file=new File(markPath);
                    if(videoFile!=null&&videoFile.exists()){
                    }
                    videoFile=file;
                    break;
                case 1:
                default:
                    Logcat.I("------添加水印失败-------");
                    file=videoFile;
                    break;
            }
            Intent mIntent=new Intent(CircleEditActivity.this,ChooseCoverActivity.class);
            mIntent.putExtra("videoFile",file);
            mIntent.putExtra("imgWidth",imgWidth);
            mIntent.putExtra("imgHeight",imgHeight);
            startActivityForResult(mIntent,20003);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissMark();
                }
            },2000);
        }
    };

    /**
     * Without a watermark, ret stays 1 and FFmpeg does not run, so the recorded file goes to the
     * cover chooser unchanged. With one, the video is re-encoded as H.264 at 750k and AAC at 64k,
     * at 15 fps and 22050 Hz audio, with the mark overlaid at the corner offsets, into a file
     * named by the start time.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            int ret=1;
            try {
                if (hasWaterMark) {
                    long startTime=System.currentTimeMillis();
                    Logcat.I("-----FFmpeg开始执行水印-----"+Utils.formatData(startTime));
                    markPath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoFile.getPath());
                    Bitmap bitmap = retriever.getFrameAtTime(0);
                    retriever.release();
                    int width = 0, height = 0;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    String overlay = "0:0";
                    if (width > 0 && height > 0) {
                        int x = 0, y = 0;
                        if (offsetX < 0) {
                            x = width - Math.abs(offsetX) - markWidth;
                        } else {
                            x = offsetX;
                        }
                        if (offsetY < 0) {
                            y = height - Math.abs(offsetY) - markHeight;
                        } else {
                            y = offsetY;
                        }
                        overlay = x + ":" + y;
                    }
                    // Unlike myRunnable, this pass uses the mark image at its own size and keeps
                    // the frame's resolution. faststart moves the MP4 index to the front of the
                    // file.
                    String alert = "movie='" + waterMarkPath + "' [logo]; [in][logo] overlay=" + overlay + " [out]";
                    String[] commond = new String[]{"ffmpeg", "-i", videoFile.getPath(), "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", alert, "-b:v",
                            "750k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", markPath};
                    ret = FFmpegNativeBridge.run(false, commond, markProgressListener);
                    Logcat.I("-----FFmpeg结束执行水印-----" + Utils.formatData(System.currentTimeMillis()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(ret);
        }
    };

    /**
     * Only rows currently laid out have a view, so a row that is off screen is not focused.
     */
    private void setFocus(int position){
        if(manager!=null){
            View view=manager.findViewByPosition(position);
            if(view!=null){
                EditText et=view.findViewById(R.id.circle_adapter_item_des);
                if(et!=null){
                    et.requestFocus();
                }
            }
        }
    }

    /**
     * 打开视频封面选择
     */
    private void setVideoThumb(boolean isSuccess){
        // Success opens the cover chooser with videoFile and closes the compression dialog two
        // seconds later. Failure clears the video state and closes the dialog at once.
        if(isSuccess){
            Intent mIntent=new Intent(this,ChooseCoverActivity.class);
            mIntent.putExtra("videoFile",videoFile);
            mIntent.putExtra("imgWidth",imgWidth);
            mIntent.putExtra("imgHeight",imgHeight);
            startActivityForResult(mIntent,20003);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismisscompress();
                }
            },2000);
        }else{//不成功则重置状态
            videoFile=null;
            albumFile=null;
            dismisscompress();
        }
    }

}
