/*
 * Converts in both directions, but only for combined messages V2: a map whose objectName matches
 * becomes a wrapper message, and such a wrapper becomes a native Message holding the converted
 * content.
 */
package cn.rongcloud.im.wrapper.messages;

import io.rong.imlib.model.Message;
import io.rong.message.CombineV2Message;

import java.util.Map;

/** 文件名: RCIMIWMessageConverter 描述: 消息转换器 */
public class RCIMIWMessageConverter {

    /** 合并消息 V2 的 objectName */
    private static final String COMBINE_V2_OBJECT_NAME = "RC:CombineV2Msg";

    /**
     * 按 objectName 将 Map 转换为对应类型的 wrapper 消息
     *
     * @param map 消息 Map
     * @return wrapper 消息，没有对应类型时返回 null
     */
    public static RCIMIWMessage convertMessage(Map<String, Object> map) {
        // Calling equals on the constant gives false, not an exception, when objectName is
        // missing.
        if (COMBINE_V2_OBJECT_NAME.equals(map.get("objectName"))) {
            return new RCIMIWCombineV2Message(map);
        }
        return null;
    }

    /**
     * 将 wrapper 消息转换为原生 Message
     *
     * @param message wrapper 消息
     * @return 原生 Message，无法转换时返回 null
     */
    public static Message convertMessage(RCIMIWMessage message) {
        // A null message also fails instanceof and returns null.
        if (!(message instanceof RCIMIWCombineV2Message)) {
            return null;
        }
        CombineV2Message content =
                RCIMIWCombineV2Converter.convertToNative(null, (RCIMIWCombineV2Message) message);
        if (content == null) {
            return null;
        }
        Message result = new Message();
        result.setContent(content);
        return result;
    }
}
