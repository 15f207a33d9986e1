package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig (not served by any registry): the delay
 * before each item of a sequence shows.
 */
public class ShowcaseConfig {
    long mDelay;

    public void setDelay(long delay) {
        mDelay = delay;
    }
}
