/*
 * Gson-mapped OCR settings: a search switch, a time span and an alert count, all stored as ints.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OcrConfig implements Serializable {

    /**
     * Numeric, so a JSON boolean here fails to parse; the value is 0 when the key is absent.
     */
    @SerializedName("enablesearch")
    private int enablesearch;
    /**
     * Only stored; nothing here applies a unit or a range to it.
     */
    @SerializedName("ocrtimespan")
    private int ocrtimespan;
    @SerializedName("alertcount")
    private int alertcount;

    public int getEnablesearch() {
        return enablesearch;
    }

    public void setEnablesearch(int enablesearch) {
        this.enablesearch = enablesearch;
    }

    public int getOcrtimespan() {
        return ocrtimespan;
    }

    public void setOcrtimespan(int ocrtimespan) {
        this.ocrtimespan = ocrtimespan;
    }

    public int getAlertcount() {
        return alertcount;
    }

    public void setAlertcount(int alertcount) {
        this.alertcount = alertcount;
    }
}
