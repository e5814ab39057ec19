package cn.pelbedex.xczxapp.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.pelbedex.xczxapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz mono PCM) on its own thread and encodes it to MP3 through the
 * LAME bridge (LameNativeBridge) into &lt;sdcard&gt;/XCZX/&lt;time&gt;.mp3 or the file given to start. Failures go to the handler as
 * message codes: -1 sample rate not supported, -2 the file can't be created, -3 the recorder can't
 * start, -4 reading the microphone failed, -5 encoding failed (also when the LAME library is
 * missing), -6 writing failed, -7 closing the file failed.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

    private volatile boolean recording;
    private String filePath;
    private String targetPath;
    private Handler handler;

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The last recording's file, null before the first start. */
    public String getFilePath() {
        return filePath;
    }

    /** Records into the given file instead of a new one under &lt;sdcard&gt;/XCZX. */
    public void start(String path) {
        targetPath = path;
        start();
    }

    public void start() {
        if (recording) {
            return;
        }
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "MP3Recorder").start();
    }

    /** Ends the recording; the file is complete once the recording thread has flushed it. */
    public void stop() {
        recording = false;
    }

    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer < 0) {
            fail(-1);
            return;
        }
        File file = targetPath != null ? new File(targetPath) : new File(Utils.getSDPath() + "/XCZX", Utils.getCurData() + ".mp3");
        File dir = file.getParentFile();
        FileOutputStream out;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
        } catch (IOException e) {
            fail(-2);
            return;
        }
        filePath = file.getAbsolutePath();
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            close(out);
            fail(-3);
            return;
        }
        short[] pcm = new short[SAMPLE_RATE / 10];
        byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
        int error = 0;
        try {
            LameNativeBridge.init(SAMPLE_RATE, 1, SAMPLE_RATE, 128, 7);
            while (recording && error == 0) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    error = -4;
                } else if (read > 0) {
                    int encoded = LameNativeBridge.encode(pcm, pcm, read, mp3);
                    error = encoded < 0 ? -5 : write(out, mp3, encoded);
                }
            }
            if (error == 0) {
                error = write(out, mp3, LameNativeBridge.flush(mp3));
            }
            LameNativeBridge.close();
        } catch (LinkageError e) {
            error = -5;
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
        if (!close(out) && error == 0) {
            error = -7;
        }
        if (error != 0) {
            fail(error);
        }
    }

    private static int write(FileOutputStream out, byte[] data, int length) {
        try {
            out.write(data, 0, Math.max(0, length));
            return 0;
        } catch (IOException e) {
            return -6;
        }
    }

    private static boolean close(FileOutputStream out) {
        try {
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void fail(int code) {
        recording = false;
        if (handler != null) {
            handler.sendEmptyMessage(code);
        }
    }
}
