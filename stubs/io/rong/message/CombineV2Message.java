// Stand-in for the IM SDK's combined-forward message (V2), which no registry serves: it holds what
// the wrapper sets and returns it. Messages given to the factory are only counted, not encoded.
package io.rong.message;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 合并消息 V2（IM SDK 替身） */
public class CombineV2Message extends MessageContent {

    private Conversation.ConversationType conversationType;
    private List<String> nameList;
    private List<String> summaryList;
    private int msgNum;
    private String jsonMsgKey;
    private String name;
    private Uri localPath;
    private Uri mediaUrl;

    /** 消息列表，每项为一条消息的 Map */
    private List<Map<String, Object>> messages = new ArrayList<>();

    private static CombineV2Message obtainWithMessages(
            Context context,
            Conversation.ConversationType conversationType,
            List<String> nameList,
            List<String> summaryList,
            List<Message> messages) {
        CombineV2Message message = new CombineV2Message();
        message.conversationType = conversationType;
        message.nameList = nameList;
        message.summaryList = summaryList;
        message.msgNum = messages.size();
        return message;
    }

    private void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    private void setJsonMsgKey(String jsonMsgKey) {
        this.jsonMsgKey = jsonMsgKey;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public List<String> getSummaryList() {
        return summaryList;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public String getJsonMsgKey() {
        return jsonMsgKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
