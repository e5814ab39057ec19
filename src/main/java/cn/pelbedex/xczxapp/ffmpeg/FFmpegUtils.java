/*
 * Builds FFmpeg argument arrays that re-encode a video to H.264 video and AAC audio at a 750k
 * video bitrate, 15 fps and 22050 Hz audio, with faststart set. Each array starts with "ffmpeg",
 * which suits FFmpegNativeBridge.run or runCommand. checkSizeValue snaps a width to a nearby
 * standard size.
 */
package cn.pelbedex.xczxapp.ffmpeg;

public class FFmpegUtils {

    /**
     * typeCommnds selects which options are added. Case 0 uses cropValue as the video filter and
     * sizeValue as the output size. Case 1 is the same but leaves out the 64k audio bitrate. Case
     * 2 keeps the filter and drops the size. Case 3 keeps the size and drops the filter. Any
     * argument the chosen case does not use is ignored.
     */
    public static String[] runCommand(int typeCommnds, String videoPath, String outPath, String cropValue, String sizeValue) {
        // Stays null, and is returned as null, for any typeCommnds other than 0 to 3.
        String cmds[]=null;
        switch (typeCommnds){
            case 0://过滤器 + 尺寸
                cmds =new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-vf",
                        cropValue,
                        "-s",
                        sizeValue,
                        "-b:v",
                        "750k",
                        "-b:a",
                        "64k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        outPath
                };
                break;
            case 1://过滤器 + 尺寸,不设音频码率
                cmds =new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-vf",
                        cropValue,
                        "-s",
                        sizeValue,
                        "-b:v",
                        "750k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        outPath
                };
                break;
            case 2://仅过滤器
                cmds =new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-vf",
                        cropValue,
                        "-b:v",
                        "750k",
                        "-b:a",
                        "64k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        outPath
                };
                break;
            case 3://缩放
                cmds =new String[]{
                        "ffmpeg",
                        "-i",
                        videoPath,
                        "-y",
                        "-c:v",
                        "libx264",
                        "-c:a",
                        "aac",
                        "-s",
                        sizeValue,
                        "-b:v",
                        "750k",
                        "-b:a",
                        "64k",
                        "-r",
                        "15",
                        "-ar",
                        "22050",
                        "-movflags",
                        "faststart",
                        outPath
                };
                break;
        }
        return cmds;
    }
    //取与给定值相差小于100的最接近的标准尺寸,没有则原样返回
    public static int checkSizeValue(int newWidth){
        // Sizes are in ascending order, so ties between two neighbours resolve to the smaller one.
        int sizes[] = new int[] { 180, 240, 270, 320, 360, 405, 480, 540,640, 720, 854, 960, 1280};
        int index =-1;
        // Starting at 100 means a size exactly 100 away is never picked. For example, 1500 is 220
        // from 1280 and is returned unchanged, as is any negative width.
        int currentSub =100;
        for (int i = 0; i <sizes.length ; i++) {
            int cSub =Math.abs(newWidth-sizes[i]);
            // The strict less-than keeps the first equally close size. For 255, both 240 and 270
            // are 15 away, so 240 wins.
            if(cSub<currentSub){
                currentSub =cSub;
                index =i;
            }
        }
        // For example, 700 is 20 from 720 and 60 from 640, so 720 is returned.
        return index>-1?sizes[index]:newWidth;
    }
}
