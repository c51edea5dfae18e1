/*
 * Lets the user pick exam categories by drilling through a pager of category lists, then asks the
 * server to build a test from them, either quickly or with custom counts, marks and time. The
 * pages live in static lists that the nested pager adapter and page fragment share.
 * sectionFragments, sectionTitles and sectionIds are kept in step by page index, and a page's
 * callbacks cut or extend them and then install a fresh adapter. Customizing runs two dialogs in
 * order, first per-category question counts and then name, marks and time, before the shared
 * request path runs. requestTestGeneration posts a form body through ServiceCallTask, whose reply
 * reaches onResult; that method reacts to refusal messages and otherwise may open TestInfo for the
 * new test id.
 */
package com.TalviMex.android.examprep.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.CategoryAdapter2;
import com.TalviMex.android.examprep.adapters.SelectedCatAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.callbacks.ServerCallback;
import com.TalviMex.android.examprep.classes.TestGenMainCat;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.CategoryItem;
import com.TalviMex.android.examprep.model.CheckedStateStore;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles clicks on the generate and selected-count views itself, is registered as
 * the pager's page listener, and receives the server reply through ResultCallback.onResult.
 */
public class GenNewTestFragment extends Fragment implements OnClickListener, ViewPager.OnPageChangeListener, ResultCallback {

    /**
     * Id of the category whose children fill page 0, with "0" meaning the top-level list. onResume
     * compares it with the stored preference to decide whether to rebuild the pager.
     */
    public static String mainCatId;
    /**
     * Child fragment manager of this fragment, kept static so the nested page fragment can build a
     * new SectionPagerAdapter on it.
     */
    public static androidx.fragment.app.FragmentManager fragmentManager;

    public static androidx.viewpager.widget.ViewPager pager;
    /**
     * Page fragments in pager order. sectionTitles and sectionIds hold the same page's title and
     * id at the same index, so every insertion or removal must touch all three.
     */
    public static ArrayList<CategorySectionFragment> sectionFragments;
    /**
     * Grows only by insertion through setSectionName, and only resetLists empties it.
     */
    public static ArrayList<String> sectionNames;
    public static ArrayList<String> sectionTitles;
    public static ArrayList<String> sectionIds;
    /**
     * Shows how many categories are selected, zero-padded to two digits, and opens the read-only
     * selection dialog when tapped.
     */
    public static TextView selectedCountView;
    /**
     * Selected ids and names are paired by index: onTimingDeleted removes the same index from
     * both, and buildCategoryIds sends the ids.
     */
    public static ArrayList<String> selectedCatIds;
    public static ArrayList<String> selectedCatNames;
    public static TextView customGenText;
    public static TextView quickGenText;
    /**
     * Fragment whose view was created last; page fragments pass it to CategoryAdapter2.
     */
    public static GenNewTestFragment instance;
    public Dialog customizeStep2Dialog;
    public androidx.viewpager.widget.PagerTitleStrip pagerStrip;
    public SectionPagerAdapter sectionAdapter;
    /**
     * A single store that storeSelection writes into for every page position.
     */
    public CheckedStateStore selectionState;
    /**
     * Maps a category id to the list built by storeSelection.
     */
    public HashMap<String, ArrayList<CheckedStateStore>> selectionsByCat;
    public Dialog customizeStep1Dialog;
    /**
     * Per-category counts from step 1, joined with commas, sent as numques.
     */
    public String questionNumbers;
    /**
     * Text of the chosen marks entry. It holds the prompt text until a real mark is picked, and
     * step 2's submit check rejects that.
     */
    public String marksPerQuestion;
    /**
     * Fraction string mapped from the negative-marks spinner, for example "0.25" for "25%".
     */
    public String negativeMarks;
    /**
     * Text typed in step 2's time field, accepted only when it parses as an int.
     */
    public String testTime;
    public ArrayList<CheckedStateStore> selectionStates;
    AlertDialog alertDialog;
    String userId;
    Context appContext;
    CheckBox dontShowCheck;
    TextView titleView;
    /**
     * Kept as a field so onResult can attach the sent parameters to the crash report when the
     * reply fails to parse.
     */
    FormBody.Builder requestParams;
    String categoryId;
    Spinner marksSpinner;
    /**
     * Chooses between the quick_generate and customize_test request bodies.
     */
    public boolean customMode = false;
    /**
     * Host activity captured in onCreateView; the static unselectCategory uses it to set fonts.
     */
    public static Activity currentActivity;
    public static String mainCatName;
    /**
     * The "details" object from the "Jsonstring" argument, as text. Page fragments without a saved
     * array read their categories from its "sub_categories".
     */
    public static String detailsJson;
    public static CheckBox tutorialCheck;
    public static TextView headerView;
    public static CustomTextviews titleTextView;
    private LinearLayout quickGenLayout;
    private LinearLayout customGenLayout;
    private EditText testNameInput;
    private EditText testTimeInput;
    private String testName;
    private boolean pendingFlag = false;
    /**
     * Set by the first reply that reaches the test-opening step and not cleared anywhere in this
     * class.
     */
    private boolean generationHandled = false;
    FrameLayout parentLayout;
    RelativeLayout tutorialLayout;
    Context context;
    /**
     * Sum of the step 1 counts, shown in step 2.
     */
    int questionCount = 0;

