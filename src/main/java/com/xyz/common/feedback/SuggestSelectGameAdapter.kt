/*
 * Lists the user-installed, non-system apps so one can be picked, scanning them once in the
 * background when the adapter is built. The init block stores the progress bar and starts
 * loadInstalledGames. That scan reads PackageManager on the io scheduler and turns each package
 * into an AppInfo. On the main thread it appends the results to games, refreshes the list and
 * hides the bar. getItemCount reads games, so the list shows zero rows until the scan returns.
 * Rows are inflated from one layout, filled with icon and name, and a tap hands that row's AppInfo
 * to the callback.
 */
package com.xyz.common.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.gh.universalaccelerator.R
import com.fenvifen.adapter.BaseRecyclerAdapter
import com.xyz.universalaccelerator.data.AppInfo
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class SuggestSelectGameAdapter(context: Context, progressBar: ProgressBar, callback:(gameClickAction: AppInfo) -> Unit) : BaseRecyclerAdapter(context) {
    /**
     * Backing list; it starts empty and is only written on the main thread from the single scan
     * result.
     */
    private val games: ArrayList<AppInfo> = ArrayList()
    private val progressBar: ProgressBar
     /**
      * Receives the tapped row's AppInfo from the click listener set in onBindViewHolder.
      */
     private val callback:(gameClickAction: AppInfo) -> Unit = callback
    @SuppressLint("CheckResult")
    private fun loadInstalledGames() {
        // Emits the scanned list once and never completes. The list is added, shown and the spinner
        // hidden on the main thread, so the view never sees the count change without a notify.
        Observable.create(ObservableOnSubscribe<List<AppInfo>> { emitter ->
            val packageManager: PackageManager = mContext.getPackageManager()
            val packages: List<PackageInfo> = packageManager.getInstalledPackages(0)
            val found = ArrayList<AppInfo>()
            for (packageInfo in packages) {
                // Kotlin's infix and binds tighter than ==, so this reads (flags and FLAG_SYSTEM)
                // == 0 and keeps only packages whose system bit is clear.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    val selectGame = AppInfo()
                    selectGame.packagePath = packageInfo.applicationInfo.sourceDir
                    // If any loader below throws, that package is dropped silently, because the
                    // add happens inside the try.
                    try {
                        selectGame.icon = packageInfo.applicationInfo.loadIcon(packageManager)
                        selectGame.versionName = packageInfo.versionName
                        selectGame.name = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                        selectGame.packageName = packageInfo.packageName
                        val file = File(packageInfo.applicationInfo.sourceDir)
                        // File.length() gives 0 when the file is missing or unreadable, so the
                        // size can be 0 without an exception.
                        selectGame.fileSize = file.length()
                        // This package is inserted at index 0 whenever it is met, so it always
                        // leads the list. For example, with [A, B] already found, the list becomes
                        // [it, A, B]. Other packages keep the order from getInstalledPackages.
                        if (selectGame.packageName == "com.gh.universalaccelerator") {
                            found.add(0, selectGame)
                        } else {
                            found.add(selectGame)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            // The whole list goes out in one onNext, so the UI is updated once rather than per
            // package.
            emitter.onNext(found)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { found ->
                games.addAll(found)
                // A full refresh fits here because all rows arrive in one batch.
                notifyDataSetChanged()
                progressBar.setVisibility(View.GONE)
            }
    }

    /**
     * progressBar is assigned before the scan starts, because the subscriber hides it when results
     * arrive.
     */
    init {
        this.progressBar = progressBar
        loadInstalledGames()
    }

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SelectGameViewHolder.
        val selectGameViewHolder = viewHolder as SelectGameViewHolder
        val selectGame: AppInfo = games.get(position)
        selectGameViewHolder.gameIcon.setImageDrawable(selectGame.icon)
        selectGameViewHolder.gameName.setText(selectGame.name)
        // The listener is replaced on every bind and captures that bind's AppInfo, so a recycled
        // row reports its current item.
        selectGameViewHolder.itemView.setOnClickListener { view ->
            callback(selectGame)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        val dialogSelectGameItem: View = inflater.inflate(R.layout.dialog_select_game_item, parent, false)
        return SelectGameViewHolder(dialogSelectGameItem)
    }
}
