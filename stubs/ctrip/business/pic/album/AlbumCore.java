package ctrip.business.pic.album;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumSelectedCallback;
import ctrip.business.pic.album.model.ImagePickerImageInfo;

/** Stand-in for the host app's photo picker: picks the newest image in the public Pictures folder, no UI. */
public class AlbumCore {
    public static AlbumCore create(AlbumConfig config) {
        return new AlbumCore();
    }

    public void start(Activity activity, AlbumSelectedCallback callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                boolean image = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
                if (image && file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        Log.i("AlbumCore", "picked " + newest);
        if (newest == null) {
            callback.imageSelectedCancel();
            return;
        }
        ImagePickerImageInfo info = new ImagePickerImageInfo();
        info.imagePath = newest.getAbsolutePath();
        ArrayList<ImagePickerImageInfo> list = new ArrayList<ImagePickerImageInfo>();
        list.add(info);
        callback.imageSelected(list);
    }
}
