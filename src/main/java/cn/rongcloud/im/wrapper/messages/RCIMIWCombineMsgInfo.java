/*
 * Holds one message inside a combined message as five plain fields, and converts between that form
 * and a string-keyed map. The map constructor reads the keys that toMap writes, so a map from
 * toMap builds an equal entry. Content stays a nested map and is never turned into a typed message
 * here.
 */
package cn.rongcloud.im.wrapper.messages;

import java.util.HashMap;
import java.util.Map;

/** 文件名: RCIMIWCombineMsgInfo 描述: 合并消息中的单条消息 */
public class RCIMIWCombineMsgInfo {

    /** 发送者 ID */
    private String fromUserId;

    /** 会话 ID */
    private String targetId;

    /** 发送时间 */
    private long timestamp;

    /** 消息类型名 */
    private String objectName;

    /** 消息内容 */
    private Map<String, Object> content;

    /** 构造器 */
    public RCIMIWCombineMsgInfo() {}

    /**
     * 初始化
     *
     * @param data 封装数据
     */
    @SuppressWarnings("unchecked")
    public RCIMIWCombineMsgInfo(Map<String, Object> data) {
        this.fromUserId = (String) data.get("fromUserId");
        this.targetId = (String) data.get("targetId");
        // A missing timestamp leaves the field at 0. Going through Number accepts both Integer and
        // Long values, so 1700000000000 passed as a Long and a small value passed as an Integer
        // both load.
        if (data.get("timestamp") != null) {
            this.timestamp = ((Number) data.get("timestamp")).longValue();
        }
        this.objectName = (String) data.get("objectName");
        // The map is stored as given, not copied, so later changes to the caller's map show up
        // here.
        this.content = (Map<String, Object>) data.get("content");
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("fromUserId", fromUserId);
        result.put("targetId", targetId);
        result.put("timestamp", timestamp);
        result.put("objectName", objectName);
        result.put("content", content);
        return result;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
