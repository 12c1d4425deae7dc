package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nornero.fantascorepro.activities.LoginActivity;
import com.nornero.fantascorepro.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class StartTest {

	@Test
	public void withoutAccountTheLoginShows() {
		Screens.saveAccount(null, null, null);
		Activity screen = Screens.launch();
		assertEquals(LoginActivity.class, screen.getClass());
	}

	@Test
	public void aSavedAccountOpensHomeGreetingTheUser() {
		Activity screen = Screens.home("veterano", "veterano1");
		assertTrue(Screens.describe(screen), Screens.texts(screen.getWindow().getDecorView()).contains("veterano"));
	}

	@Test
	public void aConnectionErrorAtTheStartShowsItsToast() throws Exception {
		Screens.saveAccount("veterano", "veterano1", "0");
		try (AutoCloseable down = Screens.unreachable()) {
			Activity splash = Screens.launch();
			assertEquals(SplashScreenActivity.class, splash.getClass());
			assertTrue(Screens.describe(splash), Screens.toastShows(Screens.string(R.string.connessioneErrore)));
		}
		// the connection drops once the version check has answered: the login fails, and the login screen opens
		assertEquals(LoginActivity.class, loginFailsAfterTheVersionCheck().getClass());
		Screens.context().getSharedPreferences("FANTASCORE_PREFS", 0).edit().putString("FACEBOOKID", "fb1").commit();
		assertEquals(LoginActivity.class, loginFailsAfterTheVersionCheck().getClass());
	}

	/**
	 * Starts the app with its tasks held, runs the version check on the stand-in, then runs the login that
	 * its answer starts while the connection is lost: the screen that opens.
	 */
	static Activity loginFailsAfterTheVersionCheck() throws Exception {
		ShadowToast.reset();
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		try {
			Activity splash = Screens.start(Screens.context().getPackageManager().getLaunchIntentForPackage(Screens.context().getPackageName()));
			runInBackground(tasks.remove(0));
			shadowOf(Looper.getMainLooper()).idle();
			try (AutoCloseable down = Screens.unreachable()) {
				runInBackground(tasks.remove(0));
				assertTrue(Screens.describe(splash), Screens.toastShows(Screens.string(R.string.connessioneErrore)));
				return Screens.next(splash);
			}
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	/** Runs a held task as AsyncTask's pool would, on a thread without a Looper. */
	static void runInBackground(Runnable task) throws InterruptedException {
		Thread thread = new Thread(task);
		thread.start();
		thread.join();
	}
}
