package cn.pelbedex.xczxapp.event;

/**
 * Posted on EventBus when a publish screen has saved a post.
 */
public class PublishSuccessEvent {
}
