package cn.pelbedex.xczxapp;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Test-only: as a device's retriever, gives a frame of a real video file (one of the video's own width
 * and height, as Debian's ffprobe reads them) where the test registered none, so the screens size
 * their compression and save the thumbnail of the video that ffmpeg wrote. Named by the test classes.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowVideoFrame extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame != null || path == null || !new File(path).isFile()) {
            return frame;
        }
        try {
            String[] size = RoboSupport.probe(new File(path)).split(",");
            return size.length < 2 ? null : Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
