package com.ralvodor.busattence.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The login answer: the tokens later requests use and the account's kindergartens.
 */
public class LoginBean extends BaseBean {
    public String accesstoken;
    public String openid;
    public String machineToken;
    public ArrayList<KlistEntity> klist;

    /**
     * One kindergarten; it travels to KindergartenSelectAct in an intent.
     */
    public static class KlistEntity implements Serializable {
        public int kid;
        public String kname;
        public boolean isCheck;
    }
}
