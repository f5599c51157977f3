/*
 * Checks that the app's manifest offers exactly one live wallpaper service,
 * BoosterWallpaperService, guarded by the bind-wallpaper permission, and that a started instance
 * of it gives an engine.
 */
package uk.talvovan.speed.booster.prank.fastenough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoosterWallpaperServiceTest {

	@Test
	public void offeredAsLiveWallpaperAndGivesItsEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(BoosterWallpaperService.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// Building a WallpaperInfo parses the service's wallpaper meta-data and throws when it is
		// missing or malformed, so this line also checks that meta-data.
		assertEquals(BoosterWallpaperService.class.getName(), new WallpaperInfo(context, found.get(0)).getServiceName());

		assertNotNull(Robolectric.setupService(BoosterWallpaperService.class).onCreateEngine());
	}
}
