/*
 * Drives the home screen. It loads the installed apps, sorts them into display groups by
 * signature, injection state and the saved blacklist and whitelist, and hands the result to the
 * view. Repack requests are saved as tasks, queued, and passed one at a time to RepackService,
 * whose task updates refresh the matching app rows. start() subscribes to those updates and, until
 * the saved-task read completes, also reads saved tasks after a delay and fetches upgrade info and
 * settings. Rx subscriptions made through the observers here are added to one CompositeDisposable,
 * which release() clears.
 */
package com.xyz.universalaccelerator.home;

import android.annotation.SuppressLint;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.xyz.common.AppExecutor;
import com.xyz.common.RetrofitManager;
import com.xyz.common.util.PackageUtils;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.PathDefine;
import com.xyz.universalaccelerator.abs.BasePresenter;
import com.xyz.universalaccelerator.data.DownloadEntity;
import com.xyz.universalaccelerator.data.AppInfo;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.AppDataSource;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;
import com.xyz.universalaccelerator.download.DownloadHelper;
import com.xyz.universalaccelerator.entity.Setting;
import com.xyz.universalaccelerator.entity.Upgrade;
import com.xyz.universalaccelerator.task.RepackService;
import com.xyz.universalaccelerator.task.RepackTaskImpl;
import com.xyz.universalaccelerator.util.SettingHelper;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class HomePresenterImpl implements HomeContract.HomePresenter, BasePresenter {
    private HomeContract.HomeView view;

    /**
     * release() calls clear, which disposes the held subscriptions but leaves the container usable
     * for later subscriptions.
     */
    public CompositeDisposable disposables;
    /**
     * Holds the latest upgrade response. It is set on the main thread, as LiveData.setValue
     * requires.
     */
    public MutableLiveData<Upgrade> upgrade = new MutableLiveData<>();
    /**
     * A PriorityQueue hands tasks out in RepackTaskImpl's natural order, not insertion order, so
     * that class must be Comparable.
     */
    private Queue<RepackTaskImpl> taskQueue = new PriorityQueue<>();
    private Context context;
    /**
     * Becomes true only when the saved-task stream completes; until then every start() repeats the
     * delayed task read and both network requests.
     */
    private boolean loaded;
    /**
     * 重打包任务空闲
     */
    private Boolean taskIdle = true;

    public HomePresenterImpl(HomeContract.HomeView view, Context context) {
        this.view = view;
        this.view.setPresenter(this);
        disposables = new CompositeDisposable();
        this.context = context;
    }

    /**
     * Returns the apps in group order: whitelisted, others, signature-matched, injected, then
     * blacklisted. Each app lands in at most one group. The flags set here are written onto the
     * same AppInfo objects the adapter later reads.
     */
    private List<AppInfo> filterApps(List<AppInfo> apps) {
        ArrayList<AppInfo> result = new ArrayList<>();
        ArrayList<AppInfo> enableAccelerations = new ArrayList<>();
        ArrayList<AppInfo> unabledAccelerations = new ArrayList<>();
        ArrayList<AppInfo> consistencys = new ArrayList<>();
        ArrayList<AppInfo> haloExisted = new ArrayList<>();
        ArrayList<AppInfo> others = new ArrayList<>();
        // Either list may be null, and a null list skips its check entirely.
        ArrayList<Setting.PackageBlacklistItem> blacklist = SettingHelper.getSetting().getPackageBlacklist();
        ArrayList<Setting.PackageWhitelistItem> whitelist = SettingHelper.getSetting().getPackageWhitelist();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            /* 官方签名包：不含 assets/gh_load.apk 的标记为已是加速版，否则直接归入其他应用
               非官方签名包：已注入的单独归类，其余按黑白名单判断
             */
            if (PackageUtils.isSignatureMatching(App.getApp(), app.packageName)) {
                if (!isHaloSigned(new File(app.packagePath))) {
                    app.isSignedByHalo = true;
                    consistencys.add(app);
                    continue;
                }
            } else {
                if (app.isInjected) {
                    haloExisted.add(app);
                    continue;
                }

                //标识是否应用在黒白名单中
                boolean forcefullyAccleration = false;
                boolean forcefullyUnaccleration = false;
                //一般应用

                if (blacklist != null) {
                    // Rule whole needs an exact package match and prefix needs a startsWith match.
                    // Any other rule value, null included, needs an endsWith match. The first
                    // matching item ends the loop.
                    for (Setting.PackageBlacklistItem item : blacklist) {
                        boolean isMatch = false;
                        String rule = item.getRule();
                        if ("whole".equals(rule)) {
                            if (app.packageName.equals(item.getPackageName())) {
                                isMatch = true;
                            }
                        } else if ("prefix".equals(rule)) {
                            if (app.packageName.startsWith(item.getPackageName())) {
                                isMatch = true;
                            }

                        } else {
                            if (app.packageName.endsWith(item.getPackageName())) {
                                isMatch = true;
                            }
                        }
                        if (isMatch) {
                            forcefullyUnaccleration = true;
                            break;
                        }
                    }

                    if (forcefullyUnaccleration) {
                        app.isUnsupported = true;
                        unabledAccelerations.add(app);
                    }
                    // An app flagged unsupported, whether by the blacklist or before this call,
                    // can only escape through a whitelist item with rule whole. For example,
                    // blacklist prefix com.foo plus whitelist whole com.foo.bar moves com.foo.bar
                    // into the whitelisted group as supported, while com.foo.baz stays
                    // blacklisted.
                    if (app.isUnsupported) {
                        if (whitelist != null) {
                            for (Setting.PackageWhitelistItem item : whitelist) {
                                boolean isMatch = false;
                                String rule = item.getRule();
                                if ("whole".equals(rule)) {
                                    if (app.packageName.equals(item.getPackageName())) {
                                        isMatch = true;
                                    }
                                }
                                if (isMatch) {
                                    app.isUnsupported = false;
                                    app.isSupported = true;
                                    enableAccelerations.add(app);
                                    unabledAccelerations.remove(app);
                                    break;
                                }
                            }
                        }
                        // This continue runs whether or not the whitelist matched, so an
                        // unsupported app never reaches the broader whitelist rules below.
                        continue;
                    }
                }
                // This pass uses the same three rule kinds as the blacklist, and any match marks
                // the app supported.
                if (whitelist != null) {
                    for (Setting.PackageWhitelistItem item : whitelist) {
                        boolean isMatch = false;
                        String rule = item.getRule();
                        if ("whole".equals(rule)) {
                            if (app.packageName.equals(item.getPackageName())) {
                                isMatch = true;
                            }
                        } else if ("prefix".equals(rule)) {
                            if (app.packageName.startsWith(item.getPackageName())) {
                                isMatch = true;
                            }
                        } else {
                            if (app.packageName.endsWith(item.getPackageName())) {
                                isMatch = true;
                            }
                        }
                        if (isMatch) {
                            forcefullyAccleration = true;
                            break;
                        }
                    }
                    if (forcefullyAccleration) {
                        app.isSupported = true;
                        enableAccelerations.add(app);
                        continue;
                    }
                }
                // Apps that already carry isSupported or isUnsupported from earlier are not added
                // to others.
                if (app.isSupported || app.isUnsupported) {
                    continue;
                }
            }
            others.add(app);
        }

        result.addAll(enableAccelerations);
        result.addAll(others);
        result.addAll(consistencys);
        result.addAll(haloExisted);
        result.addAll(unabledAccelerations);
        return result;
    }

    /**
     * 判断 APK 中是否包含 assets/gh_load.apk
     */
    private boolean isHaloSigned(File originalApk) {
        // A missing file or any IOException counts as not containing the asset, and
        // try-with-resources closes the JarFile on every path.
        if (originalApk.exists()) {
            try (JarFile jar = new JarFile(originalApk.getAbsoluteFile())) {
                JarEntry entry = jar.getJarEntry("assets/gh_load.apk");
                if (entry != null) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showCachedApp(String pkg) {
        // Re-reads the cached AppInfo so the row shows its latest state; nothing happens if the
        // cache has no entry for the package.
        AppInfo app = AppDataSource.getInstance().getCacheAppInfoWithPackageName(pkg);
        if (app != null) {
            view.refreshApp(app);
        }
    }

    /**
     * Status 2 is one of the values the list adapter shows as in progress, so a new task's row
     * switches to that label at once. For package p, injectedPath is p.apk inside
     * PathDefine.getInjectedApkFile(p), and backupPath is p.apk inside the backup directory. The
     * app's name must be non-null.
     */
    private TaskInfo createTaskInfo(AppInfo app) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.name = app.name.toString();
        taskInfo.packageName = app.packageName;
        taskInfo.injectedPath = new File(PathDefine.getInjectedApkFile(taskInfo.packageName), taskInfo.packageName + ".apk").getAbsolutePath();
        taskInfo.backupPath = new File(PathDefine.getBackupApkDir(), taskInfo.packageName + ".apk").getAbsolutePath();
        taskInfo.taskStatus = 2;
        taskInfo.taskTime = System.currentTimeMillis();
        taskInfo.taskType = 0;
        taskInfo.taskProcess = 0;
        taskInfo.setIcon((app.icon));
        return taskInfo;
    }

    private void showApp(AppInfo app) {
        view.refreshApp(app);
    }

    /**
     * Each emitted TaskInfo refreshes that package's row from the app cache. Each call adds a new
     * subscription, and the service is started only after the observer is attached.
     */
    private void subscribeTaskUpdates() {
        RepackService.getInstance()
                .getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TaskInfo value) {
                        handleTaskInfo(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("onError==>" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }


                    private void handleTaskInfo(TaskInfo taskInfo) {
                        showCachedApp(taskInfo.packageName);
                    }
                });


        RepackService.getInstance().start();
    }

    @Override
    public void loadApps() {
        view.showLoading();
        // A load reflects the apps installed now, not the first scan.
        AppDataSource.getInstance().invalidate();
        // Only the first emission is used; an empty stream becomes an error through firstOrError,
        // and onError then shows the load error.
        AppDataSource.getInstance()
                .getInstalledApps()
                .firstOrError()
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AppInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<AppInfo> appInfos) {
                        handleAppList(appInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("onError==>" + e.getMessage());
                        e.printStackTrace();
                        view.showLoadError(e);
                    }

                    private void handleAppList(List<AppInfo> apps) {
                        // filterApps may open APK files, so it runs on the single-thread executor,
                        // and only the view calls are posted back to the main thread.
                        AppExecutor.getSingleThreadExecutor().execute(() -> {
                            List<AppInfo> filteredApps = filterApps(apps);

                            AppExecutor.getMainThreadExecutor().execute(() -> {
                                view.showAppList(filteredApps);
                                view.hideLoading();
                            });
                        });
                    }
                });
    }

    @Override
    public void addRepackTask(AppInfo appInfo) {
        // The task is saved before the row refresh, so the adapter's task lookup already finds it
        // and getSize counts it for the red point.
        TaskInfo taskinfo = createTaskInfo(appInfo);

        TasksLocalDataSource.getInstance().saveTask(taskinfo);
        RepackTaskImpl task = new RepackTaskImpl(taskinfo);

        taskQueue.add(task);

        showApp(appInfo);
        view.updateRedPoint(TasksLocalDataSource.getInstance().getSize());

        // A task is started right away only when the presenter is idle; otherwise it waits in the
        // queue for a later startNextTask call.
        if (this.taskIdle) {
            startNextTask();
        }
    }

    public void onTaskFinished(TaskInfo task) {
        // Only status 8 triggers cleanup: the task record is removed and, if that succeeded, the
        // whole directory holding the injected APK is deleted.
        if (task.taskStatus == 8) {
            boolean result = TasksLocalDataSource.getInstance().removeTask(task.packageName);
            if (result) {
                FileUtils.delete(new File(task.injectedPath).getParent());
            }
        }
    }

    public void updateTaskPackage(String pkg) {
        TasksLocalDataSource.getInstance().updateTaskWithSpecificPackage(pkg);
    }

    @Override
    public void release() {
        disposables.clear();
    }

    @Override
    public void launchApp(AppInfo app) {
        AppUtils.launchApp(app.packageName);
    }

    @Override
    public void startDownload(DownloadEntity entity) {
        DownloadHelper.INSTANCE.download(entity.getApk());
    }

    @Override
    public void removeDownload(String id) {
        DownloadHelper.INSTANCE.cancel(id);
    }

    @SuppressLint("CheckResult")
    @Override
    public void start() {
        subscribeTaskUpdates();

        // The saved-task read is posted to the main thread 800 ms later, and loaded stays false
        // until that stream completes.
        if (!loaded) {
            AppExecutor.getMainThreadExecutor()
                    .postDelayed(() -> TasksLocalDataSource.getInstance()
                            .getTaskInfos()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<List<TaskInfo>>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                    view.showLoading();
                                }

                                @Override
                                public void onNext(List<TaskInfo> value) {
                                    handleTaskList(value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    view.showLoadError(e);
                                }

                                @Override
                                public void onComplete() {
                                    view.hideLoading();
                                    loaded = true;
                                }

                                private void handleTaskList(List<TaskInfo> taskInfos) {
                                    // An empty task list leaves the red point as it was rather
                                    // than setting it to zero.
                                    if (taskInfos.size() != 0) {
                                        view.updateRedPoint(taskInfos.size());
                                    }
                                    view.hideLoading();
                                }

                            }), 800L);


            // The version sent is the installed app's version.
            RetrofitManager.getInstance(App.getApp()).getApiService().getUpgrade(App.version)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(upgrade -> this.upgrade.setValue(upgrade), Throwable::printStackTrace);
            // The saved setting decides the tags, the banner row and the recommended games.
            RetrofitManager.getInstance(App.getApp()).getApiService().getSetting()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(setting -> {
                        // The setting is saved before the list reloads, because filterApps reads
                        // the blacklist and whitelist through SettingHelper.
                        SettingHelper.saveSetting(setting);
                        loadApps();
                    }, Throwable::printStackTrace);
        }

        // Runs on every start, loaded or not, using whatever setting is already saved, so a first
        // start that receives settings loads the list twice.
        loadApps();
    }

    void startNextTask() {
        // poll returns null on an empty queue, and that is the only path that sets the presenter
        // idle again.
        RepackTaskImpl task = taskQueue.poll();

        if (task != null) {
            taskIdle = false;
            RepackService.getInstance().addTask(task);
        } else {
            taskIdle = true;
        }
    }

    public boolean openQq() {
        Intent intent = new Intent();
        // The intent carries only a data URI with no explicit target, so it depends on an
        // installed app that handles this scheme.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        // If startActivity throws for any reason, the method shows a toast and returns false;
        // success returns true.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.showShort("未安装手机QQ或安装的版本不支持");
            return false;
        }
    }
}
