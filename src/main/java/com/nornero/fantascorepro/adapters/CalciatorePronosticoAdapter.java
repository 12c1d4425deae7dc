/*
 * Draws one list row per HashMap read through PronosticoController keys. Each row shows a
 * TAG_RUOLO label colored by its value, a three-character TAG_COMPAGINE, the name, and the
 * TAG_PRESENZE, TAG_MEDIA and TAG_FANTAMEDIA strings exactly as stored. Unlike the league
 * adapters, it has no "X" filter or banner rows. Instead, a row whose TAG_RUOLO is "R" has all six
 * labels recolored to one color.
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
import com.nornero.fantascorepro.controllers.PronosticoController;

import java.util.ArrayList;

public class CalciatorePronosticoAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{

    private Context context;
    /**
     * Also held by the superclass, which sizes the list from it; getView reads entries by position
     * from this reference.
     */
    private ArrayList<java.util.HashMap<String, String>> calciatorePronostico;

    public CalciatorePronosticoAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> calciatorePronostico) {
        super(context, R.layout.row_item_calciatorepronostico, calciatorePronostico);
        this.context = context;
        this.calciatorePronostico = calciatorePronostico;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew on each call, with convertView unused, so the "R" recoloring of one row
        // never reaches another.
        View rowView = inflater.inflate(R.layout.row_item_calciatorepronostico, null, true);
        java.util.HashMap<String, String> single = calciatorePronostico.get(position);

        TextView lblRuolo = (TextView) rowView.findViewById(R.id.ruolo);
        lblRuolo.setText(single.get(PronosticoController.TAG_RUOLO));

        // Only P, D, C and A get a color here; "R" is not matched and is handled after all labels
        // are filled.
        if (single.get(PronosticoController.TAG_RUOLO).equals("P"))
            lblRuolo.setTextColor(Color.parseColor("#BA3C3C"));
        else if (single.get(PronosticoController.TAG_RUOLO).equals("D"))
            lblRuolo.setTextColor(Color.parseColor("#ffffff"));
        else if (single.get(PronosticoController.TAG_RUOLO).equals("C"))
            lblRuolo.setTextColor(Color.parseColor("#000000"));
        else if (single.get(PronosticoController.TAG_RUOLO).equals("A"))
            lblRuolo.setTextColor(Color.parseColor("#ffc343"));

        TextView lblCompagine = (TextView) rowView.findViewById(R.id.compagine);
        // An empty TAG_COMPAGINE leaves the label at its layout text. A non-empty value must have
        // three or more characters, e.g. "Abcdef" shows "Abc", while "Ab" throws
        // StringIndexOutOfBoundsException.
        if (!single.get(PronosticoController.TAG_COMPAGINE).equals(""))
            lblCompagine.setText(single.get(PronosticoController.TAG_COMPAGINE).substring(0, 3));

        TextView lblNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
        lblNomeCalciatore.setText(single.get(PronosticoController.TAG_NOMECALCIATORE));

        TextView lblPresenze = (TextView) rowView.findViewById(R.id.presenze);
        // Presence count and both averages are copied as strings with no parsing or formatting, so
        // their display depends entirely on what the controller stored.
        lblPresenze.setText(single.get(PronosticoController.TAG_PRESENZE));

        TextView lblMedia = (TextView) rowView.findViewById(R.id.media);
        lblMedia.setText(single.get(PronosticoController.TAG_MEDIA));

        TextView lblFantamedia = (TextView) rowView.findViewById(R.id.fantamedia);
        lblFantamedia.setText(single.get(PronosticoController.TAG_FANTAMEDIA));

        // This check reads the label rather than the map, but both hold the same TAG_RUOLO value.
        // It runs last so that all six labels already exist when they are recolored together.
        if (lblRuolo.getText().equals("R")) {
            lblRuolo.setTextColor(Color.parseColor("#ffc343"));
            lblNomeCalciatore.setTextColor(Color.parseColor("#ffc343"));
            lblCompagine.setTextColor(Color.parseColor("#ffc343"));
            lblPresenze.setTextColor(Color.parseColor("#ffc343"));
            lblMedia.setTextColor(Color.parseColor("#ffc343"));
            lblFantamedia.setTextColor(Color.parseColor("#ffc343"));
        }

        return rowView;
    }
}
