/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the vibrator is
 * a line on standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + frequency + " for " + duration + " ms");
    }
}
