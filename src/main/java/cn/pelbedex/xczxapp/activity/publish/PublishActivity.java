/*
 * Lets the user compose a news or public-affairs post. It reads the post kind from the launching
 * intent, fills the location field from stored coordinates, and shows a four-column grid of picked
 * images and recorded-video thumbnails. Grid taps open a chooser that launches the image picker or
 * the recorder, open a preview that can delete items, or edit a per-item description.
 * onActivityResult keeps selImageList (plain picker items) and selImageList2 (items with a
 * description and an optional video path) in the same order and pushes the latter to the adapter.
 * The toolbar's right button uploads the recorded video as a multipart POST and logs progress and
 * the response.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import cn.pelbedex.xczxapp.listener.IDialogCallback;
import cn.pelbedex.xczxapp.nohttp.HttpListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.SharedPreferencesTools;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.MyDialog;
import cn.pelbedex.xczxapp.view.SelectDialog;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseAppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener, View.OnClickListener {
    /**
     * Read from the "type" intent extra in onCreate; initView handles only 0 and 1, and any other
     * value leaves navTitle empty and the user layout at its layout default.
     */
    private int type = 0;//0 是新闻  1 是问政
    private String navTitle = "";

    private RecyclerView recyclerView;
    private ImagePickerAdapter adapter;
    /**
     * Caps the whole grid, videos included: the picker limit is recomputed before each launch as
     * this minus the items already held.
     */
    private int maxImgCount = 9;// 允许选择图片最大数
    private ArrayList<ImageItem> selImageList; // 当前选择的所有图片
    /**
     * Parallel to selImageList, entry for entry; this is the list the adapter shows and the one
     * that stores descriptions.
     */
    private ArrayList<ImageItem2> selImageList2; // 当前选择的所有图片
    /**
     * Not a copy: every result path assigns it the selImageList2 object itself, so both fields
     * refer to one list.
     */
    private ArrayList<ImageItem2> tempSelImageList; // 当前选择的所有图片

    private EditText etTitle;
    private EditText etContent;
    private EditText etName;
    private EditText etPhone;
    private EditText etLocation;
    private TextView tvType;
    private Dialog dialog;
    private LinearLayout typeLayout;
    private List<String> mList;

    private File videoFile = null;
    private double longitude = 0.0d;//默认经度
    private double latitude = 0.0d;//默认纬度
    private LinearLayout userLayout;

    private MyDialog myDialog = null;

    /**
     * Stored location as strings: index 0 is shown as the address, and indexes 1 and 2 are parsed
     * as latitude and longitude.
     */
    private String[] baiduLocation = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        type = getIntent().getIntExtra("type", 0);
        mList = new ArrayList<>();
        // Builds five alternating options: even indexes 0, 2 and 4 get "长沙", and odd indexes 1 and
        // 3 get "街拍".
        for (int i = 0; i < 5; i++) {
            if (i % 2 == 0) {
                mList.add("长沙");
            } else {
                mList.add("街拍");
            }
        }
        // Runs after type is read because initView picks the title and the user layout's
        // visibility from it.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        userLayout = (LinearLayout) findViewById(R.id.activity_sub_user_layout);
        if (type == 0) {
            navTitle = "新闻";
            userLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            navTitle = "问政";
            userLayout.setVisibility(View.VISIBLE);
        }

        initToolBar(navTitle, "发布");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.activity_publish_title);
        etContent = (EditText) findViewById(R.id.activity_publish_content);
        etLocation = (EditText) findViewById(R.id.activity_publish_location);

        typeLayout = (LinearLayout) findViewById(R.id.activity_sub_type_layout);
        tvType = (TextView) findViewById(R.id.activity_sub_type);
        typeLayout.setOnClickListener(this);

        baiduLocation = SharedPreferencesTools.getBaiduLocation(this);

        if (baiduLocation != null && baiduLocation.length > 0) {//有定位信息
            etLocation.setText(baiduLocation[0]);
            // A non-empty array must have at least three entries whose last two parse as numbers;
            // otherwise Double.valueOf throws NumberFormatException.
            latitude = Double.valueOf(baiduLocation[1]);
            longitude = Double.valueOf(baiduLocation[2]);
        } else {
            etLocation.setText("定位失败");
        }
        // The adapter receives selImageList2 by reference, and each later change to that list is
        // followed by setImages to refresh the grid.
        initImagePicker();
        recyclerView = (RecyclerView) findViewById(R.id.activity_publish_recyclerView);
        selImageList = new ArrayList<>();
        selImageList2 = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList2, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void initImagePicker() {
        // These settings are stored on the shared instance returned by getInstance; the select
        // limit set here is overwritten before each launch in onItemClick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // Avoids showing a window for an activity that is closing; the dialog is returned either
        // way.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The describe icon inside a cell and the cell itself report through the same callback and
        // are told apart by the clicked view's id.
        switch (view.getId()) {
            case R.id.iv_describe:
                Logcat.I("=============" + position);
                showAddDescribe(position);
                break;
            default:
                switch (position) {
                    case -1://添加按钮
                        List<String> names = new ArrayList<>();
                        names.add("图片");
                        names.add("视频");
                        showDialog(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0://选择图片
                                        //打开选择,本次允许选择的数量
                                        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList2.size());
                                        // Example: with 3 items already in the grid, at most 6
                                        // more can be picked this time, so adding through the
                                        // picker never exceeds maxImgCount.
                                        Intent intent1 = new Intent(PublishActivity.this, ImageGridActivity.class);
                                        startActivityForResult(intent1, 100);
                                        break;
                                    case 1://选择视频
                                        Intent intent = new Intent(PublishActivity.this, RecorderActivity.class);
                                        // Request code 20001 routes the recorder's result to the
                                        // video branch of onActivityResult.
                                        startActivityForResult(intent, 20001);
                                        break;
                                }
                            }
                        }, names);
                        break;
                    default:
                        Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                        // Passes selImageList, whose order matches selImageList2, so the tapped
                        // position identifies the same item in the preview.
                        intentPreview.putExtra("extra_image_items", selImageList);
                        intentPreview.putExtra("selected_image_position", position);
                        intentPreview.putExtra("extra_from_items", true);
                        startActivityForResult(intentPreview, 101);
                        break;
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video branch checks the request code and RESULT_OK, while the other two branches key
        // on the picker's result codes first and then check the request code.
        if (requestCode == 20001 && resultCode == RESULT_OK) {//选择视频
            // Only the latest recording is kept here, and uploadFile sends this one file.
            videoFile = (File) data.getSerializableExtra("file");
            Log.i("========", String.valueOf(videoFile));
            if (videoFile != null) {
                // The grid shows a thumbnail named after the current time under XCZX on external
                // storage; the video's own path is kept on the ImageItem2 for later use.
                String filePath = Utils.getVideoThumbPath(videoFile.toString(), Utils.getSDPath() + "/XCZX/" + System.currentTimeMillis() + ".png");
                ImageItem imageItem = new ImageItem();
                imageItem.path = filePath;
                imageItem.name = videoFile.getName();

                // Appending to both lists in the same order keeps them parallel.
                selImageList.add(imageItem);
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(imageItem);
                imageItem2.setVideoFile(videoFile.getPath());
                selImageList2.add(imageItem2);

                tempSelImageList = selImageList2;
                adapter.setImages(selImageList2);
            }
        } else if (resultCode == 1004) {//选择图片
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selImageList.addAll(images);
                    // New images get empty descriptions, and earlier entries keep theirs because
                    // the lists are appended to, not replaced.
                    selImageList2.addAll(addPics(images));
                    tempSelImageList = selImageList2;
                    adapter.setImages(selImageList2);
                }
            }
        } else if (resultCode == 1005) {//预览返回
            if (data != null && requestCode == 101) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    Logcat.I("============" + selImageList + tempSelImageList);
                    selImageList.clear();
                    selImageList.addAll(images);
                    Logcat.I("============" + tempSelImageList.size());
                    // Must run before selImageList2.clear(): tempSelImageList is the same list
                    // object, so clearing first would leave nothing to match against and drop
                    // every item.
                    ArrayList<ImageItem2> imageItem2s = updatePics(images);
                    selImageList2.clear();
                    selImageList2.addAll(imageItem2s);
                    tempSelImageList = selImageList2;
                    adapter.setImages(selImageList2);
                }
            }
        }
    }

    //添加图片的描述
    private ArrayList<ImageItem2> addPics(ArrayList<ImageItem> images) {
        // Wraps each picked image with an empty description and no video path; a null or empty
        // input yields an empty list, never null.
        ArrayList<ImageItem2> temp = new ArrayList<>();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ImageItem item = images.get(i);
                ImageItem2 imageItem2 = new ImageItem2();
                imageItem2.setImageItem(item);
                imageItem2.setDescribe("");
                temp.add(imageItem2);
            }
        }
        return temp;
    }

    /**
     * Rebuilds the grid list in the order the preview returned, reusing held entries matched by
     * image name so descriptions and video paths survive deletions. Example: held [a, b, c] and
     * returned [a, c] give [a, c] with their descriptions. A returned image with no held entry of
     * the same name is left out.
     */
    private ArrayList<ImageItem2> updatePics(ArrayList<ImageItem> images) {
        ArrayList<ImageItem2> temp = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            ImageItem item = images.get(i);
            for (int j = 0; j < tempSelImageList.size(); j++) {
                ImageItem2 item2 = tempSelImageList.get(j);
                if (item.name.equals(item2.getImageItem().name)) {
                    temp.add(item2);
                }
            }
        }
        return temp;
    }

    private void addDescribe(String describe, int position) {
        if (selImageList2 != null && selImageList2.size() > 0) {
            // position indexes selImageList2 as reported by the grid; the entry is changed in
            // place, so set stores the same object back.
            ImageItem2 imageItem2 = selImageList2.get(position);
            imageItem2.setDescribe(describe);
            selImageList2.set(position, imageItem2);
            if (adapter != null) {
                adapter.setImages(selImageList2);
            }
            // Closes the description dialog opened by showAddDescribe, whose handle is kept in the
            // dialog field.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 弹出对话框，添加描述
     */

    private void showAddDescribe(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入图片描述");
        View view = getLayoutInflater().inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);
        if (selImageList2 != null && selImageList2.size() > 0) {
            // Prefills the current description, so editing starts from the saved text and the
            // button replaces it.
            editText.setText(selImageList2.get(position).getDescribe());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String describe = editText.getText().toString();
                addDescribe(describe, position);
            }
        });
        builder.setView(view);
        builder.create();
        // show() builds and displays the dialog; keeping its return value lets addDescribe dismiss
        // it after saving.
        dialog = builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.toolbar_activity_right:
                uploadFile();
                break;
            case R.id.activity_sub_type_layout:
                // Built lazily and reused while it exists; the selection callback clears the
                // field, so the next tap builds a fresh dialog.
                if(myDialog == null) {
                    // The last argument, 0, comes back as orderType in iDialogCallback, which
                    // updates the type label only for that value.
                    myDialog = new MyDialog(this, mList, iDialogCallback, 0);
                }
                myDialog.show();
                break;
        }
    }

    private IDialogCallback iDialogCallback = new IDialogCallback() {
        @Override
        public void onItemClick(int selectedPos, int orderType) {
            if (orderType == 0) {
                // selectedPos indexes mList, so valid values run from 0 to 4.
                tvType.setText(mList.get(selectedPos));
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        }
    };

    private void uploadFile() {
        // Without a recorded video no request is made and the button has no effect.
        if (videoFile == null) {
            return;
        }

        Request<String> request = NoHttp.createStringRequest("http://api.example/apc/server/appfileupload.php", RequestMethod.POST);
        BasicBinary binary = new FileBinary(videoFile);
        // The what value 3 is passed to each upload-listener callback to identify this file body.
        binary.setUploadListener(3, onUploadListener);

        request.add("file", binary);
        // What value 4 identifies this request to httpListener; the request helper comes from the
        // base activity.
        request(4, request, httpListener, false, true);
    }


    /**
     * Each callback only logs its stage of the file upload, with onProgress adding the reported
     * progress value.
     */
    private OnUploadListener onUploadListener = new OnUploadListener() {
        @Override
        public void onStart(int what) {
            Logcat.I("=======onStart==============");

        }

        @Override
        public void onCancel(int what) {
            Logcat.I("========onCancel=============");

        }

        @Override
        public void onProgress(int what, int progress) {
            Logcat.I("========onProgress=============" + progress);
        }

        @Override
        public void onFinish(int what) {
            Logcat.I("=========onFinish============");
        }

        @Override
        public void onError(int what, Exception exception) {
            Logcat.I("=========onError============");
        }
    };


    /**
     * Receives the outcome of request 4; the response body is logged and not used otherwise.
     */
    private HttpListener<String> httpListener = new HttpListener<String>() {

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            Logcat.I("=======onSucceed==============" + result);

        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Logcat.I("=========onFailed============");
        }
    };

}
