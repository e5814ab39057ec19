package cn.pelbedex.xczxapp.bean;

import java.util.List;

/**
 * The mag circle (api/circle.php) with its topics.
 */
public class MagCircle {

    private List<MagTopics> topicsList;

    public List<MagTopics> getTopicsList() {
        return topicsList;
    }
}
