/*
 * Record of one group chat message, with public fields read and written directly and no accessors.
 */
package com.garnetor.entity;

import java.util.Date;

public class ChatGroupRecord {
    public long ID;
    public int GroupId;
    public String GroupName;
    public int UserID;
    public String Message;
    /**
     * A mutable Date shared by reference, so changing the object elsewhere changes this record.
     */
    public Date PostTime;
    public boolean IsReceive;
    public boolean IsVoice;
    public boolean IsRead;
    public String VoiceDir;
}
