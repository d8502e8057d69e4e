/*
 * Robolectric tests of the Cortar screen. It cuts the part of the photo that GaleriaCat or
 * GaleriaPro left on external storage under a box of a given radius. It stores the cut as JPEG in
 * imgcat or imgpro under the id it was given. The box can grow and shrink within the photo, and
 * the cut follows its size and place.
 */
package br.com.torlavex.cartaodevisita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CortarTest {

    /**
     * Writes the photo where the gallery screens leave it, then opens Cortar with the origin
     * screen's name and the target id.
     */
    static Cortar cortar(String origem, int id, byte[] foto) throws IOException {
        GaleriaTest.escrever(GaleriaTest.arquivoFoto(), foto);
        Intent intent = new Intent(Telas.app(), Cortar.class).putExtra("origem", origem).putExtra("idchave", id);
        return Telas.<Cortar>abrir(intent).get();
    }

    /**
     * Decodes the blob of the first row the query returns, using a fresh helper on the same
     * database.
     */
    static Bitmap imagem(String sql) {
        DatabaseHelper h = new DatabaseHelper(Telas.app());
        android.database.Cursor c = h.getWritableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        byte[] b = c.getBlob(0);
        c.close();
        h.close();
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    public void cutStoresAJpegForTheCatalogOrTheProduct() throws IOException {
        Cortar tela = cortar("GaleriaCat", 4, GaleriaTest.jpeg(280, 560));
        Telas.clicar(tela.getWindow().getDecorView(), R.id.cortar);
        assertTrue(tela.isFinishing());
        assertEquals("[4 I FFD8]", Telas.consultar("select idcat || ' ' || tipo || ' ' || hex(substr(imagem, 1, 2)) from imgcat").toString());
        // The cut is twice the largest radius: 2 x 137 = 274 pixels wide.
        assertEquals(274, imagem("select imagem from imgcat").getWidth());

        Telas.clicar(cortar("GaleriaPro", 9, GaleriaTest.jpeg(280, 560)).getWindow().getDecorView(), R.id.cortar);
        assertEquals("[9 I FFD8]", Telas.consultar("select idpro || ' ' || tipo || ' ' || hex(substr(imagem, 1, 2)) from imgpro").toString());
        // A product origin writes to imgpro only, so imgcat still has just the one earlier row.
        assertEquals(1, Telas.consultar("select _id from imgcat").size());
    }

    @Test
    public void growAndShrinkStayWithinTheBoxAndTheCutFollowsIt() throws IOException {
        // 280 x 560, its left 40 columns black: the box starts at its largest, radius 137 at
        // (3, 143), and may shrink to 90 or just under, around the same centre.
        int[] cores = new int[280 * 560];
        for (int i = 0; i < cores.length; i++) cores[i] = i % 280 < 40 ? Color.BLACK : Color.WHITE;
        java.io.ByteArrayOutputStream foto = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(cores, 280, 560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
        Cortar tela = cortar("GaleriaCat", 4, foto.toByteArray());
        // Thirty taps go past the limit, so the radius stops at its largest value.
        for (int i = 0; i < 30; i++) tela.findViewById(R.id.mais).performClick();
        assertEquals(137, tela.cropView.radius);
        for (int i = 0; i < 30; i++) tela.findViewById(R.id.menos).performClick();
        assertEquals(89, tela.cropView.radius);
        Telas.clicar(tela.getWindow().getDecorView(), R.id.cortar);
        Bitmap corte = imagem("select imagem from imgcat");
        // The cut follows the shrunk box: 2 x 89 = 178 pixels tall.
        assertEquals(178, corte.getHeight());
        assertEquals("the cut starts at column 51, right of the black stripe", Color.WHITE, corte.getPixel(0, 0));
    }
}
