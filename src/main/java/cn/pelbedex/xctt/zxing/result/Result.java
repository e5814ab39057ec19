package cn.pelbedex.xctt.zxing.result;

import java.io.Serializable;

/**
 * Serializable base class of the scan result types.
 */
class Result implements Serializable {
}
