package com.obdevex.kids.ui.iknowledge;

/** One question of the pack; uri names its picture (png), voice (mp3) or none ("0"). */
public class QuestionBean {
    public String question;
    public int questionNumber;
    public String uri;
    public String answer;
}
