/*
 * Exposes Java methods that the test page's script calls to drive TestViewFragment: showing or
 * hiding the answer widgets a question type needs, reading typed answers back, recording and
 * scoring selections in the fragment's arrays, storing resume and result data, and opening dialogs
 * or closing the test. Methods that touch views wrap their work in a Runnable passed to onUi,
 * while those that only set fragment fields or return values run directly on the calling thread.
 * Answers travel as strings, where "u" marks no answer and "^" joins several parts. Every call
 * goes through the one fragment given at construction.
 */
package com.TalviMex.android.examprep.jsinterface;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.TalviMex.android.examprep.testplatform.TestViewFragment;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

/**
 * Bridge between the test page's JavaScript ("interface_obj") and TestViewFragment. WebView calls
 * these methods on a background thread, so every view change is posted to the UI thread. Answer
 * status: 0 unanswered, 1 correct, 2 wrong.
 */
public class JsBridge extends PageBridge {
    /**
     * Kept here as well as passed to the superclass, so these methods reach the fragment's public
     * fields and helpers directly.
     */
    TestViewFragment fragment;

    public JsBridge(Context context, TestViewFragment fragment) {
        super(context, fragment);
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void hideComponents() {
        // Hides all four optional answer widgets; the setup calls below then show only the one the
        // current question uses.
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.descriptiveAnswer.setVisibility(View.GONE);
                fragment.fractionLayout.setVisibility(View.GONE);
                fragment.passageButton.setVisibility(View.GONE);
                fragment.answerGridView.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.fractionLayout.setVisibility(View.VISIBLE);
                fragment.numeratorInput.setEnabled(true);
                fragment.denominatorInput.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String numerator = fragment.numeratorInput.getText().toString().trim();
        String denominator = fragment.denominatorInput.getText().toString().trim();
        // Returns "u" only when both parts are blank; otherwise the parts are joined with "^", so
        // 3 over 4 gives "3^4" and a lone numerator 3 gives "3^".
        return numerator.isEmpty() && denominator.isEmpty() ? "u" : numerator + "^" + denominator;
    }

    @JavascriptInterface
    public void descriptiveQue(final String text, final String status) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                fragment.descriptiveAnswer.setText(text);
                // status arrives as text: only "true", in any case, enables editing, while
                // anything else, null included, leaves the box read-only.
                fragment.descriptiveAnswer.setEnabled(Boolean.parseBoolean(status));
            }
        });
    }

    @JavascriptInterface
    public String getDescriptiveAnswer() {
        String answer = fragment.descriptiveAnswer.getText().toString().trim();
        // Blank or whitespace-only text is reported as "u", the unanswered marker.
        return answer.isEmpty() ? "u" : answer;
    }

    /**
     * Timed writing questions: the box is shown read-only and the fragment's chronometer enables
     * it for ten (descriptiveQuePTEfor10) or twenty minutes (descriptiveQuePTEforEssay).
     */
    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String questionJson) {
        onUi(new Runnable() {
            @Override
            public void run() {
                showTimedAnswerBox();
                fragment.startTenMinuteChronometer(questionJson);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String questionJson) {
        onUi(new Runnable() {
            @Override
            public void run() {
                showTimedAnswerBox();
                fragment.startTwentyMinuteChronometer(questionJson);
            }
        });
    }

    /**
     * Runs on the UI thread through the two callers above; back stays disabled until the page
     * calls enableDisableBackButton.
     */
    private void showTimedAnswerBox() {
        fragment.backButton.setEnabled(false);
        fragment.descriptiveAnswer.setMinLines(3);
        fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
        fragment.descriptiveAnswer.setEnabled(false);
    }

    @JavascriptInterface
    public void playAudio(final String questionJson) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.playAudioSolution(questionJson);
            }
        });
    }

    /**
     * Shows the answer grid. A saved answer fills the four inputs with its first three characters
     * and the rest.
     */
    @JavascriptInterface
    public void gridQue(String savedAnswer) {
        // "u", "undefined" and null all count as no saved answer, so all four grid values start
        // empty.
        String saved = "u".equals(savedAnswer) || "undefined".equals(savedAnswer) || savedAnswer == null ? "" : savedAnswer;
        // For "12345" this gives "1", "2", "3" and "45"; for "12" the last two values stay empty.
        fragment.gridValue1 = saved.length() > 0 ? saved.substring(0, 1) : "";
        fragment.gridValue2 = saved.length() > 1 ? saved.substring(1, 2) : "";
        fragment.gridValue3 = saved.length() > 2 ? saved.substring(2, 3) : "";
        fragment.gridValue4 = saved.length() > 3 ? saved.substring(3) : "";
        // The grid values are set on the calling thread; only the visibility change is posted.
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.answerGridView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hands out the grid answer once and clears it, so the next grid question opens blank.
     */
    @JavascriptInterface
    public String getGridQueAns() {
        // A null or empty grid answer is reported as "u".
        String answer = fragment.gridAnswer == null || fragment.gridAnswer.isEmpty() ? "u" : fragment.gridAnswer;
        fragment.gridAnswer = "";
        fragment.gridValue1 = fragment.gridValue2 = fragment.gridValue3 = fragment.gridValue4 = "";
        return answer;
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
                fragment.showPassage3(passage);
            }
        });
    }

    @JavascriptInterface
    public void openQuestionTrack(final int section) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showQuestionPalette(section);
            }
        });
    }

    @JavascriptInterface
    public void openSectionTrack() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showSectionSelectDialog();
            }
        });
    }

    @JavascriptInterface
    public void insertAns(String answer) {
        // Stores the raw answer at the current question without touching answerResults, unlike
        // saveAnswer.
        fragment.userAnswers[fragment.questionIndex] = answer;
    }

    @JavascriptInterface
    public void setSelectedOption(String option) {
        // An empty option string is stored as "u", which saveAnswer scores as unanswered.
        saveAnswer(option.length() > 0 ? option : "u");
    }

    /**
     * Each character is one selected option, joined with "^": "ACD" becomes "A^C^D".
     */
    @JavascriptInterface
    public void setCheckedOption(String options) {
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < options.length(); i++) {
            selected.append(i == 0 ? "" : "^").append(options.charAt(i));
        }
        // An empty options string leaves the builder empty, so "u" is saved.
        saveAnswer(selected.length() > 0 ? selected.toString() : "u");
    }

    /**
     * Stores the answer at questionIndex and scores it: "u" in any case gives 0, a
     * case-insensitive match with correctAnswers gives 1, anything else 2. For example, with a
     * correct answer of "A^C", the answer "a^c" scores 1.
     */
    private void saveAnswer(String answer) {
        int index = fragment.questionIndex;
        fragment.userAnswers[index] = answer;
        if (answer.equalsIgnoreCase("u")) {
            fragment.answerResults[index] = 0;
        } else {
            fragment.answerResults[index] = answer.equalsIgnoreCase(fragment.correctAnswers[index]) ? 1 : 2;
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selected, boolean[] marked) {
        // Replaces both arrays wholesale with the page's, so their lengths become whatever the
        // page sends.
        fragment.userAnswers = selected;
        fragment.markedQuestions = marked;
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean enabled) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.backButton.setEnabled(enabled);
            }
        });
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // The text is set only when it differs, ignoring case, so repeated calls with the
                // same label change nothing.
                if (!fragment.nextButton.getText().toString().equalsIgnoreCase(text)) {
                    fragment.nextButton.setText(text);
                }
            }
        });
    }

    /**
     * The page tells whether the current question ends its section, and whether "next" on it
     * submits the test.
     */
    @JavascriptInterface
    public void setSectionEndReached(boolean reached) {
        // Plain field writes, made on the calling thread without onUi.
        fragment.sectionEndReached = reached;
    }

    @JavascriptInterface
    public void setSubmitOnNext(boolean submit) {
        fragment.submitOnNext = submit;
    }

    @JavascriptInterface
    public void setLastQuestionIndex(int section) {
        fragment.setLastQuestionIndex(section);
    }

    @JavascriptInterface
    public void quesNotVisited(final int questionId, final int section, final int questionNo) {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.recordNotVisited(questionId, section, questionNo);
            }
        });
    }

    /**
     * Stores where the test stands, so a resumed test opens at the same question.
     */
    @JavascriptInterface
    public void saveInDB(int answerCounter, int sectionCounter, int inSectionCounter) {
        ContentValues values = new ContentValues();
        values.put("ans_counter", answerCounter);
        values.put("section_counter", sectionCounter);
        values.put("insection_counter", inSectionCounter);
        // Matches the resume_question row of the user id in stored preferences and the fragment's
        // test id.
        fragment.localDatabase.updateRows("resume_question", values, "user_id = ? AND test_id = ?",
                new String[]{PrefsHelper.getString(context, "user_id"), fragment.testId});
        // The fragment's three position counters take the same values, so they match what was just
        // stored.
        fragment.questionIndex = answerCounter;
        fragment.sectionIndex = sectionCounter;
        fragment.sectionQuestionIndex = inSectionCounter;
    }

    @JavascriptInterface
    public int saveResumeState(String selected, boolean marked, String questionId, int time) {
        // The fragment's int result goes straight back to the page's script.
        return fragment.saveResumeState(selected, marked, questionId, time);
    }

    @JavascriptInterface
    public void saveCurrentQuestionState(int position) {
        fragment.saveCurrentQuestionState(position);
    }

    /**
     * Stores the test summary; once stored, the page is asked for the per-question details.
     */
    @JavascriptInterface
    public void saveTestInfo(int sectionCount, int totalQuestions, int totalScore, int attempted, int correct, float marks) {
        // The page's saveTestDetails function is run only when the fragment reports the summary
        // stored; on false nothing more is requested.
        if (fragment.saveTestInfo(sectionCount, totalQuestions, totalScore, attempted, correct, marks)) {
            onUi(new Runnable() {
                @Override
                public void run() {
                    // A javascript: URL runs the script in the current page instead of navigating
                    // away.
                    fragment.webView.loadUrl("javascript:saveTestDetails()");
                }
            });
        }
    }

    @JavascriptInterface
    public void saveTestDetails(int questionCount, int[] timeTaken, String[] questionIds, String[] answers,
                                String[] results, int[] questionNos, int[] sectionNos, String[] marks) {
        // The arrays are handed to the fragment as received.
        fragment.finishAndUpload(questionCount, timeTaken, questionIds, answers, results, questionNos, sectionNos, marks);
    }

    @JavascriptInterface
    public void submitTest() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.submitTest();
            }
        });
    }

    @JavascriptInterface
    public void finishInBetween() {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Skips opening a second submit dialog while one is showing; a null dialog means
                // none has been made yet.
                if (fragment.submitDialog == null || !fragment.submitDialog.isShowing()) {
                    fragment.showSubmitDialog();
                }
            }
        });
    }

    @JavascriptInterface
    public void showExitDialog() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.showExitDialog();
            }
        });
    }

    @JavascriptInterface
    public void closeTest(final String message) {
        onUi(new Runnable() {
            @Override
            public void run() {
                AppUtils.showDialog(fragment.getActivity(), "", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls this bridge's finish, which closes the fragment's activity if it
                        // is still attached.
                        finish();
                    }
                }, 0, 0);
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // getActivity is null once the fragment is detached, and then nothing happens.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @JavascriptInterface
    public void enableVerticalScroll() {
        onUi(new Runnable() {
            @Override
            public void run() {
                fragment.enableVerticalScroll();
            }
        });
    }

    @JavascriptInterface
    public void scroll() {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Returns the web view to its top-left corner.
                fragment.webView.scrollTo(0, 0);
            }
        });
    }
}
