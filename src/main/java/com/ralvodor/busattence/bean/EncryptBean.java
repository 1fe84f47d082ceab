package com.ralvodor.busattence.bean;

/**
 * The signed machine token with the timestamp and random text it was made from.
 */
public class EncryptBean {
    public String encryptToken;
    public String timeStamp;
    public String random;
}
