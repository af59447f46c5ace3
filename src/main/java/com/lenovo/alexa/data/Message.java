/*
 * Holds a single public, mutable offset, set at construction.
 */
package com.lenovo.alexa.data;

public class Message {

    public long offset;

    public Message(long offset) {
        this.offset = offset;
    }
}
