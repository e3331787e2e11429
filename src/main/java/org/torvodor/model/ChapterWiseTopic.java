/*
 * Pairs a Chapter with the list of topics it covers, read back through two getters.
 */
package org.torvodor.model;

import java.io.Serializable;
import java.util.List;

public class ChapterWiseTopic implements Serializable {

    private Chapter chapter;
    private List<Topic> topics;

    public Chapter getChapter() {
        return chapter;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
