/*
 * Builds the rows of an entity's detail screen, for subclasses that supply the inflater, the
 * container layout and the analytics screen and module names. addCard inflates a titled card into
 * the container and returns its content area, and the many add*View helpers each append a cell to
 * such a card through one of the addCell overloads. Each helper skips its cell when its text is
 * empty. Click handlers send an analytics event and then open another screen, an external intent
 * or the floorplan. Favorite, visited and rating choices are saved through BookmarkManager, and
 * the review card shares the ratingReview and saveReviewButton fields with its listeners.
 */
package net.lanranor.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Hyperlink;
import net.lanranor.model.Person;
import net.lanranor.model.Place;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Abstract base for detail fragments; every add* helper inflates through mInflater, so a subclass
 * must assign mInflater, and mLinearLayoutInformation before addCard, ahead of building any card.
 */
@SuppressLint("InflateParams")
public abstract class DetailFragment extends ContentFragment {
	
	/**
	 * Key name constants offered to subclasses; nothing in this class reads them.
	 */
	protected static final String OBJECT_ID = "objectId";
    protected static final String EVENT_SLUG = "eventSlug";
	
    /**
     * Inflates every card and cell here; inflated with a null parent, so each view is attached
     * afterwards by addView.
     */
    protected LayoutInflater mInflater;
    /**
     * Container that addCard appends every new card to, in call order.
     */
    protected LinearLayout mLinearLayoutInformation;
    /**
     * mModuleType and mScreenName are passed with every analytics event sent from the click
     * handlers below.
     */
    protected String mModuleType;
    protected String mScreenName;

    /**
     * Entity that saveBookmark writes to; saveFavorite and saveVisited set it just before saving.
     */
    protected Entity mEntity;
    /**
     * Star rating being edited on the review card, as a whole number; the rating bar listener
     * writes it and the save button reads it at click time.
     */
    protected int ratingReview = 0;
    
    /**
     * Read only by addFloorplanView, to check whether a floorplan menu exists.
     */
    private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();
    
    /**
     * Click listener for a person's picture that opens that person's detail screen with both the
     * id and the event slug.
     */
    protected class PersonImageClickListener implements OnClickListener {
		
    	private Person mPerson;
    	
    	public PersonImageClickListener(Person person) {
			mPerson = person;
		}
    	
		@Override
		public void onClick(View v) {
			NavigationManager.open(getBaseActivity(), "person", mPerson.getId(), mPerson.getEventSlug());
		}

	}

    /**
     * Inflates a card, adds it to mLinearLayoutInformation and returns the inner content layout,
     * where callers add cells. The header is hidden for a null or empty title; otherwise it is
     * shown with only the first letter upper case, so "SPEAKERS" becomes "Speakers".
     */
    protected LinearLayout addCard(String title) {
    	LinearLayout cardView = (LinearLayout) mInflater.inflate(R.layout.card_view, null);

    	TextView textViewCardHeader = (TextView) cardView.findViewById(R.id.textViewCardHeader);
		if (TextUtils.isEmpty(title)) {
			textViewCardHeader.setVisibility(View.GONE);
		} else {
			// Case is changed with the default locale; a one-letter title such as "a" gives "A"
			// plus an empty rest.
			textViewCardHeader.setText(title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());
		}
		
		mLinearLayoutInformation.addView(cardView);
    	
    	return (LinearLayout) cardView.findViewById(R.id.card_content);
    }
    
    protected LinearLayout addCard() {
    	return addCard(null);
    }

