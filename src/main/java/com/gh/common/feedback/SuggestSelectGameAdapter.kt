/*
 * Lists installed non-system apps in a RecyclerView and reports the one the user taps through
 * callback. Construction starts loadInstalledGames, which scans packages on an io thread. Once the
 * scan finishes, it appends the results to games on the main thread, refreshes the list and hides
 * progressBar. Until then getItemCount returns 0. onCreateViewHolder and onBindViewHolder delegate
 * to createItemView and bindItem, which inflate the item layout and set each row's icon, name and
 * click handler.
 */
package com.gh.common.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.support.v7.widget.RecyclerView
import com.gh.universalaccelerator.R
import com.gh.universalaccelerator.data.AppInfo
import com.fenvifen.adapter.BaseRecyclerAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class SuggestSelectGameAdapter(context: Context,
                               private val progressBar: ProgressBar,
                               private val callback: (AppInfo) -> Unit)
    : BaseRecyclerAdapter(context) {
    /**
     * Backing list for item count and binding; it stays empty until the scan result is delivered.
     */
    private val games = ArrayList<AppInfo>()

    init {
        loadInstalledGames()
    }

    @SuppressLint("CheckResult")
    private fun loadInstalledGames() {
        Observable.create<List<AppInfo>> { emitter ->
            val packageManager = mContext.packageManager
            val found = ArrayList<AppInfo>()
            for (info in packageManager.getInstalledPackages(0)) {
                // Keeps only packages whose flags lack the system bit: flags 0x1 masked with
                // FLAG_SYSTEM (0x1) gives 1, so that package is skipped.
                if (0 == info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) {
                    val appEntity = AppInfo()
                    appEntity.packagePath = info.applicationInfo.sourceDir
                    // If reading the icon, label or size throws, that package is dropped silently
                    // with whatever fields were already set.
                    try {
                        appEntity.icon = info.applicationInfo.loadIcon(packageManager)
                        appEntity.versionName = info.versionName
                        appEntity.name = info.applicationInfo.loadLabel(packageManager).toString()
                        appEntity.packageName = info.packageName
                        // The size in bytes of the APK file at sourceDir.
                        appEntity.fileSize = File(info.applicationInfo.sourceDir).length()
                        // This app itself goes to the top of the list
                        if (appEntity.packageName == "com.gh.universalaccelerator") {
                            found.add(0, appEntity)
                        } else {
                            found.add(appEntity)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // The scanned list is emitted once, after the whole scan; games changes only on the
            // main thread, right before the notify.
            emitter.onNext(found)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { found ->
            games.addAll(found)
            notifyDataSetChanged()
            progressBar.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemView(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemView is the only source of holders.
        bindItem(holder as SelectGameViewHolder, position)
    }

    fun bindItem(holder: SelectGameViewHolder, position: Int) {
        val appInfo = games[position]
        holder.gameIcon.setImageDrawable(appInfo.icon)
        holder.gameName.text = appInfo.name
        // The listener captures this position's AppInfo, and each rebind replaces the listener on
        // a recycled holder.
        holder.itemView.setOnClickListener { callback.invoke(appInfo) }
    }


    fun createItemView(parent: ViewGroup, viewType: Int): SelectGameViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.dialog_select_game_item, parent, false)
        return SelectGameViewHolder(itemView)
    }
}
