/*
 * Native entry points to the LAME MP3 encoder, loaded from the lamemp3 library when the class is
 * initialised. init takes the input and output sample rates, channel count, bitrate and quality.
 * encode and flush write into the caller's mp3buf.
 */
package cn.pelbedex.xczxapp.lame;

public class LameNativeBridge {
    //wav转mp3
    public native static void convertmp3(String wav, String mp3);

    public native static String stringFromJNI();
    public native static String getLameVersion();
    public native static void init(int inSampleRate, int numChannels, int outSampleRate, int outBitrate, int quality);
    public native static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);
    public native static int flush(byte[] mp3buf);
    public native static void close();
    static {
        System.loadLibrary("lamemp3");
    }
}
