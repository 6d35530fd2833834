/*
 * Plays short sound effects through a SoundPool of up to four streams on the music stream.
 * addSound loads a resource and maps its id to the pool's sound id; playSound looks that up and
 * plays at the music stream's current level; release frees the pool. Every method catches and
 * prints its exceptions, so none reach the caller.
 */
package com.talderex.block.puzzles.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolUtil {

    private static final int MAX_STREAMS = 4;

    private SoundPool soundPool;

    private HashMap<Integer, Integer> soundMap;

    private Context context;

    private AudioManager audioManager;

    public SoundPoolUtil(Context con) {
        try {
            this.context = con;

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            soundMap = new HashMap<Integer, Integer>();
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSound(int sound) {
        try {
            soundMap.put(sound, soundPool.load(context, sound, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound(int sound) {
        try {
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Fraction of full volume, used for both channels; a level of 6 out of a maximum of 15
            // gives 0.4.
            float volume = streamVolumeCurrent / streamVolumeMax;

            // An id never passed to addSound maps to null, and the resulting unboxing exception is
            // caught and printed.
            soundPool.play(soundMap.get(sound), volume, volume, 1, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
