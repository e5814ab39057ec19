/*
 * Configures and launches the PictureSelector library from an Activity for gallery picking, direct
 * camera capture and full-screen preview. Each open method builds a new selector chain and
 * attaches the inner-class handlers. CameraInterceptor sends camera requests to SimpleCameraX.
 * SandboxCompressEngine compresses picked images with Luban, and SandboxTransformEngine copies
 * sources into the app sandbox. The permission handlers add an explanation banner while a
 * permission is being requested and show a settings dialog when it is denied. The banner is added
 * by addPermissionExplainView with EXPLAIN_TAG and removed by removeExplainView looking up that
 * tag, so both must be given the same container. Output goes to a "Sandbox" folder, or to a
 * "Sound" folder in audio mode, under the app-specific external files directory.
 */
package cn.pelbedex.xczxapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pelbedex.xczxapp.ImageEngineProvider;
import cn.pelbedex.xczxapp.R;

import com.bumptech.glide.Glide;
import com.luck.lib.camerax.CameraImageEngine;
import com.luck.lib.camerax.SimpleCameraX;
import com.luck.lib.camerax.listener.OnSimpleXPermissionDeniedListener;
import com.luck.lib.camerax.listener.OnSimpleXPermissionDescriptionListener;
import com.luck.lib.camerax.permissions.SimpleXPermissionUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.dialog.RemindDialog;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.engine.VideoPlayerEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnCameraInterceptListener;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.permissions.PermissionResultCallback;
import com.luck.picture.lib.permissions.PermissionUtil;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.luck.picture.lib.utils.ToastUtils;
import com.luck.picture.lib.widget.MediumBoldTextView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;
import top.zibin.luban.Luban;

import cn.pelbedex.xczxapp.listener.MediaSelectCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Wrapper of PictureSelector
 */
public class PictureHelper {
    /**
     * Marker set on each permission banner; removeExplainView finds the banner through
     * findViewWithTag with this value, so each call removes only the first tagged view it finds.
     */
    public static final String EXPLAIN_TAG = "TAG_EXPLAIN_VIEW";

    /**
     * video Player
     */
    public VideoPlayerEngine videoPlayerEngine = null;

    /**
     * Set from ImageEngineProvider in the constructor and passed to the gallery and preview
     * builders; openCamera2 does not pass it.
     */
    public ImageEngine imageEngine;

    /**
     * openGallery2 overwrites this with a fresh buildPictureStyle result on every call; the other
     * open methods never apply a UI style.
     */
    public PictureSelectorStyle style = new PictureSelectorStyle();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile PictureHelper instance;

    /**
     * Double-checked locking: the outer null test skips the lock once an instance exists, and the
     * inner test stops two threads that both saw null from each creating one. The constructor is
     * public, so this shared instance is not the only one possible.
     */
    public static PictureHelper getInstance() {
        if (instance == null) {
            synchronized (PictureHelper.class) {
                if (instance == null) {
                    instance = new PictureHelper();
                }
            }
        }
        return instance;
    }

    public PictureHelper() {
        // 设置ImageLoader图片加载引擎
        imageEngine = ImageEngineProvider.getImageEngine();
    }

