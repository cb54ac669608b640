// Stand-in for the NetEase IM UIKit's fragment base class.
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;

public class TFragment extends Fragment {
}
