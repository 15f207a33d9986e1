/*
 * Shows the detail screen for one company, loaded by the id in the fragment arguments. onCreate
 * loads the company and derives the module type and screen name. onCreateView fills the header,
 * then appends the information cards and finally a review card, all through helpers inherited from
 * DetailFragment. The options menu toggles the favorite bookmark or opens a note for this company.
 * Every view and menu method dereferences mCompany, so each relies on onCreate having received a
 * nonzero id.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Note;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class CompanyDetailFragment extends DetailFragment {

	private Company mCompany;

	/**
	 * Stores the id under "objectId", the key onCreate reads back.
	 */
	public static CompanyDetailFragment newInstance(long id) {
		CompanyDetailFragment fragment = new CompanyDetailFragment();
		Bundle b = new Bundle();
		b.putLong("objectId", id);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getLong yields 0 when the key is absent, and 0 is treated as no company.
		long id = this.getArguments().getLong("objectId");
		if (id != 0) {
			mCompany = Company.retrieveData(id);
			// Upper-cases only the first character of the type, e.g. "exhibitor" becomes
			// "Exhibitor"; charAt(0) throws on an empty type.
			mModuleType = Character.toString(mCompany.getType().charAt(0)).toUpperCase() + mCompany.getType().substring(1);
			// With type "exhibitor" and name "X" this gives "Exhibitor Detail - X", the name
			// getPageName reports.
			mScreenName = mModuleType + " Detail - " + mCompany.getName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_company_detail, container, false);

		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

		// Kept for inflating the note and visited cells built later in this class.
		mInflater = inflater;

		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The title key is the raw type plus "_detail", e.g. "exhibitor_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mCompany.getType() + "_detail"));
		setHasOptionsMenu(true);

		// The header is set up first; the cards appear in the order configInformationContent adds
		// them, and the review card always comes last.
		configHeader(view);
		configInformationContent();
		addReviewCard(mCompany);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_entity_company_detail, menu);

		// One favorite value drives both the checked state and the star icon, so the two always
		// agree when the menu is built.
		boolean favorite = getBooleanFavorite(mCompany.getBookmarks().get("favorite"));

		menu.findItem(R.id.menu_favorite).setChecked(favorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(favorite));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		// Both branches still fall through to the superclass handler, so a parent can react to the
		// same items.
		if (itemId == R.id.menu_favorite) {
			saveFavorite(item, mCompany);
		} else if (itemId == R.id.menu_note) {
			// Passes the entity type "company" and the id, the same pair addNotesCard uses to look
			// notes up.
			getBaseActivity().switchContent(NoteDetailFragment.newInstance("company", mCompany.getId()));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageName() {
		return this.mScreenName;
	}

	private void configHeader(View view) {
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		TextView textViewSubTitle = (TextView) view.findViewById(R.id.textViewSubtitle);

		textViewTitle.setText(mCompany.getName());

		// The subtitle shows only the first category, and only when the flag is off and the list
		// is non-null and non-empty; the null check must come before isEmpty.
		if (!ResourceManager.getFlag("exhibitor_detail_category_disable") && mCompany.getCategory() != null && !mCompany.getCategory().isEmpty()) {
			textViewSubTitle.setText(mCompany.getCategory().get(0).getName());
		} else {
			textViewSubTitle.setVisibility(View.GONE);
		}

		configLogoImage(view);
	}

	private void configLogoImage(View view) {
		ImageView logoImageView = (ImageView) view.findViewById(R.id.imageViewLogo);
		String logoImage = mCompany.getPhoto();

		// The logo is hidden only when there is no photo and the company is not premium; a premium
		// company with no photo still shows the view, which then gets the empty-URI placeholder.
		if (TextUtils.isEmpty(logoImage) && !mCompany.isPremium()) {
			logoImageView.setVisibility(View.GONE);
		} else {
			logoImageView.setVisibility(View.VISIBLE);
			logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// An empty URI and a failed load both show the same empty thumbnail; images are cached
			// in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(Placeholder.loadingThumbnailImage()).showImageForEmptyUri(Placeholder.emptyThumbnailImage()).showImageOnFail(Placeholder.emptyThumbnailImage()).cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(logoImage, logoImageView, options);
		}
	}

	private void configInformationContent() {

		// The call order here fixes the order of the cards on screen.
		addVisitationCard();

		addContactCard();
		addAboutCard(mCompany.getInfo());

		addHyperlinksCard();
		addPersonsCard();
		addOnGoingsCard();
		addProductsCard();
		addNotesCard();
	}

	private void addVisitationCard() {
		LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_company_visitation));

		// The card is added before it is known whether a stand cell exists, so it may have to be
		// removed again below.
		boolean hasFloorplanCell = addFloorplanView(cardView, ResourceManager.getString(R.string.detail_title_stand), mCompany.getPlaceName(), mCompany.getPlace());

		if (hasFloorplanCell) {
			addVisitedCustomView(cardView);
		} else {
			// Drops the card just added, which relies on addCard having appended it as the last
			// child of mLinearLayoutInformation.
			mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation.getChildCount() - 1);
		}
	}

	private void addContactCard() {
		// The card is added only when at least one of the four fields is non-empty; each add*View
		// call still receives the values that are empty.
		if (!TextUtils.isEmpty(mCompany.getAddress()) || !TextUtils.isEmpty(mCompany.getPhone()) || !TextUtils.isEmpty(mCompany.getSite()) || !TextUtils.isEmpty(mCompany.getEmail())) {
			LinearLayout contentLayout = addCard(ResourceManager.getString(R.string.section_contact));
			addAddressView(contentLayout, mCompany.getAddress());
			addPhoneView(contentLayout, mCompany.getPhone());
			addWebsiteView(contentLayout, mCompany.getSite());
			addMailView(contentLayout, mCompany.getEmail());
		}
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mCompany.getHyperlinks());
	}

	private void addProductsCard() {
		addTypedListCard(mCompany.getProducts());
	}

	private void addPersonsCard() {
		addTypedListCard(mCompany.getPersons());
	}

	private void addOnGoingsCard() {
		addTypedListCard(mCompany.getOnGoings());
	}

	private void addNotesCard() {
		// Unlike the contact card, the notes card is always added and shows placeholder text when
		// there are no notes.
		LinearLayout cardView = addCard(ResourceManager.getString(R.string.note_title));
		ArrayList<Note> notes = Note.retrieveAllByEntityId("company", mCompany.getId());

		if (!notes.isEmpty()) {
			// The image options are built once and shared by every note cell.
			DisplayImageOptions loadingNoteImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(Placeholder.loadingThumbnailImage()).showImageOnFail(Placeholder.emptyThumbnailImage()).showImageForEmptyUri(Placeholder.emptyThumbnailImage()).cacheInMemory(true).cacheOnDisk(true).build();

			for (final Note note : notes) {
				View cellNoteView = mInflater.inflate(R.layout.card_cell_detail_notes, null);
				cellNoteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The open event is sent before navigating away.
						Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Notes");
						getBaseActivity().switchContent(NoteDetailFragment.newInstance(note.getId()));
					}
				});

				TextView textViewContent = (TextView) cellNoteView.findViewById(R.id.textViewContent);

				// A null text shows the empty-note string; any non-null text, even an empty one,
				// is shown and clipped to three lines with an ellipsis.
				if (note.getInfo() != null) {
					textViewContent.setText(note.getInfo());

					textViewContent.setMaxLines(3);
					textViewContent.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					textViewContent.setText(ResourceManager.getString(R.string.note_empty_text));
				}

				ColoredImageView iconAction = (ColoredImageView) cellNoteView.findViewById(R.id.imageViewAction);
				iconAction.setImageResource(R.drawable.icon_note);

				ImageView imageViewPhoto = (ImageView) cellNoteView.findViewById(R.id.imagePhoto);
				// Only the first photo of a note is shown; with no photos the image view is
				// hidden.
				if (!note.getPhotoArrayList().isEmpty()) {
					ImageLoader.getInstance().displayImage(note.getPhotoArrayList().get(0), imageViewPhoto, loadingNoteImageOptions);
				} else {
					imageViewPhoto.setVisibility(View.GONE);
				}

				cardView.addView(cellNoteView);
			}
		} else {
			addText(cardView, "", ResourceManager.getString(R.string.empty_note_detail));
		}

	}

	private void addVisitedCustomView(LinearLayout linearLayout) {
		View view = mInflater.inflate(R.layout.card_cell_visited, null);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setText(ResourceManager.getString(R.string.detail_text_exhibitor_visited));

		CheckBox checkButtonAction = (CheckBox) view.findViewById(R.id.checkButtonAction);
		Bookmark bookmark = mCompany.getBookmarks().get("visited");
		checkButtonAction.setChecked(getBooleanVisited(bookmark));
		// The listener is attached after setChecked, so restoring the stored state does not call
		// saveVisited.
		checkButtonAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveVisited(buttonView, mCompany);
			}
		});

		linearLayout.addView(view);
	}
}
