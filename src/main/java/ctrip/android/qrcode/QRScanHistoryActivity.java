/*
 * Hosts one QRScanHistoryFragment, registered under QRScanHistoryFragment.TAG, as the activity's
 * content.
 */
package ctrip.android.qrcode;

import android.os.Bundle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.qrcode.fragment.QRScanHistoryFragment;

public class QRScanHistoryActivity extends CtripBaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without a fragment manager, the activity returns early and shows no fragment.
    if (getSupportFragmentManager() == null) {
      return;
    }

    final QRScanHistoryFragment fragment = new QRScanHistoryFragment();
    CtripFragmentExchangeController
        .initFragment(getSupportFragmentManager(), fragment, QRScanHistoryFragment.TAG);
  }
}
