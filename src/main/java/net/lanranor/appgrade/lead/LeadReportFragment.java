/*
 * Builds a lead quality report from the number of leads at each rating from 0 to 5. onCreate reads
 * a database cursor once into a map from rating to count. onCreateView then binds the views and
 * fills a pie chart with one slice per rating, an icon for the average rating, and a count label
 * for each rating. The quality chart must run before the average because it computes the total
 * that the average divides by.
 */
package net.lanranor.appgrade.lead;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class LeadReportFragment extends DetailFragment {
    /**
     * Package-private so the Butter Knife binder can assign it; filled by ButterKnife.bind in
     * onCreateView.
     */
    @Bind(R.id.lead_report_average_chart)
    PieChart mAveragePieChart;
    @Bind(R.id.lead_report_quality_title)
    TextView mQualityTitle;
    @Bind(R.id.lead_report_rating_5)
    TextView mLeadCountByRating5;
    @Bind(R.id.lead_report_rating_4)
    TextView mLeadCountByRating4;
    @Bind(R.id.lead_report_rating_3)
    TextView mLeadCountByRating3;
    @Bind(R.id.lead_report_rating_2)
    TextView mLeadCountByRating2;
    @Bind(R.id.lead_report_rating_1)
    TextView mLeadCountByRating1;
    @Bind(R.id.lead_report_rating_0)
    TextView mLeadCountByRating0;
    @Bind(R.id.lead_report_average_text)
    TextView mRatingAverageText;

    private Cursor mLeadCountByRatingCursor;
    /**
     * Total number of leads at all ratings, 0 included; set by createLeadQualityChart and read by
     * createLeadRatingAverageChart.
     */
    private int mCountAllRating = 0;

    /**
     * Maps each rating from 0 to 5 to its lead count.
     */
    private HashMap<Integer, Integer> mRatingValueHash = new HashMap<>();

    public static LeadReportFragment newInstance(int totalLeads) {
        LeadReportFragment fragment = new LeadReportFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("totalLeads", totalLeads);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each row adds one to the count for its "value" column, so the cursor is read as one row
        // per lead.
        mLeadCountByRatingCursor = AppgradeDatabase.getInstance().retrieveLeadsCountByQuality();

        // Seeding all six ratings with 0 lets get return a number for ratings that have no rows.
        mRatingValueHash.put(5, 0);
        mRatingValueHash.put(4, 0);
        mRatingValueHash.put(3, 0);
        mRatingValueHash.put(2, 0);
        mRatingValueHash.put(1, 0);
        mRatingValueHash.put(0, 0);

        while (mLeadCountByRatingCursor.moveToNext()) {
            int value = mLeadCountByRatingCursor.getInt(mLeadCountByRatingCursor.getColumnIndex("value"));

            mRatingValueHash.put(value, mRatingValueHash.get(value) + 1);
        }

        // The cursor is needed only here, so it is closed once every row is counted.
        mLeadCountByRatingCursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_lead_report, null);
        ButterKnife.bind(this, view);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_report_title));

        // Order matters: createLeadQualityChart sets mCountAllRating before the average is
        // computed.
        createLeadQualityChart();
        createLeadRatingAverageChart();
        createLeadQualityByRating();

        return view;
    }

    public void createLeadQualityChart() {
        mQualityTitle.setText(ResourceManager.getString(R.string.lead_rating));

        // Ratings 1 to 5 are summed apart from 0, and both go into the total. With counts 2, 1, 0,
        // 0, 0 for 5 down to 1 and 1 at rating 0, the total is 4.
        int ratedCount = mRatingValueHash.get(5) + mRatingValueHash.get(4) + mRatingValueHash.get(3) + mRatingValueHash.get(2) + mRatingValueHash.get(1);
        mCountAllRating = mRatingValueHash.get(0) + ratedCount;

        // Adds slices from rating 5 down to 0, each sized by its count; rating 0 uses a different
        // color resource from the rating colors.
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "5",
                        mRatingValueHash.get(5),
                        ResourceManager.getColor(R.color.rating5)));
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "4",
                        mRatingValueHash.get(4),
                        ResourceManager.getColor(R.color.rating4)));
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "3",
                        mRatingValueHash.get(3),
                        ResourceManager.getColor(R.color.rating3)));
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "2",
                        mRatingValueHash.get(2),
                        ResourceManager.getColor(R.color.rating2)));
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "1",
                        mRatingValueHash.get(1),
                        ResourceManager.getColor(R.color.rating1)));
        mAveragePieChart.addPieSlice(
                new PieModel(
                        "0",
                        mRatingValueHash.get(0),
                        ResourceManager.getColor(R.color.past_event_waiting)));

        // Fixed orientation and no values drawn on the slices; the slice animation starts after
        // setup.
        mAveragePieChart.setUsePieRotation(false);
        mAveragePieChart.setDrawValueInPie(false);
        mAveragePieChart.setInnerPadding(80);
        mAveragePieChart.startAnimation();
    }

    private void createLeadRatingAverageChart() {
        // The average is the sum of rating times count divided by all leads, rating 0 included,
        // using integer division. With two 5s, one 4 and one 0 the result is (10 + 4 + 0) / 4 = 3,
        // because 3.5 truncates; with no leads it is 0.
        int weightedSum = mRatingValueHash.get(5) * 5 + mRatingValueHash.get(4) * 4 + mRatingValueHash.get(3) * 3 + mRatingValueHash.get(2) * 2;
        // With no leads there is nothing to average
        int leadAverageRatingValue = mCountAllRating == 0 ? 0 : (weightedSum + mRatingValueHash.get(1)) / mCountAllRating;

        // Default icon for any value the switch does not match, although the average always falls
        // between 0 and 5.
        Drawable rating = getResources().getDrawable(R.drawable.lead_rating_0);
        switch (leadAverageRatingValue) {
            case 0: rating = getResources().getDrawable(R.drawable.lead_rating_0);
                break;
            case 1: rating = getResources().getDrawable(R.drawable.lead_rating_1);
                break;
            case 2: rating = getResources().getDrawable(R.drawable.lead_rating_2);
                break;
            case 3: rating = getResources().getDrawable(R.drawable.lead_rating_3);
                break;
            case 4: rating = getResources().getDrawable(R.drawable.lead_rating_4);
                break;
            case 5: rating = getResources().getDrawable(R.drawable.lead_rating_5);
                break;
        }

        mRatingAverageText.setCompoundDrawablesWithIntrinsicBounds(null, rating, null, null);
        mRatingAverageText.setText(ResourceManager.getString(R.string.lead_report_average));
    }

    private void createLeadQualityByRating() {

        // Each label uses the singular text for counts of 0 or 1 and the plural text otherwise,
        // then formats the count into it.
        String leadCountRating5Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(5) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(5));
        String leadCountRating4Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(4) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(4));
        String leadCountRating3Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(3) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(3));
        String leadCountRating2Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(2) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(2));
        String leadCountRating1Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(1) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(1));
        String leadCountRating0Text = String.format(ResourceManager.getString(
                mRatingValueHash.get(0) <= 1 ? R.string.lead_count_singular : R.string.lead_count_plural),
                mRatingValueHash.get(0));

        mLeadCountByRating5.setText(leadCountRating5Text);
        mLeadCountByRating4.setText(leadCountRating4Text);
        mLeadCountByRating3.setText(leadCountRating3Text);
        mLeadCountByRating2.setText(leadCountRating2Text);
        mLeadCountByRating1.setText(leadCountRating1Text);
        mLeadCountByRating0.setText(leadCountRating0Text);

    }
}
