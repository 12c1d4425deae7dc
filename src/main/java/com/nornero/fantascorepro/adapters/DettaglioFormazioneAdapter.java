/*
 * Builds each row of a lineup detail list from string maps, one map per row, read with
 * FormazioneController keys. getView inflates a new row, copies ruolo, nome, voto and fantaVoto
 * into its text views, then branches on the name text just set. The literal names "TITOLARI:" and
 * "RISERVE:" turn the row into a coloured banner with every other column hidden. Any other row is
 * treated as a player row, and one small icon per unit of each of eleven count fields is appended
 * to layImg. Player rows must therefore carry all eleven counts as integer strings, while banner
 * rows need none of them.
 */
package com.nornero.fantascorepro.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.FormazioneController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter whose rows mix banner rows and player rows, told apart only by the value under TAG_NOME.
 */
public class DettaglioFormazioneAdapter extends ArrayAdapter<HashMap<String, String>> {

	private Context context;
	/**
	 * Rows indexed by getView; the same list is handed to the superclass, which uses it for the
	 * item count.
	 */
	private ArrayList<HashMap<String,String>> formazione;

	/**
	 * Passes the list and the row layout to ArrayAdapter so the count and items follow the list,
	 * and keeps both the context and the list for use in getView.
	 */
	public DettaglioFormazioneAdapter(Activity context, ArrayList<HashMap<String,String>> formazione) {
		super(context, R.layout.row_dettaglio_formazione,formazione);
		this.context = context;
		this.formazione = formazione;

	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so each call builds a fresh row; icons added below land in a
		// new layImg and counts from an earlier row never carry over into this one.
		View rowView = inflater.inflate(R.layout.row_dettaglio_formazione, null, true);

		// position comes from the list view and stays within the list size reported through the
		// superclass.
		HashMap<String,String> calciatoreDTO = formazione.get(position);

		TextView txtRuolo = (TextView) rowView.findViewById(R.id.ruolo);
		txtRuolo.setText(calciatoreDTO.get(FormazioneController.TAG_RUOLO));

		TextView txtNome = (TextView) rowView.findViewById(R.id.nome);
		txtNome.setText(calciatoreDTO.get(FormazioneController.TAG_NOME));

		TextView txtVoto = (TextView) rowView.findViewById(R.id.voto);
		txtVoto.setText(calciatoreDTO.get(FormazioneController.TAG_VOTO));

		TextView txtFantaVoto = (TextView) rowView.findViewById(R.id.fantaVoto);
		txtFantaVoto.setText(calciatoreDTO.get(FormazioneController.TAG_FANTAVOTO));

		TextView txtSpace = (TextView) rowView.findViewById(R.id.txtSpace);

		LinearLayout layImg = (LinearLayout) rowView.findViewById(R.id.layImg);


		// Rows are classified by the displayed name: anything other than the two literal banner
		// names is a player row and goes through the icon blocks below.
		if(!(txtNome.getText().equals("TITOLARI:")) && !(txtNome.getText().equals("RISERVE:"))){

			// These sizes, in pixels, are read once per row and shared by every icon below.
			// simboloLayoutParamHeight is the icon's layout width and height, simboloHeight is its
			// max width and height, and simboloMargin is the margin on all four sides.
			int simboloHeight  = (int)(this.context.getResources().getDimension(R.dimen.simboloHeight));
			int simboloLayoutParamHeight  = (int)(this.context.getResources().getDimension(R.dimen.simboloLayoutParamHeight));
			int simboloMargin  = (int)(this.context.getResources().getDimension(R.dimen.simboloMargin));

			// Each count must be an integer string, because Integer.parseInt throws on null or
			// non-numeric text. A count of 0 or less adds nothing, and a count of "2" appends two
			// golfatto icons.
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GOLFATTO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GOLFATTO));i++){
					// Each icon gets its own ImageView and LayoutParams, all sized from the
					// dimensions read above.
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					// In a LinearLayout this gravity positions the icon on the cross axis of
					// layImg.
					params.gravity = Gravity.CENTER;

					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);
					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					// The drawable is set as the background, so it is drawn to fill the view's
					// bounds.
					img.setBackgroundResource(R.drawable.golfatto);

					// Icons are appended in call order, so within the row all golfatto icons come
					// before the golsubito ones, and so on through the blocks down to gdv.
					layImg.addView(img);

				}
			}
			// This block and the nine after it repeat the same icon build, each with its own count
			// key and drawable. Their order fixes the order in which the icons appear.
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GOLSUBITO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GOLSUBITO));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.golsubito);

					layImg.addView(img);

				}
			}

			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGOREPARATO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGOREPARATO));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.rigoreparato);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGORESBAGLIATO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGORESBAGLIATO));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.rigoresbagliato);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGORESEGNATO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_RIGORESEGNATO));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.rigoresegnato);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_AUTORETE)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_AUTORETE));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.autorete);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_AMMONIZIONE)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_AMMONIZIONE));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.ammonizione);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ESPULSIONE)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ESPULSIONE));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.espulsione);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ASSIST)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ASSIST));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.assist);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ASSISTFERMO)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_ASSISTFERMO));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.assistfermo);

					layImg.addView(img);
				}
			}
			if(Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GDV)) > 0){
				for (int i = 0; i< Integer.parseInt(calciatoreDTO.get(FormazioneController.TAG_GDV));i++){
					ImageView img = new ImageView(context);
					LinearLayout.LayoutParams params=new LayoutParams(simboloLayoutParamHeight,simboloLayoutParamHeight);

					params.gravity = Gravity.CENTER;
					params.setMargins(simboloMargin, simboloMargin, simboloMargin, simboloMargin);

					img.setLayoutParams(params);
					img.setMaxHeight(simboloHeight);
					img.setMaxWidth(simboloHeight);
					img.setBackgroundResource(R.drawable.gdv);

					layImg.addView(img);
				}
			}

		}else if(txtNome.getText().equals("TITOLARI:")){
			// Banner row: the name becomes a centred white label spanning the row.
			txtNome.setTextColor(Color.parseColor("#FFFFFF"));
			txtNome.setGravity(Gravity.CENTER);
			// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			txtNome.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.titolariSize));
			// GONE, rather than INVISIBLE, collapses the other columns so they take no space and
			// the label can fill the row.
			txtRuolo.setVisibility(View.GONE);
			txtVoto.setVisibility(View.GONE);
			txtFantaVoto.setVisibility(View.GONE);
			txtSpace.setVisibility(View.GONE);
			layImg.setVisibility(View.GONE);
			rowView.setBackgroundColor(Color.parseColor("#009688"));

		}else if(txtNome.getText().equals("RISERVE:")){
			// The RISERVE banner gets the same styling as TITOLARI and differs only in the
			// background colour set at the end.
			txtNome.setTextColor(Color.parseColor("#FFFFFF"));
			txtNome.setGravity(Gravity.CENTER);
			txtNome.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.titolariSize));
			txtRuolo.setVisibility(View.GONE);
			txtVoto.setVisibility(View.GONE);
			txtFantaVoto.setVisibility(View.GONE);
			txtSpace.setVisibility(View.GONE);
			layImg.setVisibility(View.GONE);
			rowView.setBackgroundColor(Color.parseColor("#BA3C3C"));
		}


		// The view is returned fully bound; no count is parsed for banner rows.
		return rowView;
	}
}
