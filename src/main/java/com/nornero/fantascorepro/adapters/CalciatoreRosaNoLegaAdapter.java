/*
 * Fills one list row per HashMap with LegaController keys, like the roster adapter, and adds a
 * TAG_ATTUALE label. Each row shows a TAG_RUOLO label colored by its value, an optional
 * three-character TAG_COMPAGINE, the TAG_ATTUALE text when non-empty, and the name. Rows named
 * "TITOLARI:" or "RISERVE:" become centered banners with the TAG_RUOLO and TAG_COMPAGINE labels
 * removed. The TAG_ATTUALE label is left visible on banner rows.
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

public class CalciatoreRosaNoLegaAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{

    private Context context;
    /**
     * The same list the superclass holds; getView reads its entries by position.
     */
    private ArrayList<java.util.HashMap<String, String>> calciatoreDTO;

    public CalciatoreRosaNoLegaAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> calciatoreDTO) {
        super(context, R.layout.row_item_calciatorerosa_nolega, calciatoreDTO);
        this.context = context;
        this.calciatoreDTO = calciatoreDTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row for every position, with convertView unused, so no earlier label text or
        // color remains.
        View rowView = inflater.inflate(R.layout.row_item_calciatorerosa_nolega, null, true);
        java.util.HashMap<String, String> single = calciatoreDTO.get(position);

        TextView lblRuolo = (TextView) rowView.findViewById(R.id.ruolo);
        lblRuolo.setText(single.get(LegaController.TAG_RUOLO));

        // TAG_RUOLO must be present in each map; only P, D, C and A change the label color.
        if (single.get(LegaController.TAG_RUOLO).equals("P"))
            lblRuolo.setTextColor(Color.parseColor("#BA3C3C"));
        else if (single.get(LegaController.TAG_RUOLO).equals("D"))
            lblRuolo.setTextColor(Color.parseColor("#ffffff"));
        else if (single.get(LegaController.TAG_RUOLO).equals("C"))
            lblRuolo.setTextColor(Color.parseColor("#000000"));
        else if (single.get(LegaController.TAG_RUOLO).equals("A"))
            lblRuolo.setTextColor(Color.parseColor("#ffc343"));

        TextView lblCompagine = (TextView) rowView.findViewById(R.id.compagine);
        // Empty TAG_COMPAGINE keeps the layout's text. Otherwise the first three characters are
        // shown, e.g. "Abcdef" becomes "Abc", and values shorter than three characters throw
        // StringIndexOutOfBoundsException.
        if (!single.get(LegaController.TAG_COMPAGINE).equals(""))
            lblCompagine.setText(single.get(LegaController.TAG_COMPAGINE).substring(0, 3));

        TextView lblAttuale = (TextView) rowView.findViewById(R.id.attuale);
        // TAG_ATTUALE must be non-null; an empty value leaves whatever text the layout defines,
        // and any other value is shown whole.
        if (!single.get(LegaController.TAG_ATTUALE).equals(""))
            lblAttuale.setText(single.get(LegaController.TAG_ATTUALE));

        TextView lblNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
        lblNomeCalciatore.setText(single.get(LegaController.TAG_NOMECALCIATORE));

        // Headers are detected by exact label text, colon included, after all other labels have
        // been filled.
        if (lblNomeCalciatore.getText().equals("TITOLARI:") || lblNomeCalciatore.getText().equals("RISERVE:")) {
            if (lblNomeCalciatore.getText().equals("TITOLARI:")) {
                lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                lblNomeCalciatore.setGravity(Gravity.CENTER);
                lblRuolo.setVisibility(View.GONE);
                // Only the TAG_RUOLO and TAG_COMPAGINE labels are removed, so a TAG_ATTUALE value
                // in a header map still shows next to the title.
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
