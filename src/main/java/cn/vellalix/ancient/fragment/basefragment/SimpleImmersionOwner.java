/*
 * Contract for an owner that can report and set up an immersion bar.
 */
package cn.vellalix.ancient.fragment.basefragment;

public interface SimpleImmersionOwner {
    boolean immersionBarEnabled();
    void initImmersionBar();
}
