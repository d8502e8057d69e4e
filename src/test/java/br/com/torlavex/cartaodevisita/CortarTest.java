package br.com.torlavex.cartaodevisita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CortarTest {

    static Cortar cortar(String origem, int id, int largura, int altura) throws IOException {
        GaleriaTest.escrever(GaleriaTest.arquivoFoto(), GaleriaTest.jpeg(largura, altura));
        Intent intent = new Intent(Telas.app(), Cortar.class).putExtra("origem", origem).putExtra("idchave", id);
        return Telas.<Cortar>abrir(intent).get();
    }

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
        Cortar tela = cortar("GaleriaCat", 4, 280, 560);
        Telas.clicar(tela.getWindow().getDecorView(), R.id.cortar);
        assertTrue(tela.isFinishing());
        assertEquals("[4 I FFD8]", Telas.consultar("select idcat || ' ' || tipo || ' ' || hex(substr(imagem, 1, 2)) from imgcat").toString());
        assertEquals(274, imagem("select imagem from imgcat").getWidth());

        Telas.clicar(cortar("GaleriaPro", 9, 280, 560).getWindow().getDecorView(), R.id.cortar);
        assertEquals("[9 I FFD8]", Telas.consultar("select idpro || ' ' || tipo || ' ' || hex(substr(imagem, 1, 2)) from imgpro").toString());
        assertEquals(1, Telas.consultar("select _id from imgcat").size());
    }

    @Test
    public void growAndShrinkStayWithinTheBox() throws IOException {
        // 280 x 560: the box starts at its largest, radius 137, and may shrink to 90 or just under.
        Cortar tela = cortar("GaleriaCat", 4, 280, 560);
        for (int i = 0; i < 30; i++) tela.findViewById(R.id.menos).performClick();
        assertEquals(89, tela.cropView.radius);
        for (int i = 0; i < 30; i++) tela.findViewById(R.id.mais).performClick();
        assertEquals(137, tela.cropView.radius);
        tela.findViewById(R.id.menos).performClick();
        Telas.clicar(tela.getWindow().getDecorView(), R.id.cortar);
        assertEquals(268, imagem("select imagem from imgcat").getHeight());
    }
}
