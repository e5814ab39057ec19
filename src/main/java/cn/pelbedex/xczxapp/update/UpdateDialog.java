/*
 * Shows an app-update prompt as a centred dialog of fixed size and downloads the APK through a
 * bound DownloadService. The constructor sizes the window from the screen and reads the force
 * flag. onCreate inflates the layout, and initViews wires the buttons, picks the forced or
 * optional button set and fills in the title and notes. A click binds the service, and its
 * connection callback registers downloadListener and starts the download. The listener then moves
 * the progress bar, dismisses the dialog, and either installs the APK or reports the failure;
 * downloadState and the service fields are shared between onClick and these callbacks.
 */
package cn.pelbedex.xczxapp.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import cn.pelbedex.xczxapp.download.DownloadListener;
import cn.pelbedex.xczxapp.version.VersionUtils;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.App;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.UpdateEntity;
import cn.pelbedex.xczxapp.view.CustomToast;

import app.util.ColorUtils;
import app.util.ScreenUtils;
import app.util.DrawableUtils;
import app.util.LogUtils;

import cn.pelbedex.xczxapp.listener.OnUpdateFailListener;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    public AppCompatImageView topImage;
    public MyTextView titleView;
    public MyTextView updateInfoView;
    public LinearLayout mustUpdateLayout;
    public LinearLayout closeLayout;
    public AppCompatImageView closeImage;
    public NumberProgressBar progressBar;
    public MyTextView updateButton;
    public MyTextView mustCancelButton;
    public MyTextView mustUpdateButton;

    /**
     * Time of the last accepted click in milliseconds; starting at zero lets the first click
     * always pass isNotFastClick.
     */
    public long lastClickTime = 0;

    public int dialogWidth, dialogHeight;

    /**
     * onClick sets this to 2 when it starts a download and bindUpdateInfo resets it to 0; onClick
     * branches on it to install, move the download to the background, or start it.
     */
    public int downloadState = 0; // 0 未下载(暂停) ，1下载完成，2是下载中

    public DownloadService.DownloadBinder serviceBinder;
    public DownloadService downloadService;

    /**
     * Last percent drawn, so onProgress redraws the bar only when the value changes.
     */
    public int progress = 0;
    public int mainColor;
    public Context context;
    public String filePath;
    public OnUpdateFailListener callback;
    public UpdateEntity updateEntity;
    /**
     * Copied from the entity in the constructor and left at 0 when there is none; 1 picks the
     * forced layout, sends failures to callback and is passed on to installApk.
     */
    public int force = 0;

    public UpdateDialog(Context context, UpdateEntity updateEntity, OnUpdateFailListener callback) {
        super(context, R.style.update_dialog);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.updateEntity = updateEntity;
        this.callback = callback;

        int widthPixels = ScreenUtils.screenWidth;
        int heightPixels = ScreenUtils.screenHeight;
        LogUtils.logError("-----heightPixels-------" + heightPixels);
        // Width is four fifths of the screen, e.g. 1080 px gives 864. A 2340 px screen gets
        // 3*2340/5 = 1404, while exactly 1920 px takes the else branch and gets 2*1920/3 = 1280.
        // Multiplying before dividing keeps integer rounding to one step.
        dialogWidth = 4 * widthPixels / 5;
        if (heightPixels > 1920) {
            dialogHeight = 3 * heightPixels / 5;
        } else {
            dialogHeight = 2 * heightPixels / 3;
        }

        if (updateEntity != null) {
            force = updateEntity.getForce();
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is attached before startDownload so this dialog receives onStart and
            // progress events for the new download; a null binder leaves nothing started.
            serviceBinder = (DownloadService.DownloadBinder) service;
            if (serviceBinder != null) {
                downloadService = serviceBinder.getService();
                downloadService.setDownloadListener(downloadListener);
                serviceBinder.startDownload(updateEntity);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onProgress(int percent, long total, long sofar) {
            // Guards against progress arriving before initViews has looked up the bar.
            if (progressBar == null) return;

            if (progress != percent) {
                progress = percent;
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFail(String msg) {
            LogUtils.logError("---------下载失败，请重试----------" + msg);
            UpdateDialog.this.dismiss();
            // A forced update hands the message to the caller's callback, since the dialog is
            // already gone; an optional one only shows a toast.
            if (force == 1) {
                if (callback != null)
                    callback.onUpdateFail(msg);
            } else {
                CustomToast.INSTANCE.show("下载失败");
            }
        }

        @Override
        public void onCancel() {
            UpdateDialog.this.dismiss();
        }

        @Override
        public void onFinish(String path) {
            LogUtils.logError("-------onFinish-------" + path);
            // The path is kept in filePath so onClick can install the same file again when
            // downloadState is 1.
            filePath = path;
            UpdateDialog.this.dismiss();
            VersionUtils.installApk(context, filePath, force);
        }
    };

    public final void bindUpdateInfo() {
        if (updateEntity != null) {
            downloadState = 0;
            String clientver = updateEntity.getClientver();

            // The version string from the entity fills the placeholder in the localized title.
            titleView.setText(String.format(context.getString(R.string.update_lab_ready_update), clientver));
            String msg = VersionUtils.buildUpdateInfo(getContext(), updateEntity);
            updateInfoView.setText(msg);
        }
    }

    public final boolean isNotFastClick() {
        long curClickTime = System.currentTimeMillis();
        // A click within 1000 ms of the last accepted one is rejected without updating
        // lastClickTime, so the window counts from the last accepted click: clicks at 0, 600 and
        // 1100 ms accept the first and third, and a gap of exactly 1000 ms is rejected.
        if (curClickTime - lastClickTime <= 1000) {
            return false;
        }
        lastClickTime = curClickTime;
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!isNotFastClick()) return;

        int id = v.getId();
        // For the optional button, state 1 installs the saved file and state 2 sends the running
        // download to the background and closes the dialog. In state 2 nothing happens while the
        // service has not yet connected. Any other state binds the service and relabels the
        // button.
        if (id == R.id.btn_update) {
            if (downloadState == 1) {
                VersionUtils.installApk(context, filePath, force);
            } else if (downloadState == 2) {
                if (downloadService != null) {
                    downloadService.setBackgroundDownload(true);
                    UpdateDialog.this.dismiss();
                }
            } else {
                DownloadService.bindDownloadService(App.getInstance(), serviceConnection);
                updateButton.setText(context.getString(R.string.update_lab_background_update));
                downloadState = 2;
            }
        } else if (id == R.id.iv_close) {
            // Closing cancels a download only if the service has connected; the dialog is
            // dismissed either way.
            if (downloadService != null) {
                downloadService.cancelDownload();
            }
            UpdateDialog.this.dismiss();
        } else if (id == R.id.btn_must_cancel) {
            // The host is cast to Activity and finished, so when force is 1 the dialog must be
            // built with an Activity as its context.
            UpdateDialog.this.dismiss();
            ((Activity) context).finish();

        } else if (id == R.id.btn_must_update) {
            // Forced path: binding starts the download and the forced buttons are hidden so the
            // choice cannot be made twice.
            startDownloadService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_update_app);
        // Applies the size computed in the constructor once the content view exists.
        this.getWindow().setLayout(dialogWidth, dialogHeight);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Returning true consumes only the back key; other keys fall through to default
            // handling.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //防止在Dialog显示的时候点击返回键Dialog消失
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        initViews();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    public final void initViews() {
        topImage = (AppCompatImageView) findViewById(R.id.iv_top);
        titleView = (MyTextView) findViewById(R.id.tv_title);
        updateInfoView = (MyTextView) findViewById(R.id.tv_update_info);
        progressBar = (NumberProgressBar) findViewById(R.id.npb_progress);
        updateButton = (MyTextView) findViewById(R.id.btn_update);

        mustUpdateLayout = (LinearLayout) findViewById(R.id.dialog_update_must);
        mustCancelButton = (MyTextView) findViewById(R.id.btn_must_cancel);
        mustUpdateButton = (MyTextView) findViewById(R.id.btn_must_update);

        updateInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar.setMax(100);

        mainColor = ColorUtils.getColor(getContext(), R.color.main);
        // Each button gets a selector with a 4 dp corner radius. The update button's text turns
        // white on a dark main colour and black on a light one.
        updateButton.setBackgroundDrawable(DrawableUtils.createSelectorWithColor(VersionUtils.dp2px(4, getContext()), mainColor));
        mustUpdateButton.setBackgroundDrawable(DrawableUtils.createSelectorWithColor(VersionUtils.dp2px(4, getContext()), mainColor));
        mustCancelButton.setBackgroundDrawable(DrawableUtils.createSelectorWithColor(VersionUtils.dp2px(4, getContext()), ColorUtils.getColor(getContext(), R.color.gray)));
        progressBar.setProgressTextColor(mainColor);
        progressBar.setReachedBarColor(mainColor);
        updateButton.setTextColor(ColorUtils.isDarkColor(mainColor) ? Color.WHITE : Color.BLACK);

        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        closeImage = (AppCompatImageView) findViewById(R.id.iv_close);


        updateButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        mustCancelButton.setOnClickListener(this);
        mustUpdateButton.setOnClickListener(this);

        // Force 1 shows only the forced pair and hides both the optional button and the close
        // control, so the user cannot dismiss the dialog.
        if (force == 1) {
            mustUpdateLayout.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        } else {
            mustUpdateLayout.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
        }

        // Runs last because it writes into titleView and updateInfoView, looked up above.
        bindUpdateInfo();
    }

    public void startDownloadService() {
        // Binds through the application object rather than the dialog's context.
        DownloadService.bindDownloadService(App.getInstance(), serviceConnection);
        mustUpdateLayout.setVisibility(View.GONE);
    }

    /**
     * Reads views set by initViews, so it must be called after onCreate. A value of -1 for colour
     * or image selects the defaults, and only the optional button and the progress bar take the
     * new colour.
     */
    public final void applyStyle(int buttonColor, int topResId, float widthPercent, float heightPercent) {
        if (buttonColor == -1) {
            buttonColor = ColorUtils.getColor(getContext(), R.color.main);
        }
        if (topResId == -1) {
            topResId = R.mipmap.ic_top_default;
        }
        topImage.setImageResource(topResId);
        updateButton.setBackgroundDrawable(DrawableUtils.createSelectorWithColor(VersionUtils.dp2px(4, getContext()), buttonColor));
        progressBar.setProgressTextColor(buttonColor);
        progressBar.setReachedBarColor(buttonColor);
        updateButton.setTextColor(ColorUtils.isDarkColor(buttonColor) ? Color.WHITE : Color.BLACK);

        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = getContext().getResources().getDisplayMetrics();
            // Only a fraction strictly between 0 and 1 resizes the window, e.g. 0.9 on a 1080 px
            // wide display gives 972 px; 0, negatives or 1 keep the current size.
            if (widthPercent > 0 && widthPercent < 1.0F) {
                lp.width = (int) ((float) d.widthPixels * widthPercent);
            }

            if (heightPercent > 0 && heightPercent < 1.0F) {
                lp.height = (int) ((float) d.heightPixels * heightPercent);
            }

            dialogWindow.setAttributes(lp);
        }
    }
}
