/*
 * Runs a five-page onboarding slider and, in the background, fetches per-client login settings
 * into preferences. The fragment inflates the pager and buttons in onCreateView, where it also
 * starts the settings request. onViewCreated then wraps SliderAdapter in a SplitPagerAdapter and
 * keeps currentPosition, the background colour and the NEXT/DONE label in step with the selected
 * page. Skip, or DONE on the last page, records the app version code in preferences and closes the
 * host activity. The server reply arrives through onResult, which copies only the keys that are
 * present into preferences.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.splittransformation.SplitPagerAdapter;
import com.TalviMex.android.examprep.splittransformation.SquareViewPagerIndicator;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingFragment extends Fragment implements View.OnClickListener, ResultCallback {

    private ViewPager viewPager;
    private SquareViewPagerIndicator indicator;
    Button skipButton, nextButton;
    FormBody.Builder requestParams;

    /**
     * One background colour per page, indexed by page position, so it must have at least as many
     * entries as SliderAdapter has images, or onPageSelected goes out of bounds.
     */
    String[] colors = {"#30d983", "#13b9d7", "#2179d0", "#ffbe22", "#fb723c"};
    /**
     * Last selected page, written only by onPageSelected; the NEXT button advances from this value
     * rather than from the pager's current item.
     */
    int currentPosition = 0;

    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    @Override
    public void onDestroyView() {
        // The indicator is released before the view hierarchy is torn down, so it no longer refers
        // to the ViewPager it was attached to in onViewCreated.
        indicator.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.simple_views);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image adapter is wrapped, not set directly: the split adapter cuts each page into a
        // 10-column by 7-row grid and animates the pieces, so the wrapper is both the pager's
        // adapter and its page transformer.
        final SliderAdapter adapter = new SliderAdapter(getContext());
        SplitPagerAdapter.SplitPagerAdapterBuilder builder = SplitPagerAdapter.newBuilder(getContext(), adapter);
        builder.setColumnCount(10);
        builder.setRowCount(7);
        builder.setTopMargin(getResources().getDimensionPixelSize(R.dimen.margin_top));
        builder.setScaleFactor(1.f);
        SplitPagerAdapter wrapper_adapter = builder.build();
        viewPager.setAdapter(wrapper_adapter);
        // The same wrapper object is passed as the transformer because it needs to see every
        // scroll offset of the pages it built.
        viewPager.setPageTransformer(false, wrapper_adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // For example, selecting page 2 paints the pager with the third colour in the
                // array.
                viewPager.setBackgroundColor(Color.parseColor(colors[position]));

                // SliderAdapter.getCount() returns the number of images, so with five images position 4
                // shows DONE.
                if ((position + 1) == adapter.getCount()) {
                    nextButton.setText("DONE");
                } else {
                    nextButton.setText("NEXT");
                }
            }
        });

        // The indicator is attached only after the wrapped adapter is set, so it reads the final
        // page count.
        indicator.setViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicator = (SquareViewPagerIndicator) view.findViewById(R.id.indicator);

        skipButton = (Button) view.findViewById(R.id.skip);
        nextButton = (Button) view.findViewById(R.id.next);

        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        // Without a network nothing is requested and the stored client settings keep whatever
        // values they had before.
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {

            requestParams = new FormBody.Builder();
            // The value is read from the preference key "id" and prefixed with an empty string, so
            // a null value is sent as the text "null".
            requestParams.add("reffer_code", "" + PrefsHelper.getString(getActivity(), "id"));

            // The task reports back through this fragment's onResult with type CHECK_LOGIN_CLIENT.
            AsyncTask<String, Void, String> task = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php"
                    + "/chkLoginScreen", requestParams, AppUtils.ApiRequestType.CHECK_LOGIN_CLIENT, OnboardingFragment.this);
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable())
                task.execute();

        } else {
            AppUtils.showToast(getActivity(), "Please check your internet connection.");
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Storing the current version code under "version_key" together with "c" = 1 marks
                // onboarding as seen for this build.
                int version = AppUtils.getVersionCode(getActivity());
                // just save version and go back to app
                PrefsHelper.putInt(getActivity(), "version_key", version);
                PrefsHelper.putInt(getActivity(), "c", 1);

                // When Sliders.enableBack is true the activity only finishes. Otherwise the
                // dashboard is opened first.
                if (!Sliders.enableBack)
                    AppUtils.startActivityClearTop(getActivity(), NewDashboard.class);

                getActivity().finish();
                break;

            case R.id.next:

                // The page count of five is written out here rather than read from the adapter; it
                // matches the five sample images.
                if ((viewPager.getCurrentItem() + 1) == 5) {

                    AppUtils.logMessage(AppUtils.LogLevel.e, "backEnable ", "" + Sliders.enableBack);

                    // The label is checked as well, so DONE only finishes when onPageSelected has
                    // already switched the text for the last page.
                    if (nextButton.getText().equals("DONE")) {
                        int version1 = AppUtils.getVersionCode(getActivity());
                        // just save version and go back to app
                        PrefsHelper.putInt(getActivity(), "version_key", version1);
                        PrefsHelper.putInt(getActivity(), "c", 1);

                        AppUtils.logMessage(AppUtils.LogLevel.e, "backEnable ", "" + Sliders.enableBack);
                        if (!Sliders.enableBack)
                            AppUtils.startActivityClearTop(getActivity(), NewDashboard.class);

                        getActivity().finish();
                    }

                }

                // This runs even after finish(); on the last page the requested index is past the
                // end and the ViewPager clamps it to the last page.
                viewPager.setCurrentItem(currentPosition + 1);

                break;
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        // An empty reply is ignored, leaving the stored settings unchanged.
        if (!result.isEmpty()) {
            switch (type) {

                case CHECK_LOGIN_CLIENT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Each setting is written only when the reply reports success 1 and that
                        // key is present, so absent keys keep their earlier stored value.
                        if (jsonObject.getInt("success") == 1) {

                            if (jsonObject.has("disable_social_login")) {
                                // Integer flags are stored as strings, so a reply with
                                // disable_social_login 1 is saved as "1".
                                PrefsHelper.putString(getActivity(), AppConstants.socialLoginShowKey, "" + jsonObject.getInt("disable_social_login"));
                            }
                            if (jsonObject.has("disable_signup")) {
                                PrefsHelper.putString(getActivity(), AppConstants.signupShowKey, "" + jsonObject.getInt("disable_signup"));
                            }
                            if (jsonObject.has("client_name")) {
                                PrefsHelper.putString(getActivity(), AppConstants.clientNameKey, jsonObject.getString("client_name"));
                            }
                            if (jsonObject.has("client_id")) {
                                PrefsHelper.putString(getActivity(), AppConstants.clientIdKey, jsonObject.getString("client_id"));
                            }
                            if (jsonObject.has("type")) {
                                PrefsHelper.putString(getActivity(), AppConstants.typeKey, jsonObject.getString("type"));
                            }
                            if (jsonObject.has("logo")) {
                                PrefsHelper.putString(getActivity(), AppConstants.logoKey, jsonObject.getString("logo"));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported together with the request parameters that
                        // produced it.
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(getContext(), type, requestParams, result, e);
                    } catch (Exception e) {

                        // Any other failure, such as a detached activity, is only logged.
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "" + e.toString());
                    }

                    break;
            }
        }
    }

    /**
     * Supplies one full-screen image page per drawable; the split adapter wraps it and builds the
     * visible pieces from these pages.
     */
    private static class SliderAdapter extends PagerAdapter {

        /**
         * Array order is page order, and its length is the page count.
         */
        private final int[] sampleImages = {

                R.drawable.sample_new_1,
                R.drawable.sample_new_2,
                R.drawable.sample_new_3,
                R.drawable.sample_new_4,
                R.drawable.sample_new_5
        };

        private final Context context;

        private final LayoutInflater inflater;

        public SliderAdapter(Context context) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page's view, which instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return sampleImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view is inflated without attaching it, then added by hand below, which is the
            // contract PagerAdapter expects.
            View view = inflater.inflate(R.layout.pager_item, container, false);

            ((ImageView) view.findViewById(R.id.image)).setImageDrawable(ContextCompat.getDrawable(context, sampleImages[position]));

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so identity comparison is enough.
            return view == object;
        }
    }

}
