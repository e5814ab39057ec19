/*
 * ViewHolder that caches child views by id, so repeated binds skip findViewById. findView checks
 * viewCache first, falls back to searching rootView, and stores the result.
 */
package cn.pelbedex.lhl.base;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LogUtils;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public SparseArray<View> viewCache;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        viewCache = new SparseArray<>();
        // Sets a default item click listener that only logs; a view holds one click listener, so
        // setting another on itemView replaces it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logError("-----------xxxxx-------------------");
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Unchecked cast: asking for the wrong view type throws ClassCastException at the caller. A
     * missing id stores null, so that id is searched again on every call.
     */
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId,view);
        }
        return (T)view;
    }
}
