/*
 * Hosts one ImageFragment page per configured link in a ViewPager, with a TabLayout of titles and
 * a progress bar shared by all pages. onCreate reads the link list from configBean and loads the
 * fade-out animation before initView builds the adapter. Each fragment calls updateProgress while
 * its web view loads.
 */
package cn.pelbedex.xczxapp.activity.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.ImageBean;

import java.util.List;

/**
 * 用户作品的标签页
 */
public class ImageTabLayoutActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ProgressBar progressBar = null;
    private ViewPager viewPager;
    private ImageTabLayoutAdapter adapter;
    private List<ImageBean.LinkBean> mList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_tablayout);
        // When configBean or its image settings are missing, the caught exception leaves mList
        // null, and the adapter then reports zero pages.
        if (configBean != null) {
            try {
                mList = configBean.getImageBean().getList();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Loaded before initView so the animation exists before any fragment can report progress.
        progressDisAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        initView();
    }

    private void initView() {
        initToolBar("用户作品", "");
        tvActivityRight.setVisibility(View.INVISIBLE);
        ivActivityLeft.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.activity_image_tablayout);
        progressBar = findViewById(R.id.activity_image_tablayout_progress);
        viewPager = (ViewPager) findViewById(R.id.activity_image_tablayout_viewpager);
        adapter = new ImageTabLayoutAdapter(getSupportFragmentManager(), mList);
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager; tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
        }
    }

    private Animation progressDisAnim;

    /**
     * Each page reports here, so the bar reflects whichever page reported last. For example, 45
     * sets the bar and shows it if hidden, and 100 plays the fade-out and then hides it.
     */
    public void updateProgress(int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.startAnimation(progressDisAnim);
                progressBar.setVisibility(View.GONE);
            } else if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
