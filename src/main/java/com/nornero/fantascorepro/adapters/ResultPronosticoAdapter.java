/*
 * Renders one row per entry with a name, an insertion time and a credits figure, read with
 * PronosticoController keys. The time is read as epoch milliseconds and shown as month, day and
 * time of day, and the credits are shown as two values joined by a slash.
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
import com.nornero.fantascorepro.controllers.PronosticoController;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ResultPronosticoAdapter extends ArrayAdapter<HashMap<String, String>>{

	private Context context;
	private ArrayList<HashMap<String,String>> resultPronostico;

	public ResultPronosticoAdapter(Activity context, ArrayList<HashMap<String,String>> resultPronostico) {
		super(context, R.layout.row_result_pronostico,resultPronostico);
		this.context = context;
		this.resultPronostico = resultPronostico;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_result_pronostico, null, true);

		HashMap<String,String> pronostico = resultPronostico.get(position);

		// A new formatter is built for each row. The pattern has no year, so rows from different
		// years can show the same text.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

		TextView nome = (TextView) rowView.findViewById(R.id.nome);
		nome.setText(pronostico.get(PronosticoController.TAG_NOME));

		TextView lblDataIns = (TextView) rowView.findViewById(R.id.lblDataIns);

		// TAG_DATAINS must hold a whole number of milliseconds. The parse sits outside the try
		// below, so text that is not a number throws out of getView.
		Long timestamp = Long.parseLong(pronostico.get(PronosticoController.TAG_DATAINS));

		// The Timestamp is built from the same milliseconds, and its getTime value feeds the Date
		// that gets formatted.
		Timestamp stamp = new Timestamp(timestamp);
		Date date;
		try {
			date = new Date(stamp.getTime());
			lblDataIns.setText(sdf.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView resultCrediti = (TextView) rowView.findViewById(R.id.resultCrediti);
		// Both credit values must be non-null, because concat is called on the first and given the
		// second. For example, "10" and "25" display as "10/25".
		resultCrediti.setText(pronostico.get(PronosticoController.TAG_CREDITIGIOCATI).concat("/").concat(pronostico.get(PronosticoController.TAG_CREDITIFINALI)));

		return rowView;
	}
}
