/*
 * Reply to a PDF request: a code, a message and the PDF value as a string, read through getters
 * only.
 */
package com.dm.mpsappclientes.pojo;

public class PdfResponse {

    private String code;
    private String message;
    private String pdf;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPdf() {
        return pdf;
    }
}
