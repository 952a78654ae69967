/*
 * Holds the behaviour shared by the scan screens. onCreate reads the caller's source from the
 * hosting activity's intent, and onResume logs a page view once a subclass has set PageCode. The
 * helpers open the result dialog, pass developer links on, and remove the fragment by its own tag.
 */
package ctrip.android.qrcode.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.qrcode.util.UriUtis;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Base of the scan and history screens: page-view logging, the caller's source, and the result dialog.
 */
public class QRScanBaseFragment extends Fragment {
    //页面埋点编号，子类在onCreate中设置
    protected String PageCode;
    //调起扫码的来源，取自Activity的Intent
    protected String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Stays null when there is no activity or when the intent carries no source extra.
            source = getActivity().getIntent().getStringExtra("source");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subclass that leaves PageCode null logs no page view.
        if (PageCode != null) {
            UBTLogUtil.logPageView(PageCode, null);
        }
    }

    /**
     * 弹出扫码结果对话框，与当前Fragment同一个FragmentManager，关闭时可找到扫码界面重新扫描
     */
    protected void showScanResultDialog(QRScanHistoryHelper.ScanInfo scanInfo, String dialogType) {
        Bundle args = new Bundle();
        args.putSerializable(QRScanDialogFragment.EXTRA_QRCODE_CONTENT, scanInfo);
        // Tells the dialog whether it was opened from the history screen rather than from a live
        // scan.
        args.putBoolean("IS_FROM_HISTORY", this instanceof QRScanHistoryFragment);
        QRScanDialogFragment dialogFragment = QRScanDialogFragment.newInstance(args);
        dialogFragment.setDialogType(dialogType);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * trip-dev:// 开发者链接交给应用的URL路由
     */
    protected void processDevSupportRequest(String url) {
        UriUtis.openByIntentHandler(url);
    }

    public String getTagName() {
        return getClass().getSimpleName();
    }

    protected void dismissSelf() {
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), getTag());
    }
}
