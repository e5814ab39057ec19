/*
 * Which side of the device a camera faces, back or front.
 */
package cn.pelbedex.xctt.zxing.camera.open;

public enum CameraFacing {

	   BACK,  
	   FRONT  

}
