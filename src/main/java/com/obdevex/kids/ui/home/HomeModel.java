/*
 * Contract for the home screen. Void methods start actions whose outcome is not returned.
 * Observable methods hand back data, some of it for a Terminal passed in.
 */
package com.obdevex.kids.ui.home;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.NewsChannel;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.network.response.GetUserInfoResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryGameBSResult;
import com.obdevex.kids.network.response.QueryGrowupDiaryListResult;
import com.obdevex.kids.network.response.QueryKnowledgeResult;
import com.obdevex.kids.network.response.QueryProductPictureResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.ui.jaltalor.bean.NewsListBean;

import io.reactivex.Observable;

import java.util.List;

public interface HomeModel extends Model {
    void refreshUser();

    /**
     * Both unread counts are returned at once, as plain ints rather than streams.
     */
    int checkUnreadMsgCount();

    int checkUnreadMsgCount2();

    void updateUserIcon(String iconUrl);

    void authPhone(AuthPhone authPhone, boolean isPass, Terminal t);

    Terminal getTerminal(String terminalid);

    Observable<List<Terminal>> getTerminals();

    void refreshList();

    void setCurrentTerminal(Terminal terminal);

    /**
     * These three streams take no terminal argument, unlike the query methods at the end.
     */
    Observable<LocationResult.Data> onLocationChange();

    Observable<QueryStepDayListResult.Data> onStepCountChange();

    Observable<Weather> onWeatherChange();

    Observable<GetUserInfoResult> getUserInfo();

    void loginJustTalkCloud();

    void startVideoCall(Terminal t);

    void onVideoCallClick();

    void checkVideoPayState(Terminal t);

    /**
     * The area code and the number are passed apart.
     */
    void call(String areacode, String phone);

    void monitor(Terminal t, String areacode, String phone);

    void alipay(Terminal t, String productid);

    void wxpay(Terminal t, String productid);

    Observable<List<NewsChannel>> getNewsChannel();

    Observable<NewsListBean> getRecommendChannel();

    /**
     * Each of these four queries is made for the Terminal passed in.
     */
    Observable<QueryGameBSResult.Result> queryGameBS(Terminal terminal);

    Observable<List<QueryGrowupDiaryListResult.Result>> queryGrowupDiaryList(Terminal terminal);

    Observable<QueryProductPictureResult.Result> queryProductPicture(Terminal terminal);

    Observable<QueryKnowledgeResult.Result> queryIKnowledge(Terminal terminal);

    Observable<LocationResult.Data> queryLocationResult(Terminal terminal);
}
