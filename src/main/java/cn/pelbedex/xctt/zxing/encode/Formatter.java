/*
 * Turns contents into a formatted character sequence, taking a padding count as input.
 */
package cn.pelbedex.xctt.zxing.encode;

interface Formatter {

  CharSequence format(CharSequence contents, int padding);
}
