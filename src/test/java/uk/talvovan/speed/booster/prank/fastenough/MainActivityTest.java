/*
 * Robolectric tests that start MainActivity with chosen saved state, then press its views, dialog
 * buttons and menu items, and check the images, dialogs, started intents, saved preferences and ad
 * requests that follow. Real time passes through Launch.runMainLooper, so the app's delayed steps
 * and graph updates actually run, and the timing bounds are loose. launch seeds both preference
 * files before the activity is built. click and progressMessages drive its dialogs, which are read
 * back through the static progressDialog, boosterPrefs and ratingPrefs fields. adsShown counts ads
 * asked for through the StartAppAd stub's log.
 */
package uk.talvovan.speed.booster.prank.fastenough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.talvovan.speed.booster.prank.fastenough.Launch.runMainLooper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;

import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String PACKAGE = "uk.talvovan.speed.booster.prank.fastenough";

	/**
	 * commit writes before returning, so onCreate already sees both flags. The activity is built
	 * from the launch intent that the package manager gives for this package, as a home screen
	 * would send it, and is set up through create, start and resume.
	 */
	static MainActivity launch(boolean run, boolean rated) {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("run", run).commit();
		context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE).edit().putBoolean("rrr", rated).commit();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/**
	 * Gives the resource id that Robolectric's shadow records for the ImageView's current
	 * drawable. The cast throws if the view is not an ImageView.
	 */
	static int shownImage(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only StartAppAd log lines reading exactly showAd count, so loadAd calls under the same tag
	 * leave the total unchanged.
	 */
	static int adsShown() {
		int shown = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd")) {
			shown += item.msg.equals("showAd") ? 1 : 0;
		}
		return shown;
	}

	/**
	 * The 50 ms of looper time lets work posted by the press, such as a follow-up dialog, start.
	 * It returns the dialog that was pressed, not one that the press opened.
	 */
	static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		runMainLooper(50);
		return dialog;
	}

	/** Lets the progress dialog run to its end and returns the messages that it showed, in order. */
	static List<CharSequence> progressMessages() {
		ProgressDialog dialog = MainActivity.progressDialog;
		List<CharSequence> messages = new ArrayList<CharSequence>();
		// Polls about every 5 ms for at most 20 s, keeping each message only when first seen. If
		// time runs out, the dialog is still showing and the check below fails.
		for (long end = System.currentTimeMillis() + 20000; dialog.isShowing() && System.currentTimeMillis() < end; ) {
			runMainLooper(5);
			CharSequence message = shadowOf(dialog).getMessage();
			if (!messages.contains(message)) {
				messages.add(message);
			}
		}
		assertFalse(dialog.isShowing());
		assertEquals(dialog.getMax(), dialog.getProgress());
		return messages;
	}

	@Test
	public void startShowsSavedStateGraphAndPromos() {
		MainActivity activity = launch(false, false);
		assertEquals(R.drawable.button2, shownImage(activity, R.id.power));
		assertSame(activity.findViewById(R.id.info), activity.graphView.getParent());
		assertEquals(R.drawable.signal, shownImage(activity, R.id.imageView1));
		assertEquals(R.drawable.hacker, shownImage(activity, R.id.imageView2));
		assertNotNull(activity.getActionBar());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.about));
		assertEquals(1, ShadowLog.getLogsForTag("StartAppSDK").size());

		assertEquals(R.drawable.button1, shownImage(launch(true, false), R.id.power));
	}

	@Test
	public void boostRunsTheStepsThenSavesRunAndAsksForRating() {
		MainActivity activity = launch(false, false);
		activity.findViewById(R.id.power).performClick();
		// Expects Loading... followed by every loadingMessages entry. Since repeats are dropped,
		// this means each step first appears in this order and no other message appears.
		List<CharSequence> expected = new ArrayList<CharSequence>(Arrays.asList(MainActivity.loadingMessages));
		expected.add(0, "Loading...");
		assertEquals(expected, progressMessages());
		assertTrue(MainActivity.boosterPrefs.getBoolean("run", false));
		assertEquals(R.drawable.button1, shownImage(activity, R.id.power));
		// With rrr false, finishing the boost leaves a showing rating dialog as the newest alert
		// dialog.
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		assertEquals("Rating", shadowOf(rating).getTitle());
	}

	@Test
	public void turnOffAsksFirstThenRevertsAndShowsAnAdOnceRated() {
		// Starts with the boost on and already rated. A positive answer to the first press keeps
		// run true and asks for one ad.
		MainActivity activity = launch(true, true);
		activity.findViewById(R.id.power).performClick();
		assertEquals("Are you shure?", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
		assertEquals(1, adsShown());
		assertTrue(MainActivity.boosterPrefs.getBoolean("run", false));

		activity.findViewById(R.id.power).performClick();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(progressMessages().contains("Reverting changes..."));
		assertFalse(MainActivity.boosterPrefs.getBoolean("run", true));
		assertEquals(R.drawable.button2, shownImage(activity, R.id.power));
		assertEquals(2, adsShown());
		// A ProgressDialog is an AlertDialog. The newest one still being the progress dialog shows
		// that no rating dialog followed, since rrr is true.
		assertSame(MainActivity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Records each appended point instead of storing it in the series, so the test reads the exact
	 * values the activity sends.
	 */
	static class RecordedSeries extends GraphViewSeries {
		final List<GraphViewData> points = new ArrayList<GraphViewData>();

		RecordedSeries() {
			super("", null, new GraphViewData[0]);
		}

		@Override
		public void appendData(GraphViewData point, boolean scrollToEnd) {
			points.add(point);
		}
	}

	@Test
	public void graphGetsAPointForEachSeriesEvery600msAndStopsWithTheScreen() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		RecordedSeries available = new RecordedSeries(), actual = new RecordedSeries();
		// The recorders are swapped in after setup, so only points appended from here on are
		// counted.
		activity.availableSeries = available;
		activity.actualSeries = actual;
		// About 1.9 s with run unset gives about 3 points at one every 600 ms (1900 / 600 ≈ 3.2),
		// hence the 2 to 4 bound. The next 1.3 s must add at least 2 more.
		runMainLooper(1900);
		MainActivity.boosterPrefs.edit().putBoolean("run", true).commit();
		int off = available.points.size();
		runMainLooper(1300);
		assertTrue(off >= 2 && off <= 4);
		assertTrue(available.points.size() - off >= 2);
		assertEquals(available.points.size(), actual.points.size());
		for (int i = 0; i < available.points.size(); i++) {
			double x = available.points.get(i).valueX, gap = available.points.get(i).valueY - actual.points.get(i).valueY;
			// Each x is exactly 2 above the one before, e.g. 10, 12, 14.
			assertEquals(i == 0 ? x : available.points.get(i - 1).valueX + 2, x, 0);
			assertEquals(x, actual.points.get(i).valueX, 0);
			// gap is available minus actual at the same point. It is 41 to 54 while run was off
			// and 0 after it turned on.
			assertTrue(i < off ? gap >= 41 && gap <= 54 : gap == 0);
		}

		// With run off, the press starts the boost, so its progress dialog is open when the screen
		// is destroyed. Destroying must end the data thread within 1 s and close that dialog.
		MainActivity.boosterPrefs.edit().putBoolean("run", false).commit();
		activity.findViewById(R.id.power).performClick();
		controller.destroy();
		activity.dataThread.join(1000);
		assertFalse(activity.dataThread.isAlive());
		assertFalse(MainActivity.progressDialog.isShowing());
	}

	@Test
	public void ratingOkOpensTheStorePageAndIsSavedNoShowsAnAd() {
		MainActivity activity = launch(false, false);
		activity.showRatingDialog();
		AlertDialog rating = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please rate this app", shadowOf(rating).getMessage());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + PACKAGE, market.getDataString());
		assertTrue(MainActivity.ratingPrefs.getBoolean("rrr", false));

		activity.showRatingDialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, adsShown());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// installed activity handles. None here handles market links, so the positive button is
		// expected to end in an ad.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.showRatingDialog();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, adsShown());
	}

	@Test
	public void menuSharesTheStoreLinkAndAboutEndsInAnAd() {
		MainActivity activity = launch(false, false);
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.about);
		assertEquals("About", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
		assertEquals(1, adsShown());
	}

	@Test
	public void promoImagesOpenTheirStorePagesOrShowAnAd() {
		MainActivity activity = launch(false, false);
		activity.findViewById(R.id.imageView1).performClick();
		assertEquals("market://details?id=uk.signal.network.booster.prank.fastenough", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.imageView2).performClick();
		assertEquals("market://details?id=us.hack.wifi.hacker.free.prank.fastenough", shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(1, adsShown());
	}
}
