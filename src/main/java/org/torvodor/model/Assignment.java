/*
 * Holds one solved program: its question text and the program's text.
 */
package org.torvodor.model;

import java.io.Serializable;

public class Assignment implements Serializable {

    private String question;
    private String program;

    public String getQuestion() {
        return question;
    }

    public String getProgram() {
        return program;
    }
}
