/*
 * Wraps one parsed server reply: a string status code, a message and a typed payload. A new entry
 * defaults to code "0" and message "ok", which isReponseSuccess counts as success. Code "100"
 * marks a logged-out user; hasUserLogout tests it on an entry, and its static form tests a raw
 * code.
 */
package com.renvavo.zhima.common.parser;

public class DataEntry<T> {

    public static final String CODE_SUCCESS = "0";
    public static final String CODE_LOGOUT = "100";

    private String mRetCode = CODE_SUCCESS;
    private String mRetMsg = "ok";
    private T mEntity = null;

    public DataEntry() {
        
    }

    public DataEntry(String code, String msg, T entity) {
        mRetMsg = msg;
        mRetCode = code;
        mEntity = entity;
    }

    public String getMessage() {
        return mRetMsg;
    }

    public void setMessage(String msg) {
        mRetMsg = msg;
    }

    public String getCode() {
        return mRetCode;
    }

    public void setCode(String code) {
        mRetCode = code;
    }

    public boolean isReponseSuccess() {
        return CODE_SUCCESS.equals(mRetCode);
    }
    
    public boolean hasUserLogout() {
        return CODE_LOGOUT.equals(mRetCode);
    }
    
    public static boolean hasUserLogout(String code) {
        return CODE_LOGOUT.equals(code);
    }

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }
}
