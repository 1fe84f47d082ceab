package com.ralvodor.busattence.bean;

import java.util.List;

/**
 * The sync answer: respCode 200 with every child of the bound kindergarten.
 */
public class SyncBean {
    public int respCode;
    public String errmsg;
    public List<DataEntity> data;

    /**
     * One child and the card numbers that belong to it.
     */
    public static class DataEntity {
        public String child_name;
        public String child_class;
        public String child_photo;
        public List<String> cardnums;
    }
}
