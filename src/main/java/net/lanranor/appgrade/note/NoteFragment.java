/*
 * Shows the saved notes as a vertical RecyclerView, or an empty-state panel when there are none,
 * and opens the note detail screen through the host activity. onCreateView inflates the layout,
 * binds the annotated views, sets mListEntity, sets up the activity's banner and action bar, loads
 * all notes once and then picks which of the two views to show. showEmptyView needs both the bound
 * views and mListEntity to be set first.
 */
package net.lanranor.appgrade.note;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Note;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class NoteFragment extends ContentFragment {

	@Bind(R.id.recycler_view) RecyclerView mRecyclerView;
	@Bind(R.id.empty_layout) LinearLayout mEmptyLayout;
	@Bind(R.id.empty_image) ColoredImageView mEmptyImage;
	@Bind(R.id.empty_title) ColoredTextView mEmptyTitle;
	@Bind(R.id.empty_description) TextView mEmptyDescription;

	/**
	 * Prefix used to build the string-resource names for the empty-state texts. It is assigned in
	 * onCreateView before showEmptyView can read it.
	 */
	private String mListEntity;

	/**
	 * Opens the detail screen without a note id, unlike the adapter's row clicks, which pass the
	 * tapped note's id.
	 */
	@OnClick(R.id.fab)
	public void newNoteOnClickListener() {
		getBaseActivity().switchContent(new NoteDetailFragment());
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_note, container, false);
		ButterKnife.bind(this, view);
		
		// Must be set before showEmptyView runs below, because that method builds resource names
		// from it: "note" + "_empty_title" gives "note_empty_title".
		mListEntity = "note";
		
		getBaseActivity().setBannerBehavior(View.GONE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note_title));
		
		// Notes are loaded once per view creation and the adapter keeps this same list, so the
		// emptiness check below matches what the adapter shows.
		final ArrayList<Note> notes = Note.retrieveAllData();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		mRecyclerView.setAdapter(new NoteRecyclerViewAdapter(notes, getBaseActivity()));	
		
		// Exactly one of the list or the empty panel is made visible. The else branch sets both
		// explicitly instead of relying on the layout's defaults.
		if (notes.isEmpty()) {
			showEmptyView();
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Hides the list and fills the empty panel from string resources. It touches the bound views,
	 * so it may only run after ButterKnife.bind.
	 */
	public void showEmptyView() {

		mRecyclerView.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyTitle.setText(ResourceManager.getString(mListEntity + "_empty_title"));
		mEmptyDescription.setText(ResourceManager.getString(mListEntity + "_empty_description"));
		mEmptyImage.setImageResource(R.drawable.no_content_image);
	}

	@Override
	protected String getPageName() {
		// Fixed page name reported to the ContentFragment base; it is not localized.
		return "Note List";
	}

}
