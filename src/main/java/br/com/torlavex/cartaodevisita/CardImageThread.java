/*
 * Renders a set of 600×400 business-card PNGs for one catalog record on a background thread and
 * stores each one as a row in the imgcat table. The constructor runs on the caller's thread: it
 * deletes the catalog's earlier tipo 'C' rows and copies the company, name, profession, phone,
 * email and address columns into fields. run() then draws up to twelve cards in a fixed order over
 * the fc1–fc5 and fc7–fc10 backgrounds, some with the catalog's first photo (plain or
 * circle-cropped), lays out text with centerText and wrapText, and inserts each PNG as soon as it
 * is finished. All cards share one Paint, so a card's colour, style and stroke can carry over from
 * the card drawn before it.
 */
package br.com.torlavex.cartaodevisita;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Gera os cartões de visita em PNG para um catálogo específico,
 *  usando diferentes templates de fundo e variações de foto (normal e circular)
 */
public class CardImageThread extends Thread {

    /**
     * Card text fields start as empty strings, so a missing catalog row or a NULL column draws
     * nothing instead of failing in centerText or wrapText.
     */
    String company   = "";
    String name      = "";
    String profession = "";
    String phone     = "";
    String email     = "";
    String address   = "";
    /**
     * Key of the catalog row, used for the delete, the select, the loaded photo and every inserted
     * card row.
     */
    int    catalogId;
    /**
     * Today's date as dd/MM/yyyy, fixed at construction; every card inserted by run() gets this
     * same value after CardUtils.toSortableDate turns it into yyyyMMdd.
     */
    String date;
    Context   context;
    /**
     * Reopened and closed around each insert in run(), so no connection stays open between cards.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    /**
     * The database work here runs synchronously on the caller's thread; the old card rows are
     * deleted before start() is called and stay deleted even if the thread never runs.
     */
    public CardImageThread( Context ctx, int catId ) {
        this.catalogId = catId;
        this.context   = ctx;
        Date today = new Date();
        date = new SimpleDateFormat( "dd/MM/yyyy" ).format( today );

        // Lê os dados do catálogo e apaga imagens anteriores
        DatabaseHelper helper = new DatabaseHelper( ctx );
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes only generated cards (tipo 'C') for this catalog and leaves other image types,
        // such as the 'I' photos read by CardUtils.loadCardImage, in place, so each regeneration
        // replaces the card set instead of adding to it.
        db.delete( "imgcat", " tipo='C' and idcat=" + catId, null );
        Cursor c = db.rawQuery( "select * from catalogos where _id=" + catId, null );
        // If the id has no row, every field keeps its empty default and run() still produces
        // cards, with blank text.
        if ( c.getCount() > 0 && c.moveToFirst() ) {
            // Each column is copied only when it is not NULL, so the empty-string default survives
            // NULL values.
            if ( !c.isNull( c.getColumnIndex( "empresa" ) ) )     company    = c.getString( c.getColumnIndex( "empresa" ) );
            if ( !c.isNull( c.getColumnIndex( "nome" ) ) )        name       = c.getString( c.getColumnIndex( "nome" ) );
            if ( !c.isNull( c.getColumnIndex( "profissao" ) ) )   profession = c.getString( c.getColumnIndex( "profissao" ) );
            if ( !c.isNull( c.getColumnIndex( "fone1" ) ) )       phone      = c.getString( c.getColumnIndex( "fone1" ) );
            if ( !c.isNull( c.getColumnIndex( "email" ) ) )       email      = c.getString( c.getColumnIndex( "email" ) );
            if ( !c.isNull( c.getColumnIndex( "endereco" ) ) )    address    = c.getString( c.getColumnIndex( "endereco" ) );
        }
        // Cursor, database and helper are all closed before the constructor returns; run() opens
        // its own connections.
        c.close();
        db.close();
        helper.close();
    }

