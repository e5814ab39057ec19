package cn.pelbedex.xczxapp.event;

/**
 * EventBus event: a view/LoadWebView page opened a link in a new WebPageActivity.
 */
public class WebPageEvent {
}
