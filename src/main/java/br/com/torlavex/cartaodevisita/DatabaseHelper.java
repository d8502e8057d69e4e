/*
 * Builds the app's single SQLite schema: a one-row device settings table, the catalogos cards, the
 * produtos and modo lists, and the imgcat and imgpro image blobs. onCreate runs only when the
 * database file is first made, so every table and the seeded row appear together.
 */
package br.com.torlavex.cartaodevisita;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database dbcoleta, the file GeraBackup copies and RestaurarBackup replaces. The
 * device row _id 1 is made here, since Inicio and Menu only ever update it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// A null cursor factory keeps the platform's default cursors, and version 1 matches the
		// schema built below.
		super(context, "dbcoleta", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table device (_id integer primary key autoincrement, altura integer default 0, largura integer default 0, vibrar integer default 0)");
		// Seeds _id 1 with zero size and vibration off, taken from the column defaults.
		db.execSQL("insert into device (_id) values (1)");
		db.execSQL("create table catalogos (_id integer primary key autoincrement, empresa text, nome text, profissao text, fone1 text, email text, endereco text, complemento text)");
		db.execSQL("create table produtos (_id integer primary key autoincrement, codigo integer, nome text, sequencia integer default 0)");
		db.execSQL("create table modo (_id integer primary key autoincrement, codigo integer, nome text, sequencia integer default 0)");
		db.execSQL("create table imgcat (_id integer primary key autoincrement, idcat integer, data text, vigente text, tipo text, sequencia integer default 0, imagem blob)");
		db.execSQL("create table imgpro (_id integer primary key autoincrement, idpro integer, data text, vigente text, tipo text, imagem blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
