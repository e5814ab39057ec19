/*
 * Holds the succeed, message and data fields of a server reply, which Gson fills by the
 * SerializedName keys, and can be passed between Android components as a Parcelable. The data
 * field is kept as a plain string rather than a typed object.
 */
package cn.pelbedex.xczxapp.nohttp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HttpEntity implements Parcelable{
    @SerializedName("succeed")
    private boolean succeed;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private String data;

    public HttpEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names. The boolean travels as one byte, and any nonzero byte reads back as true.
     */
    protected HttpEntity(Parcel in) {
        succeed = in.readByte() != 0;
        message = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (succeed ? 1 : 0));
        dest.writeString(message);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<HttpEntity> CREATOR = new Creator<HttpEntity>() {

        @Override
        public HttpEntity createFromParcel(Parcel source) {
            return new HttpEntity(source);
        }

        @Override
        public HttpEntity[] newArray(int size) {
            return new HttpEntity[size];
        }


    };
}
