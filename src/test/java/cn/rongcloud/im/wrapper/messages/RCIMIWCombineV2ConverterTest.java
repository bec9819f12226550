/*
 * Tests the combined-message V2 converter through its routes: wrapper to native content, native
 * back to wrapper, wrapper to map and back, and building a native Message from a combine entry.
 * Helpers build entries with a fixed target, timestamp and text so assertEntry can check them, and
 * build a two-name group message wrapping them. The variable objectName lets tests add entries
 * that the converter must drop or reject.
 */
package cn.rongcloud.im.wrapper.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CombineV2Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes, such as Uri, that the native content uses, so these
 * tests run on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RCIMIWCombineV2ConverterTest {

    private static RCIMIWCombineMsgInfo entry(String fromUserId, String objectName) {
        RCIMIWCombineMsgInfo info = new RCIMIWCombineMsgInfo();
        info.setFromUserId(fromUserId);
        info.setTargetId("group1");
        info.setTimestamp(1700000000000L);
        info.setObjectName(objectName);
        // The content map is mutable and its text depends on the sender, so assertEntry can tell
        // entries apart, e.g. "hi u1".
        info.setContent(new HashMap<>(Collections.singletonMap("content", "hi " + fromUserId)));
        return info;
    }

    private static RCIMIWCombineV2Message combine(RCIMIWCombineMsgInfo... entries) {
        RCIMIWCombineV2Message message = new RCIMIWCombineV2Message();
        message.setCombineConversationType(Conversation.ConversationType.GROUP.getValue());
        message.setNameList(Arrays.asList("Alice", "Bob"));
        message.setSummaryList(Arrays.asList("Alice: hi", "Bob: hi"));
        message.setMsgList(new ArrayList<>(Arrays.asList(entries)));
        // local and remote have no setters, so the protected fields are set directly, which works
        // because the test shares the package.
        message.local = "file:///tmp/combine.html";
        message.remote = "https://example.com/combine.html";
        return message;
    }

    private static void assertEntry(String fromUserId, RCIMIWCombineMsgInfo info) {
        assertEquals(fromUserId, info.getFromUserId());
        assertEquals("group1", info.getTargetId());
        assertEquals(1700000000000L, info.getTimestamp());
        assertEquals("RC:TxtMsg", info.getObjectName());
        assertEquals("hi " + fromUserId, info.getContent().get("content"));
    }

    @Test
    public void wrapperToNative() {
        // The u2 entry has a null objectName and is expected to be dropped.
        CombineV2Message nativeMessage =
                RCIMIWCombineV2Converter.convertToNative(
                        null, combine(entry("u1", "RC:TxtMsg"), entry("u2", null), entry("u3", "RC:TxtMsg")));

        assertEquals(Conversation.ConversationType.GROUP, nativeMessage.getConversationType());
        assertEquals(Arrays.asList("Alice", "Bob"), nativeMessage.getNameList());
        assertEquals(Arrays.asList("Alice: hi", "Bob: hi"), nativeMessage.getSummaryList());
        // No msgNum given: the count of valid entries.
        assertEquals(2, nativeMessage.getMsgNum());
        // Both paths come back as Uri, so the strings are compared.
        assertEquals("file:///tmp/combine.html", nativeMessage.getLocalPath().toString());
        assertEquals("https://example.com/combine.html", nativeMessage.getMediaUrl().toString());
    }

    @Test
    public void nativeToWrapper() {
        RCIMIWCombineV2Message given = combine(entry("u1", "RC:TxtMsg"), entry("u2", "RC:TxtMsg"));
        // 5 is more than the two entries, so the check below shows that an explicit count is
        // carried over rather than recounted.
        given.setMsgNum(5);

        RCIMIWCombineV2Message result =
                RCIMIWCombineV2Converter.convertFromNative(
                        RCIMIWCombineV2Converter.convertToNative(null, given));

        assertEquals(Conversation.ConversationType.GROUP.getValue(), result.getCombineConversationType());
        assertEquals(Arrays.asList("Alice", "Bob"), result.getNameList());
        assertEquals(Arrays.asList("Alice: hi", "Bob: hi"), result.getSummaryList());
        assertEquals(5, result.getMsgNum());
        assertEquals("file:///tmp/combine.html", result.getLocal());
        assertEquals("https://example.com/combine.html", result.getRemote());
        // Entries come back in input order.
        assertEquals(2, result.getMsgList().size());
        assertEntry("u1", result.getMsgList().get(0));
        assertEntry("u2", result.getMsgList().get(1));
    }

    @Test
    public void mapRoundTrip() {
        RCIMIWCombineV2Message given = combine(entry("u1", "RC:TxtMsg"), entry("u2", "RC:TxtMsg"));
        given.setMsgNum(2);
        given.setJsonMsgKey("key1");

        RCIMIWCombineV2Message result = new RCIMIWCombineV2Message(given.toMap());

        // Equal key sets show that the map constructor reads every key toMap writes and that toMap
        // adds none.
        assertEquals(given.toMap().keySet(), result.toMap().keySet());
        assertEquals(Conversation.ConversationType.GROUP.getValue(), result.getCombineConversationType());
        assertEquals(given.getNameList(), result.getNameList());
        assertEquals(given.getSummaryList(), result.getSummaryList());
        assertEquals(2, result.getMsgNum());
        assertEquals("key1", result.getJsonMsgKey());
        assertEquals(given.getLocal(), result.getLocal());
        assertEquals(given.getRemote(), result.getRemote());
        assertEntry("u1", result.getMsgList().get(0));
        assertEntry("u2", result.getMsgList().get(1));
    }

    @Test
    public void jsonMsgKeyWithoutEntries() {
        RCIMIWCombineV2Message given = combine();
        // Without entries, the key alone makes the message usable; compare the empty combine()
        // that returns null below.
        given.setJsonMsgKey("key1");

        CombineV2Message nativeMessage = RCIMIWCombineV2Converter.convertToNative(null, given);
        assertEquals("key1", nativeMessage.getJsonMsgKey());
        // The native name is expected to carry the same key.
        assertEquals("key1", nativeMessage.getName());

        Message message = new Message();
        message.setContent(nativeMessage);
        // This goes through the Message constructor path, which must leave an empty list rather
        // than null.
        RCIMIWCombineV2Message wrapper = new RCIMIWCombineV2Message(message);
        assertEquals("key1", wrapper.getJsonMsgKey());
        assertTrue(wrapper.getMsgList().isEmpty());
    }

    @Test
    public void convertToNativeRejectsListsWithoutUsableEntries() {
        // Null and empty objectName both count as unusable, so a list of only such entries, or no
        // entries and no jsonMsgKey, gives null.
        assertNull(RCIMIWCombineV2Converter.convertToNative(null, combine(entry("u1", null), entry("u2", ""))));
        assertNull(RCIMIWCombineV2Converter.convertToNative(null, combine()));
    }

    @Test
    public void buildMessageFromCombineInfo() {
        RCIMIWCombineMsgInfo info = new RCIMIWCombineMsgInfo();
        info.setObjectName("RC:CombineV2Msg");
        // The nested content is the full map of a wrapper combine message, including its entries.
        info.setContent(combine(entry("u1", "RC:TxtMsg"), entry("u2", "RC:TxtMsg")).toMap());

        Message message = RCIMIWCombineV2Converter.buildMessageFromCombineInfoWithFullMap(info);

        CombineV2Message content = (CombineV2Message) message.getContent();
        assertEquals(Conversation.ConversationType.GROUP, content.getConversationType());
        assertEquals(Arrays.asList("Alice", "Bob"), content.getNameList());
        assertEquals(Arrays.asList("Alice: hi", "Bob: hi"), content.getSummaryList());
        // Reading the entries back from the native content checks that they were kept, not only
        // counted.
        List<RCIMIWCombineMsgInfo> entries = RCIMIWCombineV2Converter.extractMsgListFromNative(content);
        assertEquals(2, entries.size());
        assertEntry("u1", entries.get(0));
        assertEntry("u2", entries.get(1));
    }

    @Test
    public void buildMessageFromCombineInfoRejectsEmptyContentAndUnknownType() {
        RCIMIWCombineMsgInfo info = new RCIMIWCombineMsgInfo();
        info.setObjectName("RC:CombineV2Msg");
        info.setContent(new HashMap<>());
        // An empty content map gives null even with the right objectName.
        assertNull(RCIMIWCombineV2Converter.buildMessageFromCombineInfoWithFullMap(info));

        Map<String, Object> content = new HashMap<>();
        content.put("content", "hi");
        info.setObjectName("RC:TxtMsg");
        info.setContent(content);
        // Any other objectName gives null even when content is present.
        assertNull(RCIMIWCombineV2Converter.buildMessageFromCombineInfoWithFullMap(info));
    }
}
