/*
 * Runs queued repack tasks in the background and publishes their TaskInfo updates as one shared
 * stream. Tasks added with addTask wait in a priority queue ordered by their compareTo. After
 * start() connects the published observable, a loop on an io thread takes each task and passes it
 * to downloadAndRepack. That method looks up the shell zip for the package, reuses or downloads
 * it, checks its MD5, then runs the task on a single-thread executor. Status changes are emitted
 * to subscribers of getObservable, and download and MD5 failures go through markFailed.
 */
package com.xyz.universalaccelerator.task;

import android.os.Environment;

import com.blankj.utilcode.util.ToastUtils;
import com.xyz.common.RetrofitManager;
import com.xyz.common.UpdateHelper;
import com.blankj.utilcode.util.FileUtils;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.data.NbZipEntity;
import com.xyz.universalaccelerator.data.TaskInfo;
import com.xyz.universalaccelerator.data.source.TasksLocalDataSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

public class RepackService {
    /**
     * Shell zips live here as <md5>.zip, so a file already present for a given MD5 is reused
     * instead of downloaded again, though it is still re-verified first.
     */
    private final String repackDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UniversalAccelerator/nb_zip/";

    /**
     * A single thread, so progress updates, MD5 checks and task runs submitted below happen one at
     * a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Ordered by ITask.compareTo; for RepackTaskImpl this means the task with the smallest
     * taskTime is taken first.
     */
    private BlockingQueue<ITask> taskQueue = new PriorityBlockingQueue<>();
    /**
     * Reassigned by the loop in createTaskObservable each time it takes a task.
     */
    private ITask currentTask;

    /**
     * Checked by the loop before each take(); start() sets it before connecting, and if it were
     * false the loop would end at once and complete the stream.
     */
    private boolean running;
    /**
     * Non-null after the first start(), which makes any later start() call do nothing.
     */
    private Disposable disposable;
    /**
     * Published once in the constructor, so all subscribers share one task loop; nothing runs
     * until start() connects it.
     */
    private ConnectableObservable<TaskInfo> observable;

    private RepackService() {
        initObservable();
    }

    private static RepackService instance;

    /**
     * Creates the instance on first call; every later call returns that same object.
     */
    public static RepackService getInstance() {
        if (instance == null) {
            instance = new RepackService();
        }
        return instance;
    }

