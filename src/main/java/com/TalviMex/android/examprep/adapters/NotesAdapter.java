/*
 * Shows a RecyclerView list of notes, each with a title and a PDF status icon, and forwards row
 * clicks to an optional listener. Each holder captures its row's original background state when it
 * is created. That lets a row that was shaded with pdfBack in one bind get a fresh copy of its
 * original background in a later bind.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.TestItem2;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so the adapter reads
     * whatever that list holds at bind time.
     */
    List<TestItem2> notes = new ArrayList<>();
    LayoutInflater inflater;
    OnNoteClickListener itemClickListener;

    public NotesAdapter(Context context, List<TestItem2> items) {
        this.context = context;
        this.notes = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setItemClickListener(OnNoteClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, final int position) {
        holder.title.setText(notes.get(position).getTitle());
        holder.title.setCustomFont(AppUtils.FontType.CALLIBRI, 1);
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
        // A pdfFlag of 0 selects the no_pdf icon and the pdfBack background. Any other value
        // selects the yes_pdf icon and the row's original background.
        if (notes.get(position).getPdfFlag()==0) {
            holder.icon.setImageResource(R.drawable.no_pdf);
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfBack));
        } else {
            holder.icon.setImageResource(R.drawable.yes_pdf);
            // newDrawable gives each bind its own Drawable built from the shared constant state
            // instead of reusing one instance across views. When the row had no background, null
            // clears the pdfBack colour.
            holder.parent.setBackground(holder.defaultBackground != null ? holder.defaultBackground.newDrawable() : null);
        }

        // Visibility depends only on whether the PDF link is empty, independent of pdfFlag, so an
        // empty link hides the icon chosen above. getPdfLink must not return null.
        holder.icon.setVisibility(!notes.get(position).getPdfLink().isEmpty() ? View.VISIBLE : View.GONE);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is used rather than the captured position,
                // so the click reports the right index after items move. It can be
                // RecyclerView.NO_POSITION (-1) while the holder is being removed.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });


    }

    public interface OnNoteClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.notes_adapter_row, parent, false);
        NoteViewHolder mh = new NoteViewHolder(v);
        return mh;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews title;
        ImageView icon;
        RelativeLayout parent;
        Drawable.ConstantState defaultBackground;

        public NoteViewHolder(View itemView) {
            super(itemView);
            title = (CustomTextviews) itemView.findViewById(R.id.test_name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            // This is captured once per holder, before any bind has changed the background, so it
            // always holds the layout's original background.
            defaultBackground = parent.getBackground() != null ? parent.getBackground().getConstantState() : null;
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

}
