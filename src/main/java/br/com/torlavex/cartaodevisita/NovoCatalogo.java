/*
 * Form that inserts a new catalogos row from six text fields and then closes. Each tap on save
 * opens the database, inserts the row, closes the database and finishes. No field is checked, so
 * empty fields are stored as they are.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NovoCatalogo extends Activity {

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	boolean saved;
	    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_catalogo);

		final Button btnSalvar = (Button) findViewById(R.id.btn_gravar);
	    btnSalvar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// The fields are read at click time, so the text typed last is what gets saved.
				EditText empresa = (EditText) findViewById(R.id.txt_empresa);
				EditText nome = (EditText) findViewById(R.id.txt_nome);
				EditText profissao = (EditText) findViewById(R.id.txt_profissao);
				EditText telefone = (EditText) findViewById(R.id.txt_fone1);
				EditText email = (EditText) findViewById(R.id.txt_email);
				EditText endereco = (EditText) findViewById(R.id.txt_endereco);
				
				saved = true;
				
				if (saved) {
			        dbHelper = new DatabaseHelper(NovoCatalogo.this);
			        database = dbHelper.getWritableDatabase();					

			        ContentValues contentValues = new ContentValues();
					contentValues.put("empresa", empresa.getText().toString());
					contentValues.put("nome", nome.getText().toString());
					contentValues.put("profissao", profissao.getText().toString());
					contentValues.put("fone1", telefone.getText().toString());
					contentValues.put("email", email.getText().toString());
					contentValues.put("endereco", endereco.getText().toString());
					
					// The return value of insert (the new row id, or -1 on error) is ignored, and
					// finish runs either way.
					database.insert("catalogos", null, contentValues);
					
					database.close();
					dbHelper.close();
					finish();
				}
	        }
	      });		
	}
}
