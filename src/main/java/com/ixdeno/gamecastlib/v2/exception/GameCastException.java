package com.ixdeno.gamecastlib.v2.exception;

/**
 * Exception for GameCastLib internal tasks
 */
public class GameCastException extends Exception {

    /**
     * Carries only a message; no cause is attached, so any underlying exception has to be folded
     * into the text.
     */
    public GameCastException(String string) {
        super(string);
    }

}
