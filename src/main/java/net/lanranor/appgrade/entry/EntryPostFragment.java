/*
 * A compose screen for a timeline post made of text and an optional picked image. Send checks
 * connectivity and content, then shows a progress dialog. A text-only post goes out at once; with
 * an image, the image is uploaded first. The upload result arrives as a local broadcast whose
 * success then sends the post with the returned attachment values. The post result arrives as a
 * second broadcast, which dismisses the dialog and either shows an error or leaves the screen.
 * mPosted links the delayed exit to onResume, so a success that lands while the screen is paused
 * still closes it on return.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class EntryPostFragment extends ImagePickerFragment {
    @Bind(R.id.timeline_post_content_text_view)
    TextView mContentTextView;
    @Bind(R.id.timeline_post_image_view)
    ImageView mImageView;
    @Bind(R.id.timeline_post_image_button)
    BorderlessButton mImageButton;
    @Bind(R.id.timeline_post_send_button)
    Button mSendButton;
    /**
     * Set only by the delayed runnable after a successful post and read in onResume; it is never
     * reset to false.
     */
    private boolean mPosted;

    @OnClick(R.id.timeline_post_image_button)
    public void imageOnClickListener() {
        showChooser();
    }

    @OnClick(R.id.timeline_post_send_button)
    public void sendOnClickListener() {
        // Connectivity is checked before content, so an empty post while offline shows the
        // connection dialog, not the empty toast.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
            return;
        }
        // Blocks only when the text and the image are both missing; either one alone is enough to
        // send.
        if (isEmpty()) {
            showEmptyError();
            return;
        }
        // The dialog stays up until a receiver dismisses it. The post receiver always does; the
        // upload receiver does so only on failure.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.timeline_send_post));
        if (mImageChosen == null) {
            // A text-only post passes empty strings for the image and thumbnail.
            RequestsManager.postTimeline(mContentTextView.getText().toString(), "", "");
        } else {
            // The post itself is sent later from mUploadImageBroadcastReceiver, which reads the
            // text at that moment. Edits made while the upload runs are therefore included.
            RequestsManager.uploadImage(mImageChosen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_post, container, false);
        // Binding must come before the field uses below, which would otherwise find null views.
        ButterKnife.bind(this, view);
        KeyboardResources.showKeyboard(getActivity());

        mImageButton.setText(ResourceManager.getString(R.string.timeline_add_photo));
        mSendButton.setText(ResourceManager.getString(R.string.timeline_post_action));
        mContentTextView.setHint(ResourceManager.getString(R.string.timeline_send_hint));
        mContentTextView.requestFocus();
        return view;
    }

    /**
     * TextUtils.isEmpty treats whitespace as content, so text of " " with no image counts as
     * non-empty and is sent.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(mContentTextView.getText().toString()) && mImageChosen == null;
    }

    private void showPostError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.timeline_send_error_title))
                .setMessage(ResourceManager.getString(R.string.timeline_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    @Override
    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.timeline_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    private void showEmptyError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.timeline_send_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receivers are registered in onCreate and unregistered in onDestroy, so results arriving
        // while the app is in the background still dismiss the progress dialog and send the post.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mCreateEntryBroadcastReceiver,
                new IntentFilter("TIMELINE_POST_BROADCAST")
        );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUploadImageBroadcastReceiver,
                new IntentFilter("upload_image_broadcast")
        );
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A post that succeeded while the screen was in the background leaves it now.
        if (mPosted) {
            // Handles the case where the delayed runnable ran while the fragment was not resumed
            // and so skipped its own popBackStack.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        // The unregister calls mirror the registrations in onCreate and must use the same receiver
        // instances.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCreateEntryBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUploadImageBroadcastReceiver);
    }

    @Override
    protected void configImageChosen(Bitmap imageChosen) {
        mImageView.setImageBitmap(imageChosen);
        mImageView.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver mCreateEntryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "SUCCESS" extra reads as false and is treated as a failed post. Note the
            // upper-case key here versus "success" in the upload receiver.
            boolean success = intent.getBooleanExtra("SUCCESS", false);
            getBaseActivity().dismissProgressDialog();
            if (success) {
                // After a successful post the screen is left 600 ms later instead of at once, or on
                // return when it is no longer shown by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set before the isResumed check, so if the fragment is paused
                        // at this moment, onResume does the pop instead.
                        mPosted = true;
                        if (isResumed()) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }, 600);
            } else {
                showPostError();
            }
        }
    };

    private BroadcastReceiver mUploadImageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        // A missing "success" extra reads as false, so it dismisses the dialog and shows the post
        // error.
        boolean success = intent.getBooleanExtra("success", false);
        if (success) {
            String attachmentImage = intent.getStringExtra("attachment_image");
            String attachmentThumbnail = intent.getStringExtra("attachment_thumbnail");
            // On a successful upload the progress dialog stays open; mCreateEntryBroadcastReceiver
            // dismisses it when the post result arrives.
            RequestsManager.postTimeline(mContentTextView.getText().toString(), attachmentImage, attachmentThumbnail);
        } else {
            getBaseActivity().dismissProgressDialog();
            showPostError();
        }
        }
    };
}
