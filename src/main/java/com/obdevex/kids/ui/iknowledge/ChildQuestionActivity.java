/*
 * Shows one question at a time for a Terminal, together with its star rating and reward text.
 * setupView fills the header from the terminal extra, builds the category button grid, creates the
 * presenter with the terminal id, attaches this view and asks for the rating and reward. The
 * presenter reports back through the IChildQuestionView methods, which set the question, answer,
 * picture, rating, reward, messages and voice animation. User actions such as category taps, next
 * topic, showing the answer, adding a star, editing the reward and clearing call into the
 * presenter, and several of them first show a progress overlay that a later callback hides.
 */
package com.obdevex.kids.ui.iknowledge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.RecyclerItemClickListener;
import com.obdevex.kids.view.Title;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_child_question)
public class ChildQuestionActivity extends ThemedActivity implements
        IChildQuestionView {

    /**
     * setupView reads terminalid, icon and name from this object, so the launch intent has to
     * carry it under "terminal".
     */
    @Extra("terminal")
    Terminal terminal;
    @ViewById(R.id.header_iv)
    SimpleDraweeView header_iv;
    @ViewById(R.id.ratingBar)
    RatingBar ratingBar;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerview;
    @ViewById(R.id.terminal_name_tv)
    TextView terminal_name_tv;
    @ViewById(R.id.frame_anim_iv)
    ImageView frame_anim_iv;
    @ViewById(R.id.iknowledge_title)
    Title iknowledge_title;
    @ViewById(R.id.reward_content_tv)
    TextView reward_content_tv;
    @ViewById(R.id.plus_one_ll)
    LinearLayout plus_one_ll;
    @ViewById(R.id.question_tv)
    TextView question_tv;
    @ViewById(R.id.answer_tv)
    TextView answer_tv;
    @ViewById(R.id.question_iv)
    ImageView question_iv;

    /**
     * Created in setupView. Every click handler and onDestroy call it, so they depend on setupView
     * having run first.
     */
    QusetionPresenter presenter;

    /**
     * Reassigned whenever the frame animation background is set, because setBackgroundResource
     * gives the view a new drawable. stopVoiceAnimation stops whichever instance was stored last.
     */
    AnimationDrawable frameAnimation;
    /**
     * Created on the first showProgress call and added to the content view. After that it is only
     * shown or hidden.
     */
    private View progressView;
    private CustomDialog clearDialog;
    private CustomDialog rewardDialog;
    /**
     * Kept outside the dialog builder so every later open can reset the field to the saved reward.
     */
    private EditText rewardContentEt;

    /**
     * The presenter is attached before getBlackboardData so the data it loads can be delivered to
     * this view through setBlackboard.
     */
    @AfterViews
    void setupView() {
        initView();
        presenter = new QusetionPresenter(this, terminal.terminalid);
        presenter.attach(this);
        presenter.getBlackboardData();

    }

    private void initView() {
        initTitle();
        header_iv.setImageURI(terminal.icon);
        terminal_name_tv.setText(terminal.name);
        // Consuming every touch makes the bar display-only. Stars change only through good(), the
        // clear dialog and setBlackboard.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ratingBar.setNumStars(5);
        // Four columns place the eight titles in two rows of four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // The index of each title here is the position passed to switchQuestionCategory and to the
        // adapter's highlighting, so this order must match what the presenter expects.
        final String[] titles = { getString(R.string.aizhishi_math),
                getString(R.string.aizhishi_knowledge),
                getString(R.string.aizhishi_flashcards),
                getString(R.string.aizhishi_voice),
                getString(R.string.aizhishi_earth),
                getString(R.string.aizhishi_society),
                getString(R.string.aizhishi_cultural),
                getString(R.string.aizhishi_Science) };
        final ButtonRecycleViewAdapter adapter = new ButtonRecycleViewAdapter(
                this, titles);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.setAdapter(adapter);

        // On a tap the voice icon is hidden, the presenter switches category, the progress overlay
        // appears, and the button is highlighted. If any step throws, the exception is only
        // printed and the steps after it are skipped, so the highlight changes only when the
        // presenter call succeeds.
        recyclerview.addOnItemTouchListener(new RecyclerItemClickListener(this,
                recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            frame_anim_iv.setVisibility(View.GONE);
                            presenter.switchQuestionCategory(position);
                            showProgress();
                            // 更改按钮状态
                            adapter.onItemSelected(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                }));

    }

    /**
     * Back closes the screen. "Next topic" shows the progress overlay before asking for the next
     * question, and showQuestion, setImageViewUnvisiable or showMessage hides it again.
     */
    private void initTitle() {
        iknowledge_title.setLeftButton(R.drawable.black_backarrow,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        iknowledge_title.setTitle(getResources().getString(R.string.aizhishi_title));
        iknowledge_title.setRightText(R.string.next_topic,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 下一题
                        showProgress();
                        presenter.nextquestion();
                    }
                });
        iknowledge_title.setRightTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Each click flips the answer between VISIBLE and INVISIBLE. INVISIBLE keeps the layout space,
     * so the question text does not move, and showQuestion hides the answer again for every new
     * question.
     */
    @Click(R.id.answer_btn)
    @UiThread
    void showanswer() {
        MobclickAgent.onEvent(this, "childQuestionAct_answer");
        // 显示答案
        if (answer_tv.getVisibility() == View.VISIBLE)
            answer_tv.setVisibility(View.INVISIBLE);
        else
            answer_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the voice frame animation back as background and loops it with the question's voice
     * played again. If the presenter is playing, both the voice and the animation stop.
     */
    @Click(R.id.frame_anim_iv)
    void playVoiceAgain() {
        MobclickAgent.onEvent(this, "childQuestionAct_voice_animation");
        // A new AnimationDrawable is fetched after each setBackgroundResource, so frameAnimation
        // always refers to the one currently displayed.
        frame_anim_iv.setBackgroundResource(R.drawable.aizhishi_voice_animation);
        frameAnimation = (AnimationDrawable) frame_anim_iv.getBackground();
        frameAnimation.setOneShot(false);
        if (presenter.isPlayingVoice()) {
            presenter.stopVoicePlay();
            frameAnimation.stop();
        } else {
            frameAnimation.start();
            presenter.playAnimVoice();
        }
    }

    @Click({ R.id.reward_content_tv, R.id.click_1_tv, R.id.click_2_tv })
    void updateReward() {
        // The dialog is built once and reused, and the field is prefilled from the current reward
        // on every open.
        if (rewardDialog == null) {
            View rewardview = View.inflate(this, R.layout.rewardview, null);
            final EditText reward_content = (EditText) rewardview
                    .findViewById(R.id.reward_content);
            rewardContentEt = reward_content;
            // Prefill used only when the dialog is first built. The reset below handles every
            // later open.
            reward_content.setText(reward_content_tv.getText().toString());
            reward_content.requestFocus();
            rewardDialog = new CustomDialog.Builder(this)
                    .setText(R.string.set_reward_title)
                    .setCustomView(rewardview)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is trimmed first. Blank input shows a toast and leaves the
                            // dialog open. Otherwise the label is updated and the presenter saves
                            // the current star count, truncated to int, with the new reward.
                            String str = reward_content.getText().toString()
                                    .trim();
                            if (str.length() > 0) {
                                reward_content_tv.setText(str);
                                int rating = (int) ratingBar.getRating();
                                rewardDialog.dismiss();
                                presenter.setBlackboardData(rating, str);
                                rewardDialog.dismiss();
                            } else {
                                PromptUtil.toast(ChildQuestionActivity.this,
                                        R.string.input_too_long);
                            }
                        }
                    }).build();
        }
        // Replaces any text that was typed and then cancelled with the saved reward.
        rewardContentEt.setText(reward_content_tv.getText().toString());
        rewardDialog.updateTitle(getResources().getString(
                R.string.set_reward_title));
        rewardDialog.show();
    }

    /**
     * The rating is read as an int. Below 5, one star is added and saved with the current reward,
     * then the "+1" animation plays; for example, 3 becomes 4 and 4 is sent. At 5, only a
     * full-stars toast is shown.
     */
    @Click(R.id.reai_good_ibtn)
    void good() {
        int rating = (int) ratingBar.getRating();
        if (rating != 5) {
            ratingBar.setRating(rating + 1);
            presenter.setBlackboardData(rating + 1, reward_content_tv
                    .getText().toString());
            // 动画
            ValueAnimator alphaAnimation = ObjectAnimator.ofFloat(plus_one_ll,
                    "alpha", 1f, 0f);
            alphaAnimation.setDuration(800);
            ValueAnimator scaleXAnimation = ObjectAnimator.ofFloat(plus_one_ll,
                    "scaleX", 1f, 1.2f);
            scaleXAnimation.setDuration(800);
            ValueAnimator scaleYAnimation = ObjectAnimator.ofFloat(plus_one_ll,
                    "scaleY", 1f, 1.2f);
            scaleYAnimation.setDuration(800);
            ValueAnimator transAnimation = ObjectAnimator.ofFloat(plus_one_ll,
                    "translationY", 0f, -30f);
            transAnimation.setDuration(800);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleXAnimation).with(scaleYAnimation)
                    .with(alphaAnimation).with(transAnimation);
            // The view is shown when the animation starts and hidden when it ends, so the "+1"
            // appears only while it plays.
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    plus_one_ll.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    plus_one_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.start();
        } else
            PromptUtil.toast(this, getString(R.string.aizhishifull_star));

    }

    /**
     * The dialog is built once. Confirming sets the stars to 0, empties the reward and tells the
     * presenter to clear its stored data.
     */
    @Click(R.id.clear_btn)
    void clearStar() {
        if (clearDialog == null) {
            clearDialog = new CustomDialog.Builder(this)
                    .setText(R.string.clear_notice_content_3)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ratingBar.setRating(0F);
                            reward_content_tv.setText("");
                            presenter.clearBlackboardData();
                            clearDialog.dismiss();
                        }
                    }).build();
        }
        clearDialog.updateTitle(getResources().getString(R.string.clear_notice));
        clearDialog.show();
    }

    /**
     * Hides progress, resets the answer to hidden, and takes the answer text from
     * presenter.getAnswer(). The presenter therefore has to have the matching answer ready before
     * calling this.
     */
    @Override
    @UiThread
    public void showQuestion(String question, int questionNum) {
        hideProgress();
        question_tv.setText(question);
        answer_tv.setVisibility(View.INVISIBLE);
        String answer = presenter.getAnswer();
        answer_tv.setText(answer);
    }

    @Override
    @UiThread
    public void showPicture(Drawable drawable) {
        // Unlike showQuestion, this does not hide the progress overlay.
        question_iv.setVisibility(View.VISIBLE);
        question_iv.setImageDrawable(drawable);
    }

    @Override
    @UiThread
    public void setImageViewUnvisiable() {
        hideProgress();
        question_iv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBlackboard(int currentnum, String reward) {
        ratingBar.setRating(currentnum);
        reward_content_tv.setText(reward);
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        PromptUtil.toast(this, message);
    }

    /**
     * The overlay is added last to android.R.id.content at full size, so it draws over the whole
     * screen.
     */
    @Override
    public void showProgress() {
        if (progressView == null) {
            progressView = View.inflate(ChildQuestionActivity.this,R.layout.pop_progress, null);
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            viewGroup.addView(progressView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        progressView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void hideProgress() {
        // The overlay is hidden rather than removed, so the next showProgress reuses the same
        // view.
        if (progressView != null)
            progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false before the first showProgress, because the overlay does not exist yet.
     */
    public boolean isProgressShow() {
        return progressView != null
                && progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops the animation stored by the last startVoiceAnimation or playVoiceAgain, then swaps in
     * a static image.
     */
    @Override
    public void stopVoiceAnimation() {
        frameAnimation.stop();
        frame_anim_iv.setBackgroundResource(R.drawable.azs_anmation_pic3);
    }

    @Override
    public void startVoiceAnimation() {
        // The icon is made visible again because category taps set it to GONE.
        frame_anim_iv.setVisibility(View.VISIBLE);
        frame_anim_iv.setBackgroundResource(R.drawable.aizhishi_voice_animation);
        frameAnimation = (AnimationDrawable) frame_anim_iv.getBackground();
        frameAnimation.setOneShot(false);
        frameAnimation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's work is stopped before the view is detached from it.
        presenter.onStop();
        presenter.detach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking. The resume here is paired with the pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
