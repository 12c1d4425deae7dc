/*
 * Shows one pairing per row: two names and two avatar images. For each side, a usable Facebook id
 * makes the shared ImageLoader load that user's Graph profile picture into the image view using
 * DaGame.defaultOptions. Without a usable id, the bundled avatar1 drawable is shown instead.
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
import com.nornero.fantascorepro.controllers.RisultatiController;
import com.nornero.fantascorepro.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaSquadreCalendarioAdapter extends ArrayAdapter<HashMap<String, String>>{

	private Context context;
	private ArrayList<HashMap<String,String>> risultato;

	public ListaSquadreCalendarioAdapter(Activity context, ArrayList<HashMap<String,String>> risultato) {
		super(context, R.layout.row_lista_squadre_calendario,risultato);
		this.context = context;
		this.risultato = risultato;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_lista_squadre_calendario, null, true);

		HashMap<String,String> map = risultato.get(position);

		ImageView img1 = (ImageView) rowView.findViewById(R.id.img1);
		ImageView img2 = (ImageView) rowView.findViewById(R.id.img2);

		// The ids are read with LegaController keys, while the names further down use
		// RisultatiController keys.
		String id1,id2;
		id1 = map.get(LegaController.TAG_FACEBOOKID1);
		id2 = map.get(LegaController.TAG_FACEBOOKID2);

		// An id counts as usable only if it is non-null, not the literal text "null" and not
		// empty. A missing id and the string "null" therefore both fall back to the default
		// avatar.
		if(id1 != null && !(id1.equals("null")) && !(id1.equals(""))){
			// displayImage returns at once; the image is set on img1 later, once it has loaded.
			ImageLoader.getInstance().displayImage("https://graph.facebook.com/"+id1+"/picture", img1, DaGame.defaultOptions);
		}else{
			img1.setImageResource(R.drawable.avatar1);
		}

		// The second side applies the same usability test on its own, so one side can show a
		// profile picture while the other shows the default avatar.
		if(id2 != null && !(id2.equals("null")) && !(id2.equals(""))){
			ImageLoader.getInstance().displayImage("https://graph.facebook.com/"+id2+"/picture", img2, DaGame.defaultOptions);
		}else{
			img2.setImageResource(R.drawable.avatar1);
		}

		TextView nome1 = (TextView) rowView.findViewById(R.id.nome1);
		nome1.setText(map.get(RisultatiController.TAG_NOME1));

		TextView nome2 = (TextView) rowView.findViewById(R.id.nome2);
		nome2.setText(map.get(RisultatiController.TAG_NOME2));

		return rowView;
	}
}
