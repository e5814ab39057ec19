/*
 * Shows a swipeable set of full-screen images, one ImageView per entry in imagesArray, and reveals
 * the jump button only when the last page is selected. The button either closes this screen, when
 * it was started with "fromeHome" true, or opens NewMainActivity and then closes. The back key is
 * consumed, so the button is the only exit.
 */
package cn.pelbedex.xczxapp.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseAppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Button btnJump;
    private GuidePagerAdapter adapter;

    /**
     * The page count equals the array length; with these four entries, onPageSelected shows the
     * button at position 3.
     */
    private int[] imagesArray = {R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher};
    private List<View> mList;
    /**
     * Read from the "fromeHome" intent extra and defaults to false, which sends the button to
     * NewMainActivity.
     */
    private boolean fromeHome = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        fromeHome = getIntent().getBooleanExtra("fromeHome",false);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpage);
        btnJump = (Button) findViewById(R.id.activity_guide_jump);
        btnJump.setOnClickListener(this);
        // One params instance is shared by every page view, so each image fills the pager.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mList = new ArrayList<>();
        for (int i = 0; i < imagesArray.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            iv.setBackgroundResource(imagesArray[i]);
            mList.add(iv);
        }
        adapter = new GuidePagerAdapter(this, mList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guide_jump:
                // When fromeHome is true, finishing returns to whatever started the guide instead
                // of opening a new home screen.
                if(fromeHome){
                    finish();
                }else {
                    Intent intent = new Intent(this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns true and is swallowed; every other key goes to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than the last hides the button again, so swiping back from the last
        // page removes it.
        if (position == imagesArray.length - 1) {
            btnJump.setVisibility(View.VISIBLE);
        } else {
            btnJump.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
