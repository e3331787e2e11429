/*
 * Serializable multiple-choice question with a description, four option texts and the answer as an
 * int, all readable through getters only. The three remaining fields, checkedId, selected and
 * visibility, are the only ones with setters, so they carry state that a caller changes after the
 * question is loaded, such as which option was picked and whether something is shown.
 */
package org.torvodor.model;

import java.io.Serializable;

public class PracticeTest implements Serializable {

    private String question;
    private String description;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private int answer;
    /**
     * Like the two flags below, this holds the Java default (0 or false) until its setter runs.
     */
    private int checkedId;
    private boolean selected;
    private boolean visibility;

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public int getAnswer() {
        return answer;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
