package com.eldenia.c2pVenezolano.Model;

/**
 * One FAQ entry for Activity_Questions: a question and its answer.
 */
public class QuestionsAns {
    private String questions;
    private String answers;

    public QuestionsAns(String questions, String answers) {
        this.questions = questions;
        this.answers = answers;
    }

    public String getQuestions() {
        return questions;
    }

    public String getAnswers() {
        return answers;
    }
}
