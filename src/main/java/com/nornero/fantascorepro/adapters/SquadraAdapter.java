/*
 * Shows one list row per team map: the owner's picture, team name, president and the value stored
 * under the residui key. The adapter reads rows from the same list it hands to ArrayAdapter. Each
 * getView call turns the map at the given position into a newly inflated row_item_squadra view,
 * and the shared ImageLoader loads the picture in the background.
 */
package com.nornero.fantascorepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class SquadraAdapter extends ArrayAdapter<HashMap<String, String>> {
    // Variabili
    private Context context;
    /**
     * This is the same list object the superclass was given, so the positions ArrayAdapter reports
     * index straight into it.
     */
    private ArrayList<HashMap<String, String>> squadra;

    // Costruttore
    public SquadraAdapter(Activity context, ArrayList<HashMap<String, String>> squadra) {
        super(context,R.layout.row_item_squadra, squadra);
        this.context = context;
        this.squadra = squadra;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so each row starts from the layout's own views and
        // default text.
        View item = inflater.inflate(R.layout.row_item_squadra, null, true);
        HashMap<String, String> dettaglio = squadra.get(position);

        ImageView img = (ImageView) item.findViewById(R.id.imgUtente);
        String idfacebook = dettaglio.get(LegaController.TAG_FACEBOOKID);
        // An id counts as absent when it is null, empty or the literal text "null"; any of these
        // falls back to the bundled avatar.
        if (idfacebook != null && !idfacebook.equals("null") && !idfacebook.equals("")) {
            String uri = "https://graph.facebook.com/"+idfacebook+"/picture";
            // displayImage fills the view asynchronously, using the app-wide options in
            // DaGame.defaultOptions.
            ImageLoader.getInstance().displayImage(uri, img, DaGame.defaultOptions);
        } else {
            img.setImageResource(R.drawable.avatar1);
        }

        TextView nomeSquadra = (TextView) item.findViewById(R.id.lblNomeSquadra);
        nomeSquadra.setText(dettaglio.get(LegaController.TAG_NOME));

        TextView nomePresidente = (TextView) item.findViewById(R.id.lblPresidente);
        nomePresidente.setText(dettaglio.get(LegaController.TAG_PRESIDENTE));

        TextView lblResidui = (TextView) item.findViewById(R.id.lblResidui);
        lblResidui.setText(R.string.lblResidui);
        TextView residui = (TextView) item.findViewById(R.id.residui);
        residui.setText(dettaglio.get(LegaController.TAG_RESIDUI));

        return item;
    }
}
