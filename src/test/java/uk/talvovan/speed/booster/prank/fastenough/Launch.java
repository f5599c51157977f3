package uk.talvovan.speed.booster.prank.fastenough;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity as the launcher does, lets the graph fill for a few seconds and
 * writes the screen to target/start.png. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** Runs the main looper as a phone does, for the given real time. */
	static void runMainLooper(long millis) {
		// Work posted from other threads reaches the UI only when the main looper idles, so it is
		// idled every 5 ms until the real time is up. For example, 4000 gives at most about 800
		// passes.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; LockSupport.parkNanos(5000000)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		runMainLooper(4000);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// This draws real pixels only because of the NATIVE graphics mode on the class.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory. The target folder must already exist, or
		// the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
