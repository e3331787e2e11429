/*
 * Pairs a Course with its chapter-by-chapter topic lists. It is Serializable along with everything
 * it holds.
 */
package org.torvodor.model;

import java.io.Serializable;
import java.util.List;

public class CourseSyllabus implements Serializable {

    private Course course;
    private List<ChapterWiseTopic> chapterWiseTopics;

    public Course getCourse() {
        return course;
    }

    public List<ChapterWiseTopic> getChapterWiseTopics() {
        return chapterWiseTopics;
    }
}
