package com.TalviMex.android.examprep.webinterface;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.TalviMex.android.examprep.analytics.QuestionAnalysisFragment;
import com.TalviMex.android.examprep.jsinterface.PageBridge;

/**
 * Bridge between the question-wise analysis page's JavaScript ("interface_analysis") and
 * QuestionAnalysisFragment. The page reports the question on screen and its extras (audio,
 * suggested answer, passage); the buttons for them are shown from here. WebView calls these
 * methods on a background thread, so view changes are posted to the UI thread.
 */
public class JavascriptBridge extends PageBridge {
    QuestionAnalysisFragment fragment;

    public JavascriptBridge(Context context, QuestionAnalysisFragment fragment) {
        super(context, fragment);
        this.fragment = fragment;
    }

    /**
     * The id is sent with an error report and a mark-as-correct request for this question.
     */
    @JavascriptInterface
    public void setQuestionId(String questionId) {
        fragment.questionId = questionId;
    }

    @JavascriptInterface
    public void setQuestionType(int questionType) {
        fragment.questionType = questionType;
    }

    @JavascriptInterface
    public void questionChanged(final int section, final int question) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.onQuestionChanged(section, question);
            }
        });
    }

    /**
     * Hides the per-question extras before the page shows the next question.
     */
    @JavascriptInterface
    public void hideComponents() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.queAudioButton.setVisibility(View.GONE);
                fragment.queHideButton.setVisibility(View.GONE);
                fragment.yourResponseButton.setVisibility(View.GONE);
                fragment.yourResponseHideButton.setVisibility(View.GONE);
                fragment.suggestedAnswerButton.setVisibility(View.GONE);
                fragment.descriptiveAnswer.setVisibility(View.GONE);
                fragment.fracLayer.setVisibility(View.GONE);
                fragment.passageButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Audio questions: the question's audio and the user's recorded response, each playable from
     * its button when the page gives its address.
     */
    @JavascriptInterface
    public void setupAudio(final String questionAudio, final String responseAudio) {
        fragment.audioUrl = questionAudio;
        fragment.responseAudioUrl = responseAudio;
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.queAudioButton.setVisibility(isEmpty(questionAudio) ? View.GONE : View.VISIBLE);
                fragment.yourResponseButton.setVisibility(isEmpty(responseAudio) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void setSuggestedAnswer(final String answer) {
        fragment.suggestedAnswer = answer == null ? "" : answer;
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.suggestedAnswerButton.setVisibility(isEmpty(answer) ? View.GONE : View.VISIBLE);
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equals("undefined");
    }

    /**
     * Shows the user's written answer, read-only.
     */
    @JavascriptInterface
    public void descriptiveQue(final String text) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                fragment.descriptiveAnswer.setText(text);
                fragment.descriptiveAnswer.setEnabled(false);
            }
        });
    }

    /**
     * Shows the user's fraction answer ("numerator^denominator"), read-only.
     */
    @JavascriptInterface
    public void setupFractionQue(final String answer) {
        final String[] parts = isEmpty(answer) || answer.equals("u") ? new String[0] : answer.split("\\^", -1);
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.fracLayer.setVisibility(View.VISIBLE);
                fragment.numeratorInput.setText(parts.length > 0 ? parts[0] : "");
                fragment.denominatorInput.setText(parts.length > 1 ? parts[1] : "");
                fragment.numeratorInput.setEnabled(false);
                fragment.denominatorInput.setEnabled(false);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String passage) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showPassage2(passage, "Passage");
            }
        });
    }

    @JavascriptInterface
    public void openQuestionTrack(final int section) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showQuestionList(section);
            }
        });
    }

    @JavascriptInterface
    public void openSectionTrack() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showSectionList();
            }
        });
    }

    @JavascriptInterface
    public void scroll() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.analysisWeb.scrollTo(0, 0);
            }
        });
    }
}
