/*
 * A lost card's number and a date, both kept as text.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class LossCardModel implements Serializable {

    public String cardNumber;
    public String date;
}
