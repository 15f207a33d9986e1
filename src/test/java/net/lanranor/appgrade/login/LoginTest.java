/*
 * Runs the sign-in and account flows under Robolectric. These cover visitor login and its errors,
 * password recovery, registration through LinkedIn and through a form with a hidden field, a
 * restricted event that starts on its login activity, and exhibitor login. They also cover the
 * profile's photo, sync, credential, edit, team exit and logout, and logging out an idle user.
 * visitorForm opens the login entry of the menu, and visitorPage taps the visitor button and
 * returns a child fragment of the content frame by class. Some tests change rows of the meta table
 * before the screens read them, and personValue reads person columns back so edits are checked in
 * the database.
 */
package net.lanranor.appgrade.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.support.Host;
import net.lanranor.util.CredentialFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: attendee and exhibitor, a forgotten password, registration, the profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The login entry of the menu, then the visitor's form, whose page of the given class is returned. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T visitorForm(MainActivity activity, Class<T> page) throws Exception {
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        return visitorPage(activity, page);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T visitorPage(FragmentActivity activity, Class<T> page) throws Exception {
        // The login screen is read from R.id.content_frame of the given activity, not through
        // Host.shown, so the same helper works for MainActivity and LoginActivity.
        Host.click(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.login_button_visitor));
        // The page is picked among the content fragment's child fragments after the visitor button
        // is clicked.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError(page + " not shown");
    }

    private static List<String> dialogTexts() {
        // Messages are checked through the texts Host.texts collects from the latest dialog's
        // decor view.
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    @Test
    public void anAttendeeLogsInAfterAnEmptyFieldAndAWrongPassword() throws Exception {
        MainActivity activity = Host.launch();
        FormLoginFragment form = visitorForm(activity, FormLoginFragment.class);
        type(form, R.id.login_email_field, "ana@example.com");
        // Only the email is typed, so this first attempt has an empty password and must bring up
        // the fill-in message.
        Host.click(form.getView().findViewById(R.id.loginButton));
        assertTrue(dialogTexts().contains("Fill in every field."));

        EditText password = form.getView().findViewById(R.id.login_password_field);
        // The password field starts masked, and each click on the show-password button switches
        // the masking off or back on.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Host.click(form.getView().findViewById(R.id.showPasswordButton));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Host.click(form.getView().findViewById(R.id.showPasswordButton));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(form, R.id.login_password_field, "wrong");
        Host.click(form.getView().findViewById(R.id.loginButton));
        assertTrue(dialogTexts().contains("Wrong email or password."));
        // A wrong password must show the error and leave the user signed out. The third try with
        // the right password must sign in and land on the profile.
        assertFalse(User.isLoggedIn());

        type(form, R.id.login_password_field, "secret123");
        Host.click(form.getView().findViewById(R.id.loginButton));
        assertTrue(User.isLoggedIn());
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
    }

    @Test
    public void aForgottenPasswordIsSentForAWellFormedAddressOnly() throws Exception {
        MainActivity activity = Host.launch();
        FormLoginFragment form = visitorForm(activity, FormLoginFragment.class);
        Host.click(form.getView().findViewById(R.id.recoverText));
        Fragment recovery = Host.shown(activity);
        assertTrue(recovery instanceof FormRecoveryPasswordFragment);

        // Text that is not an address must get the incorrect-mail message, and only the
        // well-formed address gets the sent message. The same recovery fragment serves both tries.
        type(recovery, R.id.login_email, "not an address");
        Host.click(recovery.getView().findViewById(R.id.loginButton));
        assertTrue(dialogTexts().contains(ResourceManager.getString(R.string.forgot_password_incorrect_mail)));
        type(recovery, R.id.login_email, "ana@example.com");
        Host.click(recovery.getView().findViewById(R.id.loginButton));
        assertTrue(dialogTexts().contains(ResourceManager.getString(R.string.forgot_password_email_sent)));
    }

    @Test
    public void aNewUserRegistersFromLinkedInWithAboutAndInterests() throws Exception {
        MainActivity activity = Host.launch();
        FormRegisterUserFragment form = visitorForm(activity, FormRegisterUserFragment.class);
        Host.click(form.getView().findViewById(R.id.login_linkedin_button));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The LinkedIn activity is built from the intent the form started, and its web view's last
        // loaded URL supplies redirect_uri and state.
        LinkedInAuthActivity linkedIn = Robolectric.buildActivity(LinkedInAuthActivity.class, signIn).setup().get();
        // the user signs in on LinkedIn's page, which redirects with a code
        WebView page = (WebView) linkedIn.findViewById(R.id.linkedin_webview);
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The redirect is simulated by calling the web view client's shouldOverrideUrlLoading with
        // redirect_uri plus the same state and a code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, asked.getQueryParameter("redirect_uri") + "?state=" + asked.getQueryParameter("state") + "&code=lia");
        // Host.settle is repeated until the activity is finishing. The loop gives up after 50
        // rounds and the test goes on with whatever result the activity has set.
        for (int i = 0; i < 50 && !linkedIn.isFinishing(); i++) Host.settle();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, shadowOf(linkedIn).getResultIntent());
        Host.settle();
        // The name field must be filled from the LinkedIn sign-in, which shows the result reached
        // the form.
        assertEquals("Lia Nakamura", ((EditText) form.getView().findViewById(R.id.register_name)).getText().toString());

        type(form, R.id.register_password, "folded1");
        // Registration goes from the form to the about page to the interests. Each step's button
        // must show the next fragment, and saving the interests must sign in and show the profile.
        Host.click(form.getView().findViewById(R.id.register_button));
        Fragment about = Host.shown(activity);
        assertTrue(about instanceof FormRegisterAboutFragment);
        type(about, R.id.register_company, "Fold Studio");
        Host.click(about.getView().findViewById(R.id.register_button));
        Fragment interests = Host.shown(activity);
        assertTrue(interests instanceof FormInterestFragment);
        Host.click(interests.getView().findViewById(R.id.checkBox_id));
        Host.click(interests.getView().findViewById(R.id.saveButton));
        assertTrue(User.isLoggedIn());
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
        // the account now exists on the server: the new user signs in with it
        Host.signIn("lia@example.com", "folded1");
        assertTrue(User.isLoggedIn());
    }

    @Test
    public void aFormThatHidesTheNameGoesOnWithoutIt() throws Exception {
        MainActivity activity = Host.launch();
        // A config row for the current event lists name among login_register_hidden_fields. INSERT
        // OR REPLACE replaces any row that conflicts with it.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT OR REPLACE INTO meta (event_slug, type, name, info, sort, mode, link) VALUES (?, 'config', 'login_register_hidden_fields', 'name', 0, 'app', '0')",
                new Object[]{AppgradeApplication.getCurrentEventSlug()});
        FormRegisterUserFragment form = visitorForm(activity, FormRegisterUserFragment.class);
        type(form, R.id.register_email, "noor@example.com");
        type(form, R.id.register_password, "folded1");
        // With the name hidden, email and password alone must be enough to move on to the about
        // page.
        Host.click(form.getView().findViewById(R.id.register_button));
        assertTrue(Host.shown(activity) instanceof FormRegisterAboutFragment);
    }

    @Test
    public void aRestrictedEventStartsOnItsLoginAndIsEnteredAfterIt() throws Exception {
        Host.launch();
        // The meta change is read by the next MainActivity, built fresh after Host.launch, which
        // must finish at once and start LoginActivity.
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE meta SET info = '1' WHERE name = 'event_restricted'");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        assertTrue(main.isFinishing());
        Intent entrance = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), entrance.getComponent().getClassName());

        // LoginActivity is built from the intent MainActivity started. visitorPage works on it
        // because it reads the content frame of any FragmentActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, entrance).setup().get();
        Host.settle();
        FormLoginFragment form = visitorPage(login, FormLoginFragment.class);
        type(form, R.id.login_email_field, "ana@example.com");
        type(form, R.id.login_password_field, "secret123");
        Host.click(form.getView().findViewById(R.id.loginButton));
        // A successful login here must finish LoginActivity and start MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExhibitorLogsInWithCredentialThenPassword() throws Exception {
        MainActivity activity = Host.launch();
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        // Exhibitors sign in in two steps: a credential first, then a password on a separate
        // fragment.
        Host.click(Host.shown(activity).getView().findViewById(R.id.login_button_exhibitor));
        type(Host.shown(activity), R.id.login_exhibitor_credential, "ACM001");
        Host.click(Host.shown(activity).getView().findViewById(R.id.login_exhibitor_continue_button));
        assertTrue(Host.shown(activity) instanceof LoginExhibitorPasswordFragment);
        type(Host.shown(activity), R.id.login_exhibitor_password, "secret123");
        Host.click(Host.shown(activity).getView().findViewById(R.id.login_exhibitor_button));
        assertTrue(User.isLoggedIn());
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
    }

    /** The view showing the given text, under root. */
    private static View withText(View root, String text) {
        // Depth-first search, root first, for a TextView whose text equals the string exactly. The
        // first match in child order wins, and null is returned when none matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the profile's card button with the given text, as a user taps its row. */
    private static void tap(MainActivity activity, int text) throws Exception {
        View view = withText(Host.shown(activity).getView(), ResourceManager.getString(text));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        Host.click(view);
    }

    private static String personValue(String column, long id) {
        // The column name and id are joined into the SQL, and only the first row's first column is
        // read, as a string.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT " + column + " FROM person WHERE _id = " + id, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void theProfileUploadsAPhotoSyncsAndShowsTheCredential() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
        // The profile shows the signed-in user's name in upper case.
        assertEquals("ANA SOUZA", ((TextView) Host.shown(activity).getView().findViewById(R.id.profile_name)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(Host.shown(activity).getView().findViewById(R.id.profile_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.settle();
        Uri picture = Uri.parse("content://media/external/images/media/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Host.settle();
        assertTrue(personValue("photo", 1001).startsWith("https://content.eventapp.example/files/upload_"));

        // Sync must leave the profile shown, and the credential button must open
        // CredentialFragment.
        tap(activity, R.string.login_sync_button);
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
        tap(activity, R.string.login_credential_button);
        assertTrue(Host.shown(activity) instanceof CredentialFragment);
    }

    @Test
    public void theProfileAndInterestsAreEdited() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("ana@example.com", "secret123");
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        // Editing opens the register form. Saving it must write the job title to person 1001 and
        // then show the interests edit page.
        tap(activity, R.string.login_profile_edit_button);
        Fragment form = Host.shown(activity);
        assertTrue(form instanceof FormRegisterFragment);
        type(form, R.id.register_job_field, "Head buyer");
        Host.click(form.getView().findViewById(R.id.register_button));
        assertEquals("Head buyer", personValue("job_title", 1001));

        Fragment interests = Host.shown(activity);
        assertTrue(interests instanceof FormEditInterestFragment);
        Host.click(interests.getView().findViewById(R.id.checkBox_id));
        Host.click(interests.getView().findViewById(R.id.saveButton));
        assertTrue(Host.shown(activity) instanceof ProfileFragment);
    }

    @Test
    public void aTeamMemberLeavesTheTeamAndLogsOut() throws Exception {
        MainActivity activity = Host.launch();
        Host.signIn("bruno@example.com", "secret123");
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        // Leaving the team is confirmed with the positive button, after which person 1002's team
        // column must read 0.
        tap(activity, R.string.lead_team_exit_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("0", personValue("team", 1002));

        // The login entry is reopened so the logout button comes from a fresh profile, and
        // confirming must sign out and show the login options.
        NavigationManager.open(activity, "login", "login");
        Host.settle();
        Host.click(Host.shown(activity).getView().findViewById(R.id.profile_button_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(User.isLoggedIn());
        assertTrue(Host.shown(activity) instanceof LoginOptionFragment);
    }

    @Test
    public void anIdleUserIsLoggedOutOnReturn() throws Exception {
        Host.launch();
        Host.signIn("ana@example.com", "secret123");
        // The logout time limit in meta is set to 60 before a fresh MainActivity is built.
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE meta SET info = '60' WHERE name = 'logout_periodic_time'");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // pause and stop must leave the background timestamp in the smwsp preferences, since the
        // test shifts it next.
        app.pause().stop();
        // back after two minutes in the background
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("smwsp", Context.MODE_PRIVATE);
        // The stored timestamp is read with a default of 0 and reduced by 120000 ms, as if the app
        // had gone to the background two minutes earlier.
        preferences.edit().putLong("app_enters_background_timestamp", preferences.getLong("app_enters_background_timestamp", 0) - 120000).commit();
        // restart then resume brings the app back, and MainActivity must then have signed the user
        // out and started LoginActivity.
        app.restart().resume();
        Host.settle();
        assertFalse(User.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
