/*
 * Feeds a RecyclerView with tasks split into two sections, each led by a header row. setTasks
 * sorts tasks by status into a pending-install group and a packing group, then flattens both into
 * displayItems with a blank TaskInfo before each non-empty group; removeTask and updateTask
 * rebuild that list the same way. getItemViewType tells a header from a task row by a null name.
 * onBindViewHolder turns each task's status code into a label, info text, progress bar and delete
 * icon, and passes clicks to the ItemEventListener.
 */
package com.gh.universalaccelerator.taskdetail.tasklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.gh.universalaccelerator.data.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class ListTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ListTaskAdapter";
    private Context                     context;
    private ItemEventListener           listener;
    /**
     * Flattened rows read by every RecyclerView callback, holding header placeholders as well as
     * tasks; for example, 2 pending and 3 packing tasks give 7 rows with headers at 0 and 3.
     */
    private List<TaskInfo>              displayItems;   // 展示列表
    /**
     * Tasks with status 8 or 22 after setTasks; updateTask also moves status 8 tasks here.
     */
    private List<TaskInfo>              pendingInstallTasks;   // 待安装列表
    /**
     * Every other status; displayItems is rebuilt from both groups after each change, so the three
     * lists must change together.
     */
    private List<TaskInfo>              packingTasks;   // 打包中列表

    ListTaskAdapter(Context context) {
        this.context = context;
        displayItems = new ArrayList<>();
        pendingInstallTasks = new ArrayList<>();
        packingTasks = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a header and 1 a task row; a row counts as a header when its name is
        // null, which is how the placeholders added by the rebuild steps are recognised.
        switch (displayItems.size() > 0 ? 1 : 0) {
            case 0:
                return 0;
            case 1:
                // 无名称的占位项为分组标题
                if (displayItems.get(position).name == null) {
                    return 0;
                } else {
                    return 1;
                }
            default:
                return 1;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.main_list_section, parent, false);
            return new TitleHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.repack_list_item, parent, false);
            return new ItemHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            // Only a header at position 0 with pending tasks present reads as the pending section;
            // any other header reads as packing. With no pending tasks the packing header sits at
            // 0 and still gets the packing title because the size check fails.
            if (position == 0 && pendingInstallTasks.size() > 0) {
                titleHolder.tv_head_title.setText("待安装");
            } else {
                titleHolder.tv_head_title.setText("打包中");
            }
            titleHolder.tv_head_more.setVisibility(View.GONE);
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            final TaskInfo bean = displayItems.get(position);
            itemHolder.tv_repack_game_name.setText(bean.name + "（加速包）");
            itemHolder.iv_repack_game_icon.setImageDrawable(bean.getIcon());
            String taskInfo = "";
            String btnLabel = "";
            boolean btnEnable = true;
            // Statuses 4 and 50 show the progress bar, fed from taskProcess and downLoadProcess
            // respectively; every other status hides it, and an unlisted status leaves both label
            // and info empty.
            switch (bean.taskStatus) {
                case 4:
                    taskInfo = "正在一键加速...";
                    btnLabel = "正在处理";
                    itemHolder.pb_repack_progress.setVisibility(View.VISIBLE);
                    itemHolder.pb_repack_progress.setProgress(bean.taskProcess);
                    break;
                case 50:
                    btnLabel = "正在处理";
                    taskInfo = "正在下载配置文件...";
                    itemHolder.pb_repack_progress.setVisibility(View.VISIBLE);
                    itemHolder.pb_repack_progress.setProgress(bean.downLoadProcess);
                    break;
                case 8:
                    btnEnable = false;
                    btnLabel = "安装加速";
                    taskInfo = "加速打包完成，等待安装";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 22:
                    btnEnable = false;
                    btnLabel = "启动";
                    taskInfo = "已安装";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 1:
                    btnEnable = false;
                    btnLabel = "重试";
                    taskInfo = "任务错误";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 0:
                    btnEnable = false;
                    btnLabel = "重试";
                    taskInfo = "未知状态";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 2:
                    btnEnable = true;
                    btnLabel = "等待处理";
                    taskInfo = "等待开始";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                default:
                    btnEnable = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;

            }
            // Only status 8 gets its info text in red, through an HTML font tag.
            if (bean.taskStatus == 8) {
                itemHolder.tv_repack_task_info.setText(Html.fromHtml("<font color='#FF0000'>" + taskInfo + "</font>"));
            } else {
                itemHolder.tv_repack_task_info.setText(taskInfo);
            }
            // INVISIBLE keeps the icon's space, so the row does not reflow when the status
            // changes.
            if (bean.taskStatus == 50 || bean.taskStatus == 4) {  // 处理过程中不可删除
                itemHolder.iv_repack_task_delete.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.iv_repack_task_delete.setVisibility(View.VISIBLE);
            }
            itemHolder.tv_install_btn.setText(btnLabel);
            // btnEnable only sets the selected state. The click listener below is attached for
            // every status, so the listener decides which statuses act on a click.
            itemHolder.tv_install_btn.setSelected(btnEnable);
            // Listeners are replaced on each bind so a recycled holder reports the task it now
            // shows, not an earlier one.
            itemHolder.tv_install_btn.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onInstallClick(bean);
                }
            });
            itemHolder.iv_repack_task_delete.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onDeleteClick(bean);
                }
            });
        }
    }

    /**
     * Status 8 moves the task from the packing to the pending group and rebuilds the whole list,
     * since its row changes section. Any other status repaints only its row, found through
     * TaskInfo.equals in displayItems.
     */
    public void updateTask(TaskInfo task) {
        if (task.taskStatus == 8) {
            packingTasks.remove(task);
            pendingInstallTasks.add(task);
            // 更新展示列表
            displayItems.clear();
            if (pendingInstallTasks.size() > 0) {
                displayItems.add(new TaskInfo());
                displayItems.addAll(pendingInstallTasks);
            }
            if (packingTasks.size() > 0) {
                displayItems.add(new TaskInfo());
                displayItems.addAll(packingTasks);
            }
            notifyDataSetChanged();
        } else {
            int index = displayItems.indexOf(task);
            notifyItemChanged(index);
        }
    }

    void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all content. Status 8 and 22 go to the pending group and the rest to packing, each
     * keeping input order, then the flattened list is rebuilt. Empty input yields zero rows, not
     * even headers.
     */
    public void setTasks(List<TaskInfo> newList) {
        // 分段
        displayItems.clear();
        pendingInstallTasks.clear();
        packingTasks.clear();
        for (TaskInfo task : newList) {
            if (task.taskStatus == 8 || task.taskStatus == 22) {
                pendingInstallTasks.add(task);
            } else {
                packingTasks.add(task);
            }
        }
        // 更新展示列表
        if (pendingInstallTasks.size() > 0) {
            displayItems.add(new TaskInfo());
            displayItems.addAll(pendingInstallTasks);
        }
        if (packingTasks.size() > 0) {
            displayItems.add(new TaskInfo());
            displayItems.addAll(packingTasks);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the task from both groups, since it may be in either, then rebuilds; a group emptied
     * this way loses its header too.
     */
    public void removeTask(TaskInfo task) {
        // 分段
        displayItems.clear();
        pendingInstallTasks.remove(task);
        packingTasks.remove(task);
        // 更新展示列表
        if (pendingInstallTasks.size() > 0) {
            displayItems.add(new TaskInfo());
            displayItems.addAll(pendingInstallTasks);
        }
        if (packingTasks.size() > 0) {
            displayItems.add(new TaskInfo());
            displayItems.addAll(packingTasks);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live display list with headers included, so its size is zero only when both
     * groups are empty.
     */
    public List<TaskInfo> getTasks() {
        return displayItems;
    }

    /**
     * Receives install-button and delete-icon clicks for the bound task; the adapter skips the
     * call while no listener is set.
     */
    public interface ItemEventListener {
        void onInstallClick(TaskInfo task);

        void onDeleteClick(TaskInfo task);
    }

    /**
     * Header row; ButterKnife.bind fills its fields through
     * ListTaskAdapter$TitleHolder_ViewBinding.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_head_title)
        TextView tv_head_title;
        @BindView(R.id.tv_head_more)
        TextView tv_head_more;

        public TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Task row holding the six views that a task's status is drawn into.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_repack_game_icon)
        ImageView iv_repack_game_icon;
        @BindView(R.id.tv_repack_game_name)
        TextView  tv_repack_game_name;
        @BindView(R.id.tv_repack_task_info)
        TextView  tv_repack_task_info;
        @BindView(R.id.tv_install_btn)
        TextView  tv_install_btn;
        @BindView(R.id.iv_repack_task_delete)
        ImageView iv_repack_task_delete;
        @BindView(R.id.pb_repack_progress)
        ProgressBar pb_repack_progress;

        ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
