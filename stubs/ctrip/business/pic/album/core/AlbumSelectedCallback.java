package ctrip.business.pic.album.core;

import java.util.ArrayList;

import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;

/** Stand-in for the host app's photo picker result callback. */
public interface AlbumSelectedCallback {
    void imageSelected(ArrayList<ImagePickerImageInfo> imageInfoArr);

    void imageFilterSelected(ImagePickerImageInfo image, ImagePickerImageInfo orginImage);

    void imageSelectedCancel();

    void videoSelectedRecord();

    void videoSelected(VideoInfo videoInfo);

    void videoSelectedCancel();
}
