/*
 * Stand-in for the native LAME library (lamemp3) behind cn.pelbedex.xczxapp.lame.LameNativeBridge, which the
 * sources don't hold. A Robolectric shadow, registered in robolectric.properties, so it is active wherever the
 * app runs on this host. It loads no library; the version is that of jump3r, the LAME port that
 * lame/MP3Recorder encodes with.
 */
package nativebridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.pelbedex.xczxapp.lame.LameNativeBridge;
import de.sciss.jump3r.mp3.Version;

@Implements(LameNativeBridge.class)
public class ShadowLameNativeBridge {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String getLameVersion() {
        return new Version().getLameVersion();
    }
}
