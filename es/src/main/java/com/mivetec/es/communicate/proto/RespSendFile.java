/*
 * Encodes and decodes the accept-or-reject reply to a file transfer, so one class serves as both
 * request and response. The constructors preset a header with a fixed client type, start token,
 * message type and destination. serialize writes the body into a separate buffer, sets the
 * header's body length, and appends the body after the serialized header. deserialize reads the
 * same field order back, including the interrupted-file path that serialize always sends as empty.
 */
package com.mivetec.es.communicate.proto;

import com.mivetec.es.communicate.common.ClientType;
import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 文件接收或拒绝的应答
 * 
 *
 */
public class RespSendFile implements ReqRecord,RespRecord {

    private Header header;

    private int bodyLen;

    private byte agree;

    /**
     * The disruptted fields default to zero and empty, which is what a reply with no interrupted
     * transfer carries.
     */
    private long disrupttedFileReceivedCount = 0;

    private String disrupttedFileRelativePath = "";

    private long disrupttedFileSize = 0;

    /**
     * 当前的项目ID
     */
    private String projectID;

    /**
     * 已经接收的文件大小
     */
    private long receivedCount;

    /**
     * 拒绝时候的原因
     */
    private String rejectCause;

    /**
     * Leaves header, projectID and rejectCause null, so serialize throws NullPointerException
     * until they are set; deserialize and setHeader can fill them.
     */
    public RespSendFile() {
        super();
    }

    @Override
    public ByteBuf serialize() throws IOException, Exception {
        ByteBuf body = BufferUtils.newBuffer();
        byte[] projectIDData = projectID.getBytes("utf-8");
        byte[] rejectCauseData = rejectCause.getBytes("utf-8");
        // Counts every body field except the 4-byte bodyLen itself: flag 1, long 8, path length 4
        // plus 0 bytes, long 8, projectID 4 plus its bytes, long 8, rejectCause 4 plus its bytes.
        // For projectID "p1" and an empty cause this is 1+8+4+0+8+4+2+8+4+0 = 39.
        bodyLen = 1 + 8 + 4 + 0 + 8 + 4 + projectIDData.length + 8 + 4 + rejectCauseData.length;

        body.writeInt(this.bodyLen);
        body.writeByte(this.agree);
        body.writeLong(this.disrupttedFileReceivedCount);
        // Writes a zero path length in place of disrupttedFileRelativePath, matching the 0 counted
        // above, so that field's value is not sent.
        body.writeInt(0);
        body.writeLong(this.disrupttedFileSize);
        SerializeUtils.writeDataWithIntLen(body, projectIDData);
        body.writeLong(this.receivedCount);
        SerializeUtils.writeDataWithIntLen(body, rejectCauseData);
        // Adding 4 makes the header length also cover the bodyLen field, giving 43 in the example
        // above. It must be set before header.serialize so the header carries it.
        header.setMessageBodyLen(bodyLen + 4);

        ByteBuf packageBuffer = header.serialize();
        packageBuffer.writeBytes(body);
        return packageBuffer;
    }

    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        this.bodyLen = buffer.readInt();
        this.agree = buffer.readByte();
        this.disrupttedFileReceivedCount = buffer.readLong();
        // The path is read here as a full string, so a peer may send a non-empty one even though
        // serialize writes it empty.
        this.disrupttedFileRelativePath = SerializeUtils.readStrIntLen(buffer);
        this.disrupttedFileSize = buffer.readLong();
        this.projectID = SerializeUtils.readStrIntLen(buffer);
        this.receivedCount = buffer.readLong();
        this.rejectCause = SerializeUtils.readStrIntLen(buffer);
    }

    public RespSendFile(byte userIDByteLen, int messageID, String userID, byte agree, String projectID,
            long receivedCount, String rejectCause) {
        // Presets the header for this reply type with destination "_0". The eight-argument
        // constructor calls this one and then replaces that destination.
        header = new Header(userIDByteLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken((byte) 0xFF);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);
        header.setMessageType(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType());
        this.agree = agree;
        this.projectID = projectID;
        this.receivedCount = receivedCount;
        this.rejectCause = rejectCause;
    }

    public RespSendFile(byte userIDByteLen, int messageID, String userID, String destinationUserID, byte agree,
            String projectID, long receivedCount, String rejectCause) {
        this(userIDByteLen, messageID, userID, agree, projectID, receivedCount, rejectCause);
        header.setDestUserID(destinationUserID);
    }

    public byte getAgree() {
        return agree;
    }

    public long getDisrupttedFileReceivedCount() {
        return disrupttedFileReceivedCount;
    }

    public String getDisrupttedFileRelativePath() {
        return disrupttedFileRelativePath;
    }

    public long getDisrupttedFileSize() {
        return disrupttedFileSize;
    }

    @Override
    public Header getHeader() {
        return header;
    }

    public String getProjectID() {
        return projectID;
    }

    public long getReceivedCount() {
        return receivedCount;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setAgree(byte agree) {
        this.agree = agree;
    }

    public void setDisrupttedFileReceivedCount(long disrupttedFileReceivedCount) {
        this.disrupttedFileReceivedCount = disrupttedFileReceivedCount;
    }

    public void setDisrupttedFileRelativePath(String disrupttedFileRelativePath) {
        this.disrupttedFileRelativePath = disrupttedFileRelativePath;
    }

    public void setDisrupttedFileSize(long disrupttedFileSize) {
        this.disrupttedFileSize = disrupttedFileSize;
    }

    @Override
    public void setHeader(Header header) {
        this.header = header;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public void setReceivedCount(long receivedCount) {
        this.receivedCount = receivedCount;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }
}
