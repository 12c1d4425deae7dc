/*
 * Fills one league-ranking row per HashMap using ClassificaController keys: position, username,
 * coins, points and the TAG_GF and TAG_GS values. The row whose TAG_IDUTENTE matches the static
 * DaGame.idUtente is highlighted. The static DaGame.idCompetizione then decides which columns are
 * removed. Both statics are read on each getView call.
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
import com.nornero.fantascorepro.controllers.ClassificaController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;

public class ClassificaLegaAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{
    private Context context;
    /**
     * Shared with the superclass; getView reads entries by position from this list.
     */
    private ArrayList<java.util.HashMap<String, String>> classifica;

    public ClassificaLegaAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> classifica) {
        super(context, R.layout.row_item_classifica_lega, classifica);
        this.context = context;
        this.classifica = classifica;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row without reusing convertView, so a column hidden for one row
        // starts visible again in the next.
        View rowView = inflater.inflate(R.layout.row_item_classifica_lega, null, true);

        java.util.HashMap<String, String> single = classifica.get(position);

        TextView lblPosizione = (TextView) rowView.findViewById(R.id.lblRowPosizione);
        lblPosizione.setText(single.get(ClassificaController.TAG_POSIZIONE));

        TextView lblUsername = (TextView) rowView.findViewById(R.id.nome);
        lblUsername.setText(single.get(ClassificaController.TAG_USERNAME));

        // TAG_IDUTENTE must be present; DaGame.idUtente is turned into a string first, so "5"
        // matches an id of 5.
        if (single.get(ClassificaController.TAG_IDUTENTE).equals(String.valueOf(DaGame.idUtente)))
            rowView.setBackgroundColor(Color.parseColor("#009688"));

        rowView.invalidate();

        TextView lblCoins = (TextView) rowView.findViewById(R.id.coins);
        lblCoins.setText(single.get(ClassificaController.TAG_COINS));

        TextView lblPunti = (TextView) rowView.findViewById(R.id.punti);
        lblPunti.setText(single.get(ClassificaController.TAG_PUNTI));

        TextView lblGf = (TextView) rowView.findViewById(R.id.gf);
        lblGf.setText(single.get(ClassificaController.TAG_GF));

        TextView lblGs = (TextView) rowView.findViewById(R.id.gs);
        lblGs.setText(single.get(ClassificaController.TAG_GS));

        // Columns are removed with GONE so the rest take up the space. idCompetizione 1 drops
        // coins, 3 drops TAG_GS and coins, and 2 drops points, TAG_GF and TAG_GS. Any other value
        // keeps all five columns.
        if (DaGame.idCompetizione == 1)
            lblCoins.setVisibility(View.GONE);

        if (DaGame.idCompetizione == 3) {
            lblGs.setVisibility(View.GONE);
            lblCoins.setVisibility(View.GONE);
        }

        // The three checks are independent ifs on one value, so at most one of them applies to a
        // row.
        if (DaGame.idCompetizione == 2) {
            lblPunti.setVisibility(View.GONE);
            lblGf.setVisibility(View.GONE);
            lblGs.setVisibility(View.GONE);
        }

        return rowView;
    }
}
