package com.nornero.fantascorepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.model.DaGame;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import gameserver.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would under Robolectric: starts the game-server stand-in, launches
 * activities, runs the main looper while the AsyncTasks answer, and follows the activities that a
 * screen starts.
 */
public final class Screens {

	private Screens() {
	}

	/** The game-server stand-in of this process; the app's DaGame reads its address when first loaded. */
	public static GameServer server() {
		try {
			return GameServer.shared();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user of the stand-in with that password and e-mail, registered that many days ago: its id. */
	public static long user(String username, String password, String email, int pubblicita, int days) throws JSONException {
		Store store = server().store;
		synchronized (store) {
			return store.insert("utenti", new JSONObject().put("username", username).put("password", password)
					.put("email", email).put("facebookid", "").put("connesso", 0).put("avatar", 1).put("coinsgen", 0)
					.put("pubblicita", pubblicita).put("admin", 0).put("datains", System.currentTimeMillis() - days * 86400000L));
		}
	}

	/** The stand-in's row of the table whose key holds that value (null if none). */
	public static JSONObject find(String table, String key, Object value) {
		Store store = server().store;
		synchronized (store) {
			return store.find(table, key, value);
		}
	}

	/** Points the app at a port of this machine where nothing listens, until closed: each request then fails to connect. */
	public static AutoCloseable unreachable() throws java.io.IOException {
		server();
		String url = DaGame.urlServer;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			DaGame.urlServer = "http://127.0.0.1:" + free.getLocalPort() + "/fan/";
		}
		return () -> DaGame.urlServer = url;
	}

	/** Opens a screen while the stand-in can't be reached: it reports the lost connection, and a tap on its list's loading row opens nothing. */
	public static void tapLoadingRowAfterAFailedLoad(java.util.concurrent.Callable<Activity> open, int list) throws Exception {
		try (AutoCloseable down = unreachable()) {
			Activity screen = open.call();
			if (!toastShows(string(R.string.connessioneErrore))) {
				throw new AssertionError(describe(screen));
			}
			click((ListView) screen.findViewById(list), 0);
		}
	}

	/** A @Rule that, after each test, signs the Facebook stand-in out and forgets its account. */
	public static TestRule signOutOfFacebook() {
		return new ExternalResource() {
			@Override
			protected void after() {
				System.clearProperty(FacebookSdk.ACCOUNT_PROPERTY);
				LoginManager.getInstance().logOut();
			}
		};
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves (or, with nulls, clears) the account that the splash logs in with. */
	public static void saveAccount(String username, String password, String id) {
		context().getSharedPreferences("FANTASCORE_PREFS", 0).edit().clear()
				.putString("USERNAME", username).putString("PASSWORD", password).putString("ID", id).commit();
	}

	/** Starts the app from its launcher intent, on a Wi-Fi network, and follows it until a screen stays. */
	public static Activity launch() {
		server();
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return settle(start(intent));
	}

	/** Starts the app with the saved account of a registered user: the home screen that shows. */
	public static Activity home(String username, String password) {
		saveAccount(username, password, "0");
		Activity home = launch();
		if (!home.getClass().getSimpleName().equals("MainActivity")) {
			throw new AssertionError(describe(home));
		}
		return home;
	}

	/** Taps the entry of the screen's navigation drawer at that position. */
	public static void drawer(Activity activity, int position) {
		ListView entries = (ListView) activity.findViewById(R.id.drawerList);
		entries.performItemClick(entries.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the drawer entry at that position: the activity that it starts. */
	public static Activity open(Activity activity, int position) {
		drawer(activity, position);
		return next(activity);
	}

	public static Activity start(Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (or ten seconds pass). */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/** Lets the screen's tasks answer, and follows each activity it starts; gives the one that stays. */
	public static Activity settle(Activity activity) {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 1500) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = start(next);
				quietSince = System.currentTimeMillis();
			}
			sleep(20);
		}
		return activity;
	}

	/** The next activity that this one starts, once its tasks answer. */
	public static Activity next(Activity activity) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		if (next[0] == null) {
			throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
		}
		return start(next[0]);
	}

	/** Taps a view and lets the screen answer. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the spinner's item that shows the text, and lets a frame pass so that its listener hears it, as on a device. */
	public static void select(Activity activity, int id, String item) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the row of the list that shows the text. */
	public static void row(Activity activity, int list, String text) {
		ListView rows = (ListView) activity.findViewById(list);
		Adapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, rows)).contains(text)) {
				click(rows, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(rows));
	}

	/** Taps the row of the list at that position, and lets the screen answer. */
	public static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idleUntil(() -> true);
	}

	/** The text that the view shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The string as the screens show it (through Html.fromHtml). */
	public static String string(int id) {
		return android.text.Html.fromHtml(context().getString(id)).toString();
	}

	/** Waits for the last toast to show this text. */
	public static boolean toastShows(String text) {
		return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts that the view tree shows, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/** The texts of every row of the list, one a line (a ListView lays out only those that fit). */
	public static String shown(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts.toString();
	}

	/** The screen that shows: the activity's class and texts, the open dialog's and the last toast. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		out.append(texts(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("[dialog]\n").append(texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
