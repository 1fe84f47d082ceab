package com.ralvodor.bean;

import java.util.HashMap;
import java.util.List;

/**
 * One log record as LogManager writes it; type "101" is an exception.
 */
public class LogBean {
    public String type;
    public String errorData;
    public HashMap<String, String> userData;
    public List<String> userPage;
    public HashMap<String, String> extData;

    public LogBean(String type) {
        this.type = type;
    }
}
