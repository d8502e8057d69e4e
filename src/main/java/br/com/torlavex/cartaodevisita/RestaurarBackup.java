/*
 * Restores the app database from a file the user picks. The browse button opens a FileChooser at
 * external storage; choosing an existing file stores it in selectedFile and asks for confirmation.
 * On yes, the file's bytes are copied over the dbcoleta database in the app's data folder, and a
 * completion alert closes the activity when dismissed. Any exception shows an error alert that
 * also closes the activity, and no closes it without copying.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class RestaurarBackup extends Activity {
	
	File selectedFile;
	Button browseButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurar_backup);
		
		String baseDir = Environment.getExternalStorageDirectory().toString();

		// Makes sure the CardUtils.appName folder exists; mkdir just returns false if it
		// is already there.
		new File(baseDir, CardUtils.appName).mkdir();
		
		browseButton = (Button) findViewById(R.id.btn_procurar);
		browseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(RestaurarBackup.this);
				
				File rt = new File(Environment.getExternalStorageDirectory() + "//");
				FileChooser fc = new FileChooser(RestaurarBackup.this,rt);
		        fc.addFileListener(new FileChooser.FileListener() {
					
					@Override
					public void onFileSelected(File file) {
						if (file.exists()) {
							// The yes handler reads the file from this field.
							selectedFile = file;
							
							AlertDialog dialog = new AlertDialog.Builder(RestaurarBackup.this).create();
							dialog.setTitle(getResources().getString(R.string.restaurar));
							dialog.setMessage(getResources().getString(R.string.confirmarestaurar));
							dialog.setButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
								        File data = Environment.getDataDirectory();
								        File sd = Environment.getExternalStorageDirectory();
								        // When external storage is not writable, nothing is copied
								        // and no alert appears, so the yes button has no visible
								        // effect.
								        if (sd.canWrite()) {
								            // Resolved under the data directory as
								            // data/<packageName>/databases/dbcoleta; File
								            // collapses the doubled slashes.
								            String  currentDBPath = "//data//"+CardUtils.packageName+"//databases//dbcoleta";
								            File currentDB = new File(data, currentDBPath);
								            // FileOutputStream truncates the current database
								            // before the copy. The try-with-resources closes both
								            // channels even if the transfer throws, and the
								            // exception then reaches the catch below.
								            try (FileChannel source = new FileInputStream(selectedFile).getChannel();
								                 FileChannel destination = new FileOutputStream(currentDB).getChannel()) {
								                destination.transferFrom(source, 0, source.size());
								            }

											AlertDialog alert = new AlertDialog.Builder(RestaurarBackup.this).create();
											alert.setTitle(getResources().getString(R.string.mensagem));
											alert.setMessage(getResources().getString(R.string.operacaoconcluida));
											alert.setButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											});
											alert.show();											
								        } 
									} catch(Exception e) {
										AlertDialog error = new AlertDialog.Builder(RestaurarBackup.this).create();
										error.setTitle(getResources().getString(R.string.mensagem));
										error.setMessage(getResources().getString(R.string.errorestauracao));
										error.setButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
										error.show();											
									}
								}
							});
							// setButton2 sets the dialog's second (negative) button.
							dialog.setButton2(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							dialog.show();
						}
					}				
				});		 
				fc.show();					
			}
		});			
	}
}
