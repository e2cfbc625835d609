// Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound (served by no registry):
// the phone's buzzer; it prints the tone the phone would play.
package com.nokia.mid.sound;

public class Sound {

    private final int freq;
    private final long duration;

    public Sound(int freq, long duration) {
        this.freq = freq;
        this.duration = duration;
    }

    public void play(int loop) {
        System.out.println("sound " + freq + " Hz " + duration + " ms");
    }
}
