package com.sec.lvb.internal.impl.twitch;

/**
 * A chat user as IRC names it: the nick of a message's sender.
 */
public class User {
    private final String mNick;

    User(String nick) {
        mNick = nick;
    }

    public String getNick() {
        return mNick;
    }
}
