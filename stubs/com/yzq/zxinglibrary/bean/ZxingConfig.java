// Stand-in for the yzq zxing library's ZxingConfig: scanner options passed in the Intent; the
// scanner stand-in uses none of them.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    public void setFullScreenScan(boolean fullScreenScan) {
    }
}
