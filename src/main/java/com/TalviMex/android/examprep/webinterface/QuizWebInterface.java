/*
 * Connects the quiz page running in a WebView to the native ChallengeTestFragment, whose views,
 * answer arrays and indexes it reads and changes directly. Script calls the @JavascriptInterface
 * methods on a WebView background thread, so every method that touches a view posts that work with
 * runOnUiThread, while plain data writes run on the calling thread. Answers travel both ways: the
 * page pushes selections into userAnswers and answerStatus at fragment.currentIndex, and pulls
 * typed fraction and grid answers back as strings, with "u" for an empty answer. Some calls reply
 * to the page asynchronously by loading javascript: URLs, namely saveDescAnswer and
 * saveTestDetails.
 */
package com.TalviMex.android.examprep.webinterface;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestFragment;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizWebInterface {
    Context context;
    /**
     * Fragment whose public fields are the shared state, so each bridge call acts on whatever
     * question fragment.currentIndex points at when it runs.
     */
    ChallengeTestFragment fragment;
    /**
     * Last toast shown, kept so the next showToast call can cancel it first.
     */
    Toast toast;
    /**
     * Descriptive answer text captured by hideComponents just before the field is hidden.
     */
    String savedText;

    public QuizWebInterface(Context context, ChallengeTestFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void setQueText(final String value) {
        // Views may only be changed on the UI thread, and bridge calls arrive on a background
        // thread, hence the post.
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.questionTextView.setText(value);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean value) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A marked question turns the mark button red, and an unmarked one turns it back
                // to white.
                if (value) {
                    fragment.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    fragment.markQuestionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        });
    }


    @JavascriptInterface
    public String getexternalPath() {
        // Gives the page the host activity's files directory path from AppUtils.
        return AppUtils.getFilesDirectoryPath(fragment.getHostActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the screen to a bare question: each answer widget is hidden only if it is
                // visible.
                if (fragment.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    // Read before the field goes GONE so the typed text is kept.
                    savedText = fragment.descriptiveAnswer.getText().toString();
                    fragment.descriptiveAnswer.setVisibility(View.GONE);
                }
                if (fragment.answerGridButton.getVisibility() == View.VISIBLE) {
                    fragment.answerGridButton.setVisibility(View.GONE);
                }
                if (fragment.fractionAnswerLayout.getVisibility() == View.VISIBLE) {
                    fragment.fractionAnswerLayout.setVisibility(View.GONE);
                }
                if (fragment.passageButton.getVisibility() == View.VISIBLE) {
                    fragment.passageButton.setVisibility(View.GONE);
                }

            }
        });

    }

    @JavascriptInterface
    public void setupFractionQue() {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both inputs are re-enabled along with showing the layout.
                fragment.fractionAnswerLayout.setVisibility(View.VISIBLE);
                fragment.numeratorInput.setEnabled(true);
                fragment.denominatorInput.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String ans = "";
        String answer1 = fragment.numeratorInput.getText().toString().trim();
        String answer2 = fragment.denominatorInput.getText().toString().trim();
        // Both fields empty gives "u". Otherwise the two trimmed parts are joined with "^", so "3"
        // and "4" give "3^4", and "3" with an empty denominator gives "3^".
        if (answer1.length() == 0 && answer2.length() == 0) {
            ans = "u";
        } else {
            ans = answer1 + "^" + answer2;
        }
        return ans;
    }


    @JavascriptInterface
    public void descriptiveQuePTE(final String url) {

        // Blocks back, option-menu and mark buttons, shows the answer field at least three lines
        // high but disabled, then plays the audio at url.
        try {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.backButton.setEnabled(false);
                    fragment.optionMenuButton.setEnabled(false);
                    fragment.markQuestionButton.setEnabled(false);
                    fragment.descriptiveAnswer.setMinLines(3);
                    fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    fragment.descriptiveAnswer.setEnabled(false);
                    fragment.playAudio(url);
                }
            });
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void playAudio(final String url) {
        // Same navigation lock as descriptiveQuePTE, without showing the answer field.
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.backButton.setEnabled(false);
                fragment.optionMenuButton.setEnabled(false);
                fragment.markQuestionButton.setEnabled(false);
                fragment.playAudio(url);
            }
        });

    }


    @JavascriptInterface
    public void descriptiveQue(final String textContent, final String status) {
        try {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the answer field with the page's text.
                    fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    fragment.descriptiveAnswer.setText(textContent);
                    // Boolean.parseBoolean is true only for "true" ignoring case, so any other
                    // status, null included, leaves the field read-only.
                    fragment.descriptiveAnswer.setEnabled(Boolean.parseBoolean(status));
                    log("Exception in descriptiveQue " + status);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }
    }

    @JavascriptInterface
    public int getImageWH(String imgs) {

        // Any exception from the width lookup makes the page receive 0.
        try {
            log("uri " + imgs + " width " + AppUtils.getDropboxImageWidth(imgs));
            return AppUtils.getDropboxImageWidth(imgs);
        } catch (Exception e) {
            log("Exception: 8" + e.toString());
            return 0;
        }
    }

    @JavascriptInterface
    public String getDescriptiveAnswer(final int currentIndex) {
        try {
            // Returns "u" at once, before this posted block runs. The real answer reaches the page
            // later through saveDescAnswer, and only when the field is visible and not empty.
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.descriptiveAnswer.getVisibility() == View.VISIBLE &&
                            fragment.descriptiveAnswer.length() != 0) {
                        String userAnswer = fragment.descriptiveAnswer.getText().toString().trim();
                        // Quote the answer as a JS string literal so quotes in it cannot break the script
                        fragment.webView.loadUrl("javascript:saveDescAnswer(" + currentIndex + "," + JSONObject.quote(userAnswer) + ")");
                        // Cleared after sending so the next question starts with an empty field.
                        fragment.descriptiveAnswer.setText("");
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer " + e.toString());
        }
        return "u";
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String url) {
        try {
            // Same lock and read-only field as descriptiveQuePTE, but starts the fragment's
            // twenty-minute timer with url in place of playing audio.
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.backButton.setEnabled(false);
                    fragment.optionMenuButton.setEnabled(false);
                    fragment.markQuestionButton.setEnabled(false);
                    fragment.descriptiveAnswer.setMinLines(3);
                    fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    fragment.descriptiveAnswer.setEnabled(false);
                    fragment.startTwentyMinuteTimer(url);
                }
            });
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String url) {
        try {
            // Ten-minute timer variant of descriptiveQuePTEforEssay.
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.backButton.setEnabled(false);
                    fragment.optionMenuButton.setEnabled(false);
                    fragment.markQuestionButton.setEnabled(false);
                    fragment.descriptiveAnswer.setMinLines(3);
                    // Turns off single-line mode so typed text can wrap across the three or more
                    // lines.
                    fragment.descriptiveAnswer.setSingleLine(false);
                    fragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    fragment.descriptiveAnswer.setEnabled(false);
                    fragment.startTenMinuteTimer(url);
                }
            });
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void setupPteSpeaking(final String url) {

        try {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.backButton.setEnabled(false);
                    fragment.optionMenuButton.setEnabled(false);
                    fragment.markQuestionButton.setEnabled(false);
                    // Set before playAudio, so the flag is already true when playback starts.
                    fragment.recordingEnabled = true;
                    fragment.playAudio(url);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void getArray(String[] array) {
        // Only the array length is logged.
        log(array.length + "");
    }

    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            // Applies only the navigation lock, with no widget or audio changes.
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.backButton.setEnabled(false);
                    fragment.optionMenuButton.setEnabled(false);
                    fragment.markQuestionButton.setEnabled(false);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void gridQue(String testJson1, String savedUserAnswer) {
        // "u" and "undefined" mean there is no saved answer, so the saved grid inputs are left
        // alone.
        if (!"u".equals(savedUserAnswer) && !"undefined".equals(savedUserAnswer)) {
            // Characters 0, 1 and 2 each fill one input, and input 4 takes everything from index 3
            // on. "12345" gives "1", "2", "3", "45", while "12" sets only the first two and leaves
            // inputs 3 and 4 as they were.
            for (int i = 0; i < savedUserAnswer.length(); i++) {
                if (i == 0) {
                    fragment.savedGridInput1 = savedUserAnswer.substring(i, 1).toString();
                } else if (i == 1) {
                    fragment.savedGridInput2 = savedUserAnswer.substring(i, 2).toString();
                } else if (i == 2) {
                    fragment.savedGridInput3 = savedUserAnswer.substring(i, 3).toString();
                } else if (i == 3) {
                    fragment.savedGridInput4 = savedUserAnswer.substring(i).toString();
                }
            }
        }
        // Shown after the saved inputs are set.
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.answerGridButton.setVisibility(View.VISIBLE);
            }
        });
        try {
            // If testJson1 is not valid JSON, fragment.testJson keeps its previous value.
            JSONObject jsonObject = new JSONObject(testJson1);
            fragment.testJson = jsonObject;
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        // An empty grid answer is reported as "u" and nothing is cleared.
        if (fragment.gridAnswer.length() == 0) {
            return "u";
        }
        String result = fragment.gridAnswer;
        // The answer and all four saved inputs are cleared once read, so they do not carry over to
        // the next grid question.
        fragment.gridAnswer = "";
        fragment.savedGridInput1 = "";
        fragment.savedGridInput2 = "";
        fragment.savedGridInput3 = "";
        fragment.savedGridInput4 = "";
        log("grid ans = " + result);
        return result;
    }

    @JavascriptInterface
    public void finish() {
        // Finishes the host activity directly on the calling thread.
        fragment.getHostActivity().finish();
    }

    @JavascriptInterface
    public void finishInBetween() {
        // The showing check keeps repeated calls from opening the submit dialog twice.
        if (!fragment.submitDialog.isShowing()) {
            fragment.showSubmitDialog();
        }
    }


    @JavascriptInterface
    public void showPassageTextField() {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void insertAns(String ans) {
        // Stores the page's answer at the current index without touching answerStatus, unlike
        // setSelectedOption.
        fragment.userAnswers[fragment.currentIndex] = ans;
    }


    @JavascriptInterface
    public void enableDisableBackButton(final boolean status) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.backButton.setEnabled(status);
            }
        });
    }

    @JavascriptInterface
    public void setNextButtonText(final String msg) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparison ignores case, so "Next" is not replaced by "NEXT".
                if (!(fragment.nextButton.getText().toString().equalsIgnoreCase(msg))) {
                    fragment.nextButton.setText(msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(String toastString) {
        // Cancelling the last toast lets rapid messages replace each other instead of queuing up
        // long toasts.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public void setSelectedOption(String optionSelected) {
        // An empty selection is stored as "u".
        if (optionSelected.length() > 0) {
            fragment.userAnswers[fragment.currentIndex] = optionSelected;
        } else {
            fragment.userAnswers[fragment.currentIndex] = "u";
        }
        // Answer status: 0 unanswered, 1 correct, 2 wrong
        if (optionSelected.length() > 0 && !optionSelected.equalsIgnoreCase("u")) {
            // Compared to the correct answer ignoring case, so "b" against "B" gives status 1, and
            // an explicit "u" gives status 0.
            if (optionSelected.equalsIgnoreCase(fragment.correctAnswers[fragment.currentIndex])) {
                fragment.answerStatus[fragment.currentIndex] = 1;
            } else {
                fragment.answerStatus[fragment.currentIndex] = 2;
            }
        } else {
            fragment.answerStatus[fragment.currentIndex] = 0;
        }
    }

    @JavascriptInterface
    public void setCheckedOption(String optionsSelected) {
        // Each character is one chosen option, joined with "^". "acd" becomes "a^c^d", the same
        // form the correct answer is compared in.
        char[] charArray = optionsSelected.toCharArray();
        String selected = "";
        for (int i = 0; i < charArray.length; i++) {
            if (i != 0) {
                selected = selected.concat("^");
            }
            selected = selected.concat(String.valueOf(charArray[i]));
        }
        // Decided on the raw input, so an empty string stores "u" while selected stays empty.
        if (optionsSelected.length() > 0) {
            fragment.userAnswers[fragment.currentIndex] = selected;
        } else {
            fragment.userAnswers[fragment.currentIndex] = "u";
        }
        // Empty or "u" gives status 0. Otherwise a case-insensitive match with the correct answer
        // gives 1, else 2.
        if (selected.length() > 0 && !selected.equalsIgnoreCase("u")) {
            if (selected.equalsIgnoreCase(fragment.correctAnswers[fragment.currentIndex])) {
                fragment.answerStatus[fragment.currentIndex] = 1;
            } else {
                fragment.answerStatus[fragment.currentIndex] = 2;
            }
        } else {
            fragment.answerStatus[fragment.currentIndex] = 0;
        }
    }

    @JavascriptInterface
    public void scroll() {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls the WebView back to its top-left corner.
                fragment.webView.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void closeTest(final String message) {
        // Shows a dialog with the page's message, and the button click finishes the host activity.
        AppUtils.showDialog(fragment.getHostActivity(), "", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getHostActivity().finish();
            }
        }, 0, 0);

    }

    @JavascriptInterface
    public void saveScore(final float correct, final int wrong, double score, double challengeScore) {
        try {
            // The record is saved first. If it throws JSONException, the score views are not
            // updated.
            fragment.saveChallengeRecord(correct, wrong, score, challengeScore);
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The score view shows the correct count and the attempted view shows the
                    // wrong count.
                    fragment.myScoreView.setText("" + correct);
                    fragment.myAttemptedView.setText("" + wrong);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveScoreNew(String response, boolean answer, String correctAnswer, boolean complete, int givenAnswer) {
        // The activity finishes only when the page says the test is complete and saveAnswer
        // returned 1. Any other result keeps the test open.
        int score=fragment.saveAnswer(response, answer, correctAnswer, givenAnswer);
        if (complete && score==1){
            finish();
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selected, boolean[] marked) {
        // The fragment now holds the arrays the page passed in, so later writes at currentIndex go
        // into them and their lengths are set by the page.
        fragment.userAnswers = selected;
        fragment.markedQuestions = marked;
    }

    @JavascriptInterface
    public void showPassageDialog(final String passage) {
        fragment.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.showPassageDialog(passage);
            }
        });
    }

    @JavascriptInterface
    public void openQuestionTrack(final int currentIndex) {
        try {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the question picker at the index the page sends.
                    fragment.showQuestionPicker(currentIndex);
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void openSectionTrack() {
        // Called straight on the bridge thread, without posting to the UI thread.
        fragment.showSectionDialog();
    }

    @JavascriptInterface
    public void saveInDB(int answerCounter, int sectionCounter, int innerSectionCounter) {
        try {
            // The row is chosen by the stored user_id preference and the fragment's testId.
            String userId = PrefsHelper.getString(fragment.getHostActivity(), "user_id");
            ContentValues values = new ContentValues();
            values.put("ans_counter", answerCounter);
            values.put("section_counter", sectionCounter);
            values.put("insection_counter", innerSectionCounter);
            // The database update runs first, so if it throws, the fragment's indexes keep their
            // old values.
            fragment.database.updateRows("resume_question",
                    values,
                    "user_id= '" + userId + "' AND test_id= '" + fragment.testId + "'",
                    null);
            // Mirrors the saved counters into the fragment so native navigation matches the resume
            // point.
            fragment.currentIndex = answerCounter;
            fragment.sectionIndex = sectionCounter;
            fragment.questionInSection = innerSectionCounter;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Long messages are logged in chunks of 4000 characters
        if (message.length() > 4000) {
            // A 9000-character message logs as 0–4000, 4000–8000, then the last 1000 characters.
            for (int i = 0; i < message.length(); i = i + 4000) {
                if (i + 4000 < message.length())
                    Log.e("JS log", " " + message.substring(i, i + 4000));
                else
                    Log.e("JS log", " " + message.substring(i, message.length()));
            }
        } else
            Log.e("JS log", message);
    }

    @JavascriptInterface
    public void saveTestInfo(int questionCount, int answeredQuestions, int correctAnswers, int attendedSections, int timeTaken, float scorePercent) {
        // The page is asked to run saveTestDetails only after fragment.saveTestInfo returns true,
        // so section details follow a successful save of the test summary.
        if (fragment.saveTestInfo(questionCount, answeredQuestions, correctAnswers,
                attendedSections, timeTaken, scorePercent)) {
            fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.webView.loadUrl("javascript:saveTestDetails()");
                }
            });
        }
    }

    @JavascriptInterface
    public void saveTestDetails(int sectionCounte, int[] sectionIds, String[] sectionNames, String[] sectionDetails, String[] sectionOrders, int[] questionCounts, int[] correctAnswers, String[] sectionMarks) {
        // Passes the section arrays from the page to the fragment unchanged.
        fragment.saveTestDetails(sectionCounte, sectionIds, sectionNames, sectionDetails, sectionOrders, questionCounts, correctAnswers, sectionMarks);
    }

    @JavascriptInterface
    public String timeCalculate(long millis) {
        // Lets the page format a duration in milliseconds with AppUtils.formatMillisDuration.
        return AppUtils.formatMillisDuration(millis);
    }

}
