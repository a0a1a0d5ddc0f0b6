/*
 * Feeds a RecyclerView from a list of TaskListItemData rows, each of which is a section title, a
 * download entry or a task card. updateItems either replaces the list at once or applies a
 * DiffUtil result that is computed on a computation thread and applied on the main thread. That
 * diff work is tied to the presenter's disposables, so the presenter passed in must be non-null
 * before the first diff runs. getItemViewType picks a row kind from which field of the item is
 * set, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Task cards
 * map taskStatus to status text, progress, button state and delete-icon visibility, and taps on
 * them go to the ItemEventListener.
 */
package com.xyz.universalaccelerator.taskdetail.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.TaskListItemData;
import com.xyz.universalaccelerator.home.OnLineGameHolder;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 清单列表RecyclerView适配器
 * 创建目的：用于清单页面显示游戏列表的RecyclerView适配器，支持任务卡片和标题的混合显示
 * 功能描述：处理不同类型的列表项（TaskInfo任务卡片、DownloadEntity下载卡片、标题）、任务状态更新、操作事件回调
 */
public class ListTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ListTaskAdapter";
    /**
     * The backing list is changed in place and never reassigned, so the list handed out by
     * getItems stays the live one.
     */
    private List<TaskListItemData> items = new ArrayList<>();
    private Context context;

    /**
     * Owns the disposables container that holds each diff subscription; it is also passed to
     * OnLineGameHolder.bind.
     */
    private ListTaskPresenterImpl presenter;
    /**
     * Counts updateItems calls; a diff is applied only if no later call came after it.
     */
    private int generation;

    // 列表项事件监听器接口
    public interface ItemEventListener {
        /**
         * Called when a task card's button is tapped, with the TaskInfo that card currently shows.
         */
        void onItemAction(TaskInfo taskInfo);
        /**
         * Called when a task card's delete icon is tapped.
         */
        void onItemDelete(TaskInfo taskInfo);
    }

    /**
     * 获取列表项
     * @return 列表项列表
     */
    public List<TaskListItemData> getItems() {
        // Returns the live list rather than a copy, so its indexes match adapter positions and
        // later updateItems changes show through.
        return items;
    }

    /**
     * Null until setItemEventListener is called; taps are dropped while it is null.
     */
    private ItemEventListener listener;

    /**
     * 设置事件监听器
     * @param listener 事件监听器
     */
    void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param presenter Presenter实现
     */
    ListTaskAdapter(Context context, ListTaskPresenterImpl presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * 更新列表项
     * @param newItems 新的列表项
     */
    public void updateItems(List<TaskListItemData> newItems) {
        // Every call takes a new generation before anything else, including the empty and shrink
        // paths, so a diff still running from an earlier call is thrown away when it returns.
        final int generation = ++this.generation;
        if(newItems.isEmpty()){
            items.clear();
            notifyDataSetChanged();
            return;
        }
        // A shorter list skips diffing and is replaced all at once: with 5 rows shown and 3 new
        // ones, the list becomes those 3 and every row rebinds. Lists of equal or greater length
        // go to the diff.
        if (newItems.size() < items.size()) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
            return;
        }
        // 在后台线程计算差异，在主线程应用
        // The diff reads a copy, as the main thread may change items while it runs.
        final List<TaskListItemData> oldItems = new ArrayList<>(items);
        // The diff is computed off the main thread, and its result is delivered on the main
        // thread, where items and the adapter notifications are changed.
        presenter.disposables.add(Single.create((SingleOnSubscribe<DiffUtil.DiffResult>) emitter -> computeDiff(oldItems, newItems, emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diffResult -> {
                    // Example: two calls take generations 1 and 2 and both start diffs; if the
                    // first result arrives after call 2, 1 != 2 and it is ignored, so only call
                    // 2's result changes items.
                    if (generation == this.generation) applyDiffResult(newItems, diffResult);
                }));
    }

    /**
     * 计算差异
     * @param oldItems 旧的列表项
     * @param newItems 新的列表项
     * @param emitter SingleEmitter
     */
    private void computeDiff(List<TaskListItemData> oldItems, List<TaskListItemData> newItems, SingleEmitter<DiffUtil.DiffResult> emitter) {
        // Identity and content use the same equals test, so two items that are not equal are
        // reported as a removal plus an insertion rather than as a change in place.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        });
        emitter.onSuccess(diffResult);
    }

    /**
     * 应用差异结果
     * @param newItems 新的列表项
     * @param diffResult 差异结果
     */
    private void applyDiffResult(List<TaskListItemData> newItems, DiffUtil.DiffResult diffResult) {
        // items must hold newItems before dispatchUpdatesTo, because the notifications make
        // RecyclerView read rows at their new positions.
        items.clear();
        items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order: a non-null title wins even if other fields are set, then a
        // download entity, and anything else is a task card. The codes 0, 1 and 2 must match the
        // ones tested in onCreateViewHolder.
        TaskListItemData data = items.get(position);
        if (data.getTitle() != null) { // 标题类型
            return 0;
        } else if (data.getDownloadEntity() != null) { // 下载类型
            return 1;
        }
        return 2; // 任务类型
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only 0 and 2 are tested; any other value, which getItemViewType returns only as 1, gets
        // an OnLineGameHolder built on the same row layout as a task card.
        if (viewType == 0) {
            return new TitleHolder(LayoutInflater.from(context)
                    .inflate(R.layout.main_list_section, parent, false));
        } else if (viewType == 2){
            return new ItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.main_list_item, parent, false));
        } else {
            return new OnLineGameHolder(LayoutInflater.from(context)
                    .inflate(R.layout.main_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskListItemData data = items.get(position);
        // The OnLineGameHolder test comes first; a download row is bound through that holder's own
        // bind with this adapter's presenter, and nothing is bound when the entity is null.
        if (holder instanceof OnLineGameHolder) {
            OnLineGameHolder itemHolder = (OnLineGameHolder) holder;
            if (data.getDownloadEntity() != null) {
                itemHolder.bind(data.getDownloadEntity(), presenter,false);
            }
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // 加速卡片
            final TaskInfo taskInfo = data.getTaskInfo();
            // These defaults remain for statuses that are not listed, which leaves the status text
            // and button label empty and the button not selected.
            String status = "";
            String btnText = "";
            boolean canClick = true;
            itemHolder.tv_repack_game_name.setText(taskInfo.name + "（加速包）");
            itemHolder.iv_repack_game_icon.setImageDrawable(taskInfo.getIcon());
            // Every branch sets the progress bar's visibility because holders are recycled, and
            // without that a row could keep the bar of a task it showed earlier. Only statuses 2,
            // 32 and 4 leave canClick true.
            switch (taskInfo.taskStatus) {
                case 0:
                    status = "未知状态";
                    btnText = "重试";
                    canClick = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 1:
                    status = "任务错误";
                    btnText = "重试";
                    canClick = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 2:
                    status = "等待开始";
                    btnText = "等待处理";
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 32:
                    // The bar is shown only for the two in-progress statuses: 32 shows
                    // downLoadProcess and 4 shows taskProcess.
                    itemHolder.pb_repack_progress.setVisibility(View.VISIBLE);
                    status = "正在下载配置文件...";
                    btnText = "正在处理";
                    itemHolder.pb_repack_progress.setProgress(taskInfo.downLoadProcess);
                    break;
                case 4:
                    status = "正在一键加速...";
                    btnText = "正在处理";
                    itemHolder.pb_repack_progress.setVisibility(View.VISIBLE);
                    itemHolder.pb_repack_progress.setProgress(taskInfo.taskProcess);
                    break;
                case 8:
                    status = "加速打包完成，等待安装";
                    btnText = "安装加速";
                    canClick = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                case 16:
                    status = "已安装";
                    btnText = "启动";
                    canClick = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
                default:
                    canClick = false;
                    itemHolder.pb_repack_progress.setVisibility(View.GONE);
                    break;
            }

            itemHolder.tv_desc.setVisibility(View.GONE);
            itemHolder.tv_repack_task_info.setVisibility(View.VISIBLE);
            itemHolder.tv_repack_task_info.setText(status);
            // Status 8 alone gets blue status text; every other status resets it to the
            // description color, so a recycled row loses the blue.
            if (taskInfo.taskStatus == 8) { // 加速包完成后替换样式
                itemHolder.tv_repack_task_info.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
            } else {
                itemHolder.tv_repack_task_info.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
            }

            // The delete icon is hidden for exactly the two statuses that show progress, 32 and 4.
            if (taskInfo.taskStatus == 32 ||
                    taskInfo.taskStatus == 4) { // 处理中
                itemHolder.iv_repack_task_delete.setVisibility(View.GONE);
            } else {
                itemHolder.iv_repack_task_delete.setVisibility(View.VISIBLE);
            }
            itemHolder.tv_install_btn.setText(btnText);
            // Selected state and text color both follow canClick, giving blue text when it is true
            // and white when it is false.
            itemHolder.tv_install_btn.setSelected(canClick);
            int textColor = canClick ? ContextCompat.getColor(context, R.color.text_blue) :
                    ContextCompat.getColor(context, R.color.colorWhite);
            itemHolder.tv_install_btn.setTextColor(textColor);
            // The listeners are replaced on each bind and capture this row's TaskInfo, so a
            // recycled holder reports the task it now shows. Taps are forwarded whatever canClick
            // is, and the listener decides what to do for each status.
            itemHolder.tv_install_btn.setOnClickListener(v -> onActionClick(taskInfo, v));
            itemHolder.iv_repack_task_delete.setOnClickListener(v -> onDeleteClick(taskInfo, v));
        } else {
            // Any holder that is neither of the two kinds above is cast to TitleHolder.
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.tv_head_title.setText(data.getTitle());
        }
    }

    /**
     * Does nothing while no listener is set.
     */
    private void onActionClick(TaskInfo taskInfo, View v) {
        if (listener != null) {
            listener.onItemAction(taskInfo);
        }
    }

    private void onDeleteClick(TaskInfo taskInfo, View v) {
        if (listener != null) {
            listener.onItemDelete(taskInfo);
        }
    }

    /**
     * 标题Holder
     */
    static class TitleHolder extends RecyclerView.ViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills tv_head_title through the TitleHolder binding class.
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.tv_head_title)
        TextView tv_head_title;
    }

    /**
     * 清单项Holder
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_game_icon)
        ImageView iv_repack_game_icon;
        @BindView(R.id.tv_game_name)
        TextView tv_repack_game_name;
        @BindView(R.id.tv_size)
        TextView tv_repack_task_info;
        @BindView(R.id.tv_download_btn)
        TextView tv_install_btn;
        @BindView(R.id.iv_delete)
        ImageView iv_repack_task_delete;
        @BindView(R.id.progressbar)
        ProgressBar pb_repack_progress;

        @BindView(R.id.tv_desc)
        TextView tv_desc;

        ItemHolder(View itemView) {
            super(itemView);
            // bind must run before setMax below, because bind is what assigns pb_repack_progress.
            ButterKnife.bind(this, itemView);
            // task progress is a percentage; the shared row layout counts download progress in tenths
            pb_repack_progress.setMax(100);
        }
    }

}
