/*
 * Shows the image stored in the shared capture file inside a CropView and lets the user resize the
 * crop before saving it. A tap on plus or minus changes the crop by one step. A long press repeats
 * the step every 25 ms for as long as the button stays pressed. The cut button crops the image,
 * compresses it to JPEG at quality 90 and inserts it as a new row. The row goes into imgpro when
 * the "origem" extra is "GaleriaPro" and into imgcat otherwise. onCreate must set date, origin and
 * photoId before either save method runs.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Cortar extends Activity {
	ImageButton plusButton;
	ImageButton minusButton;
	ImageButton cutButton;
	String origin;
	FrameLayout frameLayout;
	Bitmap bitmap;
	CropView cropView;
	int photoId;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	String date;

	/**
	 * Timer ticks run on the Timer's own thread, so the resize is posted to the main looper, where
	 * views may be changed. An arg of 1 grows the crop and any other value shrinks it.
	 */
	private void zoom(final int arg) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (arg == 1)
					cropView.grow();
				else
					cropView.shrink();

			}
		});
	}

	/**
	 * Inserts the crop under idpro = photoId with vigente "N" and tipo "I"; no sequencia value is
	 * put. Any exception finishes the activity, and the cut handler finishes it as well.
	 */
	public void saveProductImage(Bitmap bitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			byte imagetobyte[] = out.toByteArray();

			dbHelper = new DatabaseHelper(getBaseContext());
			database = dbHelper.getWritableDatabase();

			ContentValues valores = new ContentValues();

			valores.put("idpro", photoId);
			valores.put("data",
					CardUtils.toSortableDate(date));
			valores.put("vigente", "N");
			valores.put("tipo", "I");
			valores.put("imagem", imagetobyte);

			database.insert("imgpro", null, valores);

			database.close();
			dbHelper.close();
		} catch (Exception e) {
			finish();
		}

	}

	/**
	 * Same as saveProductImage, but keyed by idcat and inserted into imgcat.
	 */
	public void saveCatalogImage(Bitmap bitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			byte imagetobyte[] = out.toByteArray();

			dbHelper = new DatabaseHelper(getBaseContext());
			database = dbHelper.getWritableDatabase();

			ContentValues valores = new ContentValues();

			valores.put("idcat", photoId);
			valores.put("data",
					CardUtils.toSortableDate(date));
			valores.put("vigente", "N");
			valores.put("tipo", "I");
			valores.put("imagem", imagetobyte);

			database.insert("imgcat", null, valores);

			database.close();
			dbHelper.close();
		} catch (Exception e) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cortar_layout);

		java.util.Date dtatual = new java.util.Date();
		SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy");
		// The date is taken once, when the activity is created, and both save methods convert it
		// with CardUtils.toSortableDate.
		date = formataData.format(dtatual);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			origin = extras.getString("origem");
			photoId = extras.getInt("idchave");
		}

		// This is the same path that GaleriaCat.photoFile writes. If the file is missing, bitmap
		// stays null and CropView receives null.
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ CardUtils.appName + "/"
				+ CardUtils.imageFileName);

		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		cropView = new CropView(getApplicationContext(), bitmap);

		frameLayout = (FrameLayout) findViewById(R.id.frame1);

		frameLayout.addView(cropView);

		plusButton = (ImageButton) findViewById(R.id.mais);

		plusButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				// Each long press starts its own Timer, first firing after 25 ms. The tick after
				// the button is released cancels it.
				final Timer timer = new Timer();
				final TimerTask task = new TimerTask() {

					public void run() {
						if (plusButton.isPressed()) {
							zoom(1);
						} else {
							timer.cancel();
						}
					}
				};

				timer.schedule(task, 25, 25);

				// Returning true consumes the long press, so the single-step click listener does
				// not also fire.
				return true;
			}
		});

		plusButton = (ImageButton) findViewById(R.id.mais);

		plusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cropView.grow();
			}
		});

		cutButton = (ImageButton) findViewById(R.id.cortar);
		cutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardUtils.vibrateIfEnabled(Cortar.this);
				bitmap = cropView.crop();
				// Any origin other than "GaleriaPro", for example "GaleriaCat", goes to the
				// catalog table.
				if (origin.equals("GaleriaPro"))
					saveProductImage(bitmap);
				else
					saveCatalogImage(bitmap);
				finish();
			}
		});

		minusButton = (ImageButton) findViewById(R.id.menos);

		minusButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				final Timer timer = new Timer();
				final TimerTask task = new TimerTask() {

					public void run() {
						if (minusButton.isPressed()) {
							zoom(0);
						} else {
							timer.cancel();
						}
					}
				};

				timer.schedule(task, 25, 25);
				return true;
			}
		});

		minusButton = (ImageButton) findViewById(R.id.menos);

		minusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cropView.shrink();
			}
		});
	}

}
