package ctrip.business.pic.album.model;

/** Stand-in for the host app's picked video model. */
public class VideoInfo {
    public String videoPath;
}
