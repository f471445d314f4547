/*
 * Shows male and female viewer counts and an applicant count in a live room, writing the same
 * three text views from two sources: pushes on IM command 1016 and a one-off HTTP query started by
 * showCountViews. The IM listener is registered at construction and removed in onDestroy, so every
 * instance must be destroyed to detach it. Both sources act only when RoomState.resolveRole()
 * returns 1. Tapping either gender target dispatches message 1000033 with a Bundle that picks the
 * dialog's default selection.
 */
package com.dorvatia.love.modul.liveroom.delegate

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvatia.love.R
import com.dorvatia.love.core.network.api.LiveApiRequests
import com.dorvatia.love.im.IMManager
import com.dorvatia.love.im.callback.TypedCommandDispatcher
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter
import com.dorvatia.love.modul.liveroom.RoomState
import com.dorvatia.love.modul.liveroom.delegate.cutin.GroundMembersDialog
import com.dorvatia.love.modul.liveroom.entity.ApplyAndViewerCountEntity
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity

class AudienceCountDelegate(activity: Activity, liveRoom: LiveRoomHost) : BaseRoomPresenter(activity, liveRoom), View.OnClickListener {

    /**
     * These views stay null until attachView runs; every write goes through ?., so updates that
     * arrive earlier are silently dropped.
     */
    private var maleCountView: TextView? = null
    private var femaleCountView: TextView? = null
    private var joinDescView: TextView? = null
    private var maleWrapper: View? = null
    private var femaleWrapper: View? = null

    /**
     * Push handler typed to ApplyAndViewerCountEntity; it fills the same three views as the HTTP
     * path.
     */
    private val applyCountCallback = object : TypedCommandDispatcher<ApplyAndViewerCountEntity>(ApplyAndViewerCountEntity::class.java) {
        override fun onContent(content: ApplyAndViewerCountEntity?) {
            super.onContent(content)
            // The role is checked on each push rather than once at registration, so the current
            // role decides every update.
            if (RoomState.resolveRole() == 1) {
                maleCountView?.text = "${content?.menViewerCount}观众"
                femaleCountView?.text = "${content?.womenViewerCount}观众"
                joinDescView?.text = "${content?.applyCount}人申请"
            }
        }
    }

    init {
        // Registered at construction, before attachView, so pushes that arrive before the views
        // are found change nothing.
        IMManager.getInstance().addMessageListener(1016, applyCountCallback)
    }

    /**
     * Both targets send the same message id with position 1 and differ only in default_check; any
     * other id builds a bundle but dispatches nothing.
     */
    override fun onClick(v: View) {
        val id = v.id
        val bundle = Bundle()
        bundle.putInt("position", 1)

        when (id) {
            R.id.cp_liveroom_actor_male_click -> {
                bundle.putInt("default_check", GroundMembersDialog.maleValue)
                dispatchMessage(obtainMessage(1000033, bundle))
            }
            R.id.cp_liveroom_actor_female_click -> {
                bundle.putInt("default_check", GroundMembersDialog.femaleValue)
                dispatchMessage(obtainMessage(1000033, bundle))
            }
        }
    }

    override fun attachView(rootView: View?) {
        super.attachView(rootView)
        // Views are looked up after super.attachView; the two click targets route back to onClick
        // by id.
        maleCountView = findViewById(R.id.cp_liveroom_actor_male) as TextView?
        femaleCountView = findViewById(R.id.cp_liveroom_actor_female) as TextView?
        findViewAndBindClick<View>(R.id.cp_liveroom_actor_female_click, this)
        findViewAndBindClick<View>(R.id.cp_liveroom_actor_male_click, this)
        joinDescView = findViewById(R.id.yd_liveroom_viewer_join_desc) as TextView?
        maleWrapper = findViewById(R.id.cp_liveroom_actor_male_wrapper)
        femaleWrapper = findViewById(R.id.cp_liveroom_actor_female_wrapper)
    }

    /**
     * For any role other than 1 this does nothing, so the wrappers keep whatever visibility the
     * layout gives them.
     */
    fun showCountViews() {
        if (RoomState.resolveRole() == 1) {
            maleWrapper?.visibility = View.VISIBLE
            femaleWrapper?.visibility = View.VISIBLE
            this.requestViewerCount()
        }
    }

    /**
     * The query is scoped by RoomState.getChatId(); failures are ignored, so the views keep their
     * previous text.
     */
    private fun requestViewerCount() {
        LiveApiRequests.queryApplyAndViewerCount(object : ResponseCallback<BaseResponseEntity<ApplyAndViewerCountEntity>> {
            override fun onSuccess(response: HttpResponse<BaseResponseEntity<ApplyAndViewerCountEntity>>?) {
                // A reply that arrives while isUnavailable is true is discarded before it can
                // touch the views.
                if (isUnavailable) {
                    return
                }
                // Unlike the push path, this does not recheck the role; the role was checked when
                // showCountViews sent the request.
                val content = response?.body?.data
                maleCountView?.text = "${content?.menViewerCount}观众"
                femaleCountView?.text = "${content?.womenViewerCount}观众"
                joinDescView?.text = "${content?.applyCount}人申请"
            }

            override fun onFailure(response: HttpResponse<BaseResponseEntity<ApplyAndViewerCountEntity>>?) {
            }
        }, RoomState.getChatId())
    }


    override fun onDestroy() {
        super.onDestroy()
        // Must pass the same code and callback instance that init registered, or the listener
        // stays attached.
        IMManager.getInstance().removeMessageListener(1016, applyCountCallback)
    }
}
