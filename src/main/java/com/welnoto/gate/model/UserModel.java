/*
 * Login credentials: username and password.
 */
package com.welnoto.gate.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    public String username;
    public String passwd;

    /**
     * Prints only the username, labelled "name", so the password is left out of log output.
     */
    @Override
    public String toString() {
        return "UserModel{" +
                "name='" + username + '\'' +
                '}';
    }
}
