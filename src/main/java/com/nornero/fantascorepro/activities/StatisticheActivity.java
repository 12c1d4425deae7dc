/*
 * Reuses the previous season's statistics screen for the current season by overriding its data
 * hooks and its club list. The two load hooks send the parent's requests to the controller's
 * current-season queries. addItemsOnSpinner swaps the club spinner's entries after the parent has
 * filled the rest, and the drawer gains an entry that switches to the other season's screen.
 */
package com.nornero.fantascorepro.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.StatisticheController;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * The current season's player statistics, on the same screen as the previous season's.
 */
public class StatisticheActivity extends StatisticheOldActivity {

    /**
     * Called by the parent with the chosen role, club and filter. It forwards all three unchanged
     * and lets the network exceptions propagate to the caller.
     */
    @Override
    protected ArrayList<HashMap<String, String>> caricaStatistiche(StatisticheController controller, String ruolo, String compagine, String filtro) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        return controller.getStatistiche(ruolo, compagine, filtro);
    }

    @Override
    protected ArrayList<HashMap<String, String>> caricaStatisticheCalciatore(StatisticheController controller, int idCalciatore) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        return controller.getStatisticheCalciatore(idCalciatore);
    }

    /** The current season's clubs, as the other screens of this season list them. */
    @Override
    public void addItemsOnSpinner() {
        // The parent runs first, so the adapter set below replaces whatever it put on the club
        // spinner.
        super.addItemsOnSpinner();
        // Index 0 holds the prompt text, so the 20 clubs occupy positions 1 to 20, with ATALANTA
        // at 1.
        ArrayAdapter<String> compagini = new ArrayAdapter<String>(this, R.layout.spinner_inserisci_pronostico_item, new String[] {
                getString(R.string.promptSpinnerStatisticheSquadra), "ATALANTA", "BOLOGNA", "CAGLIARI", "EMPOLI", "FIORENTINA",
                "GENOA", "INTER", "JUVENTUS", "LAZIO", "MILAN", "NAPOLI", "ROMA", "SALERNITANA", "SAMPDORIA", "SASSUOLO",
                "SPEZIA", "TORINO", "UDINESE", "VENEZIA", "VERONA"});
        compagini.setDropDownViewResource(R.layout.dropdown_item);
        ((Spinner) findViewById(R.id.spinnerCompCalciatore)).setAdapter(compagini);
    }

    /** Drawer entry 12 is the previous season's screen; the others are handled as there. */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        if (position == 12) {
            startActivity(new Intent(this, StatisticheOldActivity.class));
            // finish removes this screen from the back stack, so Back from the previous season's
            // screen does not return here.
            finish();
        } else {
            super.onDrawerItemSelected(view, position);
        }
    }
}
