/*
 * Supplies six fixed entries, each a title and an icon taken from parallel arrays, and opens the
 * matching screen when an entry is tapped. Login is checked at tap time. The first entry opens the
 * history screen in every case. The other five open MyPublishedActivity with a URL carrying sign
 * or userId and an activityType one less than their position, or, when logged out, start
 * LoginActivity for result 30001 on the host. After any tap the hosting NewMainActivity closes its
 * drawer.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.home.NewMainActivity;
import cn.pelbedex.xczxapp.utils.UserUtils;

public class CenterAdapter extends BaseAdapter {

    /**
     * TITLES and IMGS are parallel by index and must keep the same length; getCount uses
     * TITLES.length while getView reads both arrays at the same position.
     */
    private String[] TITLES = {"看过", "发表", "评论", "点赞", "图库", "圈圈"};
    private int[] IMGS = {R.mipmap.icon_read, R.mipmap.icon_fb, R.mipmap.icon_pl, R.mipmap.icon_dz
            , R.mipmap.icon_tk, R.mipmap.icon_quanquan};
    private Activity activity;
    private LayoutInflater mInflater;
    private String userId = "";
    private boolean isLogin = false;
    private String sign = "";
    private NewMainActivity mainActivity = null;

    public CenterAdapter(Activity context) {
        this.activity = context;
        mInflater = LayoutInflater.from(context);
        // The cast means the adapter has to be built from a NewMainActivity; any other Activity
        // throws ClassCastException here.
        mainActivity = (NewMainActivity) context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int i) {
        return TITLES[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder = null;
        // The row layout is inflated only once per recycled view, and its children are cached in a
        // Holder stored as the view's tag.
        if (view == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.center_adapter_item, null);

            holder.layout = (LinearLayout) view.findViewById(R.id.center_adapter_item_layout);
            holder.iv = (ImageView) view.findViewById(R.id.center_adapter_item_img);
            holder.tvName = (TextView) view.findViewById(R.id.center_adapter_item_title);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // A fresh listener is set on every bind, because a recycled row may now stand for a
        // different position.
        holder.layout.setOnClickListener(new MyOnClickListener(position));
        holder.tvName.setText(TITLES[position]);
        holder.iv.setImageResource(IMGS[position]);

        return view;
    }

    private class Holder {
        private LinearLayout layout;
        private ImageView iv;
        private TextView tvName;
    }

    private class MyOnClickListener implements View.OnClickListener {

        private int position = 0;

        private MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Login state, sign and userId are read at tap time, not at construction, so a login
            // made after the adapter was built is picked up.
            isLogin = UserUtils.isLogin(activity);
            sign = isLogin ? UserUtils.getUserInfo(activity).getSign() : "";
            userId = isLogin ? UserUtils.getUserInfo(activity).getUserId() : "";
            switch (position) {
                case 0:
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    activity.startActivity(intent);
                    break;
                case 1: //发布
                    // Logged-out taps go to LoginActivity for result 30001 on the host activity.
                    // The logged-in branch passes the page URL, the title at this position and
                    // activityType 0.
                    if (isLogin) {
                        Intent intent2 = new Intent(activity, MyPublishedActivity.class);
                        intent2.putExtra("url", "http://app.citynews.example/html/shouye/110029/myDoc.html?sign=" + sign);
                        intent2.putExtra("title", TITLES[position]);
                        intent2.putExtra("activityType", 0);
                        activity.startActivity(intent2);
                    } else {
                        Intent intent2 = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent2, 30001);
                    }

                    break;
                case 2: //评论
                    if (isLogin) {
                        Intent intent3 = new Intent(activity, MyPublishedActivity.class);
                        intent3.putExtra("url", "http://app.citynews.example/html/shouye/110029/MyComment.html?sign=" + sign);
                        intent3.putExtra("title", TITLES[position]);
                        intent3.putExtra("activityType", 1);
                        activity.startActivity(intent3);
                    } else {
                        Intent intent2 = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent2, 30001);
                    }

                    break;
                case 3: //点赞
                    if (isLogin) {
                        Intent intent4 = new Intent(activity, MyPublishedActivity.class);
                        intent4.putExtra("url", "http://app.citynews.example/html/shouye/110029/myzan.html?sign=" + sign);
                        intent4.putExtra("title", TITLES[position]);
                        intent4.putExtra("activityType", 2);
                        activity.startActivity(intent4);
                    } else {
                        Intent intent2 = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent2, 30001);
                    }

                    break;
                case 4: //图库
                    if (isLogin) {
                        Intent intent5 = new Intent(activity, MyPublishedActivity.class);
                        // Unlike the other pages, this URL carries userId instead of sign.
                        intent5.putExtra("url", "http://www.photos.example/xctt/myWork.php?userId=" + userId);
                        intent5.putExtra("title", TITLES[position]);
                        intent5.putExtra("activityType", 3);
                        activity.startActivity(intent5);
                    } else {
                        Intent intent2 = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent2, 30001);
                    }

                    break;
                case 5: // 圈圈
                    if (isLogin) {
                        Intent intent6 = new Intent(activity, MyPublishedActivity.class);
                        intent6.putExtra("url", "https://q.citynews.example/index.php?d=profile&sign=" + sign);
                        intent6.putExtra("title", TITLES[position]);
                        intent6.putExtra("activityType", 4);
                        activity.startActivity(intent6);
                    } else {
                        Intent intent2 = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent2, 30001);
                    }
                    break;
            }

            // The drawer closes after every tap, including those that send the user to log in.
            if (mainActivity != null) {
                mainActivity.closeDrawerLayout();
            }
        }
    }
}
