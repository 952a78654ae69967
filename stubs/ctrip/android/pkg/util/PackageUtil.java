package ctrip.android.pkg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ctrip.android.pkg.PackageModel;

/** Stand-in for the host app's hybrid package helper: no packages installed, so every list is empty. */
public class PackageUtil {

    public static ArrayList<PackageModel> getDownloadedFullPackageModels() {
        return new ArrayList<PackageModel>();
    }

    public static ArrayList<PackageModel> getInAppPackagesVersionConfigV2() {
        return new ArrayList<PackageModel>();
    }

    public static Map<String, PackageModel> inAppPackageInfoDict() {
        return new HashMap<String, PackageModel>();
    }
}
