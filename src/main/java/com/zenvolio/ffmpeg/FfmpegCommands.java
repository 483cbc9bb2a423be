package com.zenvolio.ffmpeg;

/**
 * Builds ffmpeg argument lines (arguments separated by single spaces, as FfmpegExecutor splits
 * them) for the recorders.
 */
public class FfmpegCommands {

    /**
     * Raw I420 frames of width x height to an H.264 elementary stream. mirror flips the picture
     * horizontally (front camera), crf is the x264 quality, hp picks the fastest x264 preset for
     * slow devices. filter, when given, is applied after the flip.
     */
    public static String yuvToH264Command(String inputPath, String outputPath, String filter, int width, int height,
                                          boolean mirror, int crf, boolean hp) {
        StringBuilder sb = new StringBuilder();
        sb.append("-y -f rawvideo -pix_fmt yuv420p -s ").append(width).append('x').append(height);
        sb.append(" -i ").append(inputPath);
        String vf = mirror ? "hflip" : null;
        if (filter != null && filter.length() > 0) {
            vf = vf == null ? filter : vf + "," + filter;
        }
        if (vf != null) {
            sb.append(" -vf ").append(vf);
        }
        sb.append(" -c:v libx264 -preset ").append(hp ? "ultrafast" : "veryfast");
        sb.append(" -crf ").append(crf);
        sb.append(" -f h264 ").append(outputPath);
        return sb.toString();
    }

    /**
     * Joins H.264 elementary streams, played at frameRate, into one mp4 without re-encoding.
     */
    public static String concatH264ToMp4Command(String[] inputPaths, double frameRate, String outputPath) {
        StringBuilder inputs = new StringBuilder("concat:");
        for (int i = 0; i < inputPaths.length; i++) {
            if (i > 0) {
                inputs.append('|');
            }
            inputs.append(inputPaths[i]);
        }
        return "-y -f h264 -r " + frameRate + " -i " + inputs + " -c:v copy -f mp4 " + outputPath;
    }

    /**
     * Puts the audio track of audioPath beside the video track of videoPath, without re-encoding.
     */
    public static String aacMp4ToMp4Command(String audioPath, String videoPath, String outputPath) {
        return "-y -i " + videoPath + " -i " + audioPath
                + " -map 0:v -map 1:a -c copy -shortest -f mp4 " + outputPath;
    }

    /**
     * One live part: the H.264 segment, played at frameRate, with its audio, as an MPEG-TS part.
     */
    public static String buildAudioMuxCommand(String audioPath, String segmentPath, double frameRate,
                                              String outputPath) {
        return "-y -f h264 -r " + frameRate + " -i " + segmentPath + " -i " + audioPath
                + " -map 0:v -map 1:a -c copy -shortest -f mpegts " + outputPath;
    }
}
