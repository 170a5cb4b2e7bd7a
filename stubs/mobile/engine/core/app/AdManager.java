package mobile.engine.core.app;

/**
 * Stand-in for the ad service, which is not rebuilt here: a request shows no ad, it is only
 * reported on the console.
 */
public final class AdManager {

	public static void requestAd() {
		System.out.println("AdManager stand-in: ad requested, none is shown");
	}
}
