/*
 * Resolves resource ids at runtime from a name and a resource type in the app's own package, using
 * Resources.getIdentifier, which returns 0 when no resource of that type and name exists.
 * Styleable entries are not resources, so two methods read them by reflection from the generated
 * R$styleable class of the package instead. The type strings match Android's resource folder
 * names, so each getter only differs in the type it passes.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 根据名字获取res中的资源
 */

public class ResourceUtils {
    /**
     * Returns 0 when no "anim" resource named name exists. The same rule holds for every
     * getIdentifier-based getter here. Each call is a name lookup, so callers that repeat it can
     * cache the result.
     */
    public static int getAnimResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim",context.getPackageName());
    }

    public static int getAnimatorResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "animator",context.getPackageName());
    }

    public static int getAttrResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr",context.getPackageName());
    }

    public static int getBoolResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "bool",context.getPackageName());
    }

    public static int getColorResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",context.getPackageName());
    }

    public static int getDimenResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen",context.getPackageName());
    }

    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",context.getPackageName());
    }

    public static int getIdResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",context.getPackageName());

    }

    public static int getIntegerResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "integer",context.getPackageName());
    }

    public static int getInterpolatorResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "interpolator",context.getPackageName());
    }

    public static int getLayoutResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",context.getPackageName());
    }

    public static int getMipmapResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap",context.getPackageName());
    }

    public static int getPluralsResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "plurals",context.getPackageName());
    }

    /**
     * Scans the public fields of <package>.R$styleable for one named name and returns it as an
     * int[] of attribute ids, for example the array for a declare-styleable block. It returns null
     * when the class or field is absent or on any error. Passing the name of an index field yields
     * an Integer, whose cast to int[] throws and also ends in null.
     */
    public static final int[] getStyleableArray(Context context, String name){
        Class<?> cls;
        try {
            cls = Class.forName(context.getPackageName()+".R$styleable");
            Field[] fields = cls.getFields();
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }
        }
        catch (Throwable e) {
        }
        return null;
    }

    public static int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",context.getPackageName());
    }

    public static int getStyleResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",context.getPackageName());
    }

    /**
     * Reads an int index field of R$styleable, i.e. an attribute's position within its styleable
     * array. It returns 0 on any failure, including when name refers to an array field, so 0 is
     * the result both for failure and for an attribute at index 0.
     */
    public static int getStyleableResId(Context context, String name) {
        try {
            Field f = Class.forName(context.getPackageName()+".R$styleable").getField(name);
            return f.getInt(null);
        }
        catch (Throwable e) {
        }
        return 0;
    }

    public static int getXmlResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "xml",context.getPackageName());
    }

}
