/*
 * Holds a chapter's id and name. It is Serializable so adapters can pass it as an intent extra.
 */
package org.torvodor.model;

import java.io.Serializable;

public class Chapter implements Serializable {

    private int chapterId;
    private String chapterName;

    public int getChapterId() {
        return chapterId;
    }

    /**
     * The id and name are the only fields that can be changed after construction.
     */
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
