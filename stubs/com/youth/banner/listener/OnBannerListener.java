// Stand-in for Banner 1.4.x OnBannerListener: a tap on the page at this position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
