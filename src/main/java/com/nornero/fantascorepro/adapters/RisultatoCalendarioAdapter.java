/*
 * Shows one fixture per map: two names, each with its points, read with RisultatiController keys.
 * The points are cleared when the shared DaGame.giornataSelezionataLega is past
 * giornataAttualeLega, leaving only the names.
 */
package com.nornero.fantascorepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.RisultatiController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class RisultatoCalendarioAdapter extends ArrayAdapter<HashMap<String, String>>{

	private Context context;
	private ArrayList<HashMap<String,String>> risultato;

	public RisultatoCalendarioAdapter(Activity context, ArrayList<HashMap<String,String>> risultato) {
		super(context, R.layout.row_vedi_risultati_calendario,risultato);
		this.context = context;
		this.risultato = risultato;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_vedi_risultati_calendario, null, true);

		HashMap<String,String> map = risultato.get(position);

	
		TextView nome1 = (TextView) rowView.findViewById(R.id.nome1);
		nome1.setText(map.get(RisultatiController.TAG_NOME1));
		
		TextView nome2 = (TextView) rowView.findViewById(R.id.nome2);
		nome2.setText(map.get(RisultatiController.TAG_NOME2));
		
		TextView punti1 = (TextView) rowView.findViewById(R.id.punti1);
		// The points are set as raw strings with no parsing, so any text reaches the view
		// unchanged.
		punti1.setText(map.get(RisultatiController.TAG_PUNTI1));
		
		TextView punti2 = (TextView) rowView.findViewById(R.id.punti2);
		punti2.setText(map.get(RisultatiController.TAG_PUNTI2));
		
		//oltre la giornata attuale non mettere niente
		if(DaGame.giornataSelezionataLega > DaGame.giornataAttualeLega){
			// Placed after the points are set so that it overrides them. With a selected day of 12
			// and a current day of 10, both point fields are blanked; when both are 10, the fields
			// keep their values.
			punti1.setText(""); 
			punti2.setText(""); 
		}

		return rowView;
	}
}
