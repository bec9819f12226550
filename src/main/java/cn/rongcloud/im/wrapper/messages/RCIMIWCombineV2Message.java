/*
 * Holds the combine-V2 message fields on top of the media message: the conversation type, the name
 * and summary lists, jsonMsgKey, msgNum and the list of entries. An instance can be built empty,
 * from a native Message whose content is a CombineV2Message, or from a map. toMap flattens it back
 * into a map for the caller. When it is built from a native message, the entries come from
 * RCIMIWCombineV2Converter, unless a jsonMsgKey is present.
 */
package cn.rongcloud.im.wrapper.messages;

import cn.rongcloud.im.wrapper.constants.RCIMIWMessageType;

import io.rong.imlib.model.Message;
import io.rong.message.CombineV2Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 文件名: RCIMIWCombineV2Message 描述: 合并消息 V2 */
public class RCIMIWCombineV2Message extends RCIMIWMediaMessage {

    /** 合并消息会话类型 */
    private int combineConversationType;

    /** 合并消息摘要列表 */
    private List<String> summaryList;

    /** 消息发送人名称列表 */
    private List<String> nameList;

    /** 打开合并消息的关键数据域 */
    private String jsonMsgKey;

    /** 消息列表 */
    private List<RCIMIWCombineMsgInfo> msgList;

    /** 消息数量 */
    private int msgNum;

    /** 构造器 */
    public RCIMIWCombineV2Message() {}

    @Override
    public Map<String, Object> toMap() {
        // The keys of this class are written first, and super.toMap() is merged last. Any key the
        // parent map also holds therefore replaces the value put here.
        Map<String, Object> result = new HashMap<>();
        result.put("combineConversationType", combineConversationType);
        result.put("summaryList", summaryList);
        result.put("nameList", nameList);
        result.put("msgNum", msgNum);
        result.put("jsonMsgKey", jsonMsgKey);
        
        // 转换 msgList 列表
        if (msgList != null) {
            List<Map<String, Object>> msgListMap = new ArrayList<>();
            for (RCIMIWCombineMsgInfo msgInfo : msgList) {
                msgListMap.add(msgInfo.toMap());
            }
            result.put("msgList", msgListMap);
        }
        
        // messageType is stored as the enum ordinal, so the value depends on the declaration order
        // of RCIMIWMessageType.
        result.put("messageType", RCIMIWMessageType.COMBINE_V2.ordinal());

        // 合并父类数据
        result.putAll(super.toMap());
        
        return result;
    }

    /**
     * 合并消息会话类型
     *
     * @return 合并消息会话类型
     */
    public int getCombineConversationType() {
        return combineConversationType;
    }

    /**
     * 打开合并消息的关键数据域
     *
     * @return 打开合并消息的关键数据域
     */
    public String getJsonMsgKey() {
        return jsonMsgKey;
    }

    /**
     * 消息列表
     *
     * @return 消息列表
     */
    public List<RCIMIWCombineMsgInfo> getMsgList() {
        return msgList;
    }

    /**
     * 消息数量
     *
     * @return 消息数量
     */
    public int getMsgNum() {
        return msgNum;
    }

    /**
     * 消息发送人名称列表
     *
     * @return 消息发送人名称列表
     */
    public List<String> getNameList() {
        return nameList;
    }

    /**
     * 合并消息摘要列表
     *
     * @return 合并消息摘要列表
     */
    public List<String> getSummaryList() {
        return summaryList;
    }

    /**
     * 设置合并消息会话类型
     *
     * @param combineConversationType 合并消息会话类型
     */
    public void setCombineConversationType(int combineConversationType) {
        this.combineConversationType = combineConversationType;
    }

    /**
     * 设置打开合并消息的关键数据域
     *
     * @param jsonMsgKey 打开合并消息的关键数据域
     */
    public void setJsonMsgKey(String jsonMsgKey) {
        this.jsonMsgKey = jsonMsgKey;
    }

    /**
     * 设置消息列表
     *
     * @param msgList 消息列表
     */
    public void setMsgList(List<RCIMIWCombineMsgInfo> msgList) {
        this.msgList = msgList;
    }

    /**
     * 设置消息数量
     *
     * @param msgNum 消息数量
     */
    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    /**
     * 设置消息发送人名称列表
     *
     * @param nameList 消息发送人名称列表
     */
    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    /**
     * 设置合并消息摘要列表
     *
     * @param summaryList 合并消息摘要列表
     */
    public void setSummaryList(List<String> summaryList) {
        this.summaryList = summaryList;
    }

    /**
     * 初始化
     *
     * @param message 原生消息
     */
    public RCIMIWCombineV2Message(Message message) {
        super(message);
        messageType = RCIMIWMessageType.COMBINE_V2;

        // The cast requires the Message content to be a CombineV2Message. The call to
        // getConversationType below also needs a non-null conversation type.
        CombineV2Message content = (CombineV2Message) message.getContent();

        this.combineConversationType = content.getConversationType().getValue();
        this.summaryList = content.getSummaryList();
        this.nameList = content.getNameList();
        this.msgNum = content.getMsgNum();
        this.jsonMsgKey = content.getJsonMsgKey();

        // android的CombineV2Message的本地路径
        if (content.getLocalPath() != null) {
            this.local = content.getLocalPath().toString();
        }
        // android的CombineV2Message的远程路径
        if (content.getMediaUrl() != null) {
            this.remote = content.getMediaUrl().toString();
        }

        // jsonMsgKey 存在时 msgList 置为空列表
        if (this.jsonMsgKey != null && !this.jsonMsgKey.isEmpty()) {
            this.msgList = new ArrayList<>();
            return;
        }
        List<RCIMIWCombineMsgInfo> msgList =
                RCIMIWCombineV2Converter.extractMsgListFromNative(content);
        if (msgList != null && !msgList.isEmpty()) {
            // 使用可变列表，确保从 Native 对象转换来的消息可以被操作
            this.msgList = new ArrayList<>(msgList);
        }
    }

    /**
     * 初始化
     *
     * @param data 封装数据
     */
    @SuppressWarnings("unchecked")
    public RCIMIWCombineV2Message(Map<String, Object> data) {
        super(data);
        this.messageType = RCIMIWMessageType.COMBINE_V2;
        
        // The numeric fields accept any Number. A missing key leaves 0, while a present value of
        // another type throws a ClassCastException.
        if (data.get("combineConversationType") != null) {
            this.combineConversationType = ((Number) data.get("combineConversationType")).intValue();
        }
        // The two lists and jsonMsgKey are cast without checks, and a missing key gives null.
        this.summaryList = (List<String>) data.get("summaryList");
        this.nameList = (List<String>) data.get("nameList");
        if (data.get("msgNum") != null) {
            this.msgNum = ((Number) data.get("msgNum")).intValue();
        }
        this.jsonMsgKey = (String) data.get("jsonMsgKey");
        
        // 转换 msgList
        List<Map<String, Object>> msgListMap = (List<Map<String, Object>>) data.get("msgList");
        // Each map in msgList becomes an RCIMIWCombineMsgInfo in the same order. A missing msgList
        // leaves the field null.
        if (msgListMap != null) {
            this.msgList = new ArrayList<>();
            for (Map<String, Object> itemMap : msgListMap) {
                this.msgList.add(new RCIMIWCombineMsgInfo(itemMap));
            }
        }
    }
}
