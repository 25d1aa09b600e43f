/*
 * Plain Serializable holder for one respondent's uid, sex and avatar strings, filled through the
 * setters and read back unchanged. Each field is null until it is set.
 */
package com.cyvaza.date.entity.center.datelist;

import java.io.Serializable;

/**
 * 约会响应者: one respondent of a date ("responds" items of the reply).
 */
public class DateRespondBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String sex;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
