package ctrip.android.basebusiness.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the host app's network debug screen: shows the "config" and "alias" extras it was started with. */
public class CtripNetworkDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("config: " + getIntent().getStringExtra("config")
                + "\nalias: " + getIntent().getStringExtra("alias"));
        setContentView(textView);
    }
}
