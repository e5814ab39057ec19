/*
 * Collects a news post (title, body, channel, place name and either up to nine images or video
 * clips) and publishes it in two stages. First the attachments are uploaded one at a time: each
 * response callback starts the next upload through whetherToContinue, and each successful upload
 * adds a JSON record holding the server's file ID to imagesSb or videosSb. When a pass ends with
 * no failures, submitInfo posts the form with those records Base64-encoded; if some uploads
 * failed, the user can resend just those while earlier records stay buffered. Picked videos are
 * first re-encoded with FFmpeg on a worker thread, whose result returns to the UI thread through
 * myHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.RecorderActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageItem2;
import cn.pelbedex.xczxapp.bean.NewsChannel;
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
 * Serves as click listener for the toolbar buttons and the channel row, and as the grid adapter's
 * item listener for delete, describe and add taps; the image and video tabs use the separate
 * onClickListener field instead.
 */
public class NewsPublishActivity extends BaseAppCompatActivity implements View.OnClickListener
        , ImageAdapter.OnRecyclerViewItemClickListener {

    private TextView tvImage, tvVideo;
    private LinearLayout typeLayout;
    /**
     * True in image mode, false in video mode; it decides whether the upload chain calls
     * uploadFile or uploadVideo, which picker the add tile opens and which record buffer
     * submitInfo sends.
     */
    private boolean isImages = true;
    private RecyclerView recyclerView;
    private NewsImageAdapter adapter;
    private EditText etTitle, etLocation;
    private TextView tvType;
    private EditText etContent;
    private String title, content, location;
    /**
     * The full attachment list behind the grid. Before each user edit allList is pointed at this
     * list, and afterwards the result is written back, so both names refer to one list except
     * while a retry uploads only the failed items.
     */
    private ArrayList<ImageItem2> defaultList = null;
    /**
     * The working list the upload chain indexes into; during a retry it holds only the items that
     * failed in the previous pass, and showPublishDialog points it back at defaultList.
     */
    private ArrayList<ImageItem2> allList = null;
    private ArrayList<ImageItem> selImageList;
    /**
     * Filled by the upload listeners in the order items fail, and emptied by whetherToContinue
     * when a pass ends, after its items are copied into the new working list.
     */
    private ArrayList<ImageItem2> errorList;//保存失败的文件
    /**
     * Cap on image attachments, passed to the adapter and, minus the current count, to the picker
     * as its selection limit each time the add tile is used.
     */
    private int maxImgCount = 9;
    private File videoFile = null;
    private Dialog dialogDes = null;
    private List<NewsChannel> newsChannelList = null;
    /**
     * Clip length in whole seconds, rounded from the album's millisecond duration and handed to
     * the compression progress dialog.
     */
    private int duration;

    /**
     * Empty until a channel is picked; startPublish refuses to go on while it is empty, the submit
     * form sends it as documentchannelid and image uploads send it as table_id.
     */
    private String channelId = "";
    /**
     * Filled from the stored location array in initView and sent together in the pos field as
     * "latitude,longitude"; both stay 0 when nothing was stored.
     */
    private double longitude = 0;
    private double latitude = 0;

    private UserInfo userInfo;
    private String author = "";
    private String name = "";
    private String userId = "";
    private ProgressDialog progressDialog = null;
    /**
     * Post type sent with the submit request: 12 in image mode and 16 in video mode, always
     * switched together with isImages.
     */
    private int type = 12;
    /**
     * Fixed values copied into every attachment record; siteId also goes into both upload forms
     * and syndata into the video form.
     */
    private String documentNewsId = "0";
    private String siteId = "11";
    private String syndata = "1";
    /**
     * Each successful upload appends one JSON object followed by a comma; submitInfo cuts the
     * final comma and wraps the rest in brackets to form a JSON array.
     */
    private StringBuffer videosSb = new StringBuffer();
    private StringBuffer imagesSb = new StringBuffer();
    private Dialog noticeDialog = null;
    private Dialog publishDialog = null;
    private Dialog continueDialog = null;

    private TextView tvTips;
    /**
     * Upload limits in megabytes, compared with byte counts after multiplying by 1024 * 1024; read
     * once in onCreate from the shared config, together with the messages the tip dialog shows.
     */
    private long maxSize = 0L;
    private long warningsize = 0L;
    private String maxsize_msg = "";
    private String warningsize_msg = "";
    private PublicBean.UploadBean uploadBean = null;
    private TipDialog tipDialog = null;
    private AlbumFile albumFile = null;
    private MyProgressDialog compressDialog = null;
    /**
     * Output path of the FFmpeg run; the worker thread sets it before running, and myHandler reads
     * it only after the thread posts its result.
     */
    private String compressFilePath = "";
    private File compressFile = null;
    /**
     * Stored location as place name, latitude and longitude, in that order.
     */
    private String[] baiduLocation = null;
    /**
     * Set in onDestroy so that a compression result arriving afterwards is dropped by myHandler
     * before it touches any dialog.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_publish);


        // Author, real name and user ID stay empty strings when no user is stored, and are sent
        // that way in the submit form.
        userInfo = SharedPreferencesTools.getXczxUserValue(this);
        if (userInfo != null) {
            author = userInfo.getUserName();
            name = userInfo.getRealName();
            userId = userInfo.getUserId();
        }

        // Any failure while reading the upload limits leaves both at 0 and both messages empty.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked first in handleMessage, so the compression thread's late message does nothing
        // once the activity is gone.
        destroyed = true;
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
    }

    private void initView() {
        initToolBar("新闻", "发布");

        line.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
        tvImage = findViewById(R.id.activity_news_publish_image_tv);
        tvVideo = findViewById(R.id.activity_news_publish_video_tv);
        // Image mode is the starting state, so the image tab gets the highlighted colours and the
        // video tab the plain ones; showChangeDialog swaps them when the mode changes.
        isImages = true;
        type = 12;
        tvImage.setBackgroundColor(ContextCompat.getColor(this, R.color.publish_tab_bg));
        tvImage.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tvVideo.setTextColor(ContextCompat.getColor(this, R.color.publish_tab_bg));

        tvImage.setOnClickListener(onClickListener);
        tvVideo.setOnClickListener(onClickListener);
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        etTitle = findViewById(R.id.activity_news_publish_title);
        etContent = findViewById(R.id.activity_news_publish_content);
        etLocation = findViewById(R.id.activity_news_publish_location);
        typeLayout = findViewById(R.id.activity_news_publish_type_layout);
        tvType = findViewById(R.id.activity_news_publish_type);
        typeLayout.setOnClickListener(this);

        tvTips = findViewById(R.id.activity_news_publish_tips);
        tvTips.setText("最多上传9张图片");

        // Index 0 is shown in the location box, falling back to a failure text when empty, and
        // indexes 1 and 2 are parsed as latitude and longitude; with no stored array the box shows
        // the failure text and both coordinates stay 0.
        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);
        if (baiduLocation != null && baiduLocation.length > 0) {
            etLocation.setText(!TextUtils.isEmpty(baiduLocation[0]) ? baiduLocation[0] : "定位失败");
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            etLocation.setText("定位失败");
        }

        // Configures the picker singleton once; the add tile later overwrites only its selection
        // limit before each pick.
        initImagePicker();
        recyclerView = findViewById(R.id.activity_news_publish_recyclerView);
        defaultList = new ArrayList<>();
        allList = new ArrayList<>();
        selImageList = new ArrayList<>();
        errorList = new ArrayList<>();
        // The adapter starts on the same list object that allList and defaultList hold; later
        // setImages calls pass whichever list allList points to at that moment.
        adapter = new NewsImageAdapter(this, allList, maxImgCount);

        adapter.setOnItemClickListener(this);
        // Four attachment tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Channels come from the shared config; the channel row opens nothing while this list is
        // null or empty.
        if (configBean != null) {
            newsChannelList = configBean.getNewsChannelList();
        }

    }

    /**
     * Multi-select with the camera option and no cropping, limited to maxImgCount images; the 800
     * focus size and 1000 output size are the picker's crop settings.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * Requests the channel list with a GET tagged 25; httpListener replaces newsChannelList with
     * the parsed entries when the reply's code is "yes".
     */
    private void getChannel() {
        String url = "http://publish.example/v/default.php?mod=txy&m=getchannel";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);

        request(25, request, httpListener, false, false);
    }

    /**
     * Shared listener for the channel request (tag 25) and the final submit (tag 33); the tag
     * decides how the JSON reply is read and which dialog follows.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Closes the progress dialog for every delivered response, before the body is parsed.
            dissmiss();
            if (response.isSucceed()) {
                String result = response.get();

                try {
                    JSONObject object = new JSONObject(result);
                    if (what == 25) {
                        String code = object.getString("code");
                        // A "yes" reply replaces the whole list; any other code keeps the old one.
                        // Each entry needs ChannelId and ChannelName, or the JSONException stops
                        // parsing partway.
                        if ("yes".equals(code)) {
                            JSONArray array = object.getJSONArray("data");
                            newsChannelList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                NewsChannel channel = new NewsChannel();
                                JSONObject obj = array.getJSONObject(i);
                                channel.setChannelId(obj.getString("ChannelId"));
                                channel.setChannelName(obj.getString("ChannelName"));
                                newsChannelList.add(channel);
                            }
                        }
                    } else if (what == 33) {
                        String code = object.getString("code");
                        String msg = "";
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }

                        Logcat.I("发布结果：" + result);
                        // For the submit, "yes" shows the notice dialog with the server's optional
                        // msg; any other code, an unparsable body or an unsuccessful response
                        // shows the retry dialog, which also resets the upload state.
                        if ("yes".equals(code)) {
                            showNoticeDialog(msg);
                        } else {
                            showPublishDialog();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged for the channel request, but for a submit it
                    // shows the retry dialog.
                    e.printStackTrace();
                    if (what == 33) {
                        showPublishDialog();
                    }
                }
            } else if (what == 33) {
                showPublishDialog();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("==============");
            // A failure tagged 5 writes a failure text into the location box only while the box is
            // empty; a submit failure shows the retry dialog.
            if (what == 5) {
                if (TextUtils.isEmpty(etLocation.getText().toString())) {
                    etLocation.setText("定位失败!");
                }
            } else if (what == 33) {
                showPublishDialog();
            }
        }
    };

    /**
     * Shown after a successful submit. Confirming closes the activity, and the dialog ignores
     * outside touches and swallows the back key, so confirming is the only way out. A null or
     * empty msg falls back to the default waiting notice.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (msg == null || TextUtils.isEmpty(msg)) {
            builder.setMessage("请等待管理人员审核，您可以到个人中心查看自己发表过的内容。");
        } else {
            builder.setMessage(msg);
        }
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
     * Resets everything a pass accumulated (counters, failed items and buffered records), so
     * pressing publish again uploads every attachment from scratch.
     */
    private void showPublishDialog() {
        uploadError = 0;
        uploadSucceed = 0;
        if (errorList != null && errorList.size() > 0) {
            errorList.clear();
        }
        imagesSb.setLength(0);
        videosSb.setLength(0);
        // After a partial retry allList holds only failed items; pointing it back at the full list
        // lets the next startPublish set totalIndex over the whole grid.
        allList = defaultList;
        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("提交失败，请重试~");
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
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private Dialog changeDialog;
    /**
     * The tabs only ask for confirmation when the tapped tab is not the current mode; tapping the
     * active tab does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title1 = tvImage.getText().toString();
            String title2 = tvVideo.getText().toString();
            int id = view.getId();
            switch (id) {
                case R.id.activity_news_publish_image_tv:
                    if (!isImages) {
                        showChangeDialog(id, title1, title2);
                    }
                    break;
                case R.id.activity_news_publish_video_tv:
                    if (isImages) {
                        showChangeDialog(id, title2, title1);
                    }
                    break;
            }

        }
    };

    /**
     * Confirming switches mode, post type, tab colours, add-tile icon and tips text, then discards
     * all attachments and upload state, because the attachment list only holds items of the
     * current mode.
     */
    private void showChangeDialog(final int id, String newtitle, String oldtilte) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请确认是否要切换");
        builder.setMessage("切换模式后，您当前选择的附件将会清除");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (id) {
                    case R.id.activity_news_publish_image_tv:
                        isImages = true;
                        type = 12;
                        tvImage.setBackgroundColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.publish_tab_bg));
                        tvImage.setTextColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.white));
                        tvVideo.setBackgroundColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.white));
                        tvVideo.setTextColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.publish_tab_bg));
                        if (adapter != null) {
                            adapter.notifyAddImage(R.mipmap.icon_image_pub_add);
                        }
                        tvTips.setText("最多上传9张图片");
                        break;
                    case R.id.activity_news_publish_video_tv:
                        isImages = false;
                        type = 16;
                        tvVideo.setBackgroundColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.publish_tab_bg));
                        tvVideo.setTextColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.white));
                        tvImage.setBackgroundColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.white));
                        tvImage.setTextColor(ContextCompat.getColor(NewsPublishActivity.this, R.color.publish_tab_bg));
                        if (adapter != null) {
                            adapter.notifyAddImage(R.mipmap.icon_video_pub_add);
                        }
                        tvTips.setText("最长可拍摄1分钟视频");
                        break;
                }

                // Runs after either mode branch: closes the change dialog and drops every buffered
                // record, counter, attachment and failed item.
                dismissDialog();
                imagesSb.setLength(0);
                videosSb.setLength(0);
                uploadSucceed = 0;
                uploadError = 0;
                // allList is the same object as defaultList here, so clearing it empties the
                // grid's list as well before setImages redraws it.
                if (allList != null && allList.size() > 0) {
                    allList.clear();
                    adapter.setImages(allList);
                }
                if (errorList != null && errorList.size() > 0) {
                    errorList.clear();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissDialog();
            }
        });
        builder.create();
        changeDialog = builder.show();
        // Back closes the dialog through dismissDialog and returns false, so the normal back
        // handling still runs.
        changeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Each dismiss helper also drops its reference, so the next request builds a fresh dialog.
     */
    private void dismissDialog() {
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
            changeDialog = null;
        }
    }

    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    private void dismissContinueDialog() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
            continueDialog = null;
        }
    }

    /**
     * Skips show() when the activity is finishing, but still returns the dialog.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_news_publish_type_layout:
                // The channel dialog is built once and reused until a choice is made, which drops
                // it.
                if (newsChannelList != null && newsChannelList.size() > 0) {
                    if (myDialog == null) {
                        myDialog = new MyDialog<>(this, newsChannelList, iDialogCallback, 0);
                    }
                    myDialog.show();
                }
                break;
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                startPublish();
                break;
        }
    }

    /**
     * Type 0 is the tag the channel dialog is built with, so only those clicks set the shown
     * channel name and channelId.
     */
    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int position, int type) {
            if (type == 0) {
                NewsChannel channel = newsChannelList.get(position);
                tvType.setText(channel.getChannelName());
                channelId = channel.getChannelId();
            }

            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                // Dropping the dialog makes the next tap rebuild it from the current
                // newsChannelList.
                myDialog = null;
            }
        }
    };
    private MyDialog myDialog = null;
    private int uploadSucceed = 0;
    private int uploadError = 0;
    /**
     * Last index the upload chain reaches, kept at allList.size() - 1 after each change; with
     * three items it is 2, so uploads run for indexes 0, 1 and 2.
     */
    private int totalIndex = 0;

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.news_image_adapter_item_del:
                // allList is pointed at the full list before the edit and defaultList at the
                // result afterwards, keeping both names on one list.
                allList = defaultList;
                if (allList != null && allList.size() > 0) {
                    allList.remove(position);
                    // notifyItemRemoved animates the removal and setImages rebinds the shorter
                    // list; removing the only item leaves totalIndex at -1.
                    adapter.notifyItemRemoved(position);
                    adapter.setImages(allList);
                    totalIndex = allList.size() - 1;
                }
                defaultList = allList;
                break;
            case R.id.news_image_adapter_item_describe:
                allList = defaultList;
                showAddDescribe(position);
                defaultList = allList;
                break;

            default:
                switch (position) {
                    case -1:
                        if (isImages) {//选择图片
                            List<String> names = new ArrayList<>();
                            names.add("拍照");
                            names.add("相册");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // The picker may return only the remaining slots: with
                                            // 3 images already chosen, the limit becomes 9 - 3 =
                                            // 6.
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());
                                            Intent intent = new Intent(NewsPublishActivity.this, ImageGridActivity.class);
                                            // The camera choice adds the "TAKE" extra; the album
                                            // choice opens the same picker grid without it, and
                                            // both return under request code 100.
                                            intent.putExtra("TAKE", true);
                                            startActivityForResult(intent, 100);

                                            break;
                                        case 1:
                                            ImagePicker.getInstance().setSelectLimit(maxImgCount - allList.size());

                                            Intent intent1 = new Intent(NewsPublishActivity.this, ImageGridActivity.class);
                                            startActivityForResult(intent1, 100);
                                            break;
                                    }
                                }
                            }, names);
                        } else {
                            List<String> names = new ArrayList<>();
                            names.add("拍摄");
                            names.add("选择视频文件");
                            showDialog(new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // A recording returns through onActivityResult under
                                            // request code 20001; the album route uses the same
                                            // code but delivers through its own callback.
                                            Intent intent = new Intent(NewsPublishActivity.this, RecorderActivity.class);
                                            startActivityForResult(intent, 20001);
                                            break;
                                        case 1:
                                            selectVideoFile();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are appended to the full list and written back to defaultList, and totalIndex is
        // recomputed so a later publish covers the new items.
        allList = defaultList;
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", String.valueOf(videoFile));
            if (videoFile != null) {

                // The recorder returns a File under "file"; a thumbnail is extracted into a
                // timestamp-named JPEG so the tile has an image and uploadVideo has a thumbnail to
                // send.
                String imgPath = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), imgPath);
                ImageItem imageItem = new ImageItem();
                imageItem.path = filePath;
                imageItem.name = videoFile.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(videoFile.getPath());
                allList.add(imageItem2);
                adapter.setImages(allList);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem item = images.get(i);
                        ImageItem2 imageItem2 = new ImageItem2();
                        imageItem2.setImageItem(item);
                        allList.add(imageItem2);
                    }
                    if (adapter != null) {
                        adapter.setImages(allList);
                    }
                }
            }
        }
        defaultList = allList;
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
    }

    /**
     * Writes the text into the item at position, redraws the grid and closes the description
     * dialog; with an empty list nothing changes and the dialog stays open.
     */
    private void addDescribe(String describe, int position) {
        if (allList != null && allList.size() > 0) {
            ImageItem2 imageItem2 = allList.get(position);
            imageItem2.setDescribe(describe);
            allList.set(position, imageItem2);
            if (adapter != null) {
                adapter.setImages(allList);
            }

            if (dialogDes != null && dialogDes.isShowing()) {
                dialogDes.dismiss();
                dialogDes = null;
            }
        }
    }

    /**
     * Pre-fills the box with the item's current description; the dialog closes only through its
     * button, by way of addDescribe.
     */
    private void showAddDescribe(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");

        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = view.findViewById(R.id.dialog_describe_et);
        Button button = view.findViewById(R.id.dialog_describe_btn);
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
        dialogDes = builder.show();
    }

    /**
     * Title, body and channel are required and checked in that order; the first missing one stops
     * publishing with a toast. The place text is sent as typed.
     */
    private void startPublish() {
        title = etTitle.getText().toString();
        content = etContent.getText().toString();
        location = etLocation.getText().toString();

        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入标题");
            etTitle.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(content)) {
            MyToast.show(this, "请输入内容");
            etContent.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(channelId)) {
            MyToast.show(this, "请选择一个分类");
            return;
        }

        // progressDialog is set to null whenever it is dismissed, so each attempt creates a new
        // non-cancelable dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在请求，请稍候...", true, false);
        }
        progressDialog.show();
        // With no attachments totalIndex is left alone, and the upload methods go straight to
        // submitInfo.
        if (allList != null && allList.size() > 0) {
            totalIndex = allList.size() - 1;
        }
        if (isImages) {
            uploadFile(0);
        } else {
            uploadVideo(0);
        }
    }

    /**
     * Posts the form with tag 33; only the record buffer of the current mode is sent, under
     * bigfiles for video or imgfiles for images.
     */
    private void submitInfo() {
        String url = "http://publish.example/v/default.php?mod=txy&m=txysubmit";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("author", author);
        request.add("name", name);
        request.add("userid", userId);
        request.add("documentchannelid", channelId);
        request.add("documentnewstitle", title);
        request.add("documentnewscontent", content);
        // Latitude comes first, so 30.5 and 114.3 are sent as "30.5,114.3".
        request.add("pos", latitude + "," + longitude);
        Logcat.I("------pos---------:" + latitude + "," + longitude);
        request.add("addr", location);
        request.add("bigfiletype", "1");
        request.add("type", String.valueOf(type));
        if (!isImages) {
            //视频需要Base64加密
            String videosJson = videosSb.toString();

            // Records are buffered as "{...},{...}," so the trailing comma is cut and brackets are
            // added, giving "[{...},{...}]"; with no records the field carries the encoding of an
            // empty string.
            if (videosJson != null && !TextUtils.isEmpty(videosJson)) {
                if (videosJson.endsWith(",")) {
                    videosJson = videosJson.substring(0, videosJson.length() - 1);
                }
                videosJson = "[" + videosJson + "]";
            } else {
                videosJson = "";
            }
            Logcat.I("=视频上传==json=" + videosJson);

            Logcat.I("-----------bigfiles encode-------------" + Utils.encodeBase64(videosJson));
            request.add("bigfiles", Utils.encodeBase64(videosJson));
        } else {
            String imagesJson = imagesSb.toString();
            if (imagesJson != null && !TextUtils.isEmpty(imagesJson)) {
                if (imagesJson.endsWith(",")) {
                    imagesJson = imagesJson.substring(0, imagesJson.length() - 1);
                }
                imagesJson = "[" + imagesJson + "]";
            } else {
                imagesJson = "";
            }
            Logcat.I("=图片上传==json=" + imagesJson);
            request.add("imgfiles", Utils.encodeBase64(imagesJson));
        }

        request(33, request, httpListener, false, false);
    }

    /**
     * Uploads the image at index with tag 32; its listener keeps the index and description and
     * calls whetherToContinue, which starts index + 1. An empty list skips straight to submitInfo.
     */
    private void uploadFile(int index) {

        if (allList != null && allList.size() > 0) {
            String url = "http://upload.example/v/default.php?mod=txy&m=uploadfiles";
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
            ImageItem2 imageItem2 = allList.get(index);
            String describe = imageItem2.getDescribe();
            request.add("attach_watermark", "0");
            request.add("site_id", siteId);
            request.add("table_type", "15");
            request.add("file_element_name", "fileToUpload");
            request.add("table_id", channelId);

            ImageItem item = imageItem2.getImageItem();
            long size = item.size;
            int width = item.width;
            int height = item.height;
            String name = item.name;
            String path = item.path;
            Logcat.I("图片大小：" + FileUtil.sizeFormatNum2String(size) + "\n宽:" + width + "\n高：" + height
                    + "\n路径：" + path);
            // An image whose width or height exceeds 900 is scaled to fit a 900 box, keeping its
            // aspect ratio: 1800×1200 becomes 900×600, 1000×3000 becomes 300×900 and a square
            // becomes 900×900. Integer division rounds down, and smaller images keep their size.
            if (width != 0 && height != 0) {
                if (width > 900 || height > 900) {
                    if (width > height) {
                        height = (height * 900) / width;
                        width = 900;
                    } else if (width == height) {
                        width = 900;
                        height = 900;
                    } else {
                        width = (width * 900) / height;
                        height = 900;
                    }
                }
                // The scaled bitmap is saved to a timestamp-named JPEG and sent as a file. If
                // saving throws, the bitmap itself is sent under the original name; if scaling
                // gives no bitmap, the original file is sent.
                Bitmap newBitmap = PictureUtil.zoomBitmap(path, width, height);
                String tempFile = Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".jpg";
                if (newBitmap != null) {
                    try {
                        File newTempFile = PictureUtil.saveBitmap2Jpg(newBitmap, tempFile);
                        BasicBinary binary = new FileBinary(newTempFile);
                        request.add("fileToUpload", binary);
                    } catch (IOException e) {
                        e.printStackTrace();
                        BasicBinary binary = new BitmapBinary(newBitmap, name);
                        request.add("fileToUpload", binary);
                    }
                } else {
                    BasicBinary binary = new FileBinary(new File(path));
                    request.add("fileToUpload", binary);
                }

            } else {
                // Items with no recorded width or height are sent as the original file without
                // scaling.
                BasicBinary binary = new FileBinary(new File(path));
                request.add("fileToUpload", binary);
            }

            request(32, request, new MyUploadHttpListener(index, describe), false, false);
        } else {
            submitInfo();
        }

    }

    /**
     * Sends one clip and its thumbnail with tag 36, 30-second connect and read timeouts and the
     * item's description as col1; an empty list goes straight to submitInfo.
     */
    private void uploadVideo(int index) {
        if (allList != null && allList.size() > 0) {
            String url = "http://upload.example/apc/server/appfileupload.php";

            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
            ImageItem2 imageItem2 = allList.get(index);
            String videoFile = imageItem2.getVideoFile();
            String describe = imageItem2.getDescribe();
            String videoThumb = imageItem2.getImageItem().path;
            request.add("siteid", siteId);
            request.add("syndata", syndata);
            request.add("col1", describe);
            request.add("bigfiletype", "1");
            request.setConnectTimeout(30000);
            request.setReadTimeout(30000);
            BasicBinary binary = new FileBinary(new File(videoFile));
            request.add("file", binary);

            BasicBinary binary1 = new FileBinary(new File(videoThumb));
            request.add("thumbnail", binary1);

            request(36, request, new VideoUploadListener(index, describe), false, false);
        } else {
            Logcat.I("=====没有视频，直接发布=====");
            submitInfo();
        }
    }


    /**
     * Closes the non-cancelable progress dialog before any result dialog appears.
     */
    private void dissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Single video choice without the camera; the request code 20001 comes back in onAction and is
     * checked there.
     */
    private void selectVideoFile() {
        Album.video(this)
                .singleChoice()
                .requestCode(20001)
                .columnCount(3)
                .camera(false)
                .widget(Widget.newDarkBuilder(this)
                        .title("视频选择")
                        .build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        if (requestCode == 20001 && result != null && result.size() > 0) {
                            albumFile = result.get(0);
                            if (albumFile != null) {
                                long fileSize = albumFile.getSize();
                                //判断视频是否大于最大值
                                Logcat.I("-------选择的视频文件大小：----------" + FileUtil.formetFileSize(fileSize));
                                // maxSize is in megabytes, so with 100 the cap is 104,857,600
                                // bytes. A larger file only shows the size tip; anything else is
                                // compressed first.
                                if (fileSize > maxSize * 1024 * 1024) {
                                    showTipDialog(5001, maxsize_msg);
                                } else {
                                    // Duration arrives in milliseconds and is rounded to seconds:
                                    // 61,400 ms gives 61.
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
     * Closes the compression progress first. The tip dialog is built once with uploadListener and
     * reused, with setValues replacing its state code and message each time.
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
     * Receives the state code back from the tip dialog: 5001 and 5005 leave the list as it is,
     * 5002 adds the compressed clip, and any other code adds the original album file.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void uploadResult(int state) {
            if (state == 5001 || state == 5005) {
                Logcat.I("------超过文件最大值或者选择了取消按钮-------");
            } else if (state == 5002) {
                uploadUI(true);
            } else {
                uploadUI(false);
            }
        }
    };

    /**
     * Adds one tile for the picked clip, using the album thumbnail as its image; isCompress
     * chooses between compressFilePath and the original path as the file to upload. Does nothing
     * when no album file is set.
     */
    private void uploadUI(boolean isCompress) {
        allList = defaultList;
        if (albumFile != null) {
            String filePath = albumFile.getThumbPath();
            ImageItem imageItem = new ImageItem();
            imageItem.path = filePath;
            if (isCompress) {
                File file = new File(compressFilePath);
                imageItem.name = file.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(compressFilePath);
                allList.add(imageItem2);
                adapter.setImages(allList);
            } else {
                imageItem.name = albumFile.getName();
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                //发布视频的时候是用这个视频文件路径
                imageItem2.setVideoFile(albumFile.getPath());
                allList.add(imageItem2);
                adapter.setImages(allList);
            }
        }
        defaultList = allList;
    }

    /**
     * The progress dialog gets the rounded duration; compression runs on a new thread, and its
     * result comes back through myHandler.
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
     * Built while the activity is created on the main thread, so the compression thread's message
     * is handled on the main looper, where dialogs can be touched. msg.what is FFmpeg's return
     * code.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            if (compressDialog != null) {
                compressDialog.disMyProgress();
            }
            try {
                // A 0 return with an existing output file is sorted by size against the limits; a
                // non-zero return, a missing file or any exception adds the original clip instead.
                if (msg.what == 0) {
                    compressFile = new File(compressFilePath);
                    if (compressFile != null && compressFile.exists()) {
                        long size = FileUtil.getFileSize(compressFile);
                        Logcat.I("--------压缩后视频文件大小：-------" + FileUtil.formetFileSize(size));
                        // With maxSize 50 and warningsize 20, a 60 MB result is refused with the
                        // size tip, a 30 MB result asks through the warning tip, and a 10 MB
                        // result is added at once.
                        if (size > maxSize * 1024 * 1024) {
                            showTipDialog(5001, maxsize_msg);
                        } else if (size < maxSize * 1024 * 1024 && size >= warningsize * 1024 * 1024) {
                            showTipDialog(5002, warningsize_msg);
                        } else {
                            uploadUI(true);
                        }
                    } else {
                        uploadUI(false);
                    }
                } else {
                    uploadUI(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadUI(false);
            }

        }
    };
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // ret starts at 1, so a missing album file or a thrown exception reaches myHandler as
            // a non-zero code and the original clip is used.
            int ret = 1;
            try {
                if (albumFile != null) {
                    // The start time also names the output file, so each run writes a new mp4
                    // under the XCZX folder.
                    long startTime = System.currentTimeMillis();
                    String filePath = albumFile.getPath();
                    Logcat.I("------压缩开始----------\n开始时间：" + Utils.formatData(startTime) + "\n目标文件地址：" + filePath);
                    //压缩

                    compressFilePath = Utils.getSDPath() + "/XCZX/" + startTime + ".mp4";
                    // Re-encodes to H.264 video and AAC audio, overwriting any existing output,
                    // scaled to 640 pixels high with an even width that keeps the aspect ratio;
                    // faststart moves the index to the front of the file.
                    String[] command = new String[]{"ffmpeg", "-i", filePath, "-y", "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=-2:640",  //输出尺寸
                            "-preset", "ultrafast",//加快压缩速度
                            "-b:v", "500k",//码率
                            "-b:a", "64k",//音频码率
                            "-r", "15",//视频帧率
                            "-ar", "22050",//音频采样率
                            "-movflags", "faststart", compressFilePath};

                    // Blocks this worker thread until the run ends, reporting progress through
                    // compressProgressListener along the way.
                    ret = FFmpegNativeBridge.run(false, command, compressProgressListener);
                    long endTime = System.currentTimeMillis();
                    Logcat.I("------压缩结束----------ret:" + ret + "\n结束时间：" + Utils.formatData(endTime) + "\n目标文件地址：" + compressFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always posts exactly one message, even after a failure, so handleMessage can close
            // the progress dialog and add a tile.
            myHandler.sendEmptyMessage(ret);
        }
    };

    /**
     * Forwards the reported seconds to the compression dialog while it exists.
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
     * Callback made for one index, so each reply is booked against the item that was sent.
     */
    private class MyUploadHttpListener implements HttpListener<String> {
        private int index = 0;
        private String des = "";

        private MyUploadHttpListener(int index, String des) {
            this.index = index;
            this.des = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("第" + index + "张图片上传成功，返回结果：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only tag 32 replies are booked; a reply with another tag reaches
                    // whetherToContinue without being counted.
                    if (what == 32) {
                        String code = object.getString("code");
                        if ("yes".equals(code)) {
                            uploadSucceed++;
                            // The record pairs the server's upload_file_id with the fixed news and
                            // site IDs and the item's description.
                            String imageId = object.getString("upload_file_id");
                            JSONObject obj = new JSONObject();
                            obj.put("ID", imageId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", siteId);
                            obj.put("Col1", des);
                            imagesSb.append(obj.toString()).append(",");

                        } else {
                            Logcat.I("第" + index + "张图片上传失败======!yes");
                            uploadError++;
                            // The failed item is taken from the current allList, which during a
                            // retry is the failed-only list that the index refers to.
                            errorList.add(allList.get(index));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "张图片上传失败==catch");
                    uploadError++;
                    errorList.add(allList.get(index));
                }

            } else {
                Logcat.I("第" + index + "张图片上传失败==!isSucceed");
                uploadError++;
                errorList.add(allList.get(index));
            }
            // Every outcome ends here, so the chain always moves on to the next item or to the
            // end-of-pass step.
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "张图片上传失败==onFailed");
            uploadError++;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }

    /**
     * Books video replies tagged 36 the same way as the image listener, into videosSb.
     */
    private class VideoUploadListener implements HttpListener<String> {
        private int index = 0;
        private String des = "";

        private VideoUploadListener(int index, String des) {
            this.index = index;
            this.des = des;
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            if (response.isSucceed()) {
                String result = response.get();
                Logcat.I("第" + index + "个视频上传成功，返回结果：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (what == 36) {
                        String code = object.getString("code");
                        // A reply without msg throws here and is booked as a failure.
                        object.getString("msg");
                        if ("yes".equals(code)) {
                            uploadSucceed++;
                            // The video's file ID sits under data_back as uploadileid.
                            JSONObject object1 = object.getJSONObject("data_back");
                            String videoId = object1.getString("uploadileid");
                            JSONObject obj = new JSONObject();
                            obj.put("ID", videoId);
                            obj.put("DocumentNewsId", documentNewsId);
                            obj.put("SiteId", siteId);
                            obj.put("Col1", des);
                            videosSb.append(obj.toString()).append(",");
                        } else {
                            Logcat.I("第" + index + "个视频上传失败======!yes");
                            uploadError++;
                            errorList.add(allList.get(index));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logcat.I("第" + index + "个视频上传失败==catch");
                    uploadError++;
                    errorList.add(allList.get(index));
                }

            } else {
                Logcat.I("第" + index + "个视频上传失败==!isSucceed");
                uploadError++;
                errorList.add(allList.get(index));
            }
            whetherToContinue(index);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("第" + index + "个视频上传失败==onFailed");
            uploadError++;
            errorList.add(allList.get(index));
            whetherToContinue(index);
        }
    }


    /**
     * Starts index + 1 while index is below totalIndex; with totalIndex 2 the uploads run for 0, 1
     * and 2, and the end-of-pass step follows the reply for 2. At the end, any failures lead to
     * the retry dialog, and none leads to the submit.
     */
    private void whetherToContinue(int index) {

        if (index < totalIndex) {
            int i = index + 1;
            if (isImages) {
                uploadFile(i);
            } else {
                uploadVideo(i);
            }
        } else {
            Logcat.I("上传附件完成：" + uploadSucceed + "个成功," + uploadError + "个失败");
            if (errorList != null && errorList.size() > 0) {
                if (allList != null && allList.size() > 0) {
                    // allList is pointed at a new list holding only the failed items, so a retry
                    // resends just those, while defaultList and the grid keep every item.
                    allList = new ArrayList<>();
                }
                // errorList is emptied after copying, so the next pass collects only its own
                // failures.
                allList.addAll(errorList);
                errorList.clear();
                // With two failures out of five, the retry runs for indexes 0 and 1 of the new
                // list.
                totalIndex = allList.size() - 1;

                toContinueDialog();
            } else {
                // 成功发布
                submitInfo();
            }
        }


    }

    /**
     * Reports the pass counts; cancel leaves the activity without submitting, and retry restarts
     * the chain at index 0 over the failed items.
     */
    private void toContinueDialog() {

        dissmiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("本次上传成功" + uploadSucceed + "个，失败"
                + uploadError + "个，是否需要重新上传失败附件？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissContinueDialog();
                finish();
            }
        });
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The counters reset, but imagesSb and videosSb keep the earlier records, so the
                // final submit includes items that succeeded in any pass.
                uploadSucceed = 0;
                uploadError = 0;
                dismissContinueDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(NewsPublishActivity.this, "", "正在请求，请稍候...", true, false);
                }
                progressDialog.show();
                if (isImages) {
                    uploadFile(0);
                } else {
                    uploadVideo(0);
                }
            }
        });
        builder.create();
        continueDialog = builder.show();
        continueDialog.setCanceledOnTouchOutside(false);
        // Back is swallowed and outside touches are ignored, so the user must pick one of the two
        // buttons.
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
}
