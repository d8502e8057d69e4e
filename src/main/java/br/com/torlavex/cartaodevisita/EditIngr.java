/*
 * Edits the nome column of the produtos row given by the "idingr" extra. The current name is
 * loaded into the field when the activity opens. Saving is refused while the field is blank and is
 * done in place otherwise, after which the activity closes.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditIngr extends Activity {
	EditText nameField;
	boolean ready = true;
	int ingrId;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Starts as an empty string, so the field stays empty when no row matches.
	 */
	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_produto);
		nameField = (EditText) findViewById(R.id.txt_nome);

		Intent intent = getIntent();

		if (intent != null) {
			ingrId = intent.getExtras().getInt("idingr");
			dbHelper = new DatabaseHelper(this);
			database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("select * from produtos where _id=" + ingrId,
					null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("nome"));
					nameField.setText(name);
				}
			}
			cursor.close();
			database.close();
			dbHelper.close();
		}

		Button btnSaveIngredient = (Button) findViewById(R.id.btn_gravar);
		btnSaveIngredient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ready = true;
				// Trimming makes a name of only spaces count as empty. The error text is shown on
				// the field and the activity stays open.
				if (nameField.getText().toString().trim().equals("")) {
					nameField
							.setError(getResources().getString(R.string.preenchimento));
					ready = false;
				}
				if (ready) {
					dbHelper = new DatabaseHelper(EditIngr.this);
					database = dbHelper.getWritableDatabase();

					ContentValues valores = new ContentValues();
					// The untrimmed text is stored, so leading or trailing spaces are kept.
					valores.put("nome", nameField.getText().toString());
					database.update("produtos", valores,
							"_id=" + ingrId, null);

					database.close();
					dbHelper.close();
					finish();
				}
			}
		});
	}
}
