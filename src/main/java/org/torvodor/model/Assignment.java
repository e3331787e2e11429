package org.torvodor.model;

import java.io.Serializable;

public class Assignment implements Serializable {

    private String question;
    private String program;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }
}
