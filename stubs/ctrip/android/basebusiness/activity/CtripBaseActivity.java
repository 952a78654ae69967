package ctrip.android.basebusiness.activity;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for the host app's base screen: a plain FragmentActivity. */
public class CtripBaseActivity extends FragmentActivity {
}
