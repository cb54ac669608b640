// Stand-in for the yzq zxing library's Constant: the Intent extra keys of the scanner.
package com.yzq.zxinglibrary.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";
}
