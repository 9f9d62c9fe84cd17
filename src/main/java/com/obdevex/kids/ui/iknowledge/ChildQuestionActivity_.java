/*
 * Carries out at runtime what the annotations on ChildQuestionActivity declare. onCreate registers
 * this activity for view-change notices and reads the "terminal" extra before super.onCreate, then
 * sets the layout. Each setContentView variant then fires onViewChanged, which binds the annotated
 * views, attaches click listeners that call the parent's handlers, and finally runs setupView. The
 * @UiThread methods are overridden to hand the parent's version to UiThreadExecutor.
 * IntentBuilder_ builds the launch intent with the Terminal extra and starts it from a Context, a
 * framework Fragment or a support Fragment.
 */
package com.obdevex.kids.ui.iknowledge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChildQuestionActivity_
    extends ChildQuestionActivity
    implements HasViews, OnViewChangedListener
{

    public final static String TERMINAL_EXTRA = "terminal";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the registration
        // inside init_ attaches this activity to it. The previous notifier is restored once the
        // parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read before super.onCreate so that terminal is already set when setupView
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and then setupView, so the screen is built here, after
        // the extras have been injected.
        setContentView(R.layout.activity_child_question);
    }

    /**
     * Used by onViewChanged through HasViews. The cast is unchecked, so the type the caller
     * expects has to match the view in the layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three setContentView variants notify only after the layout is set, so the views can be
     * found. Calling any of them again rebinds the views, reattaches the listeners and reruns
     * setupView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id. An id missing from the layout leaves its field null.
        recyclerview = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        header_iv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.header_iv));
        ratingBar = ((RatingBar) hasViews.internalFindViewById(R.id.ratingBar));
        frame_anim_iv = ((ImageView) hasViews.internalFindViewById(R.id.frame_anim_iv));
        iknowledge_title = ((Title) hasViews.internalFindViewById(R.id.iknowledge_title));
        reward_content_tv = ((TextView) hasViews.internalFindViewById(R.id.reward_content_tv));
        plus_one_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.plus_one_ll));
        question_tv = ((TextView) hasViews.internalFindViewById(R.id.question_tv));
        answer_tv = ((TextView) hasViews.internalFindViewById(R.id.answer_tv));
        question_iv = ((ImageView) hasViews.internalFindViewById(R.id.question_iv));
        terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.terminal_name_tv));
        // Views used only for clicks are looked up as plain View and are not stored in fields.
        View view_click_1_tv = hasViews.internalFindViewById(R.id.click_1_tv);
        View view_click_2_tv = hasViews.internalFindViewById(R.id.click_2_tv);
        View view_reai_good_ibtn = hasViews.internalFindViewById(R.id.reai_good_ibtn);
        View view_clear_btn = hasViews.internalFindViewById(R.id.clear_btn);
        View view_answer_btn = hasViews.internalFindViewById(R.id.answer_btn);
        {
            View view = view_click_1_tv;
            // If the layout lacks this view, the listener is skipped instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        updateReward();
                    }

                }
                );
            }
        }
        {
            // click_1_tv, click_2_tv and reward_content_tv all lead to updateReward, matching the
            // three ids on its @Click.
            View view = view_click_2_tv;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        updateReward();
                    }

                }
                );
            }
        }
        {
            View view = view_reai_good_ibtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        good();
                    }

                }
                );
            }
        }
        {
            View view = view_clear_btn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clearStar();
                    }

                }
                );
            }
        }
        {
            View view = view_answer_btn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showanswer();
                    }

                }
                );
            }
        }
        {
            // frame_anim_iv and reward_content_tv reuse the fields assigned just above instead of
            // being looked up again.
            View view = frame_anim_iv;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        playVoiceAgain();
                    }

                }
                );
            }
        }
        {
            View view = reward_content_tv;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        updateReward();
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener is in place, so initView and the presenter
        // setup see fully bound views.
        setupView();
    }

    /**
     * If there are no extras or no "terminal" key, terminal keeps its current value, which is null
     * on first launch.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TERMINAL_EXTRA)) {
                terminal = ((Terminal) extras_.getParcelable(TERMINAL_EXTRA));
            }
        }
    }

    /**
     * Only the terminal field follows the new intent. setupView is not rerun here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The parent's version is passed to UiThreadExecutor with no delay, so the presenter can call
     * this from a background thread.
     */
    @Override
    public void showQuestion(final String question, final int questionNum) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildQuestionActivity_.super.showQuestion(question, questionNum);
            }

        }
        , 0);
    }

    @Override
    public void showPicture(final Drawable drawable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildQuestionActivity_.super.showPicture(drawable);
            }

        }
        , 0);
    }

    @Override
    public void setImageViewUnvisiable() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildQuestionActivity_.super.setImageViewUnvisiable();
            }

        }
        , 0);
    }

    /**
     * The answer button's listener calls this override, so the answer toggle also goes through
     * UiThreadExecutor.
     */
    @Override
    void showanswer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildQuestionActivity_.super.showanswer();
            }

        }
        , 0);
    }

    /**
     * Builds the launch intent for this activity. terminal() adds the extra and the start methods
     * send it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChildQuestionActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChildQuestionActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, and the fragment is kept so a result is
         * delivered back to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChildQuestionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChildQuestionActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support Fragment first, then the framework Fragment, then an Activity context.
         * A plain Context can only use startActivity, so the requestCode is dropped and no result
         * comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ChildQuestionActivity_.IntentBuilder_ terminal(Terminal terminal) {
            // The Terminal is stored as a Parcelable under TERMINAL_EXTRA, which injectExtras_
            // reads back. The cast keeps the call chainable on this builder type.
            return ((ChildQuestionActivity_.IntentBuilder_) super.extra(TERMINAL_EXTRA, terminal));
        }

    }

}
