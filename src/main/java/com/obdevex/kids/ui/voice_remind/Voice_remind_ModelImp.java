/*
 * Fetches and deletes a terminal's voice reminders over the app's socket client, sending the
 * stored user key with the terminal id each time. getData unwraps the reply's list and turns a
 * nonzero code into a ServerExecption. delete and clean share one private request that carries a
 * comma-joined id string, so one item and many items go out as the same message. Every Observable
 * is composed with ThreadTransformer before it is returned.
 */
package com.obdevex.kids.ui.voice_remind;

import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.DeleteVoiceScheduleParams;
import com.obdevex.kids.network.request.QueryVoiceScheduleListParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.VoiceScheduleListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;

import org.androidannotations.annotations.EBean;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

/** The voice reminders the watch plays at set times. */
@EBean
public class Voice_remind_ModelImp extends SimpleModel implements Voice_remind_Model {
    private final AppDefault appDefault = new AppDefault();

    @Override
    public Observable<List<VoiceScheduleListResult.Data>> getData(Terminal t) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(VoiceScheduleListResult.class, new QueryVoiceScheduleListParams(appDefault.getUserkey(), t.terminalid))
                .map(new Function<VoiceScheduleListResult, List<VoiceScheduleListResult.Data>>() {
                    @Override
                    public List<VoiceScheduleListResult.Data> apply(@NonNull VoiceScheduleListResult result) throws Exception {
                        // A nonzero code ends the stream with an error carrying that code, and no
                        // list is emitted. Code 0 passes result.result through unchanged.
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return result.result;
                    }
                })
                .compose(new ThreadTransformer<List<VoiceScheduleListResult.Data>>());
    }

    @Override
    public Observable<BasicResult> delete(VoiceScheduleListResult.Data data, Terminal t) {
        // A single delete is the bulk request with one id.
        return request(t, data.id);
    }

    @Override
    public Observable<BasicResult> clean(List<VoiceScheduleListResult.Data> list, Terminal t) {
        StringBuilder ids = new StringBuilder();
        for (VoiceScheduleListResult.Data d : list) {
            // The separator goes before every id except the first, so ids "3" and "7" become
            // "3,7".
            if (ids.length() > 0) ids.append(',');
            ids.append(d.id);
        }
        return request(t, ids.toString());
    }

    /**
     * Unlike getData, this passes the BasicResult on without checking its code, so callers must
     * look at the code themselves.
     */
    private Observable<BasicResult> request(Terminal t, String ids) {
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(BasicResult.class, new DeleteVoiceScheduleParams(appDefault.getUserkey(), t.terminalid, ids))
                .compose(new ThreadTransformer<BasicResult>());
    }
}