	/**
	 * Adds a base cell and then, by entity, a picture: "person" shows the circular photo with
	 * person placeholders, "ongoing" shows no picture, and any other value shows the square
	 * thumbnail. entity must not be null, since equals is called on it. A non-empty label is shown
	 * as a tag whose background is filled with color.
	 */
	protected View addCell(ViewGroup cardView, String title, String content, String photo, int icon, String entity,
			String label, int color, OnClickListener onClickListener) {
		
		View cell = addCell(cardView, title, content, icon, onClickListener);

		if (entity.equals("person")) {
			ImageView imagePhoto = (ImageView) cell.findViewById(R.id.CircleImagePhoto);
			imagePhoto.setVisibility(View.VISIBLE);
			// Both loaders cache in memory and on disk and use placeholders for a missing URI, a
			// failed load and loading, so the view always shows some image.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(Placeholder.emptyPersonImage())
					.showImageOnFail(Placeholder.emptyPersonImage())
					.showImageOnLoading(Placeholder.loadingPersonImage()).cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(photo, imagePhoto, options);
		} else if (!entity.equals("ongoing")) {
			ImageView imagePhoto = (ImageView) cell.findViewById(R.id.imagePhoto);
			imagePhoto.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(Placeholder.emptyThumbnailImage())
					.showImageOnFail(Placeholder.emptyThumbnailImage())
					.showImageOnLoading(Placeholder.loadingThumbnailImage()).cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(photo, imagePhoto, options);
		}

		if (!TextUtils.isEmpty(label)) {
			TextView textLabel = (TextView) cell.findViewById(R.id.tag_status);
			textLabel.setVisibility(View.VISIBLE);
			// The tag's background must be a GradientDrawable for this cast; setColor then
			// recolors it in place.
			GradientDrawable backgroundDrawable = (GradientDrawable) textLabel.getBackground();
			backgroundDrawable.setColor(color);
			textLabel.setText(label);
		}

		return cell;
	}

    /**
     * Base cell used by the other addCell overloads and most helpers. Each of title, content and
     * icon hides its own view when absent, so a cell can be only a title, only content or only an
     * icon. A title made only of spaces counts as absent. icon 0 means no icon.
     */
    protected View addCell(ViewGroup cardView, String title, String content, int icon, OnClickListener onClickListener) {
		View view = mInflater.inflate(R.layout.card_cell_detail_full, null);

		// The listener is on the whole cell, so a tap anywhere on the row triggers it.
		view.setOnClickListener(onClickListener); 
		
		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setText(title);
		}

		TextView textViewContent = (TextView) view.findViewById(R.id.textViewContent);
		if (TextUtils.isEmpty(content)) {
			textViewContent.setVisibility(View.GONE);
		} else {
			textViewContent.setText(content);
		}

		ColoredImageView imageIcon = (ColoredImageView) view.findViewById(R.id.imageViewAction);
		if (icon == 0) {
			imageIcon.setVisibility(View.GONE);
		} else {
			imageIcon.setImageResource(icon);			
		}
		
		cardView.addView(view);

