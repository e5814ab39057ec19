/*
 * Builds view backgrounds and tints from GradientDrawable shapes and StateListDrawable selectors,
 * and styles TextViews with matching text colours. The selector helpers end in
 * createStateListDrawable, which takes its drawables in (pressed, normal) order and adds a grey
 * rounded shape for the remaining states. Solid shapes come from createRectDrawable and bordered
 * ones from createStrokeShape. Overloads without explicit colours draw them from
 * ColorUtils.randomColor, so each call can differ. The TextView helpers pair a selector with
 * ColorUtils.createColorStateList so text and background swap colours when pressed.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * drawable相关工具类
 */
public class DrawableUtils {

    /**
     * thrown to indicate that the code has incorrectly attempted to create an instance of a class.
     */
    public DrawableUtils() {
        // Throwing here keeps the public constructor from ever producing an instance.
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * 使用颜色染色drawable
     */
    public static Drawable tintDrawable(Drawable drawable, int tintColor) {

        // wrap returns a drawable that DrawableCompat can tint on every API level, and it may be a
        // wrapper around the argument. Callers should display the returned object.
        Drawable result = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(result, tintColor);

        return result;
    }


    /**
     * 新建一个默认圆角(corner=10)的Selector背景
     */
    public static StateListDrawable createDefaultSelector() {
        return createSelectorWithRadius(10);
    }


    /**
     * 新建一个有圆角(corner=?)的随机色Selector背景
     */
    public static StateListDrawable createSelectorWithRadius(int corner) {
        int color = ColorUtils.randomColor();
        return createSelectorWithColor(corner, color);
    }


    /**
     * 新建一个有圆角(corner=?)纯色的Selector背景
     */
    public static StateListDrawable createSelectorWithColor(int corner, int color) {
        // The given color shows while enabled and the darkened color while pressed.
        return createSelectorWithColors(corner, color, ColorUtils.darken(color));
    }


    /**
     * 新建一个自定义颜色和圆角的Selector背景
     */
    public static StateListDrawable createSelectorWithColors(int corner, int normalColor, int pressedColor) {

        Drawable normal = createRectDrawable(corner, normalColor);
        Drawable pressed = createRectDrawable(corner, pressedColor);

        return createStateListDrawable(pressed, normal);
    }


    /**
     * 新建一个默认圆角(corner=10)随机色的的Selector背景
     */
    public static StateListDrawable createRandomSelector() {
        return createRandomSelectorWithRadius(10);
    }


    /**
     * 新建一个含圆角(corner=radius)随机色的Selector背景
     */
    public static StateListDrawable createRandomSelectorWithRadius(int corner) {

        // The pressed and normal colours are drawn independently, so pressed is not a darker shade
        // of normal as it is in createSelectorWithColor.
        int colorPressed = ColorUtils.randomColor();
        int colorNormal = ColorUtils.randomColor();

        return createSelectorWithColors(corner, colorNormal, colorPressed);
    }


    /**
     * 新建一个纯色的图形
     */
    public static GradientDrawable createRectDrawable(int corner, int color) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius is in pixels and applies to all four corners.
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setColor(color);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        return gradientDrawable;
    }


    /**
     * 新建一个带边框(宽度=strokeWidth,填充色=fillColor,边框色=pressedColor)的选择器背景
     */
    public static StateListDrawable createStrokeSelector(int corner, int strokeWidth, int fillColor, int pressedColor) {

        Drawable normal = createStrokeShape(corner, fillColor, pressedColor, strokeWidth);
        // Arguments follow createStateListDrawable's (pressed, normal) order. The shape with
        // fillColor inside a pressedColor border shows while pressed, and the solid pressedColor
        // rectangle shows while enabled and not pressed.
        Drawable pressed = createRectDrawable(corner, pressedColor);

        return createStateListDrawable(normal, pressed);
    }


    /**
     * 根据传入的背景创建一个按钮背景选择器
     */
    public static StateListDrawable createStateListDrawable(Drawable pressed, Drawable normal) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed set must come
        // before the plain enabled one. The empty set, added last, catches disabled views with a
        // grey shape of fixed corner 10.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        Drawable disabled = createRectDrawable(10, Color.GRAY);
        stateListDrawable.addState(new int[]{}, disabled);

