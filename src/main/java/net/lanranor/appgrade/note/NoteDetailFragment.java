/*
 * Edits one note: its text, a list of photo URIs and its attachments to exhibitors. newInstance
 * either names a stored note by id or sets up a new note attached to one entity. onCreate loads or
 * builds mNote, and onCreateView draws it as cards. Picked images are appended to both mNote and
 * the photo column. Save copies the text into mNote before NoteManager stores it, and both Save
 * and Delete hide the keyboard and pop this screen.
 */
package net.lanranor.appgrade.note;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.model.Company;
import net.lanranor.model.Note;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

/**
 * A note: its text, its photos (a new one from the gallery or the camera) and the exhibitors it is
 * attached to. Save keeps it and syncs it; delete removes it.
 */
public class NoteDetailFragment extends ImagePickerFragment {
    /**
     * Argument keys: the id of a stored note, or the mode and id of the entity a new note is
     * attached to.
     */
    private static final String NOTE_ID = "note_id";
    private static final String ASSOC_MODE = "assoc_mode";
    private static final String ASSOC_ID = "assoc_id";

    private Note mNote;
    private EditText mEditText;
    private LinearLayout mPhotoLayout;

    public NoteDetailFragment() {
    }

    public static NoteDetailFragment newInstance(long noteId) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putLong(NOTE_ID, noteId);
        fragment.setArguments(args);
        return fragment;
    }

    public static NoteDetailFragment newInstance(String mode, long assocId) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putString(ASSOC_MODE, mode);
        args.putLong(ASSOC_ID, assocId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // An id of 0, whether absent or from the attach-style newInstance, skips the lookup. A
        // lookup that yields null also falls back to a new note.
        if (args.getLong(NOTE_ID) != 0) mNote = Note.retrieveData(args.getLong(NOTE_ID));
        if (mNote == null) {
            mNote = new Note();
            // The association is added only to a new note, so opening a stored note never attaches
            // it again.
            if (args.containsKey(ASSOC_MODE)) mNote.addAssoc(args.getString(ASSOC_MODE), args.getLong(ASSOC_ID));
        }
        mModuleType = "Note";
        mScreenName = "Note Detail";
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        mInflater = inflater;
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(R.string.note_title));
        getBaseActivity().setBannerBehavior(View.GONE);

        // The note's text is the edit field's starting value; Save reads it back from mEditText.
        mEditText = addEditTextView(addCard(ResourceManager.getString(R.string.note_title)), ResourceManager.getString(R.string.note_empty_text), mNote.getInfo());

        LinearLayout photoCard = addCard();
        mPhotoLayout = new LinearLayout(getActivity());
        mPhotoLayout.setOrientation(LinearLayout.VERTICAL);
        photoCard.addView(mPhotoLayout);
        // mPhotoLayout sits above the add button, so later picks appear after the existing photos
        // and before the button.
        for (String photo : mNote.getPhotoArrayList()) addPhotoView(photo);
        addButton(photoCard, R.drawable.icon_add_picture, R.color.list_section_color, ResourceManager.getString(R.string.timeline_add_photo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser();
            }
        });

        // Only exhibitor (Company.ENTITY) attachments are shown, and a note without any gets no
        // exhibitor card.
        List<Long> companies = mNote.getAssocHashMap().get(Company.ENTITY);
        if (companies != null && !companies.isEmpty()) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_company));
            for (Long companyId : companies) {
                Company company = Company.retrieveData(companyId);
                addCompanyView(card, company.getName(), company.getId(), company.getPhoto());
            }
        }
        return view;
    }

    private void addPhotoView(String photo) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        ImageLoader.getInstance().displayImage(photo, imageView);
        mPhotoLayout.addView(imageView);
    }

    /**
     * The picked picture is kept as a file of the app until the note is saved and uploaded.
     */
    @Override
    protected void configImageChosen(Bitmap imageChosen) {
        File file = BitmapUtils.bitmapToFile(imageChosen);
        // A bitmap that could not be written is dropped and the note stays unchanged.
        if (file == null) return;
        String photo = Uri.fromFile(file).toString();
        // Added to the note's own list, so the file URI is stored with the note when it is saved.
        mNote.getPhotoArrayList().add(photo);
        addPhotoView(photo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);
        menu.findItem(R.id.menu_save).setVisible(true);
        // Delete is hidden for a new note, whose id is 0 until it is saved.
        menu.findItem(R.id.menu_delete).setVisible(mNote.getId() != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            mNote.setInfo(mEditText.getText().toString());
            // The name is the text's first line: "Call back\nabout prices" gives "Call back", and
            // an empty text gives an empty name.
            mNote.setName(mEditText.getText().toString().split("\n")[0]);
            NoteManager.saveNote(mNote);
            close();
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            NoteManager.deleteNote(mNote);
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void close() {
        KeyboardResources.hideKeyboard(getActivity());
        // Pops the back-stack entry that opened this screen, returning to the previous one.
        getBaseActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
