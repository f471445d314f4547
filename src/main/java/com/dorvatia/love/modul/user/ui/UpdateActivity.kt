/*
 * Presents an app update described by a VersionEntity passed as the "version_data" parcelable
 * extra, and finishes at once when that extra is missing. If a file already exists at the APK path
 * derived from the download URL, it offers install instead of download. Otherwise the update
 * button asks for permissions and starts UpdateDelegate, which reports through the
 * DownloadListener2 callbacks; these swap the visible controls and toggle the downloading flag.
 * Forced updates hide the close image and block back; optional ones can be closed, saving the
 * offered version under "version_code", or dismissed by tapping outside the card.
 */
package com.dorvatia.love.modul.user.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorvatia.love.R
import com.dorvatia.love.common.base.BaseUIActivity
import com.dorvatia.love.common.utils.AppResources
import com.dorvatia.love.common.utils.SharedPrefs
import com.dorvatia.love.common.utils.SystemUtils
import com.dorvatia.love.common.widget.ContainerLayout
import com.dorvatia.love.core.ToastUtils
import com.dorvatia.love.modul.splash.ui.SplashCallbacks
import com.dorvatia.love.modul.user.entity.VersionEntity
import com.dorvatia.love.modul.user.login.UpdateDelegate
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper
import com.zaltatro.dorvatia.core.common.logger.FxLogger
import java.io.File

class UpdateActivity : BaseUIActivity(), UpdateDelegate.DownloadListener2 {

    companion object {}

    /**
     * Set only in onCreate from the intent extras; anything reading it before that throws, which
     * is why onCreate checks isInitialized.
     */
    lateinit var versionEntity: VersionEntity
        private set

    /**
     * Created only after the entity is known; stays null when the activity finishes early, so the
     * ?. calls, including in onDestroy, are skipped.
     */
    private var downloader: UpdateDelegate? = null
    // 当前是否处于 download 状态
    private var downloading = false
    /**
     * Target of the install button: either an existing file found at startup or the path reported
     * by onComplete.
     */
    private var apkFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBarTint(false)
        super.onCreate(savedInstanceState)
        setBackgroundDimmed(true)
        setupContainer()
        setSlidingEnabled(false)
        // Each missing piece (intent, extras or parcelable) calls finish(), which does not return,
        // so setup continues until the isInitialized check.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val data = extras.getParcelable<VersionEntity>("version_data")
                if (data != null) {
                    versionEntity = data
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
        // Stops setup after an early finish(); without it the next lines would read the
        // uninitialized lateinit and throw.
        if (!this::versionEntity.isInitialized) return
        FxLogger.error("UpdateActivity", versionEntity.toString())
        setContentView(R.layout.cp_update_activity)
        downloader = UpdateDelegate(this)
        val forceTip = requireViewById<TextView>(R.id.cp_tv_force_tip)
        forceTip.visibility = if (versionEntity.needForceUpdate()) View.VISIBLE else View.GONE
        showUpdateControls()
        versionEntity.downloadUrl?.let {
            // An existing file at the URL-derived path counts as already downloaded: install is
            // shown, while update, close and progress are hidden, even for optional updates.
            val apkPath = downloader?.getApkFilePath(it)
            apkFile = File(apkPath)
            if (apkFile != null && apkFile!!.exists()) {
                requireViewById<Button>(R.id.cp_btn_install).visibility = View.VISIBLE
                requireViewById<Button>(R.id.cp_btn_update).visibility = View.GONE
                requireViewById<ImageView>(R.id.cp_update_close_img).visibility = View.GONE
                requireViewById<Group>(R.id.cp_group_progress_view).visibility = View.GONE
            }
        }
        Glide.with(this)
                .load(R.drawable.cp_update_bg)
                .into(requireViewById<ImageView>(R.id.cp_update_titile_bg_view))
        bindViews()
    }

    fun getApkFile() = apkFile

