/*
 * A single static flag that the activity and the service share.
 */
package common.app.util;

/**
 * True while the user has the double-tap service switched on in MainActivity. TouchService's
 * timer restarts the service only while it is set.
 */
public class ServiceState {
    public static boolean running = false;
}
