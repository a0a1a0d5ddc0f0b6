/*
 * Reacts to package install, removal and replacement broadcasts by logging them and notifying the
 * rest of the app. For an added or removed package it cuts the package name out of the intent's
 * data string, posts an EventBus MessageEvent carrying it, posts the matching RxBus type, then
 * calls PackageHelper.refreshPackages. For a replacement it only logs and posts the RxBus type.
 */
package com.xyz.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvifen.utils.Utils;
import com.gh.zqzs.common.rxbus.RxBus;
import com.gh.zqzs.common.rxbus.RxEvent;
import com.xyz.common.util.PackageHelper;
import com.xyz.universalaccelerator.data.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class InstallAndUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.log("InstallAndUninstallReceiver:: onReceive->"+intent.getAction()+"=="+intent.getDataString());

        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            //安装了一个新的程序
            String dataString = intent.getDataString();
            // For data "package:com.example.app", everything after the first colon gives
            // "com.example.app"; with no colon, indexOf returns -1 and the whole string is kept.
            String packageName = dataString.substring(dataString.indexOf(":")+1);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.INSTALL
                  ,packageName
            ));

            Utils.log("安装了:" +packageName + "包名的程序");
            RxBus.INSTANCE.post(RxEvent.Type.ACTION_PACKAGE_ADDED);
            PackageHelper.refreshPackages();
        }

        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            //卸载了一个程序
            String dataString = intent.getDataString();
            String packageName = dataString.substring(dataString.indexOf(":")+1);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.UNINSTALL
                    ,packageName
            ));
            Utils.log("卸载了:" +packageName + "包名的程序");
            RxBus.INSTANCE.post(RxEvent.Type.ACTION_PACKAGE_REMOVED);
            PackageHelper.refreshPackages();
        }

        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
            //替换了一个程序
            String packageName = intent.getData().getSchemeSpecificPart();
            String name = packageName.substring(packageName.indexOf(":")+1);
            Utils.log("替换了:" +name + "包名的程序");
            RxBus.INSTANCE.post(RxEvent.Type.ACTION_PACKAGE_REPLACED);
        }
    }
}
