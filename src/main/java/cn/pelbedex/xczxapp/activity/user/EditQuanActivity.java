/*
 * Lets the user edit an existing circle post. It loads the post's title, text and ordered
 * attachment list from the server, then lets the user add, delete, reorder and restyle text,
 * image, audio and video items held in quanBeans. Picked videos are compressed and non-mp3 audio
 * is converted by ffmpeg on a worker thread, and a Handler brings the result back to the main
 * thread. New audio and video items then arrive as CircleAttachmentEntiy events on the default
 * EventBus. Publishing walks the list one index at a time: items without a server id are uploaded
 * and the rest are serialized, all into the shared jsonBuilder, and the bracketed list is then
 * submitted with a retry round offered for failed uploads. One TipDialog, tagged with an integer
 * that picks the follow-up action, handles every confirmation.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.adapter.QuanAdapter;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.FontAttribute;
import cn.pelbedex.xczxapp.bean.MyAttributes;
import cn.pelbedex.xczxapp.bean.OpenPageData;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.bean.CircleTypeEntiy;
import cn.pelbedex.xczxapp.bean.UpdateBean;
import cn.pelbedex.xczxapp.bean.UploadAttachmentsBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.event.PublishSuccessEvent;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.listener.FocusChangeListener;
import cn.pelbedex.xczxapp.listener.ItemActionListener;
import cn.pelbedex.xczxapp.listener.ColorpickerListener;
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
import cn.pelbedex.xczxapp.utils.KeybordTool;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.ChannelPickerDialog;
import cn.pelbedex.xczxapp.widget.Colorpicker;
import cn.pelbedex.xczxapp.view.CompressProgressDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.view.SubProgress;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑圈子帖子
 */
public class EditQuanActivity extends BaseActivity {

    //帖的标题和内容
    private String quanTitle, quanContent;
    /**
     * Starts as the id passed in the page data, is replaced by the id in the detail response, and
     * is sent as "id" both when the detail is loaded and when the edit is submitted.
     */
    private String quanId;
    private UserInfo userInfo;
    private String sign;
    /**
     * localSn is the device serial, sent as LocalSN. checkCode is computed in initViews as the MD5
     * of FFmpegNativeBridge.getCheckCode applied to the serial, with updateKey put in front of the
     * serial when the app configuration supplies one.
     */
    private String localSn, checkCode, updateKey;
    private LinearLayout quanTypeLayout;
    private TextView quanListView;
    private MyEditText titleEdit, contentEdit;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private ImageView helpView, textButton, imageButton, audioButton, videoButton, fontButton, colorButton;
    //选择附件对话框
    private ActionSheetDialog photoDialog, audioDialog, videoDialog, typeDialog;
    private List<String> photoOptions, audioOptions, videoOptions, typeOptions;
    //圈子视频压缩进度条
    private CompressProgressDialog progressDialog;
    //更多圈子选择框
    private ChannelPickerDialog listPopup;
    /**
     * Shows successful uploads against a total of lastIndex + 1. dismissUploadProgress sets it to
     * null, so the next showUploadProgress builds a fresh one sized for the round about to start,
     * for example a total of 2 when two failed items are retried.
     */
    private SubProgress uploadProgress;
    private List<CircleTypeEntiy> quanLists;
    private TipDialog tipDialog;
    private LinearLayoutManager layoutManager;
    //圈子内容列表
    private List<CircleAttachmentEntiy> quanBeans, failedBeans, retryBeans;
    private QuanAdapter quanAdapter;
    private String pageTitle;
    //服务层地址
    private String contActionUrl = "https://q.example/index.php?d=api&a=add";
    private String fileActionUrl = "https://q.example/index.php?d=api&a=upload";
    private String viewActionUrl = "https://q.example/index.php?d=api&a=view&getfiles=1";
    private String classActionUrl = "https://q.example/index.php?d=api&a=quanlist";
    /**
     * onActivityResult writes the source paths before a worker thread starts, and the tasks read
     * them there. The tasks generate the output paths, which the handlers and openSelectCover read
     * after the thread has posted its result code.
     */
    private String videoPath, audioPath;//视频、音频的原始地址
    private String compressedVideoPath, convertedAudioPath;//压缩后视频、音频文件地址
    /**
     * Holds the picker duration divided by 1000 for a chosen video or audio file. It is the total
     * given to a CompressProgressDialog only when a new one is built.
     */
    private long videoDuration;//视频时长
    private ConfigureBean configure;
    private OpenPageData openPageData;
    private String listTitle;//圈子频道名称
    private MyAttributes attributes;
    /**
     * Comes from the page attributes and stays null when none were passed. It is handed unchanged
     * to the Colorpicker the first time the color button is used.
     */
    private List<String> colors = null;//文字可选颜色列表
    private Colorpicker colorPicker = null;

    //已拼装的附件json
    private StringBuffer jsonBuilder = new StringBuffer();

    /**
     * Both limits are in MiB and are multiplied by 1048576L before being compared with file sizes
     * in bytes. A picked video of 1024 MiB or more is refused with tip 15. A compressed result
     * from 10 MiB up to, but not including, 1024 MiB brings up warning tip 16 before cover
     * selection.
     */
    private int maxFileSizeMb = 1024;//最大的视频文件大小,1GB
    private long minFileSizeMb = 10L; //压缩后超过该大小时提示，10M

    //可传入的
    private int maxImage = 20; //最大的图片上传个数
    private int maxVideo = 20; //最大的视频上传个数
    private int maxAudio = 20; //最大音频上传个数
    private int videoTimeLimit = 60;//视频时长限制
    private int audioTimeLimit = 60;//音频时长限制
    private int imageSizeLimit = 900;//原图最大长宽限制
    /**
     * Read only when the submit-success tip (type 14) is confirmed, to decide whether to post
     * PublishSuccessEvent.
     */
    private int refreshFlag = 1;//1刷新首页列表 0不刷新
    private int pictureTheme;//图片工具主题

    /**
     * Channel id of the post. It is set from the detail response or the channel picker and is sent
     * with every attachment upload and with the final submit.
     */
    private int hid = 0;
    private int imgWidth = -1;
    private int imgHeight = -1;

    /**
     * Per-type counts kept in step with quanBeans. They rise when the detail loads, when images
     * return from the picker and when audio or video events arrive, and fall on delete. The
     * open*Picker methods compare them with the max values, and openGalleryPicker is given max
     * minus count as its selection limit.
     */
    private int imageCount = 0, videoCount = 0, audioCount = 0;
    /**
     * Set by focusListener. focusedPosition also follows an item moved up or down. The font and
     * color buttons act only while textFocused is true and focusedPosition is at least 0.
     */
    private boolean textFocused = false;
    private int focusedPosition = -1;
    /**
     * -1 means new items are appended. The add button on a row sets it to the row index plus one,
     * and the toolbar buttons reset it to -1 so they always append. Every insertion path puts it
     * back to -1 after use.
     */
    private int insertPosition = -1;

    private int selectedListIndex = 0;//默认列表选中的第一个

    /**
     * These counts cover only the current upload round. They are reset when a retry starts, when
     * the retry is cancelled and when a submit failure is acknowledged.
     */
    private int uploadSuccessCount = 0;
    private int uploadFailCount = 0;
    /**
     * Index of the last entry in whichever list the upload walk is using: quanBeans on publish,
     * retryBeans on retry. buildAttachmentJson and onUploadNext move to the next index only while
     * the current one is below it. The SubProgress total is lastIndex + 1.
     */
    private int lastIndex = 0;//最后一条数据下标

