/* Stand-in for the Nokia phone's com.nokia.mid.ui.DeviceControl: there are
   no lights or vibrator here, so each call prints what the phone would do. */
package com.nokia.mid.ui;

public final class DeviceControl {
	private DeviceControl() {
	}

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl: lights " + num + " at " + level + "%");
	}

	public static void startVibra(int freq, long duration) {
		System.out.println("DeviceControl: vibrate at " + freq + "% for "
				+ duration + " ms");
	}

	public static void stopVibra() {
		System.out.println("DeviceControl: vibration stopped");
	}
}
