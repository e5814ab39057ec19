package cn.pelbedex.xczxapp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import nativebridge.ShadowFFmpegNativeBridge;

/**
 * Test-only: supplies the device check code that only the native xctt-lib computes, so a test can use
 * the G2 publish screens behind that check. Named by the test classes (@Config(shadows = ...)); the
 * program itself never passes the check. Video commands still go to the ffmpeg stand-in.
 */
@Implements(FFmpegNativeBridge.class)
public class ShadowCheckCode extends ShadowFFmpegNativeBridge {
    @Implementation
    protected static String getCheckCode(String key) {
        return "test-check-" + key;
    }
}
