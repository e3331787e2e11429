/*
 * Holds a course's details: id, name, banner, hours, fees, prerequisites, objectives and type.
 * Only the id and name have setters, so the other fields keep whatever values were set when the
 * object was built.
 */
package org.torvodor.model;

import java.io.Serializable;

public class Course implements Serializable {

    private int courseId;
    private String courseName;
    private String banner;
    private int noOfHours;
    /**
     * Fees are held as a double and hours as an int.
     */
    private double fees;
    private String prerequisites;
    private String objectives;
    private String type;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * CourseAdapter appends this value to the configured banner base URL to load the image.
     */
    public String getBanner() {
        return banner;
    }

    public int getNoOfHours() {
        return noOfHours;
    }

    public double getFees() {
        return fees;
    }

    public String getPrerequisites() {
        return prerequisites;
    }

    public String getObjectives() {
        return objectives;
    }

    public String getType() {
        return type;
    }
}
