package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornero.fantascorepro.activities.LoginActivity;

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
		Activity screen = Screens.home("veterano", "veterano1");
		assertTrue(Screens.describe(screen), Screens.texts(screen.getWindow().getDecorView()).contains("veterano"));
	}
}
