/*
 * Shows the help title and text, both HTML string resources. On back, it returns to the screen
 * stored in DaGame.classeHelp by the caller, or to MainActivity when none is stored.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;

public class HelpActivity extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TextView helpTitolo = (TextView) findViewById(R.id.lblHelpTitolo);
        helpTitolo.setText(Html.fromHtml(getString(R.string.helpTitolo)));

        TextView helpText = (TextView) findViewById(R.id.lblHelpText);
        helpText.setText(Html.fromHtml(getString(R.string.helpText)));

	}
	
	
	@Override
	public void onBackPressed(){
		back();
	}
	
	private void back(){
		if(DaGame.classeHelp != null) {
            // The profile screen is reopened through AsyncGoProfilo, as the drawer does, instead
            // of starting ProfiloActivity directly. On this path the help activity is not finished
            // here.
            if (DaGame.classeHelp != ProfiloActivity.class) {
                startActivity(new Intent(HelpActivity.this, DaGame.classeHelp));
                finish();
            } else {
                AsyncGoProfilo goProfilo = new AsyncGoProfilo(HelpActivity.this);
                goProfilo.execute();
            }
		} else {
			startActivity(new Intent(HelpActivity.this, MainActivity.class));
			finish();
		}
	}

}
