/*
 * Keeps in-memory caches of user-installed packages and of APK files in a storage directory as
 * AppInfo records, and hands them out as RxJava Observables that do their work on the io
 * scheduler. getInstalledApps either scans the PackageManager through getAndCacheInstalledApps,
 * which refills the installed cache and clears the dirty flag on completion, or replays the cached
 * values; invalidate makes the next call scan again. Storage APKs are parsed by
 * parseStoregeApkInfo, either for a whole directory, which replaces the storage cache, or for one
 * file, which adds to it. Both caches are keyed by package name, so a later record for the same
 * package replaces the earlier value.
 */
package com.xyz.universalaccelerator.data.source;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.xyz.universalaccelerator.App;
import com.xyz.universalaccelerator.data.AppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppDataSource
{

    /**
     * Matched against an application's className to set isInjected; TasksLocalDataSource checks
     * the same two names.
     */
    public static final String INJECT_PROXY_APPLICATION_NAME = "com.gh.shell.FakeApplication";

    public static final String PROXY_APPLICATION_NAME = "com.gh.shell.ProxyApplication";

    /**
     * Created on the first getInstance call.
     */
    private static AppDataSource INSTANCE;

    /**
     * Keyed by package name; the LinkedHashMap keeps the size-descending order the last scan
     * inserted, so the cached replay in getInstalledApps comes out in that order.
     */
    private Map<String, AppInfo> mCacheInstalledApps;

    /**
     * Keyed by package name; after a directory scan the order is newest file first, while
     * single-file additions go to the end unless the package is already present.
     */
    private Map<String, AppInfo> mCacheStaregeApks;

    /**
     * Starts true so the first getInstalledApps call scans the package manager. It is cleared
     * after a scan completes and set again by invalidate.
     */
    private boolean mCacheIsDirty = true;

    private AppDataSource() {
        mCacheInstalledApps = new LinkedHashMap<>();
        mCacheStaregeApks = new LinkedHashMap<>();
    }

    /**
     * Cold: nothing is scanned until subscription, and each subscription scans again and emits one
     * list.
     */
    private Observable<List<AppInfo>> getAndCacheInstalledApps() {
        return Observable.create(new ObservableOnSubscribe<List<AppInfo>>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<List<AppInfo>> emitter) throws Exception
                    {
                        List<AppInfo> applicationInfos = new ArrayList<>();
                        final PackageManager pm = App.getApp().getPackageManager();

                        for (PackageInfo packageInfo : pm.getInstalledPackages(0))
                        {
                            // Skips any package with the FLAG_SYSTEM bit set, so only
                            // user-installed apps are listed.
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                                continue;

                            AppInfo applicationInfo = new AppInfo();

                            applicationInfo.name = packageInfo.applicationInfo.loadLabel(pm);
                            applicationInfo.packageName = packageInfo.packageName;
                            applicationInfo.packagePath = packageInfo.applicationInfo.sourceDir;

                            final File apkFile = new File(applicationInfo.packagePath);
                            // File.length gives 0 when the file is missing or unreadable, which
                            // puts such apps last after the sort.
                            applicationInfo.fileSize = apkFile.length();

                            applicationInfo.versionCode = packageInfo.versionCode;
                            applicationInfo.versionName = packageInfo.versionName;

                            applicationInfo.icon = packageInfo.applicationInfo.loadIcon(pm);

                            // A null className compares unequal to both constants, giving false.
                            applicationInfo.isInjected = PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className) ||
                                    INJECT_PROXY_APPLICATION_NAME.equals(packageInfo.applicationInfo.className);

                            applicationInfos.add(applicationInfo);
                        }

                        emitter.onNext(applicationInfos);
                        emitter.onComplete();
                    }
                }).doOnNext(new Consumer<List<AppInfo>>() {
            @Override
            public void accept(final List<AppInfo> applicationInfos) throws Exception {
                // Largest first: with sizes of 10 MB and 30 MB, compare returns a positive value
                // for (10, 30), so the 30 MB app comes first.
                Collections.sort(applicationInfos, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a, AppInfo b) {
                        return Long.compare(b.fileSize, a.fileSize);
                    }
                });

                // Clearing before refilling drops packages uninstalled since the last scan;
                // inserting in sorted order keeps that order in the map.
                mCacheInstalledApps.clear();
                for (AppInfo info : applicationInfos) {
                    mCacheInstalledApps.put(info.packageName, info);
                }
            }
        }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Runs only on completion, so if the scan throws, the flag stays true and the next
                // getInstalledApps scans again.
                mCacheIsDirty = false;
            }
        }).subscribeOn(Schedulers.io());
    }

    public static AppDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppDataSource();
        }

        return INSTANCE;
    }

    /**
     * Returns null when the archive cannot be parsed or when reading its label or icon throws.
     */
    private AppInfo parseStoregeApkInfo(File file) {
        final PackageManager pm = Utils.getApp().getPackageManager();

        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (packageInfo != null) {
            try {
                AppInfo appInfo = new AppInfo();

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // Pointing both source paths at the file lets loadLabel and loadIcon read
                // resources from an APK that is not installed.
                applicationInfo.sourceDir = file.getAbsolutePath();
                applicationInfo.publicSourceDir = file.getAbsolutePath();

                appInfo.name = applicationInfo.loadLabel(pm);
                appInfo.icon = applicationInfo.loadIcon(pm);

                appInfo.packageName = applicationInfo.packageName;
                appInfo.packagePath = file.getAbsolutePath();
                appInfo.fileSize = file.length();

                appInfo.versionCode = packageInfo.versionCode;
                appInfo.versionName = packageInfo.versionName;

                // Always false here; the archive's application class is not checked.
                appInfo.isInjected = false;

                return appInfo;
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    /**
     * Emits one pair: the parsed record and a newest-first copy of the whole storage cache
     * including it; a file that cannot be parsed ends in an UnknownError.
     */
    public Observable<Pair<AppInfo, List<AppInfo>>> getAndCacheStoregeApkInfo(final File file) {
        return Observable.create(new ObservableOnSubscribe<AppInfo>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<AppInfo> emitter) throws Exception
                    {
                        AppInfo info = parseStoregeApkInfo(file);
                        if (info != null) {
                            emitter.onNext(info);
                        } else {
                            emitter.onError(new UnknownError("can not parse package archive "));
                        }
                    }
                })
                .map(new Function<AppInfo, Pair<AppInfo, List<AppInfo>>>() {
                    @Override
                    public Pair<AppInfo, List<AppInfo>> apply(AppInfo info) throws Exception {
                        // Replaces any cached record with the same package name, so the new file's
                        // path wins.
                        mCacheStaregeApks.put(info.packageName, info);

                        List<AppInfo> infos = new ArrayList<>(mCacheStaregeApks.values());
                        Collections.sort(infos, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo a, AppInfo b) {
                                // Newest file first; a file that no longer exists has lastModified
                                // 0 and sorts last.
                                return Long.compare(new File(b.packagePath).lastModified(), new File(a.packagePath).lastModified());
                            }
                        });

                        return new Pair<>(info, infos);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<AppInfo>> getAndCacheStoregeApkInfos(final File storegeDir) {
        return Observable.create(new ObservableOnSubscribe<List<AppInfo>>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<List<AppInfo>> emitter) throws Exception
                    {
                        List<AppInfo> applicationInfos = new ArrayList<>();

                        List<File> apkFiles = FileUtils.listFilesInDirWithFilter(storegeDir, new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                String filename = file.getName();
                                // Keeps names whose text after the last dot is exactly "apk",
                                // case-sensitive, so "game.APK" is rejected; a name with no dot is
                                // compared whole, because lastIndexOf gives -1 and substring
                                // starts at 0.
                                return "apk".equals(filename.substring(filename.lastIndexOf(".") + 1));
                            }
                        });
                        // With no file list, an empty list is still emitted.
                        if (apkFiles != null) {
                            for (File apkFile : apkFiles) {
                                AppInfo info = parseStoregeApkInfo(apkFile);
                                // Files that cannot be parsed are skipped without an error.
                                if (info != null) {
                                    applicationInfos.add(info);
                                }
                            }
                        }

                        emitter.onNext(applicationInfos);
                        emitter.onComplete();
                    }
                }).doOnNext(new Consumer<List<AppInfo>>() {
            @Override
            public void accept(final List<AppInfo> applicationInfos) throws Exception {
                Collections.sort(applicationInfos, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo a, AppInfo b) {
                        return Long.compare(new File(b.packagePath).lastModified(), new File(a.packagePath).lastModified());
                    }
                });

                // Also drops records added by getAndCacheStoregeApkInfo. If two files share a
                // package, the older one sorts later and its value overwrites the entry, while the
                // key keeps the newer file's position.
                mCacheStaregeApks.clear();
                for (AppInfo info : applicationInfos) {
                    mCacheStaregeApks.put(info.packageName, info);
                }
            }
        })
        .subscribeOn(Schedulers.io());
    }

    /**
     * Reads only the cache, so it gives null before the first scan and for packages the scan
     * skipped.
     */
    public AppInfo getCacheAppInfoWithPackageName(String packageName) {
        return mCacheInstalledApps.get(packageName);
    }

    /**
     * The next getInstalledApps scans the package manager again.
     */
    public void invalidate() {
        mCacheIsDirty = true;
    }

    public AppInfo getCacheStoregeApkInfoWithPackageName(String packageName) {
        return mCacheStaregeApks.get(packageName);
    }

    public Observable<List<AppInfo>> getInstalledApps() {
        if (mCacheIsDirty) {
            return getAndCacheInstalledApps();
        } else {
            // toList copies the cached values into a new list; an empty cache yields an empty
            // list.
            return Observable.fromIterable(mCacheInstalledApps.values()).toList().toObservable();
        }
    }


}
