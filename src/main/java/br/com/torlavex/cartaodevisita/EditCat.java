/*
 * Edits one catalog row, chosen by the "idcat" extra. onCreate reads the row's six text columns
 * into the matching fields and then closes its connection. The save button opens a new connection
 * and writes all six fields back to the same _id. It then finishes the activity. No field is
 * checked before saving, so empty text is written as it is.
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

public class EditCat extends Activity {

	EditText companyField;
	EditText nameField;
	EditText professionField;
	EditText phoneField;
	EditText emailField;

	EditText addressField;

	int catId;
	boolean ready = true;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	String company;
	String name;
	String profession;
	String phone;
	String email;
	String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_catalogo);

		Intent intent = getIntent();
		if (intent != null) {
			catId = intent.getExtras().getInt("idcat");
			dbHelper = new DatabaseHelper(this);
			database = dbHelper.getWritableDatabase();

			// Only the first row is read; the filter is on _id alone.
			Cursor cursor = database.rawQuery(
					"select * from catalogos where _id=" + catId, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					company = cursor.getString(cursor.getColumnIndex("empresa"));
					name = cursor.getString(cursor.getColumnIndex("nome"));
					profession = cursor.getString(cursor
							.getColumnIndex("profissao"));
					phone = cursor.getString(cursor.getColumnIndex("fone1"));
					email = cursor.getString(cursor.getColumnIndex("email"));
					address = cursor
							.getString(cursor.getColumnIndex("endereco"));

					companyField = (EditText) findViewById(R.id.txt_empresa);
					companyField.setText(company);
					nameField = (EditText) findViewById(R.id.txt_nome);
					nameField.setText(name);
					professionField = (EditText) findViewById(R.id.txt_profissao);
					professionField.setText(profession);
					phoneField = (EditText) findViewById(R.id.txt_fone1);
					phoneField.setText(phone);
					emailField = (EditText) findViewById(R.id.txt_email);
					emailField.setText(email);
					addressField = (EditText) findViewById(R.id.txt_endereco);
					addressField.setText(address);
				}
			}
			// The load connection is closed here, and the save handler opens its own.
			cursor.close();
			database.close();
			dbHelper.close();
		}

		Button btnSalvar = (Button) findViewById(R.id.btn_gravar);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ready = true;

				dbHelper = new DatabaseHelper(EditCat.this);
				database = dbHelper.getWritableDatabase();

				ContentValues valores = new ContentValues();

				valores.put("empresa", companyField.getText().toString());
				valores.put("nome", nameField.getText().toString());
				valores.put("profissao", professionField.getText().toString());
				valores.put("fone1", phoneField.getText().toString());
				valores.put("email", emailField.getText().toString());
				valores.put("endereco", addressField.getText().toString());

				// Every column is overwritten with the current field text. The activity finishes
				// whether or not a row matched catId.
				database.update("catalogos", valores, "_id="
						+ catId, null);

				database.close();
				dbHelper.close();
				finish();
			}
		});
	}
}
