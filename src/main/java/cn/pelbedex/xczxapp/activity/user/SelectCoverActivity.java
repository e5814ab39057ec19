/*
 * Shows a chosen audio or video file's cover, duration and size, lets the user replace the cover
 * with a gallery image, and posts the result as a CircleAttachmentEntiy on the default EventBus.
 * initViews reads the "localPath" and "type" extras, sizes the cover view and seeds coverBean.
 * loadMediaFrames then reads the metadata and, for video, grabs three frames into fields. Tapping
 * the cover opens the image picker, and onActivityResult stores the chosen image's path,
 * downscaled if it is large, in coverPath. The OK button copies the duration, the custom cover and
 * the saved frames into coverBean, then posts it and finishes.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.bean.CircleAttachmentEntiy;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import cn.pelbedex.xczxapp.utils.ImageUtils;
import app.util.FileUtils;
import cn.pelbedex.xczxapp.utils.TimeUtil;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.BitmapUtils;
import app.util.LogUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.utils.PictureHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
  1、显示音、视频封面;
  2、展示音、视频时长和文件大小信息
 */
public class SelectCoverActivity extends BaseActivity {

    private ImageView coverImage;
    private TextView durationText;
    private TextView sizeText;
    private Button okButton;

    private CircleAttachmentEntiy coverBean;
    /**
     * 18 means audio and is also the default when the extra is absent; 16 means video. Any other
     * value leaves both the cover and the duration text empty.
     */
    private int mediaType;          //素材类型
    private String localPath;       //音、视频文件地址

    private Bitmap frameStart;      //音、视频开始时的帧
    private Bitmap frameMiddle;     //音、视频中间时的帧
    private Bitmap frameEnd;        //音、视频结尾时的帧

    /**
     * Milliseconds as read from the metadata until the OK handler converts it to seconds.
     */
    private long duration;
    private int coverWidth = 0;
    private int coverHeight = 0;

