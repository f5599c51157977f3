/*
 * Shows a simulated speed booster. The power button toggles a stored "run" flag through a timed
 * progress dialog, and a graph plots made-up speed readings whose shape follows that flag. The
 * click handler creates the shared progress dialog and starts a worker thread that posts a message
 * every 50 ms. progressHandler (turning on) or revertHandler (turning off) advances the dialog on
 * the main thread. At the max, the handler stores the flag, swaps the button image and shows the
 * rating prompt or an interstitial ad. A separate data thread posts a graph update every 600 ms
 * until the activity is destroyed.
 */
package uk.talvovan.speed.booster.prank.fastenough;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class MainActivity extends Activity {
	
	Context context = this;
	
	private StartAppAd startAppAd = new StartAppAd(MainActivity.this);
	
	LinearLayout infoLayout;
	/**
	 * After onCreate, defaultPrefs and boosterPrefs both hold the default shared preferences, so a
	 * "run" value written through one is read through the other. Both are null until onCreate
	 * runs.
	 */
	public static SharedPreferences defaultPrefs = null, boosterPrefs = null;
	/**
	 * A private preferences file named after the package, used here only for the "rrr" flag.
	 */
	static SharedPreferences ratingPrefs = null;
	
	/**
	 * Set to the activity in onCreate and cast back to Activity for the isFinishing checks. Being
	 * static, it refers to the most recently created instance.
	 */
	static Context dialogContext;

	/**
	 * Shared by the click handler and both handlers; each worker thread keeps the dialog of its own
	 * run. Only one progress run is expected at a time, because a new run replaces this reference.
	 */
	static ProgressDialog progressDialog;
	/**
	 * Progress picks one of these six steps; see the index calculation in progressHandler.
	 */
	static String[] loadingMessages = { "1/6: Analyzing hardware", "2/6: Setting the best drivers", "3/6: Optimalizing system properties", "4/6: Increasing antenna strength", "5/6: Boosting connection", "6/6: Cleaning system" };

	/**
	 * At one tick per 50 ms, a run reaches 135 after about 6.75 seconds.
	 */
	private static int maxProgress = 135;

	LineGraphView graphView;
	GraphViewSeries availableSeries, actualSeries;
	/**
	 * One-point arrays that seed each series at (1, 0) before any simulated readings arrive.
	 */
	GraphView.GraphViewData[] availablePoints, actualPoints;
	
	int xValue;
	/**
	 * A shift shared by both series in a tick, so the two lines rise and fall together.
	 */
	int noiseOffset;
	Random random;
	
	/**
	 * Static so that the handlers can change its image when a run completes.
	 */
	static ImageView powerButton;
	
	Thread dataThread;
	
	/**
	 * Built during activity construction on the main thread, so ticks sent from worker threads are
	 * handled on the main looper, where touching the dialog and views is allowed.
	 */
	private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {   
            // Ticks still queued from a cancelled or finished run are dropped.
            if (!progressDialog.isShowing()) {
            	return;
            }
            // The worker thread ticks until its dialog is gone, so this branch handles the first
            // tick at the max. It stores the "on" state, dismisses the dialog, which stops the
            // worker, restores the button image and then shows the rating dialog or an ad.
            if (progressDialog.getProgress() >= progressDialog.getMax()) {
            	SharedPreferences.Editor tempEditor = boosterPrefs.edit();
        		tempEditor.putBoolean("run", true);
        		tempEditor.commit();
            	
            	if (progressDialog != null) {
            		progressDialog.dismiss();
            	}
            	
            	powerButton.setImageResource(R.drawable.button1);
            	
            	// "rrr" is set once the user has opened the rating page
            	if (ratingPrefs.getBoolean("rrr", false) == false) {
            		showRatingDialog();
            	} else {
            		showInterstitialAd();
            	}
            } else {
            	// Progress is increased before the message is chosen, so the message matches the
            	// new value.
            	progressDialog.incrementProgressBy(1);
            	// Integer division maps progress 0..135 onto indexes 0..5. For example, progress
            	// 54 gives 5*54/135 = 2, which is step "3/6". Progress 134 gives 4, so "6/6"
            	// appears only at 135.
            	progressDialog.setMessage(loadingMessages[(loadingMessages.length - 1) * progressDialog.getProgress() / progressDialog.getMax()]);
            }
        }
    };

    /**
     * Mirrors progressHandler for turning off. It stores "run" as false, sets the off image and
     * shows a fixed message instead of step names.
     */
    private Handler revertHandler = new Handler() {
        public void handleMessage(Message msg) {   
            if (!progressDialog.isShowing()) {
            	return;
            }
            if (progressDialog.getProgress() >= progressDialog.getMax()) {
            	SharedPreferences.Editor tempEditor = boosterPrefs.edit();
        		tempEditor.putBoolean("run", false);
        		tempEditor.commit();
            	
            	if (progressDialog != null) {
            		progressDialog.dismiss();
            	}
            	
            	powerButton.setImageResource(R.drawable.button2);
            	
            	if (ratingPrefs.getBoolean("rrr", false) == false) {
            		showRatingDialog();
            	} else {
            		showInterstitialAd();
            	}
            } else {
            	progressDialog.incrementProgressBy(1);
            	progressDialog.setMessage("Reverting changes...");
            }
        }
    };

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Share and about are handled here and return true; any other item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.share) {
			try {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				// The shared text is a store link built from this app's own package name.
				String shareBody = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
				share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(share, "Share via"));
			} catch (Exception e) {
				showInterstitialAd();
			}			
		} else if (itemId == R.id.about) {
			// The dialog is not cancelable, so only its OK button closes it, and that button shows
			// an ad.
			new AlertDialog.Builder(context).setTitle("About").setCancelable(false).setMessage("This app is a simulator of the booster. You can fool your friends that you can speed up!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					showInterstitialAd();
	            }
	        }).show();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    /**
     * Nothing is shown while the activity is finishing. "No" leads to an ad, while "OK" tries to
     * open this app's store page.
     */
    public void showRatingDialog() {
    	if (!((Activity) dialogContext).isFinishing()) {
	    	new AlertDialog.Builder(context).setTitle("Rating").setMessage("Please rate this app").setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	showInterstitialAd();
	            }
	        })    	
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	try {
	            		Intent i = new Intent(Intent.ACTION_VIEW); 
	                	i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
	                	context.startActivity(i);
	            	} catch (Exception e) {
	            		showInterstitialAd();
	            	}
	                
	                // The flag is written after the attempt to open the store, so tapping OK sets
	                // it even when that attempt threw. Later runs then skip this dialog and go
	                // straight to ads.
	                SharedPreferences.Editor tempEditor = ratingPrefs.edit();
	        		tempEditor.putBoolean("rrr", true);
	        		tempEditor.commit();
	            }
	        }).show();
    	}
    }
    
    /**
     * Shows the currently loaded ad, then requests the next one so it is ready for the following
     * call.
     */
    private void showInterstitialAd() {    
        startAppAd.showAd();
        startAppAd.loadAd();
    } 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", true);
        
		setContentView(R.layout.activity_main);
		
		ratingPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boosterPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		dialogContext = this;
		
		availablePoints = new GraphView.GraphViewData[1];
		availablePoints[0] = new GraphView.GraphViewData(1, 0);
		// The available series is green with a stroke width of 5, and the actual series is red
		// with a width of 4.
		GraphViewSeries.GraphViewSeriesStyle availableStyle = new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(150, 225, 77), 5);
		availableSeries = new GraphViewSeries ("Available", availableStyle, availablePoints);
		actualPoints = new GraphView.GraphViewData[1];
		actualPoints[0] = new GraphView.GraphViewData(1, 0);
		GraphViewSeries.GraphViewSeriesStyle actualStyle = new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(222, 77, 77), 4);
		actualSeries = new GraphViewSeries ("Actual", actualStyle, actualPoints);
		
		graphView = new LineGraphView(this , getString(R.string.app_name));
		graphView.addSeries(availableSeries);
		graphView.addSeries(actualSeries);
		graphView.setDrawBackground(false);
		// A 100-unit-wide viewport; since x grows by 2 per tick, about 50 readings are visible at
		// once.
		graphView.setViewPort(100, 100);
		graphView.setScrollable(true);
		graphView.setScalable(false);
		graphView.setShowLegend(true);
		graphView.setLegendAlign(GraphView.LegendAlign.BOTTOM);
		graphView.setLegendWidth(150);
		
		infoLayout = findViewById(R.id.info);
		infoLayout.addView(graphView);
		
		powerButton = findViewById(R.id.power);
		
		// Restores the button image from the stored flag: button1 means on and button2 means off.
		if (boosterPrefs.getBoolean("run", false)) {
			powerButton.setImageResource(R.drawable.button1);
		} else {
			powerButton.setImageResource(R.drawable.button2);
		}
		
		dialogContext = this;
		
		powerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor tempEditor = boosterPrefs.edit();
				
				// Clicks are ignored while the activity is finishing.
				if (!((Activity) dialogContext).isFinishing()) {
					// When already on, a confirmation is asked first. "Turn OFF" is the negative
					// button and "No" the positive one.
					if (boosterPrefs.getBoolean("run", false)) {
						new AlertDialog.Builder(dialogContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Are you shure?").setMessage("Do you want to TURN OFF super speed?").setNegativeButton("Turn OFF", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	// Each run replaces the shared reference with a fresh dialog.
						    	// Because it is cancelable, backing out hides it: the worker's
						    	// loop stops, the handler drops late ticks, and "run" keeps its
						    	// old value.
						    	progressDialog = new ProgressDialog(dialogContext);
								progressDialog.setCancelable(true);
								progressDialog.setMessage("Please wait...");
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setProgress(0);
								progressDialog.setMax(maxProgress);
								progressDialog.show();
								
								// Ticks the progress dialog forward every 50 ms
								final ProgressDialog runDialog = progressDialog;
								new Thread(new Runnable() {
									public void run() {
										try {
									    	// The handler updates progress on the main thread and
									    	// dismisses the dialog at the max; a cancel ends it too.
									    	while (runDialog.isShowing()) {
									    		Thread.sleep(50);
									    		revertHandler.sendMessage(revertHandler.obtainMessage());
									    	}
									    } catch (java.lang.InterruptedException e) {
									    	showInterstitialAd();
									    } 
									}
								}).start();
						    }
						}).setPositiveButton("No", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								showInterstitialAd();
							}
						}).show();
					} else {
						// Turning on starts the run right away, with no confirmation.
						progressDialog = new ProgressDialog(dialogContext);
						progressDialog.setCancelable(true);
						progressDialog.setMessage("Loading...");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setProgress(0);
						progressDialog.setMax(maxProgress);
						progressDialog.show();
						
						final ProgressDialog runDialog = progressDialog;
						new Thread(new Runnable() {
							public void run() {
							    try {
							    	while (runDialog.isShowing()) {
							    		Thread.sleep(50);
							    		progressHandler.sendMessage(progressHandler.obtainMessage());
							    	}
							    } catch (java.lang.InterruptedException e) {
							    	showInterstitialAd();
							    } 
							}
						}).start();
					}
				}
				
				tempEditor.commit();
			}
		});
		
		// x starts at 1 to match the seed points, so the first appended reading lands at x = 3.
		xValue = 1;
		noiseOffset = 0;
		random = new Random();
		
		// Feeds simulated speed readings to the graph every 600 ms
		dataThread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                while (!isDestroyed()) {
	                    // Each update is posted to the layout's UI thread, so the graph series,
	                    // xValue and noiseOffset are changed only there.
	                    infoLayout.post(new Runnable() {
	                        public void run() {
	                        	boolean run = boosterPrefs.getBoolean("run", false);
	                        	
	    						// On roughly half of the ticks, a new offset from -4 to 4 is
	    						// drawn. Otherwise the previous offset carries over.
	    						if (!random.nextBoolean()) {
	    							noiseOffset = random.nextInt(5) - random.nextInt(5);
	    						}
	    						
	    						xValue++;
	                        	xValue++;
	                        	
	                        	if (!run) {
	                        		// When off, available is 100..104 and actual is 50..59, both
	                        		// plus the offset. For example, with offset 2 and draws of 3
	                        		// and 7, the values are 105 and 59. Passing true scrolls the
	                        		// view to the newest point.
	                        		availableSeries.appendData(new GraphView.GraphViewData(xValue, 100 + random.nextInt(5) + noiseOffset), true);
	                        		actualSeries.appendData(new GraphView.GraphViewData(xValue, 50 + random.nextInt(10) + noiseOffset), true);
	                        	} else {
	                        		// When on, both series get the same value, so the actual line
	                        		// overlaps the available one.
	                        		int newY = 100 + random.nextInt(5) + noiseOffset;
	                        		availableSeries.appendData(new GraphView.GraphViewData(xValue, newY), true);
	                        		actualSeries.appendData(new GraphView.GraphViewData(xValue, newY), true);
	                        	}
	                        }
	                    });
	                    // The loop ends once the activity is destroyed, or through an exception.
	                    sleep(600);
	                }
	            } catch (Exception e) {
	            	showInterstitialAd();
	            }
	        }
	    };
	    dataThread.start();
	    
	    // Each of these images opens the store page of the package name passed to openMarketPage.
	    ImageView signalImage = findViewById(R.id.imageView1);
	    ImageView hackerImage = findViewById(R.id.imageView2);
	    
	    signalImage.setImageResource(R.drawable.signal);
	    signalImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMarketPage("uk.signal.network.booster.prank.fastenough");				
			}
		});
	    
	    hackerImage.setImageResource(R.drawable.hacker);
	    hackerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMarketPage("us.hack.wifi.hacker.free.prank.fastenough");				
			}
		});
	}
	
	public void onDestroy() {
		// A run in progress ends with this screen; its worker stops once the dialog is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Opens the store page for the given package. If starting the activity throws, an ad is shown
	 * instead.
	 */
	private void openMarketPage(String packageName) {
		try {
    		Intent i = new Intent(Intent.ACTION_VIEW); 
        	i.setData(Uri.parse("market://details?id=" + packageName));
        	startActivity(i);
    	} catch (Exception e) {
    		showInterstitialAd();
    	}	
	}
}
