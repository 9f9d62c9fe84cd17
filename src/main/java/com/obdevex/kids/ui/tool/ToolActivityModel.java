/*
 * Declares the watch's remote operations and settings as streams: simple commands report true or
 * false, while the do-not-disturb list and the heart-rate mode come back as data.
 */
package com.obdevex.kids.ui.tool;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.HeartRateModeResult;
import com.obdevex.kids.network.response.QueryDistrubResult;

import java.util.List;

import io.reactivex.Observable;

public interface ToolActivityModel extends Model {
    Observable<Boolean> resetTerminal(Terminal t);

    Observable<Boolean> searchTerminal(Terminal t);

    Observable<Boolean> resetPower(Terminal t);

    /** time "HH:mm" powers off at that time; null powers off now. */
    Observable<Boolean> shutDown(Terminal t, String time);

    Observable<List<QueryDistrubResult.Data>> queryDistrub(Terminal t);

    /**
     * begintime and endtime are zero-padded "HH:mm" strings, as the tool view's time pickers
     * produce them.
     */
    Observable<Boolean> addDistrub(Terminal t, String begintime, String endtime);

    Observable<Boolean> updateDistrub(QueryDistrubResult.Data d);

    Observable<Boolean> deleteDistrub(QueryDistrubResult.Data d);

    Observable<HeartRateModeResult.Result> queryHeartRateMode(Terminal t);

    Observable<Boolean> updateHeartRateMode(Terminal t, boolean open);
}
