package com.obdevex.kids.ui.registeractivity;

import android.content.Intent;

import com.obdevex.kids.base.ViewDelegate;

import io.reactivex.Observable;

public interface RegisterViewDelegate extends ViewDelegate {

    /** Resend clicks, as {phone, area without '+'}. */
    Observable<String[]> onClickNextButton();

    void resetTimer();

    /** 1 register, 2 reset password. */
    void setTitle(int isRsorRg);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
