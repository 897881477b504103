/*
 * Shows each video path in the list as a square Glide thumbnail in a RecyclerView, and opens the
 * tapped one in another app through a content URI. The list and the activity are kept by
 * reference, so the adapter shows the list as it stands whenever the view refreshes. Tile size is
 * read from MyCreationActivity.intScreenWidth, so that field must be set before the first tile is
 * created.
 */
package com.prinedor.videodownloader.downloader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.MyCreationActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of video thumbnails over file paths, two to a row; tapping a tile opens its video.
 */
public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.ViewHolder> {
    /**
     * Video paths, one tile per entry; getItemCount returns its size.
     */
    private ArrayList<String> videoList;
    private Activity activity;

    public MyCreationAdapter(ArrayList<String> videoList, Activity activity) {
        this.videoList = videoList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_my_creation, parent, false);
        // Square tiles, half the screen wide each.
        view.getLayoutParams().width = MyCreationActivity.intScreenWidth / 2;
        view.getLayoutParams().height = MyCreationActivity.intScreenWidth / 2;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener created below can read it after this method returns.
        final String path = videoList.get(position);
        Glide.with(activity).load(path).into(holder.thumb);
        // The listener is set again on every bind because holders are recycled, and a reused
        // holder must open its current path rather than the one it was first bound to.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileProvider turns the path into a content URI, so the receiving app reads the
                // file through this app instead of through a raw file path.
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".my.package.name.provider", new File(path)), "video/*");
                // Lets the receiving app read the file behind the URI for this intent only.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }
}
