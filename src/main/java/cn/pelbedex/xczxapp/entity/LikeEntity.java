package cn.pelbedex.xczxapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 我的点赞，同CommentEntity，文章在article中
 */
public class LikeEntity {

    /**
     * 10 is a short video, which opens the video screen.
     */
    @SerializedName("DocType")
    private int docType;
    @SerializedName("article")
    private ChannelItemEntity channelEntity;

    public int getDocType() {
        return docType;
    }

    public ChannelItemEntity getChannelEntity() {
        return channelEntity;
    }
}
