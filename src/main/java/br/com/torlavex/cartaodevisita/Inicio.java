/*
 * Splash screen that waits a fixed delay and then reads the stored card size and vibration setting
 * from row 1 of the device table. If no size is stored, it measures its own layout and saves 85%
 * of it. It then opens ListaCatalogo and finishes.
 */
package br.com.torlavex.cartaodevisita;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import java.util.Locale;

public class Inicio extends Activity {

    int width;
    int height;
    /**
     * Delay in milliseconds before the posted runnable runs. The size fallback reads the layout's
     * width and height at that moment, and these are zero until the layout has been laid out.
     */
    private static int splashDelay = 1500;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);

        CardUtils.language = Locale.getDefault().getLanguage();

        new Handler().postDelayed(new Runnable() {

            public void run() {

                dbHelper = new DatabaseHelper(Inicio.this);
                database = dbHelper.getWritableDatabase();

                Cursor c = database.rawQuery("select altura, largura, vibrar from device where _id=1",null);

                int w = 0;
                int h = 0;

                // A missing row leaves w and h at 0 and vibrateOn unchanged, which sends control
                // into the measuring branch.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        h = c.getInt(c.getColumnIndex("altura"));
                        w = c.getInt(c.getColumnIndex("largura"));

                        CardUtils.vibrateOn=c.getInt(c.getColumnIndex("vibrar"));

                    }
                }

                c.close();
                database.close();
                dbHelper.close();

                // A zero in either stored dimension means no size has been saved yet.
                if (w == 0 || h == 0) {

                    final LinearLayout layout = (LinearLayout) findViewById(R.id.teladevice);

                    int w1 = layout.getWidth();
                    int h1 = layout.getHeight();

                    // The larger side always becomes the height, so the stored size is portrait in
                    // any orientation. For example, a 1920 by 1080 layout gives height 1920 and
                    // width 1080, which the scaling below turns into 1632 and 918.
                    if (w1 > h1) {
                        height = w1;
                        width = h1;
                    } else {
                        width = w1;
                        height = h1;
                    }

                    // os cartões usam 85% das dimensões da tela
                    height = (height * 85) / 100;
                    width = (width * 85) / 100;

                    dbHelper = new DatabaseHelper(Inicio.this);
                    database = dbHelper.getWritableDatabase();

                    // This only updates an existing row 1. If that row is missing, nothing is
                    // saved and the next launch measures again.
                    database.execSQL("update device set largura=" + width + ", altura=" + height + " where _id=1;");
                    database.close();
                    dbHelper.close();

                }

                Intent intent = new Intent(Inicio.this, ListaCatalogo.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back in the catalog does
                // not return to it.
                finish();

            }
        }, splashDelay);
    }

}
