package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * The configuration's statistics (spm) entry (ConfigureBean.spm). No screen reads a value of it,
 * so it holds none.
 */
public class SpmBean implements Serializable {
}
