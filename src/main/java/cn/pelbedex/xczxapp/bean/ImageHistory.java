package cn.pelbedex.xczxapp.bean;

/**
 * 图库浏览历史 (db/ImageHistoryDao).
 */
public class ImageHistory extends HistoryItem {
}
