package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * An access entry of the configuration (ConfigureBean.accessList). No screen reads a value of it,
 * so it holds none.
 */
public class AccessBean implements Serializable {
}
