/*
 * Copies the five views of one team-member row into a LeadViewHolder's fields. bind looks each
 * view up by resource id in the source and casts it to the field's type. unbind sets the same five
 * fields back to null.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

public class LeadTeamCursorAdapter$LeadViewHolder$$ViewBinder<T extends net.lanranor.appgrade.lead.LeadTeamCursorAdapter.LeadViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is not found in source. The quoted field name only
        // goes into that error message.
        view = finder.findRequiredView(source, R.id.lead_team_captured_leads_count_view, "field 'mCapturedCountView'");
        target.mCapturedCountView = finder.castView(view, R.id.lead_team_captured_leads_count_view, "field 'mCapturedCountView'");
        view = finder.findRequiredView(source, R.id.lead_team_image, "field 'mPicture'");
        target.mPicture = finder.castView(view, R.id.lead_team_image, "field 'mPicture'");
        view = finder.findRequiredView(source, R.id.lead_team_name, "field 'mName'");
        target.mName = finder.castView(view, R.id.lead_team_name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.lead_team_job_title, "field 'mJobTitle'");
        target.mJobTitle = finder.castView(view, R.id.lead_team_job_title, "field 'mJobTitle'");
        view = finder.findRequiredView(source, R.id.lead_team_captured_leads_count, "field 'mCapturedCount'");
        target.mCapturedCount = finder.castView(view, R.id.lead_team_captured_leads_count, "field 'mCapturedCount'");
    }

    /**
     * Clears every reference bind set, so the holder stops holding on to the row's views. It must
     * list the same fields as bind.
     */
    @Override
    public void unbind(T target) {
        target.mCapturedCountView = null;
        target.mPicture = null;
        target.mName = null;
        target.mJobTitle = null;
        target.mCapturedCount = null;
    }
}
