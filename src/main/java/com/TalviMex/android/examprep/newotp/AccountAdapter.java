/*
 * Inflates one row layout per view holder and fills each row's name, username and logo in
 * onBindViewHolder from the list held at construction. The list is kept by reference, so items the
 * caller changes show only after the caller notifies the adapter. Taps go to one optional
 * listener, and rows stay inert until setOnItemClickListener is called.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Accounts linked to one mobile number or email, each with its centre's logo, name and username.
 * A tap reports the row's position, which indexes the same list the caller passes on.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    Context context;
    /**
     * Held as given, not copied; getItemCount and binding both read it directly.
     */
    List<AccountItem> accounts;
    OnItemClickListener itemClickListener;

    public AccountAdapter(Context context, List<AccountItem> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.linking_account_row, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, int position) {
        AccountItem item = accounts.get(position);
        holder.nameText.setText(item.getName());
        holder.usernameText.setText(item.getUsername());
        // Glide fetches the logo off the main thread and sets it on the holder's image view when
        // it arrives, so the image can appear after the text.
        Glide.with(context).load(item.getLogoUrl()).into(holder.logoImage);
        // A new click listener is set on every bind, replacing the one left from the row's earlier
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // follows later moves; while a row is being removed it can be
                // RecyclerView.NO_POSITION (-1), which is passed on as is.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView nameText, usernameText;

        public AccountViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.account_logo);
            nameText = (TextView) itemView.findViewById(R.id.account_name);
            usernameText = (TextView) itemView.findViewById(R.id.account_username);
            // Fonts are set once per holder rather than on each bind, since a recycled text view
            // keeps its typeface.
            AppUtils.setTypefaceForView(context, nameText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
            AppUtils.setTypefaceForView(context, usernameText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        }
    }
}
