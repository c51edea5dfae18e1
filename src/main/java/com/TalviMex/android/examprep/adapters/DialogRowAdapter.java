/*
 * Feeds a list of TitledCounter items into dialog rows, each showing two HTML-rendered texts and a
 * mark image. getView reuses recycled rows through a DialogRowHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated. Text is parsed with the flag form of
 * Html.fromHtml on API 24 and later and with the older form before that. In both cases, inline
 * images in the description are loaded from drawable resources by name, and the mark comes from
 * the item's getCount value.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.util.AppUtils.setTypefaceForView;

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
import com.TalviMex.android.examprep.model.TitledCounter;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.ViewType;

import java.util.ArrayList;

public class DialogRowAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<TitledCounter> items;
    /**
     * Kept for typeface loading and for resolving drawable names inside the image getter.
     */
    Context context;

    public DialogRowAdapter(Context context, ArrayList<TitledCounter> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DialogRowHolder holder = null;
        // A null convertView means no recycled row is available; otherwise the holder set on first
        // inflation is read back, which relies on every row coming from this method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog, parent, false);

            holder = new DialogRowHolder();
            holder.title = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.description = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.markView = (ImageView) convertView.findViewById(R.id.markview);

            convertView.setTag(holder);
        } else {
            holder = (DialogRowHolder) convertView.getTag();
        }
        // Fonts are applied on every bind, recycled rows included.
        setTypefaceForView(context,holder.title, ViewType.TEXTVIEW, FontType.CALLIBRI,0);
        setTypefaceForView(context,holder.description, ViewType.TEXTVIEW, FontType.CALLIBRI,0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The name goes to the title view and getTitle to the description view; only the
            // description gets an image getter, so img tags in the name load no image.
            holder.title.setText(Html.fromHtml(items.get(position).getName(),  Html.FROM_HTML_MODE_LEGACY));
            holder.description.setText(Html.fromHtml(items.get(position).getTitle(),  Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String s) {
                    // image sources in the HTML are names of drawable resources
                    int id = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
                    Drawable d = ContextCompat.getDrawable(context, id);
                    // Html image spans draw a drawable only within its bounds, so it is sized to
                    // its intrinsic width and height; with empty bounds nothing would show.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;


                }
            }, null));
        }else{
            holder.title.setText(Html.fromHtml(items.get(position).getName()));
            holder.description.setText(Html.fromHtml(items.get(position).getTitle(), new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String s) {
                    int id = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
                    Drawable d = ContextCompat.getDrawable(context, id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;

                }
            }, null));
        }
        // getCount() holds a drawable resource id for the mark; 0 means no mark
        if(items.get(position).getCount()==0)
        {
            // A recycled row may still carry an earlier mark, so the zero case paints white over
            // it instead of leaving the background as it was.
            holder.markView.setBackgroundColor(Color.WHITE);
        }else
        {
            holder.markView.setBackgroundResource(items.get(position).getCount());
        }
        return convertView;
    }

    /**
     * Caches a row's three views so rebinding skips the view lookups.
     */
    static class DialogRowHolder {
        TextView title;
        TextView description;
        ImageView markView;
    }
}
