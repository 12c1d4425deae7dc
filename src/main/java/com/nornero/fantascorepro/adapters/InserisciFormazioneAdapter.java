/*
 * Renders a list of string maps as rows that each show a role and a player name, read with
 * LegaController keys. getView inflates a new row for the position, sets both texts and tints the
 * role label according to its value.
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

import java.util.ArrayList;
import java.util.HashMap;

public class InserisciFormazioneAdapter extends ArrayAdapter<HashMap<String, String>>   {

	private Context context;
	private ArrayList<HashMap<String,String>> calciatoreDTO;

	public InserisciFormazioneAdapter(Activity context, ArrayList<HashMap<String,String>> calciatoreDTO) {
		super(context, R.layout.row_item_inserisci_formazione,calciatoreDTO);
		this.context = context;
		this.calciatoreDTO = calciatoreDTO;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row per call, so the role colour set below never leaks from one row into
		// another.
		View rowView = inflater.inflate(R.layout.row_item_inserisci_formazione, null, true);

		HashMap<String,String> calciatoreDTO = this.calciatoreDTO.get(position);

		TextView txtRuolo = (TextView) rowView.findViewById(R.id.ruolo);
		txtRuolo.setText(calciatoreDTO.get(LegaController.TAG_RUOLO));

		// TAG_RUOLO must be present, because equals is called on its value. Only "P", "D", "C" and
		// "A" get a colour; any other role keeps the layout's default text colour.
		if(calciatoreDTO.get(LegaController.TAG_RUOLO).equals("P")){
			txtRuolo.setTextColor(Color.parseColor("#BA3C3C"));
		}else if(calciatoreDTO.get(LegaController.TAG_RUOLO).equals("D")){
			txtRuolo.setTextColor(Color.parseColor("#ffffff"));
		}else if(calciatoreDTO.get(LegaController.TAG_RUOLO).equals("C") ){
			txtRuolo.setTextColor(Color.parseColor("#000000"));
		}else if(calciatoreDTO.get(LegaController.TAG_RUOLO).equals("A")){
			txtRuolo.setTextColor(Color.parseColor("#ffc343"));
		}

		TextView txtNomeCalciatore = (TextView) rowView.findViewById(R.id.nomeCalciatore);
		txtNomeCalciatore.setText(calciatoreDTO.get(LegaController.TAG_NOMECALCIATORE));

		return rowView;
	}

}
