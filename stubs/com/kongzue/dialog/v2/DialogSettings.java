// Stand-in for Kongzue Dialog v2 DialogSettings: the global style switch (stored; one look here).
package com.kongzue.dialog.v2;

public class DialogSettings {
    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_KONGZUE = 1;
    public static final int STYLE_IOS = 2;
    public static int style = STYLE_MATERIAL;
}
