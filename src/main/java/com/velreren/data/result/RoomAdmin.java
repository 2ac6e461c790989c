package com.velreren.data.result;

import java.io.Serializable;

/**
 * A room administrator as the live tool API lists it; no field of it is read here.
 */
public class RoomAdmin implements Serializable {
}
