/*
 * Serializable link between a course id and a user's mobile number; the test helper enrol builds
 * one to record an enrolment on the backend.
 */
package org.torvodor.model;

import java.io.Serializable;

public class UserCourse implements Serializable {

    private int courseId;
    private String mobileNo;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
