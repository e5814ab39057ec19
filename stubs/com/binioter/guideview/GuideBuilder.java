// Stand-in for GuideView's GuideBuilder: collects the target view, look and components of a guide overlay.
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.pelbedex.xczxapp.guideview.Component;

public class GuideBuilder {
    View targetView;
    int enterAnimationId;
    int exitAnimationId;
    int alpha = 255;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<>();

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public GuideBuilder setEnterAnimationId(int id) {
        enterAnimationId = id;
        return this;
    }

    public GuideBuilder setExitAnimationId(int id) {
        exitAnimationId = id;
        return this;
    }

    /** Opacity 0..255 of the dark mask around the target. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    /**
     * The guide keeps this builder itself, so setter calls made after this still change it,
     * whereas the library throws on setters once createGuide has run.
     */
    public Guide createGuide() {
        return new Guide(this);
    }
}
