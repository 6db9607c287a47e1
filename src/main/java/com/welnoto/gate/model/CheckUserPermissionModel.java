/*
 * A user id plus a direction string for a permission check.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class CheckUserPermissionModel implements Serializable {

    public long uid;
    public String direct;//用户方向
}
