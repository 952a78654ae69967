package ctrip.business.pic.album.model;

/** Stand-in for the host app's picked image model. */
public class ImagePickerImageInfo {
    public String imagePath;
}
