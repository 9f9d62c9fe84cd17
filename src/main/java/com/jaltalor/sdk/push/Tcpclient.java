/*
 * Maintains a long-lived TCP connection to a push server and speaks a fixed binary framing over
 * it: a 27-byte big-endian header, then a body whose length the header carries. Start runs
 * MPusherTcpClientHandle on the calling thread, which connects or reconnects and then hands
 * control to HandleMsgSendRecv. That loop sends a keepalive every 30 seconds and reads the stream
 * one byte at a time into RecvBuffer. It decodes each header into the Parse* fields, and for a
 * push frame it acknowledges the frame and passes the body to the subclass's
 * TcpClientPushMsgHandler. Stop, called from another thread, sets State and closes the streams, so
 * the blocked read fails and both loops exit.
 */
package com.jaltalor.sdk.push;

import android.content.Context;
import android.util.Log;

import com.jaltalor.sdk.util.LogUtil;
import com.jaltalor.sdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Tcpclient {
    /**
     * Three single-byte fields (version, mode, message id) plus six 4-byte fields (key, from, to,
     * session, expire, body length): 3 + 6 * 4 = 27.
     */
    static final int HeaderLength = 27;

    /**
     * Seconds; compared against differences of CurrentTimeUnix, which also counts in seconds.
     */
    static final int KeepaliveTimeval = 30;
    /**
     * Seconds; multiplied by 1000 for both the connect timeout and the read timeout, so a silent
     * server still wakes the read loop at least every 5 seconds to check the keepalive timer and
     * State.
     */
    static final int NetworkTimeout = 5;
    /**
     * A whole frame, header plus body, has to fit here; a longer frame makes the receive loop
     * return -1, which forces a reconnect.
     */
    static final int RecvBufferLength = 2048;

    public static final int StateStart = 0;

    public static final int StateStop = 1;

    public Context mContext;


    public byte PhoneType;



    /**
     * Body of the most recently completed frame, copied out of RecvBuffer so the buffer can be
     * reused for the next frame.
     */
    public byte[] ParseBody;

    /**
     * Set only by ParseMsgHeader, so until the next header arrives it still holds the previous
     * frame's value.
     */
    public int ParseBodyLength;
    public int ParseExpire;
    public int ParseFrom;

    public byte ParseMessageId;
    /**
     * Frame type: 1 is sent as a keepalive and 8 as a push reply; on receipt 2 is taken as a
     * keepalive reply and 7 as a push, and any other value drops the connection.
     */
    public byte ParseMode;
    public int ParseKey;

    public int ParseSession;
    public int ParseTo;
    public byte ParseVersion;

    public OutputStream Out;
    public InputStream In;
    public Socket Sock;
    public long key;
    public int UID;

    /**
     * Bytes of the current frame stored so far in RecvBuffer; reset to 0 when a frame completes or
     * the connection is rebuilt.
     */
    public int RecvBytes;

    public byte[] RecvBuffer;
    /**
     * Set when a whole frame has arrived and cleared as soon as the loop dispatches it.
     */
    public boolean RecvDone;
    /**
     * True while there is no usable socket; it starts true so the first pass of
     * MPusherTcpClientHandle connects.
     */
    public boolean Closed;
    /**
     * Unix seconds of the last keepalive sent; 0 makes the next loop pass send one at once.
     */
    public long KeepaliveTimeLast;
    /**
     * Written by Stop on another thread and polled by both loops, hence volatile.
     */
    public volatile int State;
    public String ServerIp;
    public int ServerPort;

    /**
     * Only stores the settings and allocates the receive buffer; no connection is made until
     * Start.
     */
    public Tcpclient(String ServerIp, int ServerPort, long key, int UID, Context context) {
        mContext = context;
        this.ServerIp = ServerIp;
        this.ServerPort = ServerPort;
        this.key = key;
        this.UID = UID;
        RecvBytes = 0;
        RecvBuffer = new byte[RecvBufferLength];
        RecvDone = false;
        Closed = true;
        KeepaliveTimeLast = 0;
        State = StateStart;
        System.out.println(">>>>>>>>>>>>>>>>新创建<<<<<<<<<<<<<<<<<<<<<");
    }

    public long CurrentTimeUnix() {
        return System.currentTimeMillis() / 1000;
    }
    /**
     * Returns a random id in 100..9999999: nextInt(9999999) gives 0..9999998, the modulo by
     * 9999900 folds the top values down (9999950 becomes 50), and adding 100 shifts the range up.
     * A new Random is created on each call.
     */
    public int  getSessionID()
    {
        int max=9999999;
        int min=100;
         Random random = new Random();

         int s = random.nextInt(max)%(max-min+1) + min;
       return s;
    }
    /**
     * Writes a 27-byte, header-only frame: version 2, mode 1, message id 0, this client's key, UID
     * as both from and to, a random session, expire 60 and body length 0. Exceptions propagate so
     * HandleMsgSendRecv can drop the connection.
     */
    public void SendKeepalive() throws IOException, SocketTimeoutException {
        List<byte[]> byteArray = new ArrayList<byte[]>();
        byteArray.add(new byte[]{(byte) 2, (byte) 1, (byte) 0});
        // uintToBytes keeps only the low 32 bits of the key, in big-endian order.
        byte[] key = uintToBytes(this.key);
        byteArray.add(key);
        byte[] from = uintToBytes(UID);
        byteArray.add(from);
        byte[] to = uintToBytes(UID);
        byteArray.add(to);
        int Session=getSessionID();
        byte[] bsessionid = uintToBytes(Session);
        byteArray.add(bsessionid);
        int expire = 60;
        byte[] bsesExpire = uintToBytes(expire);
        byteArray.add(bsesExpire);
        int Length = 0;
        byte[] blength = uintToBytes(Length);
        byteArray.add(blength);

        byte[] body = new byte[0];
        byteArray.add(body);

        Out.write(sysCopy(byteArray));
        Out.flush();
    }
    /**
     * push 应答
     *
     * @param SessionID
     */
    public void SendPushReply(int SessionID) throws IOException, SocketTimeoutException {
        List<byte[]> byteArray = new ArrayList<>();
        byteArray.add(new byte[]{(byte) 2, (byte) 8, (byte) 0});
        byte[] key = uintToBytes(this.key);
        byteArray.add(key);
        byte[] from = uintToBytes(UID);
        byteArray.add(from);
        byte[] to = uintToBytes(UID);
        byteArray.add(to);
        byte[] bsessionid = uintToBytes(SessionID);
        byteArray.add(bsessionid);
        System.out.println("push reply sessionid:" + SessionID);
        int expire = 60;
        byte[] bsesExpire = uintToBytes(expire);
        byteArray.add(bsesExpire);
        int Length = 0;
        byte[] blength = uintToBytes(Length);
        byteArray.add(blength);
        byte[] body = new byte[0];
        byteArray.add(body);
        Out.write(sysCopy(byteArray));
        Out.flush();
    }

    /**
     * 合并数组
     *
     * @param srcArrays
     * @return
     */
    public static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    /**
     * Decodes b[0..26] into the Parse* fields and returns 0, or returns -1 as soon as the version
     * byte is not 2, leaving the later fields as they were. Each 4-byte field is read big-endian,
     * and values above 2147483647 turn negative in the int cast; for example, bytes FF FF FF FF
     * give -1.
     */
    public int ParseMsgHeader(byte[] b) {
        System.out.println("++++++++++++++++++++++++解包b[0]" + b[0]);
        System.out.println("++++++++++++++++++++++++解包b[1]" + b[1]);
        System.out.println("++++++++++++++++++++++++解包b[2]" + b[2]);
        System.out.println("++++++++++++++++++++++++解包b[3]" + b[3]);
        System.out.println("++++++++++++++++++++++++解包b[4]" + b[4]);
        ParseVersion = b[0];
        if (ParseVersion != 2) {
            System.out.println("version error:" + ParseVersion);
            return -1;
        } else {
            System.out.println("version:" + ParseVersion);
        }
        ParseMode = b[1];
        System.out.println("Mode:" + ParseMode);
        ParseMessageId = b[2];
        System.out.println("MessageId:" + ParseMessageId);
        // A single scratch buffer serves every field; each arraycopy overwrites all four bytes
        // before they are decoded.
        byte[] v = new byte[4];
        System.arraycopy(b, 3, v, 0, 4);
        ParseKey = (int) bytesToUint(v);
        System.out.println("Key:" + ParseKey);
        System.arraycopy(b, 7, v, 0, 4);
        ParseFrom = (int) bytesToUint(v);
        System.out.println("From:" + ParseFrom);
        System.arraycopy(b, 11, v, 0, 4);
        ParseTo = (int) bytesToUint(v);
        System.out.println("To:" + ParseTo);
        System.arraycopy(b, 15, v, 0, 4);
        ParseSession = (int) bytesToUint(v);
        System.out.println("Session:" + ParseSession);
        System.arraycopy(b, 19, v, 0, 4);
        ParseExpire = (int) bytesToUint(v);
        System.out.println("Expire:" + ParseExpire);
        System.arraycopy(b, 23, v, 0, 4);
        ParseBodyLength = (int) bytesToUint(v);
        System.out.println("BodyLength:" + ParseBodyLength);
        return 0;
    }

    /**
     * Big-endian: 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Same layout as intToBytes, but it takes a long and writes only its low 32 bits, so
     * 4294967297 encodes as {0, 0, 0, 1}.
     */
    public static byte[] uintToBytes(long n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * Inverse of intToBytes; the & 0xff masks stop each byte from being sign-extended.
     */
    public static int bytesToInt(byte[] b) {
        return (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
    }

    /**
     * Unsigned read into a long, so {FF, FF, FF, FF} gives 4294967295 rather than -1.
     */
    public static long bytesToUint(byte[] array) {
        return ((((long) array[3]) & 255) | ((((long) array[2]) & 255) << 8)) | ((((long) array[1]) & 255) << 16) | ((((long) array[0]) & 255) << 24);
    }

    public static short bytesToShort(byte[] b) {
        return (short) ((b[1] & 0xff) | (b[0] & 0xff) << 8);
    }

    /**
     * Called on the connection thread with the body of each push whose session passes the
     * duplicate check, decoded with the platform default charset.
     */
    public abstract void TcpClientPushMsgHandler(String s);

    /**
     * Serves the connected socket until State becomes StateStop, returning 0, or until a send,
     * read, header or frame-type error, returning -1 so the caller reconnects. Each pass reads at
     * most one byte, so the keepalive check at the top runs between bytes and after every 5-second
     * read timeout.
     */
    public int HandleMsgSendRecv() {
        while (this.State != StateStop) {
            // After a connect or reconnect, KeepaliveTimeLast is 0, so this fires at once.
            if (CurrentTimeUnix() - this.KeepaliveTimeLast >= KeepaliveTimeval) {
                LogUtil.e("SendKeepalive.");
                try {
                    SendKeepalive();
                } catch (SocketTimeoutException ste) {
                    System.out.println("socket timeout exception when send keepalive.");
                    ste.printStackTrace();
                    return -1;
                } catch (IOException e) {
                    System.out.println("ioexception when send keepalive.");
                    e.printStackTrace();
                    return -1;
                }
                // Stamped only after the send succeeded.
                this.KeepaliveTimeLast = CurrentTimeUnix();
            }

            int v;
            try {
                v = In.read();

            } catch (SocketTimeoutException s) {
                System.out.println("read timeout.");
                // A read timeout is normal on a quiet link; the loop goes round again to check the
                // keepalive timer and State.
                continue;
            } catch (IOException e) {
                System.out.println("ioexception.");
                // Any other IOException, including the one Stop causes by closing the stream, ends
                // this session with -1.
                return -1;
            }

            try {
                System.out.println("++++++++++V==" + (byte) v + "+++++++++++");
                RecvBuffer[RecvBytes] = (byte) v;
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println(">>>>>>>>Recvbuffer" + e.toString() + "<<<<<<<<<");
                return -1;
            }

            RecvBytes++;
            if (RecvBytes > RecvBufferLength) {
                return -1;
            }

            // The header is decoded exactly when its 27th byte lands, which sets ParseBodyLength
            // for the completion check below.
            if (RecvBytes == HeaderLength) {
                System.out.println("================start======================");
                System.out.println("header recv done.");
                int ret = ParseMsgHeader(RecvBuffer);
                if (ret == -1) {
                    System.out.println("ParseMsgHeader");
                    return -1;
                }
            }

            // This runs after the header parse on the same pass, so a frame with body length 0
            // completes at byte 27 and one with body length 10 completes at byte 37.
            if (RecvBytes == ParseBodyLength + HeaderLength) {
                System.out.println("Body recv done.");
                ParseBody = new byte[ParseBodyLength];
                System.arraycopy(RecvBuffer, HeaderLength, ParseBody, 0, ParseBodyLength);
                // Resetting here makes the next byte start a new frame at offset 0.
                RecvBytes = 0;
                RecvDone = true;
            }
            if (RecvDone) {
                RecvDone = false;
                // Mode 2 is a keepalive reply and needs nothing further.
                if (ParseMode == 2) {
                    System.out.println("keepalive reply.");
                    System.out.println("parseMsgType:2");
                } else if (ParseMode == 7) {
                    LogUtil.e("push");
                    System.out.println("parseMsgType:3");
                    try {

                        // The acknowledgement goes out before the duplicate check below, so a
                        // repeated push is still answered.
                        SendPushReply(ParseSession);

                    } catch (SocketTimeoutException tse) {
                        System.out.println("SendPushReply timeout.");
                        tse.printStackTrace();
                        return -1;

                    } catch (IOException e) {
                        e.printStackTrace();
                        return -1;
                    }

                    System.out.println("push reply done.");

                    LogUtil.e(new String(ParseBody));
                    LogUtil.e(this.toString());
                    // The handler runs only when Utils.getSessionId returns false for this
                    // session, and the session is recorded afterwards through
                    // Utils.writeSessionId.
                    if (!Utils.getSessionId(mContext, ParseSession)) {

                        TcpClientPushMsgHandler(new String(ParseBody));
                        Utils.writeSessionId(mContext, ParseSession);
                    }

                    try {
                        // Pauses this thread for 2 seconds after each push; no bytes are read
                        // meanwhile.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other mode ends the session with -1.
                    System.out.println("msg type error:" + ParseMode + "<<<<<");
                    return -1;
                }


                System.out.println("===================end===================");

            }


        }

        // Reached only once State is StateStop.
        LogUtil.e(this.toString() + "pusher>>>>>>>stop.<<<<<<<");
        return 0;
    }

    /**
     * Connect-and-serve loop. While Closed, it tears down any previous socket, waits 5 seconds,
     * connects with a 5-second timeout, sets the read timeout and fetches both streams. Any
     * failure restarts the pass with Closed still true, so the leftover socket is closed and the
     * 5-second wait applies before the next try. It then blocks in HandleMsgSendRecv and acts on
     * its result.
     */
    public void MPusherTcpClientHandle() {
        while (this.State != StateStop) {
            if (this.Closed) {
                if (Sock != null) {
                    try {

                        if (In != null) {
                            In.close();
                            In = null;
                        }

                        if (Out != null) {
                            Out.close();
                            Out = null;
                        }

                        Sock.close();
                        Sock = null;
                        System.out.println(">>>>>>>>>>>>>Socket close>>>>>>>>>>>");
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                System.out.println(">>>>>>>>>>>>>>>new Socket<<<<<<<<<<<<<<");
                Sock = new Socket();
                try {

                    System.out.println(">>>>>>>ServerIp:" + this.ServerIp + ">>>>>>>>>>>ServerPort:" + this.ServerPort);
                    Sock.connect(new InetSocketAddress(this.ServerIp, this.ServerPort), NetworkTimeout * 1000);

                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    Sock.setSoTimeout(NetworkTimeout * 1000);
                } catch (SocketException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    In = Sock.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    Out = Sock.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                System.out.println("pusher>>>>>>>>Connect done<<<<<<<<");
                this.Closed = false;
            }

            int ret = HandleMsgSendRecv();

            // On -1 it closes everything, marks Closed and waits 5 seconds, then resets the
            // receive state so the next connection starts a fresh frame and sends a keepalive
            // immediately.
            if (ret == -1) {

                try {

                    if (Sock != null) {

                        if (In != null) {

                            In.close();
                            In = null;
                        }

                        if (Out != null) {

                            Out.close();
                            Out = null;
                        }

                        Sock.close();
                        Sock = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.Closed = true;
                System.out.println(">>>>>>>>>>Closed=true>>>>>>>>>>>>");

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {

                }
                this.RecvBytes = 0;
                this.RecvDone = false;
                this.KeepaliveTimeLast = 0;
                continue;
            } else if (ret == 0) {
                try {
                    if (In != null) {

                        In.close();
                        In = null;
                    }

                    if (Out != null) {
                        Out.close();
                        Out = null;
                    }

                    Sock.close();
                    Sock = null;
                } catch (IOException e) {

                    e.printStackTrace();

                }

                System.out.println("pusher>>>>>>>>stop.<<<<<<<<");
                return;
            }


        }

        LogUtil.e("pusher>>>>>>stop.<<<<<<");
    }

    /**
     * Blocks the calling thread until the client is stopped.
     */
    public void Start() {
        Log.e("JaltalorApi", "--start-push-success--");
        MPusherTcpClientHandle();
    }

    /**
     * Called from another thread: State is set before the streams close, so after the read fails,
     * both loops see StateStop and return.
     */
    public void Stop() {
        this.State = StateStop;
        try {
            // The reading thread drops Sock once its streams close here: keep the one to close.
            Socket sock = Sock;
            if (sock != null) {
                InputStream in = In;
                OutputStream out = Out;
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();

                sock.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
