package cn.pelbedex.xczxapp.bean;

/**
 * The G1 config's safedomain entry. WebPageActivity keeps it; none of its values is read.
 */
public class Safedomain implements java.io.Serializable {
}
