// Stand-in for the IM SDK's Message, which no registry serves: it only holds its content.
package io.rong.imlib.model;

/** 消息（IM SDK 替身） */
public class Message {

    /**
     * The SDK Message holds far more than content.
     */
    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
