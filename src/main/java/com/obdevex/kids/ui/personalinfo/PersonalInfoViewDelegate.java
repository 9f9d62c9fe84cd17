package com.obdevex.kids.ui.personalinfo;

import android.content.Intent;
import android.net.Uri;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;

import io.reactivex.Observable;

public interface PersonalInfoViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    /** Emits the edited watch when the user leaves the screen after changing it. */
    Observable<Terminal> updateTerminalInfo();

    /** Emits the path of the cropped picture to upload as the watch's icon. */
    Observable<String> onUploadTerminalIcon();

    void uploadSuccess(Uri uri);

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
