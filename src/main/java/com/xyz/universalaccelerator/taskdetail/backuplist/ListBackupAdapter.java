/*
 * Shows the backed-up original install packages as RecyclerView rows. Each row gets an icon, a
 * name, a hint line, and a version and size line, plus install and delete buttons. The owner fills
 * the list with setAppInfos and receives button clicks as row positions through an
 * ItemEventListener. getAppInfos exposes the same list the adapter draws from, so a caller that
 * edits it must then notify the adapter.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.data.AppInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListBackupAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ListBackupAdapter";
    private Context context;
    private ItemEventListener listener;

    private List<AppInfo> appInfos;

    public ListBackupAdapter(Context context) {
        this.context = context;
        this.appInfos = new ArrayList<>();
    }

    /**
     * Requires setItemEventListener to have been called before any delete click reaches here.
     */
    private void onDeleteClick(int position, View view) {
        this.listener.onDelete(position);
    }

    private void onInstallClick(int position, View view) {
        if (this.listener != null) {
            this.listener.onInstall(position);
        }
    }


    /**
     * Picks the largest unit the size reaches and keeps one decimal, e.g. 1572864 / 1048576 = 1.5
     * gives "1.5MB" and 2048 gives "2.0KB". Sizes under 1024 are printed as whole bytes, such as
     * "512B". Zero or negative sizes append nothing before the unit, giving "0B".
     */
    private String formatSize(long size) {
        String unit;
        StringBuilder sb = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        if (size >= 1073741824) {
            sb.append(decimalFormat.format(size / 1.073741824E9d));
            unit = "GB";
        } else {
            if (size >= 1048576) {
                sb.append(decimalFormat.format(size / 1048576.0d));
                unit = "MB";
            } else {
                if (size >= 1024) {
                    sb.append(decimalFormat.format(size / 1024.0d));
                    unit = "KB";
                } else if (size <= 0) {
                    unit = "0B";
                } else {
                    sb.append((int) size);
                    unit = "B";
                }
            }
        }
        sb.append(unit);
        return sb.toString();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public AppInfo getItem(int position) {
        return appInfos.get(position);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<AppInfo> getAppInfos() {
        return this.appInfos;
    }

    public void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Both click lambdas capture the position passed to this bind. If the list changes without a
     * rebind, that position can refer to another entry.
     */
    public void bindItemHolder(@NonNull ItemHolder holder, int position) {
        AppInfo item = this.appInfos.get(position);

        holder.iv_backup_game_icon.setImageDrawable(item.icon);
        holder.tv_repack_game_name.setText(item.name + "（原包）");
        holder.tv_backup_path.setText("如果加速包有问题，可以装回此原包");
        holder.tv_backup_info.setText(String.format(Locale.getDefault(), "版本:%s   大小:%s", item.versionName, formatSize(item.fileSize)));
        holder.tv_install_btn.setText("安装");
        holder.tv_install_btn.setOnClickListener(view -> onInstallClick(position, view));
        holder.iv_backup_delete.setOnClickListener(view -> onDeleteClick(position, view));
    }

    /**
     * Copies the entries into the existing list instead of replacing it, so a reference taken from
     * getAppInfos stays current. Then the whole list is redrawn.
     */
    public void setAppInfos(List<AppInfo> list) {
        this.appInfos.clear();
        this.appInfos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.appInfos == null ? 0 : this.appInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder instances.
        bindItemHolder((ItemHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // parent supplies the layout params, and attachToRoot is false because RecyclerView adds
        // the row itself.
        return new ItemHolder(LayoutInflater.from(this.context).inflate(R.layout.backup_list_item, parent, false));
    }

    /**
     * Positions are the adapter indices captured when the row was last bound.
     */
    public interface ItemEventListener {
        void onDelete(int position);

        void onInstall(int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_backup_delete)
        ImageView iv_backup_delete;
        @BindView(R.id.iv_backup_game_icon)
        ImageView iv_backup_game_icon;
        @BindView(R.id.tv_backup_info)
        TextView tv_backup_info;
        @BindView(R.id.tv_backup_path)
        TextView tv_backup_path;
        @BindView(R.id.tv_install_btn)
        TextView tv_install_btn;
        @BindView(R.id.tv_repack_game_name)
        TextView tv_repack_game_name;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
