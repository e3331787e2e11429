/*
 * Serializable pair of a video's display name and its URL, read through getters.
 */
package org.torvodor.model;

import java.io.Serializable;

public class Video implements Serializable {

    private String videoName;
    private String url;

    public String getVideoName() {
        return videoName;
    }

    public String getUrl() {
        return url;
    }
}
