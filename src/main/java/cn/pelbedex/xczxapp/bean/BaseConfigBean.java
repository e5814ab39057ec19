/*
 * Gson maps ver, author and client into private strings; with no accessors, only reflection can
 * read them.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseConfigBean implements Serializable {

    @SerializedName("ver")
    private String ver;
    @SerializedName("author")
    private String author;
    @SerializedName("client")
    private String client;

}
