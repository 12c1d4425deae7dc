/*
 * Loads the current user's profile info in the background and opens the profile screen with it.
 * onPreExecute shows a cancelable progress dialog. doInBackground asks ProfiloController for the
 * info of DaGame.idUtente and stores it in the result field. Network failures are reported through
 * publishProgress so the toast is built on the UI thread. onPostExecute always dismisses the
 * dialog, then starts ProfiloActivity with the info under the extra "info" only when no failure
 * was caught, so on failure the user stays where they were after seeing the message.
 */
package com.nornero.fantascorepro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.ProfiloActivity;
import com.nornero.fantascorepro.controllers.ProfiloController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.InfoUtenteDTO;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AsyncGoProfilo extends AsyncTask<String, String, String> {
    
    private boolean problemi;
    private Context myContext;
    private ProgressDialog pDialog;
    private InfoUtenteDTO result;
    
    public AsyncGoProfilo(Context context){
    	myContext = context;
    }

    /**
     * Before starting background thread Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(Html.fromHtml(myContext.getString(R.string.operazioneInCorso)));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        // Cleared before the background step, which is the only place that sets it to true.
        problemi = false;
    }
    
    /**
     * getting user info
     * */
    protected String doInBackground(String... args) {
        ProfiloController pController = new ProfiloController();
        try{
        	result = pController.getInfoUtente(DaGame.idUtente);
        }
        catch(UnsupportedEncodingException | ClientProtocolException e){
        	publishProgress(myContext.getString(R.string.connessioneErrore));
        	problemi = true;
		}
		catch(SocketTimeoutException | ConnectTimeoutException e){
			publishProgress(myContext.getString(R.string.connessioneLenta));
        	problemi = true;
		}
        // The returned string is unused; the outcome travels through the problemi and result
        // fields.
        return "OK";
    }

    // Toasts must be shown on the UI thread
    @Override
    protected void onProgressUpdate(String... messages) {
        // Only the first published message is shown, and it is passed through Html.fromHtml, so
        // resource strings may carry simple markup.
        Toast.makeText(myContext, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
    }
    
    /**
     * After completing background task Dismiss the progress dialog
     * **/
    protected void onPostExecute(String file_url) {
    	pDialog.dismiss();
    	//torna al profilo
    	if(!problemi){
    		Intent intent = new Intent(myContext, ProfiloActivity.class);
    		// putExtra needs a Serializable or Parcelable value here, so InfoUtenteDTO must stay
    		// one of those for this call to compile.
    		intent.putExtra("info", result);
        	myContext.startActivity(intent);
    	}
    }	

}
