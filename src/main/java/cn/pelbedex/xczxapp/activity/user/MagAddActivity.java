/*
 * Lets the user write a circle post with text plus either up to nine images or one video, then
 * publishes it. At startup a loading dialog shows while an upload token is fetched. The circle's
 * topics follow, drawn as tappable tags, and any saved draft is offered for loading. Publishing
 * uploads media to Qiniu first, either images one after another or a video followed by its
 * thumbnail, registers each file with the server and collects the returned locations in
 * attachmentBuffer for publish(). Dialog buttons are routed by the action code given to
 * showTipDialog, and non-mp4 videos are transcoded with FFmpeg on a worker thread that reports
 * back through handler.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.MagGridAdapter;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseBean;
import cn.pelbedex.xczxapp.bean.MagCircle;
import cn.pelbedex.xczxapp.bean.MagDrafts;
import cn.pelbedex.xczxapp.bean.MagTopics;
import cn.pelbedex.xczxapp.bean.QiniuToken;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.event.CircleEvent;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegUtils;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.FileNameUtils;
import cn.pelbedex.xczxapp.utils.FileUtils;
import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.PictureHelper;
import cn.pelbedex.xczxapp.activity.RecordVideoActivity;
import cn.pelbedex.xczxapp.utils.UploadUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.CompressProgressDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.widget.FlowLayout;
import cn.pelbedex.xczxapp.view.FullyGridLayoutManager;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.loading.dialog.LoadingDialog;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子---添加内容
 */
public class MagAddActivity extends BaseActivity {

    //是否为视频
    private boolean isVideo = false;
    /**
     * Taken from UserInfo in initView and sent as the "Sign" parameter on every server request; it
     * stays null when UserUtils returns no user.
     */
    private String sign;
    private UserInfo userInfo;

    /**
     * Created in initView and used by showTopics to inflate each topic tag.
     */
    private LayoutInflater inflater;

    private FlowLayout tagLayout;
    private TextView tipView;
    private TextView linkView;
    private RecyclerView recyclerView;
    private FullyGridLayoutManager gridLayoutManager;
    private MagGridAdapter gridAdapter;
    /**
     * The same list instance is handed to MagGridAdapter in initView and is edited in place
     * (clear, add, addAll) before setMediaList is called; loading a draft (action 18) replaces the
     * reference with the draft's list.
     */
    private List<LocalMedia> selectedMedia;

    private ActionSheetDialog menuDialog;
    /**
     * Order matters: positions 0, 1 and 2 of this list are the cases handled in popupItemListener.
     */
    private List<String> menuItems;

    //能选取的最大数量
    private int maxSelectNum = 9;
    //最后一个附件的索引
    private int lastIndex;
    //当前正在上传的附件索引，用来跟踪进度
    private int currentIndex;

    private NestedScrollView scrollView;
    private TipDialog tipDialog;
    private MyEditText contentEdit;

    // 文件上传token
    private String uploadToken;
    // 上传视频的key
    private String videoKey;
    // 视频封面上传后的key
    private String thumbKey;
    //七牛云对象
    private UploadManager uploadManager;
    //上传文件的大小
    private long fileSize;
    //视频封面的本地路径
    private String fileMd5;
    /**
     * Width and height of the most recently uploaded image or thumbnail, updated only when the
     * Qiniu response carries an "image" object, then sent to the server's register call.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Snapshot of the edit text taken on publish, on exit, on draft load and on each topic tap;
     * publish() and the draft save send this field rather than reading the view again.
     */
    private String content;
    /**
     * Built in publish(): empty when no media was uploaded, otherwise the buffer's comma-joined
     * locations wrapped in square brackets.
     */
    private String attachment;
    /**
     * Sent both with the topic request and with the new post, so topics and the post use the same
     * circle.
     */
    private int circleId = 114;
    //圈子所有的话题
    private List<MagTopics> topicList;
    //存放上传文件的key
    private StringBuffer attachmentBuffer;

    //主题ID
    private int themeStyle;
    /**
     * Created lazily by showLoading and reused; hidden by hideLoading.
     */
    private LoadingDialog loadingDialog;

    /**
     * Path of the gallery video, read by transcodeTask as its FFmpeg input.
     */
    private String videoSourcePath;
    /**
     * Set by transcodeTask to a new file in the media cache dir; handler copies it into the first
     * selected item after a successful run.
     */
    private String compressedVideoPath;
    //视频时长，单位秒
    private long videoDuration;
    /**
     * Built per transcode with the current duration and set back to null by dismissProgress.
     */
    private CompressProgressDialog progressDialog;

    private QiniuToken qiniuToken;
    /**
     * Filled in initView from the saved draft file and only offered to the user from showTopics;
     * rebuilt from the current fields when saving on exit.
     */
    private MagDrafts draft;


