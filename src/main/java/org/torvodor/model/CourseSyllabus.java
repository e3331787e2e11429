package org.torvodor.model;

import java.io.Serializable;
import java.util.List;

public class CourseSyllabus implements Serializable {

    private Course course;
    private List<ChapterWiseTopic> chapterWiseTopics;

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public List<ChapterWiseTopic> getChapterWiseTopics() {
        return chapterWiseTopics;
    }

    public void setChapterWiseTopics(List<ChapterWiseTopic> chapterWiseTopics) {
        this.chapterWiseTopics = chapterWiseTopics;
    }
}
