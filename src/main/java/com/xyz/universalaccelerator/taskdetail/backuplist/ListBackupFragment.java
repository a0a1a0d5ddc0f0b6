/*
 * Hosts the backup list screen and acts as the view side of the backup contract. onViewCreated
 * binds the RecyclerView to a lazily created adapter, builds the presenter, and asks it for the
 * first load. Presenter results arrive through showBackups, removeItem and showMessage. Row clicks
 * are routed back to the presenter after a confirmation dialog. EventBus messages about deleted or
 * installed packages trigger a reload. The bus registration lasts from onCreate to onDestroy.
 */
package com.xyz.universalaccelerator.taskdetail.backuplist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.universalaccelerator.R;
import com.xyz.common.util.DialogUtils;
import com.xyz.common.util.LoghubUtil;
import com.xyz.common.util.PackageUtils;
import com.xyz.universalaccelerator.data.AppInfo;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.MessageEvent;
import com.xyz.universalaccelerator.home.HomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListBackupFragment extends Fragment implements ListBackupContract.ListBackupView {
    /**
     * Set by the presenter's constructor through setPresenter, so it is the same object as
     * presenterImpl.
     */
    private ListBackupContract.ListBackupPresenter presenter;

    @BindView(R.id.rl_emty_option)
    RelativeLayout ll_emty_option;
    @BindView(R.id.rv_repacking_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_go_main)
    TextView tv_go_main;

    private ListBackupAdapter adapter;
    private ListBackupPresenterImpl presenterImpl;

    public static ListBackupFragment newInstance() {
        return new ListBackupFragment();
    }

    private void onGoMainClick(View view) {
        HomeActivity.start(getContext());
    }

    /**
     * Runs on the main thread and reloads the list only for messages whose type is "apk_delete".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OriginalApkDelete(EventBusMsg msg) {
        if (msg.getMType().equals("apk_delete")) {
            this.presenterImpl.loadBackups();
        }
    }

    @Override
    public void removeItem(int position) {
        // Removes the entry from the adapter's live list and then redraws every row. The empty
        // view appears once the last entry is gone.
        getAdapter().getAppInfos().remove(position);
        getAdapter().notifyDataSetChanged();
        if (getAdapter().getAppInfos().size() == 0) {
            this.ll_emty_option.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(ListBackupContract.ListBackupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty result shows the empty view and also posts a "no_backup" message to other bus
     * subscribers.
     */
    @Override
    public void showBackups(List<AppInfo> backups) {
        getAdapter().setAppInfos(backups);
        if (backups.size() > 0) {
            this.ll_emty_option.setVisibility(View.GONE);
        } else {
            this.ll_emty_option.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new EventBusMsg("no_backup"));
        }
    }

    /**
     * Creates the adapter once, wiring its row callbacks. The same instance is reused by the
     * RecyclerView and by removeItem.
     */
    public ListBackupAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new ListBackupAdapter(getContext());
            this.adapter.setItemEventListener(new ListBackupAdapter.ItemEventListener() {

                private void uninstallAccelerated(int position) {
                    startActivity(PackageUtils.createUninstallIntent(requireContext(), adapter.getItem(position).packageName));
                }


                @Override
                public void onInstall(int position) {
                    // If the package is currently installed, the user is asked to confirm, and an
                    // uninstall screen is started for it. Otherwise the backup package is
                    // installed and the install is logged.
                    if (PackageUtils.isPackageInstalled(adapter.getItem(position).packageName)) {
                        DialogUtils.showDialog(requireContext(), "温馨提示", "需要卸载已安装的加速版，才可以安装原始版", "确定", "取消", () -> uninstallAccelerated(position), null);
                    } else {
                        final AppInfo appInfo = adapter.getItem(position);
                        presenter.installApp(position, appInfo);
                        LoghubUtil.logBackup(appInfo.name.toString(), appInfo.packageName);
                    }
                }

                private void confirmDelete(int position) {
                    presenter.deleteBackup(position, adapter.getItem(position));
                }

                @Override
                public void onDelete(int position) {
                    // Deletion happens only if the user confirms the dialog; cancelling does
                    // nothing.
                    DialogUtils.showDialog(requireContext(), "提示", "确定删除《" + adapter.getItem(position).name + "》的原始安装包吗？", "确定", "取消", () -> confirmDelete(position), null);
                }
            });
        }
        return this.adapter;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repackaging, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions before leaving the bus, so no pending load or task
        // update reaches this fragment afterwards.
        this.presenter.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any MessageEvent, whatever its content, causes a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(MessageEvent event) {
        this.presenterImpl.loadBackups();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mRecyclerView.setAdapter(getAdapter());
        // Turns off the cross-fade RecyclerView plays when a row is rebound after a change.
        SimpleItemAnimator animator = (SimpleItemAnimator) this.mRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        this.tv_go_main.setOnClickListener(v -> onGoMainClick(v));
        // Constructing the presenter calls setPresenter, which is why this.presenter is non-null
        // when loadBackups runs two lines below. initialize starts listening for finished repack
        // tasks.
        this.presenterImpl = new ListBackupPresenterImpl(this, getContext());
        this.presenterImpl.initialize();
        this.presenter.loadBackups();
    }
}
