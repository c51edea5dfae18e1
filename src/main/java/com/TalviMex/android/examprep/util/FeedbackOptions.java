/*
 * Supplies fixed lists of feedback options for positive ratings, suggestions and complaints.
 */
package com.TalviMex.android.examprep.util;

import com.TalviMex.android.examprep.model.RatingOption;

import java.util.ArrayList;
import java.util.List;

public class FeedbackOptions {
    /**
     * Builds an unselected option. The third argument goes to setRating, so every item in one list
     * shares a rating: 5 for positive feedback, 4 for suggestions and 3 for complaints.
     */
    private static RatingOption createItem(int id, String title, int ids, int score)
    {
        RatingOption item = new RatingOption();
        item.setId(id);
        item.setTitle(title);
        item.setRating(ids);
        item.setScore(score);
        item.setSelected(false);
        return item;
    }

    /**
     * Each call builds a new list of new items, so marking one selected does not carry over to the
     * next call.
     */
    public static List<RatingOption> positiveFeedback(){
        List<RatingOption> list = new ArrayList<>();
        // Ids are distinct across the three lists (27–29, 20–23, 12–15), and every score starts at
        // 0.
        list.add(createItem(27,"Great Questions",5,0));
        list.add(createItem(28,"Great Interface",5,0));
        list.add(createItem(29,"Test Relevant for Exam",5,0));
        return list;
    }

    public static List<RatingOption> suggestions(){
        List<RatingOption> list = new ArrayList<>();
        list.add(createItem(20,"Test Pattern/Question Types need updating",4,0));
        list.add(createItem(21,"User Interface needs to be more friendly",4,0));
        list.add(createItem(22,"Question Quality needs improvement",4,0));
        list.add(createItem(23,"Technical Glitches need to be taken care of",4,0));
        return list;
    }


    public static List<RatingOption> complaints(){
        List<RatingOption> list = new ArrayList<>();
        list.add(createItem(12,"Irrelevant Test Pattern/Question Type",3,0));
        list.add(createItem(13,"User Interface Not Friendly",3,0));
        list.add(createItem(14,"Errors in Questions",3,0));
        list.add(createItem(15,"Technical Issues",3,0));
        return list;
    }

}