		return view;
    }
    
    /**
     * Same as the base cell, but the icon resource is looked up from a type name through
     * ResourceManager.getDetailIcon.
     */
    protected View addCell(ViewGroup cardView, String title, String content, String type, OnClickListener onClickListener) {

		int icon = ResourceManager.getDetailIcon(type);

		return addCell(cardView, title, content, icon, onClickListener);
	}
    
    /**
     * Adds a text cell whose content is rendered as HTML; an empty title hides the title view.
     */
    protected void addText(ViewGroup cardView, String title, String content) {

		View cellLayout = mInflater.inflate(R.layout.card_cell_detail_text, null);

		TextView textViewTitle = (TextView) cellLayout.findViewById(R.id.textViewTitle);
		if (TextUtils.isEmpty(title)) {
			textViewTitle.setVisibility(View.GONE);
		} else {
			textViewTitle.setText(title);
		}

		if (!TextUtils.isEmpty(content)) {
			TextView textViewContent = (TextView) cellLayout.findViewById(R.id.textViewContent);
	        // Line breaks are turned into <br /> first because Html.fromHtml treats raw newlines
	        // as spaces; "a\nb" becomes "a<br />b" and shows on two lines.
	        Spanned text = Html.fromHtml(content.replaceAll("(\r\n|\n)", "<br />"));
			textViewContent.setText(text);	
		}

		cardView.addView(cellLayout);
	}

    /**
     * Adds a cell showing the start day as title and "start <attraction_hour> end" as content,
     * both in the default locale, with an alarm icon. Both formats come from string resources, so
     * the output follows them.
     */
    protected void addAlarmView(LinearLayout cardView, long startDate, long endDate, boolean isAlarmOn, OnClickListener myOnClickListener) {
    	SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
    	SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

    	String start = hourFormatter.format(startDate);
    	String end = hourFormatter.format(endDate);
    	String dateTitle = dayFormatter.format(startDate);
    	String dateContent = start + " " +  ResourceManager.getString(R.string.attraction_hour) + " " + end;
		
		View cell = addCell(cardView, dateTitle, dateContent, R.drawable.icon_alarm, myOnClickListener);
    	
        // Once the start time has passed the icon is greyed out with the disabled color, even when
        // the alarm is on; only a future event with the alarm on gets the alarm_on color, and
        // otherwise the icon keeps its default look.
        if (Calendar.getInstance().getTimeInMillis() > startDate) {
            ImageView imageView = (ImageView) cell.findViewById(R.id.imageViewAction);
            BitmapUtils.applyColor(imageView, AppgradeApplication.disabledColor);
        } else if (isAlarmOn) {
            ImageView imageView = (ImageView) cell.findViewById(R.id.imageViewAction);
            BitmapUtils.applyColor(imageView, ResourceManager.getColor(R.color.alarm_on));
        }
    }
    
    /**
     * Adds a location cell whose icon follows the floorplan type; a tap opens the place screen for
     * id. Nothing is added for empty content.
     */
    protected void addPlaceView(ViewGroup cardView, String content, final long id) {
		if (!TextUtils.isEmpty(content)) {
			
			addCell(cardView, ResourceManager.getString(R.string.detail_title_local), content, Floorplan.retrieveFloorplanType(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, "place");				
					NavigationManager.open(getBaseActivity(), "place", id);
				}
			});
		}
    }
    
    /**
     * Adds an exhibitor cell with a picture. Passing "product" as entity makes addCell load
     * companyPhoto as a square thumbnail, and the empty label adds no tag.
     */
    protected void addCompanyView(ViewGroup cardView, String content, final long id, String companyPhoto) {
    	
		if (!TextUtils.isEmpty(content)) {
			
			int resource = ResourceManager.getDetailIcon("exhibitor");
			addCell(cardView, ResourceManager.getString("exhibitor_detail"), content, companyPhoto, resource, "product", "", 0, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");				
					NavigationManager.open(getBaseActivity(), "company", id);
				}
			});
		}
    }
    
    /**
     * Adds a showcase cell whose icon comes from the "showcase" detail icon; a tap opens the
     * product screen for id.
     */
    protected void addProductView(ViewGroup cardView, String content, final long id) {
    	
		if (!TextUtils.isEmpty(content)) {
			
			addCell(cardView, ResourceManager.getString("showcase_detail"), content, "showcase", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, "Product");				
					NavigationManager.open(getBaseActivity(), "product", id);
				}
			});
		}
    }
    
    /**
     * The cell title is the string named onGoingType + "_detail" and the icon is the detail icon
     * of onGoingType; the same type is sent as the analytics label.
     */
    protected void addOnGoingView(ViewGroup cardView, final String onGoingType, String content, final long id) {
		
    	String type = ResourceManager.getString(onGoingType + "_detail");
    	int icon = ResourceManager.getDetailIcon(onGoingType);
    	
    	if (!TextUtils.isEmpty(content)) {
    		
    		addCell(cardView, type, content, icon, new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Analytics.sendClickEvent(mScreenName, mModuleType, onGoingType);
    				NavigationManager.open(getBaseActivity(), "ongoing", id);
    			}
    		});
    	}
    }
    
    /**
     * Adds a location cell for a list of places and returns true only when a cell was added. With
     * empty meta_content the text is built from the place names, so placeList must not be null
     * then. If the database has a "floorplan" menu, the cell opens the floorplan for placeList on
     * tap; otherwise it is plain text with no action.
     */
    protected boolean addFloorplanView(LinearLayout cardView, String title, String meta_content, final ArrayList<Place> placeList) {
		boolean result = false;
		if (TextUtils.isEmpty(meta_content)) {
			meta_content = concatStands(placeList);
		}
		final boolean hasFloorplan = mDatabase.hasMenuByMode("floorplan");

		if (!TextUtils.isEmpty(meta_content)) {
			if (hasFloorplan) {
				addCell(cardView, title, meta_content, Floorplan.retrieveFloorplanType(), new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Floorplan");
						getBaseActivity().switchContent(FloorplanManager.showFloorplan(placeList));
					}
				});
			} else {
				addText(cardView, title, meta_content);
			}
			result = true;
		}
		return result;
	}
    
    /**
     * Adds a question cell with totalQuestions as its content; it is always added, even when the
     * text is empty, and a tap opens the "question:ongoing" screen for id.
     */
    protected void addQuestionView(LinearLayout cardView, String title, String totalQuestions, final long id) {
		
    	addCell(cardView, title, totalQuestions, R.drawable.icon_question, new OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Question");				
    					NavigationManager.open(getBaseActivity(), "question:ongoing", id);
    				}
    			});
		}

	/**
	 * Joins the non-empty place names with ", ": names "A", "" and "B" give "A, B". With no names
	 * it returns the empty string, and addFloorplanView then adds nothing.
	 */
	private String concatStands(ArrayList<Place> placeList) {
		boolean firstTime = true;
		StringBuilder sb = new StringBuilder();
		for (Place place : placeList) {
			if (!TextUtils.isEmpty(place.getName())) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(", ");
				}
				sb.append(place.getName());
			}
		}
		String meta_content = sb.toString();
		return meta_content;
	}
	
	/**
	 * Adds a person cell when name is non-empty. With showPersonType false the title is set to
	 * empty, so addCell hides it and the row shows only the name.
	 */
	protected void addPersonView(ViewGroup cardView, final String personType, String name, final long id, boolean showPersonType) {

		String type = ResourceManager.getString(personType + "_detail");
		if (!showPersonType) {
			type = "";
		}
    	int icon = ResourceManager.getDetailIcon(personType);
    	
    	if (!TextUtils.isEmpty(name)) {
    		
    		addCell(cardView, type, name, icon, new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Analytics.sendClickEvent(mScreenName, mModuleType, personType);
    				NavigationManager.open(getBaseActivity(), "person", id);
    			}
    		});
    	}
    }

	/**
	 * Returns the new About card, or null when content is empty and no card is added, so callers
	 * must check before adding more rows.
	 */
	protected LinearLayout addAboutCard(String content) {
		LinearLayout cardView = null;
		if (!TextUtils.isEmpty(content)) {
			cardView = addCard(ResourceManager.getString(R.string.section_about));
			addText(cardView, "", content);
		}
		return cardView;
	}

	/**
	 * A tap opens a geo URI whose query is the address text, letting a maps app search for it.
	 */
	protected void addAddressView(LinearLayout cardView, final String content) {

		if (!TextUtils.isEmpty(content)) {

			addCell(cardView, ResourceManager.getString(R.string.detail_title_address), content, R.drawable.icon_address, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Address");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("geo:0,0?q=" + content));
							startActivity(intent);
						}
					});
		}
	}

	/**
	 * A tap opens a tel: URI with the number, which shows the dialer without starting a call.
	 */
	protected void addPhoneView(LinearLayout cardView, final String content) {

		if (!TextUtils.isEmpty(content)) {

			addCell(cardView, ResourceManager.getString(R.string.detail_title_phone), content, R.drawable.icon_phone, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Phone");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("tel:" + content));
					startActivity(intent);
				}
			});
		}
	}

	protected void addWebsiteView(ViewGroup cardView, final String content) {

		if (!TextUtils.isEmpty(content)) {

			addCell(cardView, ResourceManager.getString(R.string.detail_title_website), content, R.drawable.icon_site, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Site");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(content);
					if (uri.getScheme() == null) {
						uri = Uri.parse("http://" + content);
					}
					intent.setData(uri);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * A tap opens a mailto: URI with the address in its to field.
	 */
	protected void addMailView(LinearLayout cardView, final String content) {

		if (!TextUtils.isEmpty(content)) {

			addCell(cardView, ResourceManager.getString(R.string.detail_title_email), content, R.drawable.icon_mail, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Email");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mailto:?to=" + content));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Both addSimpleTextView overloads skip empty content; the second one passes an empty title,
	 * so the title view is hidden.
	 */
	protected void addSimpleTextView(LinearLayout cardView, String title, String content) {
		if (!TextUtils.isEmpty(content)) {
			addText(cardView, title, content);
		}
	}
	
	protected void addSimpleTextView(ViewGroup cardView, String content) {
		if (!TextUtils.isEmpty(content)) {
			addText(cardView, "", content);
		}
	}

	/**
	 * Adds a multi-line review field with a hint and optional prefilled text, and returns it so
	 * the caller can read the text later. After the field gets focus, any edit asks a logged-out
	 * user to log in and enables saveReviewButton for a logged-in user.
	 */
	protected EditText addEditTextView(ViewGroup cardView, String hint, String reviewText) {

		View cellLayout = mInflater.inflate(R.layout.card_cell_edit_text, null);

		final EditText editTextContent = (EditText) cellLayout.findViewById(R.id.edit_text_content);
		editTextContent.setHint(hint);
		if (!TextUtils.isEmpty(reviewText)) {
			editTextContent.setText(reviewText);
		}

		// The tag marks whether the field has received focus, so prefilled text does not count as an edit
		editTextContent.setTag(false);
		editTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gained or lost both set the tag, so from the first focus change on every
				// edit counts.
				editTextContent.setTag(true);
			}
		});

		editTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				// The check runs in beforeTextChanged, so the first change already triggers it;
				// saveReviewButton is read here at edit time, after addReviewCard has assigned it.
				if ((Boolean) editTextContent.getTag()) {
					if (!User.isLoggedIn()) {
						DialogUtils.showLoginDialog(getBaseActivity());
					} else {
						saveReviewButton.setEnabled(true);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		cardView.addView(cellLayout);

		return editTextContent;
	}

    /**
     * Adds a comment row whose send icon, tinted with the list section color, runs
     * onClickListener.
     */
    protected void addSendComment(ViewGroup cardView, OnClickListener onClickListener) {
		View view = mInflater.inflate(R.layout.card_comment, null);

		ImageView commentSend = (ImageView) view.findViewById(R.id.comment_send);
		commentSend.setOnClickListener(onClickListener); 
		BitmapUtils.applyColor(commentSend, AppgradeApplication.listSectionColor);
		
		cardView.addView(view);
    }
    
	/**
	 * Maps the favorite state to the filled or empty star drawable.
	 */
	protected int getStar(boolean state) {
		return state ? R.drawable.ic_menu_star_on : R.drawable.ic_menu_star_off;
	}

	/**
	 * Time of the last accepted favorite tap on the elapsedRealtime clock, used to drop double
	 * taps.
	 */
	private long mLastFavoriteClickTime;

	/**
	 * Toggles the favorite state on the menu item, swaps the star and saves a "favorite" bookmark
	 * as 1 or 0. elapsedRealtime keeps counting while the device sleeps and ignores wall-clock
	 * changes, so the time window holds.
	 */
	protected void saveFavorite(MenuItem item, Entity entity) {
		// Ignore repeated taps within half a second
		if (SystemClock.elapsedRealtime() - mLastFavoriteClickTime < 500) {
			return;
		}
		mLastFavoriteClickTime = SystemClock.elapsedRealtime();

		// saveBookmark reads mEntity, so it has to be set before the save.
		this.mEntity = entity;

		boolean checked = !item.isChecked();
		item.setIcon(getStar(checked));
		item.setChecked(checked);

		saveBookmark("favorite", checked);

		Analytics.sendFavoriteEvent(mScreenName, mModuleType, checked);
	}

	/**
	 * Saves the button's current checked state as a "visited" bookmark for entity and sends a
	 * visit event.
	 */
	protected void saveVisited(CompoundButton view, Entity entity) {
		this.mEntity = entity;

		boolean isActive = view.isChecked();
		view.setChecked(isActive);

		saveBookmark("visited", isActive);
		Analytics.sendVisitEvent(mScreenName, mModuleType, isActive);
	}

	/**
	 * Saves a bookmark of type for mEntity without blocking, with active stored as 1 for true and
	 * 0 for false; mEntity must have been set first.
	 */
	protected void saveBookmark(String type, boolean isActive) {
		int active = isActive ? 1 : 0;
		BookmarkManager.saveActionAsync(mEntity, type, active);
	}

	/**
	 * A missing bookmark counts as false; otherwise only an active value of 1 gives true.
	 */
	protected boolean getBooleanFavorite(Bookmark bookmarkFavorite) {
		return bookmarkFavorite != null && bookmarkFavorite.getActive() == 1;
	}

	protected boolean getBooleanVisited(Bookmark bookmarkVisited) {
		return bookmarkVisited != null && bookmarkVisited.getActive() == 1;
	}

	/**
	 * Shows a cancelable dialog telling the user there is no connection, with one button that only
	 * closes it.
	 */
	protected void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title)).setMessage(ResourceManager.getString(R.string.comment_send_no_connection))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.comment_got_it), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Adds one card per map key, titled by ResourceManager.getTitle, holding a cell for each
	 * entity in that key's list. HashMap keys are not ordered, so the order of the cards can vary.
	 * A key with an empty list still gets a card with only its header.
	 */
	protected void addTypedListCard(HashMap<String, List<Entity>> personHashMap) {

		if (!personHashMap.isEmpty()) {

			for (String type : personHashMap.keySet()) {
				List<Entity> list = (List<Entity>) personHashMap.get(type);

				LinearLayout cardView = addCard(ResourceManager.getTitle(type));

				for (Entity entity : list) {
					addEntityCell(cardView, entity);
				}
			}
		}
	}

	/**
	 * A null or empty list adds no card; otherwise one card holds a cell for each link.
	 */
	protected void addHyperlinksCard(List<Hyperlink> hyperlinks) {
		if (hyperlinks != null && !hyperlinks.isEmpty()) {
			LinearLayout cardView = addCard(ResourceManager.getString(R.string.hyperlink_title));
			for (final Hyperlink hyperlink : hyperlinks) {
				addHyperlinkCell(cardView, hyperlink);
			}
		}
	}

	protected void addHyperlinkCell(ViewGroup cardView, final Hyperlink hyperlink) {
		int icon = ResourceManager.getDrawableIdByName("icon_" + hyperlink.getIcon());
		if (!TextUtils.isEmpty(hyperlink.getName())) {
			addCell(cardView, hyperlink.getName(), hyperlink.getUrl(), icon, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, hyperlink.getType());
					String url = hyperlink.getUrl();
					if (TextUtils.isEmpty(url)) {
						return;
					}
					if (!url.startsWith("http")) {
						url = "http://" + url;
					}
					Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Site");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Adds the review card when the flag named type + "_rating_enable" is set. It holds a rating
	 * bar, a comment field prefilled from the existing "rating" bookmark, and a save button that
	 * starts disabled and is enabled by a rating or an edit. Saving sends the current comment text
	 * and ratingReview with active 1.
	 */
	protected void addReviewCard(final Entity entity) {

		if (ResourceManager.getFlag(entity.getType() + "_rating_enable")) {

			final Bookmark bookmarkReview = entity.getBookmarks().get("rating");
			String commentReview = "";
			if (bookmarkReview != null) {
				if (!TextUtils.isEmpty(bookmarkReview.getInfo())) {
					commentReview = bookmarkReview.getInfo();
				} else {
					commentReview = "";
				}
				// Loads the saved rating into the shared field; with no bookmark it keeps its
				// current value, 0 at first.
				ratingReview = (int) bookmarkReview.getValue();
			}

			LinearLayout reviewCard = addCard(ResourceManager.getString(R.string.rating_title));
			addRatingCell(reviewCard, bookmarkReview);
			final EditText commentEditReview = addEditTextView(reviewCard, ResourceManager.getString(R.string.rating_description_hint),	commentReview);

			// addButton returns the inflated row, so the button text view is found inside it; it
			// is assigned after addEditTextView, whose watcher only reads it when the user edits.
			saveReviewButton = (ColoredTextView) addButton(reviewCard, R.drawable.icon_accept, R.color.list_section_color, 
					ResourceManager.getString(R.string.rating_save), new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (User.isLoggedIn()) {
								BookmarkManager.saveActionAsync(entity, "rating", commentEditReview.getText().toString(), ratingReview, 1);
								Toast.makeText(getActivity(), ResourceManager.getString(R.string.rating_saved), Toast.LENGTH_LONG).show();
							} else {
								DialogUtils.showLoginDialog(getBaseActivity());
							}
						}
					}).findViewById(R.id.text_send_button);
			saveReviewButton.setEnabled(false);
		}
	}

	protected ColoredTextView saveReviewButton;

	/**
	 * Adds the rating bar with a text matching the rating from Bookmark.hashRatingReview. The
	 * saved rating is applied before the listener is attached, so loading it neither shows a login
	 * dialog nor enables saving. It returns the ratingReview field.
	 */
	private int addRatingCell(ViewGroup cardView, Bookmark bookmarkEntity) {

		final HashMap<Integer, String> mHashRating = Bookmark.hashRatingReview();

		View view = mInflater.inflate(R.layout.card_cell_rating, null);

		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		final TextView ratingText = (TextView) view.findViewById(R.id.rating_review_text);
		ratingText.setText(ResourceManager.getString(R.string.rating_not_qualified));

		// A saved value of 0 counts as unrated and keeps the "not qualified" text.
		if (bookmarkEntity != null && bookmarkEntity.getValue() != 0L) {
			ratingBar.setRating(bookmarkEntity.getValue());
			ratingText.setText(mHashRating.get((int) bookmarkEntity.getValue()));
		}

		ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (User.isLoggedIn()) {
					// The float rating is cut to an int: 3.5 becomes 3, and that key is looked up
					// in the map. Only a rating with non-empty text enables saving; otherwise the
					// "not qualified" text is shown.
					ratingReview = (int) rating;
					if (!TextUtils.isEmpty(mHashRating.get(ratingReview))) {
						ratingText.setText(mHashRating.get(ratingReview));
						saveReviewButton.setEnabled(true);
					} else {
						ratingText.setText(ResourceManager.getString(R.string.rating_not_qualified));
					}
				} else {
					DialogUtils.showLoginDialog(getBaseActivity());
				}
			}
		});

		cardView.addView(view);

		return ratingReview;
	}

	/**
	 * Adds a cell for any entity with a name, using its first attachment thumbnail as the picture
	 * when one exists and its photo otherwise. The entity's getEntity value picks the picture
	 * style in addCell and the screen opened on tap.
	 */
	protected void addEntityCell(ViewGroup cardView, final Entity entity) {
		int icon = ResourceManager.getDetailIcon(entity.getType());
		if (!TextUtils.isEmpty(entity.getName())) {

            String imageSource;
            if (entity.getAttachment() != null && entity.getAttachment().getThumbnail() != null && entity.getAttachment().getThumbnail().size() > 0) {
                imageSource = entity.getAttachment().getThumbnail().get(0);
            } else {
                imageSource = entity.getPhoto();
            }

			addCell(cardView, entity.getName(), entity.getInfo(), imageSource, icon, entity.getEntity(), "", 0, new OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.sendClickEvent(mScreenName, mModuleType, entity.getType());
					NavigationManager.open(getBaseActivity(), entity.getEntity(), entity.getId());
				}
			});
		}
	}

	/**
	 * Inflates a send-button row, styles its text view through tintButton and adds it to the card.
	 * It returns the row root, not the text view.
	 */
	protected View addButton(LinearLayout cardView, int icon, int color, String text, OnClickListener onClickListener) {
		View inflate = mInflater.inflate(R.layout.card_button_send, null);
		ColoredTextView textView = (ColoredTextView) inflate.findViewById(R.id.text_send_button);
		tintButton(textView, icon, color, text);
		textView.setOnClickListener(onClickListener);
		cardView.addView(inflate);
		return inflate;
	}

	/**
	 * Sets the text, the text color from the color resource, and the icon as the start compound
	 * drawable, then has BitmapUtils tint the compound drawables with the same color id.
	 */
	protected void tintButton(TextView textView, int icon, int color, String text) {
		textView.setText(text);
		textView.setTextColor(ResourceManager.getColor(color));

		Drawable drawable = AppgradeApplication.getContext().getResources().getDrawable(icon);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		BitmapUtils.tintCompoundDrawables(textView, color);
	}

	/**
	 * Adds a row that opens the person list for personType; the type name gives the title, the
	 * icon and the analytics label.
	 */
	protected void addPersonListView(ViewGroup cardView, final String personType) {
		addCell(cardView, ResourceManager.getString(personType), ResourceManager.getString(R.string.description_list), personType, new OnClickListener() {

	    			@Override
	    			public void onClick(View v) {
	    				Analytics.sendClickEvent(mScreenName, mModuleType, personType);				
	    				NavigationManager.open(getBaseActivity(), "person", personType);
	    			}
	    		});
	}
}
