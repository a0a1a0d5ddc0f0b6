/*
 * Feeds a RecyclerView with a mixed home list of section headers, banner carousels, locally
 * installed apps and online apps, choosing a holder type from which part of each GameListItemData
 * is set. setItems replaces the list either at once or through a DiffUtil diff computed on a
 * computation thread and applied back on the main thread, with a generation counter that discards
 * stale diffs. For local apps, onBindViewHolder derives a button state from the app's flags and
 * any stored repack task. The button's click hands that state to EntryHolder.performAction, which
 * launches the app, queues a repack task through the presenter, or opens the task list.
 */
package com.xyz.universalaccelerator.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.xyz.common.GlideApp;
import com.xyz.common.util.LoghubUtil;
import com.xyz.universalaccelerator.data.AppInfo;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.data.GameListItemData;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.taskdetail.ListTaskActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ListAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    public static int sDefaultType = 1;
    public static int sCount = 0;
    /**
     * These are the four view-type codes returned by getItemViewType and switched on in
     * onCreateViewHolder; any code other than 1, 2 or 3 gets a section header.
     */
    private final int TYPE_SECTION = 0;  //分割项,即section
    private final int TYPE_LOCAL_APP = 1;   //正文项,即每一项显示
    private final int TYPE_ONLINE_APP = 2;   //正文项,即每一项显示
    private final int TYPE_BANNER = 3;   //轮播项
    private Context context;

    //0 为 Section，1表示游戏，2表示大家经常玩  3表示轮播
    private List<GameListItemData> items = new ArrayList<>();
    /**
     * Supplies the disposable container for diff subscriptions and the launch and repack actions
     * that EntryHolder uses.
     */
    private HomePresenterImpl presenter;
    /**
     * Counts setItems calls; a diff is applied only if no later call came after it.
     */
    private int generation;

    ListAppsAdapter(Context context, HomePresenterImpl presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Picks the largest of GB, MB and KB whose binary threshold the size reaches and formats the
     * quotient with one decimal place, using the default locale's decimal separator. For example,
     * 1536 gives 1.5KB and 500 gives 500B; zero and negative sizes both print 0B.
     */
    private String formatSize(long size) {
        StringBuilder resultBuffer = new StringBuilder();
        String sizeStr;
        DecimalFormat df = new DecimalFormat("###.0");
        if (size >= 1073741824) {
            resultBuffer.append(df.format(((double) size) / 1073741824));
            sizeStr = "GB";
        } else if (size >= 1048576) {
            resultBuffer.append(df.format(((double) size) / 1048576));
            sizeStr = "MB";
        } else if (size >= 1024) {
            resultBuffer.append(df.format(((double) size) / 1024));
            sizeStr = "KB";
        } else if (size <= 0) {
            resultBuffer.append("0");
            sizeStr = "B";
        } else {
            resultBuffer.append((int) size);
            sizeStr = "B";
        }

        resultBuffer.append(sizeStr);
        return resultBuffer.toString();
    }

    private static void onTaskButtonClick(EntryHolder holder, int currentStatus, AppInfo appInfo, View view) {
        holder.performAction(currentStatus, appInfo);
    }

    /**
     * Swaps the contents first and dispatches afterwards, so that RecyclerView already sees the
     * new list when it asks for positions during the dispatch; this must run on the main thread.
     */
    private void applyDiffResult(List newItems, DiffUtil.DiffResult diffResult) throws Exception {
        items.clear();
        items.addAll(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Compares the current list against newItems on the calling thread and hands the result to the
     * emitter. Both callbacks use equals, so an item whose equals result changes is reported as a
     * removal plus an insertion rather than an in-place change.
     */
    private void computeDiff(List newItems, SingleEmitter emitter) throws Exception {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        });
        emitter.onSuccess(diffResult);
    }

    public List<GameListItemData> getItems() {
        return items;
    }

    public void setItems(List<GameListItemData> items) {
        // Every branch bumps the counter, so a diff still pending from an earlier growing call is
        // dropped even when a later call takes a direct path. For example, after call 1 (diffed)
        // and then call 2 (shrinking), generation is 2, and call 1's result is ignored when it
        // arrives.
        final int generation = ++this.generation;
        if (items.isEmpty()) {
            this.items.clear();
            notifyDataSetChanged();

        } else if (items.size() < this.items.size()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } else {
            // 在后台计算差异，回到主线程再刷新列表
            presenter.disposables.add(Single.create((SingleOnSubscribe<Object>) emitter -> computeDiff(items, emitter)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                // Runs on the main thread and applies the new list only if no other setItems call
                // came after this one; otherwise the result is dropped. The subscription is added
                // to the presenter's disposables.
                if (generation == this.generation) applyDiffResult(items, (DiffUtil.DiffResult) result);
            }));
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order, so an item carrying both an online and a local app is
        // shown as online, and an item with none of the three parts becomes a section header.
        GameListItemData item = items.get(position);
        if (item.getOnLineApp() != null) {
            return TYPE_ONLINE_APP;
        } else if (item.getLocalApp() != null) {
            return TYPE_LOCAL_APP;
        } else if (item.getBanner() != null) {
            return TYPE_BANNER;
        } else {
            return TYPE_SECTION;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameListItemData item = items.get(position);
        // Holder classes come from onCreateViewHolder by view type, so each instanceof branch
        // matches one type code, and the final else relies on every remaining holder being a
        // SectionHolder.
        if (holder instanceof EntryHolder) {

            EntryHolder entryHolder = (EntryHolder) holder;

            TextView tv_task_btn = entryHolder.tv_task_btn;

            // ACTION_DOWNLOAD is only the starting state; the branches below overwrite it.
            int currentStatus = EntryHolder.ACTION_DOWNLOAD;

            AppInfo localApp = item.getLocalApp();
            // Returns before any view is touched when the item has no local app.
            if (localApp == null) {
                return;
            }

            GlideApp.with(context).load(localApp.icon).circleCrop().into(entryHolder.iv_game_icon);
            entryHolder.tv_game_name.setText(localApp.name);

            entryHolder.tv_size.setText(formatSize(localApp.fileSize));

            // The description follows a priority order: unsupported wins over supported, which
            // wins over signed or injected; only an app with none of these flags reads as unknown.
            if (localApp.isUnsupported) {
                entryHolder.tv_desc.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                entryHolder.tv_desc.setText("暂不支持加速");
            } else if (localApp.isSupported) {
                entryHolder.tv_desc.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                entryHolder.tv_desc.setText("经测试可加速");
            } else if (localApp.isSignedByHalo || localApp.isInjected) {
                entryHolder.tv_desc.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                entryHolder.tv_desc.setText("已是加速版");
            } else {
                entryHolder.tv_desc.setTextColor(ContextCompat.getColor(context, R.color.text_content));
                entryHolder.tv_desc.setText("未知可否加速");
            }

            // Apps that are already accelerated or are unsupported skip the task lookup and get a
            // launch button.
            if (localApp.isInjected || localApp.isUnsupported || localApp.isSignedByHalo) {
                // 已是加速版或不支持加速的，直接启动
                tv_task_btn.setBackgroundResource(R.drawable.shape_border_blue);
                tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                tv_task_btn.setText("启动");
                currentStatus = EntryHolder.ACTION_RUN_APP;
            } else {
                // Otherwise the stored repack task for the package name decides the button; with
                // no task, the app can be queued for acceleration.
                TaskInfo taskInfo = TasksLocalDataSource.getInstance().getTask(localApp.packageName);
                if (taskInfo == null) {
                    // 任务不存在
                    tv_task_btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                    tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_white));
                    tv_task_btn.setText("一键加速");
                    currentStatus = EntryHolder.ACTION_DOWNLOAD;
                } else {
                    // 任务存在
                    currentStatus = taskInfo.taskStatus;
                    switch (taskInfo.taskStatus) {
                        case EntryHolder.ACTION_INSTALL:
                            tv_task_btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                            tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_white));
                            tv_task_btn.setText("安装加速");
                            break;
                        case EntryHolder.ACTION_RETRY:
                            tv_task_btn.setBackgroundResource(R.drawable.game_item_btn_downloading_style);
                            tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                            tv_task_btn.setText("重试");
                            break;
                        case EntryHolder.ACTION_DOWNLOAD:
                            tv_task_btn.setBackgroundResource(R.drawable.game_item_btn_download_style);
                            tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_white));
                            tv_task_btn.setText("一键加速");
                            break;
                        case EntryHolder.ACTION_GO_DOWNLOAD:
                        case EntryHolder.ACTION_LISTENING_TASK_DETAIL:
                            tv_task_btn.setBackgroundResource(R.drawable.game_item_btn_downloading_style);
                            tv_task_btn.setTextColor(context.getResources().getColor(R.color.text_blue));
                            tv_task_btn.setText("处理中");
                            break;
                        // Statuses not listed, for instance ACTION_FAILURE_RETRY, leave the
                        // button's look unchanged, while the click below still carries that
                        // status.
                        default:
                            break;
                    }
                }
            }
            // The lambda needs a final copy of the status. Setting the listener on every bind
            // replaces the one a recycled holder had for a previous app.
            int finalCurrentStatus = currentStatus;
            tv_task_btn.setOnClickListener(view -> onTaskButtonClick(entryHolder, finalCurrentStatus, localApp, view));

        } else if (holder instanceof OnLineGameHolder) {
            OnLineGameHolder onLineGameHolder = (OnLineGameHolder) holder;
            final DownloadEntity onLineApp = item.getOnLineApp();
            if (onLineApp != null) {
                // OnLineGameHolder does its own binding with the presenter.
                onLineGameHolder.bind(onLineApp, presenter, true);
            }
        } else if (holder instanceof ViewPagerHolder) {
            ((ViewPagerHolder) holder).setBanners(item.getBanner());
        } else {
            SectionHolder sectionHolder = (SectionHolder) holder;
            sectionHolder.tv_head_title.setText(item.getTitle());

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Local and online apps inflate the same row layout but get different holders;
        // TYPE_SECTION and any unknown type fall to the default.
        switch (viewType) {
            //我的应用
            case TYPE_LOCAL_APP:
                return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false));
            //大家都在玩
            case TYPE_ONLINE_APP:
                return new OnLineGameHolder(LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false));
            //这里是轮播控件
            case TYPE_BANNER:
                return new ViewPagerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner_viewpager, parent, false));
            //这里的head控件
            default:
                return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.main_list_section, parent, false));
        }
    }

    /**
     * The class is not static, so performAction can reach the adapter's context and presenter. The
     * ACTION_ codes serve both as the button states set in onBindViewHolder and as the task status
     * values compared there.
     */
    class EntryHolder extends RecyclerView.ViewHolder {

        static final int ACTION_DOWNLOAD = 0;
        static final int ACTION_RETRY = 1;
        static final int ACTION_GO_DOWNLOAD = 2;
        static final int ACTION_LISTENING_TASK_DETAIL = 4;
        static final int ACTION_INSTALL = 8;
        static final int ACTION_RUN_APP = 16;
        static final int ACTION_FAILURE_RETRY = 32;



        @BindView(R.id.iv_game_icon)
        ImageView iv_game_icon;

        @BindView(R.id.tv_game_name)
        TextView tv_game_name;

        @BindView(R.id.tv_size)
        TextView tv_size;

        @BindView(R.id.tv_desc)
        TextView tv_desc;

        @BindView(R.id.tv_download_btn)
        TextView tv_task_btn;


        EntryHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        /**
         * 从对应的下载状态的对应的按钮的文字和底色图片确认要执行的操作
         *
         * @param currentStatus 当前的按钮的状态
         * @param appInfo       哪个APP
         */
        private void performAction(int currentStatus, final AppInfo appInfo) {
            // Every task-related state (retry, in progress, install or failed retry) opens the
            // task list screen; only run and download act on the app itself.
            switch (currentStatus) {
                case ACTION_RETRY:
                case ACTION_GO_DOWNLOAD:

                    ListTaskActivity.start(context);
                    break;
                case ACTION_LISTENING_TASK_DETAIL:
                case ACTION_INSTALL:
                case ACTION_FAILURE_RETRY:
                    ListTaskActivity.start(context);
                    break;
                case ACTION_RUN_APP:
                    presenter.launchApp(appInfo);
                    break;
                case ACTION_DOWNLOAD:

                    presenter.addRepackTask(appInfo);
                    // Each one-key request is logged with the app's name and package name after
                    // the task is queued.
                    LoghubUtil.logEvent("one_key_acceleration", appInfo.name.toString(), appInfo.packageName);
                    break;
                default:
            }
        }
    }

    /**
     * The class is static because it needs nothing from the adapter; only the title view is bound.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_head_title)
        TextView tv_head_title;

        SectionHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
