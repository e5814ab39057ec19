/*
 * Lists personal-center menu entries, each row showing a name, an optional subtitle and an
 * optional icon. Tapping a row opens WebPageActivity with the entry's url, and its name as both
 * title and navigation title. New menu data comes in through updateMenus, which hands it to the
 * base setData and redraws the list.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.holder.CenterHolder;
import cn.pelbedex.xczxapp.activity.web.WebPageActivity;
import cn.pelbedex.xczxapp.bean.MenusBean;
import cn.pelbedex.xczxapp.utils.ImageLoader;

import java.util.List;

/**
 * 个人中心标签Adapter
 */
public class CenterAdapter extends BaseRecyclerAdapter<MenusBean, CenterHolder>
{
    private Context context;

    /**
     * The list must hold MenusBean items, since the base class passes each element to bindItem as
     * a MenusBean.
     */
    public CenterAdapter(Context context, List dataList)
    {
        super(context, dataList);
        this.context = context;
    }

    /**更新标签数据*/
    public void updateMenus(List<MenusBean> menuList)
    {
        setData(menuList);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.my_center_adapter_item;
    }

    @Override
    protected CenterHolder createViewHolder(View view)
    {
        CenterHolder viewHolder = createHolder(view);
        return viewHolder;
    }

    /**实例化holder*/
    protected CenterHolder createHolder(View view)
    {
        CenterHolder menuHolder = new CenterHolder(view);
        return menuHolder;
    }

    @Override
    protected void bindItem(CenterHolder holder, final int position, MenusBean item)
    {
        bindMenuItem(holder, position, item);
    }

    /**绑定标签数据*/
    protected void bindMenuItem(CenterHolder holder, final int position, final MenusBean menu)
    {
        if (menu !=null)
        {
            holder.title.setText(menu.getName());
            // Rows are recycled, so the subtitle is set to an empty string when absent; otherwise
            // a reused row would keep the previous entry's text.
            String leadtitle = menu.getLeadtitle();
            if (!TextUtils.isEmpty(leadtitle)){
                holder.other.setText(leadtitle);
            }else {
                holder.other.setText("");
            }
            String picUrl = menu.getPicUrl();
            // An entry without a picture URL makes the icon INVISIBLE rather than GONE, so the
            // icon still takes its space in the row.
            if (picUrl != null && !TextUtils.isEmpty(picUrl)){
                holder.icon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, picUrl, holder.icon, null);
            }else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            // Name and URL are read from the bound bean when the tap happens; parallaxBack is
            // always false for these pages.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String title = menu.getName();
                    String url = menu.getUrl();
                    Intent intent = new Intent(context, WebPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    bundle.putString("navTitle", title);
                    bundle.putBoolean("parallaxBack",false);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }
}
