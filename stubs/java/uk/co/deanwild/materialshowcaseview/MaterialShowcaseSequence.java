package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseSequence (not served by any registry): shows its items one after
 * another, each after the configured delay, and only once per sequence id (kept in preferences).
 */
public class MaterialShowcaseSequence {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity mActivity;
    private final String mSequenceId;
    private final List<MaterialShowcaseView> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private int mNext;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        view.mOnDismissed = new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        };
        mItems.add(view);
        return this;
    }

    public void start() {
        // Only a finished flag is stored. A sequence left part way through starts again at its
        // first item, whereas the library stores how far the sequence got and resumes from there.
        if (prefs().getBoolean(mSequenceId, false)) return;
        showNext();
    }

    private void showNext() {
        if (mNext >= mItems.size()) {
            prefs().edit().putBoolean(mSequenceId, true).apply();
            return;
        }
        final MaterialShowcaseView view = mItems.get(mNext++);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) view.show(mActivity);
            }
        }, mConfig.mDelay);
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
