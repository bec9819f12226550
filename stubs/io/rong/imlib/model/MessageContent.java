// Stand-in for the IM SDK's message content base class, which no registry serves: it only gives
// message contents a common type.
package io.rong.imlib.model;

/** 消息内容基类（IM SDK 替身） */
public abstract class MessageContent {}
