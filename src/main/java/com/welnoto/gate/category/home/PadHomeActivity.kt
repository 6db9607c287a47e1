/*
 * Tablet home screen for gate control. It fetches the guard's visitor permit and the tunnel list,
 * turns independent tunnels into horizontal gate cards, and lets the guard switch a gate's mode or
 * open it once with a double tap. Each card holds a list of passing people, and their adapters and
 * recycler views are kept by tunnel id. A speech synthesizer reads queued warnings one after
 * another and speaks visitor status, while dialogs show a person's records, a large photo, a
 * low-battery tip and a visitor's approval state. Network, battery and push-command receivers, the
 * ISUS service and all RxJava subscriptions are tied to the activity lifecycle.
 */
package com.welnoto.gate.category.home

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.gate.App
import com.welnoto.gate.AppService
import com.welnoto.gate.GlideApp
import com.welnoto.gate.R
import com.welnoto.gate.base.PadBaseTopActivity
import com.welnoto.gate.base.adapter.CommonRecyclerAdapter
import com.welnoto.gate.base.adapter.CommonRecyclerHolder
import com.welnoto.gate.base.adapter.RecyclerViewDivider
import com.welnoto.gate.model.ActionModel
import com.welnoto.gate.model.CameraModel
import com.welnoto.gate.model.GateInfoModel
import com.welnoto.gate.model.Schoolinfo
import com.welnoto.gate.model.TunnelModel
import com.welnoto.gate.model.UserInfoModel
import com.welnoto.gate.util.AttachHelper
import com.welnoto.gate.util.ScreenUtil
import com.welnoto.gate.util.SharedPreferencesHelper
import com.welnoto.gate.util.SyslogUtil
import com.welnoto.gate.util.TimeUtil
import com.welnoto.gate.util.ToastUtil
import com.welnoto.gate.view.ListEmptyView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import kotlin.jvm.internal.Ref

import net.ischool.isus.ISUS
import net.ischool.isus.preference.PreferenceManager

import org.jetbrains.anko.doAsync

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Pad首页
 */
class PadHomeActivity : PadBaseTopActivity(), HomeContract.View, PadMoreRecordAdapter.PadMoreRecordAdapterListener {

    /**
     * JvmField exposes the mode to Java callers as a plain static field.
     */
    companion object {
        // TtsMode.ONLINE 纯在线
        @JvmField
        val TTS_MODE: TtsMode = TtsMode.ONLINE
    }

    /**
     * These lateinit views are filled by ButterKnife in BaseActivity.onCreate before init runs;
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.iv_schoolicon)
    lateinit var schoolIconIv: ImageView
    @BindView(R.id.tv_schoolname)
    lateinit var schoolNameTv: TextView
    @BindView(R.id.gateRv)
    lateinit var gateRv: RecyclerView

    /**
     * Built at construction with this activity as its HomeContract.View; setPresenter ignores its
     * argument, so this instance is the one used.
     */
    private val presenter = HomePresenter(this)

    /**
     * Created on first access; onDestroy stops and releases it.
     */
    val speechSynthesizer: SpeechSynthesizer by lazy(SpeechSynthesizerProvider)
    @Volatile
    var ttsIsReady = false
    /**
     * Set and cleared by the synthesizer listener's start, finish and error callbacks.
     */
    var voiceIsPlaying = false
    /**
     * Set by showVisitorVoice; while true, finishing a speech does not start the next queued
     * warning.
     */
    var visitor = false
    /**
     * Checked and reset by the visitor dialog's status 2 branch, which then announces entry
     * instead of a pending exit.
     */
    var fromPass = false
    /**
     * Filled by setHasPermit; without it the visitor dialog never shows its pass or refuse
     * buttons.
     */
    var securityHasPermit = false
    var hasBeenLowBattery = false

    /**
     * Created on first use, in init, where it is attached to gateRv.
     */
    val gateAdapter by lazy { GateAdapter(this) }
    /**
     * The gate cards built by consoleGetTunnels; the adapter rows point to these same item
     * objects.
     */
    val gateInfoItems by lazy(GateInfoItemsInitializer)
    val quickUserData by lazy(QuickUserDataFactory)
    val allUserData by lazy(AllUserDataInitializer)
    val voiceInfos by lazy(UserInfoListProvider)
    val lossCardModels by lazy(LossCardListFactory)
    val voiceLossCards by lazy(LossCardListProvider)
    /**
     * Keyed by tunnel_id as a Long; GateAdapter.convert stores a fresh adapter and recycler view
     * on every bind, replacing the previous pair.
     */
    val gateHeadAdapterLongSparseArray by lazy(GateHeadAdapterSparseArrayInitializer)
    val recyclerViewLongSparseArray by lazy(RecyclerViewMapFactory)

