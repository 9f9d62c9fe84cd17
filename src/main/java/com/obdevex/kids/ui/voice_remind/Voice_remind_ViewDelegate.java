/*
 * View side of the voice-reminder screen. It exposes the user's actions (refresh, delete one,
 * clean all) as Observables and takes back the data, delete outcomes and errors.
 */
package com.obdevex.kids.ui.voice_remind;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.VoiceScheduleListResult;

import java.util.List;

import io.reactivex.Observable;

public interface Voice_remind_ViewDelegate extends ViewDelegate {
    void setTerminal(Terminal terminal);

    Observable<Object> onRefresh();

    /** null clears the list. */
    void setData(List<VoiceScheduleListResult.Data> data);

    Observable<VoiceScheduleListResult.Data> onDelete();

    void deleteSuccess(VoiceScheduleListResult.Data data);

    Observable<List<VoiceScheduleListResult.Data>> onClean();

    void onNetworkError(int op);

    void onServerError(int op, int code);
}
