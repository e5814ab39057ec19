package cn.pelbedex.xczxapp.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.pelbedex.xczxapp.utils.Utils;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz mono PCM) on its own thread and encodes it to MP3 into
 * &lt;sdcard&gt;/XCZX/&lt;time&gt;.mp3 or the file given to start. The LAME bridge (LameNativeBridge) needs the native library lamemp3,
 * which is not there; the encoding is handed on to jump3r, LAME in plain Java, wired as its own
 * LameEncoder wires it (that class itself needs javax.sound, which Android lacks). Failures go to the
 * handler as message codes: -1 sample rate not supported, -2 the file can't be created, -3 the
 * recorder can't start, -4 reading the microphone failed, -5 encoding failed, -6 writing failed,
 * -7 closing the file failed.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

    private volatile boolean recording;
    private volatile Thread worker;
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
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "MP3Recorder");
        worker = thread;
        thread.start();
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
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            close(out);
            fail(-3);
            return;
        }
        short[] pcm = new short[SAMPLE_RATE / 10];
        int[] samples = new int[pcm.length];
        byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
        int error = 0;
        try {
            Lame lame = new Lame();
            LameGlobalFlags flags = init(lame, SAMPLE_RATE, 128, 7);
            while (recording && worker == Thread.currentThread() && error == 0) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    error = -4;
                } else if (read > 0) {
                    // LAME's int input is full scale: a 16-bit sample goes to the top half.
                    for (int i = 0; i < read; i++) {
                        samples[i] = pcm[i] << 16;
                    }
                    int encoded = lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length);
                    error = encoded < 0 ? -5 : write(out, mp3, encoded);
                }
            }
            if (error == 0) {
                error = write(out, mp3, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
            }
            lame.lame_close(flags);
        } catch (RuntimeException | LinkageError e) {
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

    /** Joins jump3r's modules as its LameEncoder does and sets up mono CBR at the given rate, kbit/s and quality. */
    private static LameGlobalFlags init(Lame lame, int sampleRate, int kbps, int quality) {
        GetAudio audio = new GetAudio();
        GainAnalysis gain = new GainAnalysis();
        BitStream bits = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePvt = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        Parse parse = new Parse();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(gain, bits, presets, quantizePvt, quantize, vbrTag, version, id3, mpg);
        bits.setModules(gain, mpg, version, vbrTag);
        id3.setModules(bits, version);
        presets.setModules(lame);
        quantize.setModules(bits, reservoir, quantizePvt, takehiro);
        quantizePvt.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bits);
        takehiro.setModules(quantizePvt);
        vbrTag.setModules(lame, bits, version);
        audio.setModules(parse, mpg);
        parse.setModules(version, id3, presets);
        mpg.setModules(intf, common);
        intf.setModules(vbrTag, common);
        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = sampleRate;
        flags.out_samplerate = sampleRate;
        flags.mode = MPEGMode.MONO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = kbps;
        flags.quality = quality;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        flags.findReplayGain = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IllegalStateException("LAME parameters");
        }
        return flags;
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
