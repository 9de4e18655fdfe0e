package com.mm.buss.talk;

/**
 * Result of a talk start: 0, or the step that failed.
 */
public class TalkOutParam {
    public int errorCode;
}
