/*
 * Builds and publishes a public submission from a form of title, content, channel, name, phone and
 * location, plus either up to maxImageCount images or videos. When publish is pressed, the fields
 * are checked and the attachments are uploaded one request at a time. Each upload's callback
 * starts the next one, and the returned ids are gathered into uploadedJson. After the last
 * attachment, the form and that JSON list are posted to the create endpoint. Failed uploads are
 * collected and can be retried through the tip dialog, and every dialog outcome is routed by the
 * dialogId given to showTip. A video picked from the album is compressed with FFmpeg on a worker
 * thread, and the result is passed back to compressHandler for size checks before it is added.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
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
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.Md5Util;
import cn.pelbedex.xczxapp.utils.PictureHelper;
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

public class AddMSActivity extends BaseActivity {

    /**
     * mediaList is the selection shown in the grid and uploaded on publish. failedMediaList
     * gathers the items that failed in the current upload pass. retryMediaList holds a copy of
     * those failures, so that failedMediaList can be cleared and refilled while the copy is being
     * uploaded again.
     */
    private List<LocalMedia> mediaList,//媒体资源合集
            failedMediaList,//上传失败该资源的合集
            retryMediaList;//需要重新上传的合集
    /**
     * Built in initView over the same mediaList reference, and refreshed through updateMedias
     * after each change to the list.
     */
    private GridImageAdapter imageAdapter;

    private ActionSheetDialog imageSourceDialog,//图片选择方式对话框
            videoSourceDialog;//视频选择方式对话框

    private List<String> imageSourceItems,//图片选择方式集合
            videoSourceItems;//视频选择方式集合

    private TextView imageTab,//图片/视频切换标签
            videoTab,
            channelText,//选择区域的文本
            tipsText;//提示信息

    private NestedScrollView scrollView;//滚动视图

    private MyEditText titleEdit,//标题编辑框
            contentEdit,//内容编辑框
            locationEdit;//地址编辑框
    private EditText nameEdit,//姓名编辑框
            telEdit;//联系方式编辑框

    private RecyclerView mediaRecycler;//显示资源的容器
    private LinearLayout typeLayout,//分类的布局
            userLayout;//用户信息布局

    private TipDialog tipDialog;//提示对话框
    private String switchTitle,
            switchMessage;

    private UserInfo userInfo;

    private String[] locationArray;//定位信息

    private String userName = "",
            realName = "",
            phone,
            localSn,//本机唯一标识
            updateKey,
            checkCode,//校验码
            sign,//用户签名

    city,
            district;

    private String userId;//用户id

    private ConfigureBean configure;//配置文件对象

    /**
     * mediaMode is 12 for images and 16 for video. It picks the source sheet and the upload
     * branch, and it is also sent as Col2/col2. lastIndex is the index of the last item in the
     * list being uploaded: the upload chain stops when order reaches it, and the progress total is
     * lastIndex + 1. A selectedChannelIndex of -1 means no channel has been picked yet.
     */
    private int mediaMode = 12,//选择资源的类型
            maxImageCount = 9,//图片选择最大数量
            uploadedCount = 0,//已经上传成功的资源数量
            failedCount = 0,//上传失败的资源数量
            lastIndex = 0,
            selectedChannelIndex = -1;//选择的频道所在集合中的索引位置


    /**
     * Fixed values sent with every attachment upload and copied into each attachment record as
     * DocumentNewsId and SiteId.
     */
    private String documentNewsId = "0",
            siteId = "11",
            syndataType = "1";

    /**
     * Each successful upload appends one JSON object followed by a comma, for example {..},{..},.
     * submitPublish removes the trailing comma and wraps the text in brackets. The buffer is
     * emptied only by the dialog 13 path, so records kept from earlier passes of a retry are still
     * submitted.
     */
    private StringBuffer uploadedJson = new StringBuffer();//用于保存已经上传完成的附件json
    private String title, content, address;//标题、内容和地址

    /**
     * channelAid starts at -1, which the publish check reads as "no category chosen". All three
     * ids are copied from the picked ChannelBean and sent as the P, A and C query parameters of
     * the submit URL.
     */
    private int channelPid, channelAid = -1, channelCid;//频道id，作为上传的地址
    private ChannelPickerDialog channelDialog;//频道选择滚轮
    private List<ChannelBean> channelList;//频道合集

    private SubProgress uploadProgress;//上传过程显示的进度对话框
    private CompressProgressDialog compressDialog;//视频压缩进度
    private String videoPath, compressedVideoPath;//视频地址和压缩后视频地址
    private long videoDuration;//视频时长

    /**
     * Limits are in megabytes and are compared with byte counts after multiplying by 1048576. If
     * the configuration supplies no upload settings, both stay 0, so any file size is at least the
     * limit and every checked video takes the max-size path.
     */
    private int maxSizeMb = 0, warningSizeMb = 0;//允许的最大视频大小和提示大小
    private String maxSizeMsg = "", warningSizeMsg = "";

    /**
     * Position 0 opens the camera and position 1 opens the album. The album picker is offered only
     * the remaining capacity; for example, with 3 images already chosen it gets 9 - 3 = 6.
     */
    private ActionSheetDialog.OptionItemListener imageSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍照
                    PictureHelper.getInstance().openCamera2(AddMSActivity.this, SelectMimeType.ofImage(), 60, PictureConfig.CHOOSE_REQUEST);
                    break;
                case 1://相册
                    openMediaPicker(SelectMimeType.ofImage(),//图片
                            maxImageCount - mediaList.size(),//可选数量
                            true, //多选
                            PictureConfig.CHOOSE_REQUEST);//选择请求
                    break;
            }

        }
    };

    /**
     * Position 0 starts RecordVideoActivity with request 801, whose result returns a File extra
     * named "file" that is added without compression. Position 1 opens a single-select video
     * picker with request 701, and the chosen video is size-checked and compressed before it is
     * added.
     */
    private ActionSheetDialog.OptionItemListener videoSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍摄视频
                    Intent intent = new Intent(AddMSActivity.this, RecordVideoActivity.class);
                    startActivityForResult(intent, 801);
                    break;
                case 1://选择相册
                    //相册选择视频
                    openMediaPicker(SelectMimeType.ofVideo(),//视频
                            maxImageCount - mediaList.size(),//可选数量
                            false,//单选
                            701);//选择请求
                    break;
            }
        }
    };

    /**
     * The dialog is closed first, then the action is chosen from the button pressed and the
     * dialogId given to showTip. Cancel does something only for id 12. For id 15 (video over the
     * maximum) no OK case exists, so the dialog just closes and the video is not added.
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int dialogId) {
            tipDialog.close();
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:
                    // Cancelling the retry prompt finishes without submitting, so the attachments
                    // that did upload in this session are never sent with a form.
                    if (dialogId == 12) {//已有部分文件上传成功，点击取消按钮
                        //直接退出
                        uploadedCount = 0;
                        failedCount = 0;
                        failedMediaList.clear();
                        finish();
                    }
                    break;
                case R.id.dialog_tip_ok:
                    switch (dialogId) {
                        case 12://重新上传失败的附件
                            //开始进行循环上传附件，从第0个开始上传
                            uploadedCount = 0;
                            failedCount = 0;
                            if (retryMediaList != null && retryMediaList.size() > 0) {
                                lastIndex = retryMediaList.size() - 1;
                            }
                            showUploadProgress();
                            // Passing retryMediaList as the list means the failures of this pass
                            // are read from it by index and queued again in failedMediaList.
                            uploadMedia(0, retryMediaList);
                            break;
                        // After a failed submission, the counters, failures and collected records
                        // are cleared. The next press of publish then uploads all of mediaList
                        // again from scratch, without mixing in records from the earlier attempt.
                        case 13://提交失败或者上传结果格式错误
                            //重置部分数据
                            failedCount = 0;
                            uploadedCount = 0;
                            if (failedMediaList != null && failedMediaList.size() > 0) {
                                failedMediaList.clear();
                            }
                            uploadedJson.setLength(0);
                            break;
                        case 14://提交完成
                            finish();
                            break;
                        // Dialog 16 warns that the compressed video is above the warning size but
                        // under the maximum; confirming adds it anyway.
                        case 16:
                            addCompressedVideo();
                            break;
                        // Confirming a tab switch restyles both tabs and clears the current
                        // selection. This also happens when the tapped tab is already the active
                        // mode, because the click always asks first.
                        case 23://切换到图片
                            mediaMode = 12;
                            tipsText.setText("最多上传" + maxImageCount + "张图片");
                            imageTab.setBackgroundColor
                                    (ContextCompat.getColor(AddMSActivity.this, R.color.publish_tab_bg));
                            imageTab.setTextColor(ContextCompat.getColor(AddMSActivity.this, R.color.white));
                            videoTab.setBackgroundColor(ContextCompat.getColor(AddMSActivity.this, R.color.white));
                            videoTab.setTextColor(ContextCompat.getColor(AddMSActivity.this, R.color.publish_tab_bg));
                            //重置数据
                            resetSelection();
                            break;
                        case 24://切换到视频
                            mediaMode = 16;
                            tipsText.setText("最长可拍摄1分钟视频");
                            videoTab.setBackgroundColor
                                    (ContextCompat.getColor(AddMSActivity.this, R.color.publish_tab_bg));
                            videoTab.setTextColor(ContextCompat.getColor(AddMSActivity.this, R.color.white));
                            imageTab.setBackgroundColor(ContextCompat.getColor(AddMSActivity.this, R.color.white));
                            imageTab.setTextColor(ContextCompat.getColor(AddMSActivity.this, R.color.publish_tab_bg));
                            resetSelection();
                            break;
                    }
                    break;
            }
        }
    };

    //RecyclerView中的添加按钮点击后回调
    private AdapterActionListener gridAddListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (mediaMode == 12) {//image
                if (!imageSourceDialog.isShowing()) {
                    imageSourceDialog.show();
                }
            } else if (mediaMode == 16) {//video
                if (!videoSourceDialog.isShowing()) {
                    videoSourceDialog.show();
                }
            }
        }
    };

    /**
     * The three channel ids are copied only when the position changes. The picker is dismissed and
     * nulled after every choice, so the next tap on the type layout builds a fresh picker that is
     * preselected at selectedChannelIndex.
     */
    private ChannelSelectListener channelPickListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            if (selectedChannelIndex != position) {
                selectedChannelIndex = position;
                ChannelBean selectedBean = channelList.get(position);
                channelText.setText(selectedBean.getChannelName());
                channelAid = selectedBean.getAID();
                channelPid = selectedBean.getPID();
                channelCid = selectedBean.getCID();
                channelDialog.setSelection(selectedChannelIndex);
            }
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
                channelDialog = null;
            }
        }
    };

    /**
     * Runs on the worker thread started by startVideoCompress. It writes to a newly named .mp4 in
     * the configured save path, and it reads the first frame only to learn the video's width and
     * height.
     */
    private Runnable compressRunnable = new Runnable() {
        @Override
        public void run() {
            compressedVideoPath = AppConfig.getInstance().savePath + File.separator + FileNameUtils.generateName() + ".mp4";
            int width = 0, height = 0;
            // The retriever is released in finally even if setDataSource or the frame grab throws.
            // Any failure leaves width and height at 0, which selects the fallback command below.
            MediaMetadataRetriever retriever = null;
            try {
                //获取视频宽和高
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime(0);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String[] cmd;
            // The longer side is capped at 640 and the other side is scaled by the same ratio;
            // multiplying before dividing keeps integer precision. For example, 1920x1080 gives
            // 640 * 1080 / 1920 = 360, which is passed through checkSizeValue, so the scale is
            // 640x360. Videos whose longer side is already at most 640 keep their own size.
            if (width > 0 && height > 0) {
                if (width > height) {//宽长
                    if (width > 640) {
                        height = 640 * height / width;
                        height = FFmpegUtils.checkSizeValue(height);
                        width = 640;
                    }
                } else {//高长
                    if (height > 640) {
                        width = 640 * width / height;
                        width = FFmpegUtils.checkSizeValue(width);
                        height = 640;
                    }
                }
                String scale = width + "x" + height;
                cmd = new String[]{"ffmpeg",
                        "-i", videoPath,//输入文件
                        "-y",//覆盖输出文件
                        "-c:v", "libx264",//视频编码器H264
                        "-c:a", "aac",//音频编码器aac
                        "-s", scale,//视频尺寸
                        "-b:v", "500k",//视频码率
                        "-b:a", "64k",//音频码率
                        "-r", "15",//帧速率
                        "-ar", "22050",//音频采样率22050Hz
                        "-movflags", "faststart",    //把索引信息移到文件开头
                        compressedVideoPath
                };
            } else {
                // When no dimensions could be read, the FFmpeg scale filter sets the height to 640
                // and derives the width itself.
                cmd = new String[]{"ffmpeg",
                        "-i", videoPath,//输入文件
                        "-y",//覆盖输出文件
                        "-c:v", "libx264",//视频编码器H264
                        "-c:a", "aac",//音频编码器aac
                        "-vf", "scale=-2:640",//高度640，-2表示宽度自动计算
                        "-b:v", "500k",//视频码率
                        "-b:a", "64k",//音频码率
                        "-r", "15",//帧速率
                        "-ar", "22050",//音频采样率22050Hz
                        "-movflags", "faststart",    //把索引信息移到文件开头
                        compressedVideoPath
                };
            }
            // Blocks this worker thread until FFmpeg finishes. The return code is then sent as the
            // message's what, so the size checks and dialog changes run in compressHandler rather
            // than on this thread.
            int code = FFmpegNativeBridge.run(false,
                    cmd,//命令数组
                    ffmpegListener);//进度回调函数
            //完成后发送信息
            compressHandler.sendEmptyMessage(code);
        }
    };

    /**
     * Checks compressDialog for null because the handler nulls it once compression ends.
     */
    private FFmpegProgressListener ffmpegListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            if (compressDialog != null) {
                compressDialog.setProgress(progress);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor while the activity instance is built, so
     * messages are handled on the main thread. A destroyed activity is skipped. what 0 is treated
     * as success and 1 as failure; any other code only closes the progress dialog.
     */
    private Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case 0://压缩成功
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        long currentSize = FileUtils.getFileSize(new File(compressedVideoPath));
                        // For example, with a 50 MB maximum and a 20 MB warning, a 30 MB result
                        // (31,457,280 bytes) falls between 20,971,520 and 52,428,800 and shows tip
                        // 16. At 52,428,800 bytes or more it shows tip 15 and is dropped, and
                        // below the warning it is added straight away.
                        if (currentSize >= maxSizeMb * 1048576L) {
                            //超出最大限制
                            showTip(null, maxSizeMsg, 15);
                            break;
                        }
                        if (currentSize < maxSizeMb * 1048576L && currentSize >= warningSizeMb * 1048576L) {
                            showTip(null, warningSizeMsg, 16);
                            break;
                        }
                        addCompressedVideo();
                    }
                    break;
                case 1://失败
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_xw;
    }


    /**
     * Must run before anything touches mediaList or the dialogs; initView calls it first. The tip
     * dialog is bound to dialogListener, which handles every dialogId used in this activity.
     */
    private void prepareData() {
        mediaList = new ArrayList<>();
        failedMediaList = new ArrayList<>();

        switchTitle = "请确认是否要切换";
        switchMessage = "切换模式后，您当前选择的附件将会清除";

        //初始化对话框
        tipDialog = new TipDialog(this, dialogListener);
        //初始化选择图片选项集合
        imageSourceItems = new ArrayList<>();
        imageSourceItems.add("拍照");//拍照
        imageSourceItems.add("相册");//相册

        imageSourceDialog = new ActionSheetDialog(this,
                R.style.transparentFrameWindowStyle,
                imageSourceListener,
                imageSourceItems);

        //初始化选择视频选项集合
        videoSourceItems = new ArrayList<>();
        videoSourceItems.add("拍摄");
        videoSourceItems.add("选择视频文件");
        videoSourceDialog = new ActionSheetDialog(this,
                R.style.transparentFrameWindowStyle,
                videoSourceListener,
                videoSourceItems);
    }


    /**
     * 重置选择的文件
     */
    private void resetSelection() {
        uploadedCount = 0;
        failedCount = 0;
        if (mediaList != null && mediaList.size() > 0) {
            mediaList.clear();
        }
        if (failedMediaList != null && failedMediaList.size() > 0) {
            failedMediaList.clear();
        }
        //更新gridView
        imageAdapter.updateMedias(mediaList, mediaMode);
    }

    /**
     * 提示对话框
     *
     * @param title
     * @param message
     * @param dialogId
     */
    private void showTip(CharSequence title, CharSequence message, int dialogId) {
        if (tipDialog != null) {
            tipDialog.reset();
            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(message);
            tipDialog.show(dialogId);
        }
    }

    /**
     * Reads the channels, upload limits and update key from the application configuration, then
     * derives the check code. The device id is prefixed with the update key when one exists, run
     * through the native getCheckCode, and then hashed with Md5Util; the result is sent as
     * checkcode on submit.
     */
    @Override
    protected void initView() {
        prepareData();
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            //获取频道信息
            channelList = configure.getWenzhengChannels();
            //获取上传视频的最大限制
            UploadBean uploadBean = configure.getUploadBean();
            if (uploadBean != null) {
                maxSizeMb = uploadBean.getMaxSize();
                warningSizeMb = uploadBean.getWarningSize();
                maxSizeMsg = uploadBean.getMaxsizeMsg();
                warningSizeMsg = uploadBean.getWarningsizeMsg();
            }
            //获取升级信息
            UpdateBean updateBean = configure.getUpdateBean();
            if (updateBean != null) {
                updateKey = updateBean.getKey();
            }
        }

        //获取本机唯一标识
        localSn = DeviceUtils.getDeviceId(this);
        String key = localSn;
        if (!TextUtils.isEmpty(updateKey)) {
            key = updateKey + localSn;
        }
        //通过加密的sn，作为校验码
        checkCode = FFmpegNativeBridge.getCheckCode(key);
        checkCode = Md5Util.md5(checkCode);

        //获取用户信息
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            phone = userInfo.getPhone();
            userId = userInfo.getUserID();
            sign = userInfo.getSign();
        }
        setCommonTitle("民声");
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        imageTab = (TextView) findViewById(R.id.activity_add_image_tv);
        videoTab = (TextView) findViewById(R.id.activity_add_video_tv);
        titleEdit = (MyEditText) findViewById(R.id.activity_add_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_content);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_location);
        mediaRecycler = (RecyclerView) findViewById(R.id.activity_add_recyclerView);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_type_layout);
        channelText = (TextView) findViewById(R.id.activity_add_type);
        tipsText = (TextView) findViewById(R.id.activity_add_tips);
        userLayout = (LinearLayout) findViewById(R.id.activity_add_user_layout);
        nameEdit = (EditText) findViewById(R.id.activity_add_name);
        telEdit = (EditText) findViewById(R.id.activity_add_tel);
        userLayout.setVisibility(View.VISIBLE);
        nameEdit.setText(realName);
        telEdit.setText(phone);
        tipsText.setText("最多上传" + maxImageCount + "张图片");
        typeLayout.setOnClickListener(this);
        //设置gridView相关
        FullyGridLayoutManager manager = new FullyGridLayoutManager(AddMSActivity.this, 4);
        mediaRecycler.setNestedScrollingEnabled(false);
        mediaRecycler.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(AddMSActivity.this, mediaList, mediaMode);
        mediaRecycler.setAdapter(imageAdapter);
        imageAdapter.setAddListener(gridAddListener);

        //初始化选中状态
        mediaMode = 12;
        imageTab.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
        imageTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        videoTab.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        videoTab.setTextColor(ContextCompat.getColor(this, R.color.publish_tab_bg));

        imageTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        //设置默认定位地址
        locationArray = UserUtils.getLocation(this);
        // The array is read as address at index 0, district at index 1 and city at index 2.
        // district and city are later joined into the f_String40 field.
        if (locationArray != null && locationArray.length > 0) {
            address = locationArray[0];
            district = locationArray[1];
            city = locationArray[2];
            locationEdit.setText(address);
        } else {
            locationEdit.setText("定位失败");
        }

        //处理键盘问题，监听键盘高度，防止输入框被键盘挡住
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                int bottomkeyboardHeight = screenHeight - rect.bottom;
                LinearLayout.LayoutParams layoutParams
                        = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (layoutParams.bottomMargin != bottomkeyboardHeight) {
                    layoutParams.setMargins(0, 0, 0, bottomkeyboardHeight);
                    scrollView.requestLayout();
                }
            }
        });

    }

    //打开资源选择框
    private void openMediaPicker(final int type,//图片或视频
                                 int size,//可选数量
                                 boolean multi,//多选或单选
                                 final int requestCode) {

        // The request code comes back in onActivityResult: CHOOSE_REQUEST for images and 701 for
        // videos.
        PictureHelper.getInstance().openGallery2(AddMSActivity.this, type, size, maxSizeMb, multi, requestCode);
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.activity_add_image_tv://图片
                showTip(switchTitle, switchMessage, 23);
                break;
            case R.id.activity_add_video_tv://视频
                showTip(switchTitle, switchMessage, 24);
                break;
            case R.id.activity_add_type_layout:
                if (channelList != null && channelList.size() > 0) {
                    if (channelDialog == null) {
                        //创建对话框
                        channelDialog = new ChannelPickerDialog<>(this, channelList, channelPickListener);
                        channelDialog.setSelection(selectedChannelIndex);
                    }
                    channelDialog.show();
                }
                break;
            // The fields are copied into members first, because submitPublish reads them there.
            // The checks run in the order title, content, category, name, phone; the first one
            // missing shows a toast and stops. With no attachments, lastIndex keeps its old value,
            // and uploadMedia goes straight to submitPublish.
            case R.id.common_toolbar_right:
                //首先读取输入，然后检查必填项，再上传附件，最后再进行提交信息
                if (mediaList != null) {
                    LogUtils.d("-------附件个数---------" + mediaList.size());
                }
                title = titleEdit.getText().toString();
                content = contentEdit.getText().toString();
                address = locationEdit.getText().toString();
                realName = nameEdit.getText().toString();
                phone = telEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    CustomToast.INSTANCE.show("请输入标题");
                    titleEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(content)) {
                    CustomToast.INSTANCE.show("请输入内容");
                    contentEdit.requestFocus();
                    break;
                }
                if (channelAid < 0) {
                    CustomToast.INSTANCE.show("请选择一个分类");
                    break;
                }
                if (TextUtils.isEmpty(realName)) {
                    CustomToast.INSTANCE.show("请输入姓名");
                    nameEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.INSTANCE.show("请输入联系方式");
                    telEdit.requestFocus();
                    break;
                }
                if (mediaList != null && mediaList.size() > 0) {
                    lastIndex = mediaList.size() - 1;
                }
                //开始进行循环上传附件，从第0个开始上传
                showUploadProgress();
                uploadMedia(0, mediaList);
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. Picked images are appended as they are. A picked video is checked
     * against the raw size limit before compression, while a recorded video (801) is added
     * directly together with a thumbnail saved to disk.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://选择了图片
                    LogUtils.d("-----图片选择结果回调------");
                    List<LocalMedia> selection = PictureSelector.obtainSelectorList(intent);
                    if (selection != null && selection.size() > 0) {
                        mediaList.addAll(selection);
                        imageAdapter.updateMedias(mediaList, mediaMode);
                    }

                    break;
                case 701://选择了视频
                    LogUtils.d("-----视频选择结果回调------");
                    List<LocalMedia> videos = PictureSelector.obtainSelectorList(intent);
                    if (videos != null && videos.size() > 0) {
                        LocalMedia media = videos.get(0);
                        if (media != null) {
                            videoPath = media.getPath();
                            long fileSize = FileUtils.getFileSize(new File(videoPath));
                            // The duration is read in milliseconds and converted to whole seconds,
                            // for example 45,300 becomes 45. It sizes the compression progress
                            // dialog.
                            videoDuration = media.getDuration() / 1000;
                            LogUtils.d("------视频地址------"
                                    + videoPath
                                    + "---文件时长："
                                    + videoDuration);
                            // A raw file at or over the maximum is rejected here, before any
                            // compression. Smaller files are compressed and checked again in
                            // compressHandler.
                            if (fileSize >= maxSizeMb * 1048576L) {
                                //超出最大限制
                                showTip(null, maxSizeMsg, 15);
                            } else {
                                startVideoCompress();
                            }
                        }
                    }
                    break;
                case 801://拍视频
                    File videoFile = (File) intent.getSerializableExtra("file");
                    LocalMedia media = new LocalMedia();
                    media.setPath(videoFile.toString());
                    Bitmap first = StringUtils.getVideoFrame(videoFile.toString());
                    if (first != null) {
                        //将缩略图写入磁盘并记录地址，用于上传
                        String filePath = ImageUtils.saveBitmap("XCZX", first);
                        media.setVideoThumbnailPath(filePath);
                    }
                    mediaList.add(media);
                    imageAdapter.updateMedias(mediaList, mediaMode);
                    break;
            }

        }
    }

    /**
     * An existing progress dialog is reused, so the duration passed when it was created stays in
     * effect until dismissCompressDialog nulls it. Each call starts compressRunnable on a new
     * thread.
     */
    private void startVideoCompress() {
        if (compressDialog == null) {
            compressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        compressDialog.show();
        if (compressRunnable != null) {
            compressHandler.removeCallbacks(compressRunnable);
        }
        new Thread(compressRunnable).start();
    }

    private void dismissCompressDialog() {
        if (compressDialog != null) {
            compressDialog.close();
            compressDialog = null;
        }
    }

    /**
     * 将压缩后的小视频添加到队列
     */
    private void addCompressedVideo() {
        LocalMedia newMedia = new LocalMedia();
        newMedia.setPath(compressedVideoPath);
        Bitmap newFirst = StringUtils.getVideoFrame(compressedVideoPath);
        if (newFirst != null) {
            //将缩略图写入磁盘并记录地址，用于上传
            String filePath = ImageUtils.saveBitmap("XCZX", newFirst);
            newMedia.setVideoThumbnailPath(filePath);
        }
        mediaList.add(newMedia);
        imageAdapter.updateMedias(mediaList, mediaMode);
    }


    /**
     * 显示上传资源的进度
     */
    private void showUploadProgress() {
        if (uploadProgress == null) {
            uploadProgress = new SubProgress(AddMSActivity.this, lastIndex + 1);
        }
        uploadProgress.show();
    }

    private void dismissUploadProgress() {
        if (uploadProgress != null) {
            uploadProgress.close();
            uploadProgress = null;
        }
    }


    /**
     * 递归上传
     *
     * @param order 当前需要上传的附件的顺序
     */
    private void uploadMedia(final int order, final List<LocalMedia> mediaList) {
        //先判断是否有附件，上传附件
        if (mediaList != null && mediaList.size() > 0) {
            LocalMedia media = mediaList.get(order);
            int width = media.getWidth();
            int height = media.getHeight();
            String mediaPath = media.getPath();
            // The media's custom data is sent as col1, and it is also copied into the attachment
            // record as Col1.
            final String col1 = media.getCustomData();//该附件作为col1
            File mediaFile;
            String fileApi = "https://api.news.example/apc/server/appfileupload.php";
            HttpRequest request = new HttpRequest(fileApi, RequestMethod.POST);
            request.add("siteid", siteId);
            request.add("syndata", syndataType);
            request.add("col1", col1);
            request.add("bigfiletype", "0");
            switch (mediaMode) {//当前上传的什么类型的文件
                case 12://图片
                    // GIFs are sent untouched. Other images are decoded within bounds that bring
                    // the shorter side to 900 when it is over 900. For example, 4000x3000 gives
                    // maxW = 4000 * 900 / 3000 = 1200 and maxH = 900, and a square image gets
                    // 900x900. The scaled bitmap is saved as a new file, and if decoding returns
                    // null no file is attached.
                    if (mediaPath.endsWith(".gif")) {
                        mediaFile = new File(mediaPath);
                    } else {
                        int min = height < width ? height : width;
                        if (min > 900) {//需要压缩
                            int maxW = 900, maxH = 900;
                            if (width > height) {//宽长
                                maxW = width * 900 / height;
                                maxH = 900;

                            } else if (width < height) {//高长
                                maxW = 900;
                                maxH = height * 900 / width;
                            }
                            Bitmap tempBitmap = BitmapUtils.decodeScaled(mediaPath, maxW, maxH);
                            if (tempBitmap != null) {
                                //写入本地磁盘，重新获得地址
                                String localPath = ImageUtils.saveBitmap("XCZX", tempBitmap);
                                mediaFile = new File(localPath);
                            } else {
                                mediaFile = null;
                            }
                        } else {
                            mediaFile = new File(mediaPath);
                        }
                    }
                    FileBinary binary = mediaFile != null ? new FileBinary(mediaFile) : null;
                    request.add("file", binary);
                    break;
                // A video is sent with its thumbnail file when one was saved at the time it was
                // added. Videos whose first frame could not be read are sent without a thumbnail.
                case 16://视频
                    mediaFile = new File(mediaPath);
                    FileBinary videoBinary = new FileBinary(mediaFile);
                    request.add("file", videoBinary);
                    //添加第一帧图片
                    String thumb = media.getVideoThumbnailPath();//视频缩略图在添加视频时生成并赋值给该视频对象
                    if (!TextUtils.isEmpty(thumb)) {
                        FileBinary firstBinary = new FileBinary(new File(thumb));
                        request.add("thumbnail", firstBinary);
                    }
                    break;
            }

            // An upload counts as done only when the HTTP call succeeded, the body is not empty
            // and the JSON code is "yes". Each other outcome adds to failedCount and records the
            // item. Either way the chain continues through uploadNextOrSubmit, so one failure does
            // not stop the remaining uploads.
            HttpCallback<String> callback = new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String uploadedResult = response.getResult();
                        if (!TextUtils.isEmpty(uploadedResult)) {
                            LogUtils.d("---------附件-" + mediaMode + ",----上传结果：" + uploadedResult);
                            String uploadedId;
                            try {
                                JSONObject resultObj = new JSONObject(uploadedResult);
                                String code = resultObj.getString("code");
                                String msg = "";
                                if (resultObj.has("msg")) {
                                    msg = resultObj.getString("msg");
                                }
                                if ("yes".equals(code)) {
                                    JSONObject back = resultObj.getJSONObject("data_back");
                                    uploadedId = back.getString("uploadileid");
                                    //拼接json作为参数
                                    JSONObject uploadedJSObj = new JSONObject();
                                    uploadedJSObj.put("ID", uploadedId);
                                    uploadedJSObj.put("DocumentNewsId", documentNewsId);
                                    uploadedJSObj.put("SiteId", siteId);
                                    uploadedJSObj.put("Col1", col1);
                                    uploadedJSObj.put("Col2", mediaMode);
                                    // The progress is set before the counter is incremented, so
                                    // the second success out of three shows 2 of 3.
                                    if (uploadProgress != null) {
                                        uploadProgress.setProgress(uploadedCount + 1, lastIndex + 1);
                                    }
                                    uploadedJson.append(uploadedJSObj.toString()).append(",");
                                    uploadedCount++;
                                } else {
                                    failedCount++;
                                    LogUtils.d("--上传第" + (order + 1)
                                            + "个附件失败,code=" + code + "msg="
                                            + msg);
                                    // The item is recorded from the list being uploaded in this
                                    // pass, so it may come from mediaList or from retryMediaList.
                                    failedMediaList.add(mediaList.get(order));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failedCount++;
                                LogUtils.d("--上传第" + (order + 1)
                                        + "个附件失败,JSONException=" + e.getMessage());
                                failedMediaList.add(mediaList.get(order));
                            }

                        } else {
                            failedCount++;
                            LogUtils.d("--上传第" + (order + 1) + "个附件失败,result=" + uploadedResult);
                            failedMediaList.add(mediaList.get(order));
                        }
                    } else {
                        failedCount++;
                        LogUtils.d("--上传第" + (order + 1) + "个附件失败,failed=" + response.getError());
                        failedMediaList.add(mediaList.get(order));
                    }
                    //判断是否还有附件，进行进一步操作
                    uploadNextOrSubmit(order, mediaList);
                }
            };
            request(request, false, callback);
        } else {
            submitPublish();
        }

    }

    /**
     * 根据是否还有需要上传的附件，判断是进行下次附件上传还是开始最终提交
     *
     * @param order
     * @param mediaList
     */
    private void uploadNextOrSubmit(final int order, final List<LocalMedia> mediaList) {
        if (order < lastIndex) {
            int nextOrder = order + 1;
            LogUtils.d("----续传第" + (nextOrder + 1) + "个附件");
            uploadMedia(nextOrder, mediaList);
        } else {
            //首先判断是否有上传失败的情况
            if (failedMediaList != null && failedMediaList.size() > 0) {
                //存在的话，就对话框提示是否继续进行重新上传
                if (retryMediaList == null) {
                    // Clearing retryMediaList here is fine even when it is the list just uploaded,
                    // because the pass has ended and no more of its indices are read.
                    retryMediaList = new ArrayList<>();
                } else {
                    retryMediaList.clear();
                }
                retryMediaList.addAll(failedMediaList);
                //提示是否需要重新上传，点击确定后重新上传此集合中的附件
                failedMediaList.clear();
                lastIndex = retryMediaList.size() - 1;
                dismissUploadProgress();
                String tipMsg = "附件上传成功" + uploadedCount + "个，失败" + failedCount + "个，是否需要重新上传失败附件？";
                showTip(null, tipMsg, 12);
            } else {
                LogUtils.d("------附件上传完成--------");
                submitPublish();
            }
        }
    }

    /**
     * 提交
     */
    private void submitPublish() {
        StringBuilder builder = new StringBuilder("https://api.news.example/view/?act=api&m=create");
        builder.append("&P=").append(channelPid);
        builder.append("&A=").append(channelAid);
        builder.append("&C=").append(channelCid);

        String publishApi = builder.toString();
        HttpRequest request = new HttpRequest(publishApi, RequestMethod.POST);
        //添加请求参数
        request.add("f_MainTitle", title);
        request.add("f_HtmlCont", content);
        request.add("f_Int1", userId);
        request.add("f_UserName", userName);
        request.add("f_TrueName", realName);
        request.add("f_Phone", phone);
        request.add("f_String40", district + "," + city);
        request.add("f_Address", address);
        request.add("bigfiletype", "0");
        request.add("col2", mediaMode);//12：图片， 16：视频
        request.add("sign", sign);
        request.add("LocalSN", localSn);
        request.add("checkcode", checkCode);

        String bigFileJson = uploadedJson.toString();
        if (bigFileJson != null && !TextUtils.isEmpty(bigFileJson)) {
            bigFileJson = "[" + (bigFileJson.endsWith(",")
                    ? bigFileJson.substring(0, bigFileJson.length() - 1)
                    : bigFileJson) + "]";
        } else {
            bigFileJson = "";
        }

        bigFileJson = StringUtils.encode(bigFileJson);

        request.add("bigfiles", bigFileJson);

        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The upload progress dialog is closed on every outcome before the tip is shown. A
                // "yes" code deletes the picker cache and shows tip 14, whose OK finishes the
                // activity. All failures show tip 13, which resets the upload state so the user
                // can publish again.
                dismissUploadProgress();
                if (response.isSucceed()) {
                    String result = response.getResult();
                    LogUtils.d("------提交返回结果-------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseCode code = BaseCode.fromJson(result, BaseCode.class);
                        if (code != null) {
                            String resultCode = code.getCode();
                            String msg = code.getMsg();
                            if ("yes".equals(resultCode)) {
                                //清空缓存
                                PictureFileUtils.deleteAllCacheDirFile(AddMSActivity.this);
                                showTip(null,
                                        "请等待管理人员审核，您可以到个人中心查看自己发表过的内容。",
                                        14);
                            } else {
                                showTip(null, msg, 13);
                            }
                        } else {
                            String tip = "提交失败，请重试~";
                            showTip(null, tip, 13);
                        }
                    } else {
                        String tip = "提交失败，请重试~";
                        showTip(null, tip, 13);
                    }
                } else {
                    String tip = response.getError();
                    showTip(null, tip, 13);
                }
            }
        };
        request(request, false, callback);
    }
}
