/*
 * Lists the card images of one category as table rows, each holding the picture, a delete button
 * and a send button. The images are stored as blobs in imgcat rows with tipo C. loadCards rebuilds
 * the whole table from the database and is called from onCreate, onStart, after each deletion and
 * after generation. The generate button runs CardImageThread for the category on a worker thread,
 * waits for it, then reloads on the UI thread. Sending writes the row's bitmap to a fixed JPEG
 * file and shares it through a FileProvider URI, and an interstitial ad is shown on Back when one
 * is loaded.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ListaCartao extends Activity {

    /**
     * The database and its helper are opened and closed inside each operation rather than held for
     * the activity's lifetime, and each use creates a new helper.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Today's date in day-first form. It is set in onCreate but not read anywhere else in this
     * class.
     */
    String dateText;
    int counter = 0;
    /**
     * The category whose cards are listed and generated. It comes from the idcat extra and stays 0
     * when the intent is null.
     */
    int categoryId = 0;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    /**
     * Each row gets its own listener that captures that row's _id. Confirming deletes only that
     * imgcat row and then rebuilds the list, while No just closes the dialog.
     */
    View.OnClickListener createDeleteListener(final int id) {
        return new View.OnClickListener() {
            public void onClick(View v) {

                CardUtils.vibrateIfEnabled(ListaCartao.this);

                AlertDialog.Builder alert = new AlertDialog.Builder(ListaCartao.this);
                alert.setTitle(getResources().getString(R.string.mensagem));
                alert.setMessage(getResources().getString(R.string.confirmaexclusao));
                alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dbHelper = new DatabaseHelper(ListaCartao.this);
                        database = dbHelper.getWritableDatabase();
                        // Deletes by primary key alone, without checking tipo or idcat.
                        database.delete("imgcat", "_id=" + id, null);
                        database.close();
                        dbHelper.close();

                        loadCards();

                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alert.show();
            }
        };
    }

    /**
     * Captures the bitmap decoded for one row. A row with a null blob gives a null bitmap here,
     * and the resulting exception ends in the empty catch below with no message.
     */
    View.OnClickListener createSendListener(final Bitmap bmp) {
        return new View.OnClickListener() {

            public void onClick(View v) {

                CardUtils.vibrateIfEnabled(ListaCartao.this);

                // When CardUtils.isConnected reports false, nothing is written and the user is
                // asked to turn on a connection.
                if (CardUtils.isConnected(ListaCartao.this)) {

                    // Every send reuses the same cartao.jpg and deletes the previous one first, so
                    // only the most recently shared card exists on disk. mkdirs creates the image
                    // folder if it is missing.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + CardUtils.imageFolder + "/cartao.jpg");
                    file.getParentFile().mkdirs();
                    if (file.exists()) {
                        file.delete();
                    }

                    try {
                        FileOutputStream fOut = new FileOutputStream(file);

                        // Writes the bitmap as JPEG at quality 90 out of 100.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                        Matrix matrix = new Matrix();
                        Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                        fOut.flush();
                        fOut.close();

                        // The authority must match the FileProvider authority the app declares, or
                        // getUriForFile throws and the outer catch ends the send.
                        Uri uriToImage = FileProvider.getUriForFile(ListaCartao.this, "br.com.torlavex.cartaodevisita.fileprovider", file);

                        if (file.exists()) {

                            String[] emails = {""};
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.assunto));
                            emailIntent.setType("image/jpeg");
                            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriToImage);

                            try {
                                Intent intent = Intent.createChooser(emailIntent, getResources().getString(R.string.selecioneumaaplicacao));
                                startActivity(intent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(ListaCartao.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                    }

                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(ListaCartao.this);
                    alert.setTitle(getResources().getString(R.string.mensagem));
                    alert.setMessage(getResources().getString(R.string.ativewifi));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }

            }

        };
    }

    /**
     * Clears the table and inflates one row for each image of the current category, in _id order.
     * A row whose blob is null shows an empty image. If any exception occurs, loading stops with
     * no message, and the rows added so far stay on screen.
     */
    public void loadCards() {

        try {

            TableLayout tableMain = (TableLayout) findViewById(R.id.tabela_itens);

            TableRow linha;
            ImageView imageLogo;

            LinearLayout linearListaCartao;

            Bitmap bmp;
            byte[] imgLogo;

            LayoutInflater inflateLista = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Clearing first stops the repeated calls from onStart, deletion and generation from
            // piling up duplicate rows.
            if (tableMain.getChildCount() > 0) {
                tableMain.removeAllViews();
            }

            dbHelper = new DatabaseHelper(ListaCartao.this);
            database = dbHelper.getWritableDatabase();
            // The query keeps only card images (tipo C) of this category. categoryId is an int, so
            // it is concatenated straight into the SQL.
            Cursor c = database.rawQuery("select * from imgcat where tipo='C' and idcat = " + categoryId + " order by _id", null);

            if (c.getCount() > 0) {
                if (c.moveToFirst()) {

                    do {

                        final int iddel = c.getInt(c.getColumnIndex("_id"));

                        imgLogo = c.getBlob(c.getColumnIndex("imagem"));

                        if (imgLogo != null) {
                            bmp = BitmapFactory.decodeByteArray(imgLogo, 0, imgLogo.length);

                        } else {
                            bmp = null;
                        }

                        // insere linha na lista


                        linha = (TableRow) inflateLista.inflate(R.layout.linha_lista_cartao, tableMain, false);

                        linearListaCartao = (LinearLayout) linha.findViewById(R.id.linha_parte1);

                        linearListaCartao.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);

                        imageLogo = (ImageView) linha.findViewById(R.id.imagelogo);

                        imageLogo.setImageBitmap(bmp);

                        Button apagar = (Button) linha.findViewById(R.id.deletar);
                        apagar.setOnClickListener(createDeleteListener(iddel));

                        Button enviar = (Button) linha.findViewById(R.id.enviar);
                        // Each send button gets the bitmap already decoded for its row, so sending
                        // does not read the database again.
                        enviar.setOnClickListener(createSendListener(bmp));

                        tableMain.addView(linha);

                    } while (c.moveToNext());

                }

            }
            c.close();
            database.close();
            dbHelper.close();
        } catch (Exception ex) {

        }

    }

    /**
     * finish is called whether or not an ad was shown, so a loaded ad opens while the activity is
     * closing.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_cartao);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

        // After each close a new request is loaded, so an ad can be ready for a later Back press.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });


        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        dateText = sdf.format(date);

        String path = Environment.getExternalStorageDirectory().toString();
        File root = new File(path, CardUtils.appName);
        root.mkdir();

        Intent it = getIntent();
        if (it != null) {
            Bundle params = it.getExtras();
            categoryId = params.getInt("idcat");
        }

        Button btnGerar = (Button) findViewById(R.id.btn_gerar);

        btnGerar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                CardUtils.vibrateIfEnabled(ListaCartao.this);

                // The last argument makes the dialog cancelable. The finally block in the worker
                // thread dismisses it whether generation succeeds or throws.
                progressDialog = ProgressDialog.show(ListaCartao.this, getString(R.string.gerandocartoes), getResources().getString(R.string.aguarde), false, true);
                new Thread() {
                    public void run() {
                        try {
                            // join blocks this outer worker thread, not the UI thread, until
                            // CardImageThread finishes. This means the reload below sees every
                            // image it stored.
                            CardImageThread generator = new CardImageThread(ListaCartao.this, categoryId);
                            generator.start();
                            generator.join();

                            // Views can only change on the UI thread, so the reload is posted
                            // there after generation ends.
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    loadCards();

                                }
                            });

                        } catch (Exception ex) {

                        } finally {
                            progressDialog.dismiss();
                        }
                    }
                }.start();

            }

        });

        loadCards();


    }

    /**
     * onStart also runs right after onCreate, so the first display loads the table twice. It also
     * refreshes the list when the user returns from another screen.
     */
    @Override
    protected void onStart() {

        super.onStart();

        loadCards();

    }

}