    //弹框点击监听
    private DialogClickListener dialogListener = new DialogClickListener() {
        // Dismisses the dialog first, then dispatches on the button id and on pos, which is the
        // action code that showTipDialog passed to setType.
        @Override
        public void onDialogClick(View view, int pos) {
            tipDialog.dismissDialog();
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:

                    // Cancel matters only for the save-draft prompt (17), where it leaves without
                    // writing a draft; on any other prompt cancel just closes the dialog.
                    if (pos == 17) {
                        //不保存草稿，直接退出
                        finish();
                    }

                    break;

                case R.id.dialog_tip_ok:
                    switch (pos) {
                        case 18:
                            //加载的草稿内容
                            content = draft.getContent();
                            // The adapter is given this new list object, so later in-place edits
                            // in onActivityResult act on the draft's list.
                            selectedMedia = draft.getData();
                            maxSelectNum = draft.getSetSelectMax();
                            if (!TextUtils.isEmpty(content)) {
                                contentEdit.setText(content);
                                contentEdit.setSelection(content.length());
                            }

                            //草稿中存在多媒体，则加载到列表
                            if (selectedMedia != null && selectedMedia.size() > 0 && gridAdapter != null) {
                                gridAdapter.setMaxCount(maxSelectNum);
                                gridAdapter.setMediaList(selectedMedia);
                                //多媒体列表更新完毕后，草稿就失效了
                                FileUtils.deleteDraft();
                            }
                            break;

                        case 17:
                            //离开此页面需要保存当前编辑的内容为草稿
                            try {
                                // Action 17 serialises the current content, media list and limit
                                // with Gson; content was refreshed by saveDraftOrExit just before
                                // the prompt appeared.
                                draft = new MagDrafts();
                                draft.setContent(content);
                                draft.setData(selectedMedia);
                                draft.setSetSelectMax(maxSelectNum);
                                Gson gson = new Gson();
                                String json = gson.toJson(draft);
                                if (!TextUtils.isEmpty(json)) {
                                    // The save result is only logged; the page finishes whether or
                                    // not the write succeeded.
                                    LogUtils.i("---圈子草稿是否保存成功----" + FileUtils.saveDraft(json));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed serialisation deletes the draft file, so no partial
                                // draft is offered next time.
                                FileUtils.deleteDraft();
                            }

                            finish();
                            break;

                        case 11:
                            //直接退出返回上一页，不需要通知刷新界面
                            finish();
                            break;

                        // Action 13 follows any failed upload or publish; OK resets the collected
                        // locations and the image index, and the next tap on publish uploads every
                        // item again from the start.
                        case 13:
                            //发布主贴失败，清空上一次成功上传的附件地址
                            attachmentBuffer.setLength(0);
                            currentIndex=0;
                            break;

                        case 14:
                            //发布主贴成功，退出到大页面，并通知刷新界面
                            EventBus.getDefault().post(new CircleEvent(1));
                            finish();
                            break;
                    }
                    break;
            }
        }
    };

