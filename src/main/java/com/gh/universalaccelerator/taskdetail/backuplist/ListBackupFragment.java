/*
 * Lists the backed-up original APKs, shows an empty-state panel when there are none, and passes
 * row taps to the presenter after a confirm dialog where one is needed. onViewCreated sets up the
 * RecyclerView with the adapter, which is built on first use, and then creates
 * ListBackupPresenterImpl. That constructor calls setPresenter back on this fragment, so presenter
 * is only non-null from that point on. The list reloads at startup, on an EventBus "apk_delete"
 * message, on any MessageEvent, and whenever the presenter sees a repack task finish. The EventBus
 * registration made in onCreate is undone in onDestroy, which also clears the presenter's
 * subscriptions.
 */
package com.gh.universalaccelerator.taskdetail.backuplist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gh.common.util.DialogUtils;
import com.gh.common.util.LoghubUtil;
import com.gh.common.util.PackageUtils;
import com.gh.universalaccelerator.R;
import com.gh.universalaccelerator.data.AppInfo;
import com.gh.universalaccelerator.data.EventBusMsg;
import com.gh.universalaccelerator.data.MessageEvent;
import com.gh.universalaccelerator.home.HomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListBackupFragment extends Fragment implements ListBackupContract.ListBackupView{

    @BindView(R.id.rv_repacking_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_emty_option)
    RelativeLayout ll_emty_option;
    @BindView(R.id.tv_go_main)
    TextView tv_go_main;
    private ListBackupPresenterImpl presenterImpl;
    /**
     * Holds the same object as presenterImpl, but it is set through setPresenter rather than
     * assigned here.
     */
    private ListBackupContract.ListBackupPresenter presenter;
    private ListBackupAdapter adapter;

    public static ListBackupFragment newInstance(){
        return new ListBackupFragment();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void OriginalApkDelete(EventBusMsg mess) {
        // Only "apk_delete" messages trigger a reload; every other type is ignored.
        if (mess.getMType().equals("apk_delete")) {
            presenterImpl.loadBackupList();
        }
    }

    @Override
    public void removeItem(int position) {
        // Removes the entry from the adapter's live list and redraws every row, so the click
        // lambdas capture fresh positions.
        getAdapter().getItems().remove(position);
        getAdapter().notifyDataSetChanged();
        if (getAdapter().getItems().size()==0){
            ll_emty_option.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(ListBackupContract.ListBackupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public void showBackupList(List<AppInfo> appInfoList) {
        getAdapter().setItems(appInfoList);
        if (appInfoList.size()>0){
            ll_emty_option.setVisibility(View.GONE);
        }else {
            // With nothing to show, the empty panel appears and a "no_backup" message tells other
            // subscribers that no backups remain.
            ll_emty_option.setVisibility(View.VISIBLE);
            //没有原包以后
            EventBus.getDefault().post(new EventBusMsg("no_backup"));
        }
    }

    public ListBackupAdapter getAdapter() {
        // Built once on first call and shared by onViewCreated and the view callbacks. The context
        // it captures is the one at that first call.
        if (adapter==null){
            adapter = new ListBackupAdapter(getContext());
            adapter.setItemEventListener(new ListBackupAdapter.ItemEventListener() {
                @Override
                public void onInstallClick(int position) {
                    // An installed app with the same package name blocks the install. The dialog
                    // only offers to start the system uninstall and then returns, so the user taps
                    // install again after uninstalling.
                    if (PackageUtils.isAppInstalled(adapter.getItem(position).packageName)){
                        DialogUtils.showAlertDialog(requireContext(), "温馨提示","需要卸载已安装的加速版，才可以安装原始版" , "确定", "取消", () -> {
                            startActivity(PackageUtils.getUninstallIntent(requireContext(),adapter.getItem(position).packageName));
                        }, null);
                        return;
                    }
                    AppInfo appInfo = adapter.getItem(position);
                    // Installing goes through the presenter, and the install is then logged with
                    // the app's name and package.
                    presenter.installApp(position, appInfo);
                    LoghubUtil.logOriginalApkInstall(appInfo.name.toString(), appInfo.packageName);
                }

                @Override
                public void onDeleteClick(int position) {
                    // The file is deleted only after the user confirms. The entry is looked up
                    // again by its position when the confirm button runs.
                    DialogUtils.showAlertDialog(requireContext(), "提示", "确定删除《" + adapter.getItem(position).name +"》的原始安装包吗？", "确定", "取消", () -> {
                        presenter.deleteBackup(position,adapter.getItem(position));
                    }, null);
                }
            });
        }
        return adapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent given, the root's layout_* attributes are not applied against the
        // container.
        View root = inflater.inflate(R.layout.fragment_repackaging,null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the subscriptions here keeps load and repack callbacks from reaching this
        // fragment after it is destroyed.
        presenter.dispose();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onInstallEvent(MessageEvent messageEvent) {
        // Any MessageEvent reloads the list, whatever it contains.
        presenterImpl.loadBackupList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAdapter());
        //去除change动画
        SimpleItemAnimator itemAnimator= (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // The cast relies on the default animator being a SimpleItemAnimator, and the null check
        // covers a list whose animator was removed.
        if (itemAnimator!=null) itemAnimator.setSupportsChangeAnimations(false);
        tv_go_main.setOnClickListener(v -> HomeActivity.launch(getContext()));


        // Must come before the loadBackupList call below, because this constructor is what sets
        // presenter through setPresenter. start subscribes to repack completion.
        presenterImpl = new ListBackupPresenterImpl(this,getContext());
        presenterImpl.start();
        presenter.loadBackupList();


    }
}
