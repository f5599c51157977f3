/*
 * Supplies a live-wallpaper engine whose engine class overrides no callbacks and draws nothing of
 * its own.
 */
package uk.talvovan.speed.booster.prank.fastenough;

import android.service.wallpaper.WallpaperService;

public class BoosterWallpaperService extends WallpaperService {
	
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	private class WallpaperEngine extends Engine {
		private WallpaperEngine() { }
	}
}
