package com.ralvodor.busattence.bean;

/**
 * The answer to a card tap: respCode 200 with the child's data, 10000 for an unknown card.
 */
public class KickCardBean {
    public int respCode;
    public SyncBean.DataEntity data;
}
