package kk.datasources;

import java.io.Serializable;

/**
 * A security question with its answer, as saved in passwordrecovery.
 */
public class ForgetPwdBean implements Serializable {

    String question;
    String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
