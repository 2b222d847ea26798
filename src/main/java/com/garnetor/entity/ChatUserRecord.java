/*
 * Record of one message between two users, with public fields and no accessors or validation.
 */
package com.garnetor.entity;

import java.util.Date;

public class ChatUserRecord {
    public long ID;
    public int UserID;
    public String ToUserName;
    public int ToUserID;
    public String Message;
    /**
     * A mutable Date kept by reference, so changes made elsewhere show here.
     */
    public Date PostTime;
    public boolean IsReceive;
    public boolean IsVoice;
    public boolean IsRead;
    public String VoiceDir;
}