    // Divide texto longo em linhas respeitando o limite de caracteres
    private String[] wrapText( String text, int maxChars ) {
        // Newlines are split first, so each paragraph starts a new line; a paragraph of at most
        // maxChars characters is kept whole, and longer ones are broken at spaces.
        String[] paragraphs = text.split( "\n" );
        // The result always has 50 slots; more than 50 produced lines would index past the array
        // and throw, which in run() ends card generation.
        String[] lines = new String[50];
        int lineCount = 0;
        // Unused slots are set to empty strings, so callers can draw every entry without null
        // checks.
        for ( int j = 0; j < lines.length; j++ ) lines[j] = "";
        for ( int i = 0; i < paragraphs.length; i++ ) {
            if ( paragraphs[i].length() > maxChars ) {
                String[] words = paragraphs[i].split( " " );
                String line = "";
                int lLen = 0;
                for ( int j = 0; j < words.length; j++ ) {
                    // lLen counts each word plus one space. With maxChars 10 and "aaa bbbb cccc":
                    // aaa gives 4 and bbbb gives 9, both fit; cccc would give 14, so "aaa bbbb "
                    // is stored and cccc starts the next line with lLen 5.
                    lLen += words[j].length() + 1;
                    if ( lLen <= maxChars ) {
                        line += words[j] + " ";
                    } else {
                        // Flushes the line built so far, before the word that overflowed it; the
                        // stored line keeps its trailing space.
                        lines[lineCount] = line;
                        lineCount++;
                        line = words[j] + " ";
                        lLen = words[j].length() + 1;
                    }
                }
                // Stores the last partial line of this paragraph.
                if ( line.length() > 0 ) { lines[lineCount] = line; lineCount++; }
            } else {
                lines[lineCount] = paragraphs[i];
                lineCount++;
            }
        }
        // Returns the whole 50-slot array, not only lineCount entries; callers cap how many lines
        // they draw.
        return lines;
    }

    // Centraliza o texto adicionando espaços à esquerda
    public String centerText( String msg, int nChars ) {
        String line = "";
        // Pads with (nChars - length) / 2 spaces, rounding down: "Ana" in 20 columns gets 8
        // spaces. A message longer than nChars gives a negative count and is returned unpadded.
        // Centering by character count only lines up because run() draws with monospaced fonts.
        int iSize = ( nChars - msg.length() ) / 2;
        for ( int i = 0; i < iSize; i++ ) line += " ";
        line += msg;
        return line;
    }

