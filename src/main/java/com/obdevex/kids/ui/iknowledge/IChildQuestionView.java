/*
 * Display calls for the question board: question text and number, picture, blackboard progress and
 * reward, messages, a progress indicator and the voice animation.
 */
package com.obdevex.kids.ui.iknowledge;

import android.graphics.drawable.Drawable;

public interface IChildQuestionView {
    void showQuestion(String question, int questionNumber);

    void showPicture(Drawable drawable);

    void setImageViewUnvisiable();

    void setBlackboard(int currentProgress, String reward);

    void showMessage(String errorMsg);

    void showProgress();

    void hideProgress();

    void stopVoiceAnimation();

    void startVoiceAnimation();
}
