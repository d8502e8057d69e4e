/*
 * Manages the images of one catalog, chosen by the "idcat" extra. A table lists the catalog's
 * imgcat rows of tipo 'I' by sequencia, each with delete and move-up buttons. A new image comes
 * from the camera (request 0) or the gallery (request 2) and can be turned 90 degrees per tap.
 * Saving writes it to the shared capture file and starts Cortar, which crops it and inserts the
 * row. refreshList runs in onCreate and again in each onStart, so rows inserted by Cortar appear
 * on return. Each rebuild first gives rows with sequencia 0 a sequence number.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class GaleriaCat extends Activity {
	ImageView photoView;
	Bitmap photo;
	int catId = 0;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	String date;

	/**
	 * The shared capture file: the camera writes it, savePhoto overwrites it and Cortar reads it.
	 */
	private File photoFile() {
		return new File(Environment.getExternalStorageDirectory() + "/"
				+ CardUtils.appName + "/"
				+ CardUtils.imageFileName);
	}

	/**
	 * The content URI is handed to the camera app as EXTRA_OUTPUT so it can write the shared file.
	 */
	private Uri photoUri() {
		return FileProvider.getUriForFile(this,
				"br.com.torlavex.cartaodevisita.fileprovider", photoFile());
	}

	/**
	 * Swaps the sequencia of the row holding the given sequence with the row just before it in
	 * sequence order. For example, with sequences 3, 7 and 9, tapping the row with 7 gives it 3
	 * and gives the former 3 row 7.
	 */
	View.OnClickListener sequenceListener(final int sequence) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				/*
				 * ** tornando sequencia
				 */
				dbHelper = new DatabaseHelper(GaleriaCat.this);
				database = dbHelper.getWritableDatabase();

				Cursor cursor = database
						.rawQuery(
								"select _id, sequencia from imgcat"
										+ " where tipo='I' and idcat=" + catId
										+ " order by sequencia", null);
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							int _id = cursor.getInt(cursor
									.getColumnIndex("_id"));
							int sequencia = cursor.getInt(cursor
									.getColumnIndex("sequencia"));

							// With duplicate values, only the first match is moved, because the
							// loop stops at the break.
							if (sequencia == sequence) {
								// The first row has no previous row, so tapping it changes
								// nothing.
								if (cursor.moveToPrevious()) {
									int _idAnterior = cursor.getInt(cursor
											.getColumnIndex("_id"));
									int sequenciaAnterior = cursor
											.getInt(cursor
													.getColumnIndex("sequencia"));

									ContentValues valores = new ContentValues();
									valores.put("sequencia", sequenciaAnterior);
									database.update(
											"imgcat",
											valores, "_id=" + _id, null);

									ContentValues valores2 = new ContentValues();
									valores2.put("sequencia", sequencia);
									database.update(
											"imgcat",
											valores2, "_id=" + _idAnterior,
											null);
								}
								break;
							}
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
				/*
				 * ** fim da mudança de sequencia**
				 */

				database.close();
				dbHelper.close();

				// Rebuilding the list also rebinds each button to the row's new sequence.
				refreshList();
			}
		};
	}

	public void refreshList() {
		// Sequences are assigned first, so every listed row has a non-zero number to bind to its
		// move-up button.
		initSequences();

		try {
			TableLayout tableLayout;
			TableRow tableRow;
			LayoutInflater layoutInflater;
			tableLayout = (TableLayout) findViewById(R.id.tabela_itens);

			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Old rows are removed so that a rebuild replaces the table rather than appending to
			// it.
			if (tableLayout.getChildCount() > 0)
				tableLayout.removeAllViews();

			dbHelper = new DatabaseHelper(this);
			database = dbHelper.getWritableDatabase();

			Cursor cursor = database.rawQuery("select * from imgcat"
					+ " where tipo='I' and idcat = " + catId + " order by sequencia", null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int i = 0;
					do {
						String label = "";
						String sequencia = "";
						Bitmap thumbnail = null;
						int imageId = 0;

						i++;
						// Only the first row in sequence order is labelled with fotooulogo, so
						// moving an image to the top changes which one gets that label.
						if (i == 1)
							label = getString(R.string.fotooulogo);
						else
							label = getString(R.string.outras);

						imageId = cursor.getInt(cursor.getColumnIndex("_id"));
						sequencia = cursor.getString(
								cursor.getColumnIndex("sequencia"));
						byte[] image = cursor.getBlob(cursor
								.getColumnIndex("imagem"));
						// A null blob leaves the thumbnail null, and that row shows no image.
						if (image != null) {
							thumbnail = BitmapFactory.decodeByteArray(image, 0,
									image.length);
						}

						tableRow = (TableRow) layoutInflater.inflate(
								R.layout.linha_lista_galeria_cat, tableLayout,
								false);

						LinearLayout linhaUm = (LinearLayout) tableRow
								.findViewById(R.id.linha_parte1);
						linhaUm.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);

						TextView modo = (TextView) tableRow
								.findViewById(R.id.txt_desmodo);
						modo.setText(label);

						ImageView imageView = (ImageView) tableRow
								.findViewById(R.id.imagelogo);
						imageView.setImageBitmap(thumbnail);

						Button deleteButton = (Button) tableRow
								.findViewById(R.id.deletar);

						deleteButton.setOnClickListener(deleteListener(imageId));
						Button sequenceButton = (Button) tableRow
								.findViewById(R.id.sequencia);
						sequenceButton.setOnClickListener(sequenceListener(Integer
								.parseInt(sequencia)));

						tableLayout.addView(tableRow);

					} while (cursor.moveToNext());

				}
			}
			cursor.close();
			database.close();
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites the shared capture file with the current photo as JPEG at quality 90. Failures
	 * are ignored.
	 */
	public void savePhoto(Bitmap bitmap) {
		try {
			File file = photoFile();
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Deletes the row only after the user confirms. Remaining sequences are not renumbered; gaps
	 * do not matter, because the move-up swap uses the neighbouring row in order.
	 */
	View.OnClickListener deleteListener(final int imageId) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GaleriaCat.this);
				builder.setTitle(getResources().getString(R.string.mensagem));
				builder.setMessage(getResources().getString(
						R.string.confirmaexclusao));
				builder.setPositiveButton(getResources().getString(R.string.sim),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dbHelper = new DatabaseHelper(GaleriaCat.this);
								database = dbHelper.getWritableDatabase();
								database.delete(
										"imgcat", "_id="
												+ imageId, null);
								database.close();
								dbHelper.close();

								refreshList();
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.nao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		};
	}

	/**
	 * Scans the catalog's rows by _id and gives each row whose sequencia is 0 its own _id as
	 * sequence. For example, _id 12 gets 12.
	 */
	public void initSequences() {
		dbHelper = new DatabaseHelper(GaleriaCat.this);
		database = dbHelper.getWritableDatabase();

		Cursor cursor = database.rawQuery("select _id, sequencia from imgcat"
				+ " where tipo='I' and idcat=" + catId + " order by _id", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					int sequencia = cursor.getInt(cursor
							.getColumnIndex("sequencia"));
					if (sequencia == 0) {
						ContentValues valores = new ContentValues();
						valores.put("sequencia", String.valueOf(_id));

						database.update("imgcat",
								valores, "_id=" + _id, null);
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		database.close();
		dbHelper.close();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. Because the camera button deletes the file before launching,
		// an existing file here is one the camera wrote.
		if (requestCode == 0) {

			File file = photoFile();

			if (file.exists()) {
				// A file that does not decode leaves the photo shown before in place.
				Bitmap taken = BitmapFactory.decodeFile(file.getAbsolutePath());

				if (taken != null) {
					Matrix matrix = new Matrix();
					// The captured image is turned 90 degrees once, before it is shown.
					matrix.postRotate(90);

					photo = Bitmap.createBitmap(taken, 0, 0, taken.getWidth(),
							taken.getHeight(), matrix, true);

					ImageView imageFoto = (ImageView) findViewById(R.id.imageFoto);
					imageFoto.setImageBitmap(photo);
				}
			}

		}

		if (requestCode == 2) {
			// No data, as when the picker is cancelled, finishes the activity.
			if (data == null) {
				finish();
			} else {
				try {
					Uri photoUri = data.getData();
					// The file path is read from the MediaStore DATA column and decoded directly.
					// Any exception on the way finishes the activity.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(photoUri,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					photo = BitmapFactory.decodeFile(picturePath);

					if (photo != null) {
						ImageView imageFoto = (ImageView) findViewById(R.id.imageFoto);
						imageFoto.setImageBitmap(photo);
						((Button) findViewById(R.id.girar)).setEnabled(true);
						((Button) findViewById(R.id.gravar)).setEnabled(true);
					}
				} catch (Exception e) {
					finish();
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galeriacat);

		java.util.Date dtatual = new java.util.Date();
		SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
		date = formataData.format(dtatual);

		String extStore = Environment.getExternalStorageDirectory()
				.toString();
		File dir = new File(extStore, CardUtils.appName);
		// Creates the app folder that the capture file lives in; if it already exists, nothing
		// changes.
		dir.mkdir();

		Intent intent = getIntent();
		if (intent != null)
			catId = intent.getExtras().getInt("idcat");

		photoView = (ImageView) findViewById(R.id.imageFoto);
		photoView.setImageBitmap(CardUtils.loadCardImage(GaleriaCat.this,
				catId));
		// photo holds its own copy, which is the base for rotation and saving.
		photo = CardUtils.loadCardImage(GaleriaCat.this, catId);

		// Button camera
		final Button cameraButton = (Button) findViewById(R.id.camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				Uri imageUri = photoUri();
				File file = photoFile();
				// The old file is removed so that onActivityResult only finds a file the new
				// capture wrote.
				if (file.exists()) {
					file.delete();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 0);
			}
		});

		// Button anexar
		final Button anexarButton = (Button) findViewById(R.id.anexar);
		anexarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				// The ACTION_GET_CONTENT intent is replaced here, so only the ACTION_PICK intent
				// is launched.
				photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, 2);
			}
		});

		// Button girar
		Button girarButton = (Button) findViewById(R.id.girar);
		girarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				// Each tap turns the photo on screen, already turned by the taps before, 90 degrees
				// more.
				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
						photo.getHeight(), matrix, true);

				photoView.setImageBitmap(photo);
			}
		});

		// Button gravar
		Button buttonSave = (Button) findViewById(R.id.gravar);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(GaleriaCat.this);
				// The file is written before Cortar starts because Cortar reads it in its
				// onCreate. The "GaleriaCat" origin makes Cortar insert into imgcat under this
				// catId.
				savePhoto(photo);
				Bundle bundle = new Bundle();
				bundle.putInt("idchave", catId);
				bundle.putString("origem", "GaleriaCat");
				Intent intent = new Intent(GaleriaCat.this, Cortar.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		refreshList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, for example after Cortar finishes, so newly cropped
		// images are listed.
		refreshList();
	}
}
