/*
 * Static helpers for an Android app. They launch a file picker, copy streams and files, parse and
 * format dates in the dd/MM/yyyy pattern, downsample images and check connectivity. A set of
 * getters and setters wraps the single SharedPreferences file "MyPrefsFile". The trial start time
 * is kept in two places: that file and a ".cache.dat" file under PhotoTaker.certificateDirectory.
 * startTrialIfNeeded writes both, and getTrialStatus only reports an active trial when they agree.
 * Rate-popup timing depends on the stored firstLaunchDate, and applyLocale reads the language
 * values that setLanguageChanged and setPreferredLanguage write.
 */
package doc.freelance.droid.com.dokumenty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.crypto.spec.IvParameterSpec;

/**
 * Final class with only static members, so every method is called on the class and all preference
 * state lives in "MyPrefsFile" rather than in fields.
 */
public final class AppHelper
{
	public static void openFilePicker(Activity activity, String fileType)
	{
		Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
		if (fileType == null)
		{
			chooseIntent.setType("image/*");
		}
		else
		{
			chooseIntent.setType(fileType);
		}
		chooseIntent.addCategory(Intent.CATEGORY_DEFAULT);

		Intent samsungChooseIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
		samsungChooseIntent.putExtra("CONTENT_TYPE", "image/*");
		if (fileType == null)
		{
			samsungChooseIntent.putExtra("CONTENT_TYPE", "image/*");
		}
		else
		{
			samsungChooseIntent.putExtra("CONTENT_TYPE", fileType);
		}
		samsungChooseIntent.addCategory(Intent.CATEGORY_DEFAULT);

		Intent chooserIntent = null;
		// When some app resolves the custom action, that action leads the chooser and the standard
		// GET_CONTENT intent is added as an extra choice; otherwise only GET_CONTENT is offered.
		if (activity.getPackageManager().resolveActivity(samsungChooseIntent, 0) != null)
		{
			chooserIntent = Intent.createChooser(samsungChooseIntent, "Open file1");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {chooseIntent});
			Log.d("Dokumenty", "Open file1");
		}
		else
		{
			chooserIntent = Intent.createChooser(chooseIntent, "Open file2");
			Log.d("Dokumenty", "Open file2");
		}

		try
		{
			activity.startActivityForResult(chooserIntent, 22);
		}
		catch (ActivityNotFoundException ex)
		{
			// Reached when no activity can handle the chooser, so the user gets a toast instead of
			// a crash.
			Toast.makeText(activity.getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}

	}

	static byte[] ivBytes = new byte[] {97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112};
	static IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams. An
	 * IOException is only logged, and the streams stay open in that case.
	 */
	static void copyStream(InputStream input, OutputStream output)
	{
		try
		{
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, bytesRead);
			}

