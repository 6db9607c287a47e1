/*
 * A card number with a boolean security flag.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class SecurityCardModel implements Serializable {

    public String cardnum;
    public boolean security;
}
