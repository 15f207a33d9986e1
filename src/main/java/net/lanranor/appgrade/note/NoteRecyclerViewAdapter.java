/*
 * Binds a list of notes into card rows. Each row shows the note's info text, its first photo if it
 * has any, and a count of associated companies; tapping a row opens that note's detail through the
 * activity. The constructor fixes the image-loader options and the badge icon and color once, and
 * hands them to every ViewHolder as it is created. The adapter reads the list it was given
 * directly, so item count and positions follow that list.
 */
package net.lanranor.appgrade.note;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Note;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Note> mNoteList;
	private BaseActivity mBaseActivity;
	protected final int mDrawableDetailIcon;
	protected final int mListSectionColor;

	private DisplayImageOptions imageLoadingOptions;

    public NoteRecyclerViewAdapter(ArrayList<Note> noteList, BaseActivity baseActivity) {

        mNoteList = noteList;
		mBaseActivity = baseActivity;
		// The detail icon is looked up under the "exhibitor" key and the color comes from the
		// application-wide list section color. Both stay fixed for the adapter's life.
		mDrawableDetailIcon = ResourceManager.getDetailIcon("exhibitor");
		mListSectionColor = AppgradeApplication.listSectionColor;

		// One placeholder serves for both a failed load and an empty URI, while loading uses a
		// separate one. Caching in memory and on disk lets recycled rows show a photo again
		// without refetching it.
		Drawable emptyPlaceholder = Placeholder.emptyThumbnailImage();

		imageLoadingOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(emptyPlaceholder)
				.showImageOnLoading(Placeholder.loadingThumbnailImage())
				.showImageForEmptyUri(emptyPlaceholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cell_note, parent, false);
        return new ViewHolder(view, mListSectionColor, mDrawableDetailIcon);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // noteItem is captured by the click listener below, so a row's tap opens the note it was
        // most recently bound to.
        final Note noteItem = mNoteList.get(position);

        if (noteItem != null) {

			viewHolder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					mBaseActivity.switchContent(NoteDetailFragment.newInstance(noteItem.getId()));

				}
			});

			viewHolder.mTextView.setText(noteItem.getInfo());

			ArrayList<String> photoArrayList = noteItem.getPhotoArrayList();
			// Only the first photo is shown. With no photos the drawable is cleared as well as
			// hidden, so a recycled row does not keep the previous note's image.
			if (photoArrayList != null && photoArrayList.size() > 0) {
				ImageLoader.getInstance().displayImage(photoArrayList.get(0), viewHolder.mImageView, imageLoadingOptions);
				viewHolder.mImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mImageView.setImageDrawable(null);
				viewHolder.mImageView.setVisibility(View.GONE);
			}
        }

		showAssocImages(viewHolder, noteItem);

    }

	/**
	 * Shows the "company" entry of the note's association counts; for example, {"company": 3}
	 * shows "3". A null or empty map, or one without that key, hides the badge so a recycled row
	 * does not keep an old count.
	 */
	private void showAssocImages(ViewHolder viewHolder, Note noteItem) {

		HashMap<String, Integer> assocCount = noteItem.getAssocCount();

		if (assocCount != null && assocCount.size() > 0) {

			if (assocCount.containsKey("company")) {

				int count = assocCount.get("company");
				viewHolder.mCompanyAssocCountText.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the int into text, since setText given an int would
				// treat it as a resource id.
				viewHolder.mCompanyAssocCountText.setText("" + count);

			} else {
				viewHolder.mCompanyAssocCountText.setVisibility(View.GONE);
			}

		} else {
			viewHolder.mCompanyAssocCountText.setVisibility(View.GONE);
		}

	}

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    /**
     * Looks up the row's views once per inflated card. The badge color and icon set here stay on
     * the view while it is recycled, so onBindViewHolder only has to update content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

		public final View mView;
        public final ImageView mImageView;
		public final TextView mTextView;
		public final TextView mCompanyAssocCountText;

        public ViewHolder(View view, int listSectionColor, int drawableDetailIcon) {
            super(view);

			mView = view;
            mImageView = (ImageView) view.findViewById(R.id.noteImageView);
			mTextView = (TextView) view.findViewById(R.id.noteTextView);
			mCompanyAssocCountText = (TextView) view.findViewById(R.id.companyAssocCountText);

			mCompanyAssocCountText.setTextColor(listSectionColor);
			// Puts the icon at the start (left) of the badge text, then tints the compound
			// drawables with the list section color resource.
			mCompanyAssocCountText.setCompoundDrawablesWithIntrinsicBounds(mView.getResources().getDrawable(drawableDetailIcon), null, null, null);
			BitmapUtils.tintCompoundDrawables(mCompanyAssocCountText, R.color.list_section_color);
        }

    }
}
