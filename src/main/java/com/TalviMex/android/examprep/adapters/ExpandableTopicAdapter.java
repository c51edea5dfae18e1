/*
 * Backs an expandable list whose groups are topic titles and whose children are tests. childItems
 * and childIds are parallel nested lists indexed by group and then child, and the first string of
 * each innermost list holds the child's display name or its test id. Each child row queries the
 * resume_test table to decide whether to show its resume button, unless hideResume suppresses it.
 * Group rows change color and arrow icon with their expanded state, and both kinds of row are
 * recycled through holder objects kept as view tags.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.util.AppUtils.setTypefaceForView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.ViewType;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTopicAdapter extends BaseExpandableListAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * When true, a saved attempt never makes the resume button visible.
     */
    private boolean hideResume = false;

    private ArrayList<String> groupTitles;
    private ArrayList<ArrayList<ArrayList<String>>> childItems;
    private ArrayList<ArrayList<ArrayList<String>>> childIds;
    /**
     * childItems and childIds must be ArrayList instances at run time, since the casts below fail
     * on other List types. Both must match groupTitles in group count and match each other child
     * by child, because getTestId indexes childIds with the same positions.
     */
    public ExpandableTopicAdapter(Context context, ArrayList<String> groupTitles,
                              List<ArrayList<ArrayList<String>>> childItems, List<ArrayList<ArrayList<String>>> childIds, boolean hideResume)
    {
        this.context=context;

        this.groupTitles = groupTitles;
        this.childItems = (ArrayList<ArrayList<ArrayList<String>>>) childItems;
        this.childIds = (ArrayList<ArrayList<ArrayList<String>>>) childIds;
        this.inflater = LayoutInflater.from(context);
        this.hideResume=hideResume;


    }

    @Override
    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        // Returns a child item for the category and its sub-element
        return childItems.get(groupPosition).get(childPosition);
    }
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
    /**
     * Reads the first string of the child's id list, while getChildName reads the same slot from
     * childItems; an empty inner list throws IndexOutOfBoundsException.
     */
    public String getTestId(int groupPosition, int childPosition) {
        String _testid=childIds.get(groupPosition).get(childPosition).get(0);
        return _testid;
    }
    public String getChildName(int groupPosition, int childPosition) {
        String name=childItems.get(groupPosition).get(childPosition).get(0);
        return name;
    }
    /**
     * Only the child's index is used, so children in different groups share ids.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // returns the child ID
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder=null;
        // Any failure while building the row, other than in the resume lookup, is rethrown as an
        // unchecked exception.
        try {

            String childName = (String) getChild(groupPosition,childPosition).get(0);
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = inflater.inflate(R.layout.child, parent, false);

                childHolder.label = (TextView) convertView.findViewById(R.id.textViewChild);
                childHolder.resumeButton=(Button)convertView.findViewById(R.id.resume_test_tp);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // Single quotes in the test id are doubled so the id stays inside the SQL string
            // literal; for example, ab'c becomes 'ab''c'. A failing query is only logged, and the
            // button keeps whatever visibility the view already had.
            try{

                // show the resume button only when a saved attempt exists for this test
                int exists=AppUtils.getDatabase(context).countRows("resume_test","test_id like '"+String.valueOf(getTestId(groupPosition, childPosition)).replace("'", "''")+"'");
                if(exists>0){
                    // With hideResume set, visibility is not changed here, so the button keeps the
                    // layout's default or the recycled row's last state.
                    if(!hideResume){
                        childHolder.resumeButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    childHolder.resumeButton.setVisibility(View.GONE);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            setTypefaceForView(context,childHolder.resumeButton, ViewType.BUTTON, FontType.CALLIBRI,0);

            // API 24 and later take the flag form of Html.fromHtml; older releases use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                childHolder.label.setText(Html.fromHtml(childName,  Html.FROM_HTML_MODE_LEGACY));
            }else{
                childHolder.label.setText(Html.fromHtml(childName));
            }
            setTypefaceForView(context,childHolder.label, ViewType.TEXTVIEW, FontType.CALLIBRI,0);

            setTypefaceForView(context,childHolder.label, ViewType.TEXTVIEW, FontType.WEBLYSLEEK,0);

        }catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
        return convertView;
    }
    /**
     * Holds a child row's label and resume button, stored as the row's tag.
     */
    class ChildHolder {

        public TextView label;
        public Button resumeButton;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // Returns the topic name for the given position
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns the size of the Arraylist which contains the topics
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // returns the group ID
        return groupPosition;
    }

    /**
     * NewApi suppression turns off lint's API-level check for the calls in this method.
     */
    @SuppressLint("NewApi")
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String name = getGroup(groupPosition);

        GroupHolder groupHolder=null;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.group_parent, parent, false);
            groupHolder.categoryLayout=(LinearLayout)convertView.findViewById(R.id.catgroup);
            groupHolder.label = (TextView) convertView.findViewById(R.id.TextViewGroup);


            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        setTypefaceForView(context,groupHolder.label, ViewType.TEXTVIEW, FontType.WEBLYSLEEK,0);
        groupHolder.label.setText(name);
        setTypefaceForView(context,groupHolder.label, ViewType.TEXTVIEW, FontType.CALLIBRI,0);
        LinearLayout layout = groupHolder.categoryLayout;
        // Expanded groups get a blue bar with white text and the expand arrow, while collapsed
        // ones are transparent with black text and the category arrow. Because both branches set
        // all three, a recycled group view is fully reset either way.
        if (isExpanded)
        {
            layout.setBackgroundColor(Color.parseColor("#039bd6"));
            groupHolder.label.setTextColor(Color.WHITE);
            groupHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand_arrow, 0);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
            groupHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            groupHolder.label.setTextColor(Color.BLACK);
        }
        return convertView;
    }
    /**
     * Holds a group row's container and label.
     */
    class GroupHolder {

        public LinearLayout categoryLayout;
        public TextView label;

    }

    /**
     * Positions serve as ids, so they stay stable only while the lists keep their order.
     */
    @Override
    public boolean hasStableIds() {
        // Indicates whether the child and group IDs are stable across changes to the underlying data.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Whether the child at the specified position is selectable.
        return true;
    }

}
