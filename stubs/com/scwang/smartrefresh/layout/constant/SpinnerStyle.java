// Stand-in for SmartRefreshLayout 1.1.x SpinnerStyle (how the footer moves; kept for the callers).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle { Translate, Scale, FixedBehind, FixedFront, MatchLayout }
