/*
 * Drives the home drawer's settings-style list, where each MenusBean's type picks both how the row
 * looks and what a tap does. Type 0 rows are web links, and type 1 is a toggle whose view goes to
 * an outside callback. Type 2 shows the cache size and offers to clear it; type 3 shows the
 * version name and starts a version check. Clearing runs on a background thread that wipes the
 * cache folder and trims three history stores. It then posts to a Handler, which redraws the list
 * so the new cache size appears.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.activity.MainActivity;
import cn.pelbedex.xczxapp.activity.holder.HomeListHolder;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.bean.MenusBean;
import cn.pelbedex.xczxapp.listener.ImageToggleListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.db.MSDaoUtils;
import cn.pelbedex.xczxapp.db.STDaoUtils;
import cn.pelbedex.xczxapp.db.XWDaoUtils;
import cn.pelbedex.xczxapp.utils.CacheCleaner;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.view.TipDialog;
import app.util.LogUtils;
import app.util.StringUtils;

import java.util.List;

/**
 * 首页侧拉列表Adapter
 */
public class HomeListAdapter extends BaseRecyclerAdapter<MenusBean, HomeListHolder>
{
    private TipDialog tipDialog;
    private Activity activity;
    private XWDaoUtils xwDao;
    private MSDaoUtils msDao;
    private STDaoUtils stDao;
    private ImageToggleListener viewCallback;
    private MainActivity mainActivity;

    public HomeListAdapter(Activity activity, List<MenusBean> menuList)
    {
        super(activity, menuList);
        this.activity = activity;
        // tipClickListener is set by a field initializer, which runs before this constructor body,
        // so it already exists when tipDialog is built.
        tipDialog = new TipDialog(activity, tipClickListener);
        xwDao = new XWDaoUtils(activity);
        msDao = new MSDaoUtils(activity);
        stDao = new STDaoUtils(activity);
        // mainActivity stays null for other hosts, so closing the left layout and checking the
        // version are skipped there.
        if (activity instanceof MainActivity){
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_list_adapter_item;
    }

    @Override
    protected HomeListHolder createViewHolder(View view)
    {
        return createHolder(view);
    }

    /**更新标签数据*/
    public void updateMenus(List<MenusBean> menuList){
        setData(menuList);
    }

    /**实例化holder*/
    protected HomeListHolder createHolder(View view)
    {
        return new HomeListHolder(view);
    }

    @Override
    protected void bindItem(HomeListHolder holder, final int position, MenusBean item)
    {
        bindListItem(holder, position, item);
    }

    /**绑定数据*/
    protected void bindListItem(HomeListHolder holder, final int position, MenusBean item)
    {
        int menuType = item.getType();
        holder.title.setText(item.getName());
        // Each case sets the visibility of check and leadTitle itself because recycled rows can
        // switch between types.
        switch (menuType)
        {
            case 0:
                holder.check.setVisibility(View.GONE);
                holder.leadTitle.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, item.getPicUrl(), holder.icon, null);
                holder.leadTitle.setText(item.getLeadtitle());
                break;
            case 1:
                holder.check.setVisibility(View.VISIBLE);
                holder.leadTitle.setVisibility(View.GONE);
                holder.icon.setImageResource(item.getIconId());
                if (viewCallback != null){
                    // The callback gets the check view each time a type 1 row is bound, so it can
                    // be called again as rows are rebound.
                    viewCallback.onToggleViewCreated(holder.check);
                }
                break;
            case 2: //清理缓存
                holder.check.setVisibility(View.GONE);
                holder.leadTitle.setVisibility(View.VISIBLE);
                // Cache size is read on every bind; after clearing, the handler's
                // notifyDataSetChanged relies on this to show the new size.
                String cacheSize = CacheCleaner.getCacheSize(activity);
                holder.leadTitle.setText(cacheSize);
                holder.icon.setImageResource(item.getIconId());
                break;
            case 3: //版本更新
                holder.check.setVisibility(View.GONE);
                holder.leadTitle.setVisibility(View.VISIBLE);
                String versionName = StringUtils.getVersionName(activity);
                holder.leadTitle.setText(versionName);
                holder.icon.setImageResource(item.getIconId());
                break;
        }
        // A new listener on each bind captures this row's bean and position.
        holder.layout.setOnClickListener(new ItemClickListener(item, position));
    }

    private class ItemClickListener implements View.OnClickListener
    {
        private MenusBean menu;
        private int position, menuType;

        public ItemClickListener(MenusBean menu, int position) {
            this.menu = menu;
            this.position = position;
            // The type is read once when the listener is made, so the tap action follows the type
            // the bean had at bind time.
            this.menuType = menu.getType();
        }

        @Override
        public void onClick(View v)
        {
            switch (menuType)
            {
                case 0:
                    // The left layout is closed before the web page starts, when the host is
                    // MainActivity.
                    if (mainActivity != null) {
                        mainActivity.closeLeftLayout();
                    }
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", menu.getName());
                    bundle.putString("url", menu.getUrl());
                    bundle.putInt("shareFlag", 0);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;
                case 1: //推送
                    LogUtils.log("------点击的推送--------");
                    break;
                case 2: //清理缓存
                    LogUtils.log("------点击的清理缓存--------");
                    showClearCacheDialog();
                    break;
                case 3: //版本更新
                    LogUtils.log("------点击的版本更新--------");
                    if (mainActivity != null){
                        mainActivity.checkVersion(true);
                    }
                    break;
            }
        }
    }

    /**
     * 缓存清理提示dialog
     */
    private void showClearCacheDialog()
    {
        if (tipDialog != null)
        {
            tipDialog.showDialog();
            tipDialog.setTitle("确定删除？");
            tipDialog.setContent("您确定删除所有的缓存吗?");
            tipDialog.setContentSize(25);
        }
    }

    private DialogClickListener tipClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View view, int viewId)
        {
            // The dialog is dismissed for both buttons before the chosen action runs.
            tipDialog.dismissDialog();
            switch (view.getId())
            {
                case R.id.dialog_tip_ok:
                    // File and database work runs off the main thread, and the list refresh comes
                    // back through refreshHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            String cacheDir = AppConfig.getInstance().cachePath;
                            CacheCleaner.clearCache(activity,cacheDir); //清理缓存

                            // Each of the three DAOs is called with the same argument to trim its
                            // history.
                            if (xwDao != null){ //清除要闻
                                xwDao.delectHistory(100);
                            }
                            if (msDao != null){ //清除民生
                                msDao.delectHistory(100);
                            }
                            if (stDao != null){ //清除视听
                                stDao.delectHistory(100);
                            }
                            // The message only wakes the handler, which does not read its what
                            // value.
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }).start();
                    break;
                case R.id.dialog_tip_cancel:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };

    public void setViewCallback(ImageToggleListener action)
    {
        this.viewCallback = action;
    }
}
