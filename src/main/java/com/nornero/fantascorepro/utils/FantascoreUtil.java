/*
 * Static helpers shared by screens: checks for email and password input, an MD5 hex digest, dialog
 * sizing by screen percentage, a time-window check on DaGame.dataIns, and the league menu.
 * showMenuLega first copies one league's map into DaGame fields. It then builds a list of 3, 6 or
 * 7 entries depending on whether the user is the admin and on the competition and calendar state.
 * Its click listener maps list positions to screens and reads the same DaGame fields, which
 * showMenuLega has just set.
 */
package com.nornero.fantascorepro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.AggiornaCreditiActivity;
import com.nornero.fantascorepro.activities.AlboActivity;
import com.nornero.fantascorepro.activities.GeneraCalendarioActivity;
import com.nornero.fantascorepro.activities.ListaSquadreLegaActivity;
import com.nornero.fantascorepro.activities.ModificaLegaActivity;
import com.nornero.fantascorepro.activities.VediRisultatiActivity;
import com.nornero.fantascorepro.activities.VediRisultatiCalendarioActivity;
import com.nornero.fantascorepro.model.DaGame;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Questa classe si occupa di effettuare le validazioni di tipo inserito.
 * 
 */public class FantascoreUtil {
	 // Email Pattern
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    
    /**
     * Validate Email with regular expression
     * 
     * @param email
     * 
     */
    public static boolean validateEmail(String email) {
    	// The email must be non-null, since Pattern.matcher throws on null input.
    	Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    
    public static boolean validatePassword(String pwd) {
        // Only the length is checked: "12345" is rejected and "123456" accepted.
        return pwd.length() >= 6;
    }
    
    public static String md5(String s) {
    	 try {
    	 // Create MD5 Hash
    	 MessageDigest digest = java.security.MessageDigest
    	 .getInstance("MD5");
    	 // getBytes uses the platform default charset, so non-ASCII input is hashed in that
    	 // encoding.
    	 digest.update(s.getBytes());
    	 byte messageDigest[] = digest.digest();
    	  
    	 // Create Hex String
    	 StringBuffer hexString = new StringBuffer();
    	 for (int i=0; i<messageDigest.length; i++) {
    		 // Masking with 0xFF turns a negative byte such as -1 into "ff" rather than
    		 // "ffffffff". The padding loop turns 0x0a into "0a", giving 32 hex characters for the
    		 // 16-byte digest.
    		 String h = Integer.toHexString(0xFF & messageDigest[i]);
    		 while (h.length() < 2)
    			 h = "0" + h;
    		 hexString.append(h);
    	 }
    	 return hexString.toString();
    	  
    	 } 
    	 catch (NoSuchAlgorithmException e) {
    		 e.printStackTrace();
    	 }
    	 // Reached only when MD5 is unavailable; callers then get an empty string.
    	 return "";
    }
    
	public static void setFullScreen(Dialog dialog, Activity activity, int percentWidth, int percentHeight){
        // Get the screen size
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        // Multiplying before dividing keeps integer precision: a 1080-pixel width at 90 percent
        // gives 972.
        dialog.getWindow().setLayout(p.x*percentWidth/100, p.y*percentHeight/100);
    }
    
    public static boolean dataInsValida(){
    	Long dataNow = new Date().getTime();
    	Long dataIns = DaGame.dataIns.getTime();
    	Long diff = dataNow - dataIns;
    	// The difference is in milliseconds and the bound is inclusive; a dataIns later than now
    	// gives a negative difference and also returns true. DaGame.dataIns must be set before
    	// this is called.
    	if(diff <= 1296000000L) return true;
    	else return false;
    }
    
    public static void purchaseItem(String id, final Activity activity){
    }
    
    public static void showMenuLega(final Activity mActivity, HashMap<String, String> lega){
    	//trasferimento della lega
		DaGame.idLega = Integer.parseInt(lega.get("id"));
		DaGame.idAdmin = Integer.parseInt(lega.get("idAdmin"));
		DaGame.nomeLega = lega.get("nome");
		DaGame.giornataInizioLega = Integer.parseInt(lega.get("inizio"));
		DaGame.giornataFineLega = Integer.parseInt(lega.get("fine"));
		DaGame.giornataAttualeLega = Integer.parseInt(lega.get("attuale"));
		DaGame.idSquadraUtente = Integer.parseInt(lega.get("idSquadra"));
		DaGame.modulo = lega.get("modulo");
		DaGame.usernameAdmin = lega.get("usernameadmin");
		DaGame.membri = Integer.parseInt(lega.get("membri"));
		DaGame.idCompetizione = Integer.parseInt(lega.get("idCompetizione"));
		DaGame.esisteCalendario = Integer.parseInt(lega.get("esisteCalendario"));
		DaGame.idModalita = Integer.parseInt(lega.get("idModalita"));
		DaGame.usaCapitano = Integer.parseInt(lega.get("capitano"));
		DaGame.modificatore = Integer.parseInt(lega.get("modificatore"));
		//creazione dell'arrayadapter
		final String[] voci;
		if(DaGame.idAdmin == DaGame.idUtente)
		{
			// Seven entries appear only for the admin of competition 1 with no calendar yet, which
			// is the only case where position 6 exists.
			if(DaGame.idCompetizione == 1 && DaGame.esisteCalendario == 0){
					voci = new String[] {
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione7)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione1)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione2)).toString(),
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione3)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione4)).toString(),
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione5)).toString(),
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione6)).toString()
				 		};
			}
			else{
				 voci = new String[] {
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione7)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione1)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione2)).toString(),
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione3)).toString(), 
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione4)).toString(),
				 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione5)).toString()
				 		};
				}
		}
		else{
			 // Non-admins get three entries, so positions 3 to 6 cannot be tapped; the listener
			 // also rechecks the admin condition for them.
			 voci = new String[] {
			 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione7)).toString(), 
			 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione1)).toString(), 
			 		Html.fromHtml(mActivity.getApplicationContext().getString(R.string.listaLegheUtenteOpzione2)).toString()
			 		};
		}
		//adapter 
		ArrayAdapter<String> menu = new ArrayAdapter<String>(mActivity, R.layout.menu_oggetto, voci);
		//dialog
		AlertDialog.Builder creaMenuImpostazioni = new AlertDialog.Builder(mActivity, R.style.PauseDialog);
		//creazione menu
		creaMenuImpostazioni.setAdapter(menu, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Positions follow the order of voci: 0 Opzione7, 1 Opzione1, 2 Opzione2, and 3 to
				// 6 for the admin-only entries.
				if(which == 0)
				{
					DaGame.backToAlboActivity = "lega";
					mActivity.startActivity(new Intent(mActivity, AlboActivity.class));
				}

				if(which == 1)
				{
					mActivity.startActivity(new Intent(mActivity, ListaSquadreLegaActivity.class));
				}
				if(which == 2)
				{
					// Results open only once the real matchday has reached the league start.
					// Competitions 2 and 3 use one screen and 1 uses the calendar screen; any
					// other id opens nothing.
					if(DaGame.giornataReale >= DaGame.giornataInizioLega)
					{
						DaGame.tipoPronostico = "lega";
						if(DaGame.idCompetizione == 2 || DaGame.idCompetizione == 3) mActivity.startActivity(new Intent(mActivity, VediRisultatiActivity.class));
						else if(DaGame.idCompetizione == 1) mActivity.startActivity(new Intent(mActivity, VediRisultatiCalendarioActivity.class));
					}
					else Toast.makeText(mActivity, Html.fromHtml(mActivity.getApplicationContext().getString(R.string.competizioneNonIniziata)), Toast.LENGTH_LONG).show();
				}
				if(DaGame.idAdmin == DaGame.idUtente && which == 3)
				{
					mActivity.startActivity(new Intent(mActivity, ModificaLegaActivity.class));
				}
				if(DaGame.idAdmin == DaGame.idUtente && which == 4)
				{
					mActivity.startActivity(new Intent(mActivity, AggiornaCreditiActivity.class));
				}
				if(DaGame.idAdmin == DaGame.idUtente && which == 5)
				{
					// A new task is created on each tap because an AsyncTask instance can execute
					// only once; that task decides whether to open the compute screen.
					new AttemptPuoiCalcolareGiornata(mActivity).execute();
				}
				if(DaGame.idAdmin == DaGame.idUtente && which == 6)
				{
					mActivity.startActivity(new Intent(mActivity, GeneraCalendarioActivity.class));
				}
			}
		});
		creaMenuImpostazioni.create().show();
	   }
	
    
}