    /**
     * Creates the page fragment for position pos without a "jarray" argument, so the page lists
     * the sub-categories from detailsJson.
     */
    public static void addSectionFragment(int pos, String itemid, String tag) {
        Fragment tempset = new CategorySectionFragment();
        Bundle b = new Bundle();
        b.putString("file_name", itemid);
        b.putString("tag_name", tag);
        b.putInt("section_number", pos);
        tempset.setArguments(b);
        setSectionName(pos, itemid);

        // set throws IndexOutOfBoundsException when pos is at or beyond the size, and add then
        // succeeds only when pos equals the size. With an empty list and pos 0, set fails and add
        // stores the page at 0; with pages present, pos 0 replaces page 0.
        try {
            sectionFragments.set(pos, (CategorySectionFragment) tempset);
        } catch (IndexOutOfBoundsException exception) {
            sectionFragments.add(pos, (CategorySectionFragment) tempset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills userId, and categoryId when it is empty, from preferences. It then hides the content,
     * shows a loader that onResult clears, and names an unnamed test "Test_" plus month name, day
     * and 12-hour time before sending.
     */
    private void initTestGeneration() {

        userId = PrefsHelper.getString(context, "user_id");

        if (TextUtils.isEmpty(categoryId))
            categoryId = PrefsHelper.getString(appContext, "main_cat_id");

        boolean flag = this.pendingFlag;
        // The layout stays hidden while the request runs; onResult makes it visible again.
        parentLayout.setVisibility(View.GONE);
        AppUtils.showLoadingSimple(getActivity(), "", false);

        if (TextUtils.isEmpty(testName))
            testName = "Test_" + DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
        requestTestGeneration();
    }

    /**
     * Replaces the six shared lists with empty ones. The pager adapter constructor writes into
     * sectionFragments and sectionNames, so this must run before any adapter is created.
     */
    private void resetLists() {
        selectedCatIds = new ArrayList<String>();
        selectedCatNames = new ArrayList<String>();
        sectionTitles = new ArrayList<String>();
        sectionNames = new ArrayList<String>();
        sectionIds = new ArrayList<String>();
        sectionFragments = new ArrayList<CategorySectionFragment>();
    }

    /**
     * Records customMode from b and continues only when the connectivity checker reports a
     * network; otherwise it just shows a snackbar.
     */
    private void startGeneration(boolean quick, boolean b) {
        this.customMode = b;
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable())
            initTestGeneration();
        else
            AppUtils.showNoInternetSnackbar(parentLayout);
    }

    /**
     * Builds the step 1 dialog listing selectedCatNames, with one count field per row held by
     * SelectedCatAdapter. With readonly true the submit button is hidden and cancel reads "Done",
     * so the dialog only displays the selection.
     */
    private void showCustomizeStep1(String title, final boolean readonly) {
        customizeStep1Dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.customizestep1, null);
        Button submit, cancel;
        final LinearLayout parent = v.findViewById(R.id.parent);
        final View mTitleView = v.findViewById(R.id.customize_1_title);
        CustomTextviews tvTitle = (CustomTextviews) mTitleView.findViewById(R.id.dialog_title_text);
        final ListView selectedList = (ListView) v.findViewById(R.id.selectedCats);

        CustomTextviews crossIcon = mTitleView.findViewById(R.id.cross_icon);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);

        tvTitle.setFont(AppUtils.FontType.WEBLYSLEEK, Typeface.NORMAL);
        tvTitle.setText(title);

        selectedList.setAdapter(new SelectedCatAdapter(context, selectedCatNames, readonly, this));

        submit = (Button) v.findViewById(R.id.nextStep);
        AppUtils.setTypefaceForView(context, submit, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        cancel = (Button) v.findViewById(R.id.cancelStep);
        AppUtils.setTypefaceForView(context, cancel, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        if (readonly) {
            submit.setVisibility(View.GONE);
            cancel.setText("Done");
        }

        customizeStep1Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customizeStep1Dialog.setContentView(v);
        // Back and outside touches do not close the dialog; only cancel, the cross icon or a valid
        // submit do.
        customizeStep1Dialog.setCancelable(false);
        customizeStep1Dialog.setCanceledOnTouchOutside(false);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.hideKeyboard(getActivity());
                // Reset on each press so totals from earlier attempts do not add up.
                questionCount = 0;
                String count = "";
                // The adapter keeps one count per category, shown on screen or scrolled away. The
                // counts are joined with commas in row order, so 5, 10 and 15 give "5,10,15" with
                // a total of 30.
                for (int i = 0; i < selectedList.getCount(); i++) {
                    String typed = ((SelectedCatAdapter) selectedList.getAdapter()).counts[i];
                    String number = typed == null ? "" : typed.trim();
                    // An empty entry stops the loop with questionCount at 0, which the first check
                    // below turns into the minimum-count message.
                    if (number.equalsIgnoreCase("")) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        AppUtils.showSuccessSnackbar(parent, "Please provide all values.");
                        questionCount = 0;
                        break;
                    } else {
                        if (i == 0)
                            count += number;
                        else
                            count += "," + number;
                    }
                    questionCount += Integer.parseInt(number);
                }
                // Totals must be 10 to 50 inclusive. 4 and 5 (total 9) are rejected, 20 and 35
                // (total 55) are rejected, and 5, 10 and 15 (total 30) pass.
                if (questionCount == 0) {
                    AppUtils.showSuccessSnackbar(parent, "Please sum up at least 10 questions for the test. ");
                } else if (questionCount <= 9) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    AppUtils.showSuccessSnackbar(parent, "Please sum up at least 10 questions for the test." );
                } else if (questionCount > 50) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    AppUtils.showSuccessSnackbar(parent, "50 questions can be generated at max.");
                } else {
                    count = count.replace(" ", ",");
                    if (count.equals("")) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        AppUtils.showSuccessSnackbar(parent, "Please enter the number of questions.");
                    } else {
                        // Stored for the numques field. Step 1 closes before step 2 opens, so only
                        // one customize dialog shows at a time.
                        questionNumbers = count;
                        customizeStep1Dialog.dismiss();
                        showCustomizeStep2();
                    }
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customizeStep1Dialog.dismiss();
            }
        });
        crossIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customizeStep1Dialog.dismiss();
            }
        });
        customizeStep1Dialog.show();
    }

    /**
     * Unticks the category with the given id on every page, from the last to the first. A ListView
     * has child views only for rows it currently draws. So the adapter's checked array is cleared
     * for every row, and the child loop unticks checkboxes already on screen, matched by the id
     * text in each row's saveId view.
     */
    public static void unselectCategory(String id) {

        // The pager adapter reports sectionFragments.size(), so this index is valid for the shared
        // list.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            CategorySectionFragment s1 = sectionFragments.get(i);
            int childCount = s1.categoryList.getChildCount();
            int itemCount = s1.categoryList.getAdapter().getCount();

            CategoryAdapter2 adapter = (CategoryAdapter2) s1.categoryList.getAdapter();
            for (int k = 0; k < itemCount; k++) {
                if (adapter.items.get(k).getId().equalsIgnoreCase(id))
                    adapter.checked[k] = false;
            }

            for (int ka = 0; ka < childCount; ka++) {
                View vv = s1.categoryList.getChildAt(ka);
                CheckBox cb = (CheckBox) vv.findViewById(R.id.listCheckBox);
                TextView tx = (TextView) vv.findViewById(R.id.saveId);
                AppUtils.setTypefaceForView(currentActivity, tx, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
                if (tx.getText().toString().equalsIgnoreCase(id))
                    cb.setChecked(false);
            }


        }

    }

    /**
     * Inserts the name at position and shifts later names right. If the insertion throws, it falls
     * back to replacing the entry at that position.
     */
    public static void setSectionName(int position, String sectionTitleText) {
        try {
            sectionNames.add(position, sectionTitleText);
        } catch (Exception e) {
            e.printStackTrace();
            sectionNames.set(position, sectionTitleText);
        }
    }

    /**
     * Builds the step 2 dialog that collects name, marks per question, negative marks and time. A
     * valid submit starts generation in custom mode.
     */
    private void showCustomizeStep2() {

        // Allows letters, digits, underscore, space and hyphen. The empty string also matches, and
        // an empty name is later replaced by a timestamped one.
        final Pattern namePat = Pattern.compile("^[a-zA-Z0-9_ -]*$");

        customizeStep2Dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.customizestep2, null);
        Button submit, cancel;
        final LinearLayout parent = v.findViewById(R.id.parent);
        final View mTitleView = v.findViewById(R.id.customize_2_title);
        CustomTextviews tvTitle = (CustomTextviews) mTitleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = mTitleView.findViewById(R.id.cross_icon);
        tvTitle.setFont(AppUtils.FontType.WEBLYSLEEK, Typeface.NORMAL);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);

        testNameInput = (EditText) v.findViewById(R.id.testndia);
        InputFilter[] filterArray = new InputFilter[1];
        // Names are capped at 30 characters.
        filterArray[0] = new InputFilter.LengthFilter(30);
        testNameInput.setFilters(filterArray);
        testNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_NORMAL);


        marksSpinner = (Spinner) v.findViewById(R.id.marksperques);
        Spinner nmarks = (Spinner) v.findViewById(R.id.negmarks);
        TextView showques = (TextView) v.findViewById(R.id.showquesno);
        AppUtils.setTypefaceForView(context, showques, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        testTimeInput = (EditText) v.findViewById(R.id.testtime);
        cancel = (Button) v.findViewById(R.id.cancelb);
        AppUtils.setTypefaceForView(context, cancel, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        submit = (Button) v.findViewById(R.id.generateb);
        AppUtils.setTypefaceForView(context, submit, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        tvTitle.setText("Test Details");
        showques.setText("No. of Questions " + questionCount);

        // Entry 0 is a prompt that the adapter disables and greys in the drop-down, so only 1 to 4
        // can be picked from the list.
        final String[] marks = {"Select Marks per Question", "1", "2", "3", "4"};

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (context, android.R.layout.simple_spinner_item, marks) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                mTextView.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
                return mView;
            }
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marksSpinner.setAdapter(dataAdapter);

        marksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The spinner selects position 0 when first shown, so marksPerQuestion holds the
                // prompt text until a mark is picked.
                marksPerQuestion = marks[arg2];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                marksPerQuestion = "2";
            }
        });


        final String[] marksneg = {"Select Negative Marks", "0%", "25%", "33%", "50%", "100%"};
        final ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>
                (context, android.R.layout.simple_spinner_item, marksneg) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                mTextView.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
                return mView;
            }
        };
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nmarks.setAdapter(dataAdapter2);


        customizeStep2Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customizeStep2Dialog.setContentView(v);
        customizeStep2Dialog.setCancelable(false);
        customizeStep2Dialog.setCanceledOnTouchOutside(false);

        nmarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Maps spinner position to the negmrk value: position 2 ("25%") gives "0.25" and
                // position 5 ("100%") gives "1". The prompt at 0 maps to "0", the same as "0%".
                String[] mmarks = {"0", "0", "0.25", "0.33", "0.5", "1"};
                negativeMarks = mmarks[arg2];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                negativeMarks = "0";

            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.hideKeyboard(getActivity());
                testName = testNameInput.getText().toString();
                testTime = testTimeInput.getText().toString();
                // Checks run in order and stop at the first failure: name pattern, empty time, a
                // time of "0", "00" or "000", and then the marks prompt still selected.
                if (!namePat.matcher(testName).matches())
                    AppUtils.showSuccessSnackbar(parent, "Please enter valid test name.");
                else if (testTime.equals(""))
                    AppUtils.showSuccessSnackbar(parent, "Please enter test time.");
                else if (testTime.equalsIgnoreCase("0") || testTime.equalsIgnoreCase("00") || testTime.equalsIgnoreCase("000")) {
                    AppUtils.showSuccessSnackbar(parent, "Please enter valid test time.");
                } else if (marksSpinner.getSelectedItem().toString().equals("Select Marks per Question"))
                    AppUtils.showSuccessSnackbar(parent, "Please select Marks per Question.");
                else {
                    try {
                        // The time must also parse as an int. For "12a" the invalid-time message
                        // appears and the dialog stays open.
                        Integer.parseInt(testTime);
                    } catch (Exception e) {
                        AppUtils.showSuccessSnackbar(parent, "Please enter valid test time.");
                        return;
                    }
                    // An empty name passed the pattern check and gets the "Test_" timestamp name
                    // here.
                    if (testName.equals("")) {
                        String timeStamp = DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
                        testName = "Test_" + timeStamp;
                    }
                    // With customMode true, requestTestGeneration builds the customize_test body
                    // from the fields gathered in both steps.
                    customMode = true;
                    customizeStep2Dialog.dismiss();
                    startGeneration(false, true);
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customizeStep2Dialog.dismiss();
            }
        });
        crossIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customizeStep2Dialog.dismiss();
            }
        });
        customizeStep2Dialog.show();

    }

    /**
     * Home goes back. action_home finishes the activity and starts NewDashboard with
     * FLAG_ACTIVITY_CLEAR_TOP, so an existing dashboard in the task comes forward with the
     * activities above it cleared. Help toggles the tutorial overlay.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.action_home:

                getActivity().finish();
                intent = new Intent(context, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_help:
                if (tutorialLayout.isShown())
                    tutorialLayout.setVisibility(View.GONE);
                else
                    tutorialLayout.setVisibility(View.VISIBLE);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the pager only when the stored main category differs from mainCatId, so returning
     * with the same category keeps the pages and selections. An empty stored id counts as "0".
     */
    @Override
    public void onResume() {
        super.onResume();

        TCY.getInstance().logSelectItem("Gen New Test");

        String savedCatId =
                PrefsHelper.getString(context, "main_cat_id").equals("") ? "0" : PrefsHelper.getString(context, "main_cat_id");
        // A "mainCat" argument keeps the top-level list instead of the stored category.
        if (getArguments() != null && getArguments().containsKey("mainCat"))
            savedCatId = "0";

        AppUtils.logMessage(AppUtils.LogLevel.e, "pref id", "pref_id= " + mainCatId + " temp= " + savedCatId);
        // mainCatId is static, so this comparison also sees the value left by an earlier instance
        // of the fragment.
        if (!savedCatId.equalsIgnoreCase(mainCatId)) {
            mainCatId = savedCatId;
            mainCatName = PrefsHelper.getString(context, "main_cat_name").equalsIgnoreCase("") ? "Main Categories" : PrefsHelper.getString(context, "main_cat_name");
            // The lists are reset before the new adapter, whose constructor writes page 0 into
            // sectionFragments. Page 0's title and id are seeded here, with "catlist" shown as
            // "Main Categories".
            resetLists();
            sectionTitles.add(0, mainCatName.equals("catlist") ? "Main Categories" : mainCatName);
            sectionIds.add(0, mainCatId);
            sectionAdapter = new SectionPagerAdapter(context, fragmentManager);
            pager.setAdapter(sectionAdapter);
            // resetLists emptied the selection, so the count view is hidden.
            selectedCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the selected ids with commas. For "12", "40" and "7" the steps give "12", then
     * "12,40", then "12,40,7"; an empty selection gives "".
     */
    public String buildCategoryIds() {
        String catIds = "";
        for (int i = 1; i <= selectedCatIds.size(); i++) {
            catIds = (i == 1 ? "" : catIds + ",") + selectedCatIds.get(i - 1);
        }
        return catIds;
    }

    /**
     * Builds the form body for the chosen mode and starts ServiceCallTask with this fragment as
     * callback, so the reply arrives in onResult.
     */
    protected void requestTestGeneration() {
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            try {
                String param = AppUtils.getWwwDomain(appContext) + "/app/utils/mobapp_tg.php";
                requestParams = new FormBody.Builder();
                if (!customMode) {
                    requestParams.add("action", "quick_generate");
                    // String concatenation turns a null userId into the text "null".
                    requestParams.add("userid", "" + userId);
                    requestParams.add("cids", buildCategoryIds());
                } else {
                    // Custom requests add the step 2 fields and numques, whose counts follow the
                    // row order of the step 1 dialog.
                    requestParams.add("action", "customize_test");
                    requestParams.add("userid", "" + userId);
                    requestParams.add("cids", buildCategoryIds());
                    requestParams.add("testname", testName);
                    requestParams.add("mrkpq", marksPerQuestion);
                    requestParams.add("negmrk", negativeMarks);
                    requestParams.add("numques", questionNumbers);
                    requestParams.add("testtime", testTime);
                }
                TestGenMainCat.requestType = 3;

                requestParams.add("newApi", "1");
                requestParams.add("app_flag", String.valueOf(0));
                requestParams.add("app_flag_final", String.valueOf(3));

                ServiceCallTask asyncTask =
                        new ServiceCallTask(appContext, param, requestParams, AppUtils.ApiRequestType.TEST_GEN_SERVICE, this);

                asyncTask.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            AppUtils.showNoInternetSnackbar(parentLayout);
    }

    /**
     * Takes the list stored under id, then entry pagerPos, then that entry's states for pagerPos.
     * An unknown id makes HashMap.get return null; that, or an index out of range, is caught, and
     * the caller gets an empty list.
     */
    public ArrayList<Boolean> getSelectedState(String id, int
            pagerPos) {
        ArrayList<Boolean> selectionState = new ArrayList<>();
        try {
            selectionState = selectionsByCat.get(id).get(pagerPos).getCheckedState(pagerPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectionState;
    }

    /**
     * Order matters here. resetLists runs first because the SectionPagerAdapter constructor adds
     * page 0 to sectionFragments, and page 0's title and id are added afterwards at index 0 so
     * getPageTitle can find them.
     */
    public void initViews(View rootView) {
        resetLists();
        selectedCountView = (TextView) rootView.findViewById(R.id.showselected);
        AppUtils.setTypefaceForView(context, selectedCountView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, Typeface.NORMAL);
        customGenLayout = (LinearLayout) rootView.findViewById(R.id.customGen);
        quickGenLayout = (LinearLayout) rootView.findViewById(R.id.quickGen);

        selectionState = new CheckedStateStore();
        selectionStates = new ArrayList<>();


        pager = (ViewPager) rootView.findViewById(R.id.pager);

        // The adapters that page callbacks build later reuse this child manager.
        fragmentManager = getChildFragmentManager();
        pagerStrip = (androidx.viewpager.widget.PagerTitleStrip) rootView.findViewById(R.id.pager_title_strip);
        sectionAdapter = new SectionPagerAdapter(context, fragmentManager);
        pager.setAdapter(sectionAdapter);
        // 0x000000 has a zero alpha byte, so the pager background is fully transparent.
        pager.setBackgroundColor(0x000000);
        pager.addOnPageChangeListener(this);

        customGenText = (TextView) rootView.findViewById(R.id.customGen_text);
        AppUtils.setTypefaceForView(context, customGenText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        quickGenText = (TextView) rootView.findViewById(R.id.quickGen_text);
        AppUtils.setTypefaceForView(context, quickGenText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        sectionTitles.add(0, mainCatName.equals("catlist") ? "Main Categories" : mainCatName);
        sectionIds.add(0, mainCatId);

        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.hand);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int pagerHeight = pagerStrip.getLayoutParams().height;
        layoutParams.setMargins(10, 100, 10, 10);


        AppUtils.logMessage(AppUtils.LogLevel.e, "heights", "heights= " + pagerHeight + " , " + TestGenMainCat.mainToolbar.getLayoutParams().height + " , " + titleView.getLayoutParams().height);

        img.setLayoutParams(layoutParams);

        setHasOptionsMenu(true);
    }

    /**
     * Writes the states for pagerPos into the single shared store, inserts that store at pagerPos
     * in selectionStates or replaces it when insertion throws, and maps id to that list. Every
     * entry is the same store object and every id maps to the same list.
     */
    public ArrayList<CheckedStateStore> storeSelection(String id, int pagerPos, ArrayList<Boolean> selectionState) {

        this.selectionState.setCheckedState(pagerPos, selectionState);
        try {
            selectionStates.add(pagerPos, this.selectionState);
        } catch (Exception e) {
            selectionStates.set(pagerPos, this.selectionState);
        }
        selectionsByCat.put(id, selectionStates);
        return selectionStates;
    }

    /**
     * Page changes need no handling; all three listener callbacks are empty.
     */
    @Override
    public void onPageSelected(int pagerPosition) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Only the three views wired in onCreateView register this listener there. Each generate or
     * show action needs at least one selected name; otherwise a dialog asks for one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quickGen:
                if (selectedCatNames.size() != 0) {
                    String timeStamp = DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
                    // Quick generation clears customMode, so the request carries only the user id
                    // and the category ids.
                    customMode = false;
                    String quickTestName = "Test_" + timeStamp;
                    startGeneration(true, false);
                } else
                    AppUtils.showSimpleDialog(context, "No Category Selected", "Please select at least one category.");
                break;

            case R.id.showselected:
                if (selectedCatNames.size() != 0)
                    showCustomizeStep1("Selected Categories", true);
                else
                    AppUtils.showSimpleDialog(context, "No Category Selected", "Please select at least one category.");
                break;
            case R.id.customGen:
                if (selectedCatNames.size() != 0)
                    showCustomizeStep1("Customize Test", false);
                else
                    AppUtils.showSimpleDialog(context, "No Category Selected", "Please select at least one category.");
                break;

            // "do_not_show" is stored only when the box is ticked.
            case R.id.gotIt:
                if (alertDialog != null)
                    alertDialog.dismiss();

                if (dontShowCheck.isChecked())
                    PrefsHelper.putBoolean(context, "do_not_show", true);

                break;

            case R.id.cross_icon:
                if (alertDialog != null)
                    alertDialog.dismiss();
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Fragments are attached before onCreateView runs, so context is available to the view setup
     * that uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Restores the content and dismisses the loader, then matches phrases in the reply's "message"
     * text to decide the outcome.
     */
    @Override
    public void onResult(String serverResponse, AppUtils.ApiRequestType apiRequestType) {
        // appContext is set only in onCreateView, so a reply that arrives before the view exists
        // is ignored.
        if (appContext == null)
            return;

        parentLayout.setVisibility(View.VISIBLE);
        AppUtils.dismissProgress();

        try {
            if (serverResponse.toString().isEmpty())
                AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
            else {
                JSONObject jsonObject = new JSONObject(serverResponse);
                String msg = "";
                // The two-argument Html.fromHtml exists from API 24 (N), and older versions use
                // the one-argument form. Both strip markup, so the message is compared as plain
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    msg += Html.fromHtml(jsonObject.getString("message"), 0) + "";
                else
                    msg += Html.fromHtml(jsonObject.getString("message")) + "";
                msg = AppUtils.toLowerCaseEn(msg);

                // The first three matches show their dialog and end handling. "already attempted"
                // only shows a dialog and falls through to the generation step.
                if (msg.contains("not permit generation")
                        || msg.contains("error generating xml")) {
                    AppUtils.showSimpleDialog(appContext, "", "" + Html.fromHtml(jsonObject.getString("message")));
                    return;
                }

                if (msg.contains("invalid testid")) {
                    AppUtils.showSimpleDialog(appContext, "", "Invalid test code.");
                    return;
                }

                if (msg.contains("package is expired")) {
                    AppUtils.showGoPremiumDialog(appContext);
                    return;
                }

                if (msg.contains("already attempted")) {
                    AppUtils.showSimpleDialog(appContext, "Already Attempted", "You have already attemtped this test.");
                }

                // Only the first reply to get this far acts on "handle". Later replies only set
                // the "counter_flag" preference to 1.
                if (!generationHandled) {

                    generationHandled = true;
                    // A handle of 0 shows a sign-in-from-desktop dialog. Any other value opens
                    // TestInfo with newtestid, isMock, lang and a "Start" label and then finishes
                    // the host, which the cast requires to be an Activity.
                    if (jsonObject.getInt("handle") == 0)
                        AppUtils.showSimpleDialog(context, "Information", "To attempt this test, Please sign in from your Desktop");
                    else {
                        Intent in = new Intent(appContext, TestInfo.class);
                        in.putExtra("test_id", jsonObject.getString("newtestid"));
                        AppUtils.logMessage(AppUtils.LogLevel.e, "GenNewTest ", "Constants.TEST_ID " + jsonObject.getString("newtestid"));
                        in.putExtra("isMock", jsonObject.getInt("isMock"));
                        in.putExtra("lang", jsonObject.getInt("lang"));
                        in.putExtra("btn", "Start");
                        appContext.startActivity(in);
                        ((Activity) appContext).finish();
                    }

                } else
                    PrefsHelper.putInt(appContext, "counter_flag", 1);

            }
        } catch (JSONException e) {
            // Parse failures are reported together with the sent parameters and the raw reply.
            e.printStackTrace();
            AppUtils.reportCrashWithParams(context, apiRequestType, requestParams, serverResponse, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_with_help, menu);
    }

    /**
     * Sets the static references first so page fragments created during initViews can reach this
     * instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gen_new_test, container, false);
        currentActivity = (Activity) rootView.getContext();
        instance = this;
        parentLayout = (FrameLayout) rootView.findViewById(R.id.parent);
        RelativeLayout frame = (RelativeLayout) rootView.findViewById(R.id.frame);

        tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.tutorial);

        // The tutorial shows only while "show_tg_tutorial" is 0, which is then set to 1. A touch
        // hides it, and returning false leaves the touch unconsumed.
        if (PrefsHelper.getInt(context, "show_tg_tutorial") == 0) {
            tutorialLayout.setVisibility(View.VISIBLE);
            PrefsHelper.putInt(context, "show_tg_tutorial", 1);
        } else
            tutorialLayout.setVisibility(View.GONE);
        tutorialLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tutorialLayout.setVisibility(View.GONE);
                return false;
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.title);

        ProgressDialog pd = new ProgressDialog(context);

        appContext = context;

        try {
            // detailsJson is replaced only when "success" is 1; otherwise it keeps whatever value
            // it already had.
            JSONObject object = new JSONObject(getArguments().getString("Jsonstring"));
            if (object.getInt("success") == 1)
                detailsJson = object.getJSONObject("details").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle args = getArguments();
        // A "mainCat" argument starts from the top-level list with id "0" and name "catlist".
        // Otherwise the stored values are used, defaulting to "0" and "Main Categories".
        if (args != null && getArguments().containsKey("mainCat")) {
            mainCatId = "0";
            mainCatName = "catlist";
        } else {
            PrefsHelper.getBoolean(context, "do_not_show");
            mainCatId = PrefsHelper.getString(context, "main_cat_id").equals("") ? "0" : PrefsHelper.getString(context, "main_cat_id");
            mainCatName = PrefsHelper.getString(context, "main_cat_name").equalsIgnoreCase("") ? "Main Categories" : PrefsHelper.getString(context, "main_cat_name");
        }

        // Created before initViews. Click listeners are attached after it because initViews looks
        // the views up.
        selectionsByCat = new HashMap<>();
        initViews(rootView);

        quickGenLayout.setOnClickListener(this);
        selectedCountView.setOnClickListener(this);
        customGenLayout.setOnClickListener(this);

        return rootView;
    }

    /**
     * Serves pages from the shared static lists. Each new adapter replaces page 0 with a fresh
     * fragment through addSectionFragment while later pages stay. A top-level id of "0" gives the
     * file name "catlist".
     */
    public static class SectionPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SectionPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
            super(fm);
            addSectionFragment(0, mainCatId.equalsIgnoreCase("0") ? "catlist" : mainCatId, mainCatId);
        }

        @Override
        public Fragment getItem(int position) {
            return sectionFragments.get(position);
        }

        @Override
        public int getCount() {
            return sectionFragments.size();
        }

        /**
         * Reports each fragment's current index in the shared list.
         */
        @Override
        public int getItemPosition(Object object) {
            return sectionFragments.indexOf(object);
        }

        /**
         * Requires a title at the same index as each fragment.
         */
        @Override
        public CharSequence getPageTitle(int posititon) {
            return sectionTitles.get(posititon);
        }
    }

    /**
     * One page: a ListView of categories. It passes itself to its CategoryAdapter2 as the
     * ServerCallback, and onJsonReceived and onTimingDeleted reshape the shared page lists.
     */
    @SuppressLint("ValidFragment")
    public static class CategorySectionFragment extends Fragment implements ServerCallback {

        public ArrayList<CategoryItem> categories = new ArrayList<>();
        ListView categoryList;
        Drawable divider;
        int sectionNumber;

        /**
         * The framework recreates fragments through a no-argument constructor, so all page data
         * travels in the arguments bundle.
         */
        public CategorySectionFragment() {
        }

        /**
         * Works like addSectionFragment but also stores the array as "jarray", so the new page
         * lists those categories instead of detailsJson's.
         */
        public void addCategorySection(int pos, String itemid, String sectTitle, JSONArray jsonArray) {
            Fragment tempset = new CategorySectionFragment();
            Bundle b = new Bundle();
            b.putString("file_name", itemid);
            b.putString("tag_name", sectTitle);
            b.putInt("section_number", pos);
            b.putString("jarray", jsonArray.toString());
            tempset.setArguments(b);
            setSectionName(pos, itemid);

            try {
                sectionFragments.set(pos, (CategorySectionFragment) tempset);
            } catch (IndexOutOfBoundsException e1) {
                sectionFragments.add(pos, (CategorySectionFragment) tempset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks for a page after posi whose title equals value, ignoring case. The loop does not
         * stop, so the last match wins. With pages Main, A, B, C, posi 0 and value "B", pos
         * becomes 2 and pages B and C are dropped.
         */
        @Override
        public void onTimingDeleted(String value, String sectionId, int posi) {
            boolean found = false;
            int pos = 0;
            SectionPagerAdapter adapter = (SectionPagerAdapter) pager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i > posi) {
                    if (value.equalsIgnoreCase(adapter.getPageTitle(i).toString())) {
                        pos = i;
                        found = true;
                    }
                }
            }
            // Removal runs backwards so pages not yet visited keep their indexes. Title, id and
            // fragment go at the same index, and each removed page's categories leave both
            // selected lists and lose their ticks.
            if (found) {
                if (pos <= 0)
                    pos = 0;

                // drop every page from the matched one onwards, together with its selected categories
                for (int i = sectionFragments.size() - 1; i > pos - 1; i--) {
                    CategorySectionFragment s1 = sectionFragments.get(i);
                    for (int k = s1.categoryList.getAdapter().getCount() - 1; k >= 0; k--) {
                        CategoryItem itemText = (CategoryItem) s1.categoryList.getAdapter().getItem(k);
                        String id = itemText.getId();
                        for (int j = selectedCatIds.size() - 1; j >= 0; j--) {
                            if (selectedCatIds.get(j).equalsIgnoreCase(id)) {
                                selectedCatIds.remove(j);
                                selectedCatNames.remove(j);
                            }
                        }
                    }

                    unselectCategory(sectionIds.get(i));
                    sectionTitles.remove(i);
                    sectionIds.remove(i);
                    sectionFragments.remove(i);
                }

                pager.setAdapter(new SectionPagerAdapter(getActivity(), fragmentManager));
                pager.setCurrentItem(sectionFragments.size() - 1);
            }
            // An empty selection hides the count. Otherwise counts below 10 get a leading zero: 7
            // shows "07" and 12 shows "12".
            if (selectedCatNames.size() == 0) {
                selectedCountView.setText("");
                selectedCountView.setVisibility(View.GONE);
            } else {
                selectedCountView.setVisibility(View.VISIBLE);
                selectedCountView.setText(selectedCatNames.size() < 10
                        ? "0" + selectedCatNames.size() : "" + selectedCatNames.size());
            }
        }

        /**
         * Cuts every page at pagerPos and after, then inserts the new page there and shows it.
         * With pages Main, A, B and pagerPos 1, A and B go and the new page becomes page 1. When
         * the size equals pagerPos, nothing is removed and the page is appended.
         */
        @Override
        public void onJsonReceived(int pagerPos, String sectionTitleText, String jsonUrl, String tagName, JSONArray jsonArray) {
            if (sectionFragments.size() > pagerPos - 1) {
                for (int i = sectionFragments.size() - 1; i >= pagerPos; i--) {
                    sectionTitles.remove(i);
                    sectionIds.remove(i);
                    sectionFragments.remove(i);
                }
                // trimToSize only releases spare capacity; the contents stay the same.
                sectionTitles.trimToSize();
                sectionIds.trimToSize();
                sectionFragments.trimToSize();
            }
            sectionTitles.add(pagerPos, sectionTitleText);
            sectionIds.add(pagerPos, jsonUrl);
            addCategorySection(pagerPos, jsonUrl, tagName, jsonArray);
            // A fresh adapter makes the pager read the changed lists again, and its constructor
            // also replaces page 0's fragment.
            pager.setAdapter(new SectionPagerAdapter(getActivity(), fragmentManager));
            pager.setCurrentItem(pagerPos);
        }

        /**
         * Lists the saved "jarray" categories, or for the root page the "sub_categories" of
         * detailsJson. Each item keeps its id, name and its own "sub_categories" array.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The pager can create this view again for the same fragment, so clearing prevents
            // duplicate rows.
            categories.clear();
            JSONObject object;
            categoryList = new ListView(getActivity());

            divider = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.divider);

            sectionNumber = args.getInt("section_number");

            // A missing or empty "jarray" marks the root page.
            boolean fromSave = TextUtils.isEmpty(args.getString("jarray")) ? false : true;

            try {
                if (fromSave) // if true list should be updated from saved jsonarray
                {
                    JSONArray jArray = new JSONArray(args.getString("jarray"));
                    for (int l = 0; l < jArray.length(); l++) {
                        JSONObject categoryObj = jArray.getJSONObject(l);
                        CategoryItem category = new CategoryItem();
                        category.setId(categoryObj.getString("id"));
                        category.setName(categoryObj.getString("name"));
                        category.setSubCategoryData(categoryObj.getJSONArray("sub_categories"));
                        categories.add(category);
                    }
                    CategoryAdapter2 listAdapter = new CategoryAdapter2(getActivity(), "ss", categories, sectionNumber, this, GenNewTestFragment.instance);
                    categoryList.setAdapter(listAdapter);
                    categoryList.setDivider(divider);
                    categoryList.setDividerHeight(1);
                    categoryList.setDrawSelectorOnTop(true);
                    categoryList.setPadding(10, 0, 10, 0);
                } else {
                    object = new JSONObject(GenNewTestFragment.detailsJson);
                    JSONArray jsonArray = object.getJSONArray("sub_categories");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObj = jsonArray.getJSONObject(i);
                        CategoryItem category = new CategoryItem();
                        category.setId(categoryObj.getString("id"));
                        category.setName(categoryObj.getString("name"));
                        category.setSubCategoryData(categoryObj.getJSONArray("sub_categories"));
                        categories.add(category);
                    }
                    CategoryAdapter2 listAdapter = new CategoryAdapter2(getActivity(), "ss", categories, sectionNumber, this, GenNewTestFragment.instance);
                    categoryList.setAdapter(listAdapter);
                    categoryList.setDivider(divider);
                    categoryList.setDividerHeight(1);
                    categoryList.setDrawSelectorOnTop(true);
                    categoryList.setPadding(10, 0, 10, 0);
                }
            } catch (JSONException | NullPointerException e) {
                // A JSON error, or a null met while parsing, is printed, and the list is returned,
                // possibly without an adapter.
                e.printStackTrace();
            }
            return categoryList;
        }
    }


}
