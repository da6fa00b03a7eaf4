/*
 * Holds one message: sender, receiver, type, sequence number, request and answer flags, and a
 * string-keyed payload map. isOK reads the payload's "code" entry to decide whether the message
 * reports success.
 */
package com.evlatro.api.lite.bean;

import java.util.HashMap;

public class LiteMessageBean {
    private String from;
    private String to;
    private String type;
    private int seq = 0;
    /**
     * needAnswer and isAnswer start as false, but the setters accept null. Unboxing a null
     * returned by either getter throws NullPointerException.
     */
    private Boolean needAnswer = false;
    private Boolean isAnswer = false;
    /**
     * Stays null until setData runs. isOK treats a null map, or a map without "code", as not OK.
     */
    private HashMap<String, Object> data = null;

    public HashMap<String, Object> getData() {
        return this.data;
    }

    public String getFrom() {
        return this.from;
    }

    public int getSeq() {
        return this.seq;
    }

    public String getTo() {
        return this.to;
    }

    public String getType() {
        return this.type;
    }

    public Boolean isAnswer() {
        return this.isAnswer;
    }

    public Boolean isNeedAnswer() {
        return this.needAnswer;
    }

    /**
     * Returns true only when data holds "code" as an Integer equal to 0. For example, {"code":0}
     * gives true. {"code":"0"} fails the cast, and a null value fails unboxing; both exceptions
     * are caught and printed, so the result is FALSE.
     */
    public Boolean isOK() {
        try {
            if (this.data != null && this.data.containsKey("code")) {
                return (Integer) this.data.get("code") == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    public void setAnswer(Boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setNeedAnswer(Boolean needAnswer) {
        this.needAnswer = needAnswer;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LiteMessageBean{from='" + this.from + "', to='" + this.to + "', type='" + this.type
                + "', seq=" + this.seq + ", needAnswer=" + this.needAnswer + ", isAnswer=" + this.isAnswer
                + ", data=" + this.data + '}';
    }
}
