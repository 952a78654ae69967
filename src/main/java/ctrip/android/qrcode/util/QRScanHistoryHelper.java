/*
 * Keeps a per-user list of scanned codes, newest first, in a serialized file on external storage.
 * Each mutator loads the whole file through readHistory, changes the list in memory and rewrites
 * the full object with Utils.saveObject. The singleton also acts as a one-shot H5 title listener:
 * once registered, the next reported page title is copied onto matching history entries.
 */
package ctrip.android.qrcode.util;

import android.os.Environment;
import android.text.TextUtils;

import ctrip.android.view.h5.view.H5Fragment;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.login.UserInfoViewModel;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描历史记录帮助类
 *
 */
public class QRScanHistoryHelper implements H5Fragment.H5ContainerTitleInterface {

    private static QRScanHistoryHelper instance;
    private static final String TAG = QRScanHistoryHelper.class.getCanonicalName();

    public synchronized static QRScanHistoryHelper getInstance() {
        if (instance == null) {
            instance = new QRScanHistoryHelper();
        }
        return instance;
    }

    private QRScanHistoryHelper() {
    }

    @Override
    public void finishedReadPageTitle(String pageUrl, String webpageTitle) {
        LogUtil.d(TAG, "finishedReadPageTitle--->pageUrl:" + pageUrl + "--->webpageTitle:" + webpageTitle);

        if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(webpageTitle)) {
            this.updateScanTitle(pageUrl, webpageTitle);
        }

        // It is unregistered after the first callback, so only the page opened right after
        // registration updates the history.
        H5Fragment.setH5ContainerTitleInterface(null);
    }

    /**
     * Loads, updates and saves titles; an IOException from the path lookup, such as unmounted
     * storage, is swallowed and the history stays unchanged.
     */
    public void updateScanTitle(String pageUrl, String title) {
        try {
            ScanHistory history = loadHistory();
            if (history != null) {
                boolean isChanged = false;
                for (ScanInfo info : history.list) {
                    if (pageUrl.startsWith(info.qrCode)
                            && !title.equals(info.tile)) {
                        info.tile = title;
                        isChanged = true;
                    }
                }
                // The file is rewritten only when at least one title actually changed.
                if (isChanged) {
                    Utils.saveObject(history, getHistoryFilePath());
                }
            }
        } catch (IOException e) {

        }
    }

    public ScanHistory loadHistory() throws IOException {
        return readHistory(getHistoryFilePath());
    }

    /**
     * Reads the history with a class allowlist, so only ScanHistory, ScanInfo, ArrayList and
     * String may be resolved. Returns null on any failure or when the stored object is not a
     * ScanHistory; a freshly created empty file fails on the stream header, so the first load
     * returns null.
     */
    private static ScanHistory readHistory(String path) {
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!ScanHistory.class.getName().equals(name)
                            && !ScanInfo.class.getName().equals(name)
                            && !ArrayList.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in scan history");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object obj = in.readObject();
            return obj instanceof ScanHistory ? (ScanHistory) obj : null;
        } catch (Exception e) {
            e.printStackTrace();
            // A rejected class or an incompatible serialVersionUID both raise
            // InvalidClassException, and the file is deleted so the next save starts fresh.
            if (e instanceof InvalidClassException) {
                new File(path).delete();
            }
        } finally {
            try {
                // Closing the object stream also closes the file stream; fileIn is closed directly
                // only when the object stream could not be built.
                if (in != null)
                    in.close();
                else if (fileIn != null)
                    fileIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void addScanInfo(ScanInfo info) throws IOException {
        ScanHistory history = loadHistory();
        if (history == null) {
            history = new ScanHistory();
        }
        List<ScanInfo> list = history.list;
        list.add(0, info);
        // After inserting at the front, entries from index 25 on are dropped; with 25 stored
        // entries the new one pushes the oldest out, keeping 25.
        for (int i = 25; i < list.size(); i++) {
            list.remove(i);
        }
        Utils.saveObject(history, getHistoryFilePath());
    }

    public void removeScanInfo(ScanInfo info)  throws IOException {
        ScanHistory history = loadHistory();
        // Matching uses ScanInfo.equals, that is the id; the file is rewritten only if something
        // was removed.
        if (history != null && history.list.remove(info)) {
            Utils.saveObject(history, getHistoryFilePath());
        }
    }

    public void removeScanInfos(List<ScanInfo> list) throws IOException {
        ScanHistory history = loadHistory();
        if (history != null && history.list.removeAll(list)) {
            Utils.saveObject(history, getHistoryFilePath());
        }
    }

    /**
     * Writes an empty list rather than deleting the file, and does nothing if no history could be
     * read.
     */
    public void clearHistory()  throws IOException {
        ScanHistory history = loadHistory();
        if (history != null) {
            history.list.clear();
            Utils.saveObject(history, getHistoryFilePath());
        }
    }

    /**
     * 获取历史记录文件路径，登录用户按用户ID分文件保存
     */
    private String getHistoryFilePath() throws IOException {
        String filePath;
        // External storage must be mounted; otherwise the IOException stops every load and save.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException();
        }

        String dirPath = FileUtil.getExternalDirPath() + "/QRCodeTriC/QRHis";

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        filePath = dirPath + "/QRHis.serl";

        // Logged-in members with a non-empty userID get their own file, for example userID abc
        // uses QRHis/abc.serl; everyone else shares QRHis.serl.
        if (CtripLoginManager.isMemberLogin()) {
            UserInfoViewModel userModel = CtripLoginManager.getUserModel();
            if (userModel != null && !TextUtils.isEmpty(userModel.userID)) {
                filePath = dirPath + "/" + userModel.userID + ".serl";
            }
        }

        file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file.getAbsolutePath();
    }

    public static class ScanHistory implements Serializable {

        private static final long serialVersionUID = 4322907389532855141L;

        public List<ScanInfo> list = new ArrayList<>(40);

    }

    public static class ScanInfo implements Serializable {

        private static final long serialVersionUID = 1973710693900817773L;

        public String id;
        public String qrCode;
        public long datetime;
        public int type;
        public String tile;//页面打开后的标题

        @Override
        public boolean equals(Object o) {
            // Equality is by id only; an entry with a null id equals nothing, not even itself, so
            // remove cannot match it.
            if (null == o || !(o instanceof ScanInfo) || null == id) {
                return false;
            } else {
                return id.equals(((ScanInfo) o).id);
            }
        }

        @Override
        public String toString() {
            return "id:" + id + "--->qrCode:" + qrCode;
        }
    }
}
