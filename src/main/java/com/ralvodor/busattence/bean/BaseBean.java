package com.ralvodor.busattence.bean;

/**
 * The common answer fields: errcode 0 means success, otherwise errmsg says why.
 */
public class BaseBean {
    public int errcode;
    public String errmsg;
}
