/*
 * Fills the home drawer's icon grid from HomeGridBean items and routes each tap by the row's
 * position. Positions 0, 5 and 6 open history, OCR and a fixed web page with no login check. Every
 * other position needs a logged-in user and otherwise opens the login screen. For a logged-in
 * user, the page URL is built from the user's sign or user ID and opened in WebPageActivity. When
 * the host is MainActivity, its left layout is closed before the new screen starts.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.MainActivity;
import cn.pelbedex.xczxapp.activity.holder.HomeGridHolder;
import cn.pelbedex.xczxapp.activity.ocr.OcrActivity;
import cn.pelbedex.xczxapp.activity.user.HistoryActivity;
import cn.pelbedex.xczxapp.activity.user.LoginActivity;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.bean.HomeGridBean;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.utils.UserUtils;

import java.util.List;

/**
 * 首页侧拉图标 Adapter
 */
public class HomeGridAdapter extends BaseRecyclerAdapter<HomeGridBean, HomeGridHolder>
{
    /**
     * loggedIn, userInfo, sign and userId are refreshed on each account tap; sign and userId keep
     * their earlier values if the user info comes back null.
     */
    private Activity activity;
    private boolean loggedIn = false;
    private UserInfo userInfo;
    private String sign;
    private String userId;

    public HomeGridAdapter(Activity activity, List<HomeGridBean> menuList)
    {
        super(activity, menuList);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_grid_adapter_item;
    }

    @Override
    protected HomeGridHolder createViewHolder(View view)
    {
        return createHolder(view);
    }

    /**实例化holder*/
    protected HomeGridHolder createHolder(View view)
    {
        return new HomeGridHolder(view);
    }

    @Override
    protected void bindItem(HomeGridHolder holder, int position, HomeGridBean item)
    {
        bindGridItem(holder, position, item);
    }

    /**绑定数据*/
    protected void bindGridItem(HomeGridHolder holder, final int position, HomeGridBean item)
    {
        final String title = item.getTitle();
        holder.img.setImageResource(item.getIconId());
        holder.title.setText(title);
        if (item != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a MainActivity host has a left layout to close; other hosts skip this
                    // step.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        if (mainActivity != null) {
                            mainActivity.closeLeftLayout();
                        }
                    }
                    Intent intent;
                    // Actions are tied to list order, so reordering the bean list changes which
                    // screen each tap opens.
                    if (position == 0) {
                        intent = new Intent(activity, HistoryActivity.class);
                    } else if (position == 5) {
                        intent = new Intent(activity, OcrActivity.class);
                    } else if (position == 6) {
                        intent = new Intent(activity, WebPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://v.newsportal.example/html/112892/list_m.html");
                        bundle.putString("title", title);
                        bundle.putString("navTitle", title);
                        // Every web page opened from this grid gets shareFlag -1 and parallaxBack
                        // false.
                        bundle.putInt("shareFlag", -1);
                        bundle.putBoolean("parallaxBack",false);
                        intent.putExtras(bundle);
                    } else {
                        loggedIn = UserUtils.isLoggedIn(activity);
                        if (loggedIn) {
                            // url stays empty for any position the switch does not match (8, for
                            // example), so such a tap opens WebPageActivity with an empty URL.
                            String url = "";
                            userInfo = UserUtils.getUserInfo(activity);
                            if (userInfo != null) {
                                sign = userInfo.getSign();
                                userId = userInfo.getUserID();
                            }
                            // Positions 1, 2, 3 and 7 append the user's sign as a query value,
                            // while position 4 appends the user ID.
                            switch (position) {
                                case 1:
                                    url = "https://app.newsportal.example/html/shouye/110029/myDoc.html?sign=" + sign;
                                    break;
                                case 2:
                                    url = "https://app.newsportal.example/html/shouye/110029/MyComment.html?sign=" + sign;
                                    break;
                                case 3:
                                    url = "https://app.newsportal.example/html/shouye/110029/myzan.html?sign=" + sign;
                                    break;
                                case 4:
                                    url = "https://www.mediahost.example/xctt/myWork.php?userId=" + userId;
                                    break;
                                case 7:
                                    url = "https://q.newsportal.example/magqdd/html/contents.html?sign=" + sign;
                                    break;
                            }
                            intent = new Intent(activity, WebPageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("title", title);
                            bundle.putString("navTitle", title);
                            bundle.putInt("shareFlag", -1);
                            bundle.putBoolean("parallaxBack",false);
                            intent.putExtras(bundle);
                        } else {
                            // A logged-out tap on any account position goes to login instead of a
                            // web page.
                            intent = new Intent(activity, LoginActivity.class);
                        }

                    }
                    activity.startActivity(intent);
                }
            });
        }
    }
}
