package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * One account endpoint of the configuration (ConfigureBean.loginApi, registerApi, …). No screen
 * reads a value of it, so it holds none.
 */
public class UcenterApiBean implements Serializable {
}
