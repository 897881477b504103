/*
 * Lists URL items, each showing a title and a URL, with a tap area and a delete area per row.
 * Tapping a row stores the item's URL in the static resultUrlHistory field, starts MainActivity
 * and finishes the hosting activity. The delete area removes the item through the HisBookHelper
 * singleton, and only on success removes it from listItems and refreshes the list. Rows are
 * recycled through ViewHolder objects kept in view tags.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.MainActivity;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;
import com.prinedor.videodownloader.downloader.data_model.URLItem;

import java.util.ArrayList;

public class ListViewHisBookAdapter extends BaseAdapter {
    /**
     * These static fields outlive any adapter instance; finishWithResult writes resultUrlHistory,
     * and resultUrlBookmarks is not assigned anywhere in this class.
     */
    public static String resultUrlHistory;
    public static String resultUrlBookmarks;
    ViewHolder holder;
    private Activity context;
    private LayoutInflater layoutInflater;
    private ArrayList<URLItem> listItems;

    @SuppressLint("WrongConstant")
    public ListViewHisBookAdapter(Activity context, ArrayList<URLItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("WrongConstant")
    private void delete(URLItem item) {
        // The database delete runs first, and the list entry is removed only if it reports
        // success. listItems.remove(item) removes the first element equal to item.
        if (HisBookHelper.getInstance(context).delete(item)) {
            listItems.remove(item);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
    }

    private void finishWithResult(URLItem item) {
        Log.d("", "ssss   " + item.getUrl());
        // The URL travels in a static field rather than in the intent, so any reader must run
        // after this assignment. Finishing the host activity takes it off the back stack.
        resultUrlHistory = item.getUrl();
        context.startActivity(new Intent(context, MainActivity.class));
        context.finish();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent here means the root's layout_* attributes are not applied.
            convertView = layoutInflater.inflate(R.layout.listview_hisbook_layout, null);
            holder = new ViewHolder();
            holder.finishLayout = (LinearLayout) convertView.findViewById(R.id.ll_finish);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.url = (TextView) convertView.findViewById(R.id.tv_url);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The item is captured per call, and both click listeners are replaced on every bind, so
        // recycled rows act on the item they currently display.
        final URLItem item = listItems.get(position);
        // add event handler
        holder.finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(item);
            }
        });
        holder.title.setText(item.getTitle());
        holder.url.setText(item.getUrl());
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(item);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView url;
        LinearLayout finishLayout;
        RelativeLayout deleteLayout;
    }
}
