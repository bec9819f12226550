/*
 * Converts between the wrapper's combine-V2 message and the native CombineV2Message in both
 * directions. Going out, convertToNative turns each RCIMIWCombineMsgInfo into a plain map. It then
 * creates the native message through a reflected obtainWithMessages call with an empty Message
 * list, writes the maps into it by reflection, and fills in msgNum, jsonMsgKey and the local and
 * remote URIs. Coming in, convertFromNative and extractMsgListFromNative read the native private
 * messages list and rebuild one RCIMIWCombineMsgInfo per map.
 * buildMessageFromCombineInfoWithFullMap turns a single entry back into a complete native Message
 * through RCIMIWMessageConverter. Most reflection failures are logged and become null, false or an
 * empty list instead of propagating.
 */
package cn.rongcloud.im.wrapper.messages;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.im.wrapper.utils.RCWrapperLog;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CombineV2Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名: RCIMIWCombineV2Converter
 * 描述: 合并消息 V2 转换器
 */
public class RCIMIWCombineV2Converter {

    /**
     * 从 RCIMIWCombineMsgInfo 构建完整的 Message 消息
     *
     * @param combineInfo 合并消息信息
     * @return 完整的 Message 消息，如果内容不完整则返回 null
     */
    public static Message buildMessageFromCombineInfoWithFullMap(RCIMIWCombineMsgInfo combineInfo) {
        // 校验：content 必须非空才创建对应类型的消息
        Map<String, Object> content = combineInfo.getContent();
        // combineInfo itself must be non-null here, unlike in buildSingleMessageMap. An entry with
        // null or empty content yields null before any conversion is tried.
        if (content == null || content.isEmpty()) {
            return null;
        }

        try {
            // 构建完整的消息 Map（使用 RCIMIWMessageConverter）
            Map<String, Object> messageMap = new HashMap<>(content);
            // The map is a copy, so adding objectName never touches the caller's content. An
            // objectName already inside content wins, and the entry's own objectName is only a
            // fallback. For example, content with objectName "A" and an entry objectName of "B"
            // keeps "A".
            if (!messageMap.containsKey("objectName") && combineInfo.getObjectName() != null) {
                messageMap.put("objectName", combineInfo.getObjectName());
            }

            // 转换为 wrapper Message，再转换为原生 Message（基于 objectName 动态返回对应类型 Message）
            RCIMIWMessage wrapperMessage = RCIMIWMessageConverter.convertMessage(messageMap);
            // The map is converted in two steps, first to the wrapper message and then to the
            // native Message. A null from the first step ends here.
            if (wrapperMessage == null) {
                return null;
            }

            // This overload takes the wrapper message and produces the native Message, whose
            // content type follows objectName.
            Message completeMessage = RCIMIWMessageConverter.convertMessage(wrapperMessage);

            // 校验：确保内容已设置
            if (completeMessage == null || completeMessage.getContent() == null) {
                // A Message without content counts as a failed build, so callers only ever get a
                // message that has content, or null.
                return null;
            }

            return completeMessage;
        } catch (Exception e) {
            // Any exception thrown during the conversion is logged with its class and text, then
            // reported to the caller as null.
            RCWrapperLog.logE(
                    "combine_build_message",
                    "msg",
                    "exception: " + e.getClass().getSimpleName() + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 从 RCIMIWCombineMsgInfo列表构建 messages 列表（返回 List<Map>）
     * 用于传递给 Native 层
     *
     * @param msgList 合并消息信息列表
     * @return Message 消息的 Map 列表
     */
    private static List<Map<String, Object>> buildMessageMapsForNative(
            List<RCIMIWCombineMsgInfo> msgList) {
        // The result is never null, and a null or empty input gives an empty list.
        List<Map<String, Object>> messages = new ArrayList<>();
        if (msgList == null || msgList.isEmpty()) {
            return messages;
        }

        // Entries rejected by buildSingleMessageMap are dropped silently, so the result can be
        // shorter than the input. convertToNative detects the case where every entry was dropped.
        for (RCIMIWCombineMsgInfo combineInfo : msgList) {
            Map<String, Object> messageMap = buildSingleMessageMap(combineInfo);
            if (messageMap != null) {
                messages.add(messageMap);
            }
        }

        return messages;
    }

    /**
     * 从 RCIMIWCombineMsgInfo 构建单个 Message 的 Map
     *
     * @param combineInfo 合并消息信息
     * @return Message 消息的 Map，如果内容不完整则返回 null
     */
    private static Map<String, Object> buildSingleMessageMap(RCIMIWCombineMsgInfo combineInfo) {
        // An entry is kept only when it is non-null and has non-empty content and a non-empty
        // objectName. Sender, target and timestamp are not checked.
        if (combineInfo == null) {
            return null;
        }

        Map<String, Object> content = combineInfo.getContent();
        if (content == null || content.isEmpty()) {
            return null;
        }

        String objectName = combineInfo.getObjectName();
        if (TextUtils.isEmpty(objectName)) {
            return null;
        }

        // 构建消息 Map
        Map<String, Object> messageMap = new HashMap<>();
        // These five keys form the map shape that goes to the native messages list. The content
        // map is stored as the same object, not a copy.
        messageMap.put("fromUserId", combineInfo.getFromUserId());
        messageMap.put("targetId", combineInfo.getTargetId());
        messageMap.put("timestamp", combineInfo.getTimestamp());
        messageMap.put("objectName", objectName);
        messageMap.put("content", content);

        return messageMap;
    }

    /**
     * 从原生对象转换为 RCIMIWCombineV2Message
     *
     * @param nativeMessage 原生 CombineV2Message 对象
     * @return RCIMIWCombineV2Message 包装对象
     */
    public static RCIMIWCombineV2Message convertFromNative(CombineV2Message nativeMessage) {
        // nativeMessage must be non-null. It is wrapped in a bare Message only so that the
        // Message-based constructor can read it. That constructor skips list extraction when
        // jsonMsgKey is set.
        Message message = new Message();
        message.setContent(nativeMessage);
        RCIMIWCombineV2Message iwCombineMessage = new RCIMIWCombineV2Message(message);
        // 从 Native 对象转换 msgList，替换默认转换的空列表
        List<RCIMIWCombineMsgInfo> msgList = extractMsgListFromNative(nativeMessage);
        // Extraction runs here even when jsonMsgKey is set, and a non-empty result replaces
        // whatever list the constructor left. An empty result keeps the constructor's value.
        if (msgList != null && !msgList.isEmpty()) {
            iwCombineMessage.setMsgList(msgList);
        }
        // 设置合并消息特有字段
        iwCombineMessage.setJsonMsgKey(nativeMessage.getJsonMsgKey());
        if (nativeMessage.getLocalPath() != null) {
            iwCombineMessage.local = nativeMessage.getLocalPath().toString();
        }
        if (nativeMessage.getMediaUrl() != null) {
            iwCombineMessage.remote = nativeMessage.getMediaUrl().toString();
        }
        iwCombineMessage.setMsgNum(nativeMessage.getMsgNum());
        return iwCombineMessage;
    }

    /**
     * 从 Map 构建 RCIMIWCombineMsgInfo
     * 用于 Native 层返回 Map，需要转换为 RCIMIWCombineMsgInfo
     *
     * @param messageMap 消息 Map
     * @return RCIMIWCombineMsgInfo 对象
     */
    @SuppressWarnings("unchecked")
    private static RCIMIWCombineMsgInfo convertMessageMapToCombineMsgInfo(
            Map<String, Object> messageMap) {
        // A null or empty map gives null, and the caller drops that entry.
        if (messageMap == null || messageMap.isEmpty()) {
            return null;
        }

        // 提取 content，类型不符时置为 null
        Map<String, Object> content =
                messageMap.get("content") instanceof Map
                        ? (Map<String, Object>) messageMap.get("content")
                        : null;
        // 提取 objectName
        String objectName =
                messageMap.get("objectName") instanceof String
                        ? (String) messageMap.get("objectName")
                        : null;

        // 构建 RCIMIWCombineMsgInfo
        RCIMIWCombineMsgInfo combineInfo = new RCIMIWCombineMsgInfo();
        // Each field is checked with instanceof, so a value of the wrong type becomes null instead
        // of throwing a ClassCastException.
        combineInfo.setFromUserId(
                messageMap.get("fromUserId") instanceof String
                        ? (String) messageMap.get("fromUserId")
                        : null);
        combineInfo.setTargetId(
                messageMap.get("targetId") instanceof String
                        ? (String) messageMap.get("targetId")
                        : null);
        Object timestampObj = messageMap.get("timestamp");
        // Any Number is accepted and widened, so an Integer 1700 becomes 1700L. A missing or
        // non-numeric timestamp leaves the default value of RCIMIWCombineMsgInfo.
        if (timestampObj instanceof Number) {
            combineInfo.setTimestamp(((Number) timestampObj).longValue());
        }
        combineInfo.setObjectName(objectName);
        // Only the outer type of content is checked. Its keys and values are taken unchecked.
        combineInfo.setContent(content);
        return combineInfo;
    }

    /**
     * 从 RCIMIWCombineV2Message 转换为原生对象
     *
     * @param context Android Context
     * @param iwCombineMessage RCIMIWCombineV2Message 包装对象
     * @return 原生 CombineV2Message 对象
     */
    public static CombineV2Message convertToNative(
            Context context, RCIMIWCombineV2Message iwCombineMessage) {
        // A null wrapper gives null. All other failures below are logged as parameter errors
        // before null is returned.
        if (iwCombineMessage == null) {
            return null;
        }

        String jsonMsgKey = iwCombineMessage.getJsonMsgKey();
        boolean hasJsonMsgKey = !TextUtils.isEmpty(jsonMsgKey);

        // 从 List<RCIMIWCombineMsgInfo> 构建 messages 列表（List<Map>）
        List<Map<String, Object>> messagesList =
                buildMessageMapsForNative(iwCombineMessage.getMsgList());

        // Entries were supplied but none survived validation. This is rejected even if a
        // jsonMsgKey is present, so invalid input is not hidden by the key.
        if (iwCombineMessage.getMsgList() != null
                && !iwCombineMessage.getMsgList().isEmpty()
                && messagesList.isEmpty()) {
            RCWrapperLog.logParamsError("combine_to_native", "message list invalid");
            return null;
        }

        // The message needs either valid entries or a jsonMsgKey. For example, an empty msgList
        // with a key "k" continues with only the key.
        if (messagesList.isEmpty() && !hasJsonMsgKey) {
            RCWrapperLog.logParamsError(
                    "combine_to_native",
                    "message list empty and no jsonMsgKey");
            return null;
        }

        Conversation.ConversationType conversationType =
                Conversation.ConversationType.setValue(
                        iwCombineMessage.getCombineConversationType());
        List<String> nameList = iwCombineMessage.getNameList();
        List<String> summaryList = iwCombineMessage.getSummaryList();

        // 使用 obtainWithMessages 先创建消息（传入空列表）
        // 然后再设置实际的消息列表
        // The factory takes Message objects, but messagesList holds maps. So the message is
        // created with no entries and the maps are set afterwards.
        CombineV2Message nativeMessage =
                obtainWithMessages(context, conversationType, nameList, summaryList, new ArrayList<>());
        // A null here means the reflected factory call failed, and that failure was already
        // logged.
        if (nativeMessage == null) {
            RCWrapperLog.logParamsError("combine_to_native", "obtainWithMessages failed");
            return null;
        }

        // 设置 messages（包装后的消息 Map 列表）
        if (!messagesList.isEmpty()) {
            // The maps are written only after the message exists, because the factory accepts
            // native Message objects and not maps.
            if (!setMessagesToNative(nativeMessage, messagesList)) {
                RCWrapperLog.logParamsError("combine_to_native", "set messages failed");
                return null;
            }
        }

        // 通过反射补设 msgNum 与 jsonMsgKey
        int msgNum = iwCombineMessage.getMsgNum();
        // A msgNum of zero or less falls back to the number of surviving entries. For example,
        // msgNum 0 with 3 valid entries gives 3. If both are 0, the setter is not called at all.
        if (msgNum <= 0) {
            msgNum = messagesList.size();
        }
        if (msgNum > 0) {
            // A failed reflective call is swallowed, which leaves the count the native object
            // already has.
            try {
                Method setMsgNumMethod =
                        nativeMessage.getClass().getDeclaredMethod("setMsgNum", int.class);
                setMsgNumMethod.setAccessible(true);
                setMsgNumMethod.invoke(nativeMessage, msgNum);
            } catch (Exception ignored) {
            }
        }

        // The key is written by reflection and also set as the native name. setName runs even when
        // the reflective call fails.
        if (hasJsonMsgKey) {
            try {
                Method setJsonMsgKeyMethod =
                        nativeMessage.getClass().getDeclaredMethod("setJsonMsgKey", String.class);
                setJsonMsgKeyMethod.setAccessible(true);
                setJsonMsgKeyMethod.invoke(nativeMessage, iwCombineMessage.getJsonMsgKey());
            } catch (Exception ignored) {
            }
            nativeMessage.setName(iwCombineMessage.getJsonMsgKey());
        }

        // 设置可能包含的 local 和 remote
        if (iwCombineMessage.getLocal() != null) {
            // local and remote are parsed as URIs only when they are non-null.
            nativeMessage.setLocalPath(Uri.parse(iwCombineMessage.getLocal()));
        }
        if (iwCombineMessage.getRemote() != null) {
            nativeMessage.setMediaUrl(Uri.parse(iwCombineMessage.getRemote()));
        }

        return nativeMessage;
    }

    /**
     * 从 Native CombineV2Message 中提取并转换消息列表
     *
     * @param nativeMessage Native CombineV2Message 对象
     * @return RCIMIWCombineMsgInfo 列表
     */
    public static List<RCIMIWCombineMsgInfo> extractMsgListFromNative(CombineV2Message nativeMessage) {
        // 1. 获取 Native 返回的 Map 列表
        List<Map<String, Object>> nativeMessageMaps = getMessagesFromNative(nativeMessage);
        // getMessagesFromNative never returns null, so this check only has to catch the empty
        // case. A new list is returned so callers may modify it.
        if (nativeMessageMaps == null || nativeMessageMaps.isEmpty()) {
            return new ArrayList<>();
        }

        // 2. 转换每个 Map 为 RCIMIWCombineMsgInfo
        List<RCIMIWCombineMsgInfo> msgList = new ArrayList<>();
        // Maps that convert to null are skipped, so the list can be shorter than the native one.
        for (Map<String, Object> messageMap : nativeMessageMaps) {
            RCIMIWCombineMsgInfo combineInfo = convertMessageMapToCombineMsgInfo(messageMap);
            if (combineInfo != null) {
                msgList.add(combineInfo);
            }
        }

        return msgList;
    }

    /**
     * 从 Native 对象获取 messages Map 列表
     *
     * @param nativeMessage Native CombineV2Message 对象
     * @return Map 列表
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getMessagesFromNative(CombineV2Message nativeMessage) {
        try {
            // This reads the native private messages field by name. The list that comes back is
            // the native object's own list, not a copy, and its elements are cast unchecked.
            Field messagesField = nativeMessage.getClass().getDeclaredField("messages");
            messagesField.setAccessible(true);
            Object value = messagesField.get(nativeMessage);
            if (value instanceof List) {
                return (List<Map<String, Object>>) value;
            }
        } catch (Exception e) {
            RCWrapperLog.logE(
                    "combine_get_messages",
                    "msg",
                    "exception: " + e.getClass().getSimpleName() + " " + e.getMessage());
        }
        // A missing field, a non-List value or a reflection error all end in a new empty list.
        return new ArrayList<>();
    }

    /**
     * 将 JSONArray 转换为 List
     *
     * @param jsonArray JSONArray 对象
     * @return List 对象
     */
    private static List<Object> jsonArrayToList(JSONArray jsonArray) {
        // This converts a JSONArray recursively. Nested objects and arrays become maps and lists,
        // and JSONObject.NULL becomes Java null. For example, [1, {"a":null}] becomes [1,
        // {a=null}].
        List<Object> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    list.add(jsonObjectToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    list.add(jsonArrayToList((JSONArray) value));
                } else if (value == JSONObject.NULL) {
                    list.add(null);
                } else {
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            // ignore, 异常时返回已解析的内容
        }
        return list;
    }

    /**
     * 将 JSONObject 转换为 Map
     *
     * @param obj JSONObject 对象
     * @return Map 对象
     */
    private static Map<String, Object> jsonObjectToMap(JSONObject obj) {
        // This mirrors jsonArrayToList for objects. A null object gives an empty map, and
        // JSONObject.NULL values are stored as null keys' values.
        Map<String, Object> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        try {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);
                if (value instanceof JSONObject) {
                    map.put(key, jsonObjectToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    map.put(key, jsonArrayToList((JSONArray) value));
                } else if (value == JSONObject.NULL) {
                    map.put(key, null);
                } else {
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            // ignore, 异常时返回已解析的内容
        }
        return map;
    }

    /**
     * 通过反射调用 obtainWithMessages 方法创建 CombineV2Message
     *
     * @param context 上下文
     * @param conversationType 会话类型
     * @param nameList 消息发送人名称列表
     * @param summaryList 合并消息摘要列表
     * @param nativeMessages 原生 Message 列表
     * @return CombineV2Message 对象
     */
    public static CombineV2Message obtainWithMessages(
            Context context,
            Conversation.ConversationType conversationType,
            List<String> nameList,
            List<String> summaryList,
            List<Message> nativeMessages) {
        try {
            // The method is looked up by these exact declared parameter types, so it must declare
            // Context, ConversationType and three List parameters.
            Class<?>[] argTypes =
                    new Class<?>[] {
                        Context.class,
                        Conversation.ConversationType.class,
                        List.class,
                        List.class,
                        List.class
                    };
            Method method =
                    CombineV2Message.class.getDeclaredMethod("obtainWithMessages", argTypes);
            method.setAccessible(true);
            // The receiver is null because the factory is static. Any failure, including one
            // thrown inside the factory, is logged and returns null.
            return (CombineV2Message)
                    method.invoke(null, context, conversationType, nameList, summaryList, nativeMessages);
        } catch (Exception e) {
            RCWrapperLog.logE(
                    "combine_obtain_messages",
                    "msg",
                    "exception: " + e.getClass().getSimpleName() + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 通过反射设置 messages 字段
     *
     * @param nativeMessage CombineV2Message 对象
     * @param messages 消息 Map 列表
     * @return 是否设置成功
     */
    private static boolean setMessagesToNative(
            CombineV2Message nativeMessage, List<Map<String, Object>> messages) {
        // 尝试通过方法设置
        try {
            // A declared setMessages(List) method is tried first. If it is missing or throws, the
            // private messages field is written directly.
            Method setMessagesMethod =
                    nativeMessage.getClass().getDeclaredMethod("setMessages", List.class);
            setMessagesMethod.setAccessible(true);
            setMessagesMethod.invoke(nativeMessage, messages);
            return true;
        } catch (Exception e) {
            // 方法调用失败，尝试通过字段设置
        }

        // 尝试通过字段设置
        try {
            Field messagesField = nativeMessage.getClass().getDeclaredField("messages");
            messagesField.setAccessible(true);
            messagesField.set(nativeMessage, messages);
            return true;
        } catch (Exception e) {
            RCWrapperLog.logE(
                    "combine_set_messages",
                    "msg",
                    "exception: " + e.getClass().getSimpleName() + " " + e.getMessage());
            // false is returned only when both the method and the field route fail.
            return false;
        }
    }

}
