/*
 * Shows a popup that loads cards from the given API path and stacks them in a vertical ViewPager2,
 * with close, like, comment, share and more buttons acting on the front card. The constructor does
 * all the setup: it reads the login state once, builds the views, installs the stacking
 * transformer and page callback, and starts the request whose success fills cardList and the
 * adapter. The page callback keeps selectCard on the front card for share, like and comment. The
 * isRequest flag, set and cleared by each request's onStart and onEnd, blocks a second like or
 * comment while one is running.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.adapter.CardAdapter;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.fragment.InputDialog;
import cn.pelbedex.xczxapp.swipe.NavigationBarUtils;
import cn.pelbedex.xczxapp.utils.PreferenceStore;

import app.util.LogUtils;
import app.util.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * Describe:卡片列表弹窗
 */

public class CardDialog extends PopupWindow implements View.OnClickListener {
    private Activity mActivity;
    private View view;
    private int height, mTranslation;
    private ViewPager2 viewPager2;
    private ImageView ivClose;
    private MyTextView tvLike, tvComment, tvMore, tvShare;
    private CardAdapter adapter;
    private List<ChannelItemEntity> cardList;
    private ShareUtils shareUtils;
    private InputDialog inputDialog;
    private String tableType = "7", inputMsg, cardApi;
    private String subject, sign;
    private boolean isLogin, isRequest;
    private UserInfo userInfo;
    private ChannelItemEntity selectCard;
    private int navigationBarHeight;

    public CardDialog(Activity context, int height, String cardApi) {
        mActivity = context;
        this.height = height;
        this.cardApi = cardApi;
        navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(context);
        // Cards behind the front one are offset by this many pixels per step in the page
        // transformer, so this sets how far each stacked card peeks out: 8 dp with a navigation
        // bar, 9 dp without.
        if (navigationBarHeight > 0) {
            mTranslation = ScreenUtils.dp2px(8.0F);
        } else {
            mTranslation = ScreenUtils.dp2px(9.0F);
        }
        initView();
    }

