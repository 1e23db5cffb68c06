package object.p2pipcam.system;

/**
 * App-wide settings and the current camera.
 */
public class SystemValue {
	/** When off, every configuration change is reported as landscape. */
	public static boolean PORTRAIT_SCREEN_ON = true;
	/** DID of the camera the user logged in to last. */
	public static String nowDID;
}
