/*
 * Gson-mapped channel record that accepts several JSON spellings for its name and id, with static
 * helpers that leniently parse one object or an array and return null instead of throwing.
 */
package cn.pelbedex.xczxapp.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class ChannelBean implements Serializable {

    @SerializedName("ChannelId")
    private String channelId = "";
    /**
     * Any of the four keys fills channelName; if a payload has more than one, the last one read
     * wins.
     */
    @SerializedName(value = "ChannelName", alternate = {"CName", "Title", "useralbumtag"})
    private String channelName = "";
    /**
     * ID also fills CID. The -1 defaults remain for ids missing from the JSON, because Gson runs
     * initializers through the implicit constructor.
     */
    @SerializedName(value = "CID", alternate = "ID")
    private int CID = -1;
    @SerializedName("PID")
    private int PID = -1;
    @SerializedName("AID")
    private int AID = -1;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getCID() {
        return CID;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public int getAID() {
        return AID;
    }

    public void setAID(int AID) {
        this.AID = AID;
    }

    public static ChannelBean fromJson(String json) {
        try {
            // A parse failure is printed and yields null, so callers must check the result.
            return new GsonBuilder().setLenient().create().fromJson(json, ChannelBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从一个JSON 数组得到一个java对象列表
     */
    public static List<ChannelBean> fromJson2(String jsonString) {
        try {
            // The anonymous TypeToken keeps the List<ChannelBean> element type, so items come back
            // as ChannelBean rather than generic maps.
            return new GsonBuilder().setLenient().create().fromJson(jsonString, new TypeToken<List<ChannelBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
