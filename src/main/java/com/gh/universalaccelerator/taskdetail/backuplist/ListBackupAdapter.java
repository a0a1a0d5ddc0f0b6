/*
 * Shows the backed-up original APKs, one row per AppInfo, and passes taps on a row's install or
 * delete control to a listener by row position. The adapter owns its list. setItems copies entries
 * into that list and redraws every row, while getItems returns the same live list, so a caller can
 * remove an entry and then notify. onCreateViewHolder inflates a row and binds its views, and
 * onBindViewHolder fills the row with the name, a fixed hint, the version and a readable file
 * size.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.gh.universalaccelerator.data.AppInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListBackupAdapter extends RecyclerView.Adapter{


    private static final String logTag = "ListBackupAdapter";
    private Context context;
    private  List<AppInfo> items;
    private ItemEventListener listener;

    public ListBackupAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Picks the largest 1024-based unit that the length reaches and prints the scaled value with
     * one decimal. For example 1536 gives 1536/1024 = 1.5, so the result is "1.5KB", 3 gives "3B",
     * and 0 or a negative length gives "0B".
     */
    private String formatSize(long length) {

        StringBuilder strbUtil = new StringBuilder();
        String unit = "";
        DecimalFormat df = new DecimalFormat("###.0");

        if (length>=1024*1024*1024){
            unit = "GB";
            strbUtil.append(df.format(length / (1024 * 1024 * 1024.0)));
        }else if (length>=1024*1024){
            unit = "MB";
            strbUtil.append(df.format(length / (1024 * 1024.0)));
        }else if (length>=1024){
            unit = "KB";
            strbUtil.append(df.format(length / 1024.0));
        }else if (length>0){
            unit = "B";
            strbUtil.append((int)length);
        }else {
            // Nothing was appended in this branch, so the digit is part of the unit string itself.
            unit = "0B";
        }
        strbUtil.append(unit);

        return strbUtil.toString();

    }

    @Override
    public int getItemCount() {
        return items == null ? 0:items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemHolder, so the cast to ItemHolder matches what this
        // adapter creates.
        bindItem((ItemHolder) holder,position);
    }

    public void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void bindItem(ItemHolder holder, int position){
        AppInfo appInfo = items.get(position);
        holder.iv_backup_game_icon.setImageDrawable(appInfo.icon);
        holder.tv_repack_game_name.setText(appInfo.name + "（原包）");
        holder.tv_backup_path.setText("如果加速包有问题，可以装回此原包");
        holder.tv_backup_info.setText(String.format(Locale.getDefault(),"版本:%s   大小:%s",appInfo.versionName,formatSize(appInfo.fileSize)));
        holder.tv_install_btn.setText("安装");
        // The lambdas capture the position at bind time, so a removal must be followed by a redraw
        // for taps to point at the right entry.
        holder.tv_install_btn.setOnClickListener(v -> {if (listener != null) listener.onInstallClick(position);});
        holder.iv_backup_delete.setOnClickListener(v -> listener.onDeleteClick(position));
    }

    public void setItems(List<AppInfo> items) {
        // Clearing and refilling keeps the same list instance, which getItems callers hold on to.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType){
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView, which then attaches the row itself.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.backup_list_item,parent,false));
    }

    public interface ItemEventListener{
        void onInstallClick(int position);
        void onDeleteClick(int position);
    }

    public AppInfo getItem(int position){
        return items.get(position);
    }

    /**
     * Returns the live backing list, not a copy: the fragment's removeItem edits it directly.
     */
    public List<AppInfo> getItems(){
        return items;
    }

    static class ItemHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_backup_game_icon)
        ImageView iv_backup_game_icon;
        @BindView(R.id.tv_repack_game_name)
        TextView tv_repack_game_name;
        @BindView(R.id.tv_backup_path)
        TextView tv_backup_path;
        @BindView(R.id.tv_backup_info)
        TextView tv_backup_info;
        @BindView(R.id.iv_backup_delete)
        ImageView iv_backup_delete;
        @BindView(R.id.tv_install_btn)
        TextView tv_install_btn;

        public ItemHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields by looking up each id inside this row's view.
            ButterKnife.bind(this,itemView);
        }
    }

}
