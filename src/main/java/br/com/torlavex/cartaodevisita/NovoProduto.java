/*
 * Form that adds a product to the catalog whose id arrives in the "idcat" extra. Saving refuses a
 * blank name with an error on the field. Otherwise it inserts a produtos row and finishes.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NovoProduto extends Activity {
	
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	int catalogId;	
	boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_produto);
				
		Intent i = getIntent();
		if (i!=null) 
			catalogId = i.getExtras().getInt("idcat");
		
		final Button btnSalvar = (Button) findViewById(R.id.btn_gravar);
	    btnSalvar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
			    
				EditText nome = (EditText) findViewById(R.id.txt_nome);
				
				saved = true;
				
				// trim makes a whitespace-only name count as blank.
				if (nome.getText().toString().trim().equals("")) {
					nome.setError(getResources().getString(R.string.preenchimento));
					saved = false;
				}				
				
				if (saved) {
			        dbHelper = new DatabaseHelper(NovoProduto.this);
			        database = dbHelper.getWritableDatabase();			        
			        
					ContentValues contentValues = new ContentValues();
					// The catalog id is stored as text in codigo, linking the product to its
					// catalog; for example, id 7 is stored as "7".
					contentValues.put("codigo", String.valueOf(catalogId));
					contentValues.put("nome", nome.getText().toString());
					database.insert("produtos", null, contentValues);
			        
			        database.close();
			        dbHelper.close();
					finish();
				}
	        }
	      });		
	}
}
