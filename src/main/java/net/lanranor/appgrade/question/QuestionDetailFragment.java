/*
 * Shows one question in the shared interaction layout. onCreate loads it by id, sets the screen
 * and module names, reads the event_login_disable flag and passes the question to setEntity.
 * onCreateView hides the top image and icon, then fills the content card and the asker's details.
 * Comments and likes are set up only when login is enabled; otherwise the actions row is hidden.
 * The menu offers delete only to the asker or a super user. Confirming it shows a progress dialog
 * and sends the question's id to RequestsManager.deleteQuestion.
 */
package net.lanranor.appgrade.question;

import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

/**
 * A question to the speakers of a session: its text, who asked it, its likes and its comments. The
 * one who asked it, or a super user, deletes it.
 */
public class QuestionDetailFragment extends InteractionFragment {

    /**
     * Loaded once in onCreate; the view and menu callbacks all read it.
     */
    private Question mQuestion;

    public static QuestionDetailFragment newInstance(long questionId) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        Bundle args = new Bundle();
        args.putLong(OBJECT_ID, questionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuestion = Question.retrieveQuestionById(getArguments().getLong(OBJECT_ID));
        mScreenName = "Question Detail";
        mModuleType = "Question";
        // When true, the comment card, like count and actions row are never shown.
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        setEntity(mQuestion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_title));
        setHasOptionsMenu(true);
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_entity_interaction_detail, container, false);
        mLinearLayoutInformation = (LinearLayout) rootView.findViewById(R.id.linearLayoutInformation);
        // The shared interaction layout's top image and icon are not used for questions.
        mLinearLayoutInformation.findViewById(R.id.imageViewTop).setVisibility(View.GONE);
        mLinearLayoutInformation.findViewById(R.id.icon).setVisibility(View.GONE);
        configContentCard();
        // The two cases are exclusive: either comments and likes are set up, or the whole actions
        // row is hidden.
        if (!mEventLoginDisable) {
            configCommentsCard();
            configBookmarkCount();
        } else {
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
        }
        configPersonInfo();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The news detail menu is reused; its delete item is made visible here only for the
        // question's asker or a super user.
        inflater.inflate(R.menu.fragment_news_detail, menu);
        if (User.isUserOwner(mQuestion.getFromPerson()) || User.hasSuperUserAccess()) {
            menu.findItem(R.id.menu_news_delete).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the base class. Delete always returns true once the dialog is shown,
        // and the request is sent only on "yes".
        if (item.getItemId() != R.id.menu_news_delete) return super.onOptionsItemSelected(item);
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.comment_delete))
                .setMessage(ResourceManager.getString(R.string.comment_delete_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shows a spinner with an empty title and keeps it in the base-class field
                        // mDialog.
                        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.comment_delete_loading), true);
                        // deleteQuestion takes a list of ids; here it holds just this one
                        // question.
                        List<Long> ids = new ArrayList<>();
                        ids.add(mQuestion.getId());
                        RequestsManager.deleteQuestion(ids);
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), null)
                .show();
        return true;
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
