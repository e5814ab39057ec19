/*
 * Shows three images loaded from remote addresses. Tapping one passes the download link tied to
 * that image to the system as a view intent, and the system picks the app that handles it.
 */
package cn.pelbedex.xczxapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.image.GlideImageLoader;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;

/**
 * 跳转游戏
 */
public class JumpActivity extends BaseActivity {
    public ImageView firstImage, secondImage, thirdImage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jump;
    }

    @Override
    public void initView() {
        super.initView();
        firstImage = findViewById(R.id.iv1);
        secondImage = findViewById(R.id.iv2);
        thirdImage = findViewById(R.id.iv3);
        // The activity itself is the click listener for all three images; their taps arrive in
        // onViewClick.
        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
        // Each image loads its own remote picture through the shared GlideImageLoader.
        GlideImageLoader.getInstance().loadImage(firstImage, "https://dss2.bdstatic.com/8_V1bjqh_Q23odCf/pacific/1992275121.jpg");
        GlideImageLoader.getInstance().loadImage(secondImage, "http://newsimg.5054399.com/uploads/userup/1712/ertong_27310caf66dada15234b2b597965033c.jpg");
        GlideImageLoader.getInstance().loadImage(thirdImage, "https://dss2.bdstatic.com/8_V1bjqh_Q23odCf/pacific/1993791030.png");
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        String url = "";
        // Each image id chooses its own link; for any other id the link stays empty and is still
        // passed to openUrl.
        switch (v.getId()) {
            case R.id.iv1:
                url = "http://dd.myapp.com/16891/apk/FB49030FF562E82834E80CB680925E3A.apk?fsname=com.tencent.tmgp.pubgmhd_10000.apk";   //绝地求生
                break;
            case R.id.iv2:
                url = "http://dd.myapp.com/16891/apk/11ED8F65C335D08D427830DDD1C5632A.apk?fsname=com.tencent.tmgp.sgame_371010800.apk"; //王者荣耀
                break;
            case R.id.iv3:
                url = "http://dd.myapp.com/16891/apk/8DD23E616AD5CAD4433CAEA61D8A956F.apk?fsname=com.tencent.lolm_504764.apk";//LOL
                break;
        }
        openUrl(url);
    }

    public final void openUrl(String url) {
        // The link is set as the data of an ACTION_VIEW intent. startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
