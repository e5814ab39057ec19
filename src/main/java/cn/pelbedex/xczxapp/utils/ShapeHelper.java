/*
 * Builds GradientDrawable backgrounds in code: solid or stroked rectangles with a chosen set of
 * rounded corners, linear or typed gradients, and an equal-cornered rectangle that is either
 * filled or outlined. The corner-based methods turn a CornerType and one radius into an
 * eight-value radii array through buildCornerRadii, then set fill and stroke. Each call returns a
 * new drawable and the shared instance holds no other state, so a caller can change its result
 * without affecting anyone else.
 */
package cn.pelbedex.xczxapp.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 形状管理类
 */
public class ShapeHelper {
    public static ShapeHelper instance;

    /**
     * Creates the instance on the first call, re-checking under the class lock so only one is
     * built.
     */
    public static ShapeHelper getInstance() {
        if (instance == null) {
            synchronized (ShapeHelper.class) {
                if (instance == null)
                    instance = new ShapeHelper();
            }
        }
        return instance;
    }

    /**
     * 创建实色圆角矩形
     *
     * @param cornerType  圆角类型
     * @param cornerRadius  圆角半径
     * @param fillColor 填充颜色值
     * @return GradientDrawable 实色圆角矩形
     */
    public GradientDrawable createSolid(CornerType cornerType, float cornerRadius, int fillColor) {
        // The radius applies only to the corners the type selects, and the others stay square. A
        // null type throws NullPointerException from the switch in buildCornerRadii.
        float[] rids = buildCornerRadii(cornerType, cornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(rids);
        drawable.setColor(fillColor);
        return drawable;
    }

    /**
     * 创建有描边的实色圆角矩形
     *
     * @param cornerType 圆角类型
     * @param cornerRadius 圆角半径
     * @param fillColor 填充颜色值
     * @param strokeColor 描边颜色值
     * @param storkeWidth 描边宽度
     * @return GradientDrawable 实色圆角矩形
     */
    public GradientDrawable createSolidWithStroke(CornerType cornerType, float cornerRadius,
                                                  int fillColor, int strokeColor, int storkeWidth) {
        float[] rids = buildCornerRadii(cornerType, cornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(rids);
        drawable.setColor(fillColor);
        // setStroke takes the width first and the colour second, the reverse of this method's
        // parameter order.
        drawable.setStroke(storkeWidth, strokeColor);
        return drawable;
    }

    /**
     * 线性渐变矩形
     *
     * @param colors 渐变色组
     * @param direction 渐变方向
     * @return 渐变矩形
     */
    @SuppressLint("WrongConstant")
    public GradientDrawable createGradient(int[] colors, GradientDrawable.Orientation direction) {
        GradientDrawable drawable = null;
        try {
            // Any exception from the constructor or setter is printed and null is returned, so
            // callers must null-check. Colours run along direction, e.g. TOP_BOTTOM with {red,
            // blue} goes from red at the top to blue at the bottom.
            drawable = new GradientDrawable(direction, colors);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 指定类型的渐变矩形
     *
     * @param colors 渐变色组
     * @param direction 渐变方向
     * @param gradientType 渐变类型
     * @return 渐变矩形
     */
    @SuppressLint("WrongConstant")
    public GradientDrawable createGradientWithType(int[] colors, GradientDrawable.Orientation direction,
                                                   int gradientType) {
        GradientDrawable drawable = null;
        try {
            drawable = new GradientDrawable(direction, colors);
            // gradientType is passed through unchecked and is expected to be one of
            // GradientDrawable's LINEAR_GRADIENT, RADIAL_GRADIENT or SWEEP_GRADIENT constants.
            drawable.setGradientType(gradientType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 圆角类型(全圆角、四角圆角)
     */
    public enum CornerType {
        /**
         * Every constant has a case in buildCornerRadii; a new constant without one would make
         * that method return null.
         */
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM,
        LEFT, RIGHT, TOP_LEFT_BOTTOM_RIGHT, TOP_RIGHT_BOTTOM_LEFT, TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT
    }

    /**
     * 组建圆角半径数组
     *
     * @param type
     * @param cornerRadius
     * @return
     */
    public float[] buildCornerRadii(CornerType type, float cornerRadius) {
        // The array holds an x and a y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left, as GradientDrawable.setCornerRadii expects. E.g.
        // TOP_RIGHT_BOTTOM_LEFT with radius 8 gives {0,0,8,8,0,0,8,8}.
        float[] rids = null;
        switch (type) {
            case ALL:
                rids = new float[]{
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                break;
            case TOP_LEFT:
                rids = new float[]{
                        cornerRadius, cornerRadius, 0, 0,
                        0, 0, 0, 0};
                break;
            case TOP_RIGHT:
                rids = new float[]{
                        0, 0, cornerRadius, cornerRadius,
                        0, 0, 0, 0};
                break;
            case BOTTOM_RIGHT:
                rids = new float[]{
                        0, 0, 0, 0,
                        cornerRadius, cornerRadius, 0, 0};
                break;
            case BOTTOM_LEFT:
                rids = new float[]{
                        0, 0, 0, 0,
                        0, 0, cornerRadius, cornerRadius};
                break;
            case TOP:
                rids = new float[]{
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        0, 0, 0, 0};
                break;
            case BOTTOM:
                rids = new float[]{
                        0, 0, 0, 0,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                break;
            case LEFT:
                rids = new float[]{
                        cornerRadius, cornerRadius, 0, 0,
                        0, 0, cornerRadius, cornerRadius};
                break;
            case RIGHT:
                rids = new float[]{
                        0, 0, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, 0, 0};
                break;
            case TOP_LEFT_BOTTOM_RIGHT:
                rids = new float[]{
                        cornerRadius, cornerRadius, 0, 0,
                        cornerRadius, cornerRadius, 0, 0};
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                rids = new float[]{
                        0, 0, cornerRadius, cornerRadius,
                        0, 0, cornerRadius, cornerRadius};
                break;
            case TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT:
                // Three rounded corners; only the last pair, bottom-left, stays square.
                rids = new float[]{
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, 0, 0};
                break;
            case TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT:
                rids = new float[]{
                        0, 0, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                break;
        }
        return rids;
    }


    /**
      * 四角等圆角矩形：实心时填充颜色，否则透明并以该颜色描边
      */
    public GradientDrawable createRoundedStroke(int corner,int dayColor,boolean isSolid,int storkeWidth){
        // All eight entries take corner widened to float, e.g. corner 10 gives radius 10.0 on
        // every corner.
        float rids[]=new float[8];
        rids[0] = corner;
        rids[1] = corner;
        rids[2] = corner;
        rids[3] = corner;
        rids[4] = corner;
        rids[5] = corner;
        rids[6] = corner;
        rids[7] = corner;
        GradientDrawable drawable=new GradientDrawable();
        drawable.setCornerRadii(rids);
        drawable.setColor(isSolid?dayColor:Color.TRANSPARENT);
        // Width 0 in the solid case draws no outline, so only the fill shows dayColor.
        drawable.setStroke(isSolid?0:storkeWidth,dayColor);
        return  drawable;

    }


}
