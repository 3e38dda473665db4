/*
 * Holds one chat message, its text and send timestamp, and converts it to and from bytes. The
 * layout is an int body length, then the text as an int length followed by its UTF-8 bytes, then a
 * long timestamp; deserialize reads the fields back in that same order.
 */
package com.mivetec.es.androiddemo.proto;

import com.mivetec.es.communicate.utils.BufferUtils;
import com.mivetec.es.communicate.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

public class ChatContract {
    private long timeSent;

    public String getText() {
        return text;
    }

    public long getTimeSent() {
        return timeSent;
    }

    public ChatContract(long timeSent, String text) {
        this.timeSent = timeSent;
        this.text = text;
    }

    public ChatContract() {

    }
    public void deserialize(
            byte[] data) throws IOException {
        ByteBuf buf = BufferUtils.wrappedBuffer(data);
        // Reads past the leading body-length int without checking it against the data.
        buf.readInt();
        this.text = SerializeUtils.readStrIntLen(buf);
        this.timeSent = buf.readLong();
    }

    public byte[] serialize() throws Exception {
        // 二级包构造通用逻辑
        ByteBuf buf = BufferUtils.newBuffer();
        // A null text throws NullPointerException here.
        byte[] contentBytes = this.text.getBytes("utf-8");
        // The body length does not count its own int: text "hi" gives 4 + 2 + 8 = 14.
        int ChatBoxContentLen = 4 + contentBytes.length + 8;
        // 在写入各项业务数据之前，需首先写入首包长度(不含首包长度int)
        buf.writeInt(ChatBoxContentLen);
        // 再写入text字段，文本的序列化逻辑是：序列化该String的utf-8
        // bytes长度（int），然后再追加utf-8 bytes，其回逆序列化逻辑类似
        SerializeUtils.writeDataWithIntLen(buf, contentBytes);
        // 然后写入发送时间戳
        buf.writeLong(timeSent);
        return buf.array();
    }

    private String text;
}
