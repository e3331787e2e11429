/*
 * Serializable account record of name, mobile number, email and password, each with a getter and a
 * setter. Tests build one for the register and credential-check calls, and pass it between screens
 * as an intent extra, which Serializable allows.
 */
package org.torvodor.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String name;
    private String mobileNo;
    private String emailId;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
