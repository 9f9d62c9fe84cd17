/*
 * Server calls for the question board. Each takes the user id and key, and results come back
 * through the IQusetionHandler passed in rather than as return values.
 */
package com.obdevex.kids.ui.iknowledge;

public interface IChildQUestionModel {
    void getQuestionVersion(String userid, String userkey, IQusetionHandler handler);

    void getAskData(String userid, String userkey, String terminalid, int type, IQusetionHandler handler);

    void setAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, int currentnum, String reward, IQusetionHandler handler);

    void clearAiZhiShiBlackboardData(String userid, String userkey, String terminalid, int type, IQusetionHandler handler);

    void onStop();
}
