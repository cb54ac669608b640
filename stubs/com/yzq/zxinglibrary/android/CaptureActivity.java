// Stand-in for the yzq zxing library's CaptureActivity (register in the manifest): there is no camera
// scanner here, so it only shows "扫描" and returns RESULT_CANCELED; a result would carry
// Constant.CODED_CONTENT.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫描");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
