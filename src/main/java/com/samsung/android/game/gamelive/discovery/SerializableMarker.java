/*
 * An empty class whose only role is to be Serializable; it has no fields or methods.
 */
package com.samsung.android.game.gamelive.discovery;

import java.io.Serializable;

public class SerializableMarker implements Serializable {
}
