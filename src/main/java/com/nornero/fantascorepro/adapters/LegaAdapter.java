/*
 * Lists leagues from string maps, showing each league name and highlighting the row whose TAG_ID
 * equals the shared static DaGame.idLega.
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
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class LegaAdapter extends ArrayAdapter<HashMap<String, String>>{

	private Context context;
	private ArrayList<HashMap<String,String>> lega;

	public LegaAdapter(Activity context, ArrayList<HashMap<String,String>> lega) {
		super(context, R.layout.row_item_lega,lega);
		this.context = context;
		this.lega = lega;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row, so rows that do not match keep the layout's own
		// background.
		View rowView = inflater.inflate(R.layout.row_item_lega, null, true);

		HashMap<String,String> map = lega.get(position);

		TextView txtNomeLega = (TextView) rowView.findViewById(R.id.lblNomeLega);
		txtNomeLega.setText(map.get(LegaController.TAG_NOME));

		// TAG_ID must be an integer string or parseInt throws. With idLega 7, only the map whose
		// id is "7" gets the coloured background.
		if(DaGame.idLega == Integer.parseInt(map.get(LegaController.TAG_ID))){
			rowView.setBackgroundColor(Color.parseColor("#009688"));
		}

		return rowView;
	}
}
