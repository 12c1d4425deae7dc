/*
 * Shows one standings row per map: position, name, league points and three point totals, read with
 * RisultatiController keys. A point column holding -30 is displayed as "***". When the shared
 * DaGame.giornataSelezionataLega is past giornataAttualeLega, every field except the name is
 * blanked.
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

public class RisultatoAdapter extends ArrayAdapter<HashMap<String, String>>{

	private Context context;
	private ArrayList<HashMap<String,String>> risultato;

	public RisultatoAdapter(Activity context, ArrayList<HashMap<String,String>> risultato) {
		super(context, R.layout.row_vedi_risultati,risultato);
		this.context = context;
		this.risultato = risultato;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_vedi_risultati, null, true);

		// The map for this position supplies every column; each column's text is set raw first and
		// may be overridden below.
		HashMap<String,String> map = risultato.get(position);

		TextView posizione = (TextView) rowView.findViewById(R.id.posizione);
		posizione.setText(map.get(RisultatiController.TAG_POSIZIONE));

		TextView nome = (TextView) rowView.findViewById(R.id.nome);
		nome.setText(map.get(RisultatiController.TAG_NOME));

		TextView puntiClassifica = (TextView) rowView.findViewById(R.id.puntiClassifica);
		puntiClassifica.setText(map.get(RisultatiController.TAG_PUNTICLASSIFICA));

		TextView puntiTotali = (TextView) rowView.findViewById(R.id.puntiTotali);
		puntiTotali.setText(map.get(RisultatiController.TAG_PUNTITOTALI));
		// The three point values checked here must be integer strings, or parseInt throws. The raw
		// text stays unless the value equals -30: "-30" shows as "***", while "-29" is shown as
		// is.
		if(Integer.parseInt(map.get(RisultatiController.TAG_PUNTITOTALI)) == -30){
			puntiTotali.setText("***");
		}

		TextView puntiFormazione = (TextView) rowView.findViewById(R.id.puntiFormazione);
		puntiFormazione.setText(map.get(RisultatiController.TAG_PUNTIFORMAZIONE));
		// The same -30 rule is applied to each column on its own, so one row can mix numbers and
		// "***".
		if(Integer.parseInt(map.get(RisultatiController.TAG_PUNTIFORMAZIONE)) == -30){
			puntiFormazione.setText("***");
		}

		TextView puntiPronostico = (TextView) rowView.findViewById(R.id.puntiPronostico);
		puntiPronostico.setText(map.get(RisultatiController.TAG_PUNTIPRONOSTICO));
		if(Integer.parseInt(map.get(RisultatiController.TAG_PUNTIPRONOSTICO)) == -30){
			puntiPronostico.setText("***");
		}

		//oltre la giornata attuale non mettere niente
		if(DaGame.giornataSelezionataLega > DaGame.giornataAttualeLega){
			// This check runs last, so it also clears any "***" set above. With a selected day of
			// 12 and a current day of 10, only the name remains; when the two days are equal, the
			// row keeps all its values.
			posizione.setText(""); 
			puntiClassifica.setText(""); 
			puntiTotali.setText(""); 
			puntiFormazione.setText(""); 
			puntiPronostico.setText(""); 
		}

		return rowView;
	}
}
