package cn.pelbedex.xczxapp.bean;

/**
 * 新闻浏览历史 (db/NewsHistoryDao).
 */
public class NewsHistory extends HistoryItem {
}
