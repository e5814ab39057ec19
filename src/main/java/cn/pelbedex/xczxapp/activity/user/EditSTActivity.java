/*
 * Edits an existing photo album: loadAlbumInfo fetches the album by the albumId intent extra and
 * fills the form, and the user can change the text fields, pick a channel and add pictures from
 * the camera or gallery. Pressing the toolbar's right button validates the title and sends the
 * edited fields with updateAlbum. Only when the server answers "yes" does uploadMedia start,
 * sending the selected pictures one request at a time, each success starting the next. A TipDialog
 * reports the outcome: marker 14 posts PublishSuccessEvent and closes the screen, and marker 13
 * resets the upload counters so the user can submit again.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.AlbumBean;
import cn.pelbedex.xczxapp.bean.BaseBean;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.event.PublishSuccessEvent;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.ChannelPickerDialog;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.widget.FlowLayout;
import cn.pelbedex.xczxapp.view.FullyGridLayoutManager;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.view.SubProgress;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

import cn.pelbedex.xczxapp.utils.PictureHelper;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑相册
 */
public class EditSTActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private LinearLayout joinLayout, typeLayout;
    private TextView joinListText, typeText;
    private View lineView;
    private MyEditText titleEdit, contentEdit, locationEdit, equipmentEdit, keyEdit;
    private RecyclerView recyclerView;
    private FlowLayout tagLayout;
    private TextView tipsText;
    private String albumTitle;
    private String albumContent;
    private String channelName;
    //参数配置
    private ConfigureBean configure;
    //当前用户
    private UserInfo userInfo;

    /**
     * Filled from UserUtils.getLocation; element 0 is shown in the location field and elements 1
     * and 2 are kept in the two fields below.
     */
    private String[] locationInfo;
    private String locationThird;
    private String locationSecond;
    private String location;
    private String userName = "";
    private String realName = "";
    private String userId;
    //选择文件集合
    private GridImageAdapter imageAdapter;
    /**
     * Passed to GridImageAdapter as its item limit, while maxPickCount below caps how many
     * pictures the gallery may add in total.
     */
    private int maxSelectCount = 12;
    private int maxPickCount = 9;
    private List<LocalMedia> selectedMedia;

    /**
     * Counted by the upload callbacks; they are only logged and are reset to zero when the user
     * confirms a marker-13 failure tip.
     */
    private int uploadSuccessCount = 0, uploadFailCount = 0;
    private String albumId = "";
    private String equipment = "";
    private String albumCustomTags = "";
    //频道分类
    private ChannelPickerDialog channelDialog;
    private List<ChannelBean> channels;
    /**
     * -1 means no channel matches the album or has been picked yet; otherwise it indexes channels.
     */
    private int selectedChannelIndex = -1;
    /**
     * Index of the last picture to upload, set on submit; uploadMedia keeps chaining while the
     * current index is below it.
     */
    private int lastMediaIndex = 0;
    private ActionSheetDialog photoSourceDialog;
    private List<String> photoSourceOptions;
    private TipDialog tipDialog;
    //提交进度框
    private SubProgress subProgress;
    /**
     * Keys are dropped by buildCustomTags; only the values are sent, in the map's iteration order.
     */
    private Map<Integer, String> selectedTags = new HashMap<>();
    /**
     * Every button dismisses the tip first; the cancel button and unknown markers such as 11 do
     * nothing more.
     */
    private DialogClickListener tipClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int maker) {
            tipDialog.dismissDialog();
            switch (view.getId()) {
                case R.id.dialog_tip_cancel:
                    break;
                case R.id.dialog_tip_ok:
                    switch (maker) {
                        case 14:
                            EventBus.getDefault().post(new PublishSuccessEvent());
                            finish();
                            break;
                        case 13:
                            uploadFailCount = 0;
                            uploadSuccessCount = 0;
                            break;
                    }
                    break;
            }
        }
    };
    private ActionSheetDialog.OptionItemListener photoOptionListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position follows the order of photoSourceOptions built in initDialogs: 0 is the
            // camera entry, 1 the album entry.
            switch (position) {
                case 0:
                    //拍照
                    PictureHelper.getInstance().openCamera2(EditSTActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1:
                    //相册
                    int pickCount = maxPickCount - selectedMedia.size();
                    if (pickCount > 0) {
                        showGallery(pickCount);
                    }
                    break;
            }
        }
    };
    private AdapterActionListener addClickListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (!photoSourceDialog.isShowing()) {
                photoSourceDialog.show();
            }

        }
    };
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int position) {
            // Picking the channel that is already selected skips the update, but the dialog is
            // still dismissed below.
            if (selectedChannelIndex != position) {
                selectedChannelIndex = position;
                ChannelBean data = channels.get(position);
                channelName = data.getChannelName();
                typeText.setText(channelName);
                channelDialog.setSelection(selectedChannelIndex);
            }
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_st;
    }

    /**
     * Must run before the adapter is built in initView, because it creates the selectedMedia list
     * the adapter and callbacks share.
     */
    private void initDialogs() {
        selectedMedia = new ArrayList<>();
        tipDialog = new TipDialog(this, tipClickListener);
        photoSourceOptions = new ArrayList<>();
        photoSourceOptions.add("拍照");
        photoSourceOptions.add("相册");
        photoSourceDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, photoOptionListener, photoSourceOptions);
    }

    /**
     * The marker stored with setType tells tipClickListener which follow-up action the OK button
     * takes.
     */
    private void showTip(CharSequence msg, int maker) {
        if (tipDialog != null) {
            tipDialog.showDialog();
            tipDialog.setMessage(msg);
            tipDialog.setType(maker);
        }
    }

    @Override
    protected void initView() {
        // First, so selectedMedia and the dialogs exist before any view or listener touches them.
        initDialogs();

        //获取相册ID
        albumId = getIntent().getStringExtra("albumId");

        // Without a configure object channels stays null; the channel layout then never opens the
        // picker.
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            //获取影像频道分类
            channels = configure.getImageChannels();
        }
        userInfo = UserUtils.getUserInfo(this);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
        }

        setCommonTitle("影像");
        // The right toolbar button is the submit action; its icon is cleared so only the text
        // shows, and clicks reach onViewClick.
        tvRight.setText("编辑");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        joinLayout = (LinearLayout) findViewById(R.id.activity_add_st_join_layout);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_st_type_layout);

        joinListText = (TextView) findViewById(R.id.activity_add_st_join_list);
        typeText = (TextView) findViewById(R.id.activity_add_st_type);

        lineView = findViewById(R.id.activity_add_st_line);

        titleEdit = (MyEditText) findViewById(R.id.activity_add_st_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_st_content);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_st_location);
        equipmentEdit = (MyEditText) findViewById(R.id.activity_add_st_equipment);
        keyEdit = (MyEditText) findViewById(R.id.activity_add_st_key);
        recyclerView = (RecyclerView) findViewById(R.id.activity_add_st_recyclerview);
        tagLayout = (FlowLayout) findViewById(R.id.activity_add_st_tag_layout);
        tipsText = (TextView) findViewById(R.id.activity_add_st_tips);

        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(this, 4);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given the same list that onActivityResult appends to, and updateMedias
        // refreshes it afterwards.
        imageAdapter = new GridImageAdapter(this, selectedMedia, maxSelectCount);
        imageAdapter.setDescribeHidden(true);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setAddListener(addClickListener);

        //默认设备
        equipment = DeviceUtils.getDeviceName();
        equipmentEdit.setText(equipment);

        // The join list, divider, tips text and tag area are all hidden on this editing screen.
        joinLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);

        typeLayout.setOnClickListener(this);

        //获取定位
        locationInfo = UserUtils.getLocation(this);

        // If no location is stored, the field shows a failure text instead, and that text is sent
        // as f_region unless the user edits it.
        if (locationInfo != null && locationInfo.length > 0) {
            location = locationInfo[0];
            locationSecond = locationInfo[1];
            locationThird = locationInfo[2];
            locationEdit.setText(location);
        } else {
            locationEdit.setText("定位失败");
        }

        //获取根视图
        final View decorView = getWindow().getDecorView();
        //根据软键盘遮挡的高度调整滚动视图底部边距
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Height of the window hidden below the visible frame, normally the soft keyboard:
                // a 1920 px root with the visible frame ending at 1100 gives a 820 px bottom
                // margin, and 0 once the keyboard closes.
                int rootInvisibleHeight = decorView.getRootView().getHeight() - rect.bottom;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Only a changed margin asks for a new layout pass: this runs after every pass.
                if (params.bottomMargin != rootInvisibleHeight) {
                    params.setMargins(0, 0, 0, rootInvisibleHeight);
                    scrollView.requestLayout();
                }


            }
        });

        // Built after channels is read, so it receives whatever list the configure object gave,
        // possibly null.
        if (channelDialog == null) {
            channelDialog = new ChannelPickerDialog<>(this, channels, channelSelectListener);
        }

        //加载相册信息
        loadAlbumInfo();

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.common_toolbar_right:
                // Every field is read again on submit, so values loaded from the server are
                // replaced by whatever is now on screen.
                albumTitle = titleEdit.getText().toString();
                albumContent = contentEdit.getText().toString();
                location = locationEdit.getText().toString();
                equipment = equipmentEdit.getText().toString();
                String key = keyEdit.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    // Spaces separate keywords on screen and "#@#" on the server: "sea sunset"
                    // becomes "sea#@#sunset", the reverse of the replacement in loadAlbumInfo.
                    key = key.replaceAll(" ", "#@#");
                }
                String customTags = buildCustomTags();
                // The typed keywords and the selected tags are joined with one more "#@#". With no
                // selected tags only the keywords are sent.
                albumCustomTags = TextUtils.isEmpty(customTags) ? key : key + "#@#" + customTags;

                // With no pictures lastMediaIndex keeps its last value, and uploadMedia then ends
                // at once on the empty list.
                if (selectedMedia != null && selectedMedia.size() > 0) {
                    lastMediaIndex = selectedMedia.size() - 1;
                }

                // Only the title is required; the check runs after all fields are read but before
                // any progress is shown or a request is sent.
                if (TextUtils.isEmpty(albumTitle)) {
                    CustomToast.INSTANCE.show("请输入标题");
                    titleEdit.requestFocus();
                    return;
                }
                //显示上传进度框
                showProgress();
                //发布相册
                updateAlbum();
                break;
            case R.id.activity_add_st_type_layout:
                if (channels != null && channels.size() > 0) {
                    channelDialog.show();
                }
                break;
        }
    }

    //加载相册信息
    private void loadAlbumInfo() {
        String url = "https://www.album-service.example/index.php?a=mobapi&f=album&m=getAlbumInfo";
        HttpRequest request = new HttpRequest(url, RequestMethod.POST);
        // An albumId missing from the intent is passed as null here and later as useralbumid.
        request.addParam("albumId", albumId);
        request(request, true, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String content = response.get();
                    LogUtils.debug("------获取相册信息------------" + content);
                    if (!TextUtils.isEmpty(content)) {
                        BaseBean baseBean = BaseBean.fromJson(content, AlbumBean.class);
                        if (baseBean != null) {
                            // Only the code "yes" counts as success; any other code or unparsable
                            // JSON shows tip marker 11, while an empty body or a failed request
                            // shows nothing.
                            if ("yes".equals(baseBean.getCode())) {
                                AlbumBean bean = (AlbumBean) baseBean.getData();
                                if (bean != null) {
                                    albumTitle = bean.getTitile();
                                    albumContent = bean.getContent();
                                    location = bean.getLocation();
                                    equipment = bean.getEquipment();
                                    channelName = bean.getTag();
                                    // Turns the stored "#@#" separators back into spaces for the
                                    // keyword field, e.g. "sea#@#sunset" becomes "sea sunset".
                                    albumCustomTags = bean.getCustomTags().replaceAll("#@#", " ");

                                    titleEdit.setText(albumTitle);
                                    contentEdit.setText(albumContent);
                                    locationEdit.setText(location);
                                    equipmentEdit.setText(equipment);
                                    typeText.setText(channelName);
                                    keyEdit.setText(albumCustomTags);

                                    if (channels != null && channels.size() > 0) {
                                        // Takes the first channel whose name equals the album's
                                        // tag, so the picker opens with that entry marked; with no
                                        // match the index stays -1.
                                        for (int j = 0; j < channels.size(); j++) {
                                            ChannelBean typeBean = channels.get(j);
                                            String name = typeBean.getChannelName();
                                            if (channelName.equals(name)) {
                                                selectedChannelIndex = j;
                                                break;
                                            }
                                        }
                                    }

                                    if (channelDialog != null && selectedChannelIndex > -1) {
                                        channelDialog.setSelection(selectedChannelIndex);
                                    }

                                }
                            } else {
                                showTip("获取失败", 11);
                            }
                        } else {
                            showTip("获取失败", 11);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends each selected tag value followed by "#@#", then cuts the final three separator
     * characters: values x and y give "x#@#y#@#", returned as "x#@#y". With no selected tags it
     * returns an empty string.
     */
    private String buildCustomTags() {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = selectedTags.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            LogUtils.debug("------object------" + key);
            String value = selectedTags.get(key);
            buffer.append(value);
            buffer.append("#@#");
        }
        if (buffer.length() > 0) {
            LogUtils.debug("-------选中的标签值--------" + buffer.toString().substring(0, buffer.length() - 1));
            return buffer.toString().substring(0, buffer.length() - 3);
        }
        return "";
    }

    /**
     * 选择照片
     */
    private void showGallery(int size) {
        // The fourth argument is 0 and the last is request code 188, matched in onActivityResult.
        PictureHelper.getInstance().openGallery2(EditSTActivity.this, SelectMimeType.ofImage(), size, 0, true, 188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from both the camera and gallery arrive under code 188 and are appended to what
        // is already selected.
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            if (list != null && list.size() > 0) {
                selectedMedia.addAll(list);
                imageAdapter.updateMedias(selectedMedia, maxSelectCount);
            }
        }
    }

    private void showProgress() {
        // The progress dialog is created lazily and reused on later submits.
        if (subProgress == null) {
            subProgress = new SubProgress(this);
        }
        subProgress.show();
    }

    private void hideProgress() {
        if (subProgress != null) {
            subProgress.close();
        }
    }

    //上传媒体
    private void uploadMedia(final int index, List<LocalMedia> medias) {
        // An empty or null list means there is nothing to upload, so it goes straight to the
        // success tip.
        if (medias != null && medias.size() > 0) {
            String url = medias.get(index).getPath();
            // 判断文件类型
            if (url.endsWith(".png")) {
                String path = url + ".jpg";
                if (ImageUtils.convertToJpg(url, path)) {
                    url = path;
                }
            }
            String uploadOnePicUrl = "https://www.album-service.example/index.php?a=mobapi&f=album&m=uploadOnePic";
            final HttpRequest request = new HttpRequest(uploadOnePicUrl, RequestMethod.POST);

            // Form ids are 1-based: index 0 is sent as formid "1" with its file in the part
            // "newalbumpic_1".
            String id = String.valueOf(index + 1);

            request.addParam("albumid", albumId);
            request.addParam("formid", id);
            request.addParam("userId", userId);

            FileBinary fileParams = new FileBinary(new File(url));
            request.addParam("newalbumpic_" + id, fileParams);
            // Each response drives the next step: a "yes" uploads index + 1 from selectedMedia
            // until lastMediaIndex is reached, then shows the success tip. With three pictures,
            // indexes 0, 1 and 2 go in turn. Any failure stops the chain and shows marker 13.
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String content = response.get();
                        LogUtils.debug("------上传图片返回--------" + content);
                        if (!TextUtils.isEmpty(content)) {
                            BaseCode baseCode = BaseCode.fromJson(content, BaseCode.class);
                            if (baseCode != null) {
                                if ("yes".equals(baseCode.getCode())) {
                                    uploadSuccessCount += 1;
                                    // The next index is read from selectedMedia rather than the
                                    // medias argument, matching the list updateAlbum passed in.
                                    if (index < lastMediaIndex) {
                                        int tempIndex = index + 1;
                                        uploadMedia(tempIndex, selectedMedia);
                                    } else {
                                        hideProgress();
                                        LogUtils.debug("------上传成功：" + uploadSuccessCount + ",-----失败：" + uploadFailCount);
                                        showTip("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
                                    }
                                } else {
                                    uploadFailCount += 1;
                                    hideProgress();
                                    showTip("提交失败，请重新发布", 13);
                                }
                            } else {
                                uploadFailCount += 1;
                                hideProgress();
                                showTip("提交失败，请重新发布", 13);
                            }
                        } else {
                            uploadFailCount += 1;
                            hideProgress();
                            showTip("提交失败，请重新发布", 13);
                        }

                    } else {
                        uploadFailCount += 1;
                        hideProgress();
                        showTip("提交失败，请重新发布", 13);
                    }
                }
            });

        } else {
            hideProgress();
            showTip("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
        }
    }

    //发布相册
    private void updateAlbum() {
        // Sends the form fields; siteid is always "1" and the album is identified by albumId.
        String url = "https://www.album-service.example/index.php?a=mobapi&f=album&m=updateAlbum";

        HttpRequest httpRequest = new HttpRequest(url, RequestMethod.POST);
        httpRequest.addParam("userId", userId);
        httpRequest.addParam("userName", userName);
        httpRequest.addParam("useralbumid", albumId);
        httpRequest.addParam("f_useralbumname", albumTitle);
        httpRequest.addParam("f_region", location);
        httpRequest.addParam("f_equipment", equipment);
        httpRequest.addParam("f_useralbumintro", albumContent);
        httpRequest.addParam("siteid", "1");
        httpRequest.addParam("f_useralbumtag", channelName);
        httpRequest.addParam("f_userCustomTags", albumCustomTags);

        // Pictures are only sent after the server accepts the album fields; every failure path
        // hides progress and shows marker 13 instead.
        request(httpRequest, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String content = response.get();
                    if (!TextUtils.isEmpty(content)) {
                        BaseCode baseCode = BaseCode.fromJson(content, BaseCode.class);
                        if (baseCode != null) {
                            if ("yes".equals(baseCode.getCode())) {
                                //相册信息更新成功后从第一张开始逐张上传图片
                                uploadMedia(0, selectedMedia);
                            } else {
                                hideProgress();
                                showTip("提交失败，请重新发布", 13);
                            }
                        } else {
                            hideProgress();
                            showTip("提交失败，请重新发布", 13);
                        }
                    } else {
                        hideProgress();
                        showTip("提交失败，请重新发布", 13);
                    }

                } else {
                    hideProgress();
                    showTip("提交失败，请重新发布", 13);
                }
            }
        });
    }

}
