/*
 * Data contract for the voice-reminder screen. Every call returns an Observable: one fetches a
 * terminal's reminder list, and two delete reminders, one at a time or in bulk, reporting a
 * BasicResult.
 */
package com.obdevex.kids.ui.voice_remind;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.VoiceScheduleListResult;

import java.util.List;

import io.reactivex.Observable;

public interface Voice_remind_Model extends Model {
    Observable<List<VoiceScheduleListResult.Data>> getData(Terminal t);

    Observable<BasicResult> delete(VoiceScheduleListResult.Data data, Terminal t);

    Observable<BasicResult> clean(List<VoiceScheduleListResult.Data> list, Terminal t);
}
