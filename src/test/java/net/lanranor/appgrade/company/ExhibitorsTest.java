/*
 * Drives the app's exhibitor screens through Robolectric the way a user would. Each test launches
 * the main activity through Host and may sign in. It then opens a screen through NavigationManager
 * and checks the shown fragment's views and the rows its actions left in the local database. The
 * tests share no state of their own, since each begins with its own Host.launch. The three flows
 * cover the exhibitor tabs with a favourite and a visit, a product's image pager and gallery, and
 * a note with a photo tied to exhibitor 201.
 */
package net.lanranor.appgrade.company;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.appgrade.note.NoteFragment;
import net.lanranor.appgrade.product.GalleryFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitors, products and notes. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    @Test
    public void exhibitorsAreListedInTabsAndOneIsFavouritedAndVisited() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "company", "exhibitor");
        Host.settle();
        // premium, all, recommendation (Ana has a recommended exhibitor)
        assertEquals(3, ((TabLayout) Host.shown(activity).getView().findViewById(R.id.tabs)).getTabCount());
        assertTrue(Host.listed(Host.shown(activity).getView()).contains("Delta Films"));

        NavigationManager.open(activity, "company", 201);
        Host.settle();
        CompanyDetailFragment detail = (CompanyDetailFragment) Host.shown(activity);
        assertTrue(Host.texts(detail.getView()).contains("EcoBox 40"));
        // Both bookmarks are made here: the menu item marks the favourite and checking the action
        // box marks the visit. The two queries below each need exactly one active row with sync =
        // 1 for company 201, so a duplicate row or an unsynced one fails the count.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorite));
        ((CheckBox) detail.getView().findViewById(R.id.checkButtonAction)).setChecked(true);
        Host.settle();
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE mode = 'company' AND link = '201' AND type = 'favorite' AND active = 1 AND sync = 1"));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM bookmark WHERE mode = 'company' AND link = '201' AND type = 'visited' AND active = 1 AND sync = 1"));
    }

    @Test
    public void aProductShowsItsImagesAndGallery() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "product", 401);
        Host.settle();
        ViewPager pager = (ViewPager) Host.shown(activity).getView().findViewById(R.id.product_image_pager);
        assertTrue(Host.shown(activity) instanceof ProductDetailFragment);
        assertEquals("Acme EB-40", ((TextView) Host.shown(activity).getView().findViewById(R.id.textViewSubtitle)).getText().toString());
        // Product 401 must have two images, one per pager page, and clicking the first page must
        // open the gallery.
        assertEquals(2, pager.getAdapter().getCount());
        Host.click(pager.getChildAt(0));
        assertTrue(Host.shown(activity) instanceof GalleryFragment);
        // back on the product, its image now comes from the memory cache
        activity.onBackPressed();
        Host.settle();
        // The pager is looked up again from the fragment shown after going back, rather than
        // reusing pager, which belonged to the view shown before the gallery opened.
        Host.click(((ViewPager) Host.shown(activity).getView().findViewById(R.id.product_image_pager)).getChildAt(0));
        assertTrue(Host.shown(activity) instanceof GalleryFragment);
    }

    @Test
    public void aNoteWithAPhotoIsWrittenForAnExhibitorAndSynced() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        // The storage permission is granted before any photo step, so the chooser and picker
        // further down run with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationManager.open(activity, "company", 201);
        Host.settle();
        Host.shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_note));
        Host.settle();
        NoteDetailFragment note = (NoteDetailFragment) Host.shown(activity);
        ((EditText) note.getView().findViewById(R.id.edit_text_content)).setText("Ask Acme for a quote");

        // The send button opens a chooser dialog, and clicking its first item (position 0) must
        // start the picker activity whose intent is read below.
        Host.click(note.getView().findViewById(R.id.text_send_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.settle();
        // The picture is a content Uri whose bytes are registered with the shadow content
        // resolver: an 8 by 8 ARGB bitmap compressed to PNG. Whatever reads the returned Uri
        // therefore gets a decodable image.
        Uri picture = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The started pick intent is answered with RESULT_OK and the Uri as data, the shape a
        // gallery app returns for a chosen image.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // Saving must handle both the note and its photo. The note row must be synced with a
        // nonzero ralf_id, it must be tied to company 201 through note_relation, and the
        // attachment's source must start with the upload files prefix.
        note.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        Host.settle();
        assertEquals(1, Host.count("SELECT COUNT(*) FROM note WHERE info = 'Ask Acme for a quote' AND sync = 1 AND ralf_id != 0"));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM note_relation WHERE mode = 'company' AND link = '201'"));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM attachment WHERE mode = 'note' AND sync = 1 AND source LIKE 'https://content.eventapp.example/files/upload_%'"));

        NavigationManager.open(activity, "note", "note");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof NoteFragment);
        assertTrue(Host.texts(Host.shown(activity).getView()).contains("Ask Acme for a quote"));
    }
}
