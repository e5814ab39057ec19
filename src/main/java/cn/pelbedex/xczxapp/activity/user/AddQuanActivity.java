/*
 * Screen for composing a post made of a title, a body text, a category fetched from the server,
 * and an ordered list of attachment items (text blocks, images, audio and video). initView applies
 * the page settings passed in the intent, builds the dialogs, derives the check code and requests
 * the categories; once those arrive a saved draft can be restored. Media comes back through
 * onActivityResult: videos are compressed and non-mp3 audio converted by FFmpeg on a worker
 * thread, and finished items posted on EventBus are inserted by onMessageEvent. Publishing uploads
 * the attachments one per request, chaining uploadAttachments and uploadNext, collects each server
 * reply into attachmentJson, and then submitQuan posts the post. quanItems, insertPosition, the
 * per-type counters and the tip dialog type shared with tipListener tie these paths together.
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
import cn.pelbedex.xczxapp.bean.BaseListBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.CircleDrafts;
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
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works with the base class through getLayoutId, initView and onViewClick, and with other screens
 * through request codes 188, 701, 702, 801 and 802 and the EventBus events it receives.
 */
public class AddQuanActivity extends BaseActivity {
    /**
     * Labels for menuDialog; their order has to match the 0 to 3 positions that menuListener
     * switches on.
     */
    private List<String> menuItems;
    /**
     * 页面标题
     */
    private String title;
    private String viewAction;
    /**
     * 用户对象
     */
    private UserInfo userInfo;
    /**
     * Taken from the stored user info in initDialogs and sent as "sign" with the category, upload
     * and submit requests; it stays null when no user info is found.
     */
    private String sign;
    /**
     * 配置文件
     */
    private ConfigureBean configure;
    /**
     * 更新配置中的key
     */
    private String updateKey;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * MD5设备检测码
     */
    private String checkCode;
    /**
     * 定制栏目对象
     */
    private OpenPageData openPageData;
    /**
     * 栏目属性
     */
    private MyAttributes attributes;
    /**
     * 栏目列表
     */
    private List<CircleTypeEntiy> categoryList;
    /**
     * 栏目选择弹出窗
     */
    private ChannelPickerDialog categoryPopup;
    /**
     * 栏目名称
     */
    private String categoryName;
    private TextView categoryView;
    /**
     * 标题
     */
    private String titleText;
    private MyEditText titleEdit;
    /**
     * 内容
     */
    private String contentText;
    private MyEditText contentEdit;
    /**
     * 添加附件按钮
     */
    private ImageView helpView, textButton, imageButton, audioButton, videoButton, fontButton, colorButton;
    private NestedScrollView scrollView;
    /**
     * 附件列表
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Ordered list of items, shared by reference with quanAdapter, so every change here must be
     * followed by a notify call or setDataWithSelection. col2 holds the item type: picked images
     * get 12, text items 20, and 16 and 18 are counted as video and audio.
     */
    private List<CircleAttachmentEntiy> quanItems;
    private QuanAdapter quanAdapter;
    private ActionSheetDialog menuDialog;
    /**
     * 栏目hid
     */
    private int selectedHid = -1;
    /**
     * 选择图片框(拍照/相册)
     */
    private ActionSheetDialog imageDialog;
    /**
     * 图片选项
     */
    private List<String> imageOptions;
    /**
     * 最多选择图片个数
     */
    private int maxImageCount = 20;
    private List<String> videoOptions;
    /**
     * 录制/选择视频框
     */
    private ActionSheetDialog videoDialog;
    /**
     * 最多选择视频个数
     */
    private int maxVideoCount = 20;
    private List<String> audioOptions;
    /**
     * 选择音频框
     */
    private ActionSheetDialog audioDialog;
    /**
     * 最多选择音频个数
     */
    private int maxAudioCount = 20;
    /**
     * Sent as the "timecount" extra to the video and audio recording screens.
     */
    private int maxVideoSeconds = 60;
    private int maxAudioSeconds = 60;
    /**
     * 选择图片限制压缩大小
     */
    private int imageLimitSize = 900;
    /**
     * 是否刷新列表
     */
    private int refreshFlag = 1;
    /**
     * 提交圈子内容到服务器地址
     */
    private String contentUrl = "https://quan.example/index.php?d=api&a=add";
    /**
     * 圈子附件上传服务器地址
     */
    private String fileUrl = "https://quan.example/index.php?d=api&a=upload";
    /**
     * 请求栏目列表地址
     */
    private String categoryUrl = "https://quan.example/index.php?d=api&a=quanlist";
    /**
     * 提示框
     */
    private TipDialog tipDialog;
    /**
     * 选择照片图片样式
     */
    private int themeStyle;
    /**
     * 视频地址
     */
    private String videoPath;
    /**
     * 压缩后的视频地址
     */
    private String compressedVideoPath;
    /**
     * 原始音频地址
     */
    private String audioPath;
    /**
     * 格式转换后的音频地址
     */
    private String convertedAudioPath;
    /**
     * 媒体文件时长(S)
     */
    private long mediaDuration;
    private int imageWidth = -1, imageHeight = -1;
    /**
     * 压缩进度Dialog
     */
    private CompressProgressDialog progressDialog;
    /**
     * Raised as items are added, lowered on delete, and recounted by col2 when a draft is
     * restored; the open*Picker methods compare them with the max*Count limits, and the gallery is
     * asked for only the remaining quota.
     */
    private int selectedImageCount = 0, selectedVideoCount = 0, selectedAudioCount = 0;
    /**
     * 某个输入框是否获取焦点
     */
    private boolean itemFocused = false;
    /**
     * Index of the item whose text input last changed focus; it follows an item moved up or down
     * and is used by the font and colour buttons. -1 means no item yet.
     */
    private int focusedPosition = -1;
    /**
     * 插入位置
     */
    private int insertPosition = -1;
    /**
     * 栏目选择弹出默认勾选项
     */
    private int selectedCategoryIndex = 0;
    /**
     * 预设栏目hid
     */
    private int presetHid = -1;
    /**
     * 已上传附件总数
     */
    private int uploadedCount;
    /**
     * 上传失败总数
     */
    private int failedCount;
    /**
     * 上传失败的附件
     */
    private List<CircleAttachmentEntiy> failedAttachments;
    /**
     * 重新上传失败的附件
     */
    private List<CircleAttachmentEntiy> retryAttachments;
    /**
     * Index of the last item in the list currently being uploaded. uploadNext stops chaining when
     * it is reached, and lastIndex + 1 is the total shown by the upload progress.
     */
    private int lastIndex = 0;
    /**
     * 附件上传提示框
     */
    private SubProgress uploadProgress;
    /**
     * 附件返回json拼装
     */
    private StringBuffer attachmentJson = new StringBuffer();
    /**
     * 颜色选择
     */
    private Colorpicker colorPicker = null;
    private List<String> colors = null;
    /**
     * 最大文件(视频)大小，单位M
     */
    private int maxFileMb = 1024;
    /**
     * 最小文件(视频)大小，单位M
     */
    private long minFileMb = 10;
    /**
     * 草稿对象
     */
    private CircleDrafts draft;
    /**
     * 提示框按钮点击回调
     */
    private DialogClickListener tipListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int dialogType) {
            LogUtils.debug("-----提示框类型：" + dialogType);
            // The dialog is dismissed first for every button and type, so the branches below only
            // decide what happens next.
            tipDialog.dismissDialog();
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:
                    LogUtils.debug("----点击的是取消按钮------");
                    switch (dialogType) {
                        // Cancelling the retry prompt (12) or the save-draft prompt (17) drops the
                        // upload counters and the failed list and closes the screen without saving
                        // or re-uploading anything.
                        case 12:
                        case 17:
                            uploadedCount = 0;
                            failedCount = 0;
                            failedAttachments.clear();
                            finish();
                            break;
                    }
                    break;
                case R.id.dialog_tip_ok:
                    LogUtils.debug("----点击的是确定按钮------");
                    switch (dialogType) {
                        // Types 10 (no categories) and 11 (category request failed) leave the
                        // screen, because no post can be published without a category.
                        case 10:
                        case 11:
                            finish();
                            break;
                        // After a failed submit (13), counters, failures and the collected JSON
                        // are reset, so the next publish uploads every item again from scratch.
                        case 13:
                            failedCount = 0;
                            uploadedCount = 0;
                            if (failedAttachments != null && failedAttachments.size() > 0) {
                                failedAttachments.clear();
                            }
                            attachmentJson.setLength(0);
                            break;
                        // Retry (12) uploads only retryAttachments. The progress bar was released
                        // in uploadNext, so showUploadProgress builds a new one sized to the retry
                        // count; for 2 failed items lastIndex is 1 and the total is 2.
                        case 12:
                            uploadedCount = 0;
                            failedCount = 0;
                            if (retryAttachments != null && retryAttachments.size() > 0) {
                                lastIndex = retryAttachments.size() - 1;
                            }
                            showUploadProgress();
                            uploadAttachments(0, retryAttachments);
                            break;
                        // Success (14): list refresh is broadcast only when refreshFlag is 1, then
                        // the screen closes.
                        case 14:
                            if (refreshFlag == 1) {
                                //发送更新圈子列表消息
                                EventBus.getDefault().post(new PublishSuccessEvent());
                            }
                            finish();
                            break;
                        // Type 16 is the size warning shown after video compression; confirming it
                        // still continues to cover selection.
                        case 16:
                            gotoCoverSelect();
                            break;
                        case 17:
                            // Save draft (17): title, content, category hid and the whole item
                            // list are serialised with Gson and written through FileUtils; if
                            // anything throws, the draft file is deleted instead so no partial
                            // draft is left, and the screen closes either way.
                            try {
                                draft = new CircleDrafts();
                                draft.setTitle(titleText);
                                draft.setContent(contentText);
                                draft.setHid(selectedHid);
                                draft.setData(quanItems);
                                Gson gson = new Gson();
                                String data = gson.toJson(draft);
                                if (!TextUtils.isEmpty(data)) {
                                    LogUtils.info("---圈子草稿是否保存成功----" + FileUtils.saveDraft(data));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FileUtils.deleteDraft();
                            }
                            finish();
                            break;
                        case 18:
                            // Restore draft (18): this prompt is shown only after loadCategories
                            // found a non-null draft with some content, so draft is set here. The
                            // draft's item list replaces quanItems, and the counters are rebuilt
                            // from its col2 values so the picker limits still hold.
                            titleText = draft.getTitle();
                            contentText = draft.getContent();
                            quanItems = draft.getData();
                            if (!TextUtils.isEmpty(titleText)) {
                                titleEdit.setText(titleText);
                            }
                            if (!TextUtils.isEmpty(contentText)) {
                                contentEdit.setText(contentText);
                            }
                            selectedImageCount = 0;
                            selectedVideoCount = 0;
                            selectedAudioCount = 0;
                            if (quanItems != null && quanItems.size() > 0) {
                                for (CircleAttachmentEntiy item : quanItems) {
                                    int itemType = item.getCol2();
                                    if (itemType == 12) {
                                        selectedImageCount++;
                                    } else if (itemType == 16) {
                                        selectedVideoCount++;
                                    } else if (itemType == 18) {
                                        selectedAudioCount++;
                                    }
                                }
                                if (quanAdapter != null) {
                                    quanAdapter.setDataWithSelection(quanItems, quanItems.size() - 1);
                                }
                            }
                            // The draft's hid is matched against the loaded categories so the
                            // label, selected index and popup tick move to the saved category.
                            selectedHid = draft.getHid();
                            if (categoryList != null && categoryList.size() > 0) {
                                for (int i = 0; i < categoryList.size(); i++) {
                                    CircleTypeEntiy quanList = categoryList.get(i);
                                    int hid = quanList.getHid();
                                    if (hid == selectedHid) {
                                        selectedCategoryIndex = i;
                                        categoryName = quanList.getTitle();
                                        categoryView.setText(categoryName);
                                        selectedHid = hid;
                                        if (categoryPopup != null) {
                                            categoryPopup.setSelection(selectedCategoryIndex);
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * 分类选择回调
     */
    private ChannelSelectListener categoryListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            // Re-picking the current category changes nothing; the popup is dismissed in both
            // cases.
            if (selectedCategoryIndex != position) {
                CircleTypeEntiy quanList = categoryList.get(position);
                selectedHid = quanList.getHid();
                categoryName = quanList.getTitle();
                categoryView.setText(categoryName);
                selectedCategoryIndex = position;
                categoryPopup.setSelection(position);
            }
            categoryPopup.dismiss();
        }
    };
    /**
     * 每个Item按钮点击监听
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onItemAction(View view, int position) {
            switch (view.getId()) {
                case R.id.quan_adapter_item_up:
                    // Moving up: the row's input is focused before the swap, and focusedPosition
                    // follows the item. For example, moving item 3 up swaps it with item 2 and
                    // leaves focusedPosition at 2, so font and colour still apply to the moved
                    // item. The first row cannot move up.
                    if (position > 0) {
                        if (quanAdapter != null) {
                            focusItem(position);
                            Collections.swap(quanItems, position, position - 1);
                            quanAdapter.notifyItemMoved(position, position - 1);
                            focusedPosition = position - 1;
                        }
                    }
                    break;
                case R.id.quan_adapter_item_down:
                    // Moving down is the mirror case; the last row cannot move down.
                    if (position < quanItems.size() - 1) {
                        if (quanAdapter != null) {
                            focusItem(position);
                            Collections.swap(quanItems, position, position + 1);
                            quanAdapter.notifyItemMoved(position, position + 1);
                            focusedPosition = position + 1;
                        }
                    }
                    break;
                case R.id.quan_adapter_item_add:
                    // The new item goes directly below the tapped one; the menu then routes to the
                    // matching add or picker path, which consumes insertPosition.
                    insertPosition = position + 1;
                    LogUtils.info("---------------");
                    if (!menuDialog.isShowing()) {
                        menuDialog.show();
                    }
                    break;
                case R.id.quan_adapter_item_delete:
                    // The counter for the removed item's type is lowered before removal so the
                    // picker quota frees up.
                    if (quanItems != null && quanItems.size() > 0) {
                        CircleAttachmentEntiy quanBean = quanItems.get(position);
                        int type = quanBean.getCol2();
                        if (type == 12) {
                            selectedImageCount--;
                        } else if (type == 16) {
                            selectedVideoCount--;
                        } else if (type == 18) {
                            selectedAudioCount--;
                        }
                        quanItems.remove(position);
                    }
                    if (quanAdapter != null) {
                        // The full range is rebound after the removal because every row below the
                        // removed one now has a smaller index.
                        quanAdapter.notifyItemRemoved(position);
                        quanAdapter.notifyItemRangeChanged(0, quanItems.size());
                    }
                    break;
            }
        }
    };
    /**
     * 颜色选择监听
     */
    private ColorpickerListener colorSelectListener = new ColorpickerListener() {
        @Override
        public void onClick(String color) {
            CircleAttachmentEntiy bean = quanItems.get(focusedPosition);
            bean.setTxtColor(color);
            quanAdapter.setDataWithSelection(quanItems, focusedPosition);
        }
    };
    /**
     * 输入框获取焦点监听
     */
    private FocusChangeListener itemFocusListener = new FocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus, int position) {
            itemFocused = focus;
            focusedPosition = position;
            if (focus) {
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
    /**
     * 图片本地选项点击监听
     */
    private ActionSheetDialog.OptionItemListener imageSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both options return through request code 188. The gallery allows multiple picks,
            // limited to the remaining quota: with a limit of 20 and 18 images already added, at
            // most 2 can be chosen.
            switch (position) {
                case 0:// 拍照
                    PictureHelper.getInstance().openCamera2(AddQuanActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1:// 选择图片
                    openGallery4(SelectMimeType.ofImage(), maxImageCount - selectedImageCount, true, 188);
                    break;
            }
        }
    };
    /**
     * 音频本地选项点击监听
     */
    private ActionSheetDialog.OptionItemListener audioSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recording returns through 802 with a file path; picking allows a single audio file
            // and returns through 702.
            switch (position) {
                case 0:// 录制音频
                    Intent intent = new Intent(AddQuanActivity.this, RecordAudioActivity.class);
                    intent.putExtra("timecount", maxAudioSeconds);
                    startActivityForResult(intent, 802);
                    break;
                case 1:// 选择音频文件
                    openGallery4(SelectMimeType.ofAudio(), maxAudioCount - selectedAudioCount, false, 702);
                    break;
            }
        }
    };
    /**
     * 视频本地选项点击监听
     */
    private ActionSheetDialog.OptionItemListener videoSourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recording returns through 801; picking allows a single video and returns through
            // 701, where it is size-checked and compressed.
            switch (position) {
                case 0:// 录制视频
                    Intent intent = new Intent(AddQuanActivity.this, RecordVideoActivity.class);
                    intent.putExtra("timecount", maxVideoSeconds);
                    startActivityForResult(intent, 801);
                    break;
                case 1:// 选择视频文件
                    openGallery4(SelectMimeType.ofVideo(), maxVideoCount - selectedVideoCount, false, 701);
                    break;
            }
        }
    };
    /**
     * 菜单项选择监听
     */
    private ActionSheetDialog.OptionItemListener menuListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu closes before the chosen action opens its own dialog, and positions follow
            // the order of menuItems.
            menuDialog.dismiss();
            switch (position) {
                case 0:
                    addTextItem();
                    break;
                case 1:
                    openImagePicker();
                    break;
                case 2:
                    openAudioPicker();
                    break;
                case 3:
                    openVideoPicker();
                    break;
            }
        }
    };
    /**
     * 压缩/转码进度监听
     */
    private FFmpegProgressListener compressProgressListener = new FFmpegProgressListener() {
        // Forwards FFmpeg progress to the compress dialog while one is open; it is shared by the
        // video and audio tasks.
        @Override
        public void onProgress(int progress) {
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    };
    /**
     * 压缩视频线程
     */
    private Runnable videoCompressTask = new Runnable() {
        // Runs on a thread started by compressVideo. It writes the output path into
        // compressedVideoPath, which videoResultHandler and gotoCoverSelect read later. The source
        // size is read from the first frame; if that fails both stay 0 and the scale-filter
        // command below is used.
        @Override
        public void run() {
            compressedVideoPath = AppConfig.getInstance().cachePath + File.separator + FileNameUtils.createName() + ".mp4";
            int width = 0, height = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime(0);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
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
            String[] cmds = null;
            if (width > 0 && height > 0) {
                String newSize;
                // 长边超过640时按比例缩放到640
                if (width > height) {
                    if (width > 640) {
                        height = height * 640 / width;
                        height = FFmpegUtils.checkSizeValue(height);
                        width = 640;
                    }
                } else {
                    if (height > 640) {
                        width = width * 640 / height;
                        width = FFmpegUtils.checkSizeValue(width);
                        height = 640;
                    }
                }
                newSize = width + "x" + height;
                // Re-encode to H.264 video at 500k and AAC audio at 64k, 22050 Hz, 15 fps. -y
                // overwrites the output, and faststart moves the index to the front of the file so
                // playback can begin before it is fully read.
                cmds = new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-s",
                        newSize,
                        "-b:v",
                        "500k",
                        "-b:a",
                        "64k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        compressedVideoPath
                };
            } else {
                // Used when no frame size is known: scale=-2:640 makes the height 640 and picks an
                // even width that keeps the aspect ratio.
                cmds = new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-vf",
                        "scale=-2:640",
                        "-b:v",
                        "500k",
                        "-b:a",
                        "64k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        compressedVideoPath
                };
            }
            // The FFmpeg return code becomes the message's what; the handler treats 0 as success
            // and 1 as failure and ignores other values.
            int result = FFmpegNativeBridge.run(false, cmds, compressProgressListener);
            videoResultHandler.sendEmptyMessage(result);
        }
    };
    /**
     * 转换音频文件格式线程
     */
    private Runnable audioConvertTask = new Runnable() {
        @Override
        public void run() {
            // result starts at 1 so an exception before or inside the FFmpeg call is reported as a
            // conversion failure.
            convertedAudioPath = AppConfig.getInstance().cachePath + File.separator + FileNameUtils.createName() + ".mp3";
            int result = 1;
            try {
                // Output format follows the .mp3 file extension; there are no codec options.
                String[] cmds = new String[]{"ffmpeg", "-i", audioPath, convertedAudioPath};
                result = FFmpegNativeBridge.run(false, cmds, compressProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioResultHandler.sendEmptyMessage(result);
        }
    };
    /**
     * 处理压缩视频结果
     */
    private Handler videoResultHandler = new Handler() {
        // Created while the activity is constructed, so messages from the worker thread are
        // handled on the main thread. The isDestroyed check skips UI work if the screen closed
        // while FFmpeg was running.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case 0:
                    // A compressed file whose size is at least minFileMb MB and below maxFileMb MB
                    // gets the type 16 warning first; any other size goes straight to cover
                    // selection. With the defaults, 15 MB (15,728,640 bytes) is warned about,
                    // while 5 MB is not.
                    if (!TextUtils.isEmpty(compressedVideoPath)) {
                        File videoFile = new File(compressedVideoPath);
                        long fileSize = FileUtils.getFileSize(videoFile);
                        if (fileSize < maxFileMb * 1048576L && fileSize >= minFileMb * 1048576L) {
                            String tip = getResources().getString(R.string.warningmsg);
                            showTip(tip, 16);
                        } else {
                            gotoCoverSelect();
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
     * 处理音频转换结果
     */
    private Handler audioResultHandler = new Handler() {
        // Same main-thread handling for audio conversion; on success the converted mp3 goes to
        // cover selection as type 18.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            dismissCompressDialog();
            switch (msg.what) {
                case 0:
                    Intent audioIntent = new Intent(AddQuanActivity.this, SelectCoverActivity.class);
                    audioIntent.putExtra("localPath", convertedAudioPath);
                    audioIntent.putExtra("type", 18);
                    startActivity(audioIntent);
                    break;
                case 1:
                    CustomToast.INSTANCE.show("音频文件格式转换失败，请重试~");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onMessageEvent receive finished items; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quan;
    }

    @Override
    protected void initView() {
        // When the extras carry an OpenPageData, its values replace every URL, limit and flag
        // initialised on the fields; the field defaults apply only when no page data is passed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openPageData = (OpenPageData) bundle.getSerializable("data");
            if (openPageData != null) {
                title = StringUtils.nonNull(openPageData.getPageTitle());
                contentUrl = openPageData.getContAction();// 内容发布提交地址
                fileUrl = openPageData.getFileAction();// 文件上传地址
                viewAction = openPageData.getViewAction();
                categoryUrl = openPageData.getClassAction();
                presetHid = openPageData.getHid();
                refreshFlag = openPageData.getRefresh();
                imageLimitSize = openPageData.getImageLimitSize();
                imageWidth = openPageData.getImgWidth();
                imageHeight = openPageData.getImgHeight();
                maxImageCount = openPageData.getMaxImage();
                maxAudioCount = openPageData.getMaxAudio();
                maxVideoCount = openPageData.getMaxVideo();
                maxVideoSeconds = openPageData.getVideoTime();
                maxAudioSeconds = openPageData.getAudioTime();
                attributes = openPageData.getAttributes();
                if (attributes != null) {
                    colors = attributes.getColors();
                }
            }
        }
        // Must run before loadCategories, since it sets sign, which the request sends, and
        // tipDialog, which the callback uses.
        initDialogs();
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            UpdateBean updateBean = configure.getUpdateBean();
            if (updateBean != null) {
                updateKey = updateBean.getKey();
            }
        }
        deviceId = DeviceUtils.getDeviceId(this);
        // The key is the update key followed by the device id, or the device id alone when there
        // is no update key. The native result is hashed with MD5 and sent as "checkcode" in
        // submitQuan.
        String mdKey = updateKey;
        if (!TextUtils.isEmpty(mdKey)) {
            mdKey = mdKey + deviceId;
        } else {
            mdKey = deviceId;
        }
        String mdValue = FFmpegNativeBridge.getCheckCode(mdKey);
        checkCode = Md5Util.md5(mdValue);
        loadCategories();
        setCommonTitle(title);
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        try {
            // The saved draft is only parsed here; it is offered to the user once the categories
            // have loaded. A file that cannot be read or parsed is deleted so it is not offered
            // again.
            String draftJson = FileUtils.readFile(AppConfig.getInstance().draftPath);
            if (!TextUtils.isEmpty(draftJson)) {
                Gson gson = new Gson();
                draft = gson.fromJson(draftJson, CircleDrafts.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteDraft();
        }
        tvRight.setOnClickListener(this);
        categoryView = (TextView) findViewById(R.id.quan_list);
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
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given this same list instance, so later changes to quanItems reach it
        // directly.
        if (quanItems == null) {
            quanItems = new ArrayList<>();
        }
        quanAdapter = new QuanAdapter(this, quanItems, itemActionListener);
        quanAdapter.setFocusListener(itemFocusListener);
        recyclerView.setAdapter(quanAdapter);
        categoryView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        textButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setEnabled(false);
        colorButton.setEnabled(false);
        fontButton.setImageResource(R.mipmap.icon_circle_add_font_gray);
        colorButton.setImageResource(R.mipmap.icon_circle_add_color_gray);
        // The help hint disappears after 10 seconds (10 * 1000 ms), or earlier on a touch outside
        // it (dispatchTouchEvent) or a tap on it.
        helpView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helpView != null) {
                    if (helpView.getVisibility() == View.VISIBLE) {
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        }, 10 * 1000);
        // The keyboard height is the root view height minus the bottom of the visible frame, for
        // example 2340 - 1500 = 840; with the keyboard closed it is 0. The margin is reset and a
        // layout requested only when the value changes, because requestLayout triggers another
        // global layout pass.
        final View decorView = getWindow().getDecorView();
        // 软键盘弹出时给滚动区域留出底部空间
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                int keyboardHeight = screenHeight - rect.bottom;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                if (lp.bottomMargin != keyboardHeight) {
                    lp.setMargins(0, 0, 0, keyboardHeight);
                    scrollView.requestLayout();
                }
            }
        });
    }

    /**
     * 初始化一些窗口
     */
    private void initDialogs() {
        // failedAttachments is created here and later cleared rather than replaced, so the upload
        // callbacks can add to it without null checks.
        failedAttachments = new ArrayList<>();
        tipDialog = new TipDialog(this, tipListener);
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
        }
        imageOptions = new ArrayList<>();
        imageOptions.add("拍照");
        imageOptions.add("相册");
        imageDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, imageSourceListener, imageOptions);
        audioOptions = new ArrayList<>();
        audioOptions.add("录制");
        audioOptions.add("选择音频文件");
        audioDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, audioSourceListener, audioOptions);
        videoOptions = new ArrayList<>();
        videoOptions.add("拍摄");
        videoOptions.add("选择视频文件");
        videoDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, videoSourceListener, videoOptions);
        menuItems = new ArrayList<>();
        menuItems.add("文本");
        menuItems.add("图片");
        menuItems.add("音频");
        menuItems.add("视频");
        menuDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, menuListener, menuItems);
        // The option lists are built in the same order as the positions their listeners switch on,
        // so adding or reordering an option means changing both.
        themeStyle = R.style.picture_white;
    }

    /**
     * The type is stored on the dialog and passed back to tipListener as dialogType, which decides
     * what confirm or cancel does.
     */
    private void showTip(CharSequence charSequence, int dialogType) {
        if (tipDialog != null) {
            tipDialog.showDialog();
            tipDialog.setMessage(charSequence);
            tipDialog.setType(dialogType);
        }
    }

    /**
     * 请求分类列表
     */
    private void loadCategories() {
        // Only code "yes" with a non-empty list enables posting. An empty list shows tip 10, and
        // any other code, an unparsable body or an exception shows tip 11; both close the screen
        // on confirm. A successful response with an empty body shows nothing.
        HttpRequest request = new HttpRequest(categoryUrl, RequestMethod.GET);
        request.addString("sign", sign);
        request(request, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                try {
                    if (response.isSucceed()) {
                        String result = response.get();
                        if (!TextUtils.isEmpty(result)) {
                            BaseListBean<CircleTypeEntiy> object = BaseListBean.fromJson(result, CircleTypeEntiy.class);
                            if (object != null) {
                                String code = object.getCode();
                                if ("yes".equals(code)) {
                                    categoryList = object.getData();
                                    if (categoryList != null && categoryList.size() > 0) {
                                        // The first category is the default; a positive presetHid
                                        // from the page data overrides it when it matches one of
                                        // the hids.
                                        selectedCategoryIndex = 0;
                                        CircleTypeEntiy quanList = categoryList.get(selectedCategoryIndex);
                                        selectedHid = quanList.getHid();
                                        categoryName = quanList.getTitle();
                                        categoryView.setText(categoryName);
                                        if (presetHid > 0) {
                                            for (int i = 0; i < categoryList.size(); i++) {
                                                CircleTypeEntiy quan = categoryList.get(i);
                                                int hid = quan.getHid();
                                                if (hid == presetHid) {
                                                    selectedCategoryIndex = i;
                                                    categoryName = quan.getTitle();
                                                    categoryView.setText(categoryName);
                                                    selectedHid = hid;
                                                    break;
                                                }
                                            }
                                        }
                                        // The picker is built only once, so a later reload would
                                        // not replace its list.
                                        if (categoryPopup == null) {
                                            categoryPopup = new ChannelPickerDialog<>(AddQuanActivity.this, categoryList, categoryListener);
                                            categoryPopup.setSelection(selectedCategoryIndex);
                                        }
                                        if (draft != null) {
                                            String savedTitle = draft.getTitle();
                                            String savedContent = draft.getContent();
                                            List<CircleAttachmentEntiy> items = draft.getData();
                                            // The draft is offered only if it holds a title, body
                                            // text or at least one item.
                                            boolean hasContent = (!TextUtils.isEmpty(savedTitle))
                                                    || (!TextUtils.isEmpty(savedContent))
                                                    || (items != null && items.size() > 0);
                                            if (hasContent) {
                                                String tip = "是否加载上次未完成的草稿？";
                                                showTip(tip, 18);
                                            }
                                        }
                                    } else {
                                        String tip = "您还没有加入任何圈子";
                                        showTip(tip, 10);
                                    }
                                } else {
                                    String tip = "网络异常，请稍候再试~";
                                    showTip(tip, 11);
                                }
                            } else {
                                String tip = "网络异常，请稍候再试~";
                                showTip(tip, 11);
                            }
                        }
                    } else {
                        String tip = response.getErrorMessage();
                        showTip(tip, 11);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String tip = "网络异常，请稍候再试~";
                    showTip(tip, 11);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; a press outside the visible help hint hides it. The event
        // is always passed on, so the touch still reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.debug("---------dispatchTouchEvent--------------");
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            View child = helpView;
            if (child != null) {
                if (!StringUtils.isTouchInView(child, x, y) && child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                exitOrSaveDraft();
                break;
            case R.id.common_toolbar_right:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                // Title and body are read at publish time; the category and a non-empty title are
                // required, while the item list may be empty.
                titleText = titleEdit.getText().toString();
                contentText = contentEdit.getText().toString();
                if (selectedHid < 0) {
                    CustomToast.INSTANCE.show("请选择要发表到的圈子");
                    break;
                }
                if (TextUtils.isEmpty(titleText)) {
                    CustomToast.INSTANCE.show("请输入标题！");
                    titleEdit.requestFocus();
                    break;
                }
                if (quanItems != null && quanItems.size() > 0) {
                    // With items present, the upload chain stops after the last index. With an
                    // empty list, uploadAttachments goes straight to submitQuan.
                    lastIndex = quanItems.size() - 1;
                }
                showUploadProgress();
                uploadAttachments(0, quanItems);
                break;
            case R.id.quan_audio:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                // Toolbar buttons always append at the end, so any pending insert position from an
                // item's add button is dropped.
                insertPosition = -1;
                openAudioPicker();
                break;
            case R.id.quan_color:
                // Colour and bold apply only while an item's input has focus and a position has
                // been recorded.
                if (itemFocused) {
                    if (focusedPosition > -1) {
                        if (quanItems != null && quanItems.size() > 0) {
                            if (colorPicker == null) {
                                colorPicker = new Colorpicker(this, colors, colorSelectListener);
                            }
                            colorPicker.show();
                        }
                    }
                }
                break;
            case R.id.quan_font:
                if (itemFocused) {
                    if (focusedPosition > -1) {
                        if (quanItems != null && quanItems.size() > 0) {
                            CircleAttachmentEntiy bean = quanItems.get(focusedPosition);
                            // Toggles bold on the focused item and redraws with that row still
                            // selected.
                            if (bean.isBold()) {
                                bean.setBold(false);
                            } else {
                                bean.setBold(true);
                            }
                            quanItems.set(focusedPosition, bean);
                            quanAdapter.setDataWithSelection(quanItems, focusedPosition);
                        }
                    }
                }
                break;
            case R.id.quan_help:
                helpView.setVisibility(View.GONE);
                Intent helpIntent = new Intent(this, WebPageActivity.class);
                helpIntent.putExtra("title", "帮助");
                // Opens the fixed help page; shareFlag 0 is passed to the web screen.
                helpIntent.putExtra("url", "https://quan.example/help/index.php");
                helpIntent.putExtra("shareFlag", 0);
                startActivity(helpIntent);
                break;
            case R.id.quan_image:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                insertPosition = -1;
                openImagePicker();
                break;
            case R.id.quan_list:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                // The category picker opens only after categories loaded and the popup was built.
                if (categoryList != null && categoryList.size() > 0) {
                    if (categoryPopup != null) {
                        if (!categoryPopup.isShowing()) {
                            categoryPopup.show();
                        }
                    }
                }
                break;
            case R.id.quan_text:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                insertPosition = -1;
                addTextItem();
                break;
            case R.id.quan_video:
                KeybordTool.closeKeybord(AddQuanActivity.this);
                insertPosition = -1;
                openVideoPicker();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar back arrow, so unsaved content always gets the save-draft
        // prompt.
        exitOrSaveDraft();
    }

    /**
     * 用户点击返回按钮，是否保存草稿
     */
    private void exitOrSaveDraft() {
        // The current field text is copied into titleText and contentText so the type 17 handler
        // saves what is on screen.
        titleText = titleEdit.getText().toString();
        contentText = contentEdit.getText().toString();
        boolean isEmpty = (TextUtils.isEmpty(titleText))
                && (TextUtils.isEmpty(contentText))
                && (quanItems == null || quanItems.size() <= 0);
        if (isEmpty) {
            // A screen with no title, no body and no items deletes any old draft, so an empty
            // draft is never offered later.
            FileUtils.deleteDraft();
            finish();
        } else {
            String tip = "是否保存当前编辑的内容到草稿？";
            showTip(tip, 17);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CircleAttachmentEntiy bean) {
        if (bean != null) {
            int dataType = bean.getCol2();
            int position;
            if (dataType == 18) {
                if (insertPosition > -1) {
                    quanItems.add(insertPosition, bean);
                    position = insertPosition;
                    insertPosition = -1;
                } else {
                    quanItems.add(bean);
                    position = quanItems.size() - 1;
                }
                if (quanAdapter != null) {
                    quanAdapter.setDataWithSelection(quanItems, position);
                }
                selectedAudioCount++;
            } else {
                if (insertPosition > -1) {
                    quanItems.add(insertPosition, bean);
                    position = insertPosition;
                    insertPosition = -1;
                } else {
                    quanItems.add(bean);
                    position = quanItems.size() - 1;
                }
                if (quanAdapter != null) {
                    quanAdapter.setDataWithSelection(quanItems, position);
                }
                selectedVideoCount++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers and recorders are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 701:// 视频选择回调
                    List<LocalMedia> videoSelectResults = PictureSelector.obtainSelectorList(data);
                    // Only a result with exactly one video is handled. Duration arrives in
                    // milliseconds and is truncated to seconds, for example 65400 becomes 65,
                    // which sizes the compress dialog. Files at or above maxFileMb get tip 15,
                    // which tipListener only dismisses.
                    if (videoSelectResults != null && videoSelectResults.size() > 0 && videoSelectResults.size() == 1) {
                        LocalMedia media = videoSelectResults.get(0);
                        if (media != null) {
                            videoPath = media.getPath();//原始视频地址
                            File videoFile = new File(videoPath);
                            long fileSize = FileUtils.getFileSize(videoFile);
                            mediaDuration = media.getDuration() / 1000;
                            LogUtils.debug("------视频地址------" + videoPath + "---文件时长：" + mediaDuration);
                            if (fileSize >= maxFileMb * 1048576L) {
                                String tip = getResources().getString(R.string.maxmsg);
                                showTip(tip, 15);
                            } else {
                                compressVideo();
                            }
                        }
                    }
                    break;
                case 702:// 音频选择回调
                    List<LocalMedia> audioSelectResults = PictureSelector.obtainSelectorList(data);
                    if (audioSelectResults != null && audioSelectResults.size() > 0 && audioSelectResults.size() == 1) {
                        LocalMedia media = audioSelectResults.get(0);
                        if (media != null) {
                            audioPath = media.getPath();
                            LogUtils.debug("------音频地址------" + audioPath);
                            mediaDuration = media.getDuration() / 1000;
                            // The suffix test is case-sensitive: a file ending in ".MP3" is
                            // converted as well.
                            if (audioPath.endsWith(".mp3")) {
                                Intent audioIntent = new Intent(this, SelectCoverActivity.class);
                                audioIntent.putExtra("localPath", audioPath);
                                audioIntent.putExtra("type", 18);
                                startActivity(audioIntent);
                            } else {
                                convertAudio();
                            }
                        }
                    }
                    break;
                case 188:// 图片选择/拍照回调
                    LogUtils.debug("-----图片选择结果回调------");
                    List<LocalMedia> imageSelectResults = PictureSelector.obtainSelectorList(data);
                    if (imageSelectResults != null && imageSelectResults.size() > 0) {
                        // The counter is raised by the full result size before the loop.
                        selectedImageCount = selectedImageCount + imageSelectResults.size();
                        int position = -1;
                        for (int i = 0; i < imageSelectResults.size(); i++) {
                            CircleAttachmentEntiy bean = new CircleAttachmentEntiy();
                            LocalMedia entity = imageSelectResults.get(i);
                            if (entity == null) {
                                continue;
                            }
                            entity.getMimeType();
                            // The file path depends on what the picker did: cropped but not
                            // compressed uses the crop path, compressed (cropped or not) uses the
                            // compressed path, and otherwise the original path is used.
                            if (entity.isCut() && !entity.isCompressed()) {
                                // 裁剪过
                                bean.setFilePath(entity.getCutPath());
                            } else if (entity.isCompressed() || (entity.isCut() && entity.isCompressed())) {
                                // 压缩过,或者裁剪同时压缩过
                                bean.setFilePath(entity.getCompressPath());
                            } else {
                                // 原图
                                bean.setFilePath(entity.getPath());
                            }
                            bean.setImgWidth(entity.getWidth());
                            bean.setImgHeight(entity.getHeight());
                            bean.setFileDuration(entity.getDuration());
                            bean.setCol2(12);
                            // Images inserted at a position keep their pick order: with
                            // insertPosition 2 and three images they land at 2, 3 and 4, and
                            // insertPosition returns to -1 after the last one. position ends on
                            // the last inserted image, which becomes the selected row.
                            if (insertPosition > -1) {
                                quanItems.add(insertPosition, bean);
                                position = insertPosition;
                                insertPosition++;
                                if (i == imageSelectResults.size() - 1) {
                                    insertPosition = -1;
                                }
                            } else {
                                quanItems.add(bean);
                                position = quanItems.size() - 1;
                            }
                        }
                        if (quanAdapter != null) {
                            quanAdapter.setDataWithSelection(quanItems, position);
                        }
                    }
                    break;
                case 801:// 录制视频回调
                    // Recorded media skips compression and conversion and goes straight to cover
                    // selection, type 16 for video and 18 for audio.
                    File videoFileCallback = (File) data.getSerializableExtra("file");
                    LogUtils.debug("----录制的视频地址-------" + videoFileCallback);
                    Intent videoIntent = new Intent(this, SelectCoverActivity.class);
                    videoIntent.putExtra("localPath", videoFileCallback.getPath());
                    videoIntent.putExtra("type", 16);
                    startActivity(videoIntent);
                    break;
                case 802:// 录制音频回调
                    String audioFileCallback = data.getStringExtra("audioFile");
                    LogUtils.debug("----录制的视频地址-------" + audioFileCallback);
                    Intent audioFileIntent = new Intent(this, SelectCoverActivity.class);
                    audioFileIntent.putExtra("localPath", audioFileCallback);
                    audioFileIntent.putExtra("type", 18);
                    startActivity(audioFileIntent);
                    break;
            }
        }
    }

    /**
     * 打开相册
     */
    private void openGallery4(int pictureType, int maxSelectNum, boolean multi, int requestCode) {
        // The requestCode chosen by each caller decides which onActivityResult branch handles the
        // picked media.
        PictureHelper.getInstance().openGallery2(this, pictureType, maxSelectNum, 0, multi, requestCode);//结果回调onActivityResult code
    }

    /**
     * 添加文本
     */
    private void addTextItem() {
        // A text item starts empty with col2 20; the adapter row holds its input, whose focus
        // drives the font and colour buttons.
        CircleAttachmentEntiy bean = new CircleAttachmentEntiy();
        bean.setCol2(20);
        int position;
        if (insertPosition > -1) {
            quanItems.add(insertPosition, bean);
            position = insertPosition;
            insertPosition = -1;
        } else {
            quanItems.add(bean);
            position = quanItems.size() - 1;
        }
        if (quanAdapter != null) {
            quanAdapter.setDataWithSelection(quanItems, position);
        }
    }

    /**
     * 显示图片选择选项
     */
    private void openImagePicker() {
        // The quota check comes before the source dialog, so neither camera nor gallery opens once
        // the limit is reached; the audio and video pickers below follow the same pattern.
        if (selectedImageCount >= maxImageCount) {
            CustomToast.INSTANCE.show("最多选择" + maxImageCount + "张图");
        } else {
            if (!imageDialog.isShowing()) {
                imageDialog.show();
            }
        }
    }

    /**
     * 显示音频选择选项
     */
    private void openAudioPicker() {
        if (selectedAudioCount >= maxAudioCount) {
            CustomToast.INSTANCE.show("最多录制" + maxAudioCount + "个音频");
        } else {
            if (!audioDialog.isShowing()) {
                audioDialog.show();
            }
        }
    }

    /**
     * 显示视频选择选项
     */
    private void openVideoPicker() {
        if (selectedVideoCount >= maxVideoCount) {
            CustomToast.INSTANCE.show("最多选择" + maxVideoCount + "个视频");
        } else {
            if (!videoDialog.isShowing()) {
                videoDialog.show();
            }
        }
    }

    /**
     * 根据位置获取焦点
     */
    private void focusItem(int position) {
        if (layoutManager != null) {
            // findViewByPosition returns null for rows that are not laid out, so focusing silently
            // does nothing for off-screen items.
            View lastView = layoutManager.findViewByPosition(position);
            if (lastView != null) {
                EditText edit = (EditText) lastView.findViewById(R.id.quan_adapter_item_content);
                if (edit != null) {
                    edit.requestFocus();
                }
            }
        }
    }

    /**
     * 上传附件
     */
    private void uploadAttachments(final int index, final List<CircleAttachmentEntiy> list) {
        // Sends one POST per item with hid, sign, mark and duration. The callback calls
        // uploadNext, so items go one after another and never in parallel. Items whose col2
        // matches no case below, such as text items, are posted without a file part.
        if (list != null && list.size() > 0) {
            CircleAttachmentEntiy bean = list.get(index);
            int mark = bean.getMark();
            long duration = bean.getFileDuration();
            int itemType = bean.getCol2();
            int width = bean.getImgWidth();
            int height = bean.getImgHeight();
            String path = bean.getFilePath();
            HttpRequest request = new HttpRequest(fileUrl, RequestMethod.POST);
            request.add("hid", selectedHid);
            request.addString("sign", sign);
            request.add("mark", mark);
            request.add("duration", duration);
            switch (itemType) {
                case 16:
                    // A video sends its file plus image parts: with a chosen cover, the cover is
                    // file1 and the three captures are file2 to file4; without one, the captures
                    // shift to file1 to file3.
                    request.add("file", new FileBinary(new File(path)));
                    //封面
                    String coverPath = bean.getCover_Thumbs();
                    if (!TextUtils.isEmpty(coverPath)) {
                        request.add("file1", new FileBinary(new File(coverPath)));
                        request.add("file2", new FileBinary(new File(bean.getVideoCapture1())));
                        request.add("file3", new FileBinary(new File(bean.getVideoCapture2())));
                        request.add("file4", new FileBinary(new File(bean.getVideoCapture3())));
                    } else {
                        request.add("file1", new FileBinary(new File(bean.getVideoCapture1())));
                        request.add("file2", new FileBinary(new File(bean.getVideoCapture2())));
                        request.add("file3", new FileBinary(new File(bean.getVideoCapture3())));
                    }
                    break;
                case 18:
                    request.add("file", new FileBinary(new File(path)));
                    //封面
                    String audioCoverPath = bean.getCover_Audio();
                    if (!TextUtils.isEmpty(audioCoverPath)) {
                        request.add("file1", new FileBinary(new File(audioCoverPath)));
                    }
                    break;
                case 12:
                    FileBinary image = null;
                    // GIFs are sent unchanged so the animation is kept.
                    if (path.endsWith(".gif")) {
                        image = new FileBinary(new File(path));
                    } else {
                        // When the short side is above 900, the image is scaled so that side
                        // becomes 900. 3000x2000 gives a target of 3000*900/2000 = 1350 by 900;
                        // 1500x2000 gives 900 by 1200; a 1200 square gives 900 by 900. If decoding
                        // fails, image stays null and that null is added as the file part.
                        int imageSize = width < height ? width : height;
                        // 短边超过900时按比例缩小，短边缩到900
                        if (imageSize > 900) {
                            int targetWidth = 900;
                            int targetHeight;
                            if (width > height) {
                                targetWidth = width * 900 / height;
                                targetHeight = 900;
                            } else if (width < height) {
                                targetHeight = height * 900 / width;
                            } else {
                                targetHeight = 900;
                            }
                            Bitmap compressedBitmap = BitmapUtils.decodeScaled(path, targetWidth, targetHeight);
                            if (compressedBitmap != null) {
                                String compressedPath = ImageUtils.saveBitmap("MYAPP", compressedBitmap);
                                image = new FileBinary(new File(compressedPath));
                            }
                        } else {
                            image = new FileBinary(new File(path));
                        }
                    }
                    request.add("file", image);
                    break;
            }
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    // Every outcome ends in uploadNext, so a failed item is recorded in
                    // failedAttachments and the chain still moves on to the next one.
                    if (response.isSucceed()) {
                        String info = response.get();
                        LogUtils.debug("------上传第" + (index + 1) + "个附件服务器返回数据，result=" + info);
                        if (!TextUtils.isEmpty(info)) {
                            UploadAttachmentsBean object = UploadAttachmentsBean.fromJson(info, UploadAttachmentsBean.class);
                            String code = object.getCode();
                            String msg = object.getMsg();
                            if ("yes".equals(code)) {
                                LogUtils.debug("-----上传第" + (index + 1) + "个附件成功");
                                CircleAttachmentEntiy quanBean = list.get(index);
                                int itemType = quanBean.getCol2();
                                String subTitle = quanBean.getTitle();
                                boolean isBold = quanBean.isBold();
                                String color = quanBean.getTxtColor();
                                // Bold and colour are sent as a JSON string holding the colour and
                                // a fontWeight of "bold" or "normal".
                                FontAttribute fontAttribute = new FontAttribute();
                                fontAttribute.setColor(color);
                                if (isBold) {
                                    fontAttribute.setFontWeight("bold");
                                } else {
                                    fontAttribute.setFontWeight("normal");
                                }
                                Gson gson = new Gson();
                                String attribute = gson.toJson(fontAttribute);
                                LogUtils.info("---------" + attribute);
                                // The server's id, plus supplyId when it is above -1, links the
                                // uploaded file to the post together with its hid, title, col2 and
                                // attribute string.
                                int uploadId = object.getId();
                                int supplyId = object.getSupply_id();
                                uploadedCount++;
                                if (uploadProgress != null) {
                                    // Progress shows successes against the size of the list being
                                    // uploaded: for example 3 of 5.
                                    uploadProgress.setProgress(uploadedCount, lastIndex + 1);
                                }
                                JSONObject objectJson = new JSONObject();
                                try {
                                    objectJson.put("id", uploadId);
                                    if (supplyId > -1) {
                                        objectJson.put("supplyId", supplyId);
                                    }
                                    objectJson.put("hid", selectedHid);
                                    objectJson.put("title", subTitle);
                                    objectJson.put("col2", itemType);
                                    objectJson.put("attribute", attribute);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                attachmentJson.append(objectJson.toString()).append(",");
                                LogUtils.debug("-----附件上传拼装的json-----\n" + attachmentJson);
                            } else {
                                failedCount++;
                                LogUtils.debug("--上传第" + (index + 1) + "个附件失败,code=" + code + "msg=" + msg);
                                failedAttachments.add(list.get(index));
                            }
                        } else {
                            failedCount++;
                            LogUtils.debug("--上传第" + (index + 1) + "个附件失败,result=" + info);
                            failedAttachments.add(list.get(index));
                        }
                    } else {
                        failedCount++;
                        LogUtils.debug("--上传第" + (index + 1) + "个附件失败,failed=" + response.getErrorMessage());
                        failedAttachments.add(list.get(index));
                    }
                    uploadNext(index, list);
                }
            });
        } else {
            LogUtils.debug("-----没有附件了，直接发布-------");
            submitQuan();
        }
    }

    /**
     * 上传下一个
     */
    private void uploadNext(int index, List<CircleAttachmentEntiy> list) {
        // Below lastIndex, the next item is uploaded. At the end, any failures move into
        // retryAttachments and tip 12 reports the counts, for example 3 succeeded and 2 failed,
        // with lastIndex set to 1 for a two-item retry. With no failures the post is submitted.
        if (index < lastIndex) {
            int start = index + 1;
            LogUtils.debug("----续传第" + (start + 1) + "个附件");
            uploadAttachments(start, list);
        } else {
            if (failedAttachments != null && failedAttachments.size() > 0) {
                if (retryAttachments == null) {
                    retryAttachments = new ArrayList<>();
                } else {
                    retryAttachments.clear();
                }
                retryAttachments.addAll(failedAttachments);
                failedAttachments.clear();
                lastIndex = retryAttachments.size() - 1;
                dismissUploadProgress();
                String tip = "附件上传成功" + uploadedCount + "个，失败" + failedCount + "个，是否需要重新上传失败附件？";
                showTip(tip, 12);
            } else {
                LogUtils.debug("------附件上传完成--------");
                submitQuan();
            }
        }
    }

    /**
     * 显示上传附件进度条
     */
    private void showUploadProgress() {
        // The bar is sized only when it is created; dismissUploadProgress nulls it so the next
        // show builds one with the current lastIndex + 1.
        if (uploadProgress == null) {
            uploadProgress = new SubProgress(this, lastIndex + 1);
        }
        uploadProgress.show();
    }

    /**
     * 关闭上传附件进度条
     */
    private void dismissUploadProgress() {
        if (uploadProgress != null) {
            uploadProgress.close();
            uploadProgress = null;
        }
    }

    /**
     * 提交圈子内容
     */
    private void submitQuan() {
        // The comma-separated objects become a JSON array: "{a},{b}," becomes "[{a},{b}]". With no
        // uploads the list is an empty string; either way it is passed through StringUtils.encode
        // before sending.
        String json = attachmentJson.toString();
        if (json != null && !TextUtils.isEmpty(json)) {
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json = "[" + json + "]";
        } else {
            json = "";
        }
        LogUtils.info("------------base64加密之前-----" + json);
        String base64Json = StringUtils.encode(json);
        HttpRequest request = new HttpRequest(contentUrl, RequestMethod.POST);
        request.add("hid", selectedHid);
        request.addString("sign", sign);
        // The device id and the check code worked out in initView go along with the category,
        // title, body text and encoded attachment list.
        request.addString("LocalSN", deviceId);
        request.addString("checkcode", checkCode);
        request.addString("title", titleText);
        request.addString("text", contentText);
        request.addString("filelist", base64Json);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The upload progress is closed whatever the outcome. Code "yes" clears the
                // picture selector cache and shows tip 14; every other result shows tip 13, whose
                // confirm resets the collected state.
                dismissUploadProgress();
                if (response.isSucceed()) {
                    String data = response.get();
                    LogUtils.debug("---发布成功-----" + data);
                    if (!TextUtils.isEmpty(data)) {
                        BaseCode object = BaseCode.fromJson(data, BaseCode.class);
                        if (object != null) {
                            String code = object.getCode();
                            String msg = object.getMsg();
                            if ("yes".equals(code)) {
                                // 删除裁剪的缓存
                                PictureFileUtils.deleteAllCacheDirFile(AddQuanActivity.this);
                                String tip = msg;
                                showTip(tip, 14);
                            } else {
                                String tip = msg;
                                showTip(tip, 13);
                            }
                        } else {
                            String tip = "提交失败，请重试~";
                            showTip(tip, 13);
                        }
                    } else {
                        String tip = "提交失败，请重试~";
                        showTip(tip, 13);
                    }
                } else {
                    String tip = response.getErrorMessage();
                    showTip(tip, 13);
                }
            }
        });
    }

    /**
     * 压缩视频
     */
    private void compressVideo() {
        // The dialog is sized by mediaDuration in seconds; since dismissCompressDialog nulls it,
        // each compression normally gets a new dialog with the current duration.
        if (progressDialog == null) {
            progressDialog = new CompressProgressDialog(this, (int) mediaDuration);
        }
        progressDialog.show();
        if (videoCompressTask != null) {
            // Only drops a pending post of the task from the handler; the task itself runs on a
            // new thread and reports back through videoResultHandler.
            videoResultHandler.removeCallbacks(videoCompressTask);
        }
        new Thread(videoCompressTask).start();
    }

    /**
     * 格式转换音频格式
     */
    private void convertAudio() {
        if (progressDialog == null) {
            // Same flow as compressVideo with a conversion label; an existing dialog is reused as
            // is, without the new label.
            progressDialog = new CompressProgressDialog(this, (int) mediaDuration, "转换中，请稍候...");
        }
        progressDialog.show();
        if (audioConvertTask != null) {
            audioResultHandler.removeCallbacks(audioConvertTask);
        }
        new Thread(audioConvertTask).start();
    }

    /**
     * 关闭进度弹出框
     */
    private void dismissCompressDialog() {
        // Nulling the field makes the next compress or convert create a fresh dialog.
        if (progressDialog != null) {
            progressDialog.close();
            progressDialog = null;
        }
    }

    /**
     * 前往选择封面界面
     */
    private void gotoCoverSelect() {
        // Reads compressedVideoPath written by the compression task; it is reached from the
        // success branch of videoResultHandler or by confirming tip 16.
        Intent coverIntent = new Intent(this, SelectCoverActivity.class);
        coverIntent.putExtra("localPath", compressedVideoPath);
        coverIntent.putExtra("type", 16);
        startActivity(coverIntent);
    }
}
