/*
 * Fills one ranking row per HashMap using ClassificaController keys: an avatar, position, name,
 * username and coin total. The avatar is loaded asynchronously through the shared ImageLoader with
 * DaGame.defaultOptions when the row has a usable TAG_FACEBOOKID. Otherwise it falls back to a
 * bundled drawable. The row whose username equals the static DaGame.username gets a highlight
 * background.
 */
package com.nornero.fantascorepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.ClassificaController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;

public class ClassificaAdapter extends ArrayAdapter<java.util.HashMap<String, String>>{
    private Context context;
    /**
     * Also held by the superclass for its count; getView reads rows from it by position.
     */
    private ArrayList<java.util.HashMap<String, String>> classifica;

    public ClassificaAdapter(Activity context, ArrayList<java.util.HashMap<String, String>> classifica) {
        super(context, R.layout.row_item_classifica, classifica);
        this.context = context;
        this.classifica = classifica;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and ignores convertView, so each avatar request targets
        // its own ImageView.
        View rowView = inflater.inflate(R.layout.row_item_classifica, null, true);
        ImageView ivAvatar = (ImageView) rowView.findViewById(R.id.img);

        java.util.HashMap<String, String> single = classifica.get(position);

        String facebookId = single.get(ClassificaController.TAG_FACEBOOKID);

        // The literal string "null" is treated like a missing or empty id. For example, an id of
        // "123" is used to build a Graph API picture address, while "null" shows avatar1.
        if (facebookId!=null && !facebookId.equals("null") && !facebookId.equals(""))
            ImageLoader.getInstance().displayImage("https://graph.facebook.com/"+facebookId+"/picture", ivAvatar, DaGame.defaultOptions);
        else
            ivAvatar.setImageResource(R.drawable.avatar1);

        TextView lblPosizione = (TextView) rowView.findViewById(R.id.lblRowPosizione);
        lblPosizione.setText(single.get(ClassificaController.TAG_POSIZIONE));

        TextView lblNome = (TextView) rowView.findViewById(R.id.nome);
        lblNome.setText(single.get(ClassificaController.TAG_NOME));

        TextView lblUsername = (TextView) rowView.findViewById(R.id.username);
        lblUsername.setText(single.get(ClassificaController.TAG_USERNAME));

        // The comparison runs on the label text after it is set, so a row is highlighted only when
        // its TAG_USERNAME matches DaGame.username exactly.
        if (lblUsername.getText().equals(DaGame.username)) {
            rowView.setBackgroundColor(Color.parseColor("#009688"));
        }

        // Requests a redraw of the row after the background may have changed.
        rowView.invalidate();

        TextView lblCoins = (TextView) rowView.findViewById(R.id.coins);
        lblCoins.setText(single.get(ClassificaController.TAG_COINS));

        return rowView;
    }
}
