/*
 * Fills one list row per HashMap using LegaController keys. Each row gets a TAG_RUOLO label
 * colored by its value, a three-character TAG_COMPAGINE when one is present, and the name. Rows
 * named "TITOLARI:" or "RISERVE:" become centered banners with the TAG_RUOLO and TAG_COMPAGINE
 * labels removed. There is no "X" filter and no captain marker.
 */
package com.nornero.fantascorepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;

import java.util.ArrayList;

public class CalciatoreRosaDTOAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{

    private Context context;
    /**
     * The superclass keeps this same list for its count, and getView indexes it by position.
     */
    private ArrayList<java.util.HashMap<String, String>> calciatoreDTO;

    public CalciatoreRosaDTOAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> calciatoreDTO) {
        super(context, R.layout.row_item_calciatorerosadto, calciatoreDTO);
        this.context = context;
        this.calciatoreDTO = calciatoreDTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call builds a new row and leaves convertView unused, so banner styling cannot carry
        // over to player rows.
        View rowView = inflater.inflate(R.layout.row_item_calciatorerosadto, null, true);
        java.util.HashMap<String, String> single = calciatoreDTO.get(position);

        TextView lblRuolo = (TextView) rowView.findViewById(R.id.ruolo);
        lblRuolo.setText(single.get(LegaController.TAG_RUOLO));

        // Every map must carry TAG_RUOLO, since equals is called on it directly; values other than
        // P, D, C and A keep the default color.
        if (single.get(LegaController.TAG_RUOLO).equals("P"))
            lblRuolo.setTextColor(Color.parseColor("#BA3C3C"));
        else if (single.get(LegaController.TAG_RUOLO).equals("D"))
            lblRuolo.setTextColor(Color.parseColor("#ffffff"));
        else if (single.get(LegaController.TAG_RUOLO).equals("C"))
            lblRuolo.setTextColor(Color.parseColor("#000000"));
        else if (single.get(LegaController.TAG_RUOLO).equals("A"))
            lblRuolo.setTextColor(Color.parseColor("#ffc343"));

        TextView lblCompagine = (TextView) rowView.findViewById(R.id.compagine);
        // TAG_COMPAGINE is read for every row, banners included. It must be non-null, and when
        // non-empty it needs at least three characters, e.g. "Abcdef" gives "Abc".
        if (!single.get(LegaController.TAG_COMPAGINE).equals(""))
            lblCompagine.setText(single.get(LegaController.TAG_COMPAGINE).substring(0, 3));

        TextView lblNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
        lblNomeCalciatore.setText(single.get(LegaController.TAG_NOMECALCIATORE));

        // The banner check runs after the labels are filled. It therefore hides labels that may
        // already hold text, and the TAG_COMPAGINE must still pass the length rule above.
        if (lblNomeCalciatore.getText().equals("TITOLARI:") || lblNomeCalciatore.getText().equals("RISERVE:")) {
            if (lblNomeCalciatore.getText().equals("TITOLARI:")) {
                lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                lblNomeCalciatore.setGravity(Gravity.CENTER);
                lblRuolo.setVisibility(View.GONE);
                // GONE, not INVISIBLE, so the centered title can use the width of both removed
                // labels.
                lblCompagine.setVisibility(View.GONE);
                rowView.setBackgroundColor(Color.parseColor("#009688"));
            }
            else if (lblNomeCalciatore.getText().equals("RISERVE:")) {
                lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                lblNomeCalciatore.setGravity(Gravity.CENTER);
                lblRuolo.setVisibility(View.GONE);
                lblCompagine.setVisibility(View.GONE);
                rowView.setBackgroundColor(Color.parseColor("#BA3C3C"));
            }
        }

        return rowView;
    }
}
