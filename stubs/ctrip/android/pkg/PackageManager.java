package ctrip.android.pkg;

/** Stand-in for the host app's hybrid package manager: no packages installed, so no server model. */
public class PackageManager {

    public static PackageModel packageModelFromServerResponse(String productName) {
        return null;
    }
}
