package com.TalviMex.android.examprep.model;

import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

/**
 * The list of rows is static, so every instance shares it.
 */
public class CheckedStateStore {
    public static ArrayList<ArrayList<Boolean>> checkedStates;

    /**
     * Each new instance replaces the shared list, clearing the state held for all existing
     * instances.
     */
    public CheckedStateStore() {
        checkedStates = new ArrayList<>();
    }

    public ArrayList<Boolean> getCheckedState(int position) {
        return checkedStates.get(position);
    }

    public void setCheckedState(int position, ArrayList<Boolean> checkedState) {
        AppUtils.logMessage(AppUtils.LogLevel.e,"setCheckedState","Before size "+checkedStates.size()+" at "+position);
        try {
            // If the entry at position is empty or null, the new list replaces it in place.
            if(checkedStates.get(position) == null || checkedStates.get(position).size() == 0) {
                checkedStates.set(position, checkedState);
            }
            else {
                checkedStates.set(position, checkedState);
            }
        }catch (Exception e){
            // Reached when position is out of range. The add appends at
            // position == size and inserts otherwise.
            try {
                checkedStates.add(position, checkedState);
            } catch (Exception e1) {
                // Repeats the same add, so a position above the size throws
                // IndexOutOfBoundsException out of this method.
                checkedStates.add(position, checkedState);
            }
        }
        AppUtils.logMessage(AppUtils.LogLevel.e,"setCheckedState","After size "+checkedStates.size()+" at "+position);
    }
}
