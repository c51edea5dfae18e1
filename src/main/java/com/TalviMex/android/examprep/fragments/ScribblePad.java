/*
 * Shows a ScribbleView drawing surface with three tool buttons. onCreateView inflates the layout,
 * routes each button's clicks to this fragment's onClick, sets a stroke width of 5 and highlights
 * the first tool. Each click runs the matching ScribbleView action and then recolours the buttons
 * through selectTool.
 */
package com.TalviMex.android.examprep.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener {

    ScribbleView scribbleView;

    ImageButton clearButton;
    ImageButton deleteButton;
    ImageButton strokeButton;

    // Highlights the button of the selected tool and greys out the others
    public void selectTool(int tool) {
        // The tool index follows this order: 0 is stroke, 1 is delete, 2 is clear. For example,
        // selectTool(1) paints the delete button 0x777777 and the other two 0x969696; an index
        // outside 0 to 2 leaves all three grey.
        ImageButton[] buttons = {strokeButton, deleteButton, clearButton};

        for (int i = 0; i < 3; i++) {
            int color;
            if (i == tool) {
                color = 0x77;
                buttons[i].setBackgroundColor(Color.rgb(color, color, color));
            } else {
                color = 0x96;
                buttons[i].setBackgroundColor(Color.rgb(color, color, color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing highlights index 0, the stroke button, rather than the clear button.
            case R.id.clear_screen:
                scribbleView.clearScreen();
                selectTool(0);
                break;
            case R.id.delete_scribble:
                scribbleView.deleteScribble();
                selectTool(1);
                break;
            case R.id.stroke_width:
                selectTool(0);
                scribbleView.setStroke(5f);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tcy_scribble_pad, container, false);

        // Views are looked up before listeners are attached and before selectTool runs, since both
        // need the buttons to be non-null.
        scribbleView = rootView.findViewById(R.id.scribble_view);

        clearButton = rootView.findViewById(R.id.clear_screen);
        deleteButton = rootView.findViewById(R.id.delete_scribble);
        strokeButton = rootView.findViewById(R.id.stroke_width);

        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);

        scribbleView.setStroke(5f);

        scribbleView.requestFocus();

        selectTool(0);

        return rootView;
    }
}