    /**
     * Registered in onResume and unregistered in onPause, unlike the battery and ISUS receivers,
     * which live from init to onDestroy.
     */
    private val networkReceiver by lazy(NetworkReceiverFactory)
    private val batteryReceiver by lazy(BatteryReceiverFactory(this))
    private val isusReceiver by lazy(IsusReceiverFactory(this))

    /**
     * The pending 10-second return-to-top timer, replaced by each autoBackFirst call.
     */
    private var backFirstDisposable: Disposable? = null
    /**
     * Two-tap state for openGateNew: true means the next tap is the first of a pair.
     */
    private var isDouble = true
    /**
     * Same role for the record-title double tap in showMoreDialog.
     */
    private var doubleFlag = true
    /**
     * Time of the last first tap, shared by both double-tap checks, so a first tap in either one
     * overwrites the time the other compares against.
     */
    private var startTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_pad_home

    override fun onResume() {
        super.onResume()
        SharedPreferencesHelper.getInstance().put("config_first_code", 0)
        val wifiFilter = IntentFilter()
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE")
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, wifiFilter)
        // The listener is set again on every resume, replacing the previous lambda.
        networkReceiver.setNetContentListener { state ->
            // 只有断网时才显示标题中间的文字
            mTitleView.setTvCenterVisiblity(if (state) View.GONE else View.VISIBLE)
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    override fun init(savedInstanceState: Bundle?) {
        // BaseTopActivity.init is empty; it is called only to keep the chain intact.
        super.init(savedInstanceState)
        // Started here and stopped in onDestroy, once per activity instance.
        ISUS.getInstance().startService()
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！")
        // Not exported, so broadcasts from other apps do not reach the command receiver.
        ContextCompat.registerReceiver(this, isusReceiver, IntentFilter("net.ischool.isus.command"),
                ContextCompat.RECEIVER_NOT_EXPORTED)
        // Battery change is a sticky broadcast, so the receiver gets the current state right after
        // registering.
        registerReceiver(batteryReceiver, IntentFilter("android.intent.action.BATTERY_CHANGED"))
        // Gate cards scroll sideways, one card per independent tunnel.
        gateRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        gateRv.adapter = gateAdapter
        // Both requests start as soon as the views are bound; the matching callbacks here are
        // setHasPermit and consoleGetTunnels.
        presenter.getGuardVisitorPermit()
        presenter.consoleGetTunnels()
        val preference = PreferenceManager.getInstance()
        // The cached school name and logo are applied only when non-empty; otherwise the layout
        // defaults stay.
        if (!TextUtils.isEmpty(preference.schoolName)) {
            schoolNameTv.text = preference.schoolName
        }
        if (!TextUtils.isEmpty(preference.schoolLogo)) {
            GlideApp.with(this).load(preference.schoolLogo).circleCrop()
                    .placeholder(R.mipmap.icon_grade).into(schoolIconIv)
        }
        // The subscriber ignores the grant result, so BaiduMscInitTask runs in doAsync whether or
        // not every permission was granted.
        RxPermissions(this).request(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE
        ).subscribe { doAsync(task = BaiduMscInitTask(this)) }
    }

    override fun onDestroy() {
        // Disposing first stops pending requests and the back-to-top timer before the service,
        // receivers and synthesizer are torn down.
        dispose()
        ISUS.getInstance().stopService()
        unregisterReceiver(isusReceiver)
        unregisterReceiver(batteryReceiver)
        SyslogUtil.logN("应用被关闭，推送已停止！")
        speechSynthesizer.stop()
        speechSynthesizer.release()
        super.onDestroy()
    }

    override fun setPresenter(presenter: HomeContract.Presenter?) {
    }

    override fun setHasPermit(has: Boolean) {
        securityHasPermit = has
    }

    /**
     * Both map to BaseActivity's single shared loading dialog.
     */
    override fun showRequestLoading() = showLoading()

    override fun dismissRequestLoading() = dismissLoading()

    /**
     * The remaining callbacks have empty bodies on this screen.
     */
    override fun getAllGateInfoSuccess(listData: MutableList<GateInfoModel.GateInfoItem>?) {
    }

    override fun getAllGateInfoError() {
    }

    override fun getSchool(schoolinfo: Schoolinfo?) {
    }

    override fun getCameraList(cameraList: MutableList<CameraModel>?, index: Int) {
    }

    override fun getCameraListError(errorCode: Int) {
    }

    override fun openGateSuccess() {
    }

    override fun changeTunnelDirectSuccess() {
    }

    override fun setGateStatusSuccess(holder: CommonRecyclerHolder?) {
    }

    /**
     * 根据通道列表生成闸机列表，只保留独立闸机
     */
    override fun consoleGetTunnels(data: MutableList<TunnelModel.TunnelItem>?) {
        // A null list leaves both gateInfoItems and the adapter untouched.
        if (data == null) return
        // Cleared before the empty check, so an empty list empties gateInfoItems but returns
        // before gateAdapter.setData, and the adapter's own copy keeps its previous rows.
        gateInfoItems.clear()
        if (data.isEmpty()) {
            Log.e("PadHomeActivity", "无通道！")
            return
        }
        for (tunnel in data) {
            val g = GateInfoModel.GateInfoItem()
            g.tunnel_id = tunnel.tunnel_id
            g.name = tunnel.name
            g.type = tunnel.type
            g.direct = tunnel.direct
            g.independent = tunnel.independent
            g.hasGate = tunnel.hasGate
            g.timebasedDirect = tunnel.timebasedDirect
            // Status follows the numbering GateAdapter uses for its mode buttons, and an empty
            // direct counts as 2; for example "duplex" gives 3, the third button and suffix.
            g.status = if (TextUtils.isEmpty(tunnel.direct)) 2 else direct2Status(tunnel.direct)
            Log.e("PadHomeActivity", "tunnel_id:" + tunnel.tunnel_id + ",status:" + g.status)
            // Only independent tunnels become cards; the others are read and logged but dropped.
            if (g.independent) {
                gateInfoItems.add(g)
            }
        }
        Log.e("PadHomeActivity", "闸机通道数量为:" + gateInfoItems.size)
        // 获取头部数据
        for (item in gateInfoItems) {
            // Each card starts with an empty people list, so convert shows the empty view until
            // records are added.
            item.mUserInfoModels = ArrayList()
        }
        // setData copies the list, so later edits to gateInfoItems need another setData call; the
        // GateInfoItem objects themselves are shared.
        gateAdapter.setData(gateInfoItems)
        // Runs on a background thread after the items and their empty lists exist.
        doAsync(task = GetOldDataTask(this))
    }

    /**
     * Any other string maps to 2.
     */
    private fun direct2Status(direct: String): Int = when (direct) {
        "bypass" -> 1
        "duplex" -> 3
        "exit" -> 4
        "close" -> 5
        "timebased" -> 6
        else -> 2
    }

    /**
     * Installs a fresh listener on every call, replacing the previous one, then speaks the first
     * queued warning. onSpeechFinish chains to the next one: with type 0 and three queued
     * messages, each finish removes and speaks one more until the queue is empty.
     */
    fun startNewLogicSecond(type: Int) {
        speechSynthesizer.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
            override fun onSynthesizeStart(s: String?) {
                Log.d("PadHomeActivity", "语音合成开始！")
            }

            override fun onSynthesizeDataArrived(s: String?, bytes: ByteArray?, i: Int) {
            }

            override fun onSynthesizeFinish(s: String?) {
                Log.d("PadHomeActivity", "语音合成结束！")
            }

            override fun onSpeechStart(s: String?) {
                voiceIsPlaying = true
                SyslogUtil.logI("一段语音播报开始！")
            }

            override fun onSpeechProgressChanged(s: String?, i: Int) {
            }

            // Reached after each utterance, including visitor announcements; the visitor check
            // keeps those from pulling in a warning.
            override fun onSpeechFinish(s: String?) {
                voiceIsPlaying = false
                SyslogUtil.logI("一段语音播报结束！")
                // 如果是访客就不用播报第二段语音
                if (visitor) {
                    return
                }
                startNewVoiceLogicSecond(type)
            }

            // An error does not chain, so any remaining warnings wait for the next
            // startNewLogicSecond call.
            override fun onError(s: String?, speechError: SpeechError?) {
                voiceIsPlaying = false
                SyslogUtil.logE("语音播放失败：" + speechError?.description)
            }
        })
        // Speaks the first message right away; later ones follow from onSpeechFinish.
        startNewVoiceLogicSecond(type)
    }

    /**
     * 0 播报 voiceInfos 的下一条预警
     */
    private fun startNewVoiceLogicSecond(flag: Int) {
        // Only flag 0 speaks; the queue is consumed from the front, one message per call.
        if (flag != 0 || voiceInfos.isEmpty()) {
            return
        }
        // The message is removed before the readiness check, so while ttsIsReady is false it is
        // dropped rather than kept.
        val currentModel = voiceInfos.removeAt(0)
        Log.e("PadHomeActivity", "startNewVoiceLogic: isReady：$ttsIsReady")
        if (ttsIsReady) {
            speechSynthesizer.speak(currentModel.message)
        }
    }

    private fun showVisitorVoice(voice: String) {
        // Set before speak, so the finish callback already sees the visitor flag.
        visitor = true
        speechSynthesizer.speak(voice)
    }

    /**
     * 电量低时的提示对话框
     */
    fun showElectricityTipDialog() {
        // The dialog is shown first, then sized to 290 x 350 dp and given its content.
        val dialog = Dialog(this, R.style.DialogNoBg)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // Without a window, the dialog that is already shown keeps its default empty content.
        val window = dialog.window ?: return
        val layoutParams = window.attributes
        layoutParams.width = ScreenUtil.dip2px(this, 290f)
        layoutParams.height = ScreenUtil.dip2px(this, 350f)
        window.attributes = layoutParams
        window.setGravity(Gravity.CENTER)
        // Inflated with a null parent and placed with setContentView, which replaces the window's
        // content.
        val view = LayoutInflater.from(this).inflate(R.layout.pad_dialog_electricity_tips, null, false)
        window.setContentView(view)
        // Only the close area dismisses explicitly; touches outside also cancel the dialog.
        view.findViewById<View>(R.id.rl_exit).setOnClickListener(ElectricityTipDismissListener(dialog))
    }

    /**
     * 闸机单次放行，350ms 内按两次才放行
     */
    fun openGateNew(tunnelId: Int, dir: String) {
        // Taps at 1000 ms and 1200 ms open the gate because 200 <= 350; taps at 1000 ms and 1500
        // ms do nothing, and the third tap starts a new pair. The state is shared by all gates, so
        // a tap on one card can pair with a tap on another.
        if (isDouble) {
            startTime = System.currentTimeMillis()
            isDouble = false
            return
        }
        isDouble = true
        if (System.currentTimeMillis() - startTime <= 350) {
            // The loading dialog shows on subscribe and hides on error or completion; each result
            // goes to OpenGateResultHandler with the direction.
            addDisposable(AppService.getInstance().openGate(tunnelId, dir)
                    .doOnSubscribe { showLoading() }
                    .subscribeBy(onError = {
                        ToastUtil.show("闸机单次放行失败！" + it.message)
                        SyslogUtil.logE("闸机单次放行失败！" + it.message)
                        dismissLoading()
                    }, onComplete = { dismissLoading() }, onNext = OpenGateResultHandler(dir)))
        }
    }

    /**
     * 列表停止操作 10 秒后回到第一条
     */
    fun autoBackFirst(rv: RecyclerView?) {
        // Cancelling the previous timer means only the last call counts, so the 10 s are measured
        // from the latest call.
        backFirstDisposable?.dispose()
        // timer emits on RxJava's computation scheduler, so observeOn moves AutoBackFirstConsumer
        // onto the main thread.
        backFirstDisposable = Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AutoBackFirstConsumer<Long>(rv))
        // Also held by the composite, so onDestroy cancels a pending timer.
        addDisposable(backFirstDisposable)
    }

    /**
     * 展示更多记录对话框
     */
    fun showMoreDialog(uid: Long) {
        SyslogUtil.logI("显示「更多」对话框！")
        val dialog = Dialog(this, R.style.DialogNoBg)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val window = dialog.window ?: return
        val attributes = window.attributes
        // 900 x 550 dp, converted to pixels by ScreenUtil.dip2px.
        attributes.width = ScreenUtil.dip2px(this, 900f)
        attributes.height = ScreenUtil.dip2px(this, 550f)
        window.attributes = attributes
        window.setGravity(Gravity.CENTER)
        val view = LayoutInflater.from(this).inflate(R.layout.pad_dialog_detail, null, false)
        window.setContentView(view)
        view.findViewById<View>(R.id.btn_exit).setOnClickListener(MoreDialogCloseListener(dialog))
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter gets this activity twice: as context and as the PadMoreRecordAdapterListener
        // whose moreCallback opens the big image.
        val adapter = PadMoreRecordAdapter(this, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(RecyclerViewDivider(this, 0, ScreenUtil.dip2px(this, 10f),
                resources.getColor(R.color.main_bg)))
        recyclerView.adapter = adapter
        // 双击记录标题回到列表顶部
        view.findViewById<View>(R.id.btn_record).setOnClickListener {
            // Same two-tap check as openGateNew, with its own doubleFlag but the shared startTime.
            if (doubleFlag) {
                startTime = System.currentTimeMillis()
                doubleFlag = false
                return@setOnClickListener
            }
            doubleFlag = true
            if (System.currentTimeMillis() - startTime <= 350) {
                // Jumps to the first record without animation.
                recyclerView.scrollToPosition(0)
            }
        }
        view.findViewById<View>(R.id.tv_attend).visibility = View.GONE
        // The views are looked up before the requests start, so both result handlers can fill
        // them.
        val ivAvatarNew = view.findViewById<ImageView>(R.id.iv_avatar_new)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvClass = view.findViewById<TextView>(R.id.tv_class)
        val tvContact = view.findViewById<TextView>(R.id.tv_contact)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        // Both requests show the shared loading dialog, and whichever ends first hides it while
        // the other may still be loading.
        val emptyView = view.findViewById<ListEmptyView>(R.id.emptyView)
        // 获取进出校门记录
        addDisposable(AppService.getInstance().getUserTrack(uid)
                .doOnSubscribe { showLoading() }
                .subscribeBy(onError = {
                    ToastUtil.show("获取出校门数据失败!" + it.message)
                    SyslogUtil.logE("获取出校门数据失败！" + it.message)
                    emptyView.setEmptyViewType(2)
                    emptyView.setErrorText("进出校门数据获取失败")
                    dismissLoading()
                }, onComplete = { dismissLoading() }, onNext = MoreRecordsHandler(adapter, emptyView)))
        // 获取用户信息
        addDisposable(AppService.getInstance().getUserInfo(uid)
                .doOnSubscribe { showLoading() }
                .subscribeBy(onError = {
                    ToastUtil.show("获取数据失败!" + it.message)
                    dismissLoading()
                }, onComplete = { dismissLoading() }, onNext = {
                    Glide.with(applicationContext)
                            .load(AttachHelper.getMlogoUrl(it.avatar))
                            .apply(RequestOptions().error(R.mipmap.avatar_1).placeholder(R.mipmap.avatar_1))
                            .into(ivAvatarNew)
                    tvName.text = it.username
                    tvClass.text = "班级：" + it.group
                    tvContact.text = "联系人：" + it.info?.contact
                    tvMessage.text = it.info?.message
                }))
    }

    /**
     * Called by PadMoreRecordAdapter; passing "" as time leaves only the item's own timestamp
     * branch in showMoreDialogBigImg.
     */
    override fun moreCallback(item: ActionModel.ActionItem?) {
        if (item != null) {
            // 显示大图
            showMoreDialogBigImg(item, "")
        }
    }

    /**
     * 展示大图对话框
     */
    fun showMoreDialogBigImg(item: ActionModel.ActionItem, time: String?) {
        SyslogUtil.logI("显示「大图」对话框！")
        val dialog = Dialog(this, R.style.DialogNoBg)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val window = dialog.window ?: return
        window.setGravity(Gravity.CENTER)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_more_record_big_image, null, false)
        window.setContentView(view)
        // Loaded as a bitmap into BigImageTarget, which receives the iv_avatar view.
        GlideApp.with(this).asBitmap().load(item.image).into(BigImageTarget(view.findViewById(R.id.iv_avatar)))
        val contentView = view.findViewById<TextView>(R.id.tv_content)
        // Both labels can apply, and a non-empty time overrides the ts text; with ts 0 and an
        // empty time, the layout's own text stays.
        if (!TextUtils.isEmpty(item.mtext) && item.ts != 0L) {
            contentView.text = item.mtext + "   " + TimeUtil.mills2StringIschool(item.ts)
        }
        if (!TextUtils.isEmpty(item.mtext) && !TextUtils.isEmpty(time)) {
            contentView.text = item.mtext + "   " + time
        }
        view.findViewById<LinearLayout>(R.id.ll_exit).setOnClickListener(BigImageDismissListener(dialog))
    }

    /**
     * 设置文字显示几行，超过部分显示省略号
     */
    fun setLines(tv: TextView, maxLens: Int, content: String) {
        try {
            // The listener runs on a later layout pass; if registering it throws, the fallback
            // caps maxLines and re-sets the current text without applying content.
            tv.viewTreeObserver.addOnGlobalLayoutListener(SetLinesLayoutListener(tv, maxLens, content))
        } catch (e: Exception) {
            tv.maxLines = maxLens
            tv.text = tv.text
            e.printStackTrace()
        }
    }

    // ---------------------------------------访客验证状态弹框----------------------------------------
    fun showVisitorStatusDialog(idNumber: String) {
        SyslogUtil.logI("访客管理 => 显示验证状态对话框！")
        val dialog = Dialog(this, R.style.DialogNoBg)
        dialog.show()
        val window = dialog.window ?: return
        val lp = window.attributes
        // 600 x 720 here are raw pixels, not dp.
        lp.width = 600
        lp.height = 720
        window.attributes = lp
        window.setGravity(Gravity.CENTER)
        val view = LayoutInflater.from(this).inflate(R.layout.visitor_dialog_status, null, false)
        window.setContentView(view)
        val ivAvatar = view.findViewById<ImageView>(R.id.iv_avatar)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvAction = view.findViewById<TextView>(R.id.tv_action)
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        val tvStatusTip = view.findViewById<TextView>(R.id.tv_status_tip)
        val tvTime = view.findViewById<TextView>(R.id.tv_time)
        val tvPersonNum = view.findViewById<TextView>(R.id.tv_person_num)
        val tvInterviewee = view.findViewById<TextView>(R.id.tv_interviewee)
        val editContent = view.findViewById<TextView>(R.id.edit_content)
        val btnPass = view.findViewById<TextView>(R.id.btn_pass)
        val btnRefuse = view.findViewById<TextView>(R.id.btn_refuse)
        // -1L is passed with the ID number; a response with a non-zero code is ignored without any
        // message, while a null body shows a toast.
        addDisposable(AppService.getInstance().getVisitorData(-1L, idNumber).subscribeBy(onError = VisitorInfoErrorHandler, onNext = {
            if (it.code != 0) return@subscribeBy
            val body = it.data
            if (body == null) {
                ToastUtil.show("获取访客信息为空!")
                SyslogUtil.logE("访客管理 => 获取访客信息为空!")
                return@subscribeBy
            }
            Glide.with(App.getInstance()).load(AttachHelper.getMlogoUrl(body.avatar)).apply(RequestOptions().centerCrop()).into(ivAvatar)
            tvName.text = body.name
            val show = { action: Int, status: Int, color: Int, tip: Boolean, pass: Boolean, refuse: Boolean ->
                tvAction.text = getString(action)
                tvStatus.text = getString(status)
                tvStatus.setTextColor(resources.getColor(color))
                tvStatusTip.visibility = if (tip) View.VISIBLE else View.GONE
                btnPass.visibility = if (pass && securityHasPermit) View.VISIBLE else View.GONE
                btnRefuse.visibility = if (refuse && securityHasPermit) View.VISIBLE else View.GONE
            }
            when (body.status) {
                -2 -> { // 拒绝
                    // show's last three flags are tip, pass and refuse; pass and refuse also need
                    // securityHasPermit, so a guard without the permit sees neither button.
                    show(R.string.visitor_action_in, R.string.visitor_status_refuse, R.color.visitor_record_status_refuse, false, false, false)
                    showVisitorVoice(getString(R.string.visitor_voice_refuse))
                }
                1 -> { // 待审批
                    // Pending entry is the only state that offers both pass and refuse.
                    show(R.string.visitor_action_in, R.string.visitor_status_need, R.color.visitor_record_status_need, false, true, true)
                    showVisitorVoice(getString(R.string.visitor_voice_need_in))
                }
                // fromPass is cleared on use, so a second lookup of the same visitor at status 2
                // shows the pending-exit state.
                2 -> if (fromPass) { // 刚通过进校
                    fromPass = false
                    show(R.string.visitor_action_in, R.string.visitor_status_allow, R.color.visitor_record_status_visited, false, false, false)
                    showVisitorVoice("访客" + body.name + "请进校门")
                } else { // 待出校
                    // Pending exit shows the tip and offers pass only.
                    show(R.string.visitor_action_out, R.string.visitor_status_need, R.color.visitor_record_status_need, true, true, false)
                    showVisitorVoice(getString(R.string.visitor_voice_need_out))
                }
                3 -> { // 允许出校
                    show(R.string.visitor_action_out, R.string.visitor_status_allow, R.color.visitor_record_status_visited, false, false, false)
                    showVisitorVoice("访客" + body.name + "请出校门")
                }
                // Visited speaks nothing; any status not listed leaves the labels and buttons as
                // they were.
                4 -> // 已到访
                    show(R.string.visitor_action_out, R.string.visitor_status_visited, R.color.visitor_record_status_visited, false, false, false)
            }
            tvTime.text = body.start
            tvPersonNum.text = String.format(Locale.getDefault(), "%d", body.amount)
            tvInterviewee.text = body.tName
            editContent.text = body.desc
        }))
        // Without the permit, both buttons are hidden at once, before any response, and the show
        // lambda keeps them hidden afterwards.
        if (!securityHasPermit) {
            btnPass.visibility = View.GONE
            btnRefuse.visibility = View.GONE
        }
        // One mutable Disposable slot shared by the approve and refuse listeners.
        val ref = Ref.ObjectRef<Disposable?>()
        // 关闭
        view.findViewById<View>(R.id.btn_exit).setOnClickListener(CloseDialogListener(dialog))
        // 放行
        btnPass.setOnClickListener(ApproveClickListener(this, ref, idNumber, btnRefuse, dialog))
        // 拒绝
        btnRefuse.setOnClickListener(RefuseClickListener(this, ref, idNumber, dialog))
    }

    /**
     * 闸机卡片：通行记录列表、单次放行和模式按钮
     */
    class GateAdapter(val activity: PadHomeActivity) : CommonRecyclerAdapter<GateInfoModel.GateInfoItem>(activity, null, R.layout.layout_pad_home_item_gate) {

        /**
         * Maps holder position to the 0-based mode index (status - 1), written only for cards that
         * have a gate.
         */
        val map = ArrayMap<Int, Int>()

        // 门机状态 1：常开 2:进校 3：双向 4:离校 5：常关 6:自动，按状态排列的按钮、名称后缀和颜色
        private val modeIds = intArrayOf(R.id.ll_open, R.id.ll_in, R.id.ll_two_dire, R.id.ll_out, R.id.ll_close, R.id.ll_auto)
        /**
         * Indexed by status - 1 like modeIds: status 3 picks ll_two_dire and "(双向)".
         */
        private val modeNames = arrayOf("(常开)", "(进校)", "(双向)", "(离校)", "(常闭)", "(自动)")
        private val modeColors = intArrayOf(R.color.gate_status_leave_often, R.color.gate_status_leave, R.color.gate_status_close,
                R.color.gate_status_enter, R.color.gate_status_enter_often, R.color.gate_status_leave)
        /**
         * Same as modeColors except the sixth entry: status 6 uses gate_status_enter_often here
         * instead of gate_status_leave.
         */
        private val noGateColors = intArrayOf(R.color.gate_status_leave_often, R.color.gate_status_leave, R.color.gate_status_close,
                R.color.gate_status_enter, R.color.gate_status_enter_often, R.color.gate_status_enter_often)

        override fun convert(holder: CommonRecyclerHolder, item: GateInfoModel.GateInfoItem?) {
            if (item == null) {
                return
            }
            // Each bind builds a new layout manager and GateHeadAdapter for the card's inner list;
            // the adapter copies item.mUserInfoModels.
            val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
            val tvHead = holder.getView<TextView>(R.id.tv_gate_name)
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            val adapter = GateHeadAdapter(activity)
            recyclerView.adapter = adapter
            recyclerView.addOnScrollListener(GateAdapterScrollListener(this))
            adapter.setData(item.mUserInfoModels)
            // Registers this card's adapter and list under its tunnel id, replacing what an
            // earlier bind stored.
            activity.gateHeadAdapterLongSparseArray.put(item.tunnel_id.toLong(), adapter)
            activity.recyclerViewLongSparseArray.put(item.tunnel_id.toLong(), recyclerView)
            val emptyView = holder.getView<ListEmptyView>(R.id.emptyView)
            // A null or empty people list shows the type-3 empty view; otherwise the empty view is
            // hidden.
            if (item.mUserInfoModels == null || item.mUserInfoModels.size == 0) {
                emptyView.setEmptyViewType(3)
                emptyView.setEmptyText("暂时没有更多数据")
            } else {
                emptyView.setEmptyViewType(0)
                emptyView.visibility = View.GONE
            }
            // 没有闸机时只在标题显示模式
            if (!item.hasGate) {
                // Cards without a gate hide the buttons, color the title from noGateColors and
                // return before any mode listener is set.
                holder.setViewVisible(View.GONE, R.id.ll_gate_btn)
                setModeTitle(item.status, tvHead, holder, noGateColors)
                tvHead.setOnClickListener(GateAdapterTopClickListenerB(recyclerView))
                return
            }
            holder.setViewVisible(View.VISIBLE, R.id.ll_gate_btn)
            // The automatic mode button appears only for tunnels with timebasedDirect.
            holder.getView<View>(R.id.ll_auto).visibility = if (item.timebasedDirect) View.VISIBLE else View.GONE
            map[holder.position] = item.status - 1
            holder.getView<View>(R.id.btn_gate_entry).setOnClickListener(GateAdapterEntryClickListener(this, item))
            holder.getView<View>(R.id.btn_gate_exit).setOnClickListener(GateAdapterExitClickListener(this, item))
            // Tapping a mode sets item.status to index + 1 at once and remembers the old value;
            // for example, tapping ll_out on a status-2 gate gives status 4 and beforeStatus 2.
            modeIds.forEachIndexed { index, id ->
                holder.getView<View>(id).setOnClickListener {
                    val status = item.status
                    item.status = index + 1
                    // Redraws with the new status and opens the confirmation dialog, whose
                    // listeners receive beforeStatus.
                    setStatusNew(item, status, tvHead, holder, true)
                }
            }
            tvHead.setOnClickListener(GateAdapterTopClickListener(recyclerView))
            // Initial draw: beforeStatus 0 and no dialog.
            setStatusNew(item, 0, tvHead, holder, false)
        }

        private fun setModeTitle(status: Int, tvGateName: TextView, holder: CommonRecyclerHolder, colors: IntArray) {
            // An out-of-range status leaves the title unchanged.
            if (status !in 1..6) return
            // Reads the row through holder.position, which CommonRecyclerAdapter sets before
            // convert, so it is the same item convert received.
            val data = mData[holder.position]
            if (data != null && !TextUtils.isEmpty(data.name)) {
                // For example, a name Gate1 with status 6 gives "Gate1(自动)", which setLines limits
                // to two lines.
                val format = data.name + modeNames[status - 1]
                tvGateName.text = format
                activity.setLines(tvGateName, 2, format)
                tvGateName.setTextColor(activity.resources.getColor(colors[status - 1]))
            }
        }

        /**
         * 按 item.status 重画一行；isShowDialog 时弹出确认对话框，beforeStatus 是修改前的状态
         */
        fun setStatusNew(item: GateInfoModel.GateInfoItem, beforeStatus: Int, tvGateName: TextView, holder: CommonRecyclerHolder, isShowDialog: Boolean) {
            // Selects only the button at status - 1 and deselects the rest; for an out-of-range
            // status the selection is left as it is.
            if (item.status in 1..6) {
                modeIds.forEachIndexed { index, id -> holder.getView<View>(id).isSelected = index == item.status - 1 }
            }
            setModeTitle(item.status, tvGateName, holder, modeColors)
            // Without a dialog this call only redraws.
            if (!isShowDialog) return
            val dialog = Dialog(activity, R.style.DialogNoBg)
            dialog.show()
            val window = dialog.window ?: return
            val params = window.attributes
            // The dialog size comes from dimension resources rather than dp constants.
            params.width = activity.resources.getDimension(R.dimen.x838_for_classbadge).toInt()
            params.height = activity.resources.getDimension(R.dimen.x620_for_classbadge).toInt()
            window.attributes = params
            window.setGravity(Gravity.CENTER)
            val view = LayoutInflater.from(activity).inflate(R.layout.pad_dialog_change_status, null, false)
            window.setContentView(view)
            // OK gets the change listener; Cancel and the close area share the cancel listener,
            // and both receive beforeStatus and the row.
            view.findViewById<LinearLayout>(R.id.ll_ok).setOnClickListener(GateAdapterStatusClickListener(this, dialog, item, holder, beforeStatus, tvGateName))
            view.findViewById<LinearLayout>(R.id.ll_cancel).setOnClickListener(GateAdapterCancelClickListener(this, dialog, item, holder, beforeStatus, tvGateName))
            view.findViewById<View>(R.id.rl_exit).setOnClickListener(GateAdapterCancelClickListener(this, dialog, item, holder, beforeStatus, tvGateName))
        }
    }

    /**
     * 一个闸机的通行人员列表
     */
    class GateHeadAdapter(val activity: PadHomeActivity) : CommonRecyclerAdapter<UserInfoModel>(activity, null, R.layout.layout_pad_item_gate_head) {

        override fun convert(holder: CommonRecyclerHolder, model: UserInfoModel?) {
            if (model == null) {
                return
            }
            // Binds one person: the photos, the text lines (in red for alert records) and the
            // click listeners.
            val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
            val ivAvatarParent = holder.getView<ImageView>(R.id.iv_avatar_parent)
            // Each image view hides itself when its URL is empty, so rows without a second photo
            // show one avatar.
            loadImage(model.image, ivAvatar)
            loadImage(model.aux_image, ivAvatarParent)
            holder.getView<TextView>(R.id.tv_name).text = model.username
            holder.getView<TextView>(R.id.tv_class).text = "班级：" + model.group
            holder.getView<TextView>(R.id.tv_contact).text = "联系人：" + model.contact
            holder.getView<TextView>(R.id.tv_message).text = model.message
            // 预警记录显示为红色
            holder.setTextColor(if (model.alert) R.color.text_color_red_ff584c else R.color.text_color,
                    R.id.tv_name, R.id.tv_class, R.id.tv_contact, R.id.tv_message)
            // Taps on either photo pass the row's model, while the pass buttons get the holder.
            ivAvatarParent.setOnClickListener(GateHeadAdapterAuxMoreClickListener(this, model))
            ivAvatar.setOnClickListener(GateHeadAdapterMoreClickListener(this, model))
            holder.getView<View>(R.id.btn_pass).setOnClickListener(GateHeadAdapterEntryClickListener(this, holder))
            holder.getView<View>(R.id.btn_pass_out).setOnClickListener(GateHeadAdapterExitClickListener(this, holder))
        }

        private fun loadImage(url: String?, iv: ImageView) {
            if (TextUtils.isEmpty(url)) {
                iv.visibility = View.GONE
                return
            }
            // VISIBLE is set explicitly on each load because a recycled row may have been hidden.
            iv.visibility = View.VISIBLE
            // Glide is bound to the application instance, so the load is not tied to this
            // activity's lifecycle.
            Glide.with(App.getInstance()).load(url).apply(RequestOptions()
                    .error(R.mipmap.default_square)
                    .placeholder(R.mipmap.default_square)).into(iv)
        }
    }
}
