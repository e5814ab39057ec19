/*
 * Shows a vertical ViewPager2 whose pages are drawn as a stack of cards by a page transformer, and
 * toasts when scrolling goes idle on selected index 4 without having settled. Once the toolbar is
 * laid out, a CardDialog is shown anchored to it using the toolbar's measured height, and the
 * toolbar's left button finishes the activity.
 */
package cn.pelbedex.xczxapp.activity.card;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import app.util.LogUtils;
import app.util.ScreenUtils;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.CardAdapter;
import cn.pelbedex.xczxapp.view.CardDialog;
import cn.pelbedex.xczxapp.view.CustomToast;

public class CardActivity extends BaseActivity {
    public ViewPager2 viewPager;
    public CardAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_card;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void initViews() {
        super.initViews();
        initToolbarIcons(null, null);
        toolbarLeft.setOnClickListener(this);
        toolbarTitle.setText("星闻");
        viewPager = (ViewPager2) findViewById(R.id.activity_card_viewpager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Up to 100 pages on each side stay attached, so the cards stacked behind the current one
        // are laid out and transformed too.
        viewPager.setOffscreenPageLimit(100);
        ScreenUtils.dp2px(40.0F);
        viewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                int i = 80;
                // Shrinks by 80px per page of distance: with an 800px page, position 0 gives 1.0,
                // 1 gives 0.9 and -1 gives 1.1, so the scale is 0.85, 0.765 and 0.935 and
                // translationZ is 10, 9 and 11.
                float result = (view.getHeight() - i * position) / view.getHeight();
                // Pages with no background get white so the cards behind don't show through.
                if (view.getBackground() == null) {
                    view.setBackgroundColor(Color.WHITE);
                }
                view.setTranslationZ(10 * result);
                view.setScaleX(0.85f * result);
                view.setScaleY(0.85f * result);
                if (position <= 0) {
                    // Current and earlier pages move up a third of their height per page, e.g.
                    // -300px at position -1 on a 900px page, and only these take clicks.
                    view.setTranslationY((view.getHeight() / 3f) * position);
                    view.setClickable(true);
                } else if (position > 0) {
                    // On a 900px page, position 1 is pulled up 880px and lands 20px below the
                    // current card, and position 2 lands 40px below; they ignore clicks so taps
                    // reach the front card.
                    view.setTranslationY(-view.getHeight() * position + 20 * position);
                    view.setClickable(false);
                }
            }

        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            boolean isDrag = false; //拖拽后是否进入了SETTLING状态
            // Index from the latest onPageSelected, read when scrolling goes idle.
            int position;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                LogUtils.logError("-----onPageScrollStateChanged-----" + state);
                // ViewPager2 states are 1 dragging, 2 settling and 0 idle; each new drag clears
                // isDrag, so only a drag that reaches idle without settling can toast.
                if (state == 1) { //开始拖拽
                    isDrag = false;
                }
                if (state == 2) {
                    isDrag = true; //松手后开始惯性滑动
                }
                //停在最后一页且没有翻页时提示
                if (state == 0) {
                    if (isDrag == false) {
                        if (position == 4) {
                            CustomToast.INSTANCE.show("滑动到最后了");
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                this.position = position;
            }

        });
        // Waits until the toolbar has a measured height, then removes itself so the dialog is
        // shown only once.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = toolbar.getHeight();
                CardDialog dialog = new CardDialog(CardActivity.this, height, "");
                dialog.show(toolbar);
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

}
