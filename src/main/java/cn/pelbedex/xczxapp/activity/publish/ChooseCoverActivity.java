/*
 * Lets the user pick a cover image for an audio or video file, then returns that cover to the
 * caller along with the file's duration. onCreate reads the caller's extras. initView then sizes
 * the preview and calls getFileInfo, which reads the file's duration and size; for video it also
 * grabs three early frames into the static bitmaps array and shows the first one in the preview.
 * Tapping the preview opens the ImagePicker grid that initImagePicker configures. onActivityResult
 * stores the chosen path in coverPath and shrinks large images into a new JPEG. The OK button
 * sends coverPath, isAudio and the duration in seconds back with RESULT_OK.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.FormatDuration;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Utils;
import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.widget.PictureUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 描述：选择封面
 */

public class ChooseCoverActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView tvDuration,tvSize;
    /**
     * Stays empty until the picker returns an image, and is sent back as is, so the caller gets an
     * empty string when no cover was chosen.
     */
    private String coverPath ="";
    /**
     * Holds milliseconds from the metadata until OK is pressed, when it is divided down to seconds
     * before being returned.
     */
    private long duration;
    private Button btnOk;
    private File videoFile = null;
    /**
     * imgWidth and imgHeight are the caller's requested cover size; 0 in either one turns cropping
     * off in initImagePicker.
     */
    private int imgWidth = 0,imgHeight = 0,previewWidth = 0,previewHeight = 0;
    private int displayWidth = 0,displayHeight = 0;
    private boolean isAudio = false;
    private String audioPath;
    private File file = null;
    /**
     * This array is static, so it outlives the activity; onCreate nulls it so an audio session
     * does not keep an earlier video's frames, and only getFileInfo fills it, for video.
     */
    public static Bitmap[]  bitmaps = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cover);
        // The preview is three quarters of the screen width at a 640:480 ratio; on a
        // 1080-pixel-wide screen that gives 810 by 810*480/640 = 607 after integer division.
        displayWidth = 3*Utils.getScreenWidth(this)/4;
        displayHeight = displayWidth*480/640;
        bitmaps = null;
        isAudio = getIntent().getBooleanExtra("isAudio",false);
        audioPath = getIntent().getStringExtra("audioFile");
        videoFile = (File) getIntent().getSerializableExtra("videoFile");
        imgWidth = getIntent().getIntExtra("imgWidth",0);
        imgHeight = getIntent().getIntExtra("imgHeight",0);
        initView();
        initImagePicker();
    }

    private void initView(){
        initToolBar("选择封面",null);
        tvActivityRight.setVisibility(View.INVISIBLE);
        ivActivityLeft.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.choose_cover_img);
        imageView.setOnClickListener(this);
        tvDuration = (TextView) findViewById(R.id.choose_cover_duration);
        tvSize = (TextView) findViewById(R.id.choose_cover_size);

        btnOk = (Button) findViewById(R.id.choose_cover_ok);
        btnOk.setOnClickListener(this);
        Utils.setLayout(imageView,displayWidth,displayHeight);

        // Audio arrives as a path string and video as a serialized File, so both are turned into
        // one File before the metadata is read.
        if(isAudio){
            file = new File(audioPath);
        }else{
            file = videoFile;
        }
        getFileInfo(isAudio,file);
    }
    /**
     * The picker is a process-wide singleton, so these settings apply to every later launch of its
     * grid. With a target size, for example 640x360 on a 1080-wide screen, the crop box is 810
     * wide and 810*360/640 = 455 high, and the output is scaled to 640x360.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        if(imgWidth>0 && imgHeight>0){
            int screenWidth = Utils.getScreenWidth(this);
            previewWidth = 3*screenWidth/4;
            previewHeight = previewWidth*imgHeight/imgWidth;
            imagePicker.setCrop(true);        //允许裁剪（单选才有效）
            imagePicker.setFocusWidth(previewWidth);
            imagePicker.setFocusHeight(previewHeight);
            imagePicker.setOutPutX(imgWidth);
            imagePicker.setOutPutY(imgHeight);
        }else{
            imagePicker.setCrop(false); //允许裁剪（单选才有效）
        }
        // Multi mode is on but limited to one image, so the result comes back as a list and
        // onActivityResult takes only its first item.
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
    }

    /**
     * Any IllegalArgumentException or RuntimeException thrown during extraction is only printed.
     * Whatever was set before the failure stays set, and duration stays at its previous value.
     */
    private void getFileInfo(boolean isAudio, File file){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getPath());
            // If the retriever returns no duration, parseLong throws NumberFormatException, a
            // subclass of IllegalArgumentException, and the first catch handles it.
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            if (!isAudio){
                bitmaps = new Bitmap[3];
                // The frames are taken at 0, 3000 and 5000 microseconds from the start, the unit
                // getFrameAtTime uses.
                bitmaps[0] = mmr.getFrameAtTime(0);
                bitmaps[1] = mmr.getFrameAtTime(3000);
                bitmaps[2] = mmr.getFrameAtTime(5000);
                imageView.setImageBitmap(bitmaps[0]);
            }else{
                imageView.setImageResource(R.mipmap.icon_audio_default);
            }

            if(!isAudio){
                tvDuration.setText("时长："+ FormatDuration.format(duration));
            }
            // The file size is shown for audio and video alike, while the duration label is only
            // filled for video.
            tvSize.setText("文件大小："+ FileUtil.getFileSize2(file));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs whether or not extraction failed. Its own exception is caught so it
                // cannot leave this method.
                mmr.release();
            } catch (IOException | RuntimeException exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_activity_left:
                finish();
                break;
            case R.id.choose_cover_img:
                // The limit is set again on the shared picker instance right before each launch,
                // so one image is requested every time.
                ImagePicker.getInstance().setSelectLimit(1);
                //打开预览
                Intent intentPreview = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intentPreview, 100);
                break;
            // Only this button sets RESULT_OK; the toolbar back arrow finishes without setting a
            // result.
            case R.id.choose_cover_ok:
                Intent data = new Intent();
                data.putExtra("coverPath",coverPath);
                data.putExtra("isAudio",isAudio);

                //这里的时长是毫秒，应该转成秒的形式
                if(duration>0)
                    duration = duration/1000;
                data.putExtra("duration",duration);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a non-null result with request code 100 is handled, and
        // an empty list of items leaves the current cover unchanged.
        if (data != null && requestCode == 100){
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if(images!=null && images.size()>0){
                ImageItem imageItem = images.get(0);
                String tempPath = imageItem.path;
                coverPath = tempPath;
                Glide.with(this).load(coverPath).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(imageView);

                // compress and change bitmap
                Bitmap bitmapTemp = BitmapFactory.decodeFile(tempPath);
                if(bitmapTemp!=null){
                    int imgWidth = bitmapTemp.getWidth();
                    int imgHeight = bitmapTemp.getHeight();

                    // The longer side is scaled to 900 and the ratio kept, so a 1200x1600 image
                    // becomes 675x900 (900*1200/1600), and a square one becomes 900x900. Images
                    // with neither side above 900 keep their original path.
                    if(imgWidth>900 || imgHeight>900){
                        int newW = 0,neyH = 0;
                        if(imgWidth>imgHeight){
                            newW = 900;
                            neyH = 900*imgHeight/imgWidth;
                        }else if(imgWidth == imgHeight){
                            newW = 900;
                            neyH = 900;
                        }else{
                            neyH = 900;
                            newW = 900*imgWidth/imgHeight;
                        }
                        bitmapTemp = PictureUtil.zoomBitmap(tempPath,newW,neyH);
                        // The current time in milliseconds names the file, so each resize writes a
                        // new JPEG under the XCZX folder.
                        String imgPath = Utils.getSDPath()+"/XCZX/"+System.currentTimeMillis()+".jpg";
                        if(bitmapTemp != null) {
                            try {
                                File imgFile = PictureUtil.saveBitmap2Jpg(bitmapTemp, imgPath);
                                Logcat.I("-----临时文件保存成功------");
                                coverPath = imgFile.getPath();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