    private fun bindViews() {
        downloader?.setListener(this)
        val nVersion = versionEntity.newVersion

        val versionView = requireViewById<TextView>(R.id.cp_tv_version_name)
        // The version integer packs major*10000 + minor*100 + patch; for example 20305 gives
        // 20305/10000=2, 305/100=3 and 305%100=5, shown as V2.3.5.
        versionView.text = "V${nVersion / 10000}.${nVersion % 10000 / 100}.${nVersion % 10000 % 100}"

        versionEntity.desc?.let {
            val tipView = requireViewById<TextView>(R.id.cp_tv_new_version_tip)
            // "|" in the description marks line breaks.
            tipView.text = it.replace("|", "\n")
        }

        requireViewById<ImageView>(R.id.cp_update_close_img).setOnClickListener(View.OnClickListener {
            // Closing stores the offered version under "version_code" before finishing.
            SharedPrefs.writeSharedData(this, "version_code", versionEntity.newVersion)
            finish()
        })
        requireViewById<Button>(R.id.cp_btn_update).setOnClickListener {
            // Download starts whether the permissions are granted or the prompt is dismissed.
            NecessaryPermissionHelper.requestNecessaryPermissions(this, object : SplashCallbacks.Listener {
                override fun onAllowed() {
                    startDownload()
                }

                override fun onDismissed() {
                    startDownload()
                }
            })
        }
        requireViewById<Button>(R.id.cp_btn_install).setOnClickListener(View.OnClickListener {
            SystemUtils.installApk(this, getApkFile())
        })
        // Optional updates only: tapping the root outside the card acts like back, and setting
        // even a null listener makes the card clickable so taps on it don't reach the root.
        if (!versionEntity.needForceUpdate()) {
            requireViewById<ConstraintLayout>(R.id.cp_update_bg_view).setOnClickListener(null)
            val rootView = requireViewById<ConstraintLayout>(R.id.cp_update_rootview)
            rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // onBackPressed still checks downloading, so an outside tap during a download
                    // does nothing.
                    onBackPressed()
                }
            })
        }
    }

    private fun startDownload() {
        val url = versionEntity.downloadUrl
        // A null or empty URL shows an error toast instead of starting a download.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(AppResources.getString(R.string.fa_url_error))
        } else {
            downloader?.startUpdate(versionEntity.downloadUrl)
        }
    }

    private fun setupContainer() {
        // The container attaches itself to this activity; no reference is kept.
        val containerLayout = ContainerLayout(asActivity())
        containerLayout.attach(asActivity())
        containerLayout.fitsSystemWindows = true
    }

    /**
     * 显示更新按钮
     */
    fun showUpdateControls() {
        // Also used by onFailed to restore the controls after a failed download.
        requireViewById<Button>(R.id.cp_btn_update).visibility = View.VISIBLE
        requireViewById<ImageView>(R.id.cp_update_close_img).visibility =
                if (versionEntity.needForceUpdate()) View.GONE else View.VISIBLE
    }

    override fun onBackPressed() {
        // Back works only for an optional update that is not downloading; otherwise it is
        // swallowed.
        if (!versionEntity.needForceUpdate() && !downloading) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the downloader after the base teardown; skipped if setup never created it.
        downloader?.onDestroy()
    }

    override fun applySlideInAnimation() {
    }

    /**
     * Hiding update and close prevents a second start or leaving mid-download; the flag also
     * blocks back.
     */
    override fun onStarted() {
        requireViewById<Group>(R.id.cp_group_progress_view).visibility = View.VISIBLE
        requireViewById<Button>(R.id.cp_btn_update).visibility = View.GONE
        requireViewById<ImageView>(R.id.cp_update_close_img).visibility = View.GONE
        requireViewById<TextView>(R.id.cp_tv_progress).text = "准备开始下载..."
        downloading = true
    }

    override fun onProgress(progress: Int, schedule: Long, total: Long) {
        FxLogger.debug("UpdateActivity", "progress = $progress")
        val progressBar = requireViewById<ProgressBar>(R.id.cp_progressbar_download)
        // Both max and progress use byte counts converted to Int, while the label uses the
        // percentage argument.
        progressBar.max = total.toInt()
        requireViewById<ProgressBar>(R.id.cp_progressbar_download).progress = schedule.toInt()
        requireViewById<TextView>(R.id.cp_tv_progress).text = "下载中 $progress %"
    }

    override fun onComplete(apkPath: String) {
        // The completed path replaces any earlier apkFile so install uses the fresh download.
        apkFile = File(apkPath)
        requireViewById<TextView>(R.id.cp_tv_progress).text = "下载完成"
        // Clearing the flag lets back work again for optional updates.
        downloading = false
        requireViewById<Button>(R.id.cp_btn_install).visibility = View.VISIBLE
        requireViewById<Button>(R.id.cp_btn_update).visibility = View.GONE
        requireViewById<ImageView>(R.id.cp_update_close_img).visibility = View.GONE
        requireViewById<Group>(R.id.cp_group_progress_view).visibility = View.GONE
    }

    override fun onFailed() {
        // Controls return to the pre-download state according to the force flag, and the update
        // button is relabelled with the redownload text.
        downloading = false
        showUpdateControls()
        requireViewById<Button>(R.id.cp_btn_update).text = AppResources.getString(R.string.fa_redownload)
    }
}
