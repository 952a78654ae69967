/*
 * Hosts one QRScanFragment and picks its tag from the boolean crn_profile extra that
 * QRCodeBusObject's crnProfileTool action sets.
 */
package ctrip.android.qrcode;

import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.qrcode.fragment.QRScanFragment;

public class QRScanActivity extends CtripBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager() == null) {
            return;
        }
        // A missing extra defaults to false, so plain launches such as handleUrl register the
        // fragment under QRScanFragment.TAG.
        boolean crnProfile = getIntent().getBooleanExtra("crn_profile", false);
        if (crnProfile) {
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(),
                    new QRScanFragment(), "crn_profile");
        } else {
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(),
                    new QRScanFragment(), QRScanFragment.TAG);
        }
    }
}
