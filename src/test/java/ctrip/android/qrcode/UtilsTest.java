/*
 * Robolectric tests for the module's utilities. They check how UriUtis.parseUriType classifies
 * scanned text, how Utils.getNetworkState reads the active network, and how Utils.saveObject and
 * loadObject behave on success, on an empty file and on a path that cannot be created.
 */
package ctrip.android.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import ctrip.android.qrcode.util.UriUtis;
import ctrip.android.qrcode.util.UriUtis.UriType;
import ctrip.android.qrcode.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void parseUriTypeTakesTheFirstMatchingRule() {
        // The app_open_url parameter carries a Base64-encoded link without line breaks; the class
        // of the decoded link decides the class of the outer https link.
        String appLink = Base64.encodeToString("ctrip://wireless/a".getBytes(), Base64.NO_WRAP);
        String webLink = Base64.encodeToString("https://example.org".getBytes(), Base64.NO_WRAP);
        // Null and empty text both come back ILLEGAL rather than throwing.
        assertEquals(UriType.ILLEGAL, UriUtis.parseUriType(null));
        assertEquals(UriType.ILLEGAL, UriUtis.parseUriType(""));
        // Both this link and the next carry CRNModuleName; only the trip-dev scheme turns it into
        // DEVSUPPORT, so that check must come before the CRN one.
        assertEquals(UriType.DEVSUPPORT, UriUtis.parseUriType("trip-dev://x?CRNModuleName=a"));
        assertEquals(UriType.CRN, UriUtis.parseUriType("ctrip://rn?CRNModuleName=a"));
        assertEquals(UriType.INNER, UriUtis.parseUriType("ctrip://wireless/a"));
        // An outer web link whose app_open_url decodes to an app link counts as INNER; one that
        // decodes to a web link stays EXTERNAL_HTTP.
        assertEquals(UriType.INNER, UriUtis.parseUriType("https://example.org/?app_open_url=" + appLink));
        assertEquals(UriType.EXTERNAL_HTTP, UriUtis.parseUriType("https://example.org/?app_open_url=" + webLink));
        // Upper-case scheme and host still match, so the comparison ignores case.
        assertEquals(UriType.INNER_HTTP, UriUtis.parseUriType("HTTPS://M.CTRIP.EXAMPLE/page"));
        assertEquals(UriType.INNER_HTTP, UriUtis.parseUriType("http://ctrip.example"));
        // A host that only starts with the recognised domain, followed by another label, is not
        // treated as inner.
        assertEquals(UriType.EXTERNAL_HTTP, UriUtis.parseUriType("http://ctrip.example.org/"));
        // A scheme with no host is ILLEGAL, and so are other schemes such as mailto and WIFI
        // payloads.
        assertEquals(UriType.ILLEGAL, UriUtis.parseUriType("http://"));
        assertEquals(UriType.ILLEGAL, UriUtis.parseUriType("mailto:someone@example.org"));
        assertEquals(UriType.ILLEGAL, UriUtis.parseUriType("WIFI:S:home;P:secret;;"));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all maps to NOTHING.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Utils.NetworkState.NOTHING, Utils.getNetworkState(context));
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
        // Paired by index with types: mobile maps to MOBILE, Wi-Fi to WIFI, and any other
        // connected type, here Ethernet, to UNKNOW.
        Utils.NetworkState[] states = {Utils.NetworkState.MOBILE, Utils.NetworkState.WIFI, Utils.NetworkState.UNKNOW};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(states[i], Utils.getNetworkState(context));
        }
        // A Wi-Fi network that is not connected counts as NOTHING, so the state depends on the
        // connection and not only on the type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(Utils.NetworkState.NOTHING, Utils.getNetworkState(context));
    }

    @Test
    public void savedObjectLoadsBackAndAnEmptyFileLoadsAsNull() throws Exception {
        // The app's files directory exists under Robolectric, so saving there is expected to
        // succeed.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "object.bin");
        ArrayList<String> list = new ArrayList<>();
        list.add("saved");
        assertTrue(Utils.saveObject(list, file.getPath()));
        assertEquals(list, Utils.loadObject(file.getPath()));
        // Deleting and recreating leaves a zero-length file at the same path.
        assertTrue(file.delete() && file.createNewFile());
        // An empty file loads as null instead of raising an exception.
        assertNull(Utils.loadObject(file.getPath()));
        // The parent here is a regular file, so the directories cannot exist; saveObject reports
        // false rather than throwing.
        assertFalse(Utils.saveObject(list, new File(file, "not-a-dir/x").getPath()));
    }
}