    /**
     * Looks up the shell zip for the package. It downloads the zip unless a file named by its MD5
     * already exists, checks the MD5, then runs the task that was current at the call on the
     * single-thread executor.
     */
    private void downloadAndRepack(TaskInfo taskInfo, ObservableEmitter<TaskInfo> emitter) {
        final ITask task = currentTask;
        RetrofitManager.getInstance(App.getContext()).getApiService()
                .getResourceUrl(taskInfo.packageName)
                .subscribe(new SingleObserver<NbZipEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NbZipEntity nbZipEntity) {
                        // The rule text picks the repack type: the first expected value gives 1,
                        // the second gives 2, and any other text falls through to 3.
                        if (nbZipEntity.getRule().equals("第一种")) {
                            taskInfo.repackType = 1;
                        } else if (nbZipEntity.getRule().equals("第二种")) {
                            taskInfo.repackType = 2;
                        } else {
                            taskInfo.repackType = 3;
                        }
                        String zipUrl = nbZipEntity.getResource_url();
                        final String shellPath = repackDir + nbZipEntity.getResource_md5() + ".zip";
                        // A missing file is downloaded; an existing one skips the download but
                        // still goes through the same MD5 check before use.
                        if (!FileUtils.isFileExists(shellPath)) {
                            UpdateHelper.downloadNbZip(zipUrl,
                                    nbZipEntity.getResource_md5() + ".zip",
                                    progress -> {
                                        // Each progress callback is moved onto the executor, so
                                        // the progress updates and the final check run in order on
                                        // one thread.
                                        executor.execute(() -> {
                                            taskInfo.taskStatus = 32;
                                            // Progress is a fraction: 0.5 stores 50 and 1 stores
                                            // 100, while 0.257 stores 25 because the cast drops
                                            // the remainder.
                                            taskInfo.downLoadProcess = (int) (progress * 100);
                                            //更新数据库并通知
                                            TasksLocalDataSource.getInstance().updateTask(taskInfo);
                                            emitter.onNext(taskInfo);
                                            // Only the callback reporting progress 1 verifies the
                                            // file and runs the task; earlier callbacks only
                                            // report progress.
                                            if (progress == 1) {
                                                // A mismatch deletes the file, so a later attempt
                                                // finds nothing at shellPath and downloads it again
                                                // rather than reusing the bad copy.
                                                if (!matchesMd5(shellPath, nbZipEntity.getResource_md5())) {
                                                    new File(shellPath).delete();
                                                    markFailed(taskInfo, emitter);
                                                    return;
                                                }
                                                taskInfo.shellDir = repackDir + nbZipEntity.getResource_md5() + ".zip";
                                                try {
                                                    // The task whose download began, even when the
                                                    // loop has taken another since.
                                                    task.execute(emitter);
                                                } catch (Throwable throwable) {
                                                    // A throw from execute is turned into a status-1
                                                    // TaskInfo for the same task and emitted; unlike
                                                    // markFailed, nothing is stored and no event is
                                                    // posted.
                                                    throwable.printStackTrace();
                                                    //二次封装失败
                                                    emitter.onNext(extractTaskInfo(task));
                                                }
                                            }
                                        });
                                    },
                                    throwable -> {
                                        // A download error shows a toast and fails the task
                                        // through markFailed, which also lets the next queued task
                                        // start.
                                        ToastUtils.showLong("网络错误，请检查网络设置");
                                        markFailed(taskInfo, emitter);
                                    });
                        } else {
                            executor.execute(() -> {
                                if (!matchesMd5(shellPath, nbZipEntity.getResource_md5())) {
                                    new File(shellPath).delete();
                                    markFailed(taskInfo, emitter);
                                    return;
                                }
                                taskInfo.shellDir = shellPath;
                                try {
                                    task.execute(emitter);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    //二次封装失败
                                    emitter.onNext(extractTaskInfo(task));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the lookup itself fails, the task still runs with whatever repackType
                        // and shellDir its TaskInfo already holds, and no MD5 check is made.
                        executor.execute(() -> {
                            try {
                                task.execute(emitter);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                //二次封装失败
                                emitter.onNext(extractTaskInfo(task));
                            }
                        });
                    }
                });
    }

    /**
     * Status 1 is the value every failure path in this class stores and emits. Like a failed
     * repack, it lets the next queued task start.
     */
    private void markFailed(TaskInfo taskInfo, ObservableEmitter<TaskInfo> emitter) {
        taskInfo.taskStatus = 1;
        TasksLocalDataSource.getInstance().updateTask(taskInfo);
        emitter.onNext(taskInfo);
        EventBus.getDefault().post(new EventBusMsg("auto_repack_next_one"));
    }

    /**
     * Hashes the file in 8 KB chunks and compares the hex digest to the expected value, ignoring
     * case and surrounding whitespace. A null expected value, a missing or unreadable file, or an
     * unavailable MD5 algorithm all return false, which callers treat as a failed check.
     */
    private static boolean matchesMd5(String path, String expectedMd5) {
        if (expectedMd5 == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps each byte unsigned, so byte -1 becomes "ff" and byte 10
                // becomes "0a", giving 32 hex characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Returns the task's own TaskInfo marked with status 1, or a new TaskInfo when the task or its
     * info is null. The stream's filter drops any item whose isEmty() is true.
     */
    private TaskInfo extractTaskInfo(ITask task) {
        TaskInfo taskInfo = null;
        if (task != null) {
            taskInfo = task.getTaskInfo();
            if (taskInfo != null) {
                taskInfo.taskStatus = 1;
                return taskInfo;
            }
        }
        return new TaskInfo();
    }

    /**
     * subscribeOn(Schedulers.io()) runs the blocking loop on an io thread, so connect() in start()
     * returns without waiting.
     */
    private Observable<TaskInfo> createTaskObservable() {
        return Observable.create(new ObservableOnSubscribe<TaskInfo>() {
            @Override
            public void subscribe(ObservableEmitter<TaskInfo> e) throws Exception {
                // take() blocks this io thread until a task is queued; currentTask is overwritten
                // on every pass, so downloadAndRepack keeps its own reference to it.
                while (running) {
                    currentTask = taskQueue.take();
                    // The emitter goes along with the TaskInfo, so every update from the download,
                    // the check and the repack reaches the same shared stream.
                    downloadAndRepack(currentTask.getTaskInfo(), e);
                }
                e.onComplete();
            }
        }).filter(new Predicate<TaskInfo>() {
            @Override
            public boolean test(TaskInfo taskInfo) throws Exception {
                return !taskInfo.isEmty();
            }
        }).subscribeOn(Schedulers.io());
    }

    private void initObservable() {
        // publish() shares one upstream among subscribers; those attached through getObservable
        // before start() see every update, and later ones see only what follows.
        observable = createTaskObservable().publish();
    }

    /**
     * Calls exactly one of the two callbacks, on the caller's thread, with the same TaskInfo it
     * was given.
     */
    public void removeTaskWithCallback(TaskInfo taskInfo, OprationCallBack<TaskInfo> callBack) {
        if (removeTask(taskInfo)) {
            callBack.onSuccess(taskInfo);
        } else {
            callBack.onFailure(taskInfo);
        }
    }

    public void addTask(ITask task) {
        taskQueue.add(task);
    }

    /**
     * Removes the first queued task whose TaskInfo equals the argument. A task the loop has
     * already taken is no longer in the queue, so it returns false.
     */
    public boolean removeTask(TaskInfo taskInfo) {
        for (ITask task : taskQueue) {
            if (task.getTaskInfo().equals(taskInfo)) {
                return taskQueue.remove(task);
            }
        }
        return false;
    }

    public ConnectableObservable<TaskInfo> getObservable() {
        return observable;
    }


    public void start() {
        if (disposable == null) {
            running = true;
            disposable = observable.connect();
        }
    }


    /**
     * Result callback for removeTaskWithCallback.
     */
    public interface OprationCallBack<T> {
        void onSuccess(T t);

        void onFailure(T t);

    }
}
