/*
 * Adds a local path and a remote path to the base message and carries both through the map form,
 * appending them to the map the base class builds.
 */
package cn.rongcloud.im.wrapper.messages;

import io.rong.imlib.model.Message;

import java.util.Map;

/** 文件名: RCIMIWMediaMessage 描述: 媒体消息基类 */
public class RCIMIWMediaMessage extends RCIMIWMessage {

    /** 本地路径 */
    protected String local;

    /** 远程路径 */
    protected String remote;

    /** 构造器 */
    public RCIMIWMediaMessage() {}

    /**
     * 初始化
     *
     * @param message 原生消息
     */
    public RCIMIWMediaMessage(Message message) {
        // Built from a native Message, local and remote stay null; only the map constructor sets
        // them.
        super(message);
    }

    /**
     * 初始化
     *
     * @param data 封装数据
     */
    public RCIMIWMediaMessage(Map<String, Object> data) {
        super(data);
        this.local = (String) data.get("local");
        this.remote = (String) data.get("remote");
    }

    @Override
    public Map<String, Object> toMap() {
        // Starting from the base map keeps messageType.
        Map<String, Object> result = super.toMap();
        result.put("local", local);
        result.put("remote", remote);
        return result;
    }

    /**
     * 本地路径
     *
     * @return 本地路径
     */
    public String getLocal() {
        return local;
    }

    /**
     * 远程路径
     *
     * @return 远程路径
     */
    public String getRemote() {
        return remote;
    }
}
