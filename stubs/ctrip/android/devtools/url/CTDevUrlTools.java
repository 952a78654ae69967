package ctrip.android.devtools.url;

/** Stand-in for the host app's developer-tools links: this build has no developer tools, so it handles none. */
public class CTDevUrlTools {

    public static boolean handlerDevToolsUrl(String url) {
        return false;
    }

    private CTDevUrlTools() {
    }
}
