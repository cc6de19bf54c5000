/*
 * Connects the Flutter side to a native AudioEngine: Dart messages on the "audio_engine" channel
 * are mapped to note, chord and prepare calls on one engine instance. The engine is created in
 * onCreate, is started on resume and on audio device changes, is stopped on pause and is destroyed
 * with the activity. The channel handler and the lifecycle methods all share this single engine.
 */
package com.privolia.circleoffifths

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import com.privolia.circleoffifths.audio.AudioEngine
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.util.ArrayList

class MainActivity: FlutterActivity() {
    /**
     * The property is assigned in onCreate, and any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audioEngine: AudioEngine

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // The handler reads audioEngine only when a message arrives, not when it is registered
        // here.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "audio_engine")
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "play_midi_note" -> call.argument<Int>("note")?.let { note ->
                        audioEngine.playNote(note)
                    }
                    "play_midi_chord" -> call.argument<ArrayList<Int>>("chord")?.let { chord ->
                        audioEngine.playChord(chord)
                    }
                    "stop_midi_note" -> call.argument<Int>("note")?.let { note ->
                        audioEngine.stopNote(note)
                    }
                    "prepare_audio_engine" -> call.argument<String>("sound_font_path")?.let { soundFontPath ->
                        audioEngine.prepare(soundFontPath)
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioEngine = AudioEngine()

       // registerAudioDeviceCallback exists only from API 26, so on older devices the engine is
       // not restarted when outputs change.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Restart the audio engine whenever an output device is plugged in or removed
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.registerAudioDeviceCallback(object : AudioDeviceCallback() {
                override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
                    super.onAudioDevicesAdded(addedDevices)
                    audioEngine.start()
                }

                override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                    super.onAudioDevicesRemoved(removedDevices)
                    audioEngine.start()
                }
            }, null)
        }
    }

    override fun onDestroy() {
        audioEngine.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stopping here and starting in onResume keeps the engine running only while the activity
        // is in the foreground.
        audioEngine.stop()
    }

    override fun onResume() {
        super.onResume()
        audioEngine.start()
    }
}
