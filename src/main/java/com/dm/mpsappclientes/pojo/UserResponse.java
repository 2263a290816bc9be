/*
 * Login-style reply: a status code and the User it carries, exposed through getters only.
 */
package com.dm.mpsappclientes.pojo;

public class UserResponse {

    private String code;
    private User data;

    public String getCode() {
        return code;
    }

    public User getData() {
        return data;
    }
}
