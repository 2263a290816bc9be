package com.dm.mpsappclientes.pojo;

/**
 * getCode may return null, which callers treat as an unknown code.
 */
public class BasicResponse {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
