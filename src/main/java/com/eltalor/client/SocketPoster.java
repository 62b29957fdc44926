/*
 * Frames client requests onto a socket and parses the server's replies. sendOnly builds a body of
 * SOH-separated fields and values, each row ending in STX and encoded as GBK. It optionally
 * deflates and DES-encrypts the body, then writes it after a 53-byte little-endian header.
 * getResponse reads a 45-byte header and then the body it announces. It decodes the body into an
 * error row, a row of column names and data rows as maps. The parsed result goes both into the
 * returned ASClientResponse and into this object's errorNo, fieldList, valueList and position,
 * which fieldByName and next read. Only the two send methods are synchronized, so their frames do
 * not interleave.
 */
package com.eltalor.client;

import com.eltalor.client.util.DESHelper;
import com.eltalor.client.util.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public class SocketPoster {
    private static int REQUEST_HEAD_LENGTH = 53;
    private static int RESPONSE_HEAD_LENGTH = 45;
    private static String SOH = new String("\001");
    private static String STX = new String("\002");
    public static String ENCODING = "GBK";
    /**
     * deflate, encrypt and version start at 0 and only getConfigure sets them, so requests go out
     * plain unless it has run.
     */
    private int deflate;
    private int encrypt;
    private long sequence_id;
    private int version;
    private int DEFAULT_ERRORNO = -3;
    public Socket socket = null;
    private int branch = 0;
    private int funcNo = 0;
    private int range = 0;
    private String strAnsData = "";
    private List reqFieldList = new ArrayList();
    private List reqValueList = new ArrayList();
    private int errorNo = 0;
    private String errorMsg = "";
    private List fieldList = new ArrayList();
    private List valueList = new ArrayList();
    /**
     * Row cursor for fieldByName. -1 means before the first row, and next() moves it forward.
     */
    private int position = -1;
    private int packetType = 0;
    private String packetKey = "YOUR_PACKET_KEY";

    private String hostString = "";
    private String portString = "";
    private String maxnum = "";
    private DESHelper DESHelper = new DESHelper();

    public void setSocket(Socket s) {
        socket = s;
    }

    public void closeSocket() throws IOException {
        // Only a connected socket is closed. A socket that never connected is left as it is.
        if (socket != null) {
            if (socket.isConnected()) {
                socket.close();
            }
        }
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public int getFuncNo() {
        return funcNo;
    }

    public void setFuncNo(int funcNo) {
        this.funcNo = funcNo;
    }

    public String fieldByName(String name) {
        String ret = "";

        // Returns "" when the cursor is outside the rows, and null when the current row has no
        // such column.
        if (position >= 0 && position < valueList.size()) {
            Map field_value_map = (Map) valueList.get(position);
            ret = (String) field_value_map.get(name);
        }

        return ret;

    }

    public String getBuffer() {
        return strAnsData;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFieldName(short field) {
        String ret_field_name = "";
        int num = fieldList.size();

        if (num >= 0 && field < num)
            ret_field_name = (String) fieldList.get(field);

        return ret_field_name;
    }

    public int getFieldNum() {
        return fieldList.size();
    }

    public int getpacketType() {
        return packetType;
    }

    public boolean next() {
        boolean ret = false;
        // The first call moves -1 to 0. Past the last row the cursor keeps rising and each call
        // returns false.
        if (valueList.size() != 0) {
            position++;

            if (position < valueList.size())
                ret = true;
        }

        return ret;
    }

    public void resetPosition() {
        position = -1;
    }

    public static int strToInt(String str) {
        int i = 0;
        if (str != null) {
            // Null or non-numeric input yields 0.
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return i;
    }

    public void setField(String field_name) {
        reqFieldList.add(field_name);
    }

    public void setHead(int branch, int func_no) {
        this.branch = branch;
        this.funcNo = func_no;
    }

    public void setRange(int range) {
        this.range = range;
        // The last answer text is cleared along with the new range.
        this.strAnsData = "";
    }

    public void setValue(String value) {
        reqValueList.add(value);
    }

    public void setpacketType(int packet_type) {
        this.packetType = packet_type;
    }

    private void readFixedLenToBuffer(InputStream is, byte[] buffer) throws Exception {
        int reminLen = buffer.length;
        int totalLen = buffer.length;
        int len = 0;
        // Loops until the whole buffer is filled, since one read may return fewer bytes. End of
        // stream before that throws. A zero-length buffer returns at once because the first read
        // returns 0.
        while (true) {
            int tmp = is.read(buffer, len, reminLen);
            if (tmp == -1 && (len != totalLen)) {
                throw new Exception("读取数据出错，不正确的数据结束");
            }
            len += tmp;
            if (len == totalLen) {
                break;
            }
            reminLen = totalLen - len;
        }
    }

    private byte[] readFixedLen(InputStream is, int length) throws Exception {
        if (length < 0) {
            throw new Exception("读取数据出错，不正确的数据长度");
        }
        // The buffer holds at most 8192 bytes per read, and the output grows only as data arrives.
        // A declared length of 20000 takes at least three reads, of up to 8192, 8192 and 3616
        // bytes. A length of 0 returns an empty array.
        int chunkLen = Math.min(length, 8192);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkLen);
        byte[] chunk = new byte[chunkLen];
        int remain = length;
        while (remain > 0) {
            int tmp = is.read(chunk, 0, Math.min(remain, chunkLen));
            if (tmp == -1) {
                throw new Exception("读取数据出错，不正确的数据结束");
            }
            baos.write(chunk, 0, tmp);
            remain -= tmp;
        }
        return baos.toByteArray();
    }

    private byte[] encrypt(byte[] data) throws Exception {
        byte[] pass = SecurityHelper.getMD5(packetKey);
        int passLen = pass.length;
        byte[] bs = new byte[data.length];
        int j = 0;
        for (int i = 0; i < data.length; i++) {
            if ((i % passLen) == 0) {
                j = 0;
            }
            bs[i] = (byte) (data[i] ^ pass[j++]);
        }
        return bs;
    }

    private byte[] decrypt(byte[] data) throws Exception {
        byte[] pass = SecurityHelper.getMD5(packetKey);
        int passLen = pass.length;
        byte[] bs = new byte[data.length];
        int j = 0;
        // XORs each byte with the MD5 digest of packetKey, repeating the digest. With a 16-byte
        // digest, byte 16 uses pass[0] again. XOR undoes itself, so this and encrypt give the same
        // output.
        for (int i = 0; i < data.length; i++) {
            if ((i % passLen) == 0) {
                j = 0;
            }
            bs[i] = (byte) (data[i] ^ pass[j++]);
        }
        return bs;
    }

    private byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(baos);
        out.write(data);
        out.close();
        return baos.toByteArray();
    }

    private byte[] inflate(byte[] data) throws IOException {
        return data;
    }

    private void getConfigure() {
        packetKey = "YOUR_CONFIGURED_PACKET_KEY";
        version = 0;
        encrypt = 1;
        deflate = 0;
    }

    public ASClientResponse getResponse() throws Exception {
        ASClientResponse response = new ASClientResponse();

        InputStream is = socket.getInputStream();
        byte[] recHeadBuffer = new byte[RESPONSE_HEAD_LENGTH];

        readFixedLenToBuffer(is, recHeadBuffer);

        ByteBuffer receiveBuf = ByteBuffer.wrap(recHeadBuffer);
        receiveBuf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) receiveBuf).position(6);

        int sequence_id = receiveBuf.getInt();
        int isEncrypt = receiveBuf.get();
        int isDeflate = receiveBuf.get();
        int packetType = receiveBuf.get();

        // This is the body length read next. A negative value makes readFixedLen throw.
        int mingwenLength = receiveBuf.getInt();
        receiveBuf.getInt();
        receiveBuf.getInt();
        receiveBuf.getInt();
        receiveBuf.getInt();

        byte[] data = readFixedLen(is, mingwenLength);

        if (isEncrypt == 1) {
            data = decrypt(data);
        }
        if (isDeflate == 1) {
            data = inflate(data);
        }

        strAnsData = new String(data, ENCODING);

        String allString = strAnsData;
        // String.split drops trailing empty pieces, so a row such as "a\001b\001" yields ["a",
        // "b"].
        String rowArray[] = allString.split(STX);
        if (rowArray.length > 0) {
            // 返回报文第一行
            String resultStr = rowArray[0];
            String colArray[] = resultStr.split(SOH);
            // errorNo and errorMsg change only when the first row has exactly two parts, such as
            // "0\001ok" giving 0 and "ok". Otherwise the values from an earlier call remain. A
            // non-numeric number throws.
            if (colArray.length == 2) {
                errorNo = Integer.parseInt(colArray[0]);
                errorMsg = colArray[1];
            }
        }

        fieldList.clear();
        valueList.clear();
        position = -1;
        // Column names and rows are parsed only when there are at least three rows: the error row,
        // the names row and one or more data rows.
        if (rowArray.length >= 3) {
            // 返回报文第二行
            String fieldStr = rowArray[1];
            String fieldArray[] = fieldStr.split(SOH);
            // 把结果的列名加入到数组中
            int i;
            for (i = 0; i < fieldArray.length; i++) {
                response.getFieldList().add(fieldArray[i]);
                fieldList.add(fieldArray[i]);
            }
            // 把后面的数据行加到数组中
            for (i = 2; i < rowArray.length; i++) {
                Map valueMap = new HashMap();
                String valueStr = rowArray[i];
                String valueArray[] = valueStr.split(SOH);
                // A row with more values than column names throws ArrayIndexOutOfBoundsException.
                // A shorter row leaves the extra names out of its map.
                for (int j = 0; j < valueArray.length; j++) {
                    valueMap.put(fieldArray[j], valueArray[j]);
                }
                response.getValueList().add(valueMap);
                valueList.add(valueMap);
            }
            response.setPosition(-1);
        }

        response.setpacketType(packetType);
        response.setSequenceId(sequence_id);
        response.setStrAnsData(strAnsData);
        response.setErrorNo(errorNo);
        response.setErrorMsg(errorMsg);
        return response;
    }

    public synchronized void sendOnly(ASClientRequest request) throws Exception {

        // On a count mismatch only errorNo and errorMsg are set: -3 with "missing request fields"
        // or "missing request values". Nothing is sent and no exception is thrown.
        if (request.getRange() != request.getReqFieldList().size()) {
            errorNo = DEFAULT_ERRORNO;
            errorMsg = "请求字段数量不足";
        } else if (request.getRange() != request.getReqValueList().size()) {
            errorNo = DEFAULT_ERRORNO;
            errorMsg = "请求值数量不足";
        } else {
            StringBuilder sb = new StringBuilder();

            // 生成请求数据
            if (request.getRange() > 0) {
                int i;
                for (i = 0; i < request.getReqFieldList().size(); i++) {
                    String str = (String) request.getReqFieldList().get(i);
                    sb.append(str + SOH);
                }
                sb.append(STX);

                for (i = 0; i < request.getReqValueList().size(); i++) {
                    String str = (String) request.getReqValueList().get(i);
                    sb.append(str + SOH);
                }
                sb.append(STX);
            }

            byte[] data = sb.toString().getBytes(ENCODING);

            int mingwenLength = 0;

            try {
                if (deflate == 1) {
                    data = deflate(data);
                }
                if (encrypt == 1) {
                    // This length is taken after deflating and before encrypting. It stays 0 when
                    // encryption is off.
                    mingwenLength = data.length;
                    data = DESHelper.encrypt(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The header adds up to 53 bytes: 2 magic bytes, two ints, three single bytes and ten
            // more ints.
            ByteBuffer bBuffer = ByteBuffer.allocate(REQUEST_HEAD_LENGTH + data.length);

            bBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Header: "CJ" magic, version, sequence, encrypt, deflate, packet type, function no, branch,
            // body length, reserved, client id, reserved, plaintext length, login status, two reserved ints
            bBuffer.put((byte) 0x43).put((byte) 0x4a);

            bBuffer.putInt(version);
            bBuffer.putInt(request.getSequenceId());

            bBuffer.put((byte) encrypt);
            bBuffer.put((byte) deflate);
            // Requests always carry packet type 2. The heartbeat uses 1.
            bBuffer.put((byte) 2);
            bBuffer.putInt(request.getFuncNo());

            bBuffer.putInt(request.getBranch());
            bBuffer.putInt(data.length);
            bBuffer.putInt(0);
            bBuffer.putInt(request.getClientId());

            bBuffer.putInt(0);
            bBuffer.putInt(mingwenLength);
            bBuffer.putInt(request.getLoginStatus());
            bBuffer.putInt(0);
            bBuffer.putInt(0);

            bBuffer.put(data);
            ((Buffer) bBuffer).flip();
            OutputStream os = socket.getOutputStream();
            // array() returns the whole backing array whatever flip does. That array is exactly
            // full here, so 53 plus the body length bytes are written.
            os.write(bBuffer.array());
            os.flush();

        }
    }

    public void freePack() {

        // Clears request and response state but keeps the socket, packetType and the settings from
        // getConfigure.
        branch = 0;
        funcNo = 0;
        range = 0;
        strAnsData = "";
        reqFieldList.clear();
        reqValueList.clear();
        errorNo = 0;
        errorMsg = "";
        fieldList.clear();
        valueList.clear();
        position = -1;
    }

    public synchronized void sendHeartBeat(ASClientRequest request) throws Exception {
        // The puts below fill only 45 bytes. The last 8 of the 53 stay zero because allocate
        // zero-fills, and all 53 bytes are written.
        ByteBuffer bBuffer = ByteBuffer.allocate(REQUEST_HEAD_LENGTH);
        bBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Header only, packet type 1, all remaining fields zero
        bBuffer.put((byte) 0x43).put((byte) 0x4a);
        bBuffer.putInt(version);
        bBuffer.putInt(request.getSequenceId());
        bBuffer.put((byte) encrypt);
        bBuffer.put((byte) deflate);
        bBuffer.put((byte) 1);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        bBuffer.putInt(0);
        ((Buffer) bBuffer).flip();
        OutputStream os = socket.getOutputStream();
        os.write(bBuffer.array());
        os.flush();

    }
}
