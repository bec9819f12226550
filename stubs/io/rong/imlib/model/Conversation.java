// Stand-in for the IM SDK's Conversation, which no registry serves: only the conversation types
// that the wrapper passes through, with the SDK's int values.
package io.rong.imlib.model;

/** 会话（IM SDK 替身） */
public class Conversation {

    /** 会话类型 */
    public enum ConversationType {
        /**
         * Only PRIVATE and GROUP here; the SDK enum also has CHATROOM, SYSTEM and others.
         */
        PRIVATE(1),
        GROUP(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** 返回该 int 值对应的会话类型，没有对应类型时返回 null */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
