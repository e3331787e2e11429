/*
 * Serializable pair of one interview question and its answer, both exposed through getters only.
 */
package org.torvodor.model;

import java.io.Serializable;

public class InterviewQuestion implements Serializable {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
