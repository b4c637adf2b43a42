/*
 * Holds one back-end reply, filled by Gson through the private fields, since there are no setters.
 */
package com.rallator.trotpick.network;

/**
 * The back end's answer: success, or a code (40 maintenance, 60 withdrawn member, 31/32/34/35/42 purchase
 * errors) with its messages.
 */
public class ApiResponse {
    /**
     * Fields absent from the JSON stay false, 0 or null.
     */
    private boolean success;
    private int code;
    private String message;
    private String subMessage;

    public boolean isSuccess() { return success; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getSubMessage() { return subMessage; }
}