    /**
     * Cards are drawn and stored one at a time, so the rows for earlier cards are already written
     * when a later card fails.
     */
    @Override
    public void run() {

        // One try covers every card: any exception or error jumps to the catch, which logs only
        // the catalog id. Cards already inserted remain, the rest are not made, and nothing
        // reaches the caller.
        try {
            // Monospaced faces give every character the same width, which is what lets
            // centerText's space padding center the text.
            Typeface tfNormal = Typeface.create( Typeface.MONOSPACE, Typeface.NORMAL );
            Typeface tfBold   = Typeface.create( Typeface.MONOSPACE, Typeface.BOLD );
            // A single Paint is reused by every card; an attribute set for one card stays in
            // effect for the next unless that card sets it again.
            Paint paint = new Paint();

            // Template 1 - fc1
            for ( int i = 0; i < 2; i ++ ) {
                // Pass 0 uses the photo as loaded and pass 1 the circle-cropped version; the photo
                // is loaded again on each pass, from the database or from the camera.png asset.
                Bitmap cardImg = CardUtils.loadCardImage( context, catalogId );
                if ( i == 1 ) cardImg = CardUtils.circleCrop( cardImg );
                // The photo is scaled to 110×110 whatever its aspect ratio, without filtering.
                cardImg = Bitmap.createScaledBitmap( cardImg, 110, 110, false );

                int canvasW = 600;
                int canvasH = 400;
                Bitmap bmp     = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
                Canvas canvas  = new Canvas( bmp );
                Bitmap bmp1    = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc1 );
                // A null source rect with this destination stretches the whole background over the
                // 600×400 canvas.
                Rect dest      = new Rect( 0, 0, canvasW, canvasH );
                canvas.drawBitmap( bmp1, null, dest, null );
                // The photo is drawn after the background, so it is painted on top of it in the
                // top-left corner.
                canvas.drawBitmap( cardImg, 10, 10, null );
                paint.setColor( Color.parseColor( "#000000" ) );
                paint.setStyle( Paint.Style.FILL );
                paint.setStrokeWidth( 1 );
                paint.setTextSize( 36 );
                paint.setTypeface( tfBold );
                // drawText positions text by its baseline, so y is the bottom of the text; x is a
                // fixed left edge, and centerText's leading spaces do the centering within 20 or
                // 30 columns.
                canvas.drawText( centerText( company, 20 ),    140, 50,  paint );
                paint.setTextSize( 24 );
                paint.setTypeface( tfNormal );
                canvas.drawText( centerText( name, 30 ),       150, 80,  paint );
                canvas.drawText( centerText( email, 30 ),      150, 110, paint );
                paint.setTextSize( 30 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( phone, 20 ),      180, 160, paint );
                paint.setTextSize( 20 );
                // On this layout the profession is drawn left-aligned, without centering.
                canvas.drawText( profession, 15, 210, paint );
                paint.setTypeface( tfNormal );
                String[] lines = wrapText( address, 45 );
                int curY = 260;
                // Starting at 260 and stopping once curY passes 320 draws at most four address
                // lines, at 260, 280, 300 and 320; further wrapped lines are dropped.
                for ( int iadr = 0; iadr < lines.length; iadr ++ ) {
                    canvas.drawText( lines[iadr], 15, curY, paint );
                    curY += 20;
                    if ( curY > 320 ) break;
                }
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
                byte[] bmpData = bs.toByteArray();
                // A new helper and connection are opened for each card and closed right after the
                // insert.
                dbHelper = new DatabaseHelper( context );
                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put( "idcat",   catalogId );
                values.put( "data",    CardUtils.toSortableDate( date ) );
                // New cards are stored with vigente 'N' and tipo 'C'; the 'C' matches the
                // constructor's delete, so the next regeneration clears them.
                values.put( "vigente", "N" );
                values.put( "tipo",    "C" );
                values.put( "imagem",  bmpData );
                database.insert( "imgcat", null, values );
                database.close();
                dbHelper.close();
                // Recycles this pass's canvas bitmap, background and scaled photo to free pixel
                // memory before the next card; none of them is used after this point.
                bmp.recycle();
                bmp1.recycle();
                cardImg.recycle();
                bs.close();
            }

            // Template 2 - fc2
            for ( int i = 0; i < 2; i ++ ) {
                // Same text layout as the fc1 cards, with a 120×120 photo over the fc2 background.
                Bitmap cardImg = CardUtils.loadCardImage( context, catalogId );
                if ( i == 1 ) cardImg = CardUtils.circleCrop( cardImg );
                cardImg = Bitmap.createScaledBitmap( cardImg, 120, 120, false );

                int canvasW = 600;
                int canvasH = 400;
                Bitmap bmp     = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
                Canvas canvas  = new Canvas( bmp );
                Bitmap bmp1    = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc2 );
                Rect dest      = new Rect( 0, 0, canvasW, canvasH );
                canvas.drawBitmap( bmp1, null, dest, null );
                canvas.drawBitmap( cardImg, 10, 10, null );
                paint.setColor( Color.parseColor( "#000000" ) );
                paint.setStyle( Paint.Style.FILL );
                paint.setStrokeWidth( 1 );
                paint.setTextSize( 36 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( company, 20 ),    140, 50,  paint );
                paint.setTextSize( 24 );
                paint.setTypeface( tfNormal );
                canvas.drawText( centerText( name, 30 ),       150, 80,  paint );
                canvas.drawText( centerText( email, 30 ),      150, 110, paint );
                paint.setTextSize( 30 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( phone, 20 ),      180, 160, paint );
                paint.setTextSize( 20 );
                canvas.drawText( profession, 15, 210, paint );
                paint.setTypeface( tfNormal );
                String[] lines = wrapText( address, 45 );
                int curY = 260;
                for ( int iadr = 0; iadr < lines.length; iadr ++ ) {
                    canvas.drawText( lines[iadr], 15, curY, paint );
                    curY += 20;
                    if ( curY > 320 ) break;
                }
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
                byte[] bmpData = bs.toByteArray();
                dbHelper = new DatabaseHelper( context );
                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put( "idcat",   catalogId );
                values.put( "data",    CardUtils.toSortableDate( date ) );
                values.put( "vigente", "N" );
                values.put( "tipo",    "C" );
                values.put( "imagem",  bmpData );
                database.insert( "imgcat", null, values );
                database.close();
                dbHelper.close();
                bmp.recycle();
                bmp1.recycle();
                cardImg.recycle();
                bs.close();
            }

