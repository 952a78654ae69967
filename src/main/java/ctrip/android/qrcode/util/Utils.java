/*
 * Small helpers for the QR module: a coarse network classification, and Java serialization of one
 * object to and from a file path. Each failure is printed and reported through the return value
 * rather than thrown.
 */
package ctrip.android.qrcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * QRCode工具类
 */
public class Utils {

    /**
     * 获取终端网络状态
     *
     * @param context
     * @return 网络类型：无网络连接、移动网络、wifi或未知网络
     */
    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one reported unavailable, counts as NOTHING before the type is
        // looked at.
        if (netInfo == null || !netInfo.isAvailable()) {
            // 未连接网络
            return NetworkState.NOTHING;
        } else {
            // 已连接网络
            int type = netInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // 为移动网络
                return NetworkState.MOBILE;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                // 为wifi
                return NetworkState.WIFI;
            } else {
                // Any other connection type, such as Ethernet or Bluetooth, maps to UNKNOW.
                return NetworkState.UNKNOW;
            }
        }
    }

    /**
     * 网络类型
     *
     */
    public enum NetworkState {

        NOTHING,//无网络连接
        MOBILE,//移动网络
        WIFI,//wifi
        UNKNOW//未知网络

    }

    /**
     * Overwrites the file at path and returns true only after the object was written and flushed;
     * errors while closing are ignored.
     */
    public static boolean saveObject(Serializable obj, String path) {
        boolean ret = false;
        ObjectOutput out = null;

        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
            out.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

        return ret;
    }

    /**
     * Returns the stored object, or null on any failure such as a missing or empty file.
     */
    public static Serializable loadObject(String path) {
        Serializable ret = null;
        ObjectInput in = null;
        FileInputStream fileIn = null;

        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            ret = (Serializable) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();

            // Stored data no longer matches the class, delete the file
            if(e instanceof InvalidClassException){
                new File(path).delete(); 
            }
        } finally {
            try {
                // Closing the object stream closes the file too; fileIn is closed on its own only
                // if the object stream was never created.
                if (in != null)
                    in.close();
                else if (fileIn != null)
                    fileIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
