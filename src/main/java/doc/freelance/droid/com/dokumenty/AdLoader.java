/*
 * Schedules banner ad loads and help-screen displays on one shared Handler, skipping either when
 * DocumentListController reports scrolling, and polls network connectivity in the background.
 * scheduleAd remembers the last AdView, and pauseAd, resumeAd and destroyAd act on that view.
 * checkConnectivity starts a chain of checks: each ConnectivityTask result updates the static
 * connected flag and, while checkingConnectivity is true, posts the next check 10 seconds later.
 */
package doc.freelance.droid.com.dokumenty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdLoader
{
	private Handler handler;
	private Runnable adRunnable;
	private Runnable connectivityRunnable;
	private boolean checkingConnectivity;
	private Runnable showRunnable;
	private AdView adView;
	private Context	context;
	/**
	 * Shared by all instances; it is false until the first connectivity result arrives, and in
	 * this class only onConnectivityResult sets it.
	 */
	public static boolean		connected = false;


	private static final String TAG = AdLoader.class.getSimpleName();

	public AdLoader(Handler handler, Context context)
	{
		this.handler = handler;
		this.context = context;
	}

	public void loadAdWithDelay(AdView adView)
	{
		// The delay chosen here only applies to a view without a listener, because scheduleAd
		// posts at a fixed 3800 ms when a listener is attached, so the 5000 branch ends up at
		// 3800.
		if(adView.getAdListener() != null){
			scheduleAd(adView, 5000);
		} else {
			scheduleAd(adView, 0);
		}
	}

	public void loadAdNow(AdView adView){

		// When offline, the view is hidden and the request is issued at once instead of being
		// posted, so no scroll check applies.
		if(!connected) // do not show ad if not connected
		{
			adView.setVisibility(View.GONE);
			AdRequest ar = new AdRequest.Builder().build();
			adView.loadAd(ar);

		} else {

			if(adView.getAdListener() == null){
				adView.setVisibility(View.GONE);
			}
			// When connected, this posts at 1700 ms for a view without a listener and at 3800 ms
			// otherwise.
			scheduleAd(adView, 1700);
		}
	}


	public void scheduleAd(final AdView adView, int delayMillis)
	{
		this.adView = adView;
		// Removing the earlier runnable keeps at most one pending ad load from this loader.
		handler.removeCallbacks(adRunnable);
		// create ad load runnable
		adRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				if(!DocumentListController.scrolling)
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				} else{
					Log.d(TAG, "abort loading ad because of scrolling DocumentList ");
				}

			}
		};

		if(adView.getAdListener() == null)
		{
			handler.postDelayed(adRunnable, delayMillis);
		} else{
			handler.postDelayed(adRunnable, 3800);
		}
	}

	public void scheduleDisplay(final int drawableId)
	{
		postDisplay(drawableId, 0);
	}

	public void scheduleDisplayLater(final int drawableId)
	{
		postDisplay(drawableId, 1500);
	}

	public void postDisplay(final int drawableId, int delayMillis)
	{
		// Each call replaces showRunnable without removing an earlier posting, so cancelPending
		// reaches only the latest one.
		showRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				if(!DocumentListController.scrolling)
				{
					MainActivity.helpDialog.showHelp(drawableId);
				}
			}
		};

		handler.postDelayed(showRunnable, delayMillis);
	}

	public void cancelPending()
	{
		handler.removeCallbacks(adRunnable);
		handler.removeCallbacks(showRunnable);
	}

	public void destroyAd()
	{
		if (adView != null)
		{
			// Destroy AdView
			adView.destroy();
		}
		handler.removeCallbacks(connectivityRunnable);
		checkingConnectivity = false;
	}

	public void pauseAd()
	{
		if(adView != null){
			adView.pause();
		}
	}

	public void resumeAd()
	{
		if(adView != null)
		{
			adView.resume();
		}
	}

	public void checkConnectivity(){

		checkingConnectivity = true;
		// The flag is set before the task runs so that its result posts the follow-up check.
		new ConnectivityTask().execute(new Context[]{context});
		Log.d(TAG, "new connectivity check");
	}

	public void stopConnectivityCheck(){
		handler.removeCallbacks(connectivityRunnable);
		checkingConnectivity = false;
		Log.d(TAG, " Connectivity callback removed");
	}

	private void scheduleConnectivityCheck()
	{
		connectivityRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				new ConnectivityTask().execute(new Context[]{context});
			}
		};
		// Each check is posted only after the previous result, so checks are spaced 10 seconds
		// after each completion.
		handler.postDelayed(connectivityRunnable, 10000);
		Log.d(TAG, " Next connectivity callback scheduled");
	}

	private class ConnectivityTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] args)
		{
			// Runs on AsyncTask's background thread, and the Boolean is handed to onPostExecute on
			// the UI thread.
			return isOnline((Context[]) args);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onConnectivityResult((Boolean) result);
		}

		protected Boolean isOnline(Context... args)
		{
			ConnectivityManager cm =
					(ConnectivityManager) args[0].getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// No active network gives false, not an error.
			return (netInfo != null && netInfo.isConnected());
		}

		protected void onConnectivityResult(Boolean result)
		{
			super.onPostExecute(result);
			Log.d(TAG, "Connectivity check; is connected: " + result);
			connected = result;
			// A check still running when stopConnectivityCheck or destroyAd ran schedules no next one.
			if (checkingConnectivity)
				scheduleConnectivityCheck();
		}

	}
}
