package com.velreren.data.result.chat;

import java.io.Serializable;

/**
 * One package of chat emoticons; no field of it is read here.
 */
public class EmotionPackage implements Serializable {
}
