package ctrip.android.basebusiness.activity;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for the host app's base screen: a FragmentActivity that goes back on the back key's press. */
public class CtripBaseActivity extends FragmentActivity {

    // The module's scan fragment closes itself by sending its screen a back key-down.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
