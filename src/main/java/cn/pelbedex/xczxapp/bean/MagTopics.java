package cn.pelbedex.xczxapp.bean;

/**
 * A topic of the mag circle, offered as a tag that adds " #name# " to the post.
 */
public class MagTopics {

    private String name;

    public String getName() {
        return name;
    }
}
