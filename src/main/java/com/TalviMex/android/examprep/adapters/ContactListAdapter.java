/*
 * Shows FileItem entries as RecyclerView rows, each with a name, a path, a checkbox and a badge
 * whose image Glide loads from the item's getMime value. The adapter keeps its own copy of the
 * list. update() brings that copy in line with a new list in three passes: it removes stale items,
 * inserts new ones, then reorders. Each pass sends fine-grained notify calls, so the RecyclerView
 * can animate each change. Clicks go to one OnItemClickListener, with a code telling a row tap
 * apart from a checkbox tap.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.FileItem;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    /**
     * May stay null; both click handlers in the view holder check for null before calling it.
     */
    OnItemClickListener listener;
    List<FileItem> items;
    Context context;
    LayoutInflater inflater;
    boolean selectable = false;

    public ContactListAdapter(Context context, List<FileItem> items, boolean selectable) {
        this.context = context;
        // Copied, so insert, move and remove change only this list, and update() compares the
        // caller's list against it.
        this.items = new ArrayList<>(items);
        this.selectable = selectable;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inserts each item missing from items at its index in list, walking forward. Run after
     * removeMissing, so by step i every item of list[0..i-1] is already in items and index i is in
     * range. Example: items [A,C] and list [A,B,C] give B inserted at 1, so items becomes [A,B,C].
     */
    private void addNew(List<FileItem> list) {
        int n = list.size();
        FileItem cf;
        for(int i=0;i<n;i++) {
            cf = list.get(i);
            if(!items.contains(cf)) {
                insertAt(i, cf);
            }
        }
    }

    /**
     * Walks list from the end and moves each item to its index there. Example: items [B,A] and
     * list [A,B]; at i=1, B sits at 0, so move(0,1) gives [A,B]; at i=0, A is already in place.
     */
    private void reorder(List<FileItem> list) {
        int n = list.size();
        FileItem cf;
        for(int i=n-1;i>=0;i--) {
            cf = list.get(i);
            int position = items.indexOf(cf);
            if(position >= 0 && position != i) {
                move(position, i);
            }
        }
    }

    /**
     * Walks backward, so removing index i does not shift the indices still to be visited.
     */
    private void removeMissing(List<FileItem> list) {
        int n = items.size();
        FileItem cf;
        for(int i=n-1;i>=0;i--) {
            cf = items.get(i);
            if(!list.contains(cf)) {
                removeAt(i);
            }
        }
    }

    public void insertAt(int position, FileItem cf) {
        items.add(position, cf);
        notifyItemInserted(position);
    }

    /**
     * The order matters: after removal, items holds only members of list, and after insertion it
     * has the same members, so reorder only has to move items.
     */
    public void update(List<FileItem> list) {

        removeMissing(list);
        addNew(list);
        reorder(list);
    }

    /**
     * notifyItemMoved(src, dest) matches the list's remove-then-add semantics, where dest is
     * counted after the removal.
     */
    public void move(int src, int dest) {
        FileItem file = items.remove(src);
        items.add(dest, file);
        notifyItemMoved(src, dest);
    }

    public FileItem removeAt(int position) {
        FileItem cf = items.remove(position);
        notifyItemRemoved(position);
        return cf;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = inflater.inflate(R.layout.contact_list_item, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {

        // A title tap calls toggle(), which changes the checked state without firing the
        // checkbox's OnClickListener, so the listener does not get code 2 for it.
        if(selectable)
            holder.title.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    holder.checkBox.toggle();
                }
            });
        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The tag holds the position at bind time and is not updated when rows move.
        holder.checkBox.setTag(position);

        holder.title.setText(items.get(position).getName());
        holder.subtitle.setText(items.get(position).getPath());
        AppUtils.setTypefaceForView(context, holder.title, AppUtils.ViewType.TEXTVIEW,AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(context, holder.subtitle, AppUtils.ViewType.TEXTVIEW,AppUtils.FontType.CALLIBRI,0);
        // Reset on every bind because holders are recycled; checkbox clicks here do not write back
        // to FileItem.
        holder.checkBox.setChecked(items.get(position).isFlagged());
        holder.badge.assignContactUri(items.get(position).getUri());

        com.bumptech.glide.Glide.with(context).load(items.get(position).getMime()).into(holder.badge);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position, so it follows the slot rather than the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Listeners are set once per holder; getAdapterPosition() is read at click time and can be
     * RecyclerView.NO_POSITION (-1) while the item is being removed.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView title, subtitle;
        CheckBox checkBox;
        QuickContactBadge badge;

        public ContactViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.contactTitle);
            subtitle = (TextView) itemView.findViewById(R.id.contactSubTitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.contactSelect);
            badge = (QuickContactBadge) itemView.findViewById(R.id.contactIcon);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onItemClick(view, getAdapterPosition(), 2);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onItemClick(view, getAdapterPosition(), 1);
                }
            });
        }
    }

    /**
     * code is 1 for a tap on the whole row and 2 for a tap on the checkbox.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int code);
    }
}