    private String coverPath;       //用户自定义封面地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_cover_media;
    }

    @Override
    protected void initViews() {

        setCommonTitle("选择封面");
        tvRight.setVisibility(View.INVISIBLE);

        coverImage = (ImageView) this.findViewById(R.id.select_cover_img);
        durationText = (TextView) this.findViewById(R.id.select_cover_duration);
        sizeText = (TextView) this.findViewById(R.id.select_cover_size);
        okButton = (Button) this.findViewById(R.id.select_cover_ok);

        coverImage.setOnClickListener(this);
        okButton.setOnClickListener(this);

        localPath = getIntent().getStringExtra("localPath");
        mediaType = getIntent().getIntExtra("type", 18);

        // The cover box is three quarters of the screen width at a 640:480 ratio. With a
        // 1080-pixel screen it is 810 by 607, because 810*480/640 = 607.5 is truncated.
        coverWidth = ScreenSize.width*3/4;
        coverHeight = (coverWidth*480)/640;
        StringUtils.setViewSize(coverImage, coverWidth, coverHeight);

        coverBean = new CircleAttachmentEntiy();
        coverBean.setFilePath(localPath);
        coverBean.setCol2(mediaType);

        loadMediaFrames();
    }

    /*
    * 加载音、视频文件信息，封面等;
    * */
    private void loadMediaFrames() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // A missing file or absent duration metadata throws here and is caught below, leaving
            // the frames null and the size text unset; the finally block releases the retriever on
            // every path.
            mmr.setDataSource(localPath);
            String duration_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(duration_s);

            // 时长单位为毫秒，取帧时间单位为微秒
            switch (mediaType) {
                case 18: // 音频
                    coverImage.setImageResource(R.mipmap.icon_audio_default);
                    break;
                case 16: // 视频
                    frameStart = mmr.getFrameAtTime(0);
                    // Clips shorter than five seconds take their middle and last frames from the
                    // real length: 4000 ms gives 2,000,000 and 4,000,000 µs. A zero or longer
                    // duration uses fixed 3 s and 5 s marks.
                    if (duration > 0 && duration < 5 * 1000) {
                        frameMiddle = mmr.getFrameAtTime(duration / 2 * 1000);
                        frameEnd = mmr.getFrameAtTime(duration * 1000);
                    } else {
                        frameMiddle = mmr.getFrameAtTime(3000L * 1000);
                        frameEnd = mmr.getFrameAtTime(5000L * 1000);
                    }
                    coverImage.setImageBitmap(frameStart);
                    durationText.setText("时长：" + TimeUtil.formatDuration(duration));
                    break;
            }
            // Runs for every type value, as long as no earlier step in the try block threw.
            sizeText.setText("文件大小：" + FileUtils.formatFileSize(new File(localPath).length()));

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            case R.id.select_cover_img:
                openPictureSelector();
                break;

            case R.id.select_cover_ok:
                // Integer division truncates to whole seconds, so 65432 ms becomes 65.
                if (duration > 0) {
                    duration = duration / 1000;
                    coverBean.setFileDuration(duration);
                }
                // A picked gallery image becomes the audio cover for type 18 and the thumbnail for
                // every other type.
                if (!TextUtils.isEmpty(coverPath)) {
                    if (mediaType == 18) {
                        coverBean.setCover_Audio(coverPath);
                    } else {
                        coverBean.setCover_Thumbs(coverPath);
                    }
                }
                // Each non-null frame is written to its own file under "XCZX" and its returned
                // path is stored; frames are only captured for type 16, so audio entries carry no
                // captures.
                if (frameStart != null) {
                    String coverPath1 = ImageUtils.saveBitmap("XCZX", frameStart);
                    coverBean.setVideoCapture1(coverPath1);
                }
                if (frameMiddle != null) {
                    String coverPath2 = ImageUtils.saveBitmap("XCZX", frameMiddle);
                    coverBean.setVideoCapture2(coverPath2);
                }
                if (frameEnd != null) {
                    String coverPath3 = ImageUtils.saveBitmap("XCZX", frameEnd);
                    coverBean.setVideoCapture3(coverPath3);
                }

                // Subscribers for CircleAttachmentEntiy receive the filled bean, and the activity
                // closes right after.
                EventBus.getDefault().post(coverBean);
                finish();
                break;
        }
    }

    /*
    * 选择(拍摄)图片
    * */
    private void openPictureSelector() {
        // Asks for images only, with 1 passed as the count; the 188 here is the same value
        // onActivityResult switches on.
        PictureHelper.getInstance().openGallery2(this, SelectMimeType.ofImage(), 1, 0, false, 188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //图片选择结果回调
                case 188:
                    // Only the first selected item is used; a null or empty list leaves coverPath
                    // and the displayed cover unchanged.
                    List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
                    if(list != null && list.size() > 0) {
                        LocalMedia media = list.get(0);
                        coverPath = media.getPath();
                        // GIF paths skip the crop, compress and rescale steps and are used exactly
                        // as picked.
                        if(!coverPath.endsWith(".gif")) {
                            // In effect, a compressed path wins whenever compression happened, the
                            // cut path is used only when the image was cut without compression,
                            // and otherwise the original path stays.
                            if (media.isCut() && !media.isCompressed()) {
                                // 裁剪过
                                coverPath = media.getCutPath();
                            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                                coverPath = media.getCompressPath();
                            }
                            //短边超过900时按比例缩放到900
                            int width1 = media.getWidth();
                            int height1 = media.getHeight();
                            // Only images whose short side exceeds 900 are rescaled, so that side
                            // becomes 900. For example, 1200 by 1600 gives a 900 by 1200 target,
                            // while a square 1000 by 1000 falls through both branches and keeps
                            // 900 by 900.
                            int minWidth = width1 < height1 ? width1 : height1;
                            //新的宽高
                            int mWidth = 900;
                            int mHeight = 900;
                            if(minWidth > mWidth) {
                                if(width1 > height1) {
                                    mWidth = (width1 * 900) / height1;
                                    mHeight = 900;
                                } else if(width1 < height1) {
                                    mWidth = 900;
                                    mHeight = (height1 * 900) / width1;
                                }

                                //文件最终保存的地址
                                Bitmap bitmap = BitmapUtils.decodeScaled(coverPath, mWidth, mHeight);
                                // If decoding fails the unscaled path is kept; otherwise the
                                // scaled bitmap is saved under "Quan" and its path replaces
                                // coverPath.
                                if (bitmap != null) {
                                    coverPath = ImageUtils.saveBitmap("Quan", bitmap);
                                }
                            }
                        }

                        ImageLoader.display(this, coverPath, coverImage, null);
                        LogUtils.debug("-------所选择的图片----------"+coverPath);
                    }
                    break;
            }
        }
    }
}
