/*
 * Serializable holder for a feedback entry: name, email, mobile number and comment. Every field is
 * written through a setter; only name and mobile number can be read back here.
 */
package org.torvodor.model;

import java.io.Serializable;

public class FeedBack implements Serializable {

    private String name;
    private String email;
    private String mobileNo;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
