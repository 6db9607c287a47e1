/*
 * Response envelope: error number, error text, a SecurityCardModel payload and a timestamp.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class SecurityCardApiModel implements Serializable {

    public int errno;
    public String error;
    public SecurityCardModel data;
    public int ts;
}
