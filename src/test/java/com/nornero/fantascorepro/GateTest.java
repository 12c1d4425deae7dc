/*
 * Drives the home screen's drawer into each gated screen for users registered a set number of days
 * ago in the test server, and checks what the trial gate shows and what its two dialog buttons do.
 * gate opens a screen and asserts the offer dialog is up before any button is pressed; press then
 * clicks a button and pumps the main looper. BillingHelper is switched to owning remove_ads only
 * inside the purchase test. Each user gets a nanoTime-based name, so tests and rounds share the
 * server's state without clashing.
 */
package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingHelper;
import com.nornero.fantascorepro.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 15-day trial gate of the five gated screens, and the purchase of remove_ads that lifts it. */
@RunWith(AppRunner.class)
public class GateTest {

	/** Drawer positions of the gated screens, and the title each shows once open. */
	private static final int[] GATED = {7, 8, 9, 10, 12};
	/**
	 * Parallel to GATED by index: GATED[i] must open the screen whose toolbar shows TITLES[i], so
	 * both arrays must keep the same length and order; positions 9 and 10 share one title.
	 */
	private static final int[] TITLES = {R.string.inserisciFormazioneLblTitolo, R.string.smistaFormazioniLblTitolo,
			R.string.smistaPronosticiLblTitolo, R.string.smistaPronosticiLblTitolo, R.string.statisticheLblTitolo};

	/**
	 * Runs after every test, a failed one included, so a remove_ads purchase set in the purchase
	 * test never opens the gate in a later test.
	 */
	@After
	public void unpaid() {
		BillingHelper.unpaid();
	}

	/**
	 * Each round opens a gated screen twice: Si while unpaid must start no activity and leave the
	 * screen's own content unbuilt; back returns home; then No on the reopened gate must land on
	 * MainActivity. The closing check proves no unpaid attempt stored pubblicita.
	 */
	@Test
	public void pastTheTrialTheGatedScreensOnlyOfferThePurchaseWhichUnpaidOpensNothing() throws Exception {
		// Registered 16 days ago with pubblicita 0: one day past a 15-day trial.
		String utente = utente(16, 0);
		Activity home = Screens.home(utente, "segreta1");
		for (int position : GATED) {
			Activity gate = gate(home, position);
			press(R.id.dialogButtonSi);
			assertNull(Screens.describe(gate), shadowOf(gate).getNextStartedActivity());
			assertNull(gate.findViewById(R.id.toolbar_title));
			gate.onBackPressed();
			gate = gate(Screens.next(gate), position);
			press(R.id.dialogButtonNo);
			home = Screens.next(gate);
			assertEquals(MainActivity.class, home.getClass());
		}
		assertEquals(0, Screens.find("utenti", "username", utente).getInt("pubblicita"));
	}

	@Test
	public void withinTheTrialOrWithPubblicitaTheGatedScreensOpen() throws Exception {
		// 14 days is inside the trial; 400 days with pubblicita 1 is far past it, so the second
		// user gets through only by pubblicita.
		for (String utente : new String[] {utente(14, 0), utente(400, 1)}) {
			Activity home = Screens.home(utente, "segreta1");
			for (int i = 0; i < GATED.length; i++) {
				Activity screen = Screens.open(home, GATED[i]);
				assertEquals(screen.getString(TITLES[i]), Screens.text(screen, R.id.toolbar_title));
				screen.onBackPressed();
				home = Screens.next(screen);
			}
		}
	}

	@Test
	public void buyingRemoveAdsStoresPubblicitaAndTheGatedScreensOpenFromThenOn() throws Exception {
		for (int i = 0; i < GATED.length; i++) {
			String utente = utente(16, 0);
			Activity gate = gate(Screens.home(utente, "segreta1"), GATED[i]);
			// Set just before Si so the purchase flow finds remove_ads owned, and reset right
			// after the store check, so the reopening below shows that the stored pubblicita, not
			// the billing state, opens the screen.
			BillingHelper.owns("remove_ads");
			press(R.id.dialogButtonSi);
			assertEquals(MainActivity.class, Screens.next(gate).getClass());
			assertTrue(ShadowToast.showedToast(gate.getString(R.string.negozioAcquistoOk)));
			assertEquals(1, Screens.find("utenti", "username", utente).getInt("pubblicita"));
			BillingHelper.unpaid();

			Activity home = Screens.home(utente, "segreta1");
			Activity screen = Screens.open(home, GATED[i]);
			assertEquals(screen.getString(TITLES[i]), Screens.text(screen, R.id.toolbar_title));
		}
	}

	/** Opens the screen at that drawer position and checks that it shows only the trial-expired offer. */
	private static Activity gate(Activity home, int position) {
		Activity gate = Screens.open(home, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screens.describe(gate), dialog.isShowing());
		String texts = Screens.texts(dialog.getWindow().getDecorView());
		assertTrue(texts, texts.contains(gate.getString(R.string.provaScaduta)) && texts.contains(gate.getString(R.string.acquista)));
		assertNull(gate.findViewById(R.id.toolbar_title));
		return gate;
	}

	/** Taps a button of the open dialog, and lets the screen and the billing stand-in answer for a while. */
	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idles in a 300 ms wall-clock loop rather than once, because the purchase and the screen
		// may post further work over several turns; each idle only drains what is queued at that
		// moment.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A new user of the stand-in, registered that many days ago. */
	private static String utente(int giorni, int pubblicita) throws Exception {
		// nanoTime keeps each username distinct across tests and loop rounds.
		String username = "gate" + System.nanoTime();
		Screens.user(username, "segreta1", username + "@fantascore.test", pubblicita, giorni);
		return username;
	}
}
