package com.nornero.fantascorepro.activities;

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

    @Override
    protected ArrayList<HashMap<String, String>> caricaStatistiche(StatisticheController controller, String ruolo, String compagine, String filtro) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        return controller.getStatistiche(ruolo, compagine, filtro);
    }

    @Override
    protected ArrayList<HashMap<String, String>> caricaStatisticheCalciatore(StatisticheController controller, int idCalciatore) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        return controller.getStatisticheCalciatore(idCalciatore);
    }
}
