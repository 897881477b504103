/*
 * Lists downloaded video files in rows that show a Glide thumbnail, name, date and duration.
 * Tapping the thumbnail or info area plays the file through a FileProvider content URI, and the
 * share icon sends the same kind of URI through a chooser. The settings icon opens a two-entry
 * dialog whose Rename and Delete actions change the file on disk first. Only when that succeeds do
 * they mutate listItems in place and call notifyDataSetChanged. The dialog field links
 * dialogSetting to its item listener so that a choice closes the menu.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.DownloadActivity;
import com.prinedor.videodownloader.downloader.adapter_ser.util.FileUtils;
import com.prinedor.videodownloader.downloader.adapter_ser.util.VideoControl;
import com.prinedor.videodownloader.downloader.data_model.VideoFile;

import java.io.File;
import java.util.ArrayList;

public class ListViewDownloadAdapter extends BaseAdapter {
    private DownloadActivity context;
    private ArrayList<VideoFile> listItems;
    ViewHolder holder;
    /**
     * Holds the settings dialog most recently created by dialogSetting; it is null until that
     * method first runs, which is why the item listener checks it before dismissing.
     */
    private Dialog dialog;

    public ListViewDownloadAdapter(DownloadActivity context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
    }

    /**
     * The row is removed only after the file is deleted, so a failed deletion leaves the list
     * unchanged.
     */
    @SuppressLint("WrongConstant")
    private void delete(int position) {
        // Name and path are read before removal because, after listItems.remove, the same position
        // refers to the next item.
        String deletedName = listItems.get(position).getName();
        String pathToDelete = listItems.get(position).getPath();
        if (FileUtils.deleteFile(pathToDelete)) {
            listItems.remove(position);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete) + " " + deletedName, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete) + deletedName, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    private void dialogNewName(final int position) {
        // The rename dialog's content is built in code as a vertical layout holding a single
        // EditText, so no layout resource is involved.
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setPadding(10, 15, 10, 15);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = new EditText(context);
        editText.setHint("New name...");
        editText.setBackgroundResource(R.drawable.bg_edittext);
        editText.setTextColor(context.getResources().getColor(R.color.black));
        editText.setPadding(5, 10, 5, 10);
        mainLayout.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(mainLayout);
        builder.setPositiveButton(context.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input is rejected with a warning, and otherwise the
                // trimmed text is passed on, e.g. "  clip " becomes "clip". The dialog is
                // dismissed in both cases.
                if (editText.getText().toString().trim().equals(""))
                    Toast.makeText(context, context.getResources().getString(R.string.war_new_name), Toast.LENGTH_SHORT).show();
                else
                    rename(position, editText.getText().toString().trim());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DismissClickListener());
        builder.create().show();
    }

    @SuppressLint("ResourceType")
    private void dialogSetting(final int position) {
        ListView listView = new ListView(context);
        // The order of this array fixes the indices handled below: 0 is Rename and 1 is Delete, so
        // reordering the entries requires changing the switch too.
        String[] stringArray = {context.getResources().getString(R.string.rename), context.getResources().getString(R.string.delete)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, stringArray);

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                switch (which) {
                    case 0:
                        // The name dialog is a separate AlertDialog, so dismissing the settings
                        // dialog right after opening it leaves the name dialog on screen.
                        dialogNewName(position);
                        if (dialog != null)
                            dialog.dismiss();
                        break;
                    case 1:
                        delete(position);
                        if (dialog != null)
                            dialog.dismiss();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(listView);

        // Stored in the field so the item listener above, which runs later, can dismiss this
        // dialog.
        dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("WrongConstant")
    private void play(VideoFile file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI's authority is the package name plus a fixed suffix and must match a
        // FileProvider declared under that authority; the read-permission flag lets the receiving
        // player open the URI.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", new File(file.getPath())), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    private void rename(int position, String newName) {
        String oldName = listItems.get(position).getName();
        String oldPath = listItems.get(position).getPath();
        String type = listItems.get(position).getType();
        File oldFile = new File(oldPath);
        // The new path keeps the old directory (everything up to and including the last '/') and
        // appends the new name and the stored type. For example, "/sdcard/Videos/a.mp4" with
        // newName "b" and type "mp4" gives "/sdcard/Videos/b.mp4". A path with no '/' gets an
        // empty prefix.
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName + "." + type;
        Log.i("myLog", newPath);

        // renameTo reports failure by returning false, so the item's name and path are updated
        // only after the file has actually moved.
        if (oldFile.renameTo(new File(newPath))) {
            listItems.get(position).setName(newName);
            listItems.get(position).setPath(newPath);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
            // Both the old and new paths are handed to the media scanner so its index can be
            // refreshed for each of them.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        } else
            Toast.makeText(context, context.getResources().getString(R.string.cannot_rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
    }



    private void share(String path) {
        // Uses the same provider authority as play, so both depend on the same FileProvider
        // declaration.
        Uri fileUrl = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", new File(path));
        Log.e("com.whatsapp_", "" + fileUrl);
        Log.e("errrr.....", path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUrl);
        context.startActivity(Intent.createChooser(shareIntent, "Share using..."));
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
        // Ids are positions, so they change after delete removes a row.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_* attributes are ignored and the
            // ListView supplies its own params.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_downloaded_layout, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_studio_thumb);
            holder.info = (LinearLayout) convertView.findViewById(R.id.ll_studio_info);
            holder.title = (TextView) convertView.findViewById(R.id.tv_studio_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_studio_date);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_studio_duration);
            holder.share = (ImageView) convertView.findViewById(R.id.iv_studio_share);
            holder.settings = (ImageView) convertView.findViewById(R.id.iv_studio_settings);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The item is captured per call and all listeners are reassigned below, so a recycled row
        // always acts on the item it currently shows.
        final VideoFile video = listItems.get(position);
        /*--- add value for view ---*/
        Glide.with(context).load(video.getPath()).into(holder.thumb);
        holder.title.setText(video.getNameByLength(30));
        holder.date.setText(video.getLastModifiedString());
        holder.duration.setText(VideoControl.getDurationInSecond(video.getDuration()));
        /*--- add event handler ---*/
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });

        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(video.getPath());
            }
        });

        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed rather than the item, so Rename and Delete act on
                // whatever item sits at that index when the choice is made.
                dialogSetting(position);
            }
        });

        return convertView;
    }


    private static class ViewHolder {
        ImageView settings;
        ImageView share;
        ImageView thumb;
        LinearLayout info;
        TextView date;
        TextView duration;
        TextView title;
    }

    /**
     * Used as the Cancel button's listener; it only closes the dialog and changes nothing else.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
