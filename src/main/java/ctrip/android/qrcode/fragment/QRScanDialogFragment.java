/*
 * Shows a scanned code's content in a frameless dialog fragment. onCreate reads a ScanInfo from
 * the arguments. onCreateView then builds the view according to dialogType, which callers set
 * through setDialogType before the view exists. In the default URI mode the content is loaded into
 * a WebView whose callbacks fill the title line, and a non-empty page title is written back to the
 * scan history. Open, copy, close and the back key all end by removing the fragment through
 * dismiss; all but open first post a message to the scan fragment's handler.
 */
package ctrip.android.qrcode.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.qrcode.R;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.qrcode.util.QRCodeLogUtil;
import ctrip.android.qrcode.util.UriUtis;
import ctrip.business.util.SSLUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class QRScanDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Key under which the serialized ScanInfo must be stored in the arguments; onCreate casts it
     * and takes qrCode from it, so the bundle has to carry it.
     */
    public final static String EXTRA_QRCODE_CONTENT = "extra_qrcode_content";
    /**
     * Used both when show adds the fragment and when dismiss removes it, so the two lookups stay
     * consistent.
     */
    public final static String FRAGMENT_TAG = QRScanDialogFragment.class.getName();

    TextView contentView;
    TextView titleView;
    TextView typeView;
    WebView webView;
    Button openButton;
    Button copyButton;
    Button closeButton;

    Bundle arguments;
    String qrCode;
    QRScanHistoryHelper.ScanInfo scanInfo;

    /**
     * Chooses the branch in onCreateView; only "dialog_type_uri" and "dialog_type_plain" are
     * handled, and any other value keeps the layout defaults and loads no page. Changing it after
     * onCreateView has run has no visible effect.
     */
    String dialogType = "dialog_type_uri";

    /**
     * Filled from the "IS_FROM_HISTORY" argument; when true, pressing open logs a history jump
     * event carrying the URL.
     */
    private boolean isFromHistory = false; //是否来自历史记录打开

    public static QRScanDialogFragment newInstance(Bundle args) {
        QRScanDialogFragment dialogFragment = new QRScanDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogTheme);
        arguments = getArguments();
        scanInfo = (QRScanHistoryHelper.ScanInfo) arguments.getSerializable(EXTRA_QRCODE_CONTENT);
        qrCode = scanInfo.qrCode;
        isFromHistory = arguments.getBoolean("IS_FROM_HISTORY",false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.qrscan_webview_dialog, null);

        webView = (WebView) rootView.findViewById(R.id.webview);
        typeView = (TextView) rootView.findViewById(R.id.textview_type);
        titleView = (TextView) rootView.findViewById(R.id.textview_title);
        contentView = (TextView) rootView.findViewById(R.id.textview_content);
        openButton = (Button) rootView.findViewById(R.id.button_open);
        copyButton = (Button) rootView.findViewById(R.id.button_copy);
        closeButton = (Button) rootView.findViewById(R.id.button_close);

        openButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A type of 1 labels the result as a QR code; every other value gets the barcode label,
        // through the same format string.
        if (scanInfo.type == 1) {
            typeView.setText(String.format(getString(R.string.qrscan_scan_result), "二维码"));
        } else {
            typeView.setText(String.format(getString(R.string.qrscan_scan_result), "条形码"));
        }

        if ("dialog_type_uri".equals(dialogType)) {
            titleView.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
            copyButton.setText("复制链接");
            loadUrlContent();
        } else if ("dialog_type_plain".equals(dialogType)) {
            titleView.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            copyButton.setText("复制内容");
            contentView.setSingleLine(false);
            contentView.setMaxLines(2);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // This runs after the dialogType branch, so content starting with "/" shows the open
        // button even in plain mode, where it was just hidden.
        if (!StringUtil.isEmpty(qrCode) && qrCode.startsWith("/")) {
            openButton.setVisibility(View.VISIBLE);
        }

        contentView.setText(qrCode);

        // The key listener is attached only when a dialog exists. A back press then notifies the
        // scan fragment before closing, and returning true consumes the key so the default cancel
        // does not also run.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && getDialog().isShowing()) { // 拦截返回键
                        notifyScanFragment();
                        getDialog().dismiss();
                        result = true;
                    }
                    return result;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == openButton) {
            if (isFromHistory){
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("url",qrCode);
                QRCodeLogUtil.logAction("c_qrcode_history_goto_url",hashMap);
            }
            UriUtis.openInContainer(getActivity(), qrCode);
        } else if (v == copyButton) {
            copyToClipboard();
            notifyScanFragment();
        } else if (v == closeButton) {
            notifyScanFragment();
        }
        // Every button, including open after it launches the content, ends by removing this
        // fragment.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removal goes through the exchange controller by FRAGMENT_TAG instead of the
        // DialogFragment default, matching the tag that show adds under.
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), FRAGMENT_TAG);
    }

    public void show(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, FRAGMENT_TAG);
        // Allowing state loss lets show be called after the host has saved its state; in that case
        // the add may not survive a restore.
        transaction.commitAllowingStateLoss();
    }


    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qrCode);
    }

    /**
     * Finds the scan fragment by its TAG in the same manager; if it is absent or of another type,
     * nothing is sent. Otherwise an empty message with what 1124401155 goes to that fragment's
     * handler.
     */
    private void notifyScanFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(QRScanFragment.TAG);
        if (fragment != null && fragment instanceof QRScanFragment) {
            Message.obtain(((QRScanFragment)fragment).getHandler(), 1124401155).sendToTarget();
        }
    }

    private void loadUrlContent() {
        // chromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty title shows placeholder text, and only a non-empty title is stored
                // against this qrCode in the history.
                titleView.setText(TextUtils.isEmpty(title) ? "暂无内容" : title);
                if (!TextUtils.isEmpty(title)) {
                    // 更新当前的title
                    QRScanHistoryHelper.getInstance().updateScanTitle(qrCode, title);
                }
            }
        });
        // WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation and redirect inside this WebView.
                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleView.setText("链接内容读取中...");
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                titleView.setText("链接内容读取失败");
            }

            // An SSL error shows the same failure text as other load errors, and the handler is
            // passed to SSLUtil with false.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                titleView.setText("链接内容读取失败");
                SSLUtil.handleWebViewSSLError(handler, false);
            }
        });
        // The scanned text is loaded unchanged as the URL.
        webView.loadUrl(qrCode);
    }
}