        return stateListDrawable;
    }


    /**
     * 新建一个默认圆角(corner=10)边框宽度为4的随机色的空心按钮背景Selector
     */
    public static StateListDrawable createDefaultStrokeSelector() {
        // With a transparent fill, the idle look is only the 4-pixel border in the random colour,
        // and pressing fills the shape with that colour.
        return createOutlineSelector(10, 4, ColorUtils.randomColor(), Color.TRANSPARENT);
    }


    /**
     * 新建一个边框背景图形（边框宽度=strokeWidth, 边框颜色=strokeColor， 背景填充=solidcolor）
     */
    public static GradientDrawable createStrokeShape(int corner, int solidColor, int strokeColor, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        return gradientDrawable;
    }

    /**
     * 根据传入的颜色和指定半径创建一个空心按钮背景
     *
     * @param corner       圆角半径
     * @param strokeWidth  边框宽度
     * @param normalColor  边框颜色及按下状态的填充色
     * @param pressedColor 正常状态下的填充色
     * @return 返回一个空心按钮背景Selector
     */
    public static StateListDrawable createOutlineSelector(int corner, int strokeWidth, int normalColor, int pressedColor) {

        Drawable normal = createRectDrawable(corner, normalColor);
        Drawable pressed = createStrokeShape(corner, pressedColor, normalColor, strokeWidth);

        // Local names run opposite to the slots they fill: normal goes into the pressed slot. So
        // the solid normalColor shape shows while pressed, and the bordered shape filled with
        // pressedColor shows otherwise, as the parameter notes describe.
        return createStateListDrawable(normal, pressed);
    }


    /**
     * 获取指定颜色的drawable(使用兼容库着色)
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {

        Drawable myDrawable = ContextCompat.getDrawable(context, drawableId);
        // mutate gives the wrapped drawable its own state, so the tint list does not carry over to
        // other drawables loaded from the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(myDrawable).mutate();
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, colorId);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);

        return wrappedDrawable;
    }


    /**
     * 文字加粗并添加随机颜色边框
     */
    public static void applyStrikeStyle(TextView textView) {
        applyStrikeStyleWithColor(textView, 6, 10);
    }


    /**
     * 文字加粗并添加随机颜色边框
     */
    public static void applyStrikeStyleWithColor(TextView textView, int strokeWidth, int corner) {

        int randomColor = ColorUtils.randomColor();

        applyStrikeStyleWithAll(textView, strokeWidth, corner, randomColor);
    }


    /**
     * 文字加粗并添加指定颜色边框
     */
    public static void applyStrikeStyleWithAll(TextView textView, int strokeWidth, int corner, int borderColor) {

        // With a white fill, the idle TextView shows white text on a solid borderColor shape.
        // Pressing switches to borderColor text on a white shape with a borderColor border, and a
        // disabled view gets white text on grey.
        Drawable drawable = createStrokeSelector(corner, strokeWidth, Color.WHITE, borderColor);
        textView.setBackgroundDrawable(drawable);

        textView.setTextColor(ColorUtils.createColorStateList(borderColor, Color.WHITE));
        // Fake bold is added to the existing paint flags, so flags set earlier are kept.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
    }


    /**
     * 添加轮廓句柄
     */
    public static void applyOutlineStyle(TextView textView) {
        applyOutlineStyleWithRadius(textView, 6, 10);
    }

    /**
     * 添加轮廓句柄
     */
    public static void applyOutlineStyleWithColor(TextView textView, int borderColor) {
        applyOutlineStyleWithAll(textView, 6, 10, borderColor);
    }


    /**
     * 添加轮廓句柄
     */
    public static void applyOutlineStyleWithRadius(TextView textView, int strokeWidth, int corner) {

        int textColor = ColorUtils.randomColor();

        applyOutlineStyleWithAll(textView, strokeWidth, corner, textColor);
    }


    /**
     * 添加轮廓句柄
     */
    public static void applyOutlineStyleWithAll(TextView textView, int strokeWidth, int corner, int textColor) {

        // Idle, the view shows textColor text on a white shape bordered in textColor; pressed, it
        // shows white text on a solid textColor shape.
        Drawable drawable = createOutlineSelector(corner, strokeWidth, textColor, Color.WHITE);
        textView.setBackgroundDrawable(drawable);

        textView.setTextColor(ColorUtils.createColorStateList(Color.WHITE, textColor));
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
    }

}
