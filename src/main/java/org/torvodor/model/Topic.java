/*
 * Serializable holder for a single topic name, readable through its getter.
 */
package org.torvodor.model;

import java.io.Serializable;

public class Topic implements Serializable {

    private String topicName;

    public String getTopicName() {
        return topicName;
    }
}
