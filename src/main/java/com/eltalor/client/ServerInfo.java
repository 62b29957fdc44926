/*
 * Keeps one client connection to the server and the work that depends on it being live. The
 * constructor calls connect() at once, which opens a socket with a timeout and keep-alive, hands
 * it to socketPoster, sets validSocket and tells the ClientServer callback. reconnection() closes
 * the old socket through disConnect() before connecting again, but only while online. bindStamp,
 * unBindStamp, bindUserStamp and rePush read the user and stamp ids from the callback and send
 * only when online, the user id is not negative and validSocket is true.
 */
package com.eltalor.client;

import com.eltalor.platform.log.CJLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ServerInfo {
    /**
     * Set true only after a socket is connected and handed to socketPoster, and false after any
     * failed connect or disconnect. volatile makes a change visible to every thread that reads it.
     */
    public volatile boolean validSocket = false;
    public LinkedBlockingQueue<ASClientRequest> requestQueue = new LinkedBlockingQueue<ASClientRequest>();
    /**
     * Only its size is read in this class, by the two println overloads.
     */
    public Map<Integer, ASClientResponse> responseQueue = new HashMap<Integer, ASClientResponse>();
    public LinkedBlockingQueue<ASClientResponse> pushQueue = new LinkedBlockingQueue<ASClientResponse>();
    // the setting eltalor.server (host:port) overrides the fixed address
    private String[] address = System.getProperty("eltalor.server", "203.0.113.10:8401").split(":");
    /**
     * The value must hold a colon. Without one, address[1] throws during construction. A
     * non-numeric port throws NumberFormatException, so "host:9000" gives port 9000.
     */
    private String host = address[0];
    private int port = Integer.parseInt(address[1]);
    public SocketPoster socketPoster = new SocketPoster();
    /**
     * A session number drawn again on each connect attempt and used only in log lines.
     */
    public int seq = 0;

    public ServerInfo() {
        // Connects without checking ClientServer.isOnline(), unlike connect(host, port).
        connect();
    }

    public void println() {
        try {
            // socketPoster.socket is null until a connect succeeds, so the null dereference this
            // causes lands in the empty catch.
            Socket socket = socketPoster.socket;
            CJLog.d("---------------isBound=" + socket.isBound());
            CJLog.d("---------------isClosed=" + socket.isClosed());
            CJLog.d("---------------isConnected=" + socket.isConnected());
            CJLog.d("---------------isInputShutdown=" + socket.isInputShutdown());
            CJLog.d("---------------isOutputShutdown=" + socket.isOutputShutdown());
        } catch (Exception e) {
        }
    }

    public boolean connect(String host, int port) {
        // Host and port are stored even when offline, so a later connect() or reconnection() uses
        // them.
        this.host = host;
        this.port = port;
        if (ClientServer.isOnline()) {
            return connect();
        }else{
            return false;
        }
    }

    public boolean connect() {
        boolean result = true;
        // Math.random() is below 1, so seq falls in 0..999.
        seq = (int) (Math.random() * 1000);
        CallBack callBack = ClientServer.getCallBack();
        int uId = callBack == null ? -1 : callBack.getUserId();
        try {
            // A new socket is made on each attempt. reconnection() runs disConnect() first so the
            // previous one gets closed.
            Socket socket = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(host, port);
            // A timeout or refusal throws here and reaches the catch, which clears validSocket and
            // returns false.
            socket.connect(remoteAddr, ClientServer.CONNECT_TIMEOUT);
            socket.setKeepAlive(true);
            socketPoster.setSocket(socket);
            CJLog.d(" == connected  success: ip[" + host + "] port[" + port + "] uId=" + uId + " session=" + seq
                    + " socketID=" + socket);
            validSocket = true;
            if (callBack != null) {
                // This runs after every successful connect, including the first one from the
                // constructor.
                callBack.reconnected();
            }
        } catch (Exception e) {
            CJLog.d(" == net        invalid: " + e.getMessage());
            CJLog.d(" == connected  failure: ip[" + host + "] port[" + port + "] uId=" + uId + " session=" + seq);
            validSocket = false;
            result = false;
        }
        return result;
    }

    private boolean disConnect() {
        boolean result = false;
        // Closing is tried only for a socket marked valid. Either way the flag ends false, and the
        // method returns true only when the close did not throw.
        if (validSocket) {
            try {
                socketPoster.closeSocket();
                CallBack callBack = ClientServer.getCallBack();
                int uId = callBack == null ? -1 : callBack.getUserId();
                CJLog.d(" == disconnect success: ip[" + host + "] port[" + port + "] uId=" + uId + " session=" + seq
                        + " socket=" + socketPoster.socket);
                validSocket = false;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                CJLog.d(" == disconnect failure: ip[" + host + "] port[" + port + "]  socket=" + socketPoster.socket);
            }
        }
        validSocket = false;
        return result;
    }

    public boolean reconnection() {

        try {
            // When offline nothing is closed and false is returned. Exceptions from either step
            // are swallowed, and the method then logs that it is waiting.
            if (ClientServer.isOnline()) {
                disConnect();
                return connect();
            }
        } catch (Exception e) {
        }
        CJLog.d(" == waiting for reconnecting == ");
        return false;
    }

    protected boolean bindStamp() {
        CallBack callBack = ClientServer.getCallBack();
        int userId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();

        if (ClientServer.isOnline() && userId > -1 && validSocket) {
            ASClient as = new ASClient();
            // The second argument is 1 to bind. unBindStamp sends 0 instead and then frees the
            // packet. Exceptions from these calls are not caught in either method.
            as.bindStamp(stampId, 1);
            CJLog.d(" == bindStamp  success: userId[" + userId + "] stampId[" + stampId + "]");
            return true;
        }

        CJLog.d(" == bindStamp  failure: userId[" + userId + "] stampId[" + stampId + "]");
        return false;
    }

    protected boolean unBindStamp() {
        CallBack callBack = ClientServer.getCallBack();
        int userId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();

        if (ClientServer.isOnline() && userId > -1 && validSocket) {
            ASClient as = new ASClient();
            as.bindStamp(stampId, 0);
            as.freePack();
            CJLog.d(" == unbindStamp success: userId[" + userId + "] stampId[" + stampId + "]");
            return true;
        }

        CJLog.d(" == unbindStamp failure: userId[" + userId + "] stampId[" + stampId + "]");
        return false;
    }


    /***
     * 绑定用户和某一次订阅
     */
    protected boolean bindUserStamp() {
        CallBack callBack = ClientServer.getCallBack();
        int uId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();
        try {
            // Unlike bindStamp, exceptions here are swallowed and reported as a failure with
            // false.
            if (ClientServer.isOnline() && uId > -1 && validSocket) {
                ASClient as = new ASClient();
                as.bindUserStamp(uId, stampId);
                CJLog.d(" == bindUser to stamp success: userId[" + uId + "] stampId[" + stampId + "]");
                return true;
            }
        } catch (Exception e) {

        }
        CJLog.d(" == bindUser to stamp failure: userId[" + uId + "] stampId[" + stampId + "]");
        return false;
    }

    protected boolean rePush() {
        // A null maxId makes the other overload take the last message id from the callback.
        return rePush(null);
    }

    /***
     * 补发推送信息
     */
    protected boolean rePush(String maxId) {
        boolean result = false;
        CallBack callBack = ClientServer.getCallBack();
        int uId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();

        // A null or empty maxId falls back to the callback's getMaxMsgId(), and then to "-1" when
        // there is no callback or it returns null.
        if (maxId == null || maxId.equals("")) {
            maxId = callBack == null ? "-1" : callBack.getMaxMsgId();
            if (maxId == null) {
                maxId = "-1";
            }
        }
        boolean isServer = callBack == null ? false : callBack.isServer();
        try {
            // This also needs the callback to report isServer() as true. Without a callback
            // isServer stays false and nothing is sent.
            if (isServer && ClientServer.isOnline() && uId > -1 && validSocket) {
                ASClient as = new ASClient();
                as.rePush(uId, maxId);
                CJLog.d(" == repush     success: userId[" + uId + "] i_maxSerial[" + maxId + "]");
                return true;
            }
        } catch (Exception e) {
        }
        CJLog.d(" == repush     failure: userId[" + uId + "] i_maxSerial[" + maxId + "]");
        // result never changes from false. The success path returns true directly.
        return result;
    }

    public void println(ASClientResponse response) {
        CallBack callBack = ClientServer.getCallBack();
        int uId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();
        // Only responses with a negative error number are logged.
        if (response.getErrorNo() < 0) {
            CJLog.d(" == response:  userId=" + uId + " stampId=" + stampId + " sessionId=" + seq
                    + " pkgType=" + response.getpacketType() + " reqQueueSize=" + requestQueue.size()
                    + " rspQueueSize=" + responseQueue.size()
                    + " sequenceId=" + response.getSequenceId() + "  eno:" + response.getErrorNo()
                    + " msg:" + response.getErrorMsg() + " datas:" + response.getBuffer());
        }
    }

    public void println(ASClientRequest request) {
        CallBack callBack = ClientServer.getCallBack();
        int uId = callBack == null ? -1 : callBack.getUserId();
        int stampId = callBack == null ? -1 : callBack.getStampId();
        CJLog.d(" == request:   userId=" + uId + " stampId=" + stampId + " sessionId=" + seq
                + " pkgType=" + request.getpacketType() + " rspQueueSize=" + requestQueue.size()
                + " rspQueueSize=" + responseQueue.size()
                + " sequenceId=" + request.getSequenceId() + " funNo=" + request.getFuncNo());
    }
}
