package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornero.fantascorepro.activities.LoginActivity;
import com.nornero.fantascorepro.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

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
		Screens.saveAccount("veterano", "veterano1", "0");
		Activity screen = Screens.launch();
		assertEquals(MainActivity.class, screen.getClass());
		assertTrue(Screens.describe(screen), Screens.texts(screen.getWindow().getDecorView()).contains("veterano"));
	}
}
