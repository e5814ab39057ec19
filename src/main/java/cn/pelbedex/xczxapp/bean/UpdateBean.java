/*
 * Carries one update-check result read from JSON by Gson, and toEntity copies it into the
 * UpdateEntity form.
 */
package cn.pelbedex.xczxapp.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import cn.pelbedex.xczxapp.entity.UpdateEntity;

public class UpdateBean implements Serializable {

    /**
     * The JSON key "ver" fills the field named key, and toEntity passes it on through setKey.
     */
    @SerializedName("ver")
    private String key;
    @SerializedName("clientver")
    private String clientver;
    @SerializedName("force")
    private int force;
    @SerializedName("rsm")
    private String rsm;
    @SerializedName("remark")
    private String remark;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClientver() {
        return clientver;
    }

    public void setClientver(String clientver) {
        this.clientver = clientver;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getRsm() {
        return rsm;
    }

    public void setRsm(String rsm) {
        this.rsm = rsm;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Reads three strings from the Parcel in the order clientver, rsm, remark, which must be the
     * order they were written in. Here key stays null and force stays 0.
     */
    protected UpdateBean(Parcel in) {
        clientver = in.readString();
        rsm = in.readString();
        remark = in.readString();
    }

    /** The same entry as the update dialog takes it. */
    public UpdateEntity toEntity() {
        // Each call builds a new UpdateEntity from all five fields, so later changes to the entity
        // leave this bean as it was.
        UpdateEntity entity = new UpdateEntity();
        entity.setKey(key);
        entity.setClientver(clientver);
        entity.setForce(force);
        entity.setRsm(rsm);
        entity.setRemark(remark);
        return entity;
    }
}
