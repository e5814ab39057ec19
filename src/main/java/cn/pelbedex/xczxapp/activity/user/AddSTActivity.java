/*
 * Drives a form screen for publishing an image album. initView fills defaults from the app
 * configuration, the stored user, the stored location and the device name, then asynchronously
 * loads the activity list and the tag list. Images come from the camera or the gallery and end up
 * in selectedMedia, the same list the grid adapter shows. Pressing the right toolbar button reads
 * every field, posts the album, and on success uploads the images one by one, each request sent
 * from the previous one's callback. Either ending shows tipDialog, whose type decides what its OK
 * button does.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.BaseCode;
import cn.pelbedex.xczxapp.bean.BaseListBean;
import cn.pelbedex.xczxapp.bean.ChannelBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;
import cn.pelbedex.xczxapp.bean.CustomTag;
import cn.pelbedex.xczxapp.bean.ImageActivity;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.ChannelSelectListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.nohttp.HttpCallback;
import cn.pelbedex.xczxapp.nohttp.HttpRequest;
import cn.pelbedex.xczxapp.nohttp.HttpResponse;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.LogUtils;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.utils.UserUtils;
import cn.pelbedex.xczxapp.view.ActionSheetDialog;
import cn.pelbedex.xczxapp.view.ChannelPickerDialog;
import cn.pelbedex.xczxapp.widget.FlowLayout;
import cn.pelbedex.xczxapp.view.FullyGridLayoutManager;
import cn.pelbedex.xczxapp.view.MyEditText;
import cn.pelbedex.xczxapp.view.SubProgress;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;

import cn.pelbedex.xczxapp.utils.PictureHelper;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSTActivity extends BaseActivity {

    private LayoutInflater inflater;
    private NestedScrollView scrollView;
    private LinearLayout joinLayout, typeLayout;
    private TextView joinListView, typeView;
    private MyEditText titleEdit, contentEdit, locationEdit, equipmentEdit, keyEdit;
    private RecyclerView imageRecycler;
    private FlowLayout tagLayout;
    private GridImageAdapter imageAdapter;

    /**
     * One list instance is shared three ways: the grid adapter displays it, onActivityResult
     * appends to it, and uploadImage walks it by index.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * 标签集合
     */
    private List<CustomTag> customTags;

    /**
     * 地区
     */
    private String region, channelName;
    /**
     * 相册名称
     */
    private String userName = "", realName = "", albumName, albumIntro;
    /**
     * imageGridLimit is handed to the adapter on creation and on every refresh. maxPickCount caps
     * gallery picks together with what is already chosen. The two counters are changed only by
     * upload callbacks and reset when a type 13 tip is confirmed.
     */
    private int imageGridLimit = 12, maxPickCount = 9, uploadSuccessCount = 0, uploadFailCount = 0;
    /**
     * Set from the "rsm" value of the create response before the first upload, then sent with
     * every image upload of that album.
     */
    private String albumId = "" ;
    /**
     * 相册活动属性
     */
    private String activitySubject = "" ;

    /**
     * Stays 0 until loadImageInfo or activitySelectListener sets it, and is posted as
     * s_activityid.
     */
    private int activityId = 0;
    /**
     * 相册设备属性
     */
    private String equipment = "";

    /**
     * The item position passed back to sourceListener follows the order of sourceOptions: 0 is the
     * first entry and opens the camera, 1 opens the gallery.
     */
    private ActionSheetDialog sourceDialog;
    private List<String> sourceOptions;

    /**
     * The type given to showTip comes back to dialogListener, which uses it to choose the OK
     * action.
     */
    private TipDialog tipDialog;
    /**
     * Created on the first publish and reused for every later one.
     */
    private SubProgress progressDialog;

    /**
     * 所有频道
     */
    private List<ChannelBean> channels;

    /**
     * Built either in initView or on the first click of the channel row, and reused afterwards;
     * its selection is kept equal to channelIndex.
     */
    private ChannelPickerDialog channelDialog;
    /**
     * 频道索引
     */
    private int channelIndex = -1;

    /**
     * 所有活动
     */
    private List<ImageActivity> activities;

    /**
     * Built when loadImageInfo gets a non-empty list, or on the first click of the join row after
     * that.
     */
    private ChannelPickerDialog activityDialog;
    /**
     * 活动索引
     */
    private int activityIndex = -1;

    private ConfigureBean configure;

    private UserInfo userInfo;
    private String userId;

    /**
     * When non-empty, indexes 0, 1 and 2 are read as region, province and district.
     */
    private String[] locationInfo;
    private String locationProvince, locationDistrict;

    /**
     * 最后一张图片的索引
     */
    private int lastImageIndex = 0;

    /**
     * 用户选中的标签
     */
    private Map<Integer, String> selectedTags = new HashMap<>();

    /**
     * 标签默认高度
     */
    private int tagHeight = 0;
    /**
     * Built on each publish from the keyword field plus the checked tags, all joined with "#@#".
     */
    private String userCustomTags ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_st;
    }

    /**
     * Called first in initView because the tag loader needs inflater and tagHeight, and the image
     * adapter needs selectedMedia. dialogListener and sourceListener are field initializers, so
     * they already exist when the dialogs are built here.
     */
    private void prepareData() {
        inflater = LayoutInflater.from(this);
        tagHeight = StringUtils.dp2px(this, 30);
        selectedMedia = new ArrayList<>();
        tipDialog = new TipDialog(this, dialogListener);

        sourceOptions = new ArrayList<>();
        sourceOptions.add("拍照");
        sourceOptions.add("相册");
        sourceDialog = new ActionSheetDialog(this, R.style.transparentFrameWindowStyle, sourceListener, sourceOptions);

    }

    /**
     * Opens the dialog and then sets its text and type. Nothing happens if tipDialog was never
     * built. Failures in this class use type 13 and completions use type 14.
     */
    private void showTip(CharSequence tip, int type) {
        if (tipDialog != null) {
            tipDialog.open();
            tipDialog.setMessage(tip);
            tipDialog.setType(type);
        }
    }

    /**
     * Order matters: prepareData supplies the list and dialogs the later steps use. The views are
     * bound before the location, the channel defaults and the two network loads write into them.
     */
    @Override
    protected void initView() {
        prepareData();
        configure = MyApplication.get().getConfigure();
        if (configure != null) {
            channels = configure.getImageChannels();
        }
        userInfo = UserUtils.getUserInfo(this);
        // Without a stored user, the names stay empty and userId stays null, and that null value
        // is what submitAlbum and uploadImage send.
        if (userInfo != null) {
            userName = userInfo.getUserName();
            realName = userInfo.getRealName();
            userId = userInfo.getUserID();
        }

        setCommonTitle("影像");
        // The right toolbar button loses its icon and becomes the publish button; its click
        // reaches onViewClick as common_toolbar_right.
        tvRight.setText("发布");
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.activity_add_scroll);
        joinLayout = (LinearLayout) findViewById(R.id.activity_add_st_join_layout);
        typeLayout = (LinearLayout) findViewById(R.id.activity_add_st_type_layout);
        joinListView = (TextView) findViewById(R.id.activity_add_st_join_list);
        typeView = (TextView) findViewById(R.id.activity_add_st_type);
        titleEdit = (MyEditText) findViewById(R.id.activity_add_st_title);
        contentEdit = (MyEditText) findViewById(R.id.activity_add_st_content);
        locationEdit = (MyEditText) findViewById(R.id.activity_add_st_location);
        equipmentEdit = (MyEditText) findViewById(R.id.activity_add_st_equipment);
        keyEdit = (MyEditText) findViewById(R.id.activity_add_st_key);
        imageRecycler = (RecyclerView) findViewById(R.id.activity_add_st_recyclerview);
        tagLayout = (FlowLayout) findViewById(R.id.activity_add_st_tag_layout);
        // Four columns; nested scrolling is turned off so the grid grows inside the
        // NestedScrollView instead of scrolling on its own.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(AddSTActivity.this, 4);
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(AddSTActivity.this, selectedMedia, imageGridLimit);
        imageAdapter.setDescribeHidden(false);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setAddListener(imageAddListener);
        // The device name is shown as an editable default, and the field's text is what gets
        // posted.
        equipment = DeviceUtils.getDeviceName();
        equipmentEdit.setText(equipment);

        joinLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        locationInfo = UserUtils.getLocation(this);
        // Only a non-empty array is read. Otherwise the location field shows a failure text, and
        // that text is what gets posted as region unless the user edits it.
        if (locationInfo != null && locationInfo.length > 0) {
            region = locationInfo[0];
            locationProvince = locationInfo[1];
            locationDistrict = locationInfo[2];
            locationEdit.setText(region);
        } else {
            locationEdit.setText("定位失败");
        }

        // Keeps the form above the soft keyboard. The space below the visible window frame becomes
        // the scroll view's bottom margin. For example, a root height of 1920 and a visible bottom
        // of 1100 give a margin of 820; when the keyboard closes, the margin goes back to whatever
        // gap remains.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int height = decorView.getRootView().getHeight();
                int keyboardHeight = height - r.bottom;
                // The cast requires the scroll view's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                // Only a changed margin asks for a new layout pass: this runs after every pass.
                if (lp.bottomMargin != keyboardHeight) {
                    lp.setMargins(0, 0, 0, keyboardHeight);
                    scrollView.requestLayout();
                }
            }
        });

        // The first channel becomes the default, and the picker is built with index 0 preselected,
        // so its first opening matches the text already shown.
        if (channels != null && channels.size() > 0) {
            channelIndex = 0;
            ChannelBean bean = channels.get(channelIndex);
            channelName = bean.getChannelName();
            typeView.setText(channelName);
            if (channelDialog == null) {
                channelDialog = new ChannelPickerDialog<>(this, channels, channelSelectListener);
                channelDialog.setSelection(channelIndex);
            }
        }

        // Both loads are asynchronous. If the user publishes before the activity list arrives,
        // activityId is still 0.
        loadImageInfo();
        loadTags();
    }

    @Override
    protected void onViewClick(View v) {
        // Each picker opens only when its list is non-empty, and is built on first use if initView
        // or loadImageInfo has not built it already.
        int id = v.getId();
        switch (id) {
            case R.id.activity_add_st_type_layout://频道选择
                if (channels != null && channels.size() > 0) {
                    if (channelDialog == null) {
                        channelDialog = new ChannelPickerDialog<>(this, channels, channelSelectListener);
                        channelDialog.setSelection(channelIndex);
                    }
                    channelDialog.show();
                }
                break;
            case R.id.activity_add_st_join_layout://活动选择
                if (activities != null && activities.size() > 0) {
                    if (activityDialog == null) {
                        activityDialog = new ChannelPickerDialog<>(this, activities, activitySelectListener);
                        activityDialog.setSelection(activityIndex);
                    }
                    activityDialog.show();
                }
                break;
            case R.id.common_toolbar_left:
                finish();
                break;
            // Every value is reread from the views at click time, so user edits override the
            // defaults set in initView. Spaces in the keyword field become separators: keywords "a
            // b" with tag "T" checked give "a#@#b#@#T". With nothing entered or checked, the
            // result is just "#@#".
            case R.id.common_toolbar_right:

                albumName = titleEdit.getText().toString();
                albumIntro = contentEdit.getText().toString();
                region = locationEdit.getText().toString();
                equipment = equipmentEdit.getText().toString();
                activitySubject = joinListView.getText().toString();
                String userTags = keyEdit.getText().toString();
                if (!TextUtils.isEmpty(userTags)){
                    userTags = userTags.replaceAll(" ", "#@#");
                }else {
                    userTags = "";
                }
                userCustomTags = userTags + "#@#" + buildTagString();
                // The progress dialog is shown before the request; every ending of submitAlbum and
                // uploadImage hides it again.
                showProgress();
                submitAlbum();
                break;
        }
    }

    /**
     * 加载活动信息
     */
    private void loadImageInfo() {
        // The response is parsed as a list of ImageActivity and accepted only when its code is
        // "yes". The first entry becomes the preselected activity, the same pattern used for
        // channels.
        HttpRequest request = new HttpRequest("https://photos.example/index.php?a=mobapi&f=album&m=getAddAlbumInfo&siteid=1&status=10&top=10", RequestMethod.GET);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String s = response.getResult();
                    if (!TextUtils.isEmpty(s)) {
                        BaseListBean bean = BaseListBean.fromJson(s, ImageActivity.class);
                        if (bean != null && "yes".equals(bean.getCode())) {
                            activities = bean.getData();
                            if (activities != null && activities.size() > 0) {
                                activityIndex = 0;
                                ImageActivity activity = activities.get(activityIndex);
                                activityId = activity.getActivityid();
                                activitySubject = activity.getActivitysubject();
                                joinListView.setText(activitySubject);
                                if (activityDialog == null) {
                                    activityDialog = new ChannelPickerDialog<>(AddSTActivity.this, activities, activitySelectListener);
                                    activityDialog.setSelection(activityIndex);
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        // Each tag becomes its own CheckBox in the FlowLayout, with height tagHeight and a 10dp
        // left and bottom margin.
        HttpRequest request = new HttpRequest("https://portal.example/default.php?mod=tag&a=tags&tagtype=143", RequestMethod.GET);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String s = response.getResult();
                    if (!TextUtils.isEmpty(s)) {
                        BaseListBean bean = BaseListBean.fromJson(s, CustomTag.class);
                        if ("yes".equals(bean.getCode())) {
                            customTags = bean.getData();
                            final int margin = StringUtils.dp2px(AddSTActivity.this, 10);
                            if (customTags != null && customTags.size() > 0) {
                                for (int i = 0; i < customTags.size(); i++) {
                                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
                                    // Inflated without a parent; only the CheckBox found inside is
                                    // added to tagLayout, with lp.
                                    View tagView = inflater.inflate(R.layout.image_tag_text, null);
                                    lp.setMargins(margin, 0, 0, margin);
                                    final CheckBox checkBox = (CheckBox) tagView.findViewById(R.id.image_tag_tv);
                                    final CustomTag tag = customTags.get(i);
                                    checkBox.setText(tag.getTagName());
                                    tagLayout.addView(checkBox, lp);
                                    // selectedTags is keyed by list position, so two tags with the
                                    // same name stay separate. Checking adds the entry only when
                                    // it is absent, and unchecking removes it only when it is
                                    // present.
                                    final int index = i;
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            String name = selectedTags.get(index);
                                            LogUtils.d("--------tag------------" + name);
                                            if (isChecked) {
                                                if (name == null) {
                                                    selectedTags.put(index, tag.getTagName());
                                                }
                                            } else {
                                                if (name != null) {
                                                    selectedTags.remove(index);
                                                }
                                            }

                                        }
                                    });
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 生成标签
     */
    private String buildTagString() {
        // Joins the checked tag names with "#@#" in the HashMap's key order, not the order they
        // were clicked, then drops the last three characters, which are the trailing separator.
        // For example, {0:"A", 2:"B"} builds "A#@#B#@#" and returns "A#@#B"; an empty map returns
        // "".
        StringBuffer sb = new StringBuffer();
        Set<Integer> keys = selectedTags.keySet();
        for (Object key : keys) {
            LogUtils.i("------object------"+key);
            sb.append(selectedTags.get(key));
            sb.append("#@#");
        }
        if (sb.length() > 0) {
            LogUtils.i("-------选中的标签值--------" + sb.toString().substring(0, sb.length() - 1));
            return sb.toString().substring(0, sb.length() - 3);
        } else {
            return "";
        }
    }

    /**
     * Opens the image picker allowing at most maxPickNum items. Request code 188 is the one
     * onActivityResult checks.
     */
    private void openGallery5(int maxPickNum) {
        PictureHelper.getInstance().openGallery2(AddSTActivity.this, SelectMimeType.ofImage(), maxPickNum, 0, true, 188);
    }

    /**
     * The camera and the gallery both use 188, so both results arrive here. A cancelled or empty
     * result leaves selectedMedia unchanged; otherwise the new items are appended and the adapter
     * is refreshed with the same grid limit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> images = PictureSelector.obtainSelectorList(data);
                    if (images != null && images.size() > 0) {
                        selectedMedia.addAll(images);
                        imageAdapter.updateMedias(selectedMedia, imageGridLimit);
                    }
                    break;
            }
        }
    }

    /**
     * Created lazily and reused, so repeated publishes show the same dialog instance.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new SubProgress(this);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.close();
        }
    }


    /**
     * Numeric-style fields go through add and text fields through addText. If "code" or "msg" is
     * missing, getString throws and the JSONException branch shows the failure tip.
     */
    private void submitAlbum() {
        HttpRequest request = new HttpRequest("https://photos.example/index.php?a=mobapi&f=album&m=createAlbum", RequestMethod.POST);
        request.add("s_activityid", activityId);
        request.addText("siteid", "1");
        request.addText("albumname", albumName);
        request.addText("albumintro", albumIntro);
        request.addText("equipment", equipment);
        request.addText("region", region);
        request.addText("albumtag", activitySubject);
        request.addText("userCustomTags", userCustomTags);
        request.add("userId", userId);
        request(request, false, new HttpCallback<String>() {
            @Override
            public void onResponse(HttpResponse<String> response) {
                if (response.isSucceed()) {
                    String r = response.getResult();
                    LogUtils.i("------创建相册返回--------" + r);
                    if (!TextUtils.isEmpty(r)) {
                        try {
                            JSONObject b = new JSONObject(r);
                            String code = b.getString("code");
                            String msg = b.getString("msg");
                            if ("yes".equals(code)) {
                                // albumId must be set here, before uploadImage reads it for every
                                // request.
                                albumId = b.getString("rsm");
                                if (selectedMedia != null && selectedMedia.size() > 0) {
                                    // With 3 images, lastImageIndex is 2, so the chain ends after
                                    // the upload for index 2 succeeds.
                                    lastImageIndex = selectedMedia.size() - 1;
                                    uploadImage(0, selectedMedia);

                                } else {
                                    hideProgress();
                                    showTip("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
                                }
                            } else {
                                hideProgress();
                                showTip("提交失败，请重新发布", 13);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                            showTip("提交失败，请重新发布", 13);
                        }
                    } else {
                        hideProgress();
                        showTip("提交失败，请重新发布", 13);
                    }
                } else {
                    hideProgress();
                    // A failed request shows the error the response carries, not the fixed failure
                    // text.
                    showTip(response.getError(), 13);
                }
            }
        });
    }

    /**
     * Sends one image per request; the next one goes out only from a success callback, so uploads
     * run in order and the first failure stops the chain with the later images unsent. A ".png"
     * path is converted into a JPG beside it, so "a.png" becomes "a.png.jpg"; if that conversion
     * fails, the PNG itself is uploaded.
     */
    private void uploadImage(final int index, List<LocalMedia> images) {
        if (images != null && images.size() > 0) {
            String picUrl = images.get(index).getPath();
            if (picUrl.endsWith(".png")) {
                String jpgPath = picUrl + ".jpg";
                boolean isSave = ImageUtils.convertToJpg(picUrl, jpgPath);
                if (isSave) {
                    picUrl = jpgPath;
                }
            }
            HttpRequest request = new HttpRequest("https://photos.example/index.php?a=mobapi&f=album&m=uploadOnePic", RequestMethod.POST);
            // formId is 1-based and also names the file part: index 0 gives formid "1" and part
            // "newalbumpic_1".
            String formId = String.valueOf(index + 1);
            request.addText("albumid", albumId);
            request.addText("formid", formId);
            request.add("userId", userId);
            com.yanzhenjie.nohttp.FileBinary binary = new com.yanzhenjie.nohttp.FileBinary(new File(picUrl));
            request.add("newalbumpic_" + formId, binary);
            request(request, false, new HttpCallback<String>() {
                @Override
                public void onResponse(HttpResponse<String> response) {
                    if (response.isSucceed()) {
                        String r = response.getResult();
                        LogUtils.i("------上传图片返回--------" + r);
                        if (!TextUtils.isEmpty(r)) {
                            BaseCode baseCode = BaseCode.fromJson(r, BaseCode.class);
                            if (baseCode != null) {
                                if ("yes".equals(baseCode.getCode())) {
                                    uploadSuccessCount++;
                                    if (index < lastImageIndex) {
                                        // Continues with selectedMedia rather than the images
                                        // argument; submitAlbum passes that same list, so the two
                                        // agree.
                                        uploadImage(index + 1, selectedMedia);
                                    } else {
                                        hideProgress();
                                        LogUtils.i("------上传成功：" + uploadSuccessCount + ",-----失败：" + uploadFailCount);
                                        showTip("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。", 14);
                                    }
                                } else {
                                    // Every failure branch below counts the failure, hides the
                                    // progress dialog and shows a type 13 tip, so the user can
                                    // press publish again.
                                    uploadFailCount++;
                                    hideProgress();
                                    showTip("提交失败，请重新发布", 13);
                                }
                            } else {
                                uploadFailCount++;
                                hideProgress();
                                showTip("提交失败，请重新发布", 13);
                            }
                        } else {
                            uploadFailCount++;
                            hideProgress();
                            showTip("提交失败，请重新发布", 13);
                        }
                    } else {
                        uploadFailCount++;
                        hideProgress();
                        showTip("提交失败，请重新发布", 13);
                    }
                }
            });

        }
    }

    /**
     * 提示框监听器
     */
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int type) {
            tipDialog.close();
            switch (v.getId()) {
                case R.id.dialog_tip_cancel://取消
                    break;
                case R.id.dialog_tip_ok://确定
                    switch (type) {
                        case 13:
                            uploadFailCount = 0;
                            uploadSuccessCount = 0;
                            break;
                        case 14:
                            finish();
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * 源数据监听器
     */
    private ActionSheetDialog.OptionItemListener sourceListener = new ActionSheetDialog.OptionItemListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            switch (i) {
                case 0://拍照
                    // Uses the same request code 188 as the gallery, so the photo arrives through
                    // the same branch of onActivityResult.
                    PictureHelper.getInstance().openCamera2(AddSTActivity.this, SelectMimeType.ofImage(), 60, 188);
                    break;
                case 1://相册
                    int maxPickCount = AddSTActivity.this.maxPickCount - selectedMedia.size();
                    if (maxPickCount > 0) {
                        openGallery5(maxPickCount);
                    }
                    break;
            }
        }
    };

    /**
     * from : {@link cn.pelbedex.xczxapp.activity.adapter.GridImageAdapter}
     * 图片添加监听器
     */
    private AdapterActionListener imageAddListener = new AdapterActionListener() {
        @Override
        public void onAddClick(int position) {
            if (!sourceDialog.isShowing()) {
                sourceDialog.show();
            }
        }
    };

    /**
     * 频道选择监听器
     */
    private ChannelSelectListener channelSelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int selected) {
            if (channelIndex != selected) {
                channelIndex = selected;
                ChannelBean bean = channels.get(channelIndex);
                channelName = bean.getChannelName();
                typeView.setText(channelName);
                channelDialog.setSelection(channelIndex);
            }
            if (channelDialog != null && channelDialog.isShowing()) {
                channelDialog.dismiss();
            }
        }
    };

    /**
     * 活动选择监听器
     */
    private ChannelSelectListener activitySelectListener = new ChannelSelectListener() {
        @Override
        public void onSelect(int selected) {
            if (activityIndex != selected) {
                activityIndex = selected;
                ImageActivity activity = activities.get(activityIndex);
                activityId = activity.getActivityid();
                activitySubject = activity.getActivitysubject();
                joinListView.setText(activitySubject);
                activityDialog.setSelection(activityIndex);
            }
            if (activityDialog != null && activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
        }
    };
}
