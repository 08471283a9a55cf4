package com.ralrovo.phoneswitch.clone

import android.app.AppOpsManager
import android.app.Application
import android.os.Environment
import android.os.Process
import org.robolectric.shadows.ShadowEnvironment

/** All-files access granted, on a primary external storage (which Robolectric leaves unset). */
fun allowAllFiles(app: Application) {
    ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().absolutePath)
    app.getSystemService(AppOpsManager::class.java)!!.setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
    )
}
