/*
 * Static helpers and app-wide settings used by the card code: a date reformatter for sorting in
 * the database, a network check, a circular crop for photos, an optional short vibration, loading
 * a catalog's first photo, and counting rows by code. The public static fields are mutable state
 * shared by every caller in the process. Each database helper opens its own DatabaseHelper
 * connection and closes it before returning, so none of them holds a connection across calls.
 */
package br.com.torlavex.cartaodevisita;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import java.io.InputStream;

/** Utilitários gerais do app: paths, preferências, operações com banco de dados e imagens */
public class CardUtils {

    public static String  appName         = "CartaoVisita";
    public static String  imageFileName   = "im.png";
    public static String  imageFolder     = "cartao";
    public static String  packageName     = "br.com.torlavex.cartaodevisita";
    /**
     * Read by vibrateIfEnabled; only the value 1 turns vibration on.
     */
    public static int     vibrateOn       = 0; // 0 = desligado, 1 = ligado
    public static String  language        = "en";

    // Converte data dd/MM/yyyy para yyyyMMdd (para ordenação no banco)
    public static String toSortableDate( String d ) {
        String ret = "";
        // The date is sliced at fixed positions without checking the separators, so "DD/MM/YYYY"
        // becomes "YYYYMMDD"; null, or any string that is not exactly 10 characters long, gives an
        // empty string.
        if ( d == null || d.length() != 10 ) return ret;
        String d1 = d.substring( 0, 2 );
        String m1 = d.substring( 3, 5 );
        String y1 = d.substring( 6, 10 );
        ret = y1 + m1 + d1;
        return ret;
    }

    // Verifica se há conexão Wi-Fi ou dados móveis ativa
    public static boolean isConnected( Context ctx ) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Only Wi-Fi and mobile networks count; any other active network type returns false, as
        // does having no active network at all.
        if ( netInfo != null && ( netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE ) ) return true;
        return false;
    }

    // Cria máscara circular a partir de uma bitmap (recorte em círculo)
    public static Bitmap circleCrop( Bitmap finalBitmap ) {
        int x, y;
        // The output is a square whose side is the shorter edge of the source.
        if ( finalBitmap.getWidth() > finalBitmap.getHeight() ) { x = finalBitmap.getHeight(); y = finalBitmap.getHeight(); }
        else { x = finalBitmap.getWidth(); y = finalBitmap.getWidth(); }
        Bitmap output = Bitmap.createBitmap( x, y, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( output );
        Paint paint   = new Paint();
        // The source is drawn at its own size into the same rect at the origin, so a non-square
        // image keeps its top-left square, not its center: a 300×200 source keeps its left
        // 200×200.
        Rect rect     = new Rect( 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight() );
        int side = finalBitmap.getWidth() > finalBitmap.getHeight() ? finalBitmap.getHeight() : finalBitmap.getWidth();
        // Integer division happens before the float conversion, so an odd side of 201 gives a
        // radius of 100.
        float r = side / 2;
        paint.setAntiAlias( true );
        canvas.drawARGB( 0, 0, 0, 0 );
        paint.setColor( 0xff424242 );
        canvas.drawCircle( r, r, r, paint );
        // SRC_IN keeps the photo's pixels only where the opaque circle was drawn; the rest of the
        // canvas stays transparent, and the circle's grey is replaced by the photo.
        Xfermode xf = new PorterDuffXfermode( PorterDuff.Mode.SRC_IN );
        paint.setXfermode( xf );
        canvas.drawBitmap( finalBitmap, rect, rect, paint );
        // The result is always rescaled to 400×400 whatever the source size; the callers in
        // CardImageThread then scale it again.
        return Bitmap.createScaledBitmap( output, 400, 400, false );
    }

    // Dispara vibração curta se o modo vibrar estiver ligado
    public static void vibrateIfEnabled( Context context ){
        if ( vibrateOn == 1 ) {
            Vibrator vibe = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
            // A 30 ms pulse.
            vibe.vibrate( 30 );
        }
    }

    // Carrega a primeira foto do catálogo ou um placeholder se não houver foto
    public static Bitmap loadCardImage( Context ctx, int catId ){
        Bitmap bmp = null;
        // Ids of zero or less skip the database and go straight to the placeholder asset.
        if ( catId > 0 ) {
            DatabaseHelper helper = new DatabaseHelper( ctx );
            SQLiteDatabase db = helper.getWritableDatabase();
            // Only tipo 'I' rows are photos; ordering by sequencia makes the first row the
            // catalog's first photo.
            Cursor c = db.rawQuery( "select * from imgcat where tipo='I' and idcat = " + catId + " order by sequencia", null );
            if ( c.moveToFirst() ) {
                byte[] buff = c.getBlob( c.getColumnIndex( "imagem" ) );
                // A NULL blob, or bytes the decoder cannot read, leave the result null; the
                // placeholder is used only when there is no photo row at all.
                if ( buff != null ) {
                    bmp = BitmapFactory.decodeByteArray( buff, 0, buff.length );
                }
            }
            else {
                // Sem foto: usa imagem padrão dos assets
                try ( InputStream asset = ctx.getResources().getAssets().open( "camera.png" ) ) {
                    // A failure to open or decode the asset is swallowed, so the method can return
                    // null.
                    bmp = BitmapFactory.decodeStream( asset );
                } catch ( Exception e ) {}
            }
            c.close();
            db.close();
            helper.close();
        }
        else {
            try ( InputStream asset = ctx.getResources().getAssets().open( "camera.png" ) ) {
                bmp = BitmapFactory.decodeStream( asset );
            } catch ( Exception e ) {}
        }
        return bmp;
    }

    // Conta quantos produtos têm o código informado
    public static int countProducts( Context ctx, int prodId ){
        int    ret = 0;
        DatabaseHelper dbHelper     = new DatabaseHelper( ctx );
        SQLiteDatabase database     = dbHelper.getWritableDatabase();
        Cursor         c            = database.rawQuery( "select _id from produtos where codigo=" + prodId, null );
        // The count of matching rows, zero when none match.
        ret = c.getCount();
        c.close();
        database.close();
        dbHelper.close();
        return ret;
    }

    // Conta quantos registros de modo têm o código informado
    public static int countModes( Context ctx, int modeId ){
        int    ret = 0;
        DatabaseHelper dbHelper     = new DatabaseHelper( ctx );
        SQLiteDatabase database     = dbHelper.getWritableDatabase();
        Cursor         c            = database.rawQuery( "select _id from modo where codigo=" + modeId, null );
        ret = c.getCount();
        c.close();
        database.close();
        dbHelper.close();
        return ret;
    }
}
