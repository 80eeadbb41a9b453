// STAND-IN for the Shizuku server, which on a phone is a privileged process (adb shell or root) that
// runs commands for apps. It answers the calls ShizukuManager makes through rikka.shizuku.Shizuku,
// records every command it is asked to run and executes none. A run or test hands it to the API with
// Shizuku.onBinderReceived(ShizukuServerStandIn(), packageName).
package com.dortedex.smartisland.stubs

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import java.util.concurrent.CopyOnWriteArrayList
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection

class ShizukuServerStandIn(var permissionGranted: Boolean = true) : IShizukuService.Stub() {
    /** Each command line it was asked to run, arguments joined by spaces. */
    val commands: MutableList<String> = CopyOnWriteArrayList()
    @Volatile var permissionRequests = 0

    override fun getVersion() = 13
    override fun getUid() = 2000 // the shell user, as when Shizuku is started through adb
    /**
     * Reports every permission as granted whatever is asked, whereas the real Shizuku server
     * checks it for its own process.
     */
    override fun checkPermission(permission: String?) = PackageManager.PERMISSION_GRANTED
    override fun getSELinuxContext() = "u:r:shell:s0"
    /**
     * Always returns the default, whereas the real server reads the named system property.
     */
    override fun getSystemProperty(name: String?, defaultValue: String?) = defaultValue
    /**
     * Writes nothing, unlike the real server, which sets the property.
     */
    override fun setSystemProperty(name: String?, value: String?) {}
    override fun addUserService(conn: IShizukuServiceConnection?, args: Bundle?) = -1
    override fun removeUserService(conn: IShizukuServiceConnection?, args: Bundle?) = -1
    override fun requestPermission(requestCode: Int) { permissionRequests++ }
    override fun checkSelfPermission() = permissionGranted
    override fun shouldShowRequestPermissionRationale() = false
    override fun exit() {}
    override fun attachUserService(binder: IBinder?, options: Bundle?) {}
    override fun dispatchPackageChanged(intent: Intent?) {}
    override fun isHidden(uid: Int) = false
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle?) {}
    override fun getFlagsForUid(uid: Int, mask: Int) = 0
    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int) {}

    /** The API attaches on onBinderReceived; the reply tells it this server's uid, version and grant. */
    override fun attachApplication(application: IShizukuApplication?, args: Bundle?) {
        application?.bindApplication(Bundle().apply {
            putInt("shizuku:attach-reply-uid", uid)
            putInt("shizuku:attach-reply-version", version)
            putInt("shizuku:attach-reply-patch-version", 5)
            putString("shizuku:attach-reply-secontext", seLinuxContext)
            putBoolean("shizuku:attach-reply-permission-granted", permissionGranted)
        })
    }

    override fun newProcess(cmd: Array<String>?, env: Array<String>?, dir: String?): IRemoteProcess {
        commands += cmd.orEmpty().joinToString(" ")
        return FinishedProcess()
    }

    /** A process that has already exited with 0 and wrote nothing (no streams). */
    private class FinishedProcess : IRemoteProcess.Stub() {
        override fun getOutputStream(): ParcelFileDescriptor? = null
        override fun getInputStream(): ParcelFileDescriptor? = null
        override fun getErrorStream(): ParcelFileDescriptor? = null
        override fun waitFor() = 0
        override fun exitValue() = 0
        override fun destroy() {}
        override fun alive() = false
        override fun waitForTimeout(timeout: Long, unit: String?) = true
    }
}
