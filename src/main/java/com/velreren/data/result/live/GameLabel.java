package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson reads this from the keys ge and gl, not the field names.
 */
public class GameLabel implements Serializable {

    @SerializedName("ge")
    private String name;
    @SerializedName("gl")
    private int value;

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

}
