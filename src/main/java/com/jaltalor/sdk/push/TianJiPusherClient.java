/*
 * Concrete push client that reads its protocol key from the application metadata entry
 * JALTALOR_PUSH_KEY and forwards each push body to a listener set after construction.
 */
package com.jaltalor.sdk.push;

import android.content.Context;

import com.jaltalor.sdk.util.Utils;

/**
 * 推送 TCP client
 *
 */
public class TianJiPusherClient extends Tcpclient {



    private MPusherTcpClientMsgHandler mHandler;

    /**
     * Long.parseLong throws NumberFormatException when the metadata value is not a decimal number.
     */
    public TianJiPusherClient(String ServerIp, int ServerPort, int UID, Context context) {
        super(ServerIp, ServerPort, Long.parseLong(Utils.getApplicationMetaData(context,
                "JALTALOR_PUSH_KEY")), UID, context);

    }

    @Override
    public void TcpClientPushMsgHandler(String data) {
        // Pushes that arrive while no handler is set are dropped.
        if (mHandler != null)
            mHandler.TcpClientPushMsgHandler(data);
    }

    public void setMPusherTcpClientMsgHandler(MPusherTcpClientMsgHandler tcpClientMsgHandler) {
        this.mHandler = tcpClientMsgHandler;
    }
}
