/*
 * Configures and initializes the activity's speech synthesizer as an Anko async block, and records
 * the outcome in ac.ttsIsReady. Credentials and voice parameters are set first. Mix mode also
 * checks authorization and points to offline model files. initTts then decides readiness, and on
 * failure a BaiduMscInitFailureRunnable is posted to the UI thread.
 */
package com.welnoto.gate.category.home

import android.media.AudioManager
import android.util.Log

import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.welnoto.gate.util.SyslogUtil

import org.jetbrains.anko.AnkoAsyncContext

class BaiduMscInitTask(val ac: PadHomeActivity): (AnkoAsyncContext<PadHomeActivity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<PadHomeActivity>) {
        // Only mix mode runs the authorization check and the offline model setup below.
        val isMix: Boolean = (PadHomeActivity.TTS_MODE == TtsMode.MIX)
        // 所有模式下都需要做如下设置
        ac.speechSynthesizer?.setContext(ac)
        // 设置AppId、ApiKey
        ac.speechSynthesizer?.setAppId("YOUR_APP_ID")
        ac.speechSynthesizer?.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY")
        if (isMix) {
            // 授权检测接口
            val authInfo = ac.speechSynthesizer?.auth(PadHomeActivity.TTS_MODE)
            // A failed or missing auth result only logs and clears ttsIsReady. Setup continues,
            // and a later successful initTts sets the flag to true again.
            if (null == authInfo || !authInfo.isSuccess) {
                Log.e("PadHomeActivity", "initBaiduMSC: 授权失败！${authInfo?.ttsError?.detailMessage}")
                ac.ttsIsReady = false
            }

            // 离线资源文件
            ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, "/sdcard/baiduTTS/bd_etts_text.dat")
            ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, "/sdcard/baiduTTS/bd_etts_speech_male.dat")
        }

        ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0") // 设置发音人
        ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_VOLUME, "9") // 设置合成的音量
        ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_SPEED, "5") // 设置合成的语速
        ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_PITCH, "5") // 设置合成的语调

        ac.speechSynthesizer?.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT) // 设置离在线混合模式
        ac.speechSynthesizer?.setAudioStreamType(AudioManager.STREAM_RING) // 设置音频流类型

        // 初始化tts
        val result: Int = ac.speechSynthesizer?.initTts(PadHomeActivity.TTS_MODE) ?: -1
        if (result != 0) {
            SyslogUtil.logE("音预警初始化失败！result:$result")
            Log.e("PadHomeActivity", "initBaiduMSC: 语音预警初始化失败！result:$result")
            // The failure runnable goes through runOnUiThread so that it runs on the main thread,
            // and the return skips the success logging.
            ac.runOnUiThread(BaiduMscInitFailureRunnable(this))
            ac.ttsIsReady = false
            return
        }
        Log.e("PadHomeActivity", "initBaiduMSC: 语音预警初始化成功！")
        SyslogUtil.logI("百度云语音插件初始化成功！")
        ac.ttsIsReady = true
    }

}
