/*
 * Wraps a Course with its video list, counts of lectures, interview questions, assignments and
 * practice tests, and a purchase flag held as an int. It is Serializable, so an intent extra
 * carries all of it.
 */
package org.torvodor.model;

import java.io.Serializable;
import java.util.List;

public class DemoCourse implements Serializable {

    private Course course;
    private List<Video> videos;
    private int noOfLectures;
    private int noOfInterviewQuestions;
    private int noOfAssignments;
    private int noOfPracticeTests;
    private int isPurchased;

    public Course getCourse() {
        return course;
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * The video list is the only field with a setter.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public int getNoOfLectures() {
        return noOfLectures;
    }

    public int getNoOfInterviewQuestions() {
        return noOfInterviewQuestions;
    }

    public int getNoOfAssignments() {
        return noOfAssignments;
    }

    public int getNoOfPracticeTests() {
        return noOfPracticeTests;
    }

    public int getIsPurchased() {
        return isPurchased;
    }
}