            // Template 3 - fc3
            for ( int i = 0; i < 2; i ++ ) {
                Bitmap cardImg = CardUtils.loadCardImage( context, catalogId );
                if ( i == 1 ) cardImg = CardUtils.circleCrop( cardImg );
                cardImg = Bitmap.createScaledBitmap( cardImg, 120, 120, false );

                int canvasW = 600;
                int canvasH = 400;
                Bitmap bmp     = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
                Canvas canvas  = new Canvas( bmp );
                Bitmap bmp1    = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc3 );
                Rect dest      = new Rect( 0, 0, canvasW, canvasH );
                canvas.drawBitmap( bmp1, null, dest, null );
                // On the fc3 cards the photo is drawn at y 20, ten pixels lower than on the fc1
                // and fc2 cards.
                canvas.drawBitmap( cardImg, 10, 20, null );
                paint.setColor( Color.parseColor( "#000000" ) );
                paint.setStyle( Paint.Style.FILL );
                paint.setStrokeWidth( 1 );
                paint.setTextSize( 36 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( company, 20 ),    140, 50,  paint );
                paint.setTextSize( 24 );
                paint.setTypeface( tfNormal );
                canvas.drawText( centerText( name, 30 ),       150, 80,  paint );
                canvas.drawText( centerText( email, 30 ),      150, 110, paint );
                paint.setTextSize( 30 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( phone, 20 ),      180, 160, paint );
                paint.setTextSize( 20 );
                canvas.drawText( profession, 15, 210, paint );
                paint.setTypeface( tfNormal );
                String[] lines = wrapText( address, 45 );
                int curY = 260;
                for ( int iadr = 0; iadr < lines.length; iadr ++ ) {
                    canvas.drawText( lines[iadr], 15, curY, paint );
                    curY += 20;
                    if ( curY > 320 ) break;
                }
                // Bold is left set after this card is drawn; the next card sets its own typeface
                // before it draws any text.
                paint.setTypeface( tfBold );
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
                byte[] bmpData = bs.toByteArray();
                dbHelper = new DatabaseHelper( context );
                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put( "idcat",   catalogId );
                values.put( "data",    CardUtils.toSortableDate( date ) );
                values.put( "vigente", "N" );
                values.put( "tipo",    "C" );
                values.put( "imagem",  bmpData );
                database.insert( "imgcat", null, values );
                database.close();
                dbHelper.close();
                bmp.recycle();
                bmp1.recycle();
                cardImg.recycle();
                bs.close();
            }

            // Template 4 - fc4 (layout diferente, sem foto)
            int canvasW  = 600;
            // The fc4 card has no photo and is drawn only once; its locals are declared outside
            // any loop and are reused by the cards that follow.
            int canvasH  = 400;
            Bitmap bmp   = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas( bmp );
            Bitmap bmp1   = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc4 );
            Rect   dest   = new Rect( 0, 0, canvasW, canvasH );
            canvas.drawBitmap( bmp1, null, dest, null );
            paint.setColor( Color.parseColor( "#000000" ) );
            paint.setStyle( Paint.Style.FILL );
            paint.setTextSize( 40 );
            paint.setTypeface( tfBold );
            // The company name is drawn as a dark green outline, because STROKE with width 3
            // traces the glyph edges instead of filling them; this overrides the black FILL set
            // just before.
            paint.setColor( Color.parseColor( "#114b11" ) );
            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( 3 );
            canvas.drawText( centerText( company, 20 ),    90, 50,   paint );
            // Resets to black fill for the remaining text; without this reset the rest of the card
            // would also be drawn as green outlines.
            paint.setColor( Color.parseColor( "#000000" ) );
            paint.setStyle( Paint.Style.FILL );
            paint.setTextSize( 24 );
            paint.setTypeface( tfNormal );
            canvas.drawText( centerText( name, 30 ),       130, 100, paint );
            canvas.drawText( centerText( email, 30 ),      130, 130, paint );
            paint.setTextSize( 30 );
            paint.setTypeface( tfBold );
            canvas.drawText( centerText( phone, 20 ),      160, 190, paint );
            paint.setTextSize( 20 );
            // Profession is centered in 40 columns here, unlike the left-aligned version on the
            // fc1–fc3 cards.
            canvas.drawText( centerText( profession, 40 ), 95, 240, paint );
            paint.setTypeface( tfNormal );
            String[] lines = wrapText( address, 45 );
            // The address block sits lower and further right on this layout: at most four lines,
            // at 320, 340, 360 and 380, starting at x 75.
            int curY = 320;
            for ( int iadr = 0; iadr < lines.length; iadr ++ ) {
                canvas.drawText( lines[iadr], 75, curY, paint );
                curY += 20;
                if ( curY > 380 ) break;
            }
            paint.setTypeface( tfBold );
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
            byte[] bmpData = bs.toByteArray();
            dbHelper = new DatabaseHelper( context );
            database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put( "idcat",   catalogId );
            values.put( "data",    CardUtils.toSortableDate( date ) );
            values.put( "vigente", "N" );
            values.put( "tipo",    "C" );
            values.put( "imagem",  bmpData );
            database.insert( "imgcat", null, values );
            database.close();
            dbHelper.close();
            bmp.recycle();
            bmp1.recycle();
            bs.close();

            // Templates 5, 6, 7, 8 - fc5, fc7, fc8, fc9 sem foto
            for ( int i1 = 0; i1 < 4; i1 ++ ) {
                // Four photo-less cards share one layout and differ only in background and company
                // colour, both chosen by i1: 0 uses fc5, 1 uses fc7, 2 uses fc8 and 3 uses fc9.
                canvasW  = 600;
                canvasH  = 400;
                bmp      = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
                canvas   = new Canvas( bmp );
                bmp1     = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc5 );
                if ( i1 == 1 ) bmp1 = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc7 );
                if ( i1 == 2 ) bmp1 = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc8 );
                if ( i1 == 3 ) bmp1 = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc9 );
                dest      = new Rect( 0, 0, canvasW, canvasH );
                canvas.drawBitmap( bmp1, null, dest, null );

                paint.setTextSize( 40 );
                paint.setTypeface( tfBold );
                // The company colour depends on the background; it is set after the typeface on
                // each pass, and the reset to black below restores black for the rest of the text.
                if ( i1 == 0 ) paint.setColor( Color.parseColor( "#114b11" ) );
                if ( i1 == 1 ) paint.setColor( Color.parseColor( "#909090" ) );
                if ( i1 == 2 ) paint.setColor( Color.parseColor( "#8f563b" ) );
                if ( i1 == 3 ) paint.setColor( Color.parseColor( "#3771f6" ) );
                if(i1==4 ) paint.setColor( Color.parseColor( "#3771f6" ) );

                // Here the company text is filled, not outlined as on the fc4 card.
                paint.setStyle( Paint.Style.FILL );
                paint.setStrokeWidth( 3 );
                canvas.drawText( centerText( company, 20 ), 90, 50, paint );
                paint.setColor( Color.parseColor( "#000000" ) );
                paint.setStyle( Paint.Style.FILL );
                paint.setTextSize( 24 );
                paint.setTypeface( tfNormal );
                // Name, email and phone start 20 pixels further left than on the fc4 card.
                canvas.drawText( centerText( name, 30 ), 110, 100, paint );
                canvas.drawText( centerText( email, 30 ), 110, 130, paint );
                paint.setTextSize( 30 );
                paint.setTypeface( tfBold );
                canvas.drawText( centerText( phone, 20 ), 140, 190, paint );
                paint.setTextSize( 20 );
                canvas.drawText( centerText( profession, 40 ), 95, 240, paint );
                paint.setTypeface( tfNormal );
                lines = wrapText( address, 45 );
                curY  = 320;
                for ( int iadr = 0; iadr < lines.length; iadr ++ ) {
                    canvas.drawText( lines[iadr], 75, curY, paint );
                    curY += 20;
                    if ( curY > 380 ) break;
                }
                paint.setTypeface( tfBold );
                // The stream, values, lines and bitmap variables declared for the fc4 card are
                // reassigned here, not redeclared.
                bs = new ByteArrayOutputStream();
                bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
                bmpData = bs.toByteArray();
                dbHelper = new DatabaseHelper( context );
                database = dbHelper.getWritableDatabase();
                values   = new ContentValues();
                values.put( "idcat",   catalogId );
                values.put( "data",    CardUtils.toSortableDate( date ) );
                values.put( "vigente", "N" );
                values.put( "tipo",    "C" );
                values.put( "imagem",  bmpData );
                database.insert( "imgcat", null, values );
                database.close();
                dbHelper.close();
                bmp.recycle();
                bmp1.recycle();
                bs.close();
            }

            // Template 10 - fc10 com foto
            Bitmap cardImg = Bitmap.createScaledBitmap( CardUtils.loadCardImage( context, catalogId ), 120, 120, false );
            // The last card uses the plain, uncropped photo at 120×120 over the fc10 background.
            canvasW  = 600;
            canvasH  = 400;
            bmp      = Bitmap.createBitmap( canvasW, canvasH, Bitmap.Config.ARGB_8888 );
            canvas   = new Canvas( bmp );
            bmp1     = BitmapFactory.decodeResource( context.getResources(), R.drawable.fc10 );
            dest      = new Rect( 0, 0, canvasW, canvasH );
            canvas.drawBitmap( bmp1, null, dest, null );
            canvas.drawBitmap( cardImg, 10, 20, null );
            // No colour is set for this card, so it draws with the black left by the last pass of
            // the previous loop; changing that loop's final colour would change this card too.
            paint.setTextSize( 36 );
            paint.setTypeface( tfBold );
            paint.setStyle( Paint.Style.FILL );
            canvas.drawText( centerText( company, 20 ),    150, 50,  paint );
            paint.setTextSize( 24 );
            paint.setTypeface( tfNormal );
            canvas.drawText( centerText( name, 30 ),       140, 80,  paint );
            canvas.drawText( centerText( email, 30 ),      140, 110, paint );
            paint.setTextSize( 30 );
            paint.setTypeface( tfBold );
            canvas.drawText( centerText( phone, 20 ),      160, 190, paint );
            paint.setTextSize( 20 );
            // The profession sits at y 270, centered in 40 columns.
            canvas.drawText( centerText( profession, 40 ), 75, 270, paint );
            paint.setTypeface( tfNormal );
            // The address is again limited to four lines, from 320 to 380.
            curY = 320;
            String[] lines2 = wrapText( address, 45 );
            for ( int iadr = 0; iadr < lines2.length; iadr ++ ) {
                canvas.drawText( lines2[iadr], 75, curY, paint );
                curY += 20;
                if ( curY > 380 ) break;
            }
            paint.setTypeface( tfBold );
            bs = new ByteArrayOutputStream();
            bmp.compress( Bitmap.CompressFormat.PNG, 90, bs );
            bmpData = bs.toByteArray();
            dbHelper = new DatabaseHelper( context );
            database = dbHelper.getWritableDatabase();
            values   = new ContentValues();
            values.put( "idcat",   catalogId );
            values.put( "data",    CardUtils.toSortableDate( date ) );
            values.put( "vigente", "N" );
            values.put( "tipo",    "C" );
            values.put( "imagem",  bmpData );
            // This is the final insert; if nothing failed, the catalog now has two cards each for
            // fc1, fc2 and fc3, and one card each for fc4, fc5, fc7, fc8, fc9 and fc10.
            database.insert( "imgcat", null, values );
            database.close();
            dbHelper.close();
            bmp.recycle();
            bmp1.recycle();
            cardImg.recycle();
            bs.close();

        } catch ( Throwable ex ) { Log.i( "LOGS", "errrroo ------" + catalogId ); }
    }
}
