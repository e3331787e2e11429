/*
 * Holds a faculty member's profile photo, name, designation, qualification, skillset and
 * experience, all as strings and only readable through getters.
 */
package org.torvodor.model;

import java.io.Serializable;

public class FacultyProfile implements Serializable {

    private String profilePhoto;
    private String facultyName;
    private String designation;
    private String qualification;
    private String skillset;
    private String experience;

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getQualification() {
        return qualification;
    }

    public String getSkillset() {
        return skillset;
    }

    public String getExperience() {
        return experience;
    }
}
