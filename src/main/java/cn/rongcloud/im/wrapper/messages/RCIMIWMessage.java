/*
 * Base for wrapper messages, whose only shared state is the type set by subclasses; both
 * conversion constructors here read nothing.
 */
package cn.rongcloud.im.wrapper.messages;

import cn.rongcloud.im.wrapper.constants.RCIMIWMessageType;

import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

/** 文件名: RCIMIWMessage 描述: 消息基类 */
public class RCIMIWMessage {

    /** 消息类型，由子类设置 */
    protected RCIMIWMessageType messageType;

    /** 构造器 */
    public RCIMIWMessage() {}

    /**
     * 初始化
     *
     * @param message 原生消息
     */
    public RCIMIWMessage(Message message) {}

    /**
     * 初始化
     *
     * @param data 封装数据
     */
    public RCIMIWMessage(Map<String, Object> data) {}

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        if (messageType != null) {
            // The type is written as its enum position, so reordering RCIMIWMessageType changes
            // the stored number; a null type leaves the key out.
            result.put("messageType", messageType.ordinal());
        }
        return result;
    }
}
