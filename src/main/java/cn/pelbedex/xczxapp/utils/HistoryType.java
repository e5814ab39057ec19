package cn.pelbedex.xczxapp.utils;

/**
 * Declaration order fixes ordinal(), so reordering changes any value based on ordinals.
 */
public enum HistoryType {

	TYPE_NEWS,// 新闻
	TYPE_WZ,// 问政
	TYPE_IMAGE// 图集

}
