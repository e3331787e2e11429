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

    public void setCourse(Course course) {
        this.course = course;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public int getNoOfLectures() {
        return noOfLectures;
    }

    public void setNoOfLectures(int noOfLectures) {
        this.noOfLectures = noOfLectures;
    }

    public int getNoOfInterviewQuestions() {
        return noOfInterviewQuestions;
    }

    public void setNoOfInterviewQuestions(int noOfInterviewQuestions) {
        this.noOfInterviewQuestions = noOfInterviewQuestions;
    }

    public int getNoOfAssignments() {
        return noOfAssignments;
    }

    public void setNoOfAssignments(int noOfAssignments) {
        this.noOfAssignments = noOfAssignments;
    }

    public int getNoOfPracticeTests() {
        return noOfPracticeTests;
    }

    public void setNoOfPracticeTests(int noOfPracticeTests) {
        this.noOfPracticeTests = noOfPracticeTests;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }
}
