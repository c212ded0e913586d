package com.nokia.mid.sound;

// Stand-in for the Nokia phone's sound device: it takes tones and WAV data as the phone does,
// and plays nothing, so no sound is ever left playing.
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 2;
    public static final int SOUND_PLAYING = 1;
    private static final int SOUND_STOPPED = 0;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
    }

    public void play(int loops) {
    }

    public int getState() {
        return SOUND_STOPPED;
    }
}
