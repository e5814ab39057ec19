/*
 * Builds state-dependent drawables and color lists in code, from color strings parsed by
 * Color.parseColor, from drawable resource ids, or from image files. Each StateListDrawable and
 * ColorStateList uses the first entry whose states all match the view, so entries are added most
 * specific first and the empty state set comes last as the fallback for every other state.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;

/**
 * Selector工具类
 */
public class SelectorUtils {
    public static void test(Context context) {
        int RoundRadius = 15; // 圆角半径
        int Fillcolor = Color.parseColor("#DFDFE0");
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Fillcolor);
        gd.setCornerRadius(RoundRadius);

        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(Fillcolor);

    }

    public static void test(Context context, String normal, String selected) {

        int idNormal = Color.parseColor(normal);
        int idSelected = Color.parseColor(selected);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(idSelected));
        bg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(idSelected));
        bg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(idSelected));
        bg.addState(new int[]{}, new ColorDrawable(idNormal));

    }

    /**
     * Pressed, focused and selected all show the idPressed drawable, and any other state shows the
     * idNormal one; an id of -1 gives a null drawable for that role, so the view draws nothing in
     * that state.
     */
    public static StateListDrawable newSelector(Context context, int idNormal, int idPressed) {

        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : ContextCompat.getDrawable(context, idNormal);
        Drawable pressed = idPressed == -1 ? null : ContextCompat.getDrawable(context, idPressed);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{android.R.attr.state_focused}, pressed);
        bg.addState(new int[]{android.R.attr.state_selected}, pressed);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Shows a filled oval of the color when pressed, focused or selected, and a rectangle of the
     * same color with a corner radius of 20 px otherwise.
     */
    public static StateListDrawable newSelector(String color) {
        int id = Color.parseColor(color);
        StateListDrawable bg = new StateListDrawable();

        // OvalShape：圆形;RectShape：长方形
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(id);

        GradientDrawable rectf = new GradientDrawable(); // 矩形
        rectf.setColor(id);
        rectf.setCornerRadius(20);// 圆角

        bg.addState(new int[]{android.R.attr.state_pressed}, oval);
        bg.addState(new int[]{android.R.attr.state_focused}, oval);
        bg.addState(new int[]{android.R.attr.state_selected}, oval);
        bg.addState(new int[]{}, rectf);
        return bg;
    }

    // 返回一个圆角矩形Drawable
    public static GradientDrawable getGradientDrawable(String color) {
        // setCornerRadius takes pixels, so this radius covers less physical size on denser
        // screens.
        int RoundRadius = 30; // 圆角半径
        int Fillcolor = Color.parseColor("#2E3135");
        Fillcolor = Color.parseColor(color);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Fillcolor);
        gd.setCornerRadius(RoundRadius);
        return gd;
    }

    // 返回一个圆形Drawable
    public static ShapeDrawable getShapeDrawable(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and this
        // method does not catch it.
        int id = Color.parseColor(color);
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(id);
        return oval;
    }

    /**
     * Unlike newSelector, pressed counts only while the view is enabled; a disabled view matches
     * neither of the first two entries, falls to the empty set and shows normal.
     */
    public static StateListDrawable setSelector(Context context, int idNormal, int idPressed) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);

        //android.R.attr.state_enabled:控件是否可用
        //android.R.attr.state_pressed:是否按下
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    public static StateListDrawable setTabSelector(Context context, String normalPic, String selectedPic) {
        StateListDrawable bg = new StateListDrawable();
        // decodeFile returns null when the path cannot be read or decoded; the BitmapDrawable is
        // still made, but without a bitmap.
        Bitmap normalBitmap = BitmapFactory.decodeFile(normalPic);
        Bitmap selectedBitmap = BitmapFactory.decodeFile(selectedPic);
        Drawable normal = new BitmapDrawable(normalBitmap);
        Drawable pressed = new BitmapDrawable(selectedBitmap);

        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // state_checked is listed so checkable views, such as radio-button tabs, show the selected
        // image while they are checked.
        bg.addState(new int[]{android.R.attr.state_checked}, pressed);
        bg.addState(new int[]{android.R.attr.state_selected}, pressed);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Returns null if either string cannot be parsed, because the exception is caught and only
     * printed.
     */
    public static ColorStateList setColorStateList(String normal, String pressed) {
        ColorStateList colorStateList = null;
        try {
            int idNormal = Color.parseColor(normal);
            int idPressed = Color.parseColor(pressed);
            // colors[i] pairs with states[i]: focused, selected and pressed map to the pressed
            // color, and the empty set maps to the normal color.
            int[] colors = new int[]{idPressed, idPressed, idPressed, idNormal};
            int[][] states = new int[4][];
            states[0] = new int[]{android.R.attr.state_focused};
            states[1] = new int[]{android.R.attr.state_selected};
            states[2] = new int[]{android.R.attr.state_pressed};
            states[3] = new int[]{};
            colorStateList = new ColorStateList(states, colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorStateList;
    }
}
