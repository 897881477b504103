/*
 * Shows a grid of site suggestions, each cell showing its name from the Suggestions list. The
 * cell's background colour and Glide-loaded icon are picked by matching that name against a fixed
 * series of site words. Cells are recycled through ViewHolder objects kept in the view tags, so
 * each cell inflates its layout once. The shared holder field is only meaningful during a single
 * getView call.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.adapter_ser.util.Suggestions;

import java.util.ArrayList;

public class GridViewAdapterSuggesstion extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Reassigned on every getView call, so it holds the current cell's views only for the duration
     * of that call.
     */
    ViewHolder holder;
    private ArrayList<Suggestions> arrayList;

    public GridViewAdapterSuggesstion(ArrayList<Suggestions> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        // The inflater is fetched once here rather than per cell because getView needs it whenever
        // no recycled view is offered.
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift if items are inserted into or removed from
        // arrayList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its child views looked up once and cached in the tag; later calls only read the tag
        // back.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes are not applied;
            // the grid supplies its own layout params instead.
            convertView = this.layoutInflater.inflate(R.layout.item_list_suggestion, null);
            this.holder = new ViewHolder();
            this.holder.background = (RelativeLayout) convertView.findViewById(R.id.tv_background_suggestions);
            this.holder.name = (TextView)convertView.findViewById(R.id.tv_name_web_suggestions);
            this.holder.img = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder)convertView.getTag();
        }

        this.holder.name.setText(this.arrayList.get(position).getmName());
        // The match is a case-sensitive substring test on the displayed text, checked top to
        // bottom, and the first hit wins; for example "Facebook Watch" takes the Facebook branch.
        // When no word matches, neither background nor image is set in this call.
        if (this.holder.name.getText().toString().contains("Facebook")) {
            this.holder.background.setBackgroundResource(R.color.colorFacebook);
            Glide.with(context).load(R.drawable.fb).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("Twitter")) {
            this.holder.background.setBackgroundResource(R.color.colorTwitter);
            Glide.with(context).load(R.drawable.twitter).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("Vimeo")) {
            this.holder.background.setBackgroundResource(R.color.colorVimeo);
            Glide.with(context).load(R.drawable.vimeo).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("Instagram")) {
            this.holder.background.setBackgroundResource(R.color.instback);
            Glide.with(context).load(R.drawable.insta).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("Dailymotion")) {
            this.holder.background.setBackgroundResource(R.color.clolorDailymotion);
            Glide.with(context).load(R.drawable.dailynotion).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("9gag")) {
            this.holder.background.setBackgroundResource(R.color.color9aga);
            Glide.with(context).load(R.drawable.gag).into(this.holder.img);
        } else if (this.holder.name.getText().toString().contains("Liveleak")) {
            this.holder.background.setBackgroundResource(R.color.colorLikeLeak);
            Glide.with(context).load(R.drawable.liveleak).into(this.holder.img);
        }
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout background;
        TextView name;
        public ImageView img;
    }
}
