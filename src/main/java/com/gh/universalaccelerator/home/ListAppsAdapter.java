/*
 * Shows the app list as one flat RecyclerView sequence in which header rows and app rows share a
 * list. setData splits the apps into injected and other groups, puts a placeholder header entry
 * before each non-empty group, and records the layout in two static fields. getItemViewType tells
 * headers from apps by a null name, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills each row, choosing its tag and button from the app's flags and its saved
 * task. A tap on the row button reports the app, its position and a status code to the registered
 * ItemEventListener.
 */
package com.gh.universalaccelerator.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.gh.universalaccelerator.data.TaskInfo;
import com.gh.universalaccelerator.data.source.TasksLocalDataSource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ListAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ListAppsAdapter";
    /**
     * The field is static, so its value is shared by every adapter instance; setData sets it to 2
     * when injected apps exist and to 1 otherwise.
     */
    public static int sectionCount = 1;
    /**
     * Index just past the last injected app, so two injected apps give [header, a, b, ...] and a
     * value of 3. setData writes it only when injected apps exist; otherwise the previous value
     * stays.
     */
    public static int injectedEndPosition = 0;
    /**
     * The rows actually displayed, headers included; injectedApps and installedApps are only the
     * grouping buffers that setData fills before it rebuilds this list.
     */
    private List<AppInfo> items = new ArrayList<>();
    private List<AppInfo> injectedApps = new ArrayList<>();
    private List<AppInfo> installedApps = new ArrayList<>();

    private ItemEventListener listener;
    private Context context;

    ListAppsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Picks the largest power-of-1024 unit the size reaches and prints one decimal with ###.0. For
     * example, 1536 becomes 1536/1024 = 1.5, giving 1.5KB, and 5368709120 gives 5.0GB. Sizes from
     * 1 to 1023 print as whole bytes, and zero or negative sizes print 0B.
     */
    private String formatSize(long size) {
        StringBuilder sb = new StringBuilder();
        String sizeUnit = "";

        DecimalFormat formatNumber = new DecimalFormat("###.0");
        if (size >= 1073741824) {
            sb.append(formatNumber.format(size / 1073741824.0));
            sizeUnit = "GB";
        } else if (size >= 1048576) {
            sb.append(formatNumber.format(size / 1048576.0));
            sizeUnit = "MB";

        } else if (size >= 1024) {
            sb.append(formatNumber.format(size / 1024.0));
            sizeUnit = "KB";

        } else if (size <= 0) {
            sb.append('0');
            sizeUnit = "B";
        } else {
            sb.append((int) size);
            sizeUnit = "B";
        }
        sb.append(sizeUnit);
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * 0 is header holder
     * 1 is normal entry holder
     */

    @Override
    public int getItemViewType(int position) {
        if (items.size() > 0) {
            // A null name marks a header row, since setData inserts new AppInfo() placeholders
            // before each group; any named entry is an app row.
            return items.get(position).name == null ? 0 : 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return viewType == 0 ?
                new SectionHolder(LayoutInflater.from(context).inflate(R.layout.main_list_section, viewGroup, false))
                : new EntryHolder(LayoutInflater.from(context).inflate(R.layout.main_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SectionHolder) {
            SectionHolder holder = (SectionHolder) viewHolder;
            // Only a header at position 0 while injected apps exist gets the accelerated-apps
            // title. Every other header gets the installed-apps title, including the header at
            // position 0 when no apps are injected.
            if (position == 0 && injectedApps.size() > 0) {
                holder.tv_head_title.setText("已加速应用");
            } else {
                holder.tv_head_title.setText("已安装应用");
            }
            holder.tv_head_more.setText("more");
            // The more link is given text but stays hidden in every section.
            holder.tv_head_more.setVisibility(View.GONE);
        } else {
            EntryHolder holder = (EntryHolder) viewHolder;

            TextView btn = holder.tv_task_btn;


            AppInfo app = items.get(position);
            holder.iv_game_icon.setImageDrawable(app.icon);
            holder.tv_game_name.setText(app.name);
            holder.tv_game_des.setText(formatSize(app.fileSize));
            String tag = "";
            // The tag checks run in priority order: unsupported wins over supported, which wins
            // over signature-matched or injected. An app with none of these flags gets the neutral
            // tag.
            if (app.isUnsupported) {
                holder.tv_main_tag.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                tag = "暂不支持加速";
            } else if (app.isSupported) {
                holder.tv_main_tag.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                tag = "经测试可加速";
            } else if (app.isSignedByHalo || app.isInjected) {
                holder.tv_main_tag.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                tag = "已是加速版";
            } else {
                holder.tv_main_tag.setTextColor(ContextCompat.getColor(context, R.color.text_content));
                tag = "未知可否加速";
            }
            holder.tv_main_tag.setText(tag);

            //show which button
            int taskStatus = 0;
            // Injected, unsupported and signature-matched apps skip the task lookup, always show
            // the launch label, and report status 22 on tap.
            if (app.isInjected || app.isUnsupported || app.isSignedByHalo) {
                btn.setBackgroundResource(R.drawable.game_item_btn_downloading_style);
                btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                btn.setText("启动");
                taskStatus = 22;
            } else {
                // Otherwise the saved task for this package decides the button. With no task, the
                // button shows the start label and reports status 0.
                TaskInfo taskInfo = TasksLocalDataSource.getInstance().getTask(app.packageName);

                if (taskInfo == null) {
                    btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                    btn.setTextColor(context.getResources().getColor(R.color.text_white));
                    btn.setText("一键加速");
                } else {
                    taskStatus = taskInfo.taskStatus;
                    // Status 8 shows the install label, 1 shows retry, 0 shows start, and 2 or 4
                    // show the in-progress label. Any other status leaves the button's style and
                    // text unchanged, but the tap still reports that status.
                    switch (taskInfo.taskStatus) {
                        case 8:
                            btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                            btn.setTextColor(context.getResources().getColor(R.color.text_white));
                            btn.setText("安装加速");
                            break;

                        case 1:
                            btn.setBackgroundResource(R.drawable.game_item_btn_downloading_style);
                            btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                            btn.setText("重试");
                            break;
                        case 0:
                            btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                            btn.setTextColor(context.getResources().getColor(R.color.text_white));
                            btn.setText("一键加速");
                            break;
                        case 4:
                        case 2:
                            btn.setBackgroundResource(R.drawable.game_item_btn_downloading_style);
                            btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                            btn.setText("处理中");
                            break;
                        default:
                            break;
                    }
                }
            }
            // The listener field is read when the button is tapped, so setItemEventListener must
            // have been called by then. The position is the one captured at bind time.
            final int finalTaskStatus = taskStatus;
            btn.setOnClickListener(v -> listener.onItemClick(app, position, finalTaskStatus));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }


    public void setData(List<AppInfo> items) {
        // All three lists are cleared first, so each call replaces the data rather than appending
        // to it.
        this.items.clear();

        this.injectedApps.clear();
        this.installedApps.clear();

        for (AppInfo item : items) {
            if (item.isInjected) {
                this.injectedApps.add(item);
            } else {
                this.installedApps.add(item);
            }
        }

        // For example, 2 injected and 3 other apps give [header, i1, i2, header, o1, o2, o3], with
        // sectionCount 2 and injectedEndPosition 3. An empty group gets no header, and empty input
        // leaves the list empty.
        if (this.injectedApps.size() > 0) {
            this.items.add(new AppInfo());
            sectionCount = 2;

            this.items.addAll(this.injectedApps);

            injectedEndPosition = this.items.size();
        } else {
            sectionCount = 1;
        }

        if (this.installedApps.size() > 0) {
            this.items.add(new AppInfo());
            this.items.addAll(this.installedApps);
        }

        // A full refresh is used because rows shift whenever a group appears, disappears or
        // changes size.
        notifyDataSetChanged();
    }

    public interface ItemEventListener {
        void onItemClick(AppInfo appInfo, int position, int status);
    }

    /**
     * Returns the adapter's own list, headers included, so its indexes match adapter positions.
     */
    public List<AppInfo> getItems() {
        return items;
    }


    static class SectionHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_head_more)
        TextView tv_head_more;

        @BindView(R.id.tv_head_title)
        TextView tv_head_title;

        SectionHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_game_icon)
        ImageView iv_game_icon;

        @BindView(R.id.tv_game_name)
        TextView tv_game_name;

        @BindView(R.id.tv_game_des)
        TextView tv_game_des;

        @BindView(R.id.tv_download_btn)
        TextView tv_task_btn;

        @BindView(R.id.tv_main_tag)
        TextView tv_main_tag;

        EntryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
