/*
 * Holds one chat line's text and its side code, which ChatAdapter reads to place it left (0) or
 * right (1).
 */
package com.evnotro.socketassistant.log;

public class ChatMessage
{
    private String text;
    private int type;

    public ChatMessage(String text, int type)
    {
        this.text = text;
        this.type = type;
    }

    public String getText()
    {
        return text;
    }

    public int getType()
    {
        return type;
    }
}