    //提示框点击监听
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int type) {
            LogUtils.i("-----提示框类型：" + type);
            tipDialog.dismiss();
            switch (v.getId()) {
                case R.id.dialog_tip_cancel: //取消按钮
                    LogUtils.i("----点击的是取消按钮------");
                    if (type == 12) {//取消重传
                        uploadSuccessCount = 0;
                        uploadFailCount = 0;
                        //清空列表
                        failedBeans.clear();

                        finish();
                    }
                    break;
                case R.id.dialog_tip_ok://确定按钮
                    LogUtils.i("----点击的是确定按钮------");
                    switch (type) {
                        case 12://重传
                            uploadSuccessCount = 0;
                            uploadFailCount = 0;
                            // The retry walks retryBeans from index 0 with lastIndex sized to that
                            // list. jsonBuilder is not cleared here, so the entries from the first
                            // round stay and the final submit contains both rounds. The progress
                            // dialog is shown first because a new SubProgress takes lastIndex + 1
                            // as its total.
                            if (retryBeans != null && retryBeans.size() > 0) {
                                lastIndex = retryBeans.size() - 1;
                            }
                            showUploadProgress();
                            //开始拼装并上传附件
                            buildAttachmentJson(0, retryBeans);
                            break;
                        case 13://提交失败弹窗
                            // After a failed submit, the counters, the failure list and the
                            // assembled JSON are all reset, so the next publish press rebuilds
                            // everything from index 0 without duplicate entries.
                            uploadFailCount = 0;
                            uploadSuccessCount = 0;
                            //清空失败列表
                            if (failedBeans != null && failedBeans.size() > 0) {
                                failedBeans.clear();
                            }
                            //清空已拼装的json
                            jsonBuilder.setLength(0);
                            break;
                        case 14://提交成功，通知刷新列表
                            // Only with refreshFlag 1 does confirming success tell other screens,
                            // through EventBus, to reload the list. The page closes either way.
                            if (refreshFlag == 1) {
                                //通知刷新首页内容
                                EventBus.getDefault().post(new PublishSuccessEvent());
                            }
                            finish();
                            break;
                        case 16:
                            // The user accepted the size warning, so cover selection goes ahead
                            // with the compressed video path.
                            openSelectCover();
                            break;
                        case 11://网络异常
                        case 20://关闭页面
                        case 22://详情获取失败
                            finish();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 选择圈子频道的监听
     */
    private ChannelSelectListener listSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            // Picking the row that is already selected does nothing but close the popup. Otherwise
            // the chosen channel's hid and title replace the current ones, and hid is then used
            // for uploads and for the submit.
            if (selectedListIndex != position) {
                CircleTypeEntiy quanList = quanLists.get(position);
                int listId = quanList.getHid();
                String listTitle = quanList.getTitle();
                hid = listId;
                EditQuanActivity.this.listTitle = listTitle;
                quanListView.setText(listTitle);
                selectedListIndex = position;
                listPopup.setSelection(position);
            }
            listPopup.dismiss();
        }
    };

    /**
     * 圈子列表的多功能监听事件 上移 下移 加号 删除
     */
    private ItemActionListener itemChildClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(View view, int position) {
            switch (view.getId()) {
                case R.id.quan_adapter_item_add:
                    // The new item goes directly below the tapped row: tapping add on row 2
                    // inserts at index 3 once typeDialog's choice has produced the item.
                    insertPosition = position + 1;
                    LogUtils.d("---------------");
                    //弹出框选择要添加的类型   文本、图片、音频、视频
                    if (!typeDialog.isShowing()) {
                        typeDialog.show();
                    }
                    break;
                case R.id.quan_adapter_item_delete:
                    if (quanBeans != null && quanBeans.size() > 0) {
                        // Only col2 12 (image), 16 (video) and 18 (audio) have counts. Text items
                        // (col2 20) are removed without changing a counter.
                        int col2 = quanBeans.get(position).getCol2();
                        if (col2 == 12) {
                            imageCount--;
                        } else if (col2 == 16) {
                            videoCount--;
                        } else if (col2 == 18) {
                            audioCount--;
                        }
                        quanBeans.remove(position);
                    }
                    if (quanAdapter != null) {
                        quanAdapter.notifyItemRemoved(position);
                        // notifyItemRemoved does not rebind the rows that shift up. The range
                        // change over the whole list rebinds every remaining row, so any position
                        // captured at bind time matches the new indices.
                        quanAdapter.notifyItemRangeChanged(0, quanBeans.size());
                    }
                    break;
                case R.id.quan_adapter_item_up:
                    if (position > 0) {
                        if (quanAdapter != null) {
                            // The row's EditText gets focus before the swap, and focusedPosition
                            // is then moved with the item so the font and color buttons keep
                            // acting on it. The up action on row 0 and the down action on the last
                            // row do nothing.
                            focusItem(position);
                            Collections.swap(quanBeans, position, position - 1);
                            quanAdapter.notifyItemMoved(position, position - 1);
                            //更新选中位置
                            focusedPosition = position - 1;
                        }
                    }
                    break;
                case R.id.quan_adapter_item_down:
                    if (position < quanBeans.size() - 1) {
                        if (quanAdapter != null) {
                            focusItem(position);
                            Collections.swap(quanBeans, position, position + 1);
                            quanAdapter.notifyItemMoved(position, position + 1);
                            //更新选中位置
                            focusedPosition = position + 1;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 文本字体颜色改变监听
     */
    private ColorpickerListener colorListener = new ColorpickerListener() {
        @Override
        public void onClick(String color) {
            //根据position，设置文字的字体颜色，通知刷新
            CircleAttachmentEntiy quanBean = quanBeans.get(focusedPosition);
            quanBean.setTxtColor(color);

            //更改之后通知数据改变，并重新聚焦要更改的item
            quanAdapter.setDataWithSelection(quanBeans, focusedPosition);
        }
    };

    /**
     * 内容焦点变化监听
     */
    private FocusChangeListener focusListener = new FocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus, int position) {
            // The font and color buttons are usable only while a content field has focus. Losing
            // focus disables them and swaps in the gray icons.
            textFocused = hasFocus;
            focusedPosition = position;
            if (hasFocus) {//聚焦时
                fontButton.setEnabled(true);
                colorButton.setEnabled(true);
                fontButton.setImageResource(R.mipmap.icon_circle_add_font);
                colorButton.setImageResource(R.mipmap.icon_circle_add_color);
            } else {
                fontButton.setEnabled(false);
                colorButton.setEnabled(false);
                fontButton.setImageResource(R.mipmap.icon_circle_add_font_gray);
                colorButton.setImageResource(R.mipmap.icon_circle_add_color_gray);
            }
        }
    };

    private ActionSheetDialog.OptionItemListener photoOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://拍照
                    //直接拍照
                    PictureHelper.getInstance().openCamera2(EditQuanActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://相册
                    //打开相册多选器
                    openGalleryPicker(SelectMimeType.ofImage(), maxImage - imageCount, true, 188);
                    break;
            }
        }
    };

    private ActionSheetDialog.OptionItemListener audioOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://录制音频
                    Intent recordIntent = new Intent(EditQuanActivity.this, RecordAudioActivity.class);
                    // The recorder gets the audio time limit and returns its file under request
                    // code 802.
                    recordIntent.putExtra("timecount", audioTimeLimit);
                    startActivityForResult(recordIntent, 802);
                    break;
                case 1://选择本地音频文件
                    //打开音频文件选择器
                    openGalleryPicker(SelectMimeType.ofAudio(), maxAudio - audioCount, false, 702);
                    break;
            }
        }
    };

    private ActionSheetDialog.OptionItemListener videoOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0://使用摄像头录制视频
                    Intent videoIntent = new Intent(EditQuanActivity.this, RecordVideoActivity.class);
                    // The recorder gets the video time limit and returns a File extra under
                    // request code 801.
                    videoIntent.putExtra("timecount", videoTimeLimit);
                    startActivityForResult(videoIntent, 801);
                    break;
                case 1://选择本地视频文件
                    //打开视频文件选择器
                    openGalleryPicker(SelectMimeType.ofVideo(), maxVideo - videoCount, false, 701);
                    break;
            }
        }
    };

    private ActionSheetDialog.OptionItemListener typeOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //先关闭对话框
            typeDialog.dismiss();

            switch (position) {
                case 0://文本
                    addTextBean();
                    break;
                case 1://图片
                    openImagePicker();
                    break;
                case 2://音频
                    openAudioPicker();
                    break;
                case 3://视频
                    openVideoPicker();
                    break;
            }
        }
    };

    /**
     * 视频压缩的进度回调
     */
    private FFmpegProgressListener ffmpegProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Used by both the video and the audio task. The null check covers progress that
            // arrives after dismissVideoProgress has cleared the dialog.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    };

    /**
     * 音频文件转换任务
     */
    private Runnable audioConvertTask = new Runnable() {
        @Override
        public void run() {
            //生成文件名
            convertedAudioPath = AppConfig.getInstance().savePath + File.separator + FileNameUtils.generateName() + ".mp3";
            int ffmpegResult;
            try {
                //-i 后面放置的是要转换的源文件，放置在输出文件之前
                String[] cmd = new String[]{"ffmpeg", "-i", audioPath, convertedAudioPath};
                ffmpegResult = FFmpegNativeBridge.run(false, cmd, ffmpegProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                ffmpegResult = 1;
            }
            // The result code becomes msg.what on audioConvertHandler, moving the outcome to the
            // main thread. Only 0 (success) and 1 (failure) have branches there.
            audioConvertHandler.sendEmptyMessage(ffmpegResult);
        }
    };

    /**
     * 视频压缩任务
     */
    private Runnable videoCompressTask = new Runnable() {
        @Override
        public void run() {
            //生成文件名
            compressedVideoPath = AppConfig.getInstance().savePath + File.separator + FileNameUtils.generateName() + ".mp4";
            int videoWidth = 0, videoHeight = 0;
            //1.先判断视频的宽高
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);//filePath：文件的绝对路径
                //获得第一帧图片
                Bitmap bitmap = retriever.getFrameAtTime(0L);
                if (bitmap != null) {
                    videoWidth = bitmap.getWidth();
                    videoHeight = bitmap.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //分辨率    -s 长边不超过640
            //码率   kbps       -b:v 500k    -b:a  64k
            //采样率  -ar 22050
            //帧率       fps    -r 15
            //-y 会覆盖已存在的文件
            String[] cmd;
            if (videoWidth > 0 && videoHeight > 0) {//已知视频宽高的情况压缩
                if (videoWidth > videoHeight && videoWidth > 640) {//宽大于高，并且视频宽大于640
                    // Landscape frames wider than 640 are brought to a width of 640. For 1920x1080
                    // the height becomes 1080*640/1920 = 360, which is then passed through
                    // FFmpegUtils.checkSizeValue.
                    videoHeight = FFmpegUtils.checkSizeValue(((videoHeight * 640) / videoWidth));
                    videoWidth = 640;
                } else if (videoWidth <= videoHeight && videoHeight > 640) {//高大于宽，并且视频高大于640
                    // Portrait mirrors the case above: 1080x1920 gives a width of 1080*640/1920 =
                    // 360 and a height of 640; a square frame gets 640 by 640. Frames whose long
                    // edge is 640 or less keep their size.
                    videoWidth = FFmpegUtils.checkSizeValue(((videoWidth * 640) / videoHeight));
                    videoHeight = 640;
                }
                String wh = videoWidth + "x" + videoHeight;
                cmd = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-s", wh, "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedVideoPath};
            } else {//不知道视频尺寸的情况压缩
                // With the frame size unknown, scale=-2:640 makes the height 640 and lets ffmpeg
                // choose a proportional width rounded to an even number. Both commands encode
                // H.264 at 500k with AAC at 64k, 15 fps and 22050 Hz audio, and faststart moves
                // the index to the front of the file so playback can begin before the download
                // ends.
                cmd = new String[]{"ffmpeg", "-i", videoPath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640", "-b:v", "500k", "-b:a", "64k", "-r", "15", "-ar", "22050", "-movflags", "faststart", compressedVideoPath};
            }

            // The ffmpeg exit code goes to the handler as msg.what. 0 means success, and any other
            // value other than 1 has no branch there.
            int ffmpegResult = FFmpegNativeBridge.run(false, cmd, ffmpegProgressListener);
            videoCompressHandler.sendEmptyMessage(ffmpegResult);
        }
    };

    /**
     * 视频压缩输出状态的回调
     */
    private Handler videoCompressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Compression can finish after the page has closed, so the handler ignores results
            // once the activity is destroyed.
            if (isDestroyed()) {
                return;
            }
            //先停止动画
            dismissVideoProgress();

            switch (msg.what) {
                case 0:
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        long compressSize = FileUtils.getFileSize(new File(compressedVideoPath));
                        //压缩后的大小在提示范围内时弹出提示，否则直接选择封面
                        if (!((compressSize < maxFileSizeMb * 1048576L) && (compressSize >= minFileSizeMb * 1048576L))) {
                            //直接打开选择封面的界面
                            openSelectCover();
                        } else {//弹出对话框
                            showTip(getResources().getString(R.string.warningmsg), 16);
                        }
                    }
                    break;
                case 1:
                    CustomToast.INSTANCE.show("视频压缩失败，请重试~");
                    break;
            }
        }
    };

    /**
     * 音频转换状态回调
     */
    private Handler audioConvertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            //先停止动画
            dismissVideoProgress();

            switch (msg.what) {
                case 0:
                    //直接打开选择封面的界面
                    Intent intent = new Intent(EditQuanActivity.this, SelectCoverActivity.class);
                    // On success, the converted mp3 goes to cover selection as an audio item (type
                    // 18).
                    intent.putExtra("localPath", convertedAudioPath);
                    intent.putExtra("type", 18);
                    startActivity(intent);
                    break;
                case 1:
                    CustomToast.INSTANCE.show("音频文件格式转换失败，请重试~");
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Every value in the page data replaces the matching default, including the four
            // server URLs. Without extras, the field defaults stay in place.
            openPageData = (OpenPageData) bundle.getSerializable("data");
            if (openPageData != null) {
                pageTitle = StringUtils.nonNull(openPageData.getPageTitle());
                contActionUrl = openPageData.getContAction();
                fileActionUrl = openPageData.getFileAction();
                viewActionUrl = openPageData.getViewAction();
                classActionUrl = openPageData.getClassAction();
                refreshFlag = openPageData.getRefresh();
                //帖子id
                quanId = openPageData.getId();
                //启动编辑帖子的预设参数
                imageSizeLimit = openPageData.getImageLimitSize();
                imgWidth = openPageData.getImgWidth();
                imgHeight = openPageData.getImgHeight();
                maxImage = openPageData.getMaxImage();
                maxAudio = openPageData.getMaxAudio();
                maxVideo = openPageData.getMaxVideo();
                videoTimeLimit = openPageData.getVideoTime();
                audioTimeLimit = openPageData.getAudioTime();

                attributes = openPageData.getAttributes();
                if (attributes != null) {
                    colors = attributes.getColors();
                }
            }
        }

        //初始化对话框
        initDialogs();

        //先从全局变量中获取配置
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            UpdateBean update = configure.getUpdateBean();
            if (update != null) {
                updateKey = update.getKey();
            }
        }
        localSn = DeviceUtils.getSerialNumber(this);
        String codeSn = localSn;
        // With an update key the input is the key followed by the serial, for example "k1" and
        // "s9" give getCheckCode("k1s9"). Without a key the serial is used alone.
        if (!TextUtils.isEmpty(updateKey)) {
            codeSn = updateKey + localSn;
        }
        checkCode = Md5Util.md5(FFmpegNativeBridge.getCheckCode(codeSn));

        setCommonTitle(pageTitle);
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);
        quanTypeLayout = (LinearLayout) findViewById(R.id.quan_type_layout);
        // The channel row is hidden on this edit page. hid comes from the loaded post instead.
        quanTypeLayout.setVisibility(View.GONE);
        quanListView = (TextView) findViewById(R.id.quan_list);
        titleEdit = (MyEditText) findViewById(R.id.quan_title);
        contentEdit = (MyEditText) findViewById(R.id.quan_content);
        recyclerView = (RecyclerView) findViewById(R.id.quan_recycler);
        scrollView = (NestedScrollView) findViewById(R.id.quan_scrollview);
        helpView = (ImageView) findViewById(R.id.quan_help);
        textButton = (ImageView) findViewById(R.id.quan_text);
        imageButton = (ImageView) findViewById(R.id.quan_image);
        audioButton = (ImageView) findViewById(R.id.quan_audio);
        videoButton = (ImageView) findViewById(R.id.quan_video);
        fontButton = (ImageView) findViewById(R.id.quan_font);
        colorButton = (ImageView) findViewById(R.id.quan_color);

        // With nested scrolling off, the list scrolls as part of the surrounding NestedScrollView
        // and does not scroll by itself.
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (quanBeans == null) {
            quanBeans = new ArrayList<>();
        }
        quanAdapter = new QuanAdapter(this, quanBeans, itemChildClickListener);
        quanAdapter.setFocusListener(focusListener);
        recyclerView.setAdapter(quanAdapter);

        quanListView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        textButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        //一开始字体按钮和颜色按钮都是不可用的
        fontButton.setEnabled(false);
        colorButton.setEnabled(false);
        fontButton.setImageResource(R.mipmap.icon_circle_add_font_gray);
        colorButton.setImageResource(R.mipmap.icon_circle_add_color_gray);

        //让问号图标显示10秒
        helpView.setVisibility(View.VISIBLE);
        // The help icon hides itself after 10 seconds, unless a touch outside it or a tap on it
        // has already hidden it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helpView != null) {
                    if (helpView.getVisibility() == View.VISIBLE) {
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        }, 10000);

        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                // The gap between the root view's height and the bottom of the visible frame is
                // the space the soft keyboard covers. It becomes the scroll view's bottom margin
                // so the content stays above the keyboard. The margin is changed only when it
                // differs, because each requestLayout fires this listener again.
                int heightDifference = screenHeight - rect.bottom;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (layoutParams.bottomMargin != heightDifference) {
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                    scrollView.requestLayout();
                }
            }
        });

        // Runs last, so the adapter and the edit fields exist when the response fills them.
        loadQuanDetail();
    }

    private void initDialogs() {
        //初始化失败数据集合
        failedBeans = new ArrayList<>();
        //提示对话框
        tipDialog = new TipDialog(this, dialogListener);

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
        }

        photoOptions = new ArrayList<>();
        photoOptions.add("拍照");
        photoOptions.add("相册");
        photoDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, photoOptionListener, photoOptions);

        audioOptions = new ArrayList<>();
        audioOptions.add("录制");
        audioOptions.add("选择音频文件");
        audioDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, audioOptionListener, audioOptions);

        videoOptions = new ArrayList<>();
        videoOptions.add("拍摄");
        videoOptions.add("选择视频文件");
        videoDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoOptionListener, videoOptions);

        typeOptions = new ArrayList<>();
        typeOptions.add("文本");
        typeOptions.add("图片");
        typeOptions.add("音频");
        typeOptions.add("视频");
        typeDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, typeOptionListener, typeOptions);

        pictureTheme = R.style.picture_white;
    }

    /**
     * 弹出提示框
     */
    private void showTip(final CharSequence message, final int type) {
        if (tipDialog != null) {
            tipDialog.reset();
            tipDialog.setMessage(message);
            tipDialog.showWithTag(type);
        }
    }

    /**
     * 获取圈子详情
     */
    private void loadQuanDetail() {
        // Requested with the loading indicator shown (second argument true). Every failure path
        // shows tip 11 or 22, and confirming either one closes the page.
        HttpRequest httpRequest = new HttpRequest(viewActionUrl, RequestMethod.GET);
        httpRequest.add("id", quanId);
        httpRequest.add("sign", sign);
        request(httpRequest, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                try {
                    if (response.isSucceed()) {
                        String result = response.getResult();
                        LogUtils.i("------detail----------" + result);
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            if ("yes".equals(code)) {
                                JSONObject data = object.getJSONObject("data");
                                quanId = data.getString("id");
                                hid = data.getInt("hid");
                                quanTitle = data.getString("title");
                                quanContent = data.getString("text_content");
                                titleEdit.setText(quanTitle);
                                // The cursor is placed at the end of the loaded title.
                                titleEdit.setSelection(quanTitle.length());
                                contentEdit.setText(quanContent);

                                Gson gson = new Gson();
                                String quanList = object.getString("files");
                                if (!TextUtils.isEmpty(quanList)) {
                                    //TypeToken是一个框架中的通用类，可以通过一些方式，获取到解析后的类型
                                    Type listType = new TypeToken<List<CircleAttachmentEntiy>>() {
                                    }.getType();
                                    // quanBeans is replaced by a newly parsed list, so the adapter
                                    // receives it through setDataWithSelection rather than relying
                                    // on the list it was constructed with. An empty "files" value
                                    // keeps the empty list made in initViews.
                                    quanBeans = gson.fromJson(quanList, listType);
                                    if (quanBeans != null && quanBeans.size() > 0) {
                                        for (int i = 0; i < quanBeans.size(); i++) {
                                            CircleAttachmentEntiy quanBean = quanBeans.get(i);
                                            String quanAttribute = quanBean.getAttribute();
                                            Gson gson1 = new Gson();
                                            // Attributes that are empty or the literal string
                                            // "null" are skipped. A fontWeight other than "normal"
                                            // or "bold" leaves the item not bold.
                                            if (!(TextUtils.isEmpty(quanAttribute) || "null".equals(quanAttribute))) {
                                                FontAttribute fontAttribute = gson1.fromJson(quanAttribute, FontAttribute.class);
                                                String color = fontAttribute.getColor();
                                                String fontWeight = fontAttribute.getFontWeight();
                                                boolean isBold = false;
                                                if ("normal".equals(fontWeight)) {
                                                    isBold = false;
                                                } else if ("bold".equals(fontWeight)) {
                                                    isBold = true;
                                                }
                                                //修改文字字体和颜色
                                                quanBeans.get(i).setTxtColor(color);
                                                quanBeans.get(i).setBold(isBold);
                                            }

                                            // The per-type counts are rebuilt from the loaded
                                            // items so the upload limits take existing attachments
                                            // into account.
                                            int col2 = quanBean.getCol2();
                                            if (col2 == 12) {
                                                imageCount++;
                                            } else if (col2 == 16) {
                                                videoCount++;
                                            } else if (col2 == 18) {
                                                audioCount++;
                                            }

                                        }
                                        if (quanAdapter != null) {
                                            //设置第一个item为选中状态
                                            quanAdapter.setDataWithSelection(quanBeans, 0);
                                        }
                                    }
                                }
                            } else {
                                showTip(msg, 22);
                            }
                        } else {
                            showTip("网络异常，请稍候再试~", 11);
                        }
                    } else {
                        showTip(response.getMessage(), 11);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON or parsing exception, including a missing key, is shown as the
                    // network error tip, which closes the page when confirmed.
                    showTip("网络异常，请稍候再试~", 11);
                }
            }
        });
    }

    /**
     * 触摸屏幕隐藏'？'的提示
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.i("---------dispatchTouchEvent--------------");
            // Raw screen coordinates are used because isTouchInView is given the help view and the
            // touch point in screen terms. The event is always passed on to super, so normal touch
            // handling continues.
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (helpView != null) {
                //点击在问号控件的范围内，不执行下面的
                if (!StringUtils.isTouchInView(helpView, x, y)) {
                    if (helpView.getVisibility() == View.VISIBLE) {
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_toolbar_left:
                KeybordTool.closeKeybord(EditQuanActivity.this);
                confirmExit();
                break;
            case R.id.common_toolbar_right://提交按钮
                KeybordTool.closeKeybord(EditQuanActivity.this);
                // The title and text are stored in fields because submitQuan, which runs after all
                // uploads finish, sends these values.
                quanTitle = titleEdit.getText().toString();
                quanContent = contentEdit.getText().toString();
                //1.判断标题是否为空
                if (TextUtils.isEmpty(quanTitle)) {
                    CustomToast.INSTANCE.show("请输入标题！");
                    titleEdit.requestFocus();
                    return;
                }

                //上传附件
                if (quanBeans != null && quanBeans.size() > 0) {
                    // lastIndex is set before showUploadProgress because a new SubProgress uses
                    // lastIndex + 1 as its total. An empty list goes straight to submitQuan
                    // through buildAttachmentJson.
                    lastIndex = quanBeans.size() - 1;
                }

                showUploadProgress();
                buildAttachmentJson(0, quanBeans);
                break;
            case R.id.quan_help://帮助
                //跳转到帮助页面
                helpView.setVisibility(View.GONE);
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("title", "帮助");
                intent.putExtra("url", "https://q.example/help/index.php");
                intent.putExtra("shareFlag", 0);
                startActivity(intent);
                break;
            case R.id.quan_list://选择圈子频道
                KeybordTool.closeKeybord(EditQuanActivity.this);
                if (quanLists != null && quanLists.size() > 0) {
                    if (listPopup != null) {
                        if (!listPopup.isShowing()) {
                            listPopup.show();
                        }
                    }
                }
                break;
            case R.id.quan_text://文本
                KeybordTool.closeKeybord(EditQuanActivity.this);
                // Toolbar buttons always append, so any insertPosition left from a row's add
                // button is cleared first.
                insertPosition = -1;
                addTextBean();
                break;
            case R.id.quan_image://图片
                KeybordTool.closeKeybord(EditQuanActivity.this);
                insertPosition = -1;
                openImagePicker();
                break;
            case R.id.quan_audio://音频
                KeybordTool.closeKeybord(EditQuanActivity.this);
                insertPosition = -1;
                openAudioPicker();
                break;
            case R.id.quan_video://视频
                KeybordTool.closeKeybord(EditQuanActivity.this);
                insertPosition = -1;
                openVideoPicker();
                break;
            case R.id.quan_font:
                // Toggles bold on the focused item and hands the list back to the adapter with
                // that position, so the same row stays selected.
                if (textFocused && focusedPosition > -1) {
                    if (quanBeans != null && quanBeans.size() > 0) {
                        CircleAttachmentEntiy quanBean = quanBeans.get(focusedPosition);
                        if (quanBean.isBold()) {
                            quanBean.setBold(false);
                        } else {
                            quanBean.setBold(true);
                        }
                        quanBeans.set(focusedPosition, quanBean);
                        //更改之后通知数据改变，并重新聚焦要更改的item
                        quanAdapter.setDataWithSelection(quanBeans, focusedPosition);
                    }
                }
                break;
            case R.id.quan_color:
                if (textFocused && focusedPosition > -1) {
                    if (quanBeans != null && quanBeans.size() > 0) {
                        // The picker is built once with the current colors and reused on later
                        // presses.
                        if (colorPicker == null) {
                            colorPicker = new Colorpicker(this, colors, colorListener);
                        }
                        colorPicker.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        quanTitle = titleEdit.getText().toString();
        quanContent = contentEdit.getText().toString();
        // With no title, no text and no items, the picture cache is cleared and the page closes at
        // once. Otherwise tip 20 asks for confirmation, and confirming it closes the page.
        if (TextUtils.isEmpty(quanTitle)
                && TextUtils.isEmpty(quanContent)
                && (quanBeans == null || quanBeans.size() <= 0)) {
            PictureFileUtils.deleteAllCacheDirFile(EditQuanActivity.this);
            finish();
        } else {
            showTip("所编辑的内容将丢失，确定取消吗？", 20);
            // The button labels are set after showTip, which calls reset() on the dialog before
            // showing it.
            tipDialog.setCancelText("否");
            tipDialog.setOkText("是");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleAttachmentEntiy quanBean) {
        // Delivered on the main thread. An item with col2 18 counts as audio, and every other col2
        // counts as video. Either kind is inserted at insertPosition when one is set, and
        // otherwise appended.
        if (null != quanBean) {
            int col2 = quanBean.getCol2();
            int position;
            //音频，视频文件转换后，在该处添加数据源刷新RecyclerView
            //音频
            if (col2 == 18) {
                if (insertPosition > -1) {
                    quanBeans.add(insertPosition, quanBean);
                    position = insertPosition;
                    insertPosition = -1;
                } else {
                    quanBeans.add(quanBean);
                    position = quanBeans.size() - 1;
                }

                //通知改变
                if (quanAdapter != null) {
                    quanAdapter.setDataWithSelection(quanBeans, position);
                }

                audioCount++;
            } else {
                if (insertPosition > -1) {
                    quanBeans.add(insertPosition, quanBean);
                    position = insertPosition;
                    insertPosition = -1;
                } else {
                    quanBeans.add(quanBean);
                    position = quanBeans.size() - 1;
                }

                //通知改变
                if (quanAdapter != null) {
                    quanAdapter.setDataWithSelection(quanBeans, position);
                }

                videoCount++;
            }
        }
    }

    /**
     * 附件选择回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when the called screen returns RESULT_OK. Cancelled pickers or
        // recorders leave everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188://图片选择
                    LogUtils.i("-----图片选择结果回调------");
                    List<LocalMedia> images = PictureSelector.obtainSelectorList(data);
                    if (images != null && images.size() > 0) {
                        // imageCount grows by the number returned, counted before the null check
                        // on each entry.
                        imageCount = imageCount + images.size();
                        int position = -1;
                        for (int i = 0; i < images.size(); i++) {
                            CircleAttachmentEntiy quanBean = new CircleAttachmentEntiy();
                            LocalMedia image = images.get(i);
                            if (image != null) {
                                String mimeType = image.getMimeType();
                                String path;
                                // Paths are chosen in this order: cropped but not compressed gives
                                // the crop path, neither cropped nor compressed gives the original
                                // path, and any compressed image gives the compress path.
                                if (image.isCut() && !image.isCompressed()) {
                                    // 裁剪过
                                    path = image.getCutPath();
                                } else if (!image.isCompressed() && !(image.isCut() && image.isCompressed())) {
                                    // 原图
                                    path = image.getPath();
                                } else {
                                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                                    path = image.getCompressPath();
                                }
                                quanBean.setFilePath(path);
                                quanBean.setImgWidth(image.getWidth());
                                quanBean.setImgHeight(image.getHeight());
                                quanBean.setFileDuration(image.getDuration());
                                quanBean.setCol2(12);
                                // With insertPosition set, the images go in one after another in
                                // picked order: starting at 3 with three images they land at 3, 4
                                // and 5. insertPosition is reset to -1 after the last image.
                                if (insertPosition > -1) {
                                    quanBeans.add(insertPosition, quanBean);
                                    position = insertPosition;
                                    insertPosition++;
                                    if (i == images.size() - 1) {
                                        insertPosition = -1;
                                    }
                                } else {
                                    quanBeans.add(quanBean);
                                    position = quanBeans.size() - 1;
                                }
                            }

                        }

                        //通知改变
                        if (quanAdapter != null) {
                            quanAdapter.setDataWithSelection(quanBeans, position);
                        }

                    }
                    break;
                case 801://录制视频
                    // The recorded video goes to cover selection as type 16 without compression.
                    File videoFile = (File) data.getSerializableExtra("file");
                    LogUtils.i("----录制的视频地址-------" + videoFile);
                    Intent recordIntent = new Intent(this, SelectCoverActivity.class);
                    recordIntent.putExtra("localPath", videoFile.getPath());
                    recordIntent.putExtra("type", 16);
                    startActivity(recordIntent);
                    break;
                case 802://录制音频
                    String recordedAudioPath = data.getStringExtra("audioFile");
                    LogUtils.i("----录制的视频地址-------" + recordedAudioPath);
                    Intent audioIntent = new Intent(this, SelectCoverActivity.class);
                    audioIntent.putExtra("localPath", recordedAudioPath);
                    audioIntent.putExtra("type", 18);
                    startActivity(audioIntent);
                    break;
                case 701://选择视频文件
                    List<LocalMedia> videos = PictureSelector.obtainSelectorList(data);
                    // Only a single picked video is handled. The size check uses the original
                    // file: a file of 1 GiB or more shows tip 15, which only closes, and anything
                    // smaller is compressed.
                    if (videos != null && videos.size() > 0 && videos.size() == 1) {
                        LocalMedia video = videos.get(0);
                        if (video != null) {
                            videoPath = video.getPath();
                            File file = new File(videoPath);
                            long videoSize = FileUtils.getFileSize(file);
                            videoDuration = video.getDuration() / 1000;
                            LogUtils.i("------视频地址------" + videoPath + "---文件时长：" + videoDuration);
                            if (videoSize >= maxFileSizeMb * 1048576L) {
                                showTip(getResources().getString(R.string.maxmsg), 15);
                            } else {
                                //视频文件压缩
                                startVideoCompress();
                            }
                        }
                    }
                    break;
                case 702://选择音频文件
                    List<LocalMedia> audios = PictureSelector.obtainSelectorList(data);
                    if (audios != null && audios.size() > 0 && audios.size() == 1) {
                        LocalMedia audio = audios.get(0);
                        if (audio != null) {
                            audioPath = audio.getPath();
                            LogUtils.i("------音频地址------" + audioPath);
                            videoDuration = audio.getDuration() / 1000;
                            // Files whose path ends in lowercase ".mp3" skip conversion. Any other
                            // extension, including ".MP3", goes through ffmpeg first.
                            if (audioPath.endsWith(".mp3")) {
                                //直接打开选择封面的界面
                                Intent recordIntent1 = new Intent(this, SelectCoverActivity.class);
                                recordIntent1.putExtra("localPath", audioPath);
                                recordIntent1.putExtra("type", 18);
                                startActivity(recordIntent1);
                            } else {
                                startAudioConvert();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 打开多选择器
     */
    private void openGalleryPicker(int type, int maxSize, boolean isCamera, int requestCode) {
        // The 0 passed as the fourth argument is forwarded unchanged to
        // PictureHelper.openGallery2. The selection comes back through onActivityResult under
        // requestCode.
        PictureHelper.getInstance().openGallery2(this, type, maxSize, 0, isCamera, requestCode);//结果回调onActivityResult
    }

    private void addTextBean() {
        CircleAttachmentEntiy quanBean = new CircleAttachmentEntiy();
        // col2 20 marks a text item, which has no per-type limit or count.
        quanBean.setCol2(20);
        int position;
        if (insertPosition > -1) {
            quanBeans.add(insertPosition, quanBean);
            position = insertPosition;
            insertPosition = -1;
        } else {
            quanBeans.add(quanBean);
            position = quanBeans.size() - 1;
        }

        //通知改变
        if (quanAdapter != null) {
            quanAdapter.setDataWithSelection(quanBeans, position);
        }
    }

    private void openImagePicker() {
        // Once a type reaches its maximum, a toast is shown instead of the source sheet. Each
        // check uses >=, so a max of 0 blocks that type entirely.
        if (imageCount >= maxImage) {
            CustomToast.INSTANCE.show("最多选择" + maxImage + "张图");
        } else {
            if (!photoDialog.isShowing()) {
                photoDialog.show();
            }
        }
    }

    private void openAudioPicker() {
        if (audioCount >= maxAudio) {
            CustomToast.INSTANCE.show("最多录制" + maxAudio + "个音频");
        } else {
            if (!audioDialog.isShowing()) {
                audioDialog.show();
            }
        }
    }

    private void openVideoPicker() {
        if (videoCount >= maxVideo) {
            CustomToast.INSTANCE.show("最多选择" + maxVideo + "个视频");
        } else {
            if (!videoDialog.isShowing()) {
                videoDialog.show();
            }
        }
    }

    /**
     * 聚焦键盘到当前item
     */
    private void focusItem(int position) {
        if (layoutManager != null) {
            // findViewByPosition returns null for rows that are not laid out, so rows scrolled off
            // screen are not focused.
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                EditText contentEdit = (EditText) view.findViewById(R.id.quan_adapter_item_content);
                if (contentEdit != null) {
                    contentEdit.requestFocus();
                }
            }
        }
    }

    /**
     * 拼装上传的json
     *
     * @param position 当前附件的下标
     * @param datas    附件列表
     */
    private void buildAttachmentJson(int position, List<CircleAttachmentEntiy> datas) {
        // Handles one index and then continues through recursion or callbacks. An item with id >
        // -1 is already on the server and is serialized directly. Any other item is uploaded, and
        // its callback continues the walk. For example, [existing, new, existing] with lastIndex 2
        // serializes 0, uploads 1, and the upload callback goes on to 2 through onUploadNext.
        if (datas != null && datas.size() > 0) {
            //向json拼装数据
            CircleAttachmentEntiy quanBean = datas.get(position);
            int id = quanBean.getId();
            int col2 = quanBean.getCol2();
            if (id > -1) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", quanBean.getId());
                    object.put("supply_id", quanBean.getSupply_id());
                    object.put("hid", String.valueOf(quanBean.getHid()));
                    object.put("title", quanBean.getTitle());
                    object.put("col2", String.valueOf(col2));
                    boolean isBold = quanBean.isBold();
                    String color = quanBean.getTxtColor();
                    FontAttribute fontAttribute = new FontAttribute();
                    fontAttribute.setColor(color);
                    if (isBold) {
                        fontAttribute.setFontWeight("bold");
                    } else {
                        fontAttribute.setFontWeight("normal");
                    }
                    Gson gson = new Gson();
                    String attribute = gson.toJson(fontAttribute);
                    object.put("attribute", attribute);
                    // Each entry gets a trailing comma. submitQuan strips the final comma and
                    // wraps the whole in brackets.
                    if (position < lastIndex) {
                        jsonBuilder.append(object.toString()).append(",");
                        int newPosition = position + 1;
                        //继续取下一条数据
                        buildAttachmentJson(newPosition, datas);
                    } else {
                        // The last index finishes the round through onUploadNext, which sees index
                        // == lastIndex and either submits or offers a retry.
                        jsonBuilder.append(object.toString()).append(",");
                        //完成附件数据的拼装，开始将编辑的数据回传
                        onUploadNext(position, datas);
                    }
                } catch (Exception e) {
                    // A JSON error skips this item's entry and stops the walk, because the next
                    // index is never reached.
                    e.printStackTrace();
                }
            } else {
                //上传该附件
                uploadAttachment(position, datas);
            }
        } else {
            //完成附件数据的拼装，开始将编辑的数据回传
            submitQuan();
        }
    }

    /**
     * 上传附件,完成上传之后拼装
     */
    private void uploadAttachment(final int index, final List<CircleAttachmentEntiy> data) {
        if (data != null && data.size() > 0) {
            CircleAttachmentEntiy quanBean = data.get(index);

            int mark = quanBean.getMark();
            long fileDuration = quanBean.getFileDuration();
            int col2 = quanBean.getCol2();//附件类型
            int width = quanBean.getImgWidth();
            int height = quanBean.getImgHeight();
            String filePath = quanBean.getFilePath();

            HttpRequest httpRequest = new HttpRequest(fileActionUrl, RequestMethod.POST);
            // Every upload sends the channel, the sign, the item's mark and its duration. The file
            // fields that follow depend on col2.
            httpRequest.add("hid", hid);
            httpRequest.add("sign", sign);
            httpRequest.add("mark", mark);
            httpRequest.add("duration", fileDuration);
            switch (col2) {
                case 12://图片
                    FileBinary imageFile = null;
                    //如果是gif可以直接上传
                    if (filePath.endsWith(".gif")) {
                        imageFile = new FileBinary(new File(filePath));
                    } else {
                        //短边的最大尺寸为900
                        int limitSize = 900;
                        // The short edge is limited to 900 and the long edge scales to match. For
                        // 3000x2000 the short edge 2000 exceeds the limit, so the request is
                        // 1350x900. A 1200x1200 image becomes 900x900, and 800x600 is sent
                        // unchanged.
                        int lineLength = width;
                        if (width > height) {//横图
                            lineLength = height;
                        }
                        if (lineLength > limitSize) {//超过限制
                            //短边缩放到限制尺寸，长边等比缩放
                            int reqWidth = limitSize, reqHeight = limitSize;
                            //横图
                            if (width > height) {
                                reqWidth = width * limitSize / height;
                            } else if (width < height) {//竖图
                                reqHeight = height * limitSize / width;
                            }
                            Bitmap bitmap = BitmapUtils.decodeScaled(filePath, reqWidth, reqHeight);
                            if (bitmap != null) {
                                // The scaled bitmap is written to a new file, and that file is
                                // uploaded instead of the original.
                                String tempFilePath = ImageUtils.saveBitmap("XCZX", bitmap);
                                imageFile = new FileBinary(new File(tempFilePath));
                            }
                        } else {
                            imageFile = new FileBinary(new File(filePath));
                        }
                    }

                    httpRequest.add("file", imageFile);
                    break;
                case 18://音频
                    httpRequest.add("file", new FileBinary(new File(filePath)));
                    String coverPath = quanBean.getCover_Audio();
                    if (!TextUtils.isEmpty(coverPath)) {
                        httpRequest.add("file1", new FileBinary(new File(coverPath)));
                    }
                    break;
                case 16://视频
                    httpRequest.add("file", new FileBinary(new File(filePath)));
                    String coverPath1 = quanBean.getCover_Thumbs();
                    // With a cover, the cover goes as file1 and the three captures as file2 to
                    // file4. Without one, the captures move up to file1 to file3.
                    if (!TextUtils.isEmpty(coverPath1)) {
                        httpRequest.add("file1", new FileBinary(new File(coverPath1)));
                        httpRequest.add("file2", new FileBinary(new File(quanBean.getVideoCapture1())));
                        httpRequest.add("file3", new FileBinary(new File(quanBean.getVideoCapture2())));
                        httpRequest.add("file4", new FileBinary(new File(quanBean.getVideoCapture3())));
                    } else {
                        httpRequest.add("file1", new FileBinary(new File(quanBean.getVideoCapture1())));
                        httpRequest.add("file2", new FileBinary(new File(quanBean.getVideoCapture2())));
                        httpRequest.add("file3", new FileBinary(new File(quanBean.getVideoCapture3())));
                    }
                    break;
            }
            // No loading animation is shown, because the SubProgress dialog is already on screen
            // for the whole round.
            request(httpRequest, false, new HttpCallback<String>() {//不显示提示加载动画
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String result = response.getResult();
                        LogUtils.i("------上传第" + (index + 1) + "个附件服务器返回数据，result=" + result);
                        if (!TextUtils.isEmpty(result)) {
                            UploadAttachmentsBean attachmentsBean = UploadAttachmentsBean.fromJson(result, UploadAttachmentsBean.class);
                            String code = attachmentsBean.getCode();
                            String msg = attachmentsBean.getMsg();
                            // On success, the server's id replaces the local item in the assembled
                            // list, keeping its title, type and font attribute. supplyId is
                            // included only when the server returns one of 0 or more.
                            if ("yes".equals(code)) {
                                LogUtils.i("-----上传第" + (index + 1) + "个附件成功");
                                CircleAttachmentEntiy bean = data.get(index);
                                int col2 = bean.getCol2();
                                String title = bean.getTitle();
                                boolean isBold = bean.isBold();
                                String color = bean.getTxtColor();
                                FontAttribute fontAttribute = new FontAttribute();
                                fontAttribute.setColor(color);
                                if (isBold) {
                                    fontAttribute.setFontWeight("bold");
                                } else {
                                    fontAttribute.setFontWeight("normal");
                                }
                                Gson gson = new Gson();
                                String json = gson.toJson(fontAttribute);
                                LogUtils.d("---------" + json);

                                int id = attachmentsBean.getId();
                                int supply_id = attachmentsBean.getSupply_id();
                                uploadSuccessCount++;
                                if (uploadProgress != null) {
                                    uploadProgress.setProgress(uploadSuccessCount, lastIndex + 1);
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("id", id);
                                    if (supply_id > -1) {
                                        jsonObject.put("supplyId", supply_id);
                                    }
                                    jsonObject.put("hid", hid);
                                    jsonObject.put("title", title);
                                    jsonObject.put("col2", col2);
                                    jsonObject.put("attribute", json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Uploads run one at a time, with each next request issued from
                                // this callback, so entries are appended in list order.
                                jsonBuilder.append(jsonObject.toString()).append(",");
                                LogUtils.i("-----附件上传拼装的json-----\n" + jsonBuilder);
                            } else {
                                // Rejected, empty or failed responses all record the item in
                                // failedBeans. Nothing is appended for it, so it is missing from
                                // the submit unless the retry succeeds.
                                uploadFailCount++;
                                LogUtils.i("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                //把该条数据记录在失败数据集合中
                                failedBeans.add(data.get(index));
                            }
                        } else {
                            uploadFailCount++;
                            LogUtils.i("--上传第" + (index + 1) + "个附件失败,result=" + result);
                            //把该条数据记录在失败数据集合中
                            failedBeans.add(data.get(index));
                        }
                    } else {
                        uploadFailCount++;
                        LogUtils.i("--上传第" + (index + 1) + "个附件失败,failed=" + response.getException());
                        failedBeans.add(data.get(index));
                    }

                    //开始传下一个文件，还是传完了？
                    onUploadNext(index, data);
                }
            });

        } else {
            LogUtils.i("-----没有附件了，直接发布-------");
            submitQuan();
        }

    }

    private void onUploadNext(int index, List<CircleAttachmentEntiy> datas) {
        // Below lastIndex the walk moves on to the next index. At the end it either offers a retry
        // or submits.
        if (index < lastIndex) {//还有
            int position = index + 1;
            LogUtils.i("----续传第" + (position + 1) + "个附件");
            buildAttachmentJson(position, datas);
        } else {//传完了
            if (failedBeans != null && failedBeans.size() > 0) {
                if (retryBeans == null) {
                    retryBeans = new ArrayList<>();
                } else {
                    retryBeans.clear();
                }
                // Failures are copied into retryBeans and failedBeans is emptied, so the retry
                // round can collect its own failures. For example, two failures out of five give
                // retryBeans of size 2 and lastIndex 1, and tip 12 reports both counts.
                retryBeans.addAll(failedBeans);
                failedBeans.clear();
                lastIndex = retryBeans.size() - 1;

                dismissUploadProgress();

                showTip("附件上传成功" + uploadSuccessCount + "个，失败" + uploadFailCount + "个，是否需要重新上传失败附件？", 12);
            } else {//所有附件已上传
                LogUtils.i("------附件上传完成--------");
                //拼装好数据之后，开始编辑圈子(发布)
                submitQuan();
            }
        }
    }

    private void showUploadProgress() {
        if (uploadProgress == null) {
            uploadProgress = new SubProgress(this, lastIndex + 1);
        }
        uploadProgress.show();
    }

    private void dismissUploadProgress() {
        if (uploadProgress != null) {
            // Setting the dialog to null makes showUploadProgress build a new one with the total
            // for the next round.
            uploadProgress.close();
            uploadProgress = null;
        }
    }

    private void submitQuan() {
        //1.封装数据
        String jsonStr = jsonBuilder.toString();

        String fullJson = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            // Every entry ends with a comma, so the last one is dropped before bracketing:
            // "{a},{b}," becomes "[{a},{b}]". An empty builder leaves fullJson as an empty string.
            if (jsonStr.endsWith(",")) {
                jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
            }
            builder.append(jsonStr);
            builder.append("]");
            fullJson = builder.toString();
        }
        LogUtils.d("------------base64加密之前-----" + fullJson);

        // The whole file list is passed through StringUtils.encode before it goes into the
        // filelist form field.
        fullJson = StringUtils.encode(fullJson);

        //2.上传图文编辑结果
        HttpRequest httpRequest = new HttpRequest(contActionUrl, RequestMethod.POST);
        httpRequest.add("id", quanId);
        httpRequest.add("hid", hid);
        httpRequest.add("sign", sign);
        httpRequest.add("LocalSN", localSn);
        httpRequest.add("checkcode", checkCode);
        httpRequest.add("title", quanTitle);
        httpRequest.add("text", quanContent);
        httpRequest.add("filelist", fullJson);

        request(httpRequest, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The upload progress is closed first, so whichever tip follows appears alone.
                dismissUploadProgress();//先消失
                if (response.isSucceed()) {
                    String json = response.getResult();
                    if (!TextUtils.isEmpty(json)) {
                        BaseCode baseCode = BaseCode.fromJson(json, BaseCode.class);
                        if (baseCode != null) {
                            String code = baseCode.getCode();
                            String msg = baseCode.getMsg();
                            // Only a code of "yes" clears the picture cache and shows tip 14.
                            // Every other outcome shows tip 13, which resets the upload state for
                            // another try.
                            if ("yes".equals(code)) {
                                //删除缓存文件夹
                                PictureFileUtils.deleteAllCacheDirFile(EditQuanActivity.this);
                                showTip(msg, 14);
                            } else {
                                showTip(msg, 13);
                            }
                        } else {
                            showTip("提交失败，请重试~", 13);
                        }
                    } else {
                        showTip("提交失败，请重试~", 13);
                    }
                } else {
                    showTip(response.getMessage(), 13);
                }
            }
        });

    }

    private void startVideoCompress() {
        // The dialog is built only when none exists, so its duration comes from the pick that
        // created it. dismissVideoProgress clears it after each result, so normally every
        // compression gets a new dialog.
        if (progressDialog == null) {
            progressDialog = new CompressProgressDialog(this, (int) videoDuration);
        }
        progressDialog.show();

        if (videoCompressTask != null) {
            videoCompressHandler.removeCallbacks(videoCompressTask);
        }
        // Each call starts a new thread that runs videoCompressTask, and the result returns
        // through videoCompressHandler.
        new Thread(videoCompressTask).start();
    }

    private void startAudioConvert() {
        if (progressDialog == null) {
            // Same pattern as the video path, with a conversion message. The result returns
            // through audioConvertHandler.
            progressDialog = new CompressProgressDialog(this, (int) videoDuration, "转换中，请稍候...");
        }
        progressDialog.show();

        if (audioConvertTask != null) {
            audioConvertHandler.removeCallbacks(audioConvertTask);
        }
        new Thread(audioConvertTask).start();
    }

    private void dismissVideoProgress() {
        // Shared by the video and audio handlers, because both kinds of work use the one
        // progressDialog field.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void openSelectCover() {
        //直接打开选择封面的界面
        Intent intent = new Intent(this, SelectCoverActivity.class);
        // Cover selection always receives compressedVideoPath as a video item (type 16). It is
        // reached from a successful compression, directly or after the size warning.
        intent.putExtra("localPath", compressedVideoPath);
        intent.putExtra("type", 16);
        startActivity(intent);
    }
}
