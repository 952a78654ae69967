package ctrip.android.view.h5.view;

/** Stand-in for the host app's web page screen: only its hook that reports a loaded page's title. */
public class H5Fragment {
    private static H5ContainerTitleInterface titleInterface;

    public static void setH5ContainerTitleInterface(H5ContainerTitleInterface titleInterface) {
        H5Fragment.titleInterface = titleInterface;
    }

    public static H5ContainerTitleInterface getH5ContainerTitleInterface() {
        return titleInterface;
    }

    public interface H5ContainerTitleInterface {
        void finishedReadPageTitle(String pageUrl, String webpageTitle);
    }
}
