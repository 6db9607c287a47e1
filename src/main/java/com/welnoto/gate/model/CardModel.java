/*
 * Card number and user id; Gson maps the JSON key "cardnum" to cardNum.
 */
package com.welnoto.gate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardModel implements Serializable {

    @SerializedName("cardnum")
    public String cardNum;
    public long uid;
}
