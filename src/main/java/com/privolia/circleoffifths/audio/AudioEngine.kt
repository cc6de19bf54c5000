/*
 * Plays MIDI notes from a SoundFont 2 file by pitch-shifting the sample whose original pitch is
 * nearest. Call prepare first; until then the header range is empty and playNote returns at once.
 * Each sounding note keeps one static AudioTrack in tracks, which is replaced and released when
 * the note is played again or stopped.
 */
package com.privolia.circleoffifths.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioEngine {
    private lateinit var soundFont: ByteBuffer
    private var samplesStart = 0
    private var sampleHeaders = IntRange.EMPTY step 46
    private val tracks = HashMap<Int, AudioTrack>()

    fun prepare(soundFontPath: String) {
        soundFont = ByteBuffer.wrap(File(soundFontPath).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        var position = 0
        // Walks the RIFF chunks, each a 4-byte id and a 4-byte size. RIFF and LIST skip only their
        // form type, so their subchunks are visited too.
        while (position < soundFont.limit()) {
            val id = String(soundFont.array(), position, 4)
            val size = soundFont.getInt(position + 4)
            position += 8
            when (id) {
                "smpl" -> samplesStart = position
                "shdr" -> sampleHeaders = position until position + size - 46 step 46 // The last header ends the list.
            }
            position += if (id == "RIFF" || id == "LIST") 4 else size
        }
    }

    fun playNote(note: Int) {
        // Byte 40 is the sample's original pitch, and ties keep the first header.
        val header = sampleHeaders.minByOrNull { Math.abs(soundFont.get(it + 40) - note) } ?: return
        val start = soundFont.getInt(header + 20)
        // Start and end count 16-bit frames, so the byte count is double.
        val size = 2 * (soundFont.getInt(header + 24) - start)
        val rate = soundFont.getInt(header + 36)
        val track = AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC)
        track.write(soundFont.array(), samplesStart + 2 * start, size)
        // For example, a note 2 semitones above the pitch of a 44100 Hz sample plays at about
        // 49500 Hz.
        track.playbackRate = (rate * Math.pow(2.0, (note - soundFont.get(header + 40)) / 12.0)).toInt()
        track.play()
        tracks.put(note, track)?.release()
    }

    fun playChord(chord: List<Int>) = chord.forEach(::playNote)
    fun stopNote(note: Int) = tracks.remove(note)?.release()
    fun start() = tracks.values.forEach { it.play() }
    fun stop() = tracks.values.forEach { it.pause() }
    /**
     * Copies the keys first so stopNote can remove entries during the loop.
     */
    fun destroy() = tracks.keys.toList().forEach(::stopNote)
}