    //弹框上面的选项的点击监听
    private ActionSheetDialog.OptionItemListener popupItemListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow menuItems: 0 takes a photo, 1 records a video, 2 opens the gallery.
            switch (position) {
                case 0:
                    //拍照
                    PictureHelper.getInstance().openCamera2(MagAddActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;

                case 1:
                    //摄像
                    Intent intent = new Intent(MagAddActivity.this, RecordVideoActivity.class);
                    // Request code 801 is read in onActivityResult, which expects the recorded
                    // File under the "file" extra.
                    startActivityForResult(intent, 801);

                    break;

                case 2:
                    //本地相册
                    openGallery9(SelectMimeType.ofAll());
                    break;
            }
        }
    };

    //媒体点击
    private MagGridAdapter.ItemClickListener itemClickListener = new MagGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Images and videos open the same preview, given a new list holding the same items, so
            // adding or removing entries there does not change selectedMedia.
            if (selectedMedia != null && selectedMedia.size() > 0) {
                LocalMedia media = selectedMedia.get(position);
                int type = PictureMimeType.isHasVideo(media.getMimeType()) ? 2 : 1;
                switch (type) {
                    case 1:
                        // 预览图片
                        PictureHelper.getInstance().openPreview2(MagAddActivity.this, position, false, new ArrayList<>(selectedMedia));
                        break;

                    case 2:
                        // 预览视频
                        PictureHelper.getInstance().openPreview2(MagAddActivity.this, position, false, new ArrayList<>(selectedMedia));
                        break;
                }

            }
        }
    };

    //点击添加按钮，弹出选择菜单
    private AdapterActionListener gridChangeListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            // The check keeps a second tap on the add cell from showing the menu twice.
            if (!menuDialog.isShowing()) {
                menuDialog.show();
            }
        }
    };

    //编辑框键盘监听
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete presses are only logged; returning false lets the key event still reach the
            // edit text.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                LogUtils.d("---------" + contentEdit.getText().toString());
            }

            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only logs the text before each change; the other two callbacks do nothing.
            LogUtils.d("-----beforeTextChanged-------" + charSequence.toString() + "--i:" + i + "--i1:" + i1 + "--i2:" + i2);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mag_add;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        // The dialog stays up through the token and topic requests and is hidden by the first
        // failure in requestUploadToken or by any response in requestCircle.
        showLoading();
        //七牛云上传对象
        uploadManager = MyApplication.get().getUploadManager();
        tipDialog = new TipDialog(MagAddActivity.this, dialogListener);
        selectedMedia = new ArrayList<>();

        menuItems = new ArrayList<>();
        menuItems.add("拍照");
        menuItems.add("拍摄");
        menuItems.add("从相册选择");

        menuDialog = new ActionSheetDialog(MagAddActivity.this, R.style.transparentFrameWindowStyle, popupItemListener, menuItems);

        setCommonTitle("圈圈");
        // The right toolbar button becomes the publish action; its clicks arrive in onViewClick as
        // common_toolbar_right.
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            sign = userInfo.getSign();
        }

        attachmentBuffer = new StringBuffer();
        themeStyle = R.style.picture_white;

        scrollView = (NestedScrollView) findViewById(R.id.mag_add_scroll);

        contentEdit = (MyEditText) findViewById(R.id.mag_add_title);
        tagLayout = (FlowLayout) findViewById(R.id.mag_tag_layout);
        recyclerView = (RecyclerView) findViewById(R.id.mag_add_recycler);
        tipView = (TextView) findViewById(R.id.mag_add_tip1);

        linkView = (TextView) findViewById(R.id.mag_add_tip2);
        linkView.setOnClickListener(this);
        Paint paint = linkView.getPaint();
        if (paint != null) {
            // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
            // turned on again afterwards.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
        }

        contentEdit.setOnKeyListener(keyListener);
        contentEdit.addTextChangedListener(textWatcher);
        // Nested scrolling is off so the four-column grid scrolls together with the outer
        // NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        gridLayoutManager = new FullyGridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridAdapter = new MagGridAdapter(MagAddActivity.this, selectedMedia);
        recyclerView.setAdapter(gridAdapter);
        // Starts with the image limit; a chosen video later lowers it to 1.
        maxSelectNum = 9;
        gridAdapter.setMaxCount(maxSelectNum);
        gridAdapter.setPhotoClickListener(gridChangeListener);

        //获取草稿信息
        try {
            // The draft is only parsed here; the prompt to load it waits until showTopics runs
            // after the topics have loaded.
            String json = FileUtils.readFile(AppConfig.getInstance().draftPath);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                draft = gson.fromJson(json, MagDrafts.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable or malformed draft file is deleted, so it is not parsed again on the
            // next visit.
            FileUtils.deleteDraft();
        }

        final View decorView = getWindow().getDecorView();
        // Runs after every layout pass of the window, which is how keyboard opening and closing is
        // noticed.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                // 获得屏幕整体的高度
                int hight = decorView.getRootView().getHeight();
                // 获得键盘高度
                int keyboardHeight = hight - rect.bottom;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // The bottom margin equals the part of the screen below the visible frame. With a
                // 1920 px root and a visible frame ending at 1200, the margin is 720, which lifts
                // the content above the keyboard. This runs after every layout pass and drops back
                // when the keyboard closes; only a changed margin asks for a new pass.
                if (layoutParams.bottomMargin != keyboardHeight) {
                    layoutParams.setMargins(0, 0, 0, keyboardHeight);
                    scrollView.requestLayout();
                }

            }
        });

        // Starts the startup chain: token, then topics, then the draft prompt.
        requestUploadToken();
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        // One dialog instance is reused for the whole page; the isShowing check avoids showing it
        // twice when the startup and publish flows overlap.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MagAddActivity.this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示提示框
     *
     * @param title  title为空，默认提示
     * @param msg    提示内容
     * @param action 用来区分点击的按钮
     */
    private void showTipDialog(CharSequence title, CharSequence msg, int action) {
        if (tipDialog != null) {
            // With a null or empty title the heading falls back to "提示". For example
            // showTipDialog(null, "网络异常", 11) shows that default heading, and its OK button closes
            // the page through action 11.
            tipDialog.showDialog();

            if (!TextUtils.isEmpty(title)) {
                tipDialog.setTitle(title);
            } else {
                tipDialog.setTitle("提示");
            }
            tipDialog.setMessage(msg);
            tipDialog.setType(action);
        }
    }

    /**
     * 打开相册选择多媒体
     *
     * @param mimeType 选择的多媒体类型
     */
    private void openGallery9(int mimeType) {
        //单选或多选，selectionMode
        PictureHelper.getInstance().openGallery2(MagAddActivity.this, mimeType, maxSelectNum - selectedMedia.size(), 0, true, 188);
    }

    @Override
    protected void onViewClick(View v) {

        // Left toolbar goes to the draft check, right toolbar publishes, and the underlined tip
        // opens a page in an outside viewer.
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                //保存到草稿箱
                saveDraftOrExit();
                break;

            case R.id.common_toolbar_right:
                //发布,发布逻辑：1.先上传图片（或是视频及缩略图）。2.根据图片的地址发布主贴
                LogUtils.d("---------开始发布------------");
                //清空上一次上传的附件地址
                attachmentBuffer.setLength(0);
                // Resetting the index together with the buffer makes every publish start uploading
                // from the first item.
                currentIndex=0;
                // Taken here so publish() sends the text as it was when the button was tapped.
                content = contentEdit.getText().toString();

                //判断如果没有输入文字内容，且没有添加多媒体，则提示
                if (TextUtils.isEmpty(content) && selectedMedia.isEmpty()) {
                    CustomToast.INSTANCE.show("请添加内容或图片！");
                    return;
                }

                // The loading dialog is hidden when publish() gets its response.
                showLoading();
                //如果不存在图片，直接发布主贴
                if (selectedMedia.isEmpty()) {
                    // Text-only posts skip uploading, and publish() sends an empty attachment.
                    publish();
                } else {
                    // lastIndex is the stop point of the image chain: with three images it is 2,
                    // and uploadImageAt publishes after the upload at index 2.
                    lastIndex = selectedMedia.size() - 1;
                    // The video flag is recomputed on every publish; only a single selected item
                    // can be sent as a video.
                    isVideo = lastIndex == 0 && PictureMimeType.isHasVideo(selectedMedia.get(0).getMimeType());

                    //视频单独上传，图片依次上传
                    if (isVideo) {
                        // The video goes first; its completion stores videoKey and calls
                        // uploadVideo(true) for the thumbnail.
                        uploadVideo(false);
                    } else {
                        // Only index 0 is started here; each successful registration in
                        // uploadImageAt starts the next one.
                        uploadImageAt(0, selectedMedia);
                    }
                }

                break;

            case R.id.mag_add_tip2:
                // ACTION_VIEW with the parsed URI lets whichever app handles it open the page.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("https://quan.circle.example");
                intent.setData(uri);
                startActivity(intent);

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed returns leave the current selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍摄和相册选择
                case 188:
                    // Only the first returned item is checked for type, so a mixed result follows
                    // whichever kind comes first.
                    List<LocalMedia> resultList = PictureSelector.obtainSelectorList(data);
                    if (resultList != null && resultList.size() > 0 && gridAdapter != null) {
                        LocalMedia media = resultList.get(0);
                        //如果选择的是视频，则视频大小不能超过范围，否则，不处理
                        String sourcePath = media.getPath();
                        int type = PictureMimeType.isHasVideo(media.getMimeType()) ? 2 : 1;
                        //视频
                        if (type == 2) {
                            videoSourcePath = sourcePath;
                            //视频大小限制,视频超过900M,不处理
                            long size = FileUtils.getFileSize(new File(sourcePath));
                            // A video at or above the limit named in the toast is not added, and
                            // the current selection stays.
                            if (size >= 943718400L) {
                                CustomToast.INSTANCE.show("该视频尺寸太大，视频大小要小于900M");
                                return;
                            }
                            // The duration arrives in milliseconds and is cut to whole seconds,
                            // for example 12500 becomes 12; it sizes the transcode progress
                            // dialog.
                            videoDuration = media.getDuration() / 1000;
                            // Transcoding runs in the background while the list below is updated
                            // at once with the source path; handler swaps in the transcoded path
                            // only when FFmpeg returns 0.
                            if (!sourcePath.endsWith(".mp4")) {
                                transcodeVideo();
                            }

                            // A video replaces any earlier selection and limits the grid to one
                            // item.
                            maxSelectNum = 1;
                            gridAdapter.setMaxCount(maxSelectNum);
                            //清空后选择一张
                            selectedMedia.clear();
                            selectedMedia.addAll(resultList);
                            gridAdapter.setMediaList(selectedMedia);
                        } else {
                            // Images are appended; openGallery9 asked for at most maxSelectNum
                            // minus the current count, so with 3 already chosen the picker allows
                            // 6 more.
                            maxSelectNum = 9;
                            gridAdapter.setMaxCount(maxSelectNum);
                            selectedMedia.addAll(resultList);
                            gridAdapter.setMediaList(selectedMedia);
                        }
                    }

                    break;

                //摄像获取视频返回
                case 801:
                    // A recorded video is labelled video/mp4 so it counts as a video everywhere,
                    // and it is not sent through transcoding.
                    File file = (File) data.getSerializableExtra("file");
                    LocalMedia media = new LocalMedia();
                    media.setPath(file.toString());
                    media.setMimeType("video/mp4");

                    // The thumbnail path is kept in fileMd5; uploadVideo builds it again from the
                    // video path before uploading.
                    fileMd5 = FileUtils.createVideoThumbnail(file.getPath());

                    maxSelectNum = 1;
                    gridAdapter.setMaxCount(maxSelectNum);
                    //清空后选择一张
                    selectedMedia.clear();
                    selectedMedia.add(media);
                    gridAdapter.setMediaList(selectedMedia);

                    break;
            }

        }

    }

    /**
     * 从后台获取七牛云token
     */
    private void requestUploadToken() {
        HttpRequest request = new HttpRequest("https://q.circle.example/magqdd/api/qiniu.php", RequestMethod.GET);
        request.add("Sign", sign);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // Success needs a successful response, a non-empty body, code "ok" and non-null
                // data; each other case hides the loading dialog and shows action 11, whose OK
                // closes the page.
                if (response.isSucceed()) {
                    String data = response.get();
                    if (!TextUtils.isEmpty(data)) {
                        LogUtils.d("--------MAG_TOKEM------");
                        BaseBean<QiniuToken> baseBean = BaseBean.fromJson(data, QiniuToken.class);
                        if (baseBean != null) {
                            String code = baseBean.getCode();
                            String msg = baseBean.getMsg();

                            if ("ok".equals(code)) {
                                qiniuToken = baseBean.getData();
                                if (qiniuToken != null) {
                                    // Every uploadManager.put call on this page uses this token.
                                    uploadToken = qiniuToken.getToken();
                                    LogUtils.d("------七牛token-------");

                                    //成功请求到七牛token,后去圈子下的所有话题
                                    requestCircle();

                                } else {
                                    hideLoading();
                                    showTipDialog(null, "网络异常", 11);
                                }
                            } else {
                                hideLoading();
                                if (!TextUtils.isEmpty(msg)) {
                                    showTipDialog(null, msg, 11);
                                } else {
                                    showTipDialog(null, "网络异常", 11);
                                }
                            }
                        } else {
                            hideLoading();
                            showTipDialog(null, "网络异常", 11);
                        }
                    } else {
                        hideLoading();
                        showTipDialog(null, "网络异常", 11);
                    }
                } else {
                    hideLoading();
                    LogUtils.d("--------获取七牛token失败-------");
                    showTipDialog(null, "网络异常", 11);
                }
            }
        });
    }

    /**
     * 获取圈子下的所有话题
     */
    private void requestCircle() {
        HttpRequest request = new HttpRequest("https://q.circle.example/magqdd/api/circle.php", RequestMethod.GET);
        request.add("Sign", sign);
        request.add("circle_id", circleId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // The loading dialog is hidden on every response here, because this request ends
                // the startup chain.
                hideLoading();
                if (response.isSucceed()) {
                    String data = response.get();
                    if (!TextUtils.isEmpty(data)) {
                        LogUtils.d("-------getMagCircle------" + data);
                        BaseBean<MagCircle> baseBean = BaseBean.fromJson(data, MagCircle.class);
                        // When the body cannot be parsed, or data is null, nothing is shown and
                        // the page stays without topic tags.
                        if (baseBean != null) {
                            String code = baseBean.getCode();

                            if ("ok".equals(code)) {
                                MagCircle topics = baseBean.getData();
                                if (topics != null) {
                                    //圈子下所有的主题
                                    topicList = topics.getTopicsList();
                                    showTopics();
                                    LogUtils.d("---------------");
                                }
                            } else {
                                String msg = baseBean.getMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    // Server errors use action 11 as in the token request, so OK
                                    // closes the page.
                                    showTipDialog(null, msg, 11);
                                } else {
                                    showTipDialog(null, "网络异常", 11);
                                }
                            }
                        }
                    } else {
                        showTipDialog(null, "网络异常", 11);
                    }
                } else {
                    LogUtils.d("--------获取七牛token失败-------");
                    showTipDialog(null, "网络异常", 11);
                }
            }
        });
    }

    /**
     * 显示话题
     */
    private void showTopics() {
        // Nothing happens for an empty topic list, and then neither the link nor the draft prompt
        // is shown.
        if (topicList != null && topicList.size() > 0) {
            tagLayout.removeAllViews();

            tipView.setVisibility(View.VISIBLE);
            // Every tag gets a 5dp left and bottom margin inside the flow layout.
            int margin = StringUtils.dp2px(MagAddActivity.this, 5);
            for (int i = 0; i < topicList.size(); i++) {
                final MagTopics topics = topicList.get(i);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // The item is inflated with no parent; only the TextView found inside it is added
                // to tagLayout.
                View topicsItem = inflater.inflate(R.layout.mag_topics_item, null);
                params.setMargins(margin, 0, 0, margin);

                TextView tv = (TextView) topicsItem.findViewById(R.id.mag_topics_tv);
                // The name is wrapped in spaces and hashes, so a topic named "abc" inserts " #abc#
                // ".
                final String topicName = " #" + topics.getName() + "# ";
                tv.setText(topicName);
                tagLayout.addView(tv, params);

                //点击文字，在编辑框界面添加文字
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag text is appended at the end of the current text, not at the
                        // cursor, and the cursor is then moved to the end.
                        String temp = contentEdit.getText().toString();
                        content = temp + topicName;
                        contentEdit.setText(content);
                        contentEdit.setSelection(content.length());
                    }
                });
            }

            linkView.setVisibility(View.VISIBLE);

            //判断草稿箱中是否存在内容，如果有，则提示是否加载
            if (draft != null) {
                String temp = draft.getContent();
                List<LocalMedia> medias = draft.getData();
                // A draft with text or media brings up the load prompt as action 18; cancelling
                // leaves the draft file in place.
                if (!TextUtils.isEmpty(temp) || !medias.isEmpty()) {
                    showTipDialog(null, "是否加载上次未完成的草稿？", 18);
                }
            }
        }
    }

    /**
     * 上传视频或视频封面
     */
    private void uploadVideo(boolean isUploadThumb) {
        LogUtils.d("---------magUploadVideo-----------");
        //path 为视频或封面的路径
        String path;
        // With isUploadThumb false the first selected item's video path is used and a fresh
        // thumbnail is written to fileMd5; with true that thumbnail file is uploaded.
        if (isUploadThumb) {
            path = fileMd5;
        } else {
            path = selectedMedia.get(0).getPath();
            fileMd5 = FileUtils.createVideoThumbnail(path);
        }
        // The second argument is true only for the video file itself, so the video and its
        // thumbnail are given keys from different calls.
        String key = UploadUtils.createKey(path, !isUploadThumb);
        uploadFile(path, key, isUploadThumb);
    }

    /**
     * 上传文件到七牛云服务器
     *
     * @param path           文件的本地地址
     * @param key            存储到七牛云的key
     * @param isUploadBitmap true 上传缩略图
     */
    private void uploadFile(String path, String key, final boolean isUploadBitmap) {

        //七牛上传文件
        if (uploadManager != null) {
            LogUtils.d("---------uploadManager-----------");
            // The last argument passes no upload options; the handler runs once the Qiniu upload
            // finishes or fails.
            uploadManager.put(path, key, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if (info.isOK()) {
                        if (res != null) {
                            LogUtils.d("------------uploadManager---------" + res);
                            try {
                                // Two phases share this handler. The video phase stores videoKey
                                // and starts the thumbnail upload. The thumbnail phase registers
                                // both keys, with the thumbnail's size, through the server's video
                                // endpoint.
                                if (isUploadBitmap) {
                                    thumbKey = res.getString("key");
                                    // Width, height and size come from the thumbnail's image info,
                                    // not from the video.
                                    if (res.has("image")) {
                                        JSONObject image = res.getJSONObject("image");
                                        imageWidth = image.getInt("width");
                                        imageHeight = image.getInt("height");
                                        fileSize = image.getLong("size");
                                    }
                                    HttpRequest request = new HttpRequest("https://q.circle.example/magqdd/upload/video.php", RequestMethod.POST);
                                    request.add("Sign", sign);
                                    request.addString("key", videoKey);
                                    request.addString("thumb", thumbKey);
                                    request.add("width", imageWidth);
                                    request.add("height", imageHeight);
                                    request.add("size", fileSize);
                                    request(request, false, new HttpCallback<String>() {
                                        @Override
                                        public void onResponse(HttpResponse<String> response) {
                                            if (response.isSucceed()) {
                                                String result = response.get();
                                                LogUtils.d("-----Api.MAG_UPLOAD_VIDEO------" + result);
                                                if (!TextUtils.isEmpty(result)) {
                                                    try {
                                                        JSONObject data = new JSONObject(result);
                                                        String code = data.getString("code");
                                                        if ("ok".equals(code)) {
                                                            JSONObject object = data.getJSONObject("data");
                                                            // The buffer receives the returned "image,video"
                                                            // pair, which publish() wraps as "[image,video]".
                                                            attachmentBuffer.append(object.getString("image"))
                                                                    .append(",")
                                                                    .append(object.getString("video"));

                                                            //如果上传附件全部成功后，进入发布内容
                                                            publish();

                                                        } else {
                                                            showTipDialog(null, "发布失败,请重试", 13);
                                                        }
                                                    } catch (JSONException e2) {
                                                        e2.printStackTrace();
                                                        showTipDialog(null, "发布失败,请重试", 13);
                                                    }
                                                }
                                            } else {
                                                showTipDialog(null, "发布失败,请重试", 13);
                                            }
                                        }
                                    });
                                } else {
                                    // Kept for the thumbnail phase, which sends it to the server
                                    // together with thumbKey.
                                    videoKey = res.getString("key");

                                    //视频上传成功后，在上传视频的封面
                                    uploadVideo(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any missing key or malformed reply ends the chain with action
                                // 13, whose OK clears the collected locations.
                                showTipDialog(null, "发布失败,请重试", 13);
                            }
                        } else {
                            showTipDialog(null, "发布失败,请重试", 13);
                        }
                    } else {
                        LogUtils.d("------上传到七牛云失败--------");
                        showTipDialog(null, "发布失败,请重试", 13);
                    }
                }
            }, null);
        }
    }

    /**
     * 依次上传每张图片
     *
     * @param index 每张图片的在图片列表中的索引
     * @param list  图片列表
     */
    private void uploadImageAt(final int index, final List<LocalMedia> list) {
        //当前正在上传第几个索引图片,从0开始
        LogUtils.d("----上传第--------" + index + "-------个附件-------");
        // The loop runs through async callbacks rather than a for-loop: each successful
        // registration increments currentIndex and calls this method again with the same list.
        if (list != null && list.size() > 0) {
            currentIndex = index;
            // index must be within the list; the chain stays in range because it stops once
            // currentIndex reaches lastIndex.
            final LocalMedia media = list.get(index);
            String path;
            //只裁剪过，上传裁剪图；压缩过，上传压缩图；否则上传原图
            if (media.isCut() && !media.isCompressed()) {
                //裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            LogUtils.d("-----path-------" + path);
            //如果上传的是动图，用原地址路径替换
            if (path.endsWith(".gif")) {
                path = media.getPath();
            }

            //每个图片的在七牛云中保存的key
            String key = UploadUtils.createKey(path, isVideo);

            //七牛上传文件
            if (uploadManager != null) {
                uploadManager.put(path, key, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String uploadedKey, ResponseInfo info, JSONObject res) {

                        if (info.isOK()) {
                            if (res != null) {
                                LogUtils.d("------------uploadManager---------" + res);
                                try {
                                    // The key Qiniu reports is the one sent to the server,
                                    // shadowing the key this upload asked for.
                                    String key = res.getString("key");
                                    if (res.has("image")) {
                                        JSONObject image = res.getJSONObject("image");
                                        imageWidth = image.getInt("width");
                                        imageHeight = image.getInt("height");
                                        fileSize = image.getLong("size");
                                    }
                                    // Each uploaded image is registered with the server, which
                                    // returns the location string that goes into the post.
                                    HttpRequest request = new HttpRequest("https://q.circle.example/magqdd/upload/image.php", RequestMethod.POST);
                                    request.add("Sign", sign);
                                    request.addString("key", key);
                                    request.add("width", imageWidth);
                                    request.add("height", imageHeight);
                                    request.add("size", fileSize);
                                    request(request, false, new HttpCallback<String>() {
                                        @Override
                                        public void onResponse(HttpResponse<String> response) {
                                            if (response.isSucceed()) {
                                                String result = response.get();
                                                LogUtils.d("-----Api.MAG_UPLOAD_IMAGE------" + result);
                                                if (!TextUtils.isEmpty(result)) {
                                                    try {
                                                        JSONObject data = new JSONObject(result);
                                                        String code = data.getString("code");
                                                        if ("ok".equals(code)) {

                                                            //一张图片上传成功后，判断是否为最后一张
                                                            //不是最后一张，则继续递归自己，
                                                            //是最后一张，则停止递归，并发布主贴
                                                            String location = data.getString("data");
                                                            // With three images, indices 0 and 1 append "loc,"
                                                            // and index 2 appends without a comma, giving
                                                            // "a,b,c" before publish() runs.
                                                            if (currentIndex < lastIndex) {
                                                                attachmentBuffer.append(location).append(",");
                                                                currentIndex++;
                                                                uploadImageAt(currentIndex, list);
                                                            } else {
                                                                attachmentBuffer.append(location);

                                                                //最后一张图上传完后，进行发布主贴
                                                                publish();
                                                            }
                                                        } else if (data.has("msg")) {
                                                            // A server message, when present, is shown instead
                                                            // of the generic failure text, still under action
                                                            // 13.
                                                            String msg = data.getString("msg");
                                                            showTipDialog(null, msg, 13);
                                                        } else {
                                                            showTipDialog(null, "发布失败,请重试", 13);
                                                        }

                                                    } catch (JSONException e2) {
                                                        e2.printStackTrace();
                                                        showTipDialog(null, "发布失败,请重试", 13);
                                                    }
                                                }
                                            } else {
                                                showTipDialog(null, "发布失败,请重试", 13);
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showTipDialog(null, "发布失败,请重试", 13);
                                }
                            } else {
                                showTipDialog(null, "发布失败,请重试", 13);
                            }
                        } else {
                            LogUtils.d("------上传到七牛云失败--------");
                            showTipDialog(null, "发布失败,请重试", 13);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 发布主贴
     */
    private void publish() {

        // An empty buffer gives an empty attachment; otherwise "a,b" becomes "[a,b]".
        String a = attachmentBuffer.toString();
        if (!TextUtils.isEmpty(a)){
            attachment = "["+a+"]";
        }else {
            attachment = "";
        }

        LogUtils.d("--------attachment--------" + attachment);
        HttpRequest request = new HttpRequest("https://q.circle.example/magqdd/api/addcontent.php", RequestMethod.POST);
        request.add("Sign", sign);
        request.addString("attachment", attachment);
        request.addString("content", content);
        request.add("circle_id", circleId);

        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                // Hidden on every outcome, since this is the last request of the publish flow.
                hideLoading();
                if (response.isSucceed()) {
                    String result = response.get();
                    LogUtils.d("----------addContent---------" + result);
                    if (!TextUtils.isEmpty(result)) {
                        BaseBean baseBean = BaseBean.fromJson(result, BaseBean.class);
                        //成功后，一次性删除所有的缓存文件
                        if (baseBean != null) {
                            if ("ok".equals(baseBean.getCode())) {
                                // After a successful post the picture selector's cache files are
                                // removed, then action 14 notifies subscribers and closes the
                                // page.
                                PictureFileUtils.deleteAllCacheDirFile(MagAddActivity.this);
                                showTipDialog(null, "发布成功", 14);
                            } else {
                                String msg = baseBean.getMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    showTipDialog(null, msg, 13);
                                } else {
                                    showTipDialog(null, "发布失败,请重试", 13);
                                }
                            }
                        } else {
                            showTipDialog(null, "发布失败,请重试", 13);
                        }
                    } else {
                        showTipDialog(null, "发布失败,请重试", 13);
                    }
                } else {
                    LogUtils.d("----------发布失败---------");
                    showTipDialog(null, "发布失败,请重试", 13);
                }
            }
        });
    }

    /**
     * Runs on the thread started by transcodeVideo. It reads the first frame to learn the size,
     * chooses a scale so the longer side is at most 640, runs FFmpeg and sends the return code to
     * handler.
     */
    private Runnable transcodeTask = new Runnable() {
        @Override
        public void run() {

            // Each run writes to a newly named mp4 in the media cache dir.
            compressedVideoPath = AppConfig.getInstance().mediaCacheDir +
                    File.separator + FileNameUtils.createName() + ".mp4";

            int width = 0;
            int height = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoSourcePath);
                // When no frame can be read, width and height stay 0 and the fallback command
                // below is used.
                Bitmap firstBitmap = retriever.getFrameAtTime(0);
                if (firstBitmap != null) {
                    width = firstBitmap.getWidth();
                    height = firstBitmap.getHeight();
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

            String[] videoCmd;
            if (width > 0 && height > 0) {

                // Landscape wider than 640 is fixed at width 640: 1920x1080 gives 1080*640/1920 =
                // 360, so 640x360 before checkSizeValue adjusts the height.
                if (width > height && width > 640) {
                    int desWidth = 640;
                    int desHeight = height * desWidth / width;
                    desHeight = FFmpegUtils.checkSizeValue(desHeight);
                    String videoSize = desWidth + "x" + desHeight;
                    videoCmd = new String[]{"ffmpeg", "-i", videoSourcePath, "-y",
                            "-c:v", "libx264", "-c:a", "aac",
                            "-s", videoSize,
                            "-b:v", "500k",
                            "-b:a", "64k",
                            "-r", "15",
                            "-ar", "22050",
                            "-movflags", "faststart", compressedVideoPath};
                } else if (width <= height && height > 640) {
                    int desHeight = 640;
                    int desWidth = width * desHeight / height;
                    desWidth = FFmpegUtils.checkSizeValue(desWidth);
                    String videoSize = desWidth + "x" + desHeight;
                    videoCmd = new String[]{"ffmpeg", "-i", videoSourcePath, "-y",
                            "-c:v", "libx264", "-c:a", "aac",
                            "-s", videoSize,
                            "-b:v", "500k",
                            "-b:a", "64k",
                            "-r", "15",
                            "-ar", "22050",
                            "-movflags", "faststart", compressedVideoPath};
                } else {
                    // Frames whose longer side is at most 640 keep their size and are only
                    // re-encoded.
                    String videoSize = width + "x" + height;
                    videoCmd = new String[]{"ffmpeg", "-i", videoSourcePath, "-y",
                            "-c:v", "libx264", "-c:a", "aac",
                            "-s", videoSize,
                            "-b:v", "500k",
                            "-b:a", "64k",
                            "-r", "15",
                            "-ar", "22050",
                            "-movflags", "faststart", compressedVideoPath};
                }
            } else {
                // Without known dimensions the scale filter sets height 640 and lets FFmpeg pick
                // an even width that keeps the aspect ratio.
                videoCmd = new String[]{"ffmpeg", "-i", videoSourcePath, "-y",
                        "-c:v", "libx264", "-c:a", "aac",
                        "-vf", "scale=-2:640",
                        "-b:v", "500k",
                        "-b:a", "64k",
                        "-r", "15",
                        "-ar", "22050",
                        "-movflags", "faststart", compressedVideoPath};
            }

            // The same encoder settings are used in every branch: H.264 video at 500k, AAC audio
            // at 64k and 22050 Hz, 15 fps, and faststart so the index sits at the start of the
            // file. The call blocks the worker and reports progress through progressListener.
            int returnCode = FFmpegNativeBridge.run(false, videoCmd, progressListener);
            handler.sendEmptyMessage(returnCode);
        }
    };

    /**
     * Created as a field while the activity is built, so messages are handled on that thread's
     * looper; msg.what carries FFmpeg's return code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result arriving after the page is destroyed is dropped before any view or dialog
            // is touched.
            if (isDestroyed()) {
                return;
            }
            dismissProgress();

            // Code 0 points the first selected item at the transcoded file, code 1 shows a retry
            // toast, and any other code only closes the progress dialog.
            switch (msg.what) {
                case 0:
                    if (!TextUtils.isEmpty(compressedVideoPath) && !selectedMedia.isEmpty()) {
                        //更新视频地址为转码后的文件
                        selectedMedia.get(0).setPath(compressedVideoPath);
                        LogUtils.d("-----视频地址----------" + selectedMedia.get(0).getPath());
                    }
                    break;

                case 1:
                    CustomToast.INSTANCE.show("视频转码失败，请重试~");
                    break;
            }
        }
    };

    private FFmpegProgressListener progressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(final int progress) {
            // Updates reach the dialog only while it exists; once dismissProgress has set it to
            // null, later progress is dropped.
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    };

    private void transcodeVideo() {
        if (progressDialog == null) {
            // The dialog gets the duration in whole seconds from onActivityResult; it is only
            // built when none exists.
            progressDialog = new CompressProgressDialog(MagAddActivity.this, (int) videoDuration);
        }

        progressDialog.show();
        if (transcodeTask != null) {
            handler.removeCallbacks(transcodeTask);
        }
        // Each transcode gets its own new thread, which ends after sending its result to handler.
        new Thread(transcodeTask).start();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // Nulling the dialog makes the next transcode build a new one with that video's
            // duration.
            progressDialog.close();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press and the left toolbar button take the same path, so leaving with content
        // always asks about the draft first.
        saveDraftOrExit();
    }

    /**
     * 离开此界面，根据当前编辑的内容进行返回处理
     */
    private void saveDraftOrExit() {
        // The fresh text is stored in content because action 17 builds the draft from this field.
        content = contentEdit.getText().toString();
        //判断如果没有输入文字内容，且没有添加多媒体，则直接退出
        if (TextUtils.isEmpty(content) && (selectedMedia == null || selectedMedia.size() <= 0)) {
            //清空草稿，避免妨碍下一次编辑
            FileUtils.clearDraft();
            finish();
        } else {
            // Action 17: OK saves the draft and leaves, Cancel leaves without saving.
            showTipDialog(null, "是否保存当前编辑的内容到草稿？", 17);
        }
    }
}
