/*
 * Binds the report fragment's nine view fields to their views by id, and clears them again. bind
 * looks up each required view in the source, casts it to the field's type and assigns it to the
 * target; unbind sets each of those fields back to null.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

import org.eazegraph.lib.charts.PieChart;

public class LeadReportFragment$$ViewBinder<T extends LeadReportFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Butter Knife's findRequiredView fails with an error naming the field when an id is missing
   * from the source, so the layout must contain all nine views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lead_report_average_chart, "field 'mAveragePieChart'");
    // castView converts the found view to the field's declared type, here the pie chart; the
    // description string is used in its error messages.
    target.mAveragePieChart = finder.castView(view, R.id.lead_report_average_chart, "field 'mAveragePieChart'");
    view = finder.findRequiredView(source, R.id.lead_report_quality_title, "field 'mQualityTitle'");
    target.mQualityTitle = finder.castView(view, R.id.lead_report_quality_title, "field 'mQualityTitle'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_5, "field 'mLeadCountByRating5'");
    target.mLeadCountByRating5 = finder.castView(view, R.id.lead_report_rating_5, "field 'mLeadCountByRating5'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_4, "field 'mLeadCountByRating4'");
    target.mLeadCountByRating4 = finder.castView(view, R.id.lead_report_rating_4, "field 'mLeadCountByRating4'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_3, "field 'mLeadCountByRating3'");
    target.mLeadCountByRating3 = finder.castView(view, R.id.lead_report_rating_3, "field 'mLeadCountByRating3'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_2, "field 'mLeadCountByRating2'");
    target.mLeadCountByRating2 = finder.castView(view, R.id.lead_report_rating_2, "field 'mLeadCountByRating2'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_1, "field 'mLeadCountByRating1'");
    target.mLeadCountByRating1 = finder.castView(view, R.id.lead_report_rating_1, "field 'mLeadCountByRating1'");
    view = finder.findRequiredView(source, R.id.lead_report_rating_0, "field 'mLeadCountByRating0'");
    target.mLeadCountByRating0 = finder.castView(view, R.id.lead_report_rating_0, "field 'mLeadCountByRating0'");
    view = finder.findRequiredView(source, R.id.lead_report_average_text, "field 'mRatingAverageText'");
    target.mRatingAverageText = finder.castView(view, R.id.lead_report_average_text, "field 'mRatingAverageText'");
  }

  /**
   * Drops the view references so the target stops holding its views; the ids are not needed here.
   */
  @Override public void unbind(T target) {
    target.mAveragePieChart = null;
    target.mQualityTitle = null;
    target.mLeadCountByRating5 = null;
    target.mLeadCountByRating4 = null;
    target.mLeadCountByRating3 = null;
    target.mLeadCountByRating2 = null;
    target.mLeadCountByRating1 = null;
    target.mLeadCountByRating0 = null;
    target.mRatingAverageText = null;
  }
}
