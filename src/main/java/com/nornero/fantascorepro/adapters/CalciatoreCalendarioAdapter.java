/*
 * Builds one list row per HashMap for a list view. Each row gets a TAG_RUOLO label colored by its
 * value, a name label, a three-character TAG_COMPAGINE label, and a marker shown when the row's
 * TAG_ID matches DaGame.idCapitano1 or DaGame.idCapitano2. Rows whose TAG_RUOLO is "X" come back
 * as the bare inflated layout. Rows named "TITOLARI:" or "RISERVE:" are drawn as centered banners
 * with the lay2 block hidden. The static DaGame captain ids are read on every getView call, so a
 * change to them shows only when the list redraws.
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

public class CalciatoreCalendarioAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{

    private Context context;
    /**
     * The same list is handed to the ArrayAdapter superclass, so getCount follows its size while
     * getView indexes it directly; positions stay in step only if both refer to this one list.
     */
    private ArrayList<java.util.HashMap<String, String>> calciatoreDTO;

    public CalciatoreCalendarioAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> calciatoreDTO) {
        super(context, R.layout.row_item_squadra_calendario, calciatoreDTO);
        this.context = context;
        this.calciatoreDTO = calciatoreDTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row and never reads convertView, so no color, gravity or
        // visibility set for an earlier row can carry into this one.
        View rowView = inflater.inflate(R.layout.row_item_squadra_calendario, null, true);
        java.util.HashMap<String, String> single = calciatoreDTO.get(position);
        // A TAG_RUOLO of "X" skips all filling. Every other map must hold TAG_RUOLO, TAG_ID and
        // TAG_NOMECALCIATORE, and non-banner rows also need TAG_COMPAGINE, or a get followed by
        // equals or substring throws NullPointerException.
        if (!single.get(LegaController.TAG_RUOLO).equals("X")) {

            TextView lblRuolo = (TextView) rowView.findViewById(R.id.ruolo);
            lblRuolo.setText(single.get(LegaController.TAG_RUOLO));

            // Only P, D, C and A pick a color; any other value keeps the layout's default text
            // color.
            if (single.get(LegaController.TAG_RUOLO).equals("P"))
                lblRuolo.setTextColor(Color.parseColor("#BA3C3C"));
            else if (single.get(LegaController.TAG_RUOLO).equals("D"))
                lblRuolo.setTextColor(Color.parseColor("#ffffff"));
            else if (single.get(LegaController.TAG_RUOLO).equals("C"))
                lblRuolo.setTextColor(Color.parseColor("#000000"));
            else if (single.get(LegaController.TAG_RUOLO).equals("A"))
                lblRuolo.setTextColor(Color.parseColor("#ffc343"));

            TextView lblCompagine = (TextView) rowView.findViewById(R.id.compagine);

            TextView lblNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
            lblNomeCalciatore.setText(single.get(LegaController.TAG_NOMECALCIATORE));

            LinearLayout lay2 = (LinearLayout) rowView.findViewById(R.id.lay);

            TextView lblCapitano = (TextView)  rowView.findViewById(R.id.capitano);
            lblCapitano.setVisibility(View.INVISIBLE);
            // Both captain ids are turned into strings before comparing, so a TAG_ID of "7"
            // matches idCapitano1 == 7, but "07" or " 7" does not.
            if (single.get(LegaController.TAG_ID).equals(String.valueOf(DaGame.idCapitano1)) || single.get(LegaController.TAG_ID).equals(String.valueOf(DaGame.idCapitano2))) {
                lblCapitano.setVisibility(View.VISIBLE);
            }

            // The banner test uses the exact label text, colon included, so "Titolari:" or
            // "TITOLARI" is drawn as an ordinary row.
            if (lblNomeCalciatore.getText().equals("TITOLARI:") || lblNomeCalciatore.getText().equals("RISERVE:")) {
                if (lblNomeCalciatore.getText().equals("TITOLARI:")) {
                    lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                    lblNomeCalciatore.setGravity(Gravity.CENTER);
                    lay2.setVisibility(View.GONE);
                    rowView.setBackgroundColor(Color.parseColor("#009688"));
                }
                else if (lblNomeCalciatore.getText().equals("RISERVE:")) {
                    lblNomeCalciatore.setTextColor(Color.parseColor("#FFFFFF"));
                    lblNomeCalciatore.setGravity(Gravity.CENTER);
                    lay2.setVisibility(View.GONE);
                    rowView.setBackgroundColor(Color.parseColor("#BA3C3C"));
                }
            } else {
                // Keeps the first three characters, e.g. "Abcdef" shows as "Abc"; a value shorter
                // than three characters throws StringIndexOutOfBoundsException.
                lblCompagine.setText(single.get(LegaController.TAG_COMPAGINE).substring(0, 3));
            }

        }

        return rowView;
    }
}
