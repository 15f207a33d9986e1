/*
 * Connects QuestionPostFragment's views by id: the question text field and the send button. A tap
 * on the button calls newQuestionClickListener through a debounced listener. unbind clears both
 * fields.
 */
package net.lanranor.appgrade.question;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the question field and its send button.
 */
public class QuestionPostFragment$$ViewBinder<T extends net.lanranor.appgrade.question.QuestionPostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, and the text names the field in that error.
    // castView casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.question_post, "field 'mQuestionPost'");
    target.mQuestionPost = finder.castView(view, R.id.question_post, "field 'mQuestionPost'");
    view = finder.findRequiredView(source, R.id.question_post_button, "field 'mQuestionButton' and method 'newQuestionClickListener'");
    target.mQuestionButton = finder.castView(view, R.id.question_post_button, "field 'mQuestionButton'");
    // The debouncing listener ignores a tap that follows another too closely, so one press sends
    // one question.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.newQuestionClickListener();
        }
      });
  }

  /**
   * Clears the view references so the fragment no longer holds views after they are gone.
   */
  @Override public void unbind(T target) {
    target.mQuestionPost = null;
    target.mQuestionButton = null;
  }
}
