/*
 * Loads a country list from a bundled JSON asset and shows it in a searchable dialog; tapping a
 * row hands that country's dial code to the caller's listener and closes the dialog. The
 * constructor fills filteredCountries once. showDialog inflates the layout and calls
 * setupRecyclerView, which copies that list into allCountries before binding the adapter. Each
 * change of the search text goes through applyQuery, which rebuilds filteredCountries from that
 * copy and narrows it by name, so while rows are visible click positions index the list the
 * adapter shows. showDialog must run before any query or click, since both use the views and the
 * dialog it creates.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.Setting;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPicker implements SearchView.OnQueryTextListener, CountryAdapter.ItemClickListener {
    private final CountryListener listener;
    private Context context;
    private CustomTextviews noItemText;
    private View rootView;
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private ArrayList<Setting> allCountries;
    /**
     * List that click positions index into: the matched subset after a successful query, otherwise
     * a copy of allCountries.
     */
    List<Setting> filteredCountries = new ArrayList<>();

    /**
     * Parses each JSON entry into a Setting: name goes to the key (shown and searched), dial_code
     * to the value (passed on selection) and code to the tag. A read or parse failure is caught
     * and logged, keeping any entries added before it; an unreadable asset leaves the list empty.
     */
    public CountryPicker(CountryListener onCountrySelectedListener, Context activity) {
        this.listener = onCountrySelectedListener;
        this.context = activity;
        filteredCountries.clear();
        try {
            String loadJSONFromAsset = AppUtils.readAssetFile(context, "countries.json");
            JSONArray jarray = new JSONArray(loadJSONFromAsset);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jObj = jarray.getJSONObject(i);
                Setting setting = new Setting();
                setting.setKey(jObj.getString("name"));
                setting.setValue(jObj.getString("dial_code"));
                setting.setTag(jObj.getString("code"));

                filteredCountries.add(setting);
                String tag_json_arry = "Adapter ";
                AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "count " + filteredCountries.size());
            }
        } catch (Exception e) {
            String tag_json_arry = "countries.json ";
            AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "Exception " + e.toString());
        }


    }

    /**
     * Case-insensitive substring match on the country name, returned as a new list with the input
     * untouched; e.g. query "IND" becomes "ind" and matches "India".
     */
    private List<Setting> filterCountries(List<Setting> countries, String query) {
        query = query.toLowerCase();
        final List<Setting> filteredModelList = new ArrayList<>();
        for (Setting country : countries) {
            final String text = country.getKey().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(country);
            }
        }
        return filteredModelList;
    }

    private void setupRecyclerView() {
        // This copy is the base every later query filters from, so it must be taken while
        // filteredCountries still holds the full list.
        allCountries = new ArrayList<>(filteredCountries);
        recyclerView = rootView.findViewById(R.id.country_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        String tag_json_arry = "Adapter ";
        AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "count " + filteredCountries.size());
        // The adapter starts with the full list; later changes reach it only through updateList in
        // applyQuery.
        adapter = new CountryAdapter(context, filteredCountries);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the SearchView's inner text field by the framework id and sets its size in sp; if
     * the lookup finds nothing or throws, it falls back to fixed child positions (0, then 2, then
     * 1, then 0) in the widget's layout.
     */
    private void setSearchTextSize(SearchView searchView, int size) {
        AutoCompleteTextView ct = null;
        try {
            ct = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            if (ct == null) {
                // fall back to walking the SearchView's child hierarchy
                LinearLayout ll = (LinearLayout) searchView.getChildAt(0);
                ll = (LinearLayout) ll.getChildAt(2);
                ll = (LinearLayout) ll.getChildAt(1);
                ct = (AutoCompleteTextView) ll.getChildAt(0);
            }
            ct.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception e) {
            ct = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
            ct.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "adapter ", "ItemClicked= " + filteredCountries.get(position).getValue());
        // The dial code, not the name, is passed on.
        listener.onCountrySelected(filteredCountries.get(position).getValue());
        dialog.dismiss();
    }

    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Kept in a field because setupRecyclerView looks up the list from it.
        rootView = layoutInflater.inflate(R.layout.country_list_layout, null);
        CustomTextviews cross = rootView.findViewById(R.id.cross_icon);
        cross.setFontType(AppUtils.FontType.ICON_FONT, 0);
        TextView textView1 = rootView.findViewById(R.id.selectText);
        SearchView searchView = rootView.findViewById(R.id.searchView);
        setSearchTextSize(searchView, 12);
        noItemText = rootView.findViewById(R.id.noitemfound);
        AppUtils.setTypefaceForView(context, textView1, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        // Must run after noItemText is found and before the query listener is set, because
        // applyQuery uses recyclerView, adapter and allCountries.
        setupRecyclerView();
        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);
        alertDialogBuilder.setView(rootView);
        dialog = alertDialogBuilder.create();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each query restarts from allCountries instead of narrowing the previous result, so deleting
     * characters widens the list again. Empty text restores the full list; text with matches shows
     * them and scrolls to the top; text with no match hides the list and shows the no-item label.
     */
    public void applyQuery(String query) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Query Frag=", "search=" + query);
        List<Setting> temp;
        filteredCountries = new ArrayList<>(allCountries);
        if (query.length() == 0) {
            //reset the country list when the search view is cleared out.
            if (allCountries.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                temp = allCountries;
                adapter.updateList(temp);
                recyclerView.scrollToPosition(0);
            }
        } else {
            // Only surrounding spaces are trimmed: " ind " searches as "ind", while inner spaces
            // stay part of the query.
            temp = filterCountries(filteredCountries, query.trim());
            if (temp.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                adapter.updateList(temp);
                recyclerView.scrollToPosition(0);
                filteredCountries = temp;
            } else {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Results already update on every keystroke through onQueryTextChange; returning true
        // marks the submit as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        applyQuery(newText);
        return true;
    }

    /**
     * Implementers must also provide View.OnClickListener, since this interface extends it.
     */
    public interface CountryListener extends View.OnClickListener {
        void onCountrySelected(String countryCode);
    }
}
