/*
 * Fills a list with one row per QuestionItem, rendering the item's title and status as HTML and
 * its icon resource as a mark image. The item list is kept by reference and read again on each
 * getView call. Rows are recycled through a ViewHolder stored in the view's tag, so every bind
 * rewrites the text, font and mark background instead of relying on the inflated defaults.
 */
package com.TalviMex.android.examprep.testplatform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class ExplanationAdapter extends BaseAdapter {

    private ArrayList<QuestionItem> items;
    private LayoutInflater inflater;
    Context context;
    public ExplanationAdapter(Context context, ArrayList<QuestionItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so attributes that need a parent, such as the root's
            // XML layout params, are not applied to the row.
            convertView = inflater.inflate(R.layout.rowdialog, null);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.detailView = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.markView = (ImageView) convertView.findViewById(R.id.markview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppUtils.setTypefaceForView(context, holder.titleView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, holder.detailView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        // API 24 and newer take the fromHtml overload with a mode flag, while older releases use
        // the two-argument and ImageGetter forms in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.titleView.setText(Html.fromHtml(items.get(position).getTitle(), Html.FROM_HTML_MODE_LEGACY));
            // The status HTML may hold img tags, and this getter takes each src value as the name
            // of a drawable resource in this app's package.
            holder.detailView.setText(Html.fromHtml(items.get(position).getStatus(), Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    int resourceId = context.getResources().getIdentifier(source, "drawable",
                            context.getPackageName());

                    Drawable d = ContextCompat.getDrawable(context, resourceId);
                    // Html draws an image at the drawable's bounds, which start empty, so they are
                    // set to the drawable's own pixel size to give the image room in the text.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
        } else {
            holder.titleView.setText(Html.fromHtml(items.get(position).getTitle()));
            // Logs the raw status HTML at error level before it is parsed on older releases.
            AppUtils.logMessage(AppUtils.LogLevel.e," attempt "," "+items.get(position).getStatus());
            holder.detailView.setText(Html.fromHtml(items.get(position).getStatus(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    AppUtils.logMessage(AppUtils.LogLevel.e," attempt TESTING "," "+source);
                    int resourceId = context.getResources().getIdentifier(source, "drawable",
                            context.getPackageName());
                    AppUtils.logMessage(AppUtils.LogLevel.e," attempt TESTING "," "+source+" d "+resourceId);
                    Drawable d = ContextCompat.getDrawable(context, resourceId);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
        }
        // An icon id of 0, the QuestionItem default, means no mark, and the white background then
        // also clears any icon left on a recycled row.
        if (items.get(position).getIconResId() != 0)
            holder.markView.setBackgroundResource(items.get(position).getIconResId());
        else
            holder.markView.setBackgroundColor(Color.WHITE);


        return convertView;
    }

    /**
     * Caches the row's views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView titleView, detailView;
        ImageView markView;
    }

}
