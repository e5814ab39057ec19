// Stand-in for ConvenientBanner's Holder: the view holder of one banner page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /** Looks up the page's views; runs once, from the constructor. */
    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
