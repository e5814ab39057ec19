/*
 * Extends the player's bottom control bar with a text label and a popup for switching video
 * definitions. setData fills two parallel lists, names and urls, from an ordered map and shows the
 * first name. A tap on the label builds a PopupMenu whose item ids are list indexes. Choosing an
 * entry whose name differs from the label updates the label and passes the matching URL to the
 * listener.
 */
package cn.pelbedex.xczxapp.controller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.ScreenUtils;
import xyz.doikki.videocontroller.component.VodControlView;

/**
 * The player's bottom bar with a definition switch: a label shows the playing definition (the
 * first one given to setData at the start), and a tap on it lists the others; picking one shows
 * it and hands its URL to the OnRateSwitchListener.
 */
public class DefinitionControlView extends VodControlView {

    public interface OnRateSwitchListener {
        void changeSource(String url);
    }

    private final TextView definitionView;
    /**
     * names and urls are parallel: index i of one belongs to index i of the other, and the menu
     * item ids rely on that.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private OnRateSwitchListener listener;

    public DefinitionControlView(@NonNull Context context) {
        super(context);
        definitionView = new TextView(context);
        definitionView.setTextColor(Color.WHITE);
        definitionView.setGravity(Gravity.CENTER);
        int padding = ScreenUtils.dp2px(8f);
        definitionView.setPadding(padding, 0, padding, 0);
        LinearLayout bar = findViewById(xyz.doikki.videocontroller.R.id.bottom_container);
        // Before the full-screen button, the bar's last child.
        bar.addView(definitionView, bar.getChildCount() - 1,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        definitionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefinitions();
            }
        });
    }

    /** Definition name -> video URL, in the order they are offered. */
    public void setData(LinkedHashMap<String, String> videos) {
        // Clearing first makes a second call replace the earlier definitions instead of appending
        // to them.
        names.clear();
        urls.clear();
        for (Map.Entry<String, String> entry : videos.entrySet()) {
            names.add(entry.getKey());
            urls.add(entry.getValue());
        }
        // An empty map leaves the label blank, and a tap then opens an empty menu.
        definitionView.setText(names.isEmpty() ? "" : names.get(0));
    }

    public void setOnRateSwitchListener(OnRateSwitchListener listener) {
        this.listener = listener;
    }

    private void showDefinitions() {
        PopupMenu menu = new PopupMenu(getContext(), definitionView);
        for (int i = 0; i < names.size(); i++) {
            // The item id is the list index, so three definitions get ids 0, 1 and 2, which the
            // click handler uses to look up both name and URL.
            menu.getMenu().add(0, i, i, names.get(i));
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String name = names.get(item.getItemId());
                // Comparing with the shown text skips re-picking the current definition, so the
                // listener is not called for it.
                if (!name.contentEquals(definitionView.getText())) {
                    definitionView.setText(name);
                    if (listener != null) {
                        listener.changeSource(urls.get(item.getItemId()));
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        menu.show();
    }
}
