package cn.pelbedex.xczxapp.bean;

/**
 * 问政浏览历史 (db/WzHistoryDao).
 */
public class WzHistory extends HistoryItem {
}
