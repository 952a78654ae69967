package ctrip.android.pkg;

/** Stand-in for the host app's hybrid package model. */
public class PackageModel {
    public String productName;
    public String packageID;
    public String packageType;

    public void setPkgId(String pkgId) {
        packageID = pkgId;
    }

    public String getPkgId() {
        return packageID;
    }
}
