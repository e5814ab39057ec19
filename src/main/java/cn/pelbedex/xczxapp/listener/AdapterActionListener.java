package cn.pelbedex.xczxapp.listener;

/**
 * A tap on a picture grid's "add" cell (GridImageAdapter, MagGridAdapter), with its position: the
 * screen opens its picker.
 */
public interface AdapterActionListener {

    void onAddClick(int position);
}
