package cn.rongcloud.im.wrapper.constants;

/** 文件名: RCIMIWMessageType 描述: 消息类型 */
public enum RCIMIWMessageType {
    /** 合并消息 V2 */
    COMBINE_V2
}
