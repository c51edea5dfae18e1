/*
 * Shows a two-column grid of notes fetched from a test-list service, and opens or downloads each
 * note as a PDF. onCreateView binds the views and reads the category, exam level, sub-category and
 * product from the arguments. loadTests posts these as a form request and gets the reply through
 * onResult, which passes non-empty bodies to parseTestList to fill the shared tests list and build
 * the adapter. onItemClick and the network receiver both read that tests list, so a tapped
 * position indexes whatever the last parse left there. A network layer with a retry button
 * replaces the grid when there is no connection or the reply is empty.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.NotesAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.model.ProductInfo;
import com.TalviMex.android.examprep.model.TestItem2;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.backgroundservices.FileDownloader;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesFragment extends Fragment implements View.OnClickListener, ResultCallback, NotesAdapter.OnNoteClickListener {

    View rootView;
    RecyclerView recyclerView;
    NotesAdapter adapter;
    /**
     * Kept as a field so that the JSON error path in parseTestList can report the same parameters
     * that were sent.
     */
    FormBody.Builder requestParams;
    private ServiceCallTask requestTask;
    GridLayoutManager gridLayoutManager;
    /**
     * Backing list for the adapter. It is cleared at the start of every parse, so a failed parse
     * leaves it empty, and the network receiver then treats the screen as having no content.
     */
    List<TestItem2> tests = new ArrayList<>();
    TextView tryAgainButton, titleText, messageText;

    ProductInfo productInfo;
    private RelativeLayout parentLayout;
    ImageView errorImage, noNetworkImage;
    private View networkLayer;
    /**
     * Read from the fragment arguments in onCreateView and sent unchanged as form fields.
     */
    String categoryId, examLevelId, subCatId;
    TextView noItemText;

    /**
     * Parses the reply to a TEST_LIST_NOTES request. A success value of 0 shows the server's
     * message in noItemText instead of the grid. Otherwise each test_list entry becomes a
     * TestItem2 with an id, a name, an unlocked flag and an optional link. The adapter is rebuilt
     * only when at least one item was parsed, so an empty array keeps whatever adapter the grid
     * already had.
     */
    private void parseTestList(String result, AppUtils.ApiRequestType type) {
        try {
            // Cleared before parsing so that a retry does not append duplicates to earlier
            // results.
            tests.clear();
            AppUtils.logMessage(AppUtils.LogLevel.e, "try ", "setResult");
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException if "success" is absent or not a number, which leads to
            // the crash-report branch below.
            int status = jsonObject.getInt("success");
            if (status == 0) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jsonObject.getString("message"));

                noNetworkImage.setVisibility(View.GONE);
            } else {
                JSONArray testList = jsonObject.getJSONArray("test_list");
                for (int i = 0; i < testList.length(); i++) {
                    JSONObject testObject = testList.getJSONObject(i);
                    TestItem2 item = new TestItem2();
                    item.setId(testObject.getString("id"));
                    item.setName(testObject.getString("name"));
                    item.setUnlocked(testObject.getInt("unlocked"));
                    if (testObject.has("link")) {
                        // Links are always served over https
                        item.setLink(testObject.getString("link").contains("https") ? testObject.getString("link") : testObject.getString("link").replaceFirst("^http:", "https:"));
                    }
                    tests.add(item);
                }

                if (tests.size() > 0) {
                    adapter = new NotesAdapter(getActivity(), tests);
                    adapter.setItemClickListener(this);
                    // The layout manager is attached here rather than in onCreateView, so the
                    // RecyclerView has none until the first non-empty list arrives.
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are reported with the request type, the sent parameters and the raw
            // body; any other exception is only logged.
            AppUtils.reportCrashWithParams(getContext(), type, requestParams, result, e);
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception at " + "NotesFragment", "" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException when the
            // receiver is not currently registered.
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter's action is the connection message string itself, and the receiver compares
        // against the same string. It stays registered only from onResume to onPause.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));

        TCY.getInstance().logSelectItem("Exam Level Subcats Fragment");
    }

    /**
     * Shows the no-network layer only when no tests are loaded, so a screen that already has a
     * list keeps it when the broadcast arrives. It also dismisses the shared progress dialog that
     * loadTests opens.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {

                AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "here " );

                if (tests.size() <= 0) {
                    AppUtils.dismissProgress();

                    recyclerView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                }
            }
        }
    };

    /**
     * Returns early when detached, because the preferences, the connectivity check and the task
     * all need the activity. When online, it builds the form with the stored user id, the argument
     * ids, ischallenge "false", the product id and feature_type "2". It then shows the grid and
     * starts the task under a loading dialog, and the reply comes back through onResult as
     * TEST_LIST_NOTES. When offline, it shows the no-network layer with the same texts the
     * broadcast receiver uses.
     */
    public void loadTests() {

        if (getActivity() == null) {
            return;
        }

        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            requestParams.add("category_id", categoryId);
            requestParams.add("exam_level_id", examLevelId);
            requestParams.add("sub_cat_id", subCatId);
            requestParams.add("ischallenge", "false");
            requestParams.add("prod_id", productInfo.getProductId());
            requestParams.add("feature_type", "2");

            requestTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", requestParams, AppUtils.ApiRequestType.TEST_LIST_NOTES, this);

            noNetworkImage.setVisibility(View.GONE);

                AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "getTest " );
                recyclerView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);


            // The dialog is bound to the task and shown before execute; onResult and the network
            // receiver both dismiss it.
            AppUtils.showLoadingWithTask(getActivity(), "", requestTask, false);
            requestTask.execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
        }
    }

    /**
     * A blank stored user id sends the user to the login screen with save_back set. Locked items
     * (unlocked == 0) open a bottom sheet whose button starts PacksActivity for the main category
     * stored in preferences. Unlocked items with a link open the cached PDF when the file exists,
     * or start a download otherwise.
     */
    @Override
    public void onItemClick(View v, int pos) {

        if (PrefsHelper.getString(getActivity(), "user_id").equalsIgnoreCase("") && PrefsHelper.getString(getActivity(), "user_id").isEmpty()) {

            startActivity(new Intent(getActivity(), MBA_Login1.class).putExtra("save_back", true));
        } else {

            if (tests.get(pos).getUnlocked() == 0) {
                AppUtils.showBottomSheetDialog(getActivity(), PrefsHelper.getString(getActivity(), "main_cat_id"), PrefsHelper.getString(getActivity(), "main_cat_name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.bottomSheetDialog.dismiss();
                        Intent intent = new Intent(getActivity(), PacksActivity.class);
                        intent.putExtra("category_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
                        intent.putExtra("category_name", PrefsHelper.getString(getActivity(), "main_cat_name"));
                        getActivity().startActivity(intent);
                    }
                });

            } else {


                if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    String rootPath = AppUtils.getFilesDirectoryPath(getActivity());
                    String link = tests.get(pos).getLink();
                    if (link == null) {
                        return;
                    }
                    AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));

                    String filename = link.substring(link.lastIndexOf("/") + 1);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "filename ", " " + filename);

                    // Notes are cached per user; open the local copy if present, otherwise download it
                    File f = new File(rootPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + filename);

                    AppUtils.logMessage(AppUtils.LogLevel.e, "file= ", "exists= " + f.exists() + " path= " + rootPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + filename);
                    // For user id "42" and "ch1.pdf", the checked path is rootPath + "42/ch1.pdf",
                    // and that same string is handed to openPdf.
                    if (f.exists()) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "f.exists", " if " + rootPath + filename);
                        AppUtils.openPdf(getActivity(), rootPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + filename);
                    } else {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "else ", " else");
                        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                            // The downloader gets the full link and the bare filename.
                            new FileDownloader(getActivity()).execute(link, filename);
                        } else
                            AppUtils.showSuccessSnackbar(recyclerView, "Please check your internet connection.");
                    }

                } else {
                    AppUtils.showSuccessSnackbar(v, "Please check your internet connection.");
                }

            }
        }
    }

    /**
     * Only the retry button is handled. It reloads when online and otherwise shows a snackbar on
     * the parent layout.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == tryAgainButton.getId()) {
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                loadTests();
            } else {

                AppUtils.showSuccessSnackbar(parentLayout, "Please check your internet connection.");
            }
        }
    }

    /**
     * Dismisses the progress dialog before the activity check, so the dialog is closed even if the
     * fragment has detached. An empty body shows a generic error with a "Retry" button; any other
     * body goes to parseTestList. Other request types fall through the switch untouched.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "getTest " + result);

        if (getActivity() == null)
            return;

        switch (requestType) {
            case TEST_LIST_NOTES:
                if (result.toString().isEmpty()) {
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    tryAgainButton.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    parseTestList(result, requestType);
                }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tests_fragment_common, container, false);

        AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "notes " );
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        errorImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(getActivity(), tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);

        // A two-column grid, held in a field until parseTestList attaches it.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "notes 2" );

        // If the arguments are missing, the exception is only logged, and the ids and productInfo
        // stay null.
        try{
            Bundle bundle = getArguments();
            categoryId = bundle.getString("category_id");
            examLevelId = bundle.getString("exam_level_id");
            subCatId = bundle.getString("sub_cat_id");
            productInfo = (ProductInfo) bundle.getSerializable("data");
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception at " + "Objective", "" + e.toString());
        }

        return rootView;
    }
}
