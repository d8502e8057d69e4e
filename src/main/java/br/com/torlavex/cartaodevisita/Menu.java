/*
 * Menu screen with backup, restore, share and vibration-toggle controls. Each handler first calls
 * CardUtils.vibrateIfEnabled. Backup and share go ahead only when CardUtils.isConnected is true;
 * otherwise they show an alert with the ativewifi message. The toggle keeps the static
 * CardUtils.vibrateOn in step with the "vibrar" column of row _id=1 in the device table.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class Menu extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		Button btnBackup = (Button) findViewById(R.id.btn_backup);
		btnBackup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(Menu.this);
				if (CardUtils.isConnected(Menu.this)) {
					Intent i = new Intent(Menu.this, GeraBackup.class);
					startActivity(i);		
				} else {
					// The OK handler does nothing itself; tapping the button just closes the
					// alert.
					AlertDialog alert = new AlertDialog.Builder(Menu.this).create();
					alert.setTitle(getResources().getString(R.string.mensagem));
					alert.setMessage(getResources().getString(R.string.ativewifi));
					alert.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.show();
				}
			}
		});		

		Button btnRestore = (Button) findViewById(R.id.btn_restore);
		btnRestore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(Menu.this);
				Intent i = new Intent(Menu.this, RestaurarBackup.class);
				startActivity(i);					
			}
		});	
		
		Button btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(Menu.this);
				if (CardUtils.isConnected(Menu.this)) {
					String[] to = {""}; 
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(android.content.Intent.EXTRA_EMAIL, to);
					email.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=br.com.torlavex.cartaodevisita");
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.assunto));

					// createChooser lets the user pick any app that handles plain-text
					// ACTION_SEND. When no such app exists, the catch shows a toast instead.
					try {
						startActivity(Intent.createChooser(email, getResources().getString(R.string.selecioneumaaplicacao)));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(Menu.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
					}
				} else {
					AlertDialog alert = new AlertDialog.Builder(Menu.this).create();
					alert.setTitle(getResources().getString(R.string.mensagem));
					alert.setMessage(getResources().getString(R.string.ativewifi));
					alert.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alert.show();
				}
			}
		});		
		
		CheckBox vibrar = (CheckBox) findViewById(R.id.vibrar);
		// Only the value 1 counts as on; any other value leaves the box unchecked.
		if (CardUtils.vibrateOn == 1) 
			vibrar.setChecked(true);
		else 
			vibrar.setChecked(false);
		
		vibrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(Menu.this);
				// novoValor mirrors the new vibrateOn so the stored value matches memory: flipping
				// from 1 stores 0, and flipping from 0 stores 1.
				int novoValor = 0;
				if (CardUtils.vibrateOn == 1) {
					CardUtils.vibrateOn = 0;
				} else {
					CardUtils.vibrateOn = 1;
					novoValor = 1;
				}
				
				DatabaseHelper dbHelper = new DatabaseHelper(Menu.this);
		        SQLiteDatabase database = dbHelper.getWritableDatabase();
		        
		        ContentValues contentValues = new ContentValues();
		        contentValues.put("vibrar", novoValor);
		        // Only row _id=1 is updated. If that row does not exist, nothing is written and
		        // the new value lives only in CardUtils.vibrateOn.
		        database.update("device", contentValues, "_id=1", null);
		        
		        // The helper and database are opened and closed again on every click.
		        database.close();
		        dbHelper.close();				
			}
		});		
	}
}
