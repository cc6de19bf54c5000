/*
 * Drives the audio channel through the stub messenger and checks the PCM bytes that all
 * AudioTracks receive.
 */
package com.privolia.circleoffifths

import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun playsTheNearestSamples() {
        var written = byteArrayOf()
        // Collects the writes from every track in call order.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data }
        // setup() runs onCreate, so configureFlutterEngine has filled the messenger map before
        // getValue looks up the handler.
        val channel = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .flutterEngine.dartExecutor.binaryMessenger.getValue("audio_engine")
        fun send(method: String, key: String, value: Any) = channel(MethodCall(method, mapOf(key to value)), null)
        send("prepare_audio_engine", "sound_font_path", "src/test/resources/test.sf2")
        send("play_midi_chord", "chord", arrayListOf(47, 73))
        send("play_midi_note", "note", 61)
        send("play_midi_note", "", 60)
        // One 2-byte sample per note played; the empty-key call adds nothing.
        assertArrayEquals(byteArrayOf(1, 1, 3, 3, 2, 2), written)
    }
}
