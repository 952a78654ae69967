package ctrip.android.pkg;

import java.util.ArrayList;

/** Stand-in for the host app's hybrid package database: no packages installed, so no download history. */
public class PackageDBUtil {

    public static ArrayList<PackageModel> getAllDownloadedHistoryModelList() {
        return new ArrayList<PackageModel>();
    }
}
