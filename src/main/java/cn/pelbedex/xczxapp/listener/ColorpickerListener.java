package cn.pelbedex.xczxapp.listener;

/**
 * Color picker listener
 */
public interface ColorpickerListener {
	/**
	 * select color 
	 * @param colorCode: selected color
	 */
	public void onClick(String colorCode);

}
