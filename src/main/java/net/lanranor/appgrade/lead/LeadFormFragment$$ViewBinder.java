/*
 * Connects a LeadFormFragment to the views of its inflated layout and later releases them. bind
 * looks up each required view by resource id in the source, casts it to the type of the matching
 * field and stores it on the target. The profile image and save button also get click listeners
 * that call back into the fragment. unbind sets the same fields to null, so the fragment holds no
 * view references after its view is gone. The field names and ids here must match the @Bind and
 * @OnClick annotations on the fragment, because this class writes those fields directly.
 */
package net.lanranor.appgrade.lead;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

public class LeadFormFragment$$ViewBinder<T extends LeadFormFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when the fragment calls ButterKnife.bind with its root view as the source. Each
   * findRequiredView call throws an exception carrying the quoted description if the id is absent
   * from the layout. A renamed or removed view id therefore stops binding at that point and does
   * not leave a null field behind.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lead_participant_title, "field 'mParticipantTitle'");
    // castView converts the found View to the field's declared type, so a layout element of the
    // wrong class fails here with the same description in the error.
    target.mParticipantTitle = finder.castView(view, R.id.lead_participant_title, "field 'mParticipantTitle'");
    view = finder.findRequiredView(source, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    target.mQualificationTitle = finder.castView(view, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    view = finder.findRequiredView(source, R.id.lead_rating_title, "field 'mRatingTitle'");
    target.mRatingTitle = finder.castView(view, R.id.lead_rating_title, "field 'mRatingTitle'");
    view = finder.findRequiredView(source, R.id.lead_contact_title, "field 'mContactTitle'");
    target.mContactTitle = finder.castView(view, R.id.lead_contact_title, "field 'mContactTitle'");
    view = finder.findRequiredView(source, R.id.lead_about_card, "field 'mCardAbout'");
    target.mCardAbout = finder.castView(view, R.id.lead_about_card, "field 'mCardAbout'");
    view = finder.findRequiredView(source, R.id.lead_contact_card, "field 'mCardContact'");
    target.mCardContact = finder.castView(view, R.id.lead_contact_card, "field 'mCardContact'");
    view = finder.findRequiredView(source, R.id.lead_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.lead_info_title, "field 'mInfoTitle'");
    // The description names both the field and the click method because this one view serves both.
    // The later castView only needs the field part.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mPhoto' and method 'setProfilePhotoOnClickListener'");
    target.mPhoto = finder.castView(view, R.id.profile_image, "field 'mPhoto'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run its next
    // posted task. The view passed to doClick is not used because the fragment method takes no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.setProfilePhotoOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.lead_name, "field 'mLeadName'");
    target.mLeadName = finder.castView(view, R.id.lead_name, "field 'mLeadName'");
    view = finder.findRequiredView(source, R.id.lead_credential, "field 'mLeadCredential'");
    target.mLeadCredential = finder.castView(view, R.id.lead_credential, "field 'mLeadCredential'");
    view = finder.findRequiredView(source, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    target.mLeadCredentialText = finder.castView(view, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    view = finder.findRequiredView(source, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    target.mLeadCredentialType = finder.castView(view, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    view = finder.findRequiredView(source, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    target.mLeadCredentialTypeText = finder.castView(view, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    view = finder.findRequiredView(source, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    target.mLeadIncompleteProfileButton = finder.castView(view, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    view = finder.findRequiredView(source, R.id.lead_description, "field 'mLeadDescription'");
    target.mLeadDescription = finder.castView(view, R.id.lead_description, "field 'mLeadDescription'");
    view = finder.findRequiredView(source, R.id.lead_company, "field 'mLeadCompany'");
    target.mLeadCompany = finder.castView(view, R.id.lead_company, "field 'mLeadCompany'");
    view = finder.findRequiredView(source, R.id.lead_job_title, "field 'mLeadJobTitle'");
    target.mLeadJobTitle = finder.castView(view, R.id.lead_job_title, "field 'mLeadJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_phone, "field 'mLeadPhone'");
    target.mLeadPhone = finder.castView(view, R.id.lead_phone, "field 'mLeadPhone'");
    view = finder.findRequiredView(source, R.id.lead_email, "field 'mLeadEmail'");
    target.mLeadEmail = finder.castView(view, R.id.lead_email, "field 'mLeadEmail'");
    view = finder.findRequiredView(source, R.id.lead_info, "field 'mLeadInfo'");
    target.mLeadInfo = finder.castView(view, R.id.lead_info, "field 'mLeadInfo'");
    // Same pattern as the photo: the save button is stored and wired to saveLeadOnClickListener,
    // which adds its own one-second guard on top of this listener's debouncing.
    view = finder.findRequiredView(source, R.id.save_lead, "field 'mLeadButtonSave' and method 'saveLeadOnClickListener'");
    target.mLeadButtonSave = finder.castView(view, R.id.save_lead, "field 'mLeadButtonSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.saveLeadOnClickListener();
      }
    });
    // Bound last. Order only matters in that the first missing id throws and the bindings after it
    // never run.
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.ratingBar, "field 'mRating'");
  }

  /**
   * Clears every field set in bind, in the same order, so the views and their layout can be
   * collected while the fragment instance lives on. Listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.mParticipantTitle = null;
    target.mQualificationTitle = null;
    target.mRatingTitle = null;
    target.mContactTitle = null;
    target.mCardAbout = null;
    target.mCardContact = null;
    target.mInfoTitle = null;
    target.mPhoto = null;
    target.mLeadName = null;
    target.mLeadCredential = null;
    target.mLeadCredentialText = null;
    target.mLeadCredentialType = null;
    target.mLeadCredentialTypeText = null;
    target.mLeadIncompleteProfileButton = null;
    target.mLeadDescription = null;
    target.mLeadCompany = null;
    target.mLeadJobTitle = null;
    target.mLeadPhone = null;
    target.mLeadEmail = null;
    target.mLeadInfo = null;
    target.mLeadButtonSave = null;
    target.mRating = null;
  }
}
