package com.nornero.fantascorepro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start (see README): the game-server stand-in, then the app from its launcher intent, and the
 * screen that shows. -Dstart.username and -Dstart.password save an account first.
 */
@RunWith(AppRunner.class)
public class AppStart {

	@Test
	public void start() {
		Screens.server();
		String username = System.getProperty("start.username");
		if (username != null) {
			Screens.saveAccount(username, System.getProperty("start.password"), "0");
		}
		Activity screen = Screens.launch();
		System.out.println("=== screen ===");
		System.out.println(Screens.describe(screen));
	}
}
