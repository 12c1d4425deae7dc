/*
 * Fills one list row per HashMap, much like the calendar adapter, but uses its own row layout and
 * a single captain id, DaGame.idCapitano. Rows with TAG_RUOLO "X" are returned unfilled. Ordinary
 * rows show a TAG_RUOLO label colored by its value, the name, a three-character TAG_COMPAGINE, and
 * a captain marker. Rows named "TITOLARI:" or "RISERVE:" become centered banners with both the
 * TAG_RUOLO label and the lay2 block removed. The captain id is a static field read on each
 * getView call.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;

public class CalciatoreDTOAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{

    private Context context;
    /**
     * Shared with the superclass through the constructor; getView reads position straight from it,
     * so it must hold at least getCount() entries.
     */
    private ArrayList<java.util.HashMap<String, String>> calciatoreDTO;

    public CalciatoreDTOAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> calciatoreDTO) {
        super(context, R.layout.row_item_calciatoredto, calciatoreDTO);
        this.context = context;
        this.calciatoreDTO = calciatoreDTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults.
        View rowView = inflater.inflate(R.layout.row_item_calciatoredto, null, true);
        java.util.HashMap<String, String> single = calciatoreDTO.get(position);
        // "X" rows keep the layout as inflated. Any other row needs non-null TAG_RUOLO, TAG_ID and
        // TAG_NOMECALCIATORE values, or equals throws NullPointerException.
        if (!single.get(LegaController.TAG_RUOLO).equals("X")) {

            TextView lblRuolo = (TextView) rowView.findViewById(R.id.ruolo);
            lblRuolo.setText(single.get(LegaController.TAG_RUOLO));

            // Values other than P, D, C and A fall through and leave the label's default color.
            if (single.get(LegaController.TAG_RUOLO).equals("P"))
                lblRuolo.setTextColor(Color.parseColor("#BA3C3C"));
            else if (single.get(LegaController.TAG_RUOLO).equals("D"))
                lblRuolo.setTextColor(Color.parseColor("#ffffff"));
            else if (single.get(LegaController.TAG_RUOLO).equals("C"))
                lblRuolo.setTextColor(Color.parseColor("#000000"));
            else if (single.get(LegaController.TAG_RUOLO).equals("A"))
                lblRuolo.setTextColor(Color.parseColor("#ffc343"));

            TextView lblNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
            lblNomeCalciatore.setText(single.get(LegaController.TAG_NOMECALCIATORE));

            TextView lblCompagine = (TextView) rowView.findViewById(R.id.compagine);

            LinearLayout lay2 = (LinearLayout) rowView.findViewById(R.id.lay);

            TextView lblCapitano = (TextView)  rowView.findViewById(R.id.capitano);
            // The marker starts as INVISIBLE rather than GONE, so it still takes its space and
            // columns stay aligned whether or not it shows.
            lblCapitano.setVisibility(View.INVISIBLE);

            // Only one captain id is checked here; a TAG_ID of "12" shows the marker when
            // DaGame.idCapitano is 12.
            if (single.get(LegaController.TAG_ID).equals(String.valueOf(DaGame.idCapitano))) {
                lblCapitano.setVisibility(View.VISIBLE);
            }

            if (lblNomeCalciatore.getText().equals("TITOLARI:") || lblNomeCalciatore.getText().equals("RISERVE:")) {
                if (lblNomeCalciatore.getText().equals("TITOLARI:")) {
                    lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                    lblNomeCalciatore.setGravity(Gravity.CENTER);
                    // Both banner branches remove the TAG_RUOLO label with GONE, which also frees
                    // its width for the centered title.
                    lblRuolo.setVisibility(View.GONE);
                    lay2.setVisibility(View.GONE);
                    rowView.setBackgroundColor(Color.parseColor("#009688"));
                }
                else if (lblNomeCalciatore.getText().equals("RISERVE:")) {
                    lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                    lblNomeCalciatore.setGravity(Gravity.CENTER);
                    lblRuolo.setVisibility(View.GONE);
                    lay2.setVisibility(View.GONE);
                    rowView.setBackgroundColor(Color.parseColor("#BA3C3C"));
                }
            } else {
                // Only ordinary rows reach this branch, so banner maps need no TAG_COMPAGINE
                // value; ordinary values must have at least three characters, e.g. "Abcdef"
                // becomes "Abc".
                lblCompagine.setText(single.get(LegaController.TAG_COMPAGINE).substring(0, 3));
            }

        }

        return rowView;
    }

}
