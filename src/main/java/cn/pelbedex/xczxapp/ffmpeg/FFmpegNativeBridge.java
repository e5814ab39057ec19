/*
 * Runs FFmpeg commands through native code. run stores the progress listener in a static field,
 * then calls the native ffmpegExec while holding the class lock, so only one command runs at a
 * time. Native progress reports arrive through onProgress, which passes them to that listener. The
 * static block loads the native libraries when the class is initialised.
 */
package cn.pelbedex.xczxapp.ffmpeg;

public class FFmpegNativeBridge {
    private static FFmpegProgressListener listener;

    public static void onProgress(int second){
        // Negative seconds are dropped, and so is any call made before run has set a listener.
        if(listener!=null&&second>=0){
            listener.onProgress(second);
        }
    }
    /**
     * Runs with debug off and does not change the listener, so progress still goes to whatever
     * listener an earlier run set.
     */
    public static int runCommand(String s[]){
        synchronized (FFmpegNativeBridge.class){
            int result =  ffmpegExec(false,s);
            return  result;
        }

    }
    public static int run(boolean isDebug,String s[],FFmpegProgressListener callBack){
        listener =callBack;
        synchronized (FFmpegNativeBridge.class){
            int result =ffmpegExec(isDebug,s);
            return result;
        }
    }
    public static native int   ffmpegExec(boolean isDebug ,String s[]);


    public native static String stringFromJNI();

    /** The device check code for a key (in the native library xctt-lib, which the sources do not hold). */
    public native static String getCheckCode(String key);
    static {
        System.loadLibrary("xctt-lib");
        System.loadLibrary("avcodec");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
    }
}
