/*
 * Binds team maps to rows of row_item_squadra_crediti, filling in the picture, team name,
 * president and the value under the residui key. Rows come from the list given to the constructor,
 * which is also the ArrayAdapter's backing list. Each getView call inflates a new row and fills it
 * from the map at that position.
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

public class SquadraCreditiAdapter extends ArrayAdapter<HashMap<String, String>> {
    // Variabili
    private Context context;
    /**
     * This list is shared with the superclass, so adding to or clearing it through the adapter
     * changes what getView reads.
     */
    private ArrayList<HashMap<String, String>> squadra;

    // Costruttore
    public SquadraCreditiAdapter(Activity context, ArrayList<HashMap<String, String>> squadra) {
        super(context,R.layout.row_item_squadra_crediti, squadra);
        this.context = context;
        this.squadra = squadra;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.row_item_squadra_crediti, null, true);
        HashMap<String, String> dettaglio = squadra.get(position);

        ImageView img = (ImageView) item.findViewById(R.id.imgUtente);
        String idfacebook = dettaglio.get(LegaController.TAG_FACEBOOKID);
        // Null, empty and "null" ids all count as having no picture; an id of "null", for example,
        // shows avatar1 and requests nothing.
        if (idfacebook != null && !idfacebook.equals("null") && !idfacebook.equals("")) {
            String uri = "https://graph.facebook.com/"+idfacebook+"/picture";
            // The picture URL is built from the id alone, and the shared ImageLoader loads it in
            // the background.
            ImageLoader.getInstance().displayImage(uri, img, DaGame.defaultOptions);
        } else {
            img.setImageResource(R.drawable.avatar1);
        }

        TextView nomeSquadra = (TextView) item.findViewById(R.id.lblNomeSquadra);
        nomeSquadra.setText(dettaglio.get(LegaController.TAG_NOME));

        TextView nomePresidente = (TextView) item.findViewById(R.id.lblPresidente);
        nomePresidente.setText(dettaglio.get(LegaController.TAG_PRESIDENTE));

        TextView lblResidui = (TextView) item.findViewById(R.id.lblResidui);
        // The caption comes from a string resource; only the value beside it depends on the map.
        lblResidui.setText(R.string.lblResidui);
        TextView residui = (TextView) item.findViewById(R.id.residui);
        residui.setText(dettaglio.get(LegaController.TAG_RESIDUI));

        return item;
    }
}
