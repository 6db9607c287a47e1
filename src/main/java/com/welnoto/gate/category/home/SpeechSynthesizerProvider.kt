/*
 * Returns whatever SpeechSynthesizer.getInstance() yields each time it is invoked.
 */
package com.welnoto.gate.category.home

import com.baidu.tts.client.SpeechSynthesizer

internal object SpeechSynthesizerProvider : () -> SpeechSynthesizer {
    override fun invoke(): SpeechSynthesizer = SpeechSynthesizer.getInstance()
}
