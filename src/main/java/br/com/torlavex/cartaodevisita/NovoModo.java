/*
 * Edits the complemento text of one catalogos row, chosen by the int extra "idcat". onCreate loads
 * the current text into the field. A TextWatcher counts wrapped lines with countLines and, at
 * maxLines, disables the field and shows an alert. A key listener blocks Enter once the EditText's
 * own line count reaches maxLines. Saving refuses blank text with an error on the field; otherwise
 * it writes the text back to the same row and finishes.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NovoModo extends Activity {
	
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	boolean saved;
	EditText textField;
	int catalogId;
	String complement = "";
	int maxLines = 50;

	// Counts lines as displayed, wrapping words at 30 characters per line
	private int countLines(String c) {
		int count = 0;
		// split drops trailing empty strings, so trailing newlines add no lines, while each blank
		// line in the middle counts as one.
		String[] linhas = c.split("\n");
		for (int x = 0; x < linhas.length; x++) {
			if (linhas[x].length() > 30) {
				String[] palavras = linhas[x].split(" ");
				int contador = 0;
			    String linha = "";
				for (int i = 0; i < palavras.length; i++) {
					// Each word counts its length plus one space. Five 6-letter words sum to 7,
					// 14, 21, 28, 35; the fifth passes 30 and starts a second line, so the total
					// is 2.
					contador+=palavras[i].length()+1; 
					if (contador <= 30) {
						linha += palavras[i]+" ";
					} else {
						// A first word over 30 characters has no line before it to count.
						if (linha.length() > 0)
							count++;
					    linha = palavras[i]+" ";
					    contador = palavras[i].length()+1;
					}
				}				
				if (linha.length() > 0) 
					count++;
			} else {
				count++;
			}				
		} 
		return count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_modo);
				
		final Intent i = getIntent();
		if (i!=null) { 
			// catalogId selects the row that is loaded here and updated on save.
			catalogId = i.getExtras().getInt("idcat");
			
			dbHelper = new DatabaseHelper(NovoModo.this);
			database = dbHelper.getWritableDatabase();	
			
			// If no row matches, complement keeps its initial value and the field starts with
			// that.
			Cursor cursor = database.rawQuery("select * from catalogos where _id="+catalogId, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					complement = cursor.getString(cursor.getColumnIndex("complemento"));
				}
			}
			cursor.close();

			database.close();
			dbHelper.close();				
		} 
		
		textField = (EditText) findViewById(R.id.txt_nome);
		textField.setText(complement);
		// The watcher is added after setText, so loading the stored text never triggers the limit
		// alert.
		textField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String c = textField.getText().toString();
				
		        if (countLines(c) >= maxLines) {
		        	// Nothing in this screen re-enables the field once it is disabled.
		        	textField.setEnabled(false);
		        	
					AlertDialog alert = new AlertDialog.Builder(NovoModo.this).create();
					alert.setTitle(getString(R.string.mensagem));
					alert.setMessage("Max. "+maxLines+" "+getResources().getString(R.string.linhas));
					alert.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    return;
						}
					});
					alert.show();		                      			        		
		        } 				
			}
		});
		textField.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	
		        // This uses the EditText's laid-out line count, not countLines, so the two limits
		        // can disagree. Returning true consumes the Enter key.
		        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
		        	
		            if (((EditText) v).getLineCount() >= maxLines) {
		            	return true;
		            }
		        }
		        return false;
		    }
		});  
		
		final Button btnSalvar = (Button) findViewById(R.id.btn_gravar);
	    btnSalvar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	textField = (EditText) findViewById(R.id.txt_nome);
			    
				saved = true;
				
				// trim makes whitespace-only text count as blank; in that case the error is shown
				// and nothing is written.
				if (textField.getText().toString().trim().equals("")) {
					textField.setError(getResources().getString(R.string.preenchimento));
					saved = false;
				}				
				
				if (saved) {
			        dbHelper = new DatabaseHelper(NovoModo.this);
			        database = dbHelper.getWritableDatabase();			        
			        
					ContentValues contentValues = new ContentValues();
					contentValues.put("complemento", textField.getText().toString());
			        database.update("catalogos", contentValues, "_id="+catalogId, null);
			        
			        database.close();
			        dbHelper.close();
					finish();
				}
	        }
	      });		
	}
}
