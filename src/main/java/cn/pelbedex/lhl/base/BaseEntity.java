/*
 * Generic response envelope holding an integer code, a count, a message and a typed data payload,
 * with Gson helpers to build it from JSON or write it out as JSON, and a Parcelable
 * implementation. fromJsonList and fromJsonEntity build the parameterized type by hand, so Gson
 * knows the element type despite erasure. fromJson and toJson instead read the type argument from
 * a class's generic superclass.
 */
package cn.pelbedex.lhl.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.internal.b_2;

import reflect.ParameterizedTypeImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import json.JsonField;

public class BaseEntity<T> implements Parcelable {
    @JsonField("code")
    private int code;
    @JsonField("count")
    private int count;
    @JsonField("msg")
    private String msg;
    @JsonField("data")
    private T data;
    public BaseEntity() {}
    /**
     * Resolves the type with getTypeArgument and parses json as that type; any failure, including
     * a superclass without type parameters, is printed and returns null.
     */
    public static BaseEntity fromJson(String json, Class clz) {
        try {
            Type type = getTypeArgument(clz);
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the type BaseEntity<List<clz>>, so Gson fills data with clz instances rather than
     * generic maps; parse errors are not caught and reach the caller.
     */
    public static <T> BaseEntity<List<T>> fromJsonList(String json, Class<T> clz) {
        ParameterizedTypeImpl listType = new ParameterizedTypeImpl(List.class, new Class[]{clz});
        ParameterizedTypeImpl baseResponseType = new ParameterizedTypeImpl(BaseEntity.class, new Type[]{listType});
        Gson gson = new Gson();
        return gson.fromJson(json, baseResponseType);
    }
    /**
     * Works like fromJsonList with the type BaseEntity<clz>; with clz set to User, data becomes a
     * single User.
     */
    public static <T> BaseEntity<T> fromJsonEntity(String json, Class<T> clz) {
        ParameterizedTypeImpl baseResponseType = new ParameterizedTypeImpl(BaseEntity.class, new Class[]{clz});
        Gson gson = new Gson();
        return gson.fromJson(json, baseResponseType);
    }
    /**
     * clz must extend a parameterized type: class X extends Y<Z> yields its first argument, Z. A
     * superclass without type parameters throws. The argument goes through b_2.b before it is
     * returned.
     */
    public static Type getTypeArgument(Class<?> clz) {
        Type superClass = clz.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return b_2.b(parameterized.getActualTypeArguments()[0]);
    }
    public int getCode() {
        return code;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public int getCount() {
        return count;
    }
    public String getMsg() {
        return msg;
    }
    public T getData() {
        return data;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setData(T data) {
        this.data = data;
    }
    /**
     * Serializes this object using the type from getTypeArgument, so clz must have a parameterized
     * superclass, or a RuntimeException is thrown.
     */
    public String toJson(Class<T> clz) {
        Type type = getTypeArgument(clz);
        Gson gson = new Gson();
        return gson.toJson(this, type);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeInt(this.count);
        dest.writeString(this.msg);
        dest.writeParcelable((Parcelable)(this.data), flags);
    }
    public static final Parcelable.Creator<BaseEntity> CREATOR = new Parcelable.Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel source) {
            return new BaseEntity(source);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new BaseEntity[size];
        }
    };
    /**
     * Reads the fields in the order writeToParcel wrote them; data is loaded with BaseEntity's
     * class loader.
     */
    public BaseEntity(Parcel in) {
        this.code = in.readInt();
        this.count = in.readInt();
        this.msg = in.readString();
        this.data = in.readParcelable(BaseEntity.class.getClassLoader());
    }
}