    private void initView() {
        //登录状态
        userInfo = PreferenceStore.getInstance().getUserInfo();
        if (userInfo != null) {
            isLogin = true;
            subject = userInfo.getAvatar(); // 用户头像
            sign = userInfo.getUserSign();  // 用户登录标识
        } else {
            isLogin = false;
            subject = "";
            sign = "";
        }
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_card, null);
        ivClose = view.findViewById(R.id.dialog_card_close);
        viewPager2 = view.findViewById(R.id.dialog_card_viewpager);
        tvLike = view.findViewById(R.id.dialog_card_like);
        tvComment = view.findViewById(R.id.dialog_card_comment);
        tvShare = view.findViewById(R.id.dialog_card_share);
        tvMore = view.findViewById(R.id.dialog_card_more);
        setOutsideTouchable(false);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup fills the screen below the given offset and above the navigation bar: a 2340
        // px screen with a 126 px bar and height 300 gives 1914 px.
        setHeight(ScreenUtils.screenHeight - navigationBarHeight - height);
        ivClose.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ColorDrawable dw = new ColorDrawable(0xFF000000);
        dw.setAlpha(153);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AlphaAnimation);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // A large limit keeps the neighbouring pages laid out, so the cards stacked behind the
        // front one are drawn instead of left blank.
        viewPager2.setOffscreenPageLimit(100);
        // 卡片层叠效果
        viewPager2.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
                // This factor shrinks with distance from the front. For a 1000 px page at position
                // 1 it is (1000 - 80) / 1000 = 0.92, giving scale 0.828 and elevation 9.2, while
                // the front card at 0 gets scale 0.9 and elevation 10, so nearer cards are larger
                // and drawn on top.
                float actionBarHeight = (view.getHeight() - 80 * position) / view.getHeight();
                if (view.getBackground() == null) {
                    // Pages without a background get opaque white so the cards beneath do not show
                    // through.
                    view.setBackgroundColor(0xFFFFFFFF);
                }
                view.setTranslationZ(10 * actionBarHeight);
                view.setScaleX(0.9F * actionBarHeight);
                view.setScaleY(0.9F * actionBarHeight);
                if (position <= 0) {
                    // A card leaving the front shifts a further third of its height per unit of
                    // position, in the same direction as the scroll: at -0.5 on a 1000 px page
                    // that is about 167 px extra.
                    view.setTranslationY(view.getHeight() / 3.0F * position);
                    view.setClickable(true);
                } else if (position > 0) {
                    // Cards behind are pulled back over the front card by their whole page offset,
                    // then pushed down by mTranslation per step, so a card at position 2 sits
                    // about 2 × mTranslation below the front one. Making them unclickable keeps
                    // taps for the front card.
                    view.setTranslationY(-view.getHeight() * position + mTranslation * position);
                    view.setClickable(false);
                }
            }
        });
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private boolean isScrolling;
            private int selectedPosition;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                LogUtils.logError("-----onPageScrollStateChanged-----" + state);
                // A drag that changes page passes through SETTLING before IDLE. A drag that cannot
                // move the pager, such as pulling past the last card, goes straight from DRAGGING
                // to IDLE and leaves isScrolling false.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    isScrolling = false;
                }
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    isScrolling = true;
                }
                // 最后一张继续拖动时关闭弹窗
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // With 5 cards, dragging on to index 4 settles and does not close. Dragging
                    // again at index 4 reaches IDLE with isScrolling false and 4 == 5 - 1, so the
                    // popup is hidden.
                    if (!isScrolling && selectedPosition == cardList.size() - 1) {
                        hideDialog();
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
                selectedPosition = position;
                if (cardList != null && cardList.size() > 0) {
                    // selectCard stays null until a page is selected, and share, like and comment
                    // send nothing while it is.
                    selectCard = cardList.get(position);
                }
            }
        });
        loadData();
    }

    private void loadData() {
        HttpUtils.getInstance().get(cardApi, new LoadCallBack<BaseData<List<ChannelItemEntity>>>(mActivity, true) {
            @Override
            public void onFailure(Call call, String s) {
                LogUtils.logError("-----请求失败-----" + s);
                // A failed load closes the popup rather than leaving an empty pager.
                CardDialog.this.dismiss();
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData<List<ChannelItemEntity>> data) {
                LogUtils.logError("-----请求成功-----" + data.getCode());
                // Only code "1" fills the pager; any other code leaves cardList null and the pager
                // empty.
                if ("1".equals(data.getCode())) {
                    cardList = data.getT();
                    adapter = new CardAdapter(mActivity, cardList, iOnClickListener);
                    viewPager2.setAdapter(adapter);
                }
            }
        });
    }

    private OnItemClickListener iOnClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            if (cardList != null && cardList.size() > 0) {
                ChannelItemEntity item = cardList.get(position);
                // Items with doc type 10 open the video screen with the item itself passed as a
                // parcelable, after its thumb is copied into the poster field. Every other type
                // opens a web page from its link URL.
                if (item.getDocType() == 10) {
                    Bundle bundle = new Bundle();
                    item.setPoster(item.getThumb());
                    bundle.putParcelable("data", item);
                    bundle.setClassLoader(item.getClass().getClassLoader());
                    Intent intent2 = new Intent(mActivity, TikTok2Activity.class);
                    intent2.putExtra("bundle", bundle);
                    mActivity.startActivity(intent2);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", item.getDocumentNewsTitle());
                    bundle.putString("url", item.getLinkUrl());
                    bundle.putBoolean("blank", true);
                    bundle.putInt("shareFlag", 0);
                    Intent intent = new Intent(mActivity, WebDetailActivity.class);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void hideDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_card_close:
            // Close and more behave the same: both only hide the popup.
            case R.id.dialog_card_more:
                hideDialog();
                break;
            case R.id.dialog_card_like:
                if (isLogin) {
                    // isRequest is true between a request's onStart and onEnd, so taps during a
                    // pending like or comment are ignored.
                    if (!isRequest) {
                        addLike();
                    }
                } else {
                    // Without a login the tap opens the login screen and closes the popup instead.
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    hideDialog();
                }
                break;
            case R.id.dialog_card_comment:
                if (isLogin) {
                    if (!isRequest) {
                        if (inputDialog == null) {
                            inputDialog = new InputDialog(mActivity, inputListener);
                        }
                        // One input dialog is created on first use and then reused. It is refilled
                        // with inputMsg, which keeps the last submitted text until a like or
                        // comment succeeds and clears it, so the text of a failed comment comes
                        // back.
                        inputDialog.show();
                        inputDialog.setInputText(inputMsg);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    hideDialog();
                }
                break;
            case R.id.dialog_card_share:
                if (selectCard == null) {
                    break;
                }
                ShareEntiy entiy = new ShareEntiy();
                entiy.setShareUrl(selectCard.getLinkUrl());
                entiy.setShareTitle(selectCard.getDocumentNewsTitle());
                entiy.setShareContent(selectCard.getDocumentNewsIntro());
                entiy.setShareImage(selectCard.getThumb());
                entiy.setItemType(0);
                entiy.setObject(null);
                // A new share helper is built on every tap from the front card's link, title,
                // intro and thumb.
                shareUtils = new ShareUtils(mActivity, entiy);
                shareUtils.show();
                break;
        }
    }

    private InputDialog.OnTextListener inputListener = new InputDialog.OnTextListener() {
        @Override
        public void onText(String content) {
            inputMsg = content;
            addComment(inputMsg);
        }
    };

    private void addLike() {
        if (selectCard == null) {
            return;
        }
        Map<String, Object> reqParams = new HashMap<>();
        // Like and comment send the same ids but differ in method and key: the like goes as a GET
        // with state 2 and the document id under DocId, the comment as a POST with state 1 and the
        // same id under TableId.
        reqParams.put("state", 2);
        Map<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        int SiteId = selectCard.getSiteId();
        int ChannelId = selectCard.getChannelId();
        int TableId = selectCard.getDocumentNewsId();
        int DocType = selectCard.getDocType();
        params.put("SiteId", SiteId);
        params.put("ChannelId", ChannelId);
        params.put("DocId", TableId);
        params.put("DocType", DocType);
        HttpUtils.getInstance().get("https://api.portal.example/ugc/uc/likeinfo/save", reqParams, params, new LoadCallBack<BaseData>(mActivity, true) {
            @Override
            public void onFailure(Call call, String s) {
                LogUtils.logError("-----点赞失败------" + s);
                CustomToast.INSTANCE.show("点赞失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData data) {
                // These endpoints report success as "ok", unlike the card list, which uses "1".
                if ("ok".equals(data.getCode())) {
                    CustomToast.INSTANCE.show("点赞成功！");
                    // A successful like also clears the stored comment text.
                    inputMsg = "";
                } else {
                    CustomToast.INSTANCE.show("点赞失败！");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                isRequest = true;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                isRequest = false;
            }
        });

    }

    private void addComment(String content) {
        if (selectCard == null) {
            return;
        }
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("state", 1);
        int SiteId = selectCard.getSiteId();
        int TableId = selectCard.getDocumentNewsId();
        int ChannelId = selectCard.getChannelId();
        int DocType = selectCard.getDocType();
        Map<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        params.put("SiteId", SiteId);
        params.put("ChannelId", ChannelId);
        params.put("TableId", TableId);
        params.put("Subject", subject);
        params.put("TableType", tableType);
        // Subject carries the avatar read at construction, which is empty when not logged in.
        params.put("Content", content);
        params.put("DocType", DocType);
        HttpUtils.getInstance().post("https://api.portal.example/ugc/uc/comment/save", reqParams, params, new LoadCallBack<BaseData>(mActivity, true) {
            @Override
            public void onFailure(Call call, String s) {
                LogUtils.logError("------评论失败------" + s);
                CustomToast.INSTANCE.show("评论失败！");
            }

            @Override
            public void onSuccess(Call call, Response response, BaseData data) {
                if ("ok".equals(data.getCode())) {
                    CustomToast.INSTANCE.show("评论成功！");
                    inputMsg = "";
                } else {
                    CustomToast.INSTANCE.show("评论失败！");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                isRequest = true;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                isRequest = false;
            }
        });
    }

    public void show(View view) {
        // showAsDropDown puts the popup's top at the anchor's bottom edge. When that edge is
        // height pixels from the top of the screen, the popup ends exactly at the navigation bar.
        this.showAsDropDown(view);
    }
}
