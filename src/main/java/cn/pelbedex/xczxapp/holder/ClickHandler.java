package cn.pelbedex.xczxapp.holder;

import cn.pelbedex.xczxapp.listener.ClickListener;

/**
 * The row click listener of the holders: ClickListener under the name they use, so a row gets
 * the same click handling as the adapters' listeners.
 */
public abstract class ClickHandler extends ClickListener {
}
