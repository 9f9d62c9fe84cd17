package com.jaltalor.sdk.push;

/** Receives the body of each new push the TCP client gets. */
public interface MPusherTcpClientMsgHandler {
    void TcpClientPushMsgHandler(String data);
}
