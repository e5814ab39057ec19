/*
 * Holds the three integer options for the OCR scanning screen, read by Gson from the page's JSON
 * and handed to that screen as a Parcelable. writeToParcel writes enablesearch, ocrtimespan and
 * alertcount in that order, and the Parcel constructor reads them in the same order. Changing one
 * side without the other would shift the values between fields. A key absent from the JSON leaves
 * its field at 0.
 */
package cn.pelbedex.xczxapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 网页openOCR的参数，交给扫描页；键名同旧版配置的ocrConfig
 */
public class OcrEntity implements Parcelable {

    @SerializedName("enablesearch")
    private int enablesearch;
    @SerializedName("ocrtimespan")
    private int ocrtimespan;
    @SerializedName("alertcount")
    private int alertcount;

    public OcrEntity() {
    }

    public int getEnablesearch() {
        return enablesearch;
    }

    public int getOcrtimespan() {
        return ocrtimespan;
    }

    public int getAlertcount() {
        return alertcount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.enablesearch);
        dest.writeInt(this.ocrtimespan);
        dest.writeInt(this.alertcount);
    }

    public OcrEntity(Parcel in) {
        this.enablesearch = in.readInt();
        this.ocrtimespan = in.readInt();
        this.alertcount = in.readInt();
    }

    /**
     * Android finds this field by name when it rebuilds the options on the scanning screen.
     */
    public static final Creator<OcrEntity> CREATOR = new Creator<OcrEntity>() {
        @Override
        public OcrEntity createFromParcel(Parcel source) {
            return new OcrEntity(source);
        }

        @Override
        public OcrEntity[] newArray(int size) {
            return new OcrEntity[size];
        }
    };
}
