/*
 * Fills a ListView with team-member rows read from a database cursor. newView inflates the row
 * layout and keeps a LeadViewHolder in the row's tag. bindView takes that holder back out and
 * fills it from the cursor's current row, reading the lead_count, job_title, photo, name, type and
 * mail columns. The constructor builds the image options once, and every row's photo load reuses
 * them.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

public class LeadTeamCursorAdapter extends CursorAdapter {

    private final DisplayImageOptions mImageLoaderOptions;

    public LeadTeamCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

        // An empty photo URI or a failed load shows the empty-person image, and the loading image
        // shows while a load runs. Caching in memory and on disk means rows scrolled back into
        // view do not fetch the photo again.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .showImageOnFail(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_entity_lead_team, parent, false);
        LeadViewHolder holder = new LeadViewHolder(view);
        // The tag is how bindView finds the holder again, so recycled rows skip the view lookups.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LeadViewHolder holder = (LeadViewHolder) view.getTag();
        holder.bindViewHolder(cursor);
    }

    /**
     * It is an inner class rather than a static one so that bindViewHolder can read the adapter's
     * mImageLoaderOptions.
     */
    class LeadViewHolder {

        @Bind(R.id.lead_team_captured_leads_count_view)
        LinearLayout mCapturedCountView;

        @Bind(R.id.lead_team_image)
        PersonCircleImageView mPicture;

        @Bind(R.id.lead_team_name)
        TextView mName;

        @Bind(R.id.lead_team_job_title)
        TextView mJobTitle;

        @Bind(R.id.lead_team_captured_leads_count)
        TextView mCapturedCount;

        public LeadViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Expects the cursor to be positioned on the row to show. Rows are recycled, so each
         * branch below sets visibility both ways instead of relying on the layout default.
         */
        private void bindViewHolder(Cursor cursor) {
            int leadCount = cursor.getInt(cursor.getColumnIndex("lead_count"));
            final String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));

            ImageLoader.getInstance().displayImage(
                    cursor.getString(cursor.getColumnIndex("photo")),
                    mPicture,
                    mImageLoaderOptions);

            mName.setText(cursor.getString(cursor.getColumnIndex("name")));

            // A null or empty title hides the title line. VISIBLE must be set again here because a
            // recycled row may have had it hidden.
            if (!TextUtils.isEmpty(jobTitle)) {
                mJobTitle.setVisibility(View.VISIBLE);
                mJobTitle.setText(jobTitle);
            } else {
                mJobTitle.setVisibility(View.GONE);
            }

            // This block must come after the name and title assignments above, because it
            // overwrites both. For a "registered" member, the name line shows the mail column and
            // the title line shows the pending status, even when job_title was empty.
            if (cursor.getString(cursor.getColumnIndex("type")).equals("registered")) {
                mName.setText(cursor.getString(cursor.getColumnIndex("mail")));
                // Registered members show their e-mail and a "pending" status instead of the job title
                mJobTitle.setVisibility(View.VISIBLE);
                mJobTitle.setText(R.string.lead_member_status_pending);
            }

            // A count of 1 uses the singular format and 3 uses the plural one with 3 filled in.
            // Zero or below hides the whole count block.
            if (leadCount > 0) {

                mCapturedCountView.setVisibility(View.VISIBLE);

                final String leadCountText = String.format(
                        ResourceManager.getString((leadCount == 1) ?
                                        R.string.lead_count_singular
                                        : R.string.lead_count_plural),
                        leadCount);

                mCapturedCount.setText(leadCountText);
            } else {
                mCapturedCountView.setVisibility(View.GONE);
            }
        }
    }
}
