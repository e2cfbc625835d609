// Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (served by no registry):
// the phone's backlight and vibration motor; it prints what the phone would do.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("lights " + num + " at " + level + "%");
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("vibra " + duration + " ms");
    }
}