    /**
     * Builds a banner that explains a permission request, chosen from permissionArray[0]: the
     * camera text, the record-audio text (worded for video sound when isCameraX is true), or the
     * storage text for anything else. An empty array throws. isCameraX also chooses between
     * RelativeLayout params placed below the status bar and ConstraintLayout params anchored below
     * R.id.title_bar, so the container must match that layout type.
     */
    private void addPermissionExplainView(boolean isCameraX
            , ViewGroup container, String[] permissionArray) {
        // Horizontal padding and margins are 10dp and vertical padding is 15dp, converted to
        // pixels for the current screen density.
        int padding = DensityUtil.dip2px(container.getContext(), 10);
        int topBottomPadding = DensityUtil.dip2px(container.getContext(), 15);
        MediumBoldTextView explainView = new MediumBoldTextView(container.getContext());
        explainView.setTag(EXPLAIN_TAG);
        explainView.setTextSize(14);
        explainView.setTextColor(Color.parseColor("#333333"));
        explainView.setPadding(padding, topBottomPadding, padding, topBottomPadding);
        String boldText;
        String explain;
        if (TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0])) {
            boldText = "相机权限使用说明";
            explain = boldText + "\n" + "用户app用于拍照/录视频";
        } else if (TextUtils.equals(permissionArray[0], Manifest.permission.RECORD_AUDIO)) {
            if (isCameraX) {
                boldText = "麦克风权限使用说明";
                explain = boldText + "\n" + "用户app用于录视频时采集声音";
            } else {
                boldText = "录音权限使用说明";
                explain = boldText + "\n" + "用户app用于采集声音";
            }
        } else {
            boldText = "存储权限使用说明";
            explain = boldText + "\n" + "用户app写入/下载/保存/读取/修改/删除图片、视频、文件等信息";
        }
        // The spans cover only the heading before the newline. For a 7-character heading the range
        // is [0,7), which gets 16dp and the dark color, while the description line keeps the 14sp
        // from setTextSize. AbsoluteSizeSpan(int) takes pixels, which is why the size goes through
        // dip2px.
        int start = 0;
        int end = start + boldText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(explain);

        builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(container.getContext(), 16)),
                start, end, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF333333),
                start, end, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        explainView.setText(builder);
        explainView.setBackground(ContextCompat.getDrawable(container.getContext(), R.drawable.ps_demo_permission_desc_bg));
        if (isCameraX) {
            RelativeLayout.LayoutParams explainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin of the status bar height keeps the banner out from under the status bar
            // on the camera screen.
            explainParams.topMargin = DensityUtil.getStatusBarHeight(container.getContext());
            explainParams.leftMargin = padding;
            explainParams.rightMargin = padding;
            container.addView(explainView, explainParams);
        } else {
            ConstraintLayout.LayoutParams explainParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anchors the banner directly below the selector's title bar and keeps it aligned to
            // the parent's left edge.
            explainParams.topToBottom = R.id.title_bar;
            explainParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            explainParams.leftMargin = padding;
            explainParams.rightMargin = padding;
            container.addView(explainView, explainParams);
        }
    }


    /**
     * Returns the "Sound" folder under the app-specific external files directory and creates it if
     * it is absent. The path ends with a separator so that callers can append file names directly.
     * The gallery methods use this folder when the choose mode is audio.
     */
    public final String getSoundDir(Activity mActivity) {
        File externalFilesDir = mActivity.getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sound");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * Called by SimpleCameraX when a permission is refused. The message tells a microphone denial
     * apart from a camera denial. The button opens the app's settings screen with requestCode so
     * that the result returns to the camera activity. context is cast to Activity, so it must be
     * one.
     */
    public class CameraPermissionDeniedDialog implements OnSimpleXPermissionDeniedListener {

        @Override
        public void onDenied(Context context, String permission, int requestCode) {
            String deniedText;
            if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                deniedText = "缺少麦克风权限\n可能会导致录视频无法采集声音";
            } else {
                deniedText = "缺少相机权限\n可能会导致不能使用摄像头功能";
            }
            RemindDialog dialog = RemindDialog.buildDialog(context, deniedText);
            dialog.setButtonText("去设置");
            dialog.setButtonTextColor(0xFF7D7DFF);
            dialog.setContentTextColor(0xFF333333);
            dialog.setOnDialogClickListener(new RemindDialog.OnDialogClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleXPermissionUtil.goIntentSetting((Activity) context, requestCode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Same layout as getSoundDir but with the "Sandbox" folder. It is used for camera output, for
     * every mode except audio, and as the folder the gallery queries for sandbox files.
     */
    private String getSandboxDir(Activity mActivity) {
        // 获取私有目录下的Sandbox目录
        File externalFilesDir = mActivity.getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * 相机拦截
     */
    public class CameraInterceptor implements OnCameraInterceptListener {

        /**
         * Used only to resolve the sandbox directory when the camera is opened.
         */
        public Activity activity;

        public CameraInterceptor(Activity a) {
            activity = a;
        }

        /**
         * Replaces the selector's own camera with SimpleCameraX. It enables auto rotation, uses 25
         * fps and a bit rate value of 3*1024*1024 = 3,145,728, and shows the elapsed recording
         * time. Manual focus and pinch zoom are turned off. The captured file is written to the
         * sandbox directory, and the result goes back to the fragment under requestCode.
         */
        @Override
        public void openCamera(Fragment fragment, int cameraMode, int requestCode) {
            SimpleCameraX camera = SimpleCameraX.of();
            camera.isAutoRotation(true);
            camera.setCameraMode(cameraMode);
            camera.setVideoFrameRate(25);
            camera.setVideoBitRate(3 * 1024 * 1024);
            camera.isDisplayRecordChangeTime(true);
            camera.isManualFocusCameraPreview(false);
            camera.isZoomCameraPreview(false);
            camera.setOutputPathDir(getSandboxDir(activity));
            camera.setPermissionDeniedListener(new CameraPermissionDeniedDialog());
            camera.setPermissionDescriptionListener(new CameraPermissionDescriptionHandler());
            // Images inside the camera screen are loaded with Glide directly, not through the
            // shared imageEngine.
            camera.setImageEngine(new CameraImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    Glide.with(context).load(url).into(imageView);
                }
            });
            camera.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * Adapts the single permission string from SimpleCameraX into the one-element array that
     * addPermissionExplainView reads, and passes isCameraX true so that the RelativeLayout
     * placement is used.
     */
    public class CameraPermissionDescriptionHandler implements OnSimpleXPermissionDescriptionListener {
        @Override
        public void onPermissionDescription(Context context, ViewGroup container, String permissionArray) {
            addPermissionExplainView(true, container, new String[]{permissionArray});
        }

        @Override
        public void onDismiss(ViewGroup container) {
            removeExplainView(container);
        }
    }

    /**
     * Selector-side description handler. The banner goes into the fragment's root view only when
     * that view is a ViewGroup, and onDismiss removes it from the same root by tag.
     */
    public class PermissionDescriptionHandler implements OnPermissionDescriptionListener {

        @Override
        public void onPermissionDescription(Fragment fragment, String[] permissionArray) {
            // requireView throws IllegalStateException if the fragment has no view yet.
            View containerView = (View) fragment.requireView();
            if (containerView instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) containerView;
                addPermissionExplainView(false, container, permissionArray);
            }
        }

        @Override
        public void onDismiss(Fragment fragment) {
            ViewGroup container = (ViewGroup) fragment.requireView();
            removeExplainView(container);
        }
    }


    /**
     * Compresses picked files with Luban before they are returned. ignoreBy(100) sets Luban's size
     * threshold below which a file is left uncompressed. Each outcome is reported through call
     * under the source's key: the compressed file's absolute path on success, or null on failure.
     */
    public class SandboxCompressEngine implements CompressFileEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source extension. For example, "/a/b/photo.png" gives
                            // ".png", which is appended to a time-based "CMP_" name. A path with
                            // no dot falls back to ".jpg".
                            int startIndex = filePath.lastIndexOf(".");
                            String postfix = ".jpg";
                            if (startIndex != -1) {
                                postfix = filePath.substring(startIndex);
                            }
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    })
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                                return true;
                            } else return !PictureMimeType.isUrlHasGif(path);
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String fileKey, File file) {
                            OnKeyValueResultCallbackListener listener = call;
                            if (listener != null) listener.onCallback(fileKey, file.getAbsolutePath());
                        }

                        @Override
                        public void onError(String fileKey, Throwable error) {
                            OnKeyValueResultCallbackListener listener = call;
                            // A null value signals to the selector that this key produced no
                            // compressed file.
                            if (listener != null) listener.onCallback(fileKey, null);
                        }
                    }).launch();
        }
    }

    /**
     * Copies srcPath into the app sandbox and reports the copy's path under the original srcPath
     * key. The copy runs on whichever thread the selector calls this from. Nothing is done when
     * call is null.
     */
    public class SandboxTransformEngine implements UriToFileTransformEngine {

        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }
    }

    /**
     * Selector-side denial dialog. The message is chosen from permissionArray[0] with the same
     * three cases as the banner. The button opens the app's settings screen through
     * PermissionUtil, so that the result returns to the fragment under requestCode.
     */
    public class PermissionDeniedDialog implements OnPermissionDeniedListener {

        @Override
        public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {

            String permissionText;
            if (TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0])) {
                permissionText = "缺少相机权限\n可能会导致不能使用摄像头功能";
            } else if (TextUtils.equals(permissionArray[0], Manifest.permission.RECORD_AUDIO)) {
                permissionText = "缺少录音权限\n访问您设备上的音频、媒体内容和文件";
            } else {
                permissionText = "缺少存储权限\n访问您设备上的照片、媒体内容和文件";
            }
            RemindDialog dialog = RemindDialog.buildDialog(fragment.getContext(), permissionText);
            dialog.setButtonText("去设置");
            dialog.setButtonTextColor(0xFF7D7DFF);
            dialog.setContentTextColor(0xFF333333);
            dialog.setOnDialogClickListener(new RemindDialog.OnDialogClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionUtil.goIntentSetting(fragment, requestCode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles audio recording for the gallery. If RECORD_AUDIO is already granted, recording
     * starts at once. Otherwise the banner is shown and the permission is requested. The banner is
     * removed on either outcome, and recording starts only after a grant.
     */
    public class RecordAudioInterceptor implements OnRecordAudioInterceptListener {

        @Override
        public void onRecordAudio(Fragment fragment, int requestCode) {
            String[] recordAudio = new String[]{Manifest.permission.RECORD_AUDIO};
            if (PermissionChecker.isCheckSelfPermission(fragment.getContext(), recordAudio)) {
                startRecordSound(fragment, requestCode);
            } else {
                ViewGroup containerView = (ViewGroup) fragment.requireView();
                addPermissionExplainView(false, containerView, recordAudio);
                PermissionChecker.getInstance()
                        .requestPermissions(fragment,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                new PermissionResultCallback() {
                                    @Override
                                    public void onGranted() {
                                        removeExplainView((ViewGroup) fragment.requireView());
                                        startRecordSound(fragment, requestCode);
                                    }

                                    @Override
                                    public void onDenied() {
                                        removeExplainView((ViewGroup) fragment.requireView());
                                    }
                                });

            }
        }
    }

    /**
     * Starts the system sound recorder through the fragment, so the result arrives in that
     * fragment's onActivityResult under requestCode. resolveActivity returns null when no
     * installed app handles the intent, and a toast is shown instead of launching.
     */
    private void startRecordSound(Fragment fragment, int requestCode) {
        // 录音
        Intent soundIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (soundIntent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(soundIntent, requestCode);
        } else {
            ToastUtils.showToast(fragment.getContext(),"The system is missing a recording component");
        }
    }

    /**
     * Removes the first view in the container tagged EXPLAIN_TAG.
     */
    private void removeExplainView(ViewGroup container) {
        container.removeView(container.findViewWithTag(EXPLAIN_TAG));
    }

    /**
     * Opens the camera directly, without the album, and delivers the result to the activity's
     * onActivityResult under code. Video length is limited to between 3 seconds and maxSeconds.
     * Captures go to the sandbox directory through the CameraX interceptor.
     */
    public void openCamera2(Activity mActivity, int chooseMode, int maxSeconds, int code) {
        PictureSelector.create(mActivity)
                .openCamera(chooseMode)
                .setCameraInterceptListener(new CameraInterceptor(mActivity))
                .setCompressEngine(new SandboxCompressEngine())
                .setOutputCameraDir(getSandboxDir(mActivity))
                .setSandboxFileEngine(new SandboxTransformEngine())
                .setPermissionDescriptionListener(new PermissionDescriptionHandler())
                .setRecordVideoMaxSecond(maxSeconds)
                .setRecordVideoMinSecond(3)
                .forResultActivity(code);
    }

    /**
     * Opens a full-screen preview of selectedMediaList starting at currentPosition. The external
     * event listener ignores deletions and returns false for long-press download.
     */
    public void openPreview2(Activity mActivity, int currentPosition, boolean ifExternalPreviewEventEnable,
                             ArrayList<LocalMedia> selectedMediaList) {
        PictureSelector.create(mActivity)
                .openPreview()
                .setImageEngine(imageEngine)
                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                    @Override
                    public void onPreviewDelete(int position) {

                    }

                    @Override
                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                        return false;
                    }
                })
                .startActivityPreview(currentPosition, ifExternalPreviewEventEnable, selectedMediaList);
    }

    // 显示相册，单独拍照或录视频
    public void openGalleryWithCallback(Activity mActivity,
                                        int chooseMode,
                                        boolean isMultipleSelectEnable,
                                        boolean isDisplayCameraEnable,
                                        MediaSelectCallback callback) {
        // Album variant that returns the selection through callback instead of an activity result.
        // A null callback drops both result and cancel. In audio mode the camera output, audio
        // output and sandbox query all use the Sound folder; every other mode uses Sandbox.
        // isDirectReturnSingle(false) means that single mode still waits for confirmation.
        PictureSelector.create(mActivity)
                .openGallery(chooseMode)
                .setImageEngine(imageEngine)
                .setCameraInterceptListener(new CameraInterceptor(mActivity))
                .setCompressEngine(new SandboxCompressEngine())
                .setSandboxFileEngine(new SandboxTransformEngine())
                .setPermissionDescriptionListener(new PermissionDescriptionHandler())
                .setPermissionDeniedListener(new PermissionDeniedDialog())
                .setRecordAudioInterceptListener(new RecordAudioInterceptor())
                .setSelectionMode(isMultipleSelectEnable ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                .setOutputCameraDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .setOutputAudioDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .setQuerySandboxDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .isDisplayCamera(isDisplayCameraEnable)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isMaxSelectEnabledMask(true)
                .isDirectReturnSingle(false)
                .isAutoVideoPlay(true)
                .isGif(true)
                .isWebp(true)
                .isBmp(true)
                .isFilterSizeDuration(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (callback!= null) {
                            callback.onResult(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback!= null) {
                            callback.onCancel();
                        }
                    }
                });
    }

    // 显示相册，单独拍照或录视频
    public void openGallery2(Activity mActivity,
                             int chooseMode,
                             int maxSelectNum,
                             int maxSizeKBytes,
                             boolean isMultipleSelectEnable, int code) {
        // The style is rebuilt on every call and kept in the field.
        style = buildPictureStyle(mActivity);
        // Album variant that delivers the result to onActivityResult under code. The camera tile
        // is hidden. A pick in single mode returns at once (isDirectReturnSingle true). Between 1
        // and maxSelectNum images or videos may be chosen, and maxSizeKBytes is passed to
        // setFilterMaxFileSize. Unlike openGallery, it sets no denied-permission dialog or
        // record-audio interceptor.
        PictureSelector.create(mActivity)
                .openGallery(chooseMode)
                .setImageEngine(imageEngine)
                .setSelectorUIStyle(style)
                .setCameraInterceptListener(new CameraInterceptor(mActivity))
                .setCompressEngine(new SandboxCompressEngine())
                .setSandboxFileEngine(new SandboxTransformEngine())
                .setPermissionDescriptionListener(new PermissionDescriptionHandler())
                .setSelectionMode(isMultipleSelectEnable ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                .setOutputCameraDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .setOutputAudioDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .setQuerySandboxDir(chooseMode == SelectMimeType.ofAudio() ? getSoundDir(mActivity) : getSandboxDir(mActivity))
                .isDisplayCamera(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isMaxSelectEnabledMask(true)
                .isDirectReturnSingle(true)
                .setMaxSelectNum(maxSelectNum)
                .setMinSelectNum(1)
                .setMaxVideoSelectNum(maxSelectNum)
                .setMinVideoSelectNum(1)
                .isAutoVideoPlay(true)
                .isGif(true)
                .isWebp(true)
                .isBmp(true)
                .isFilterSizeDuration(true)
                .setFilterMaxFileSize(maxSizeKBytes)
                .forResult(code);
    }

    /**
     * Builds a new style each call. The title bar and bottom bar use the app's main color with
     * white text and cancel label, and the media list has a white background.
     */
    public final PictureSelectorStyle buildPictureStyle(Activity mActivity) {
        PictureSelectorStyle style = new PictureSelectorStyle();

        // 相册标题栏样式
        TitleBarStyle mAlbumTitleBarStyle = new TitleBarStyle();

        int color_main = ContextCompat.getColor(mActivity, R.color.main);
        int color_white = ContextCompat.getColor(mActivity, R.color.white);
        mAlbumTitleBarStyle.setTitleBackgroundColor(color_main);// 标题背景色
        mAlbumTitleBarStyle.setTitleTextColor(color_white);// 相册目录标题
        mAlbumTitleBarStyle.setTitleCancelTextColor(color_white);// 右上取消字样颜色
        // Arrow shown to the right of the album title.
        mAlbumTitleBarStyle.setTitleDrawableRightResource(R.drawable.picture_icon_arrow_down);

        // 底部导航栏样式
        BottomNavBarStyle mBottomNavBarStyle = new BottomNavBarStyle();
        mBottomNavBarStyle.setBottomNarBarBackgroundColor(color_main);
        mBottomNavBarStyle.setBottomPreviewSelectTextColor(color_white);

        // 列表背景色
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setMainListBackgroundColor(color_white);
        style.setTitleBarStyle(mAlbumTitleBarStyle);
        style.setBottomBarStyle(mBottomNavBarStyle);
        style.setSelectMainStyle(mainStyle);

        return style;
    }

}
