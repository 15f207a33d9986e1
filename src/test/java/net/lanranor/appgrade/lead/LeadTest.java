/*
 * Tests lead capture: badge scans, the lead form and its photo, the list with search and filter,
 * detail editing and deletion, the team and its rating report, the backup from the profile, and
 * the scan offered on the timeline. Most tests start from leads(), which launches the app, signs
 * in a team member and opens the lead screen. They then call scan, which clicks a button and
 * builds BarcodeReaderActivity from the intent the app started. It feeds a decoded QR result to
 * the scanner's private callback and hands the scanner's result back to the main activity. page
 * picks a child fragment of the shown screen by class, and withText finds a view by its exact
 * text, so steps can reach tabs and buttons found only by label.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.model.Lead;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.Camera;
import net.lanranor.util.ResourceManager;

import org.eazegraph.lib.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leads: badge scans, the lead form, list and detail, the team and its report, the backup. */
@RunWith(RobolectricTestRunner.class)
public class LeadTest {

    /** The leads of the menu, signed in as a team member. */
    static MainActivity leads() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("bruno@example.com", "secret123");
        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        return activity;
    }

    /** The scan button, then the scanner decoding a badge with the given text. */
    static void scan(MainActivity activity, String badge) throws Exception {
        // This form uses the lead screen's floating button, and the timeline test passes its own
        // button through the three-argument form.
        scan(activity, R.id.tab_floating_button, badge);
    }

    static void scan(MainActivity activity, int button, String badge) throws Exception {
        Host.click(Host.shown(activity).getView().findViewById(button));
        // The intent the app started for a result is used twice: it builds the scanner activity,
        // and below it is the request that the scanner's result answers.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BarcodeReaderActivity scanner = Robolectric.buildActivity(BarcodeReaderActivity.class, intent).create().get();
        // readerCallback is a private field of BarcodeReaderActivity. It is read by reflection so
        // the test can hand it a decoded result without a camera, and renaming that field makes
        // every scan here throw NoSuchFieldException.
        Field callback = BarcodeReaderActivity.class.getDeclaredField("readerCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(new BarcodeResult(new Result(badge, null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(activity).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.settle();
    }

    @Test
    public void aScannedVCardIsPrefilledSavedWithARatingAPhotoAndSynced() throws Exception {
        MainActivity activity = leads();
        // The vCard carries the credential in its URL field, so the saved lead below must have
        // credential_id C77001, while FN fills the name field.
        scan(activity, "BEGIN:VCARD\nVERSION:3.0\nFN:Gil Prado\nN:Prado;Gil;;;\nORG:Box Co\nEMAIL:gil@example.com\nURL:C77001\nEND:VCARD");
        assertTrue(Host.shown(activity) instanceof LeadFormFragment);
        assertEquals("Gil Prado", ((EditText) Host.shown(activity).getView().findViewById(R.id.lead_name)).getText().toString());
        ((RatingBar) Host.shown(activity).getView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) Host.shown(activity).getView().findViewById(R.id.lead_info)).setText("Wants samples");
        // a photo from the camera, which writes it where the app asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // (on a device the public Pictures folder is inside the external storage, as here)
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory("Pictures").getParentFile().toPath());
        Host.click(Host.shown(activity).getView().findViewById(R.id.profile_image));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT Uri names the file the app expects. The test writes an
        // 8 by 8 JPEG under that name in the folder of Camera.sPreFix.
        String name = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (FileOutputStream photo = new FileOutputStream(new File(new File(Camera.sPreFix).getParentFile(), name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The camera is answered with RESULT_OK and an empty intent, so the app must find the
        // photo by the name it chose, not from the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Host.settle();
        // Saving must yield one synced lead attachment and one lead row holding the typed info,
        // the scanned credential and a positive ralf_id.
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM attachment WHERE mode = 'lead' AND sync = 1"));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM lead WHERE name = 'Gil Prado' AND info = 'Wants samples' AND credential_id = 'C77001' AND ralf_id > 0"));

        // the same badge again opens the saved lead
        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        // The second badge has the same credential but fewer fields. It must open the existing
        // lead's detail instead of a new form, so the lookup matches on the credential.
        scan(activity, "BEGIN:VCARD\nVERSION:3.0\nFN:Gil Prado\nN:Prado;Gil;;;\nURL:C77001\nEND:VCARD");
        assertTrue(Host.shown(activity) instanceof LeadDetailFragment);
        // a profile update asked for, and the device turned before its three seconds are up
        Host.click(withText(Host.shown(activity).getView(), ResourceManager.getString(R.string.lead_update_profile_button)));
        // recreate() replaces the activity before the three-second delay runs out. Idling the main
        // looper for 3 seconds then runs the delayed work after the rebuild, and the test passes
        // only if nothing throws.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void badgesAreReadAsPlainCredentialsOrEncodedFields() {
        // A badge with no semicolons is taken whole as the credential.
        Lead plain = LeadManager.parseScannedCredential("V01003");
        assertEquals("V01003", plain.getCredentialId());
        // The encoded form is the credential, a type, then two Base64 parts separated by
        // semicolons. The first part holds name;company;role;email and the second holds the phone.
        // NO_WRAP keeps line breaks out of a part. The phone (55) 11-9 must come out as +55 11 9:
        // punctuation is dropped and the first group gets a leading plus.
        String info = Base64.encodeToString("Hana Ito;Tea Co;Buyer;hana@example.com".getBytes(), Base64.NO_WRAP);
        String phone = Base64.encodeToString("(55) 11-9".getBytes(), Base64.NO_WRAP);
        Lead badge = LeadManager.parseScannedCredential("C88002;VIS;" + info + ";" + phone);
        assertEquals("C88002", badge.getCredentialId());
        assertEquals("Hana Ito", badge.getName());
        assertEquals("Tea Co", badge.getCompanyName());
        assertEquals("+55 11 9", badge.getPhone());
        // an unreadable encoded part keeps the credential
        assertEquals("C88003", LeadManager.parseScannedCredential("C88003;VIS;###").getCredentialId());
    }

    @Test
    public void aParticipantsCredentialIsPrefilledFromTheEventAndTheListFindsIt() throws Exception {
        MainActivity activity = leads();
        // V01003 has no encoded part, so the name that shows must come from the event's
        // participant data looked up by credential.
        scan(activity, "V01003");
        assertEquals("Carla Costa", ((EditText) Host.shown(activity).getView().findViewById(R.id.lead_name)).getText().toString());
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));

        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        LeadListFragment list = page(activity, LeadListFragment.class);
        // Each search is applied with setSearch and then update. The lower-case term must still
        // find the lead, and a term that matches nothing must leave the list empty.
        list.setSearch("carla");
        list.update();
        Host.settle();
        assertEquals(Collections.singletonList("Carla Costa"), Host.listed(list.getView()));
        list.setSearch("nobody");
        list.update();
        Host.settle();
        assertTrue(Host.listed(list.getView()).isEmpty());
        // The search is cleared with no settle, so the filter result that follows decides what the
        // list holds.
        list.setSearch("");
        list.update();
        // the category list answers: favourites only; that is a filter, not a scan
        Intent filter = new Intent().putExtra("CATEGORY_IDS", "").putExtra("FAVORITE_SELECTED", true);
        // onActivityResult is called directly on the shown fragment with FILTER_REQUEST_CODE. The
        // screen must stay on LeadFragment and the list must still hold the one lead, so this
        // result is not taken for a scanner's.
        Host.shown(activity).onActivityResult(EntityListFragment.FILTER_REQUEST_CODE, Activity.RESULT_OK, filter);
        Host.settle();
        assertTrue(Host.shown(activity) instanceof LeadFragment);
        assertEquals(Collections.singletonList("Carla Costa"), Host.listed(list.getView()));
    }

    @Test
    public void aLeadIsOpenedFromTheListEditedAndDeleted() throws Exception {
        MainActivity activity = leads();
        scan(activity, "V01003");
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));
        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        ListView list = (ListView) page(activity, LeadListFragment.class).getView().findViewById(R.id.listView);
        // The click passes the first row's view, position 0 and the adapter's id for it, as a tap
        // on the row would.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Host.settle();
        assertTrue(Host.shown(activity) instanceof LeadDetailFragment);

        // The edit button is found by its label, since withText searches the whole view tree.
        Host.click(withText(Host.shown(activity).getView(), ResourceManager.getString(R.string.lead_edit_button)));
        ((EditText) Host.shown(activity).getView().findViewById(R.id.lead_company)).setText("Food Inc Brazil");
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));
        // Exactly one active lead must carry the new company name, so the edit updates the
        // existing row rather than adding one.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM lead WHERE company_name = 'Food Inc Brazil' AND active = 1"));

        // The detail is opened again with switchContent, using the first item's id from the list
        // view captured earlier.
        activity.switchContent(LeadDetailFragment.newInstance(list.getAdapter().getItemId(0)));
        Host.settle();
        Host.shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Only active rows are counted, so confirming the delete must leave no lead active.
        assertEquals(0, Host.count("SELECT COUNT(*) FROM lead WHERE active = 1"));
    }

    @Test
    public void theTeamAddsAMemberByEmailAndReportsItsLeadsByRating() throws Exception {
        MainActivity activity = leads();
        scan(activity, "V01003");
        ((RatingBar) Host.shown(activity).getView().findViewById(R.id.ratingBar)).setRating(5);
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));
        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        LeadTeamListFragment team = page(activity, LeadTeamListFragment.class);
        // The team page is refreshed with update before its buttons are used.
        team.update();
        Host.settle();

        Host.click(team.getView().findViewById(R.id.lead_add_team_member_button));
        ((EditText) Host.shown(activity).getView().findViewById(R.id.leadFormEmail)).setText("elisa@example.com");
        Host.click(Host.shown(activity).getView().findViewById(R.id.leadAddMemberButton));
        // The added member must be in the person table with team 77.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM person WHERE mail = 'elisa@example.com' AND team = 77"));

        NavigationManager.open(activity, "lead", "lead_retrieved");
        Host.settle();
        // The team page is fetched anew from the reopened lead screen rather than reusing the
        // earlier reference.
        team = page(activity, LeadTeamListFragment.class);
        Host.click(team.getView().findViewById(R.id.lead_team_report_button));
        PieChart chart = (PieChart) Host.shown(activity).getView().findViewById(R.id.lead_report_average_chart);
        // The first entry of the average chart must equal 1 exactly, with a delta of 0.
        assertEquals(1f, chart.getData().get(0).getValue(), 0f);
    }

    @Test
    public void theLeadsAreBackedUpFromTheProfile() throws Exception {
        MainActivity activity = leads();
        scan(activity, "V01003");
        Host.click(Host.shown(activity).getView().findViewById(R.id.save_lead));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        View button = withText(Host.shown(activity).getView(), ResourceManager.getString(R.string.lead_backup_upload_button));
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        Host.click(button);
        // Backup success is checked through the message text shown in the latest dialog.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ResourceManager.getString(R.string.lead_backup_success_msg)));
    }

    @Test
    public void theTimelineOffersTheScanAndItsOnboardingOnce() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("bruno@example.com", "secret123");
        // selectHome shows the timeline, where the onboarding tip must appear for this signed-in
        // member.
        activity.selectHome();
        Host.settle();
        String tip = ResourceManager.getString(R.string.lead_onboard_menu_title);
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains(tip));
        String gotIt = ResourceManager.getString(R.string.lead_onboard_got_it);
        Host.click(withText(activity.getWindow().getDecorView(), gotIt));
        // The got-it text is clicked twice, and each click searches the window afresh for a view
        // with that text.
        Host.click(withText(activity.getWindow().getDecorView(), gotIt));
        activity.selectHome();
        Host.settle();
        // After the second selectHome the tip text must be gone, so its dismissal is remembered.
        assertFalse(Host.texts(activity.getWindow().getDecorView()).contains(tip));
        // The timeline's own lead button starts the same scan flow and must land on the lead form.
        scan(activity, R.id.timeline_lead_button, "V01003");
        assertTrue(Host.shown(activity) instanceof LeadFormFragment);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity activity, Class<T> page) {
        for (Fragment fragment : Host.shown(activity).getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError(page + " not shown");
    }

    /**
     * Depth-first search from root, root included, for a TextView whose text equals the string
     * exactly. Children are searched in order, the first match wins, and null is returned when
     * none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
