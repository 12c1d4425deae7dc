/*
 * Renders one player-statistics row per map: role, a three-letter club code, name, appearances and
 * one statistic chosen by the global filter DaGame.filtroStatistiche. For each position, getView
 * inflates a fresh row, colours the role text by its value and writes the filtered statistic. It
 * then recolours every cell when the role shown is "R". The filter is read on each getView call,
 * so changing it and redrawing the rows switches the shown column without rebuilding the maps.
 */
package com.nornero.fantascorepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.controllers.StatisticheController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticheAdapter extends ArrayAdapter<HashMap<String, String>> {

    // Variabili
    private Context context;
    /**
     * This is the same list as the ArrayAdapter's backing list; getView reads rows from it by
     * position.
     */
    private ArrayList<HashMap<String, String>> statistiche;

    // Costruttore
    public StatisticheAdapter(Activity context, ArrayList<HashMap<String, String>> statistiche) {
        super(context,R.layout.row_item_statistiche, statistiche);
        this.context = context;
        this.statistiche = statistiche;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.row_item_statistiche, null, true);
        HashMap<String, String> dettaglio = statistiche.get(position);

        TextView txtRuoloRes = (TextView) item.findViewById(R.id.ruolo);
        txtRuoloRes.setText(dettaglio.get(StatisticheController.TAG_RUOLO));

        // Only the roles P, D, C and A get a colour here; any other role keeps the layout's
        // default text colour.
        if (dettaglio.get(StatisticheController.TAG_RUOLO).equals("P")) {
            txtRuoloRes.setTextColor(Color.parseColor("#BA3C3C"));
        } else if (dettaglio.get(StatisticheController.TAG_RUOLO).equals("D")){
            txtRuoloRes.setTextColor(Color.parseColor("#ffffff"));
        } else if (dettaglio.get(StatisticheController.TAG_RUOLO).equals("C")){
            txtRuoloRes.setTextColor(Color.parseColor("#000000"));
        } else if (dettaglio.get(StatisticheController.TAG_RUOLO).equals("A")){
            txtRuoloRes.setTextColor(Color.parseColor("#ffc343"));
        }

        TextView txtCompagine = (TextView) item.findViewById(R.id.compagine);
        // An empty club string leaves the view's layout text untouched. Otherwise only the first
        // three characters are shown, so "Abcdef" becomes "Abc".
        if (!dettaglio.get(StatisticheController.TAG_COMPAGINE).equals("")) {
            txtCompagine.setText(dettaglio.get(LegaController.TAG_COMPAGINE).substring(0, 3));
        }

        TextView txtGiocatore = (TextView) item.findViewById(R.id.nomeCalciatore);
        txtGiocatore.setText(dettaglio.get(StatisticheController.TAG_NOME));

        TextView txtPresenze = (TextView) item.findViewById(R.id.presenze);
        txtPresenze.setText(dettaglio.get(StatisticheController.TAG_PRESENZE));

        TextView txtRisultato = (TextView) item.findViewById(R.id.filtro);

        // The filter name picks which map key fills the result cell; for example "golFatti" with
        // golFatti = "4" shows 4. A name that matches none of these cases leaves the cell with its
        // layout text.
        switch (DaGame.filtroStatistiche){
            case "mediaVoto":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_MEDIAVOTO));
                break;
            case "fantaMedia":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_FANTAMEDIA));
                break;
            case "golFatti":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_GOLFATTI));
                break;
            case "golSubiti":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_GOLSUBITI));
                break;
            case "rigoriParati":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_RIGORIPARATI));
                break;
            case "rigoriTirati":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_RIGORITIRATI));
                break;
            case "rigoriSegnati":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_RIGORISEGNATI));
                break;
            case "rigoriSbagliati":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_RIGORISBAGLIATI));
                break;
            case "assist":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_ASSIST));
                break;
            case "assistFermo":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_ASSISTFERMO));
                break;
            case "ammonizioni":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_AMMONIZIONI));
                break;
            case "espulsioni":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_ESPULSIONI));
                break;
            case "autogol":
                txtRisultato.setText(dettaglio.get(StatisticheController.TAG_AUTOGOL));
                break;
        }

        // This runs after the role colours and the filter switch, so a role of "R" overrides them
        // and paints all five cells, including the result, in the same colour.
        if (txtRuoloRes.getText().equals("R")) {
            txtRuoloRes.setTextColor(Color.parseColor("#ffc343"));
            txtGiocatore.setTextColor(Color.parseColor("#ffc343"));
            txtCompagine.setTextColor(Color.parseColor("#ffc343"));
            txtPresenze.setTextColor(Color.parseColor("#ffc343"));
            txtRisultato.setTextColor(Color.parseColor("#ffc343"));
        }

        return item;
    }
}
