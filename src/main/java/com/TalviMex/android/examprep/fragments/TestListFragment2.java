/*
 * Shows a two-column grid of video items for one category, exam level and subcategory, whose ids
 * and product come from the fragment arguments read in onCreateView. loadTests posts those ids,
 * the stored user id and the product id through a ServiceCallTask. The task calls back onResult,
 * which hands a non-empty reply to parseTestList; that method fills testItems and builds the
 * adapter, or shows the server's message. A broadcast receiver, registered from onResume to
 * onPause, and the try-again button switch the screen to an offline layer while no items are
 * loaded. Tapping an item opens login, a packs sheet or a video player, chosen by the stored user
 * id and the item's unlocked flag.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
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
import com.TalviMex.android.examprep.adapters.VideoListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.YouTubeVideoPlayer;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.model.ProductInfo;
import com.TalviMex.android.examprep.model.TestItem2;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestListFragment2 extends Fragment implements View.OnClickListener, ResultCallback, VideoListAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    View rootView;
    TextView titleText, messageText;
    TextView tryAgainButton;
    ImageView networkImage, noNetworkImage;
    private View networkLayer;
    private RelativeLayout parentLayout;
    TextView noItemText;
    /**
     * The adapter is built over this same list instance, so clearing it at the start of a parse
     * also empties what the adapter shows. connectionReceiver reads its size to decide whether to
     * cover the screen with the offline layer.
     */
    List<TestItem2> testItems = new ArrayList<>();
    VideoListAdapter adapter;

    /**
     * Kept after loadTests so that parseTestList can attach the request form to a crash report.
     * ServiceCallTask adds its own fields to this same builder, so the report carries those fields
     * too.
     */
    FormBody.Builder formBuilder;
    String categoryId, examLevelId, subCategoryId;
    GridLayoutManager gridLayoutManager;
    ProductInfo productInfo;

    /**
     * Expects a JSON object with an integer "success". When it is 0, the "message" text replaces
     * the list. Otherwise each entry of "test_list" becomes a TestItem2. For example,
     * {"success":1,"test_list":[{"id":"7","name":"A","unlocked":0}]} yields one locked item with
     * no link and no author.
     */
    private void parseTestList(String resultVal, AppUtils.ApiRequestType  serviceType2) {
        try {
            // The list is cleared first so old items never mix with new ones. If parsing throws
            // partway, the list keeps only the items added before the failure, and no new adapter
            // is set.
            testItems.clear();
            JSONObject initialJson = new JSONObject(resultVal);
            int successVal = initialJson.getInt("success");
            // The adapter is left untouched here. Only the list view is hidden and the text view
            // is shown.
            if (successVal == 0) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(initialJson.getString("message"));

                noNetworkImage.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                JSONArray dataArray = initialJson.getJSONArray("test_list");
                // Each entry must have "id", "name" and an integer "unlocked". If any is missing,
                // a JSONException jumps straight to the catch below.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject mainObj = dataArray.getJSONObject(i);
                    TestItem2 videoItem = new TestItem2();

                    videoItem.setId(mainObj.getString("id"));
                    videoItem.setName(mainObj.getString("name"));
                    videoItem.setUnlocked(mainObj.getInt("unlocked"));

                    if (mainObj.has("link")){
                        String link;
                        if(mainObj.getString("link").contains("https"))
                            link = mainObj.getString("link");
                        else
                            link = mainObj.getString("link").replaceFirst("^http:","https:");
                        videoItem.setLink(link);
                    }
                    if (mainObj.has("author_name"))
                        videoItem.setAuthorName(mainObj.getString("author_name"));

                    testItems.add(videoItem);

                }
                // A non-empty list always gets a fresh adapter, and the layout manager is
                // reattached. An empty array with an earlier adapter only refreshes it, so the
                // grid shows as empty. An empty array sets no message text.
                if (testItems.size() > 0) {
                    adapter = new VideoListAdapter(getActivity(), testItems);
                    adapter.setOnItemClickListener(this);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // The loader opened in loadTests is dismissed here and in both catch blocks, so every
            // path through the parse closes it.
            AppUtils.dismissProgress();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.dismissProgress();
            // Only JSON failures are reported, along with the request type, the form and the raw
            // reply. Other exceptions are only logged.
            AppUtils.reportCrashWithParams(getContext(), serviceType2, formBuilder, resultVal, e);
        } catch (Exception e) {
            AppUtils.dismissProgress();
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception at NotesFragment", "" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Unregistering a receiver that is not registered throws IllegalArgumentException. The
            // try block absorbs that.
            getActivity().unregisterReceiver(connectionReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter's action is the string that ServiceCallTask and VolleyRequestTask broadcast
        // when a request fails. Such failures therefore reach this fragment only while it is
        // resumed.
        getActivity().registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        TCY.getInstance().logSelectItem("Exam Level Subcats Fragment");
    }

    BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive( Context context, Intent intent ) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                AppUtils.logMessage(AppUtils.LogLevel.e,"here ","here ");
                // With items already loaded, a failure leaves the list on screen. Only an empty
                // list is replaced by the offline layer, and only in that case is the loader
                // dismissed here.
                if(testItems.size() <= 0){
                    AppUtils.dismissProgress();
                    recyclerView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                }
            }
        }
    };

    /**
     * Does nothing when getActivity() is null. With a network, it hides every state, shows a loading
     * indicator tied to the task, and then starts the task. Without a network, it shows the
     * offline layer directly.
     */
    public void loadTests(){


        if(getActivity() != null) {
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                // A fresh builder on each call keeps fields from piling up across retries, since
                // ServiceCallTask also adds to the builder it receives. productInfo must have been
                // read from the arguments before this line.
                formBuilder = new FormBody.Builder();
                formBuilder.add("user_id", PrefsHelper.getString(getActivity(),"user_id"));
                formBuilder.add("category_id", categoryId);
                formBuilder.add("exam_level_id", examLevelId);
                formBuilder.add("sub_cat_id", subCategoryId);
                formBuilder.add("ischallenge", "false");
                formBuilder.add("prod_id", productInfo.getProductId());
                formBuilder.add("feature_type", "1");
                // Passing this as the callback routes the reply to onResult with TEST_LIST_VIDEOS.
                ServiceCallTask appVersionService = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/test_list", formBuilder, AppUtils.ApiRequestType.TEST_LIST_VIDEOS, this);
                noNetworkImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                // Every state view is hidden before the loader opens, so only the loader shows
                // until onResult or the receiver changes the screen.
                AppUtils.showLoadingWithTask(getActivity(), "", appVersionService, false);
                appVersionService.execute();
            } else {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
            }

        }

    }

    @Override
    public void onItemClick(View view, int position) {
        Intent openPlayer;
        // Both tests hold only for an empty stored user id. That case opens the login screen with
        // save_back set, and skips the lock and network checks.
        if(PrefsHelper.getString(getActivity(), "user_id").equalsIgnoreCase("") && PrefsHelper.getString(getActivity(), "user_id").isEmpty()){
            openPlayer = new Intent(getActivity(), MBA_Login1.class).putExtra("save_back", true);
        }else {
            String linkUrl = testItems.get(position).getLink();
            // An unlocked value of 0 shows the bottom sheet and returns without starting any
            // activity. The sheet's button opens PacksActivity with the stored main category.
            if (testItems.get(position).getUnlocked() == 0) {
                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The static sheet is dismissed before PacksActivity starts.
                        AppUtils.bottomSheetDialog.dismiss();
                        Intent aspirantOrPackIntent = new Intent(getActivity(), PacksActivity.class);
                        aspirantOrPackIntent.putExtra("category_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
                        aspirantOrPackIntent.putExtra("category_name", PrefsHelper.getString(getActivity(), "main_cat_name"));
                        getActivity().startActivity(aspirantOrPackIntent);
                    }
                };
                AppUtils.showBottomSheetDialog(getActivity(), PrefsHelper.getString(getActivity(), "main_cat_id"), PrefsHelper.getString(getActivity(), "main_cat_name"), onClickListener);
                return;
            }
            // This check comes after the lock check, so a locked item still shows the sheet while
            // offline.
            if (!ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                AppUtils.showSuccessSnackbar(recyclerView, "Please check your internet connection.");
                return;
            }
            // The author name picks the player, and both players receive the same link extra.
            if (testItems.get(position).getAuthorName().equalsIgnoreCase("YouTube"))
                openPlayer = new Intent(getActivity(), YouTubeVideoPlayer.class).putExtra("video_link", linkUrl);
            else
                openPlayer = new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", linkUrl);
        }
        startActivity(openPlayer);
    }

    @Override
    public void onClick(View v) {
        // The network is checked again here, so a tap while offline only shows a snackbar and does
        // not rebuild the offline layer.
        if(v.getId() == tryAgainButton.getId()){
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                loadTests();
            } else {
                AppUtils.showSuccessSnackbar(parentLayout, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType serviceType){
        // Only TEST_LIST_VIDEOS is handled, and any other request type is ignored. A request that
        // fails at the network does not arrive here; it reaches connectionReceiver as a broadcast.
        switch (serviceType){
            case TEST_LIST_VIDEOS:
                // An empty reply shows the "Something went wrong" layer with a Retry button, which
                // runs loadTests through onClick.
                if (result.toString().isEmpty()) {
                    AppUtils.dismissProgress();
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    tryAgainButton.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    parseTestList(result, serviceType);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tests_fragment_common, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        parentLayout = rootView.findViewById(R.id.parent);
        noItemText = rootView.findViewById(R.id.no_item_text);
        noNetworkImage = rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(getActivity(), tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        // The grid has two spans. The same manager is reused on every parse.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // If the arguments are missing, the exception is only logged, leaving the ids and
        // productInfo null.
        try {
            Bundle args = getArguments();
            categoryId = args.getString("category_id");
            examLevelId = args.getString("exam_level_id");
            subCategoryId = args.getString("sub_cat_id");
            productInfo  = (ProductInfo) args.getSerializable("data");

        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e,"Exception at Objective", ""+e.toString());
        }
        return rootView;
    }
}
