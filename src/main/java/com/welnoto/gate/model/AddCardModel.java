/*
 * Carries a single user id, which is 0 when unset.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class AddCardModel implements Serializable {

    public long uid;
}
