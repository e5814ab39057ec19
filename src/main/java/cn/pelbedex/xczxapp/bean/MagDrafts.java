package cn.pelbedex.xczxapp.bean;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * An unfinished mag circle post kept as JSON at AppConfig.draftPath: its text, its media and the
 * picker's limit at the time.
 */
public class MagDrafts {

    private String content;
    private List<LocalMedia> data;
    private int setSelectMax;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<LocalMedia> getData() {
        return data;
    }

    public void setData(List<LocalMedia> data) {
        this.data = data;
    }

    public int getSetSelectMax() {
        return setSelectMax;
    }

    public void setSetSelectMax(int setSelectMax) {
        this.setSelectMax = setSelectMax;
    }
}