			output.close();
			input.close();
		}
		catch (IOException e)
		{
			Log.e("Dokumenty", "Error copying: ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns local time as yyyyMMdd_HHmmss, a fixed 15-character string whose text order matches
	 * time order, which suits file names.
	 */
	public static String currentTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * The int values, not the ordinals, are what setSortMode stores, so they must stay stable for
	 * saved preferences to keep their meaning.
	 */
	public enum SortMode {ByCreation(0), ByExpirationDate(1), ByName(2);

		public int getValue()
		{
			return value;
		}

		private int value = 0;

		private SortMode(int value)
		{
			this.value = value;
		}
	}

	public enum SearchSortMode {ByShipName(0), FirstTop(1), LastTop(2);

		public int getValue() {
			return value;
		}

		private int value = 0;

		private SearchSortMode(int value) {
			this.value = value;
		}
	}

	/**
	 * Returns the raw stored int, with 0 (ByCreation) when nothing was saved; callers map it back
	 * to a SortMode themselves.
	 */
	public static int getSortMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getInt("sortMode", 0);
	}

	public static void setSortMode(Context context, SortMode mode) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sortMode", mode.getValue());
		// commit() writes synchronously and blocks until the file is saved, so the value is on
		// disk before the method returns.
		editor.commit();
	}

	public static boolean isPremium(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getBoolean("premium", false);
	}

	public static void setPremium(Context context, boolean b) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("premium", b);
		editor.commit();
	}

	/**
	 * -1 means no trial start has been stored; getTrialStatus treats that as an unverified trial.
	 */
	public static long getTrialDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getLong("trialDate", -1L);
	}

	public static void setTrialDate(Context context, long l) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("trialDate", l);
		editor.commit();
	}

	/**
	 * Both opening counters return -1 when never written, so callers can tell "never stored" apart
	 * from a stored 0.
	 */
	public static int getOpeningCounter(Context context){
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getInt("opening_counter", -1);
	}

	public static int getHomeOpeningCounter(Context context){
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getInt("home_opening_counter", -1);
	}

	public static void setOpeningCounter(Context context, int val){
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("opening_counter", val);
		editor.commit();
	}

	public static void setHomeOpeningCounter(Context context, int val){
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("home_opening_counter", val);
		editor.commit();
		Log.d("Dokumenty", "Interstitial written to preferences: " + val);
	}

	public static boolean isTrialMessageEndShown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getBoolean("trialMessageEndShown", false);
	}

	public static void setTrialMessageEndShown(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("trialMessageEndShown", true);
		editor.commit();
	}

	/**
	 * Default 0 maps to SearchSortMode.ByShipName; the key string is used as is and must match
	 * setSearchSortMode.
	 */
	public static int getSearchSortMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getInt("sortModeSearecord", 0);
	}

	public static void setSearchSortMode(Context context, SearchSortMode mode) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sortModeSearecord", mode.getValue());
		editor.commit();
	}

	public static boolean isLanguageChanged(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getBoolean("language_changed", false);
	}

	public static void setLanguageChanged(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("language_changed", true);
		editor.commit();
	}

	public static void setPreferredLanguage(Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("preffered_language", val);
		editor.commit();
	}

	public static void setNotiSound(Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("noti_sound", val);
		editor.commit();
	}

	/**
	 * Returns the string "1" when no sound has been chosen.
	 */
	public static String getNotiSound(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getString("noti_sound", "1");
	}


	/**
	 * Returns "default" until setPreferredLanguage has stored a value; applyLocale compares this
	 * directly with the current locale's language code.
	 */
	public static String getPreferredLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getString("preffered_language", "default");
	}

	public static long getFirstLaunchDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		return prefs.getLong("firstLaunchDate", -1L);
	}

	/**
	 * Also records the current version code with every write, including the artificial timestamps
	 * from delayRatePopupOneWeek.
	 */
	public static void setFirstLaunchDate(Context context, long firstLaunchDate) {
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("firstLaunchDate", firstLaunchDate);
		editor.putInt("version", getVersionCode(context));
		editor.commit();
	}

	@SuppressWarnings("UnnecessaryLocalVariable")
	public static boolean shouldDisplayRatePopup(MainActivity activity) {
		boolean result = false;

		long time = getFirstLaunchDate(activity);
		if (time == -1L){
			setFirstLaunchDate(activity, System.currentTimeMillis());
			Log.e("Dokumenty", "shouldDisplayRatePopup: firstLaunchDate+" + System.currentTimeMillis());
			result = false;
		}else if(time != -2L) {
			long timePlusAMonth = time + 1000L * 60L * 60L * 24L * 30L;
			long timeNow = System.currentTimeMillis();
			if (timePlusAMonth > timeNow) {
				Log.e("Dokumenty", "shouldDisplayRatePopup: less than a month have passed, don't display dialog");
				result = false;
			} else {
				Log.e("Dokumenty", "shouldDisplayRatePopup: more than a month have passed, display dialog");
				result = true;
			}
		}
		return result;
	}

	public static void delayRatePopupOneWeek(MainActivity activity) {
		// Stores now minus 21 days, so the 30-day test in shouldDisplayRatePopup becomes true
		// again about 9 days later.
		setFirstLaunchDate(activity, System.currentTimeMillis() - (1000L * 60L * 60L * 24L * 21L));
		Log.e("Dokumenty", "shouldDisplayRatePopup: delay of 1 week");
	}

	/**
	 * Reads the versionCode of this app's own package.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pinfo.versionCode;
	}

	@SuppressWarnings("unused")
	public static Date parseDate(String dateStr, String format) {
		Date date = null;
		 if (dateStr != null && !dateStr.isEmpty()) {
			 SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("Dokumenty", dateStr + " could not be parsed to Date");
				 return null;
			}
		}
		return date;
	}

	/**
	 * Same contract as parseDate, with the pattern fixed to dd/MM/yyyy.
	 */
	static public Date parseDefaultDate(String dateStr)
	{
		Date date = null;
		if (dateStr != null && !dateStr.isEmpty())
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			try
			{
				date = sdf.parse(dateStr);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				Log.e("Dokumenty", dateStr + " could not be parsed to Date");
				return null;
			}
		}
		return date;
	}

	public static String formatDate(Date date, String format)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	public static String formatDefaultDate(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(date);
	}

	/**
	 * The month is zero-based, as in Calendar, so buildDate(2021, 0, 5) yields "05/01/2021". Other
	 * fields keep the current time, which the output pattern drops.
	 */
	public static String buildDate(int year, int month, int date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, date);
		Date selectedDate = calendar.getTime();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
		return simpledateformat.format(selectedDate);
	}

	/**
	 * Example: a millisecond value is shown in local time as "dd/MM/yyyy, HH:mm", with 24-hour
	 * clock and no seconds.
	 */
	public static String formatDateTime(long timeMills) {
		Date date = new Date(timeMills);
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
		return formatter.format(date);
	}

	/**
	 *
	 * @param startCal - first Date who's diff you want to know
	 * @param endCal - second Date. Note that endCal should be later in time.
	 * @return Returns a three element array. First element is Year, second Month and third Day.
	 */
	public static int[] dateDifference( Calendar startCal, Calendar endCal) {
		// Calendar difference computed field by field. When the end day is smaller, days are
		// borrowed using the length of the start date's month, and one month is taken back.
		// Example: Jan 31 to Mar 1 in the same year gives day 1+31-31=1, month -1+2-0=1, year 0,
		// so [0,1,1].
		int[] returns = new int[3];
		int monthDays = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day =  startCal.get(Calendar.DAY_OF_MONTH);
		int day2 =  endCal.get(Calendar.DAY_OF_MONTH);
		int month =  startCal.get(Calendar.MONTH);
		int month2 =  endCal.get(Calendar.MONTH);
		int year = startCal.get(Calendar.YEAR);
		int year2 = endCal.get(Calendar.YEAR);
		int dayResult;
		int monthResult;
		int yearResult;
		int tempCorrect = 0;
		// borrowed year, cleared when no full year has to be subtracted
		int yearCorrect = -1;

		// Example for equal months with a borrow: May 20 of one year to May 10 of the next gives
		// dayResult 41-20=21, monthResult 11, and the borrowed year keeps yearCorrect at -1, so
		// [0,11,21].
		if (day2 >= day) {dayResult = day2 - day;}
		else {
			day2 = day2 + monthDays;
			tempCorrect = -1;
			dayResult = day2 - day;
		}


		if (month2 > month) {
			monthResult = tempCorrect + month2 - month;
			yearCorrect = 0;
		}
		else if (month2 == month){
			if ( tempCorrect < 0) {
				monthResult = 11;
			}else {
				monthResult = 0;
				yearCorrect = 0;
			}
		}
		else {
			// End month earlier in the year: Nov 5 to Feb 10 of the next year gives 12+0-10+1=3
			// months, and yearCorrect stays -1, so [0,3,5].
			monthResult = 12 + tempCorrect - month + month2;
		}

		yearResult = year2 + yearCorrect - year;

		returns[0] = yearResult;
		returns[1] = monthResult;
		returns[2] = dayResult;
		return returns;
	}

	/**
	 * Two passes: first only the header is read to get the original size, then the real decode
	 * uses a power-of-two inSampleSize. Example: a 4000x3000 original with 1000x750 asked gives
	 * factor 2, then 4, and stops at 375<750, so the result is 1000x750.
	 */
	public static Bitmap decodeSampledBitmap(String imgPath, int asked_width, int asked_height) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int orig_width = options.outWidth;
		int orig_height = options.outHeight;
		Log.d("Dokumenty", "decoding " + imgPath + " with orig size " + orig_width + " x " + orig_height + ", " + asked_width + " x " + asked_height);
		// largest power of two that keeps the half-size image at least as big as asked
		int pow2factor = 1;
		// No downsampling when the original already fits within the asked size in both dimensions.
		if (asked_height < orig_height || asked_width < orig_width)
		 while (orig_height/2 /pow2factor >= asked_height && orig_width/2 /pow2factor >= asked_width) {
			 pow2factor *= 2;
		 }

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = pow2factor;
		Log.d("Dokumenty", "inSampleSize pow2 factor calculated: " + pow2factor);
		return BitmapFactory.decodeFile(imgPath, options);
	}

	/**
	 * The parsed date is midnight at the start of that day, so today's date already counts as past
	 * for any time after midnight. Null, empty or unparseable input gives false.
	 */
	public static boolean isPastDate(String date) {
		Date now = new Date();
		Date parsedDate = parseDate(date, "dd/MM/yyyy");
		return	parsedDate != null && parsedDate.before(now);
	}

	/**
	 * Returns the index of the first item equal to item, or -1. Every adapter item must be a
	 * String, or the cast throws.
	 */
	public static int indexOfSpinnerItem(Spinner spinner, String item) {
		for (int i =0; i< spinner.getAdapter().getCount(); i++)
		{
			String spinnItem = (String) spinner.getItemAtPosition(i);
			if(item.equals(spinnItem)) return i;
		}
		return -1;
	}

	@SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
	public static boolean copyFile(String inputPath, String outputPath) {

		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try
		{
			if (Environment.getExternalStorageDirectory().canWrite())
			{
				File currentDB = new File(inputPath);
				File backupDB = new File(outputPath);

				inChannel = new FileInputStream(currentDB).getChannel();
				outChannel = new FileOutputStream(backupDB).getChannel();
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				inChannel.close();
				outChannel.close();
				return true;
			}
		}
		catch (Exception e)
		{
			Log.d("Dokumenty", "import error: " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always builds a new array one element longer, with s last; a null array is treated as empty,
	 * so it yields a one-element array.
	 */
	public static String[] appendString(String[] array, String s) {
		String[] newArray = new String[0];
		if (array == null)
		{
			newArray = new String[]{s};
		}
		else
		{
			newArray = new String[array.length + 1];
			System.arraycopy(array, 0, newArray, 0, array.length);
			newArray[newArray.length - 1] = s;
		}
		return newArray;
	}

	/**
	 * Connected means the active network exists and reports isConnected; with no active network
	 * the result is false.
	 */
	public static boolean isInternetConnected(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.d("Dokumenty", "iternet is Conntected: " + (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()));
		return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Blocks the calling thread until a DNS lookup on a background thread finishes, so it must not
	 * run on the UI thread.
	 */
	public static boolean isGoogleReachable()
	{
		final boolean[] reachable = {false};
		final CountDownLatch latch = new CountDownLatch(1);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InetAddress adress = InetAddress.getByName("google.com");
					Log.d("Dokumenty", "InetAdress: " + adress);
					// Set on any lookup that returns without throwing; a failed lookup leaves the
					// result false.
					reachable[0] = !adress.equals("");
					// The latch is counted down in both the success and the exception branch, so a
					// failed lookup does not leave await waiting.
					latch.countDown();
				}
				catch (Exception e)
				{
					reachable[0] = false;
					latch.countDown();
				}
			}
		}).start();

		try
		{
			latch.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return reachable[0];
	}

	static void shareBackup(Context context, String filePath)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		sendIntent.setType("file/*");
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_backup)));
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void startTrialIfNeeded(final MainActivity activity) {
		File cacheFile = new File(PhotoTaker.certificateDirectory + ".cache.dat");
		if (!cacheFile.exists() && getTrialDate(activity) == -1L)
		{
			//seed just now => write to shared preferences and write to file. From now will be some period
			cacheFile.getParentFile().mkdirs();
			long seed = System.currentTimeMillis();
			try
			{
				// The same millisecond value goes to the file and then to preferences. If writing
				// the file fails, the preference is never set and the trial screen is not shown.
				PrintWriter writer = new PrintWriter(PhotoTaker.certificateDirectory + ".cache.dat", "UTF-8");
				writer.println(seed);
				writer.close();
				setTrialDate(activity, seed);
				// The trial screen and billing UI update are posted to the UI thread, so this
				// method may be called from a background thread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Billing.showTrialScreen(activity);
						activity.billing.updateUI(activity, true);
					}
				});

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns -1 when the trial can't be verified: the cache file is missing or unreadable, either
	 * timestamp is unset or in the future, or the two disagree. It returns 0 when the verified
	 * trial has expired and 1 while it is still running.
	 */
	public static int getTrialStatus(Context context) {
		File cacheFile = new File(PhotoTaker.certificateDirectory + ".cache.dat");
		if (!cacheFile.exists())
		{
			Log.d("Dokumenty", "Cache file does not exists");
			return -1;
		}
		else
		{
			BufferedReader in;
			long start1 = -1L;
			try
			{
				in = new BufferedReader(new FileReader(PhotoTaker.certificateDirectory + ".cache.dat"));
				String result = in.readLine();
				start1 = Long.parseLong(result);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}


			long start2 = getTrialDate(context);

			long now = System.currentTimeMillis();
			boolean verify = true;
			// Both copies must exist, lie in the past and match exactly; a single mismatch counts
			// the same as no trial.
			if (start1 == -1L || start2 == -1L || start1 > now || start2 > now)
			{
				verify = false;
			}
			else if (start1 != start2)
			{
				verify = false;
			}
			if (!verify) return -1; else
			{
				Date d1 = new Date(start1);
				Date d2 = new Date(start2);
				Log.d("Dokumenty", "start1: " + d1);
				Log.d("Dokumenty", "start2: " + d2);
				verify = true;
				// trial lasts half a year
				if (now - start1 > 15778476000L) verify = false;
				// Once verified, start1 equals start2, so both checks agree; a trial becomes
				// expired only when strictly more than 15778476000 ms have passed.
				if (now - start2 > 15778476000L) verify = false;
				if (!verify) return 0; else return 1;
			}
		}
	}

	/**
	 * The dialog is shown before it is returned, can't be dismissed by the user, starts at 1 of
	 * 100 and hides the numeric count, so the caller must update and dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context context, int titleRes, int style) {
		ProgressDialog progressDialog =  new ProgressDialog(context, R.style.DialogTheme);
		progressDialog.setTitle(context.getString(titleRes));
		progressDialog.setMessage(context.getString(R.string.progres_message_feedback));
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(style);
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setMax(100);
		progressDialog.setProgress(1);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Uses the system display density and truncates. Example: 10 dp at density 2.75 gives 27 px.
	 */
	public static int dpToPx(int dp)
	{
		float screenDensity = Resources.getSystem().getDisplayMetrics().density;
		return (int) ((dp) * screenDensity);
	}

	/**
	 * Until setLanguageChanged has been called, this forces English. After that it applies the
	 * stored preferred language, but only when it differs from the current one. The where argument
	 * is used only in log messages.
	 */
	public static void applyLocale(Context context, String where) {
		//force english on app start if it's not the language
		if (!isLanguageChanged(context)) {
			// The configuration is copied before it is modified, so the live Configuration object
			// is changed only through updateConfiguration.
			Configuration config = new Configuration(context.getResources().getConfiguration());
			if (!"en".equals(config.locale.getLanguage())) {
				config.locale = new Locale("en");
				context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
				Log.d("Dokumenty", "" + where + ": Language was not english, changed to english by default ");
			} else {
				Log.d("Dokumenty", "" + where + ": Language is already default(english), do nothing");
			}
		} else {
			//make sure that the selected language is applied to the running app
			Configuration config = new Configuration(context.getResources().getConfiguration());
			String preferredLanguage = getPreferredLanguage(context);
			if (!preferredLanguage.equals(config.locale.getLanguage())) {
				Log.d("Dokumenty", "" + where + " System not the same as preferred, setting locale language: " + preferredLanguage);
				config.locale = new Locale(preferredLanguage);
				context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			} else {
				Log.d("Dokumenty", "" + where + ": language the same as preferred, do nothing");
			}
		}
	}
}
