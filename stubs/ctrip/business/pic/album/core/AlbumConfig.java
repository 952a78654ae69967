package ctrip.business.pic.album.core;

/** Stand-in for the host app's photo picker settings. */
public class AlbumConfig {

    public enum ViewMode {
        IMG
    }

    private ViewMode viewMode = ViewMode.IMG;
    private int maxCount = 1;

    public AlbumConfig showViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        return this;
    }

    public AlbumConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }
}
