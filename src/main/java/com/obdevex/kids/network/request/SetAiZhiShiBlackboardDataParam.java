/*
 * Fixed cmd and channel plus caller identifiers, two int fields and a reward string; the two
 * constructors differ only in asklistid. Apart from cmd, fields have package-private access, so
 * other classes in this package can read and change them directly.
 */
package com.obdevex.kids.network.request;

public class SetAiZhiShiBlackboardDataParam {
    private String cmd = "askuserterminal";
    String channel="颐养通";
    String userid;
    String userkey;
    String terminalid;
    int type;
    int currentnum;
    String reward;  //奖励
    String asklistid;

    /**
     * Leaves asklistid null; the seven-argument constructor also sets it.
     */
    public SetAiZhiShiBlackboardDataParam(String userid,String userkey,String terminalid,int type,int currentnum,String reward){
        this.userid=userid;
        this.userkey=userkey;
        this.terminalid=terminalid;
        this.type=type;
        this.currentnum = currentnum;
        this.reward=reward;
    }

    public SetAiZhiShiBlackboardDataParam(String userid,String userkey,String terminalid,int type,int currentnum,String reward,String asklistid){
        this.userid=userid;
        this.userkey=userkey;
        this.terminalid=terminalid;
        this.type=type;
        this.currentnum = currentnum;
        this.reward=reward;
        this.asklistid=asklistid;
    }
}
