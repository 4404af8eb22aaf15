/*
 * Shows a list of installed packages stored through DBManager, fills each row with the package's
 * APK path, file size, label and, for short lists, its icon, and lets the user launch an activity
 * for each marked row. onCreate reads the launch flags from the Intent, loads the list, drops rows
 * whose package no longer resolves and binds a ResultLogAdapter; onResume rebuilds the list the
 * same way. cureApp stores the launched row indexes in failedIndexes, and onActivityResult
 * rechecks those packages and deletes the rows that are gone. Outcomes go either to ResultSender
 * or to setResult, depending on resultTag, and two fixed-id notifications replace each other.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.KeyTable;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultSender;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ResultLogActivity extends Activity {

	// Row indexes stored as decimal strings in descending order. cureApp fills it and
	// onActivityResult parses it back. It stays null until cureApp runs.
	ArrayList failedIndexes;

	// Above this many rows the list is refetched with a cap and rows are filled without icons.
	private final int listLimit = 100;

	private Button cureButton;
	private Button closeButton;

	AlertDialog cureDialog;

	private boolean autoCure;


	private boolean dialogEnabled;

	private boolean showTitle;
	private boolean showBanner;

	private boolean autoFinish;
	private boolean silentMode;
	private boolean fromScan;

	private boolean showNotice;
	private boolean stayOpen;
	private boolean ongoing;

	private boolean skipCheck = false;
	private boolean keepRunning = false;
	private boolean reserved = false;

	private boolean silent = false;
	private boolean delayedStop = false;
	boolean notifyEnabled;

	String launchSource;


	// A null value from the Intent is replaced with this default right after loading, so the later
	// equalsIgnoreCase calls always have a receiver.
	String resultTag = "";

	// runStartNotification posts this id and cancels the other one, and runResultLogNotification
	// does the reverse, so these methods leave at most one of the two showing.
	private static final int NOTIFICATION_ID = 12345;
	private static final int RESULT_NOTIFICATION_ID = 123456;

	NotificationManager notificationManager;

	boolean finishOnBack;
	boolean resultReturned;

	// Static, so every instance shares it: only the first onCreate creates it, and later instances
	// reuse the same object even after onDestroy has closed its database.
	private static DBManager dbManager;
	ArrayList resultList;
	private ListView listView;

	public static final int REQUEST_CODE = 777;

	public static final String EMPTY_TEXT = "";

	static String logTag = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layouts, views and strings are all looked up by name through getResourceId rather than
		// through generated R ids.
		setContentView(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));

		// Passing zero for both animations turns off the transition; onPause does the same.
		overridePendingTransition(0, 0);

		if (dbManager == null)
			dbManager = DBManager.getInstance(getApplicationContext(), KeyTable.decode(""), null, 1);

		Intent intent = getIntent();

		launchSource = intent.getStringExtra(RootingCheckThread.decode(""));

		autoCure = intent.getBooleanExtra(KeyTable.decode(""), true);

		dialogEnabled = intent.getBooleanExtra(RootingCheckThread.decode(""), true);

		showTitle = intent.getBooleanExtra(KeyTable.decode(""), true);
		showBanner = intent.getBooleanExtra(RootingCheckThread.decode(""), true);

		autoFinish = intent.getBooleanExtra(KeyTable.decode(""), false);
		silentMode = intent.getBooleanExtra(RootingCheckThread.decode(""), false);
		fromScan = intent.getBooleanExtra(KeyTable.decode(""), false);

		showNotice = intent.getBooleanExtra(RootingCheckThread.decode(""), true);
		stayOpen = intent.getBooleanExtra(KeyTable.decode(""), false);
		ongoing = intent.getBooleanExtra(RootingCheckThread.decode(""), false);

		skipCheck = intent.getBooleanExtra(KeyTable.decode(""), false);
		keepRunning = intent.getBooleanExtra(RootingCheckThread.decode(""), false);
		reserved = intent.getBooleanExtra(KeyTable.decode(""), false);

		resultReturned = intent.getBooleanExtra(RootingCheckThread.decode(""), false);

		finishOnBack = intent.getBooleanExtra(KeyTable.decode(""), true);

		silent = intent.getBooleanExtra(RootingCheckThread.decode(""), false);
		delayedStop = intent.getBooleanExtra(KeyTable.decode(""), false);

		notifyEnabled = intent.getBooleanExtra(RootingCheckThread.decode(""), false);
		resultTag = intent.getStringExtra(KeyTable.decode(""));

		PackageManager pm = getApplicationContext().getPackageManager();
		resultList = dbManager.renewalVList(pm, dbManager.getVList());


		if (resultTag == null) resultTag = "";
		if (Global.debug) Log.d(logTag, RootingCheckThread.decode("") + resultList.size());

		// An empty list still reports code 1000 and updates the notification, but the activity
		// does not finish here and goes on to build its UI.
		if (resultList.size() < 1) {
			checkNotificationState();
			sendResultCode(1000);
		} else {
			// The delayed message is handled by ResultLogHandler one second later.
			if (resultTag.equalsIgnoreCase(KeyTable.decode("")) && notifyEnabled) {
				handler.sendEmptyMessageDelayed(21, 1000);
			}
		}

		listView = findViewById(android.R.id.list);

		// The count is taken before capping and filtering, so the header and notice show the full
		// stored total. For example, 150 stored rows show 150 even though only a capped list is
		// displayed.
		int count = resultList.size();

		// A missing notice view makes setText throw; the exception is swallowed so the screen
		// still opens.
		if (count >= 10) {
			try {
				TextView limitNoticeText = findViewById(getResourceId(RootingCheckThread.decode(""), KeyTable.decode("")));
				limitNoticeText.setText(count + RootingCheckThread.decode(""));
				limitNoticeText.setVisibility(View.VISIBLE);
			} catch (Exception e) { }
		}

		if (count >= listLimit) {
			resultList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(listLimit));
		}



		cureButton = findViewById(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		cureButton.setOnClickListener(new ButtonClickListener(this));

		closeButton = findViewById(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		closeButton.setOnClickListener(new SecondButtonClickListener(this));

		if (resultList != null) {
			// Rows whose package info can't be loaded are removed, and i is stepped back so the
			// next row isn't skipped. For rows A, B, C with B unresolvable: at i=1 B is removed, i
			// drops to 0, then the loop increments it back to 1 and checks C.
			for (int i = 0; i < resultList.size(); i++) {
				Map map = (Map) resultList.get(i);

				if (resultList.size() > listLimit) {
					if (!loadBaseInfo(map, false)) {
						resultList.remove(i--);
						continue;
					}

				} else {
					if (!loadBaseInfo(map, true)) {
						resultList.remove(i--);
						continue;
					}
				}
			}

			if (Global.debug) Log.d(logTag, KeyTable.decode("") + resultList.size());

			ResultLogAdapter adapter = new ResultLogAdapter(this, this,
					getResourceId(RootingCheckThread.decode(""), KeyTable.decode("")),
					resultList
			);

			try {
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextView header = findViewById(getResourceId(RootingCheckThread.decode(""), KeyTable.decode("")));

		if (header != null) {
			header.setText(RootingCheckThread.decode("") + count + getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode(""))));
		}
	}

	// The menu is cleared and rebuilt each time it is shown; item ids 10 and 11 are handled in
	// onOptionsItemSelected.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.clear();

		menu.add(Menu.FIRST, 10, Menu.FIRST,
				getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")))
		);

		menu.add(Menu.FIRST, 11, Menu.FIRST,
				getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")))
		);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case 10:
				cureApp();
				return true;

			// Unlike onBackPressed, this path always reports 1100 and sends no broadcast.
			case 11:
				if (finishOnBack) {
					sendResultCode(1100);
					finish();

				} else {
					showIsCureDialog();

				}

				break;
		}

		return false;
	}

	// This runs after onCreate as well, so the list filtered there is replaced. Here failed rows
	// are kept, because the result of loadBaseInfo is ignored. The cap is chosen from the size of
	// the previous list.
	@Override
	protected void onResume() {
		if (Global.debug) Log.d(logTag, KeyTable.decode("") + resultList);

		PackageManager pm = getApplicationContext().getPackageManager();

		if (resultList != null && resultList.size() >= listLimit) {
			resultList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(listLimit));
		} else {
			resultList = dbManager.renewalVList(pm, dbManager.getVList());
		}

		if (Global.debug) Log.d(logTag, RootingCheckThread.decode("") + resultList.size());

		if (resultList.size() < 1) {
			checkNotificationState();
			sendResultCode(1000);
		}

		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				Map map = (Map) resultList.get(i);

				if (resultList.size() > listLimit) {
					loadBaseInfo(map, false);

				} else {
					loadBaseInfo(map, true);

				}
			}

			ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")), resultList);
			listView.setAdapter(adapter);
		}

		super.onResume();
	}

	// With finishOnBack set, back reports 1230 or 1100 according to resultReturned and closes.
	// Otherwise back only shows the confirmation dialog and the screen stays.
	@Override
	public void onBackPressed() {
		if (Global.useBroadcast) sendBroadcastResult(RootingCheckThread.decode(""));
		if (cureDialog != null) cureDialog.dismiss();

		if (finishOnBack) {
			if (resultReturned) {
					sendResultCode(1230);
			} else {
				sendResultCode(1100);
			}

			super.finish();
		} else {
			showIsCureDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(0, 0);
	}

	// Removes one entry from the row in place and returns the same map; loadBaseInfo can fill the
	// row again afterwards.
	Map loadBaseInfo_noti(Map map) {
		String applicationPath = (String) map.get(RootingCheckThread.decode(""));

		try {
			map.remove(KeyTable.decode(""));
		} catch (Exception e) {
			e.printStackTrace();

		}

		return map;
	}

	// Receives message 21 from onCreate and message 20 from runStartNotification.
	Handler handler = new ResultLogHandler(this);

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity; the shared
		// DBManager's database is closed too.
		if (cureDialog != null) cureDialog.dismiss();
		if (dbManager != null) dbManager.closeDatabase();

		super.onDestroy();
	}

	// The dialog can't be cancelled, so only its two buttons close it. The field is reassigned so
	// onBackPressed and onDestroy dismiss the latest one. It is still built when finishing but is
	// then never shown.
	public void showIsCureDialog() {

		cureDialog = new AlertDialog.Builder(this)
				.setTitle(EMPTY_TEXT)
				.setMessage(getString(getResourceId(RootingCheckThread.decode(""), KeyTable.decode(""))))
				.setCancelable(false)
				.setPositiveButton(getString(getResourceId(RootingCheckThread.decode(""), KeyTable.decode(""))), new PositiveDialogListener(this))
				.setNegativeButton(getString(getResourceId(RootingCheckThread.decode(""), KeyTable.decode(""))), new NegativeDialogListener(this))
				.create();

		if (isFinishing()) return;
		if (cureDialog != null) cureDialog.show();
	}

	// The row's package name is resolved through PackageManager, and the APK at sourceDir is
	// opened to read its size from the file channel. The path, the size as a decimal string, the
	// label and optionally the icon are written into the map. Any exception, such as a package no
	// longer installed, returns false.
	boolean loadBaseInfo(Map map, boolean getIcons) {
		String applicationPath = (String) map.get(KeyTable.decode(""));
		long fileSize;

		try {
			ApplicationInfo appInfo = getPackageManager().getPackageInfo(applicationPath, 0).applicationInfo;
			FileInputStream fis = new FileInputStream(appInfo.sourceDir);
			fileSize = fis.getChannel().size();

			map.put(RootingCheckThread.decode(""), appInfo.sourceDir);
			map.put(KeyTable.decode(""), String.valueOf(fileSize));
			map.put(RootingCheckThread.decode(""), appInfo.loadLabel(getPackageManager()).toString());

			if (getIcons) map.put(KeyTable.decode(""), appInfo.loadIcon(getPackageManager()));

			fis.close();
			return true;
		} catch (Exception e) {
		}

		return false;
	}


	@Override
	protected void onStart() {super.onStart();}

	@Override
	protected void onStop() {super.onStop();}

	@Override
	protected void onRestart() {super.onRestart();}


	// -1 means nothing is pending. Otherwise it holds the lowest row index that cureApp matched,
	// and only a result with that request code triggers the recheck.
	int failedPosition = -1;


	// Request codes are row indexes set by cureApp. When the expected one returns, every index in
	// failedIndexes is rechecked, not only that one.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Global.debug) Log.d(logTag, RootingCheckThread.decode(""));

		if (failedPosition > -1) {
			if (failedPosition == requestCode) {
				if (Global.debug) Log.d(logTag, KeyTable.decode("") + failedPosition);
				if (Global.debug) Log.d(logTag, RootingCheckThread.decode("") + requestCode);

				PackageManager pm = getPackageManager();

				for (int i = 0; i < failedIndexes.size(); i++) {

					int index = Integer.parseInt((String) failedIndexes.get(i));
					if (Global.debug) Log.d(logTag, KeyTable.decode("") + index);

					// Indexes are stored in descending order, so removing a row never shifts a
					// smaller index still waiting. For ["4","1"], row 4 goes first and index 1
					// still points at its row.
					Map map = (Map) resultList.get(index);

					String applicationPath = (String) map.get(RootingCheckThread.decode(""));
					if (Global.debug) Log.d(logTag, KeyTable.decode("") + applicationPath);

					try {
						PackageInfo packageInfo = pm.getPackageInfo(applicationPath, 0);
						// A null result is treated like a missing package so that it takes the
						// deletion path.
						if (packageInfo == null) throw new Exception();

						if (Global.useBroadcast) sendBroadcastResult(RootingCheckThread.decode(""));

					} catch (Exception e) {
						String path = (String) map.get(KeyTable.decode(""));
						dbManager.deleteVList(path);
						resultList.remove(index);

						if (!finishOnBack) {
							for (int w = 0; w < resultList.size(); w++) {
								Map vmap = (Map) resultList.get(w);
								loadBaseInfo_noti(vmap);
							}

							for (int k = 0; k < resultList.size(); k++) {
								Map vmap = (Map) resultList.get(k);

								if (resultList.size() > listLimit) {
									loadBaseInfo(vmap, false);

								} else {
									loadBaseInfo(vmap, true);

								}
							}
						}

						if (Global.useBroadcast) sendBroadcastResult(RootingCheckThread.decode(""));

						// If the last row is gone, the code reports 1010 and finishes. Otherwise,
						// when notifications are on, the result notification is refreshed.
						if (resultList.size() < 1) {
							sendResultCode(1010);
							finish();
							checkNotificationState();
						} else {
							if (!finishOnBack && notifyEnabled) runResultLogNotification();
						}

						ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")), resultList);
						listView.setAdapter(adapter);
					}
				}

			}

		}

	}



	// The drawable is read from a class-path resource under a fixed prefix. The stream is null
	// when the resource is not found, and it is closed only when it exists.
	public static Drawable loadDrawable(Class referenceClass, String fullDrawableName){
		final String appIconDrawablePrefix = KeyTable.decode("");
		String appIconDrawable = appIconDrawablePrefix + fullDrawableName;

		InputStream is = referenceClass.getResourceAsStream(appIconDrawable);
		BitmapDrawable drawable = new BitmapDrawable(is);

		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}

	// Two passes run from the last row to the first. The first sets failedPosition to the lowest
	// index whose field matches. The second launches an activity for every matching row, with its
	// index as the request code, collecting the indexes in descending order.
	void cureApp() {
		if (Global.debug) Log.d(logTag, RootingCheckThread.decode(""));
		failedPosition = -1;

		for (int i = resultList.size() - 1; i >= 0; i--) {
			Map map = (Map) resultList.get(i);

			if (((String) map.get(KeyTable.decode(""))).equals(EMPTY_TEXT)) {
				failedPosition = i;
			}
		}

		failedIndexes = new ArrayList();

		for (int i = resultList.size() - 1; i >= 0; i--) {
			Map map = (Map) resultList.get(i);

			if (((String) map.get(RootingCheckThread.decode(""))).equals(EMPTY_TEXT)) {
				String applicationPath = (String) map.get(KeyTable.decode(""));
				if (Global.debug) Log.d(EMPTY_TEXT, RootingCheckThread.decode("") + applicationPath);

				failedIndexes.add(String.valueOf(i));

				Intent viewIntent = new Intent(KeyTable.decode(""));
				viewIntent.setData(Uri.parse(RootingCheckThread.decode("") + applicationPath));

				startActivityForResult(viewIntent, i);
			}
		}
	}


	// Builds a notification that opens BackgroundScanActivity with the current launch flags, so
	// that screen starts with the same configuration. One flag is forced to false.
	public void runStartNotification() {
		String iconTitle = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		String notiTitle = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		String notiContent = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));

		Intent notiIntent = new Intent(this, BackgroundScanActivity.class);

		notiIntent.putExtra(KeyTable.decode(""), launchSource);
		notiIntent.putExtra(RootingCheckThread.decode(""), false);

		notiIntent.putExtra(KeyTable.decode(""), autoCure);
		notiIntent.putExtra(RootingCheckThread.decode(""), dialogEnabled);

		notiIntent.putExtra(KeyTable.decode(""), showTitle);
		notiIntent.putExtra(RootingCheckThread.decode(""), showBanner);

		notiIntent.putExtra(KeyTable.decode(""), fromScan);
		notiIntent.putExtra(RootingCheckThread.decode(""), autoFinish);

		notiIntent.putExtra(KeyTable.decode(""), silentMode);
		notiIntent.putExtra(RootingCheckThread.decode(""), showNotice);

		notiIntent.putExtra(KeyTable.decode(""), ongoing);
		notiIntent.putExtra(RootingCheckThread.decode(""), stayOpen);

		notiIntent.putExtra(KeyTable.decode(""), keepRunning);
		notiIntent.putExtra(RootingCheckThread.decode(""), reserved);

		// NEW_TASK is needed because the intent is started from a notification; CLEAR_TOP with
		// SINGLE_TOP reuses an existing instance instead of stacking a new one.
		notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		final String ICON_SMALL = KeyTable.decode("");
		// From Lollipop on, a different icon resource name is chosen.
		final String ICON     = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? RootingCheckThread.decode("") : ICON_SMALL;

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, 0);

		Notification notification = NotificationHelper.createNotification(
				getApplicationContext(),
				contentIntent,
				notiTitle,
				iconTitle,
				notiContent,
				getResourceId(KeyTable.decode(""), ICON),
				silent,
				ongoing
		);

		notificationManager = (NotificationManager) getSystemService(RootingCheckThread.decode(""));

		notificationManager.notify(NOTIFICATION_ID, notification);
		notificationManager.cancel(RESULT_NOTIFICATION_ID);

		// When delayedStop is set, ResultLogHandler gets message 20 two seconds later.
		if (delayedStop) {
			handler.sendEmptyMessageDelayed(20, 2000);
		}
	}


	// Builds a notification that reopens this activity. Every row is stripped with
	// loadBaseInfo_noti first, and the start notification is cancelled before this one is posted.
	public void runResultLogNotification() {
		String iconTitle = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		String notiTitle = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));
		String notiContent = getString(getResourceId(KeyTable.decode(""), RootingCheckThread.decode("")));

		Intent notiIntent = new Intent(this, ResultLogActivity.class);

		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				Map map = (Map) resultList.get(i);
				loadBaseInfo_noti(map);
			}
		}

		notiIntent.putExtra(KeyTable.decode(""), launchSource);
		notiIntent.putExtra(RootingCheckThread.decode(""), false);
		notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		final String ICON_SMALL = KeyTable.decode("");
		final String ICON     = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? RootingCheckThread.decode("") : ICON_SMALL;

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, 0);

		Notification notification = NotificationHelper.createNotification(
				getApplicationContext(),
				contentIntent,
				notiTitle,
				iconTitle,
				notiContent,
				getResourceId(KeyTable.decode(""), ICON),
				silent,
				ongoing
		);

		notificationManager = (NotificationManager) getSystemService(RootingCheckThread.decode(""));
		notificationManager.cancel(NOTIFICATION_ID);

		notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
	}


	// Sends only when launchSource matches and broadcasts are enabled; the given value travels as
	// a single extra.
	private void sendBroadcastResult(String value) {
		if (launchSource.equals(KeyTable.decode("")) && Global.useBroadcast) {
			Intent nBroadcast = new Intent();
			nBroadcast.setAction(EMPTY_TEXT);

			nBroadcast.putExtra(RootingCheckThread.decode(""), value);

			sendBroadcast(nBroadcast);
		}
	}

	// Returns without action when the launch source matches and the tag differs, or when
	// finishOnBack is set. Otherwise it posts the start notification or cancels the result
	// notification.
	private void checkNotificationState() {
		if (KeyTable.decode("").equals(launchSource) && !resultTag.equalsIgnoreCase(RootingCheckThread.decode(""))) return;
		if (finishOnBack) return;

		if (notifyEnabled) runStartNotification();
		else {
			notificationManager = (NotificationManager) getSystemService(KeyTable.decode(""));
			notificationManager.cancel(RESULT_NOTIFICATION_ID);
		}
	}

	// The codes used are 1000 for an empty list, 1010 when the last row is removed, 1100 for back
	// or close, and 1230 for back with resultReturned. They go to ResultSender when the tag
	// matches, and to setResult otherwise.
	private void sendResultCode(int code) {
		if (resultTag != null && resultTag.equalsIgnoreCase(KeyTable.decode(""))) {
			ResultSender.sendResult(getApplicationContext(), code);
		} else {
			setResult(code);
		}
	}

	// Takes the type first and the name second, then swaps them for getIdentifier. An unknown name
	// yields 0.
	public int getResourceId(String str, String name) {
		return getResources().getIdentifier(name, str, getPackageName());
	}

}
