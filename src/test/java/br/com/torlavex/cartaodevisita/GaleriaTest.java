/*
 * Robolectric tests of GaleriaCat, the image screen for one catalog. A photo from the placeholder,
 * the camera or the gallery can be turned, saved to a shared file and cut by Cortar. The catalog's
 * stored images can be moved up, or deleted after confirming. The static helpers build JPEG bytes,
 * write files and read the shown photo, and CortarTest and CartaoTest reuse them.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

    /** The device's media provider, as the gallery pick asks it for the picked file's path. */
    public static class Midia extends ContentProvider {
        /**
         * Static, because Robolectric builds the provider itself; each test sets it before the
         * pick.
         */
        static String caminho;
        public boolean onCreate() { return true; }
        /**
         * Answers any query with one row holding caminho in the single column the caller asks for,
         * so a media URI resolves to a file the test wrote.
         */
        public Cursor query(Uri uri, String[] colunas, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(colunas);
            c.addRow(new Object[]{caminho});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Compresses a blank bitmap of the given size at quality 90, so only the size carries meaning.
     */
    static byte[] jpeg(int largura, int altura) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Creates any missing parent folders and overwrites the file, then returns it for chaining.
     */
    static File escrever(File f, byte[] dados) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(dados); }
        return f;
    }

    /**
     * The one photo file shared by the camera, the save button and Cortar.
     */
    static File arquivoFoto() {
        return new File(Environment.getExternalStorageDirectory(), "CartaoVisita/im.png");
    }

    static ActivityController<GaleriaCat> abrirGaleria(long idcat) {
        ActivityController<GaleriaCat> galeria = Telas.abrirDaLinha(R.id.imageFoto);
        // The screen gets the catalog id as an int extra; -1 would mean the extra was missing.
        assertEquals(idcat, galeria.get().getIntent().getIntExtra("idcat", -1));
        return galeria;
    }

    static Bitmap foto(Activity tela) {
        return ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.imageFoto)).getDrawable()).getBitmap();
    }

    @Test
    public void placeholderIsRotatedSavedCutAndListedAsThePhoto() {
        long idcat = CatalogoTest.catalogo("loja");
        ActivityController<GaleriaCat> galeria = abrirGaleria(idcat);
        assertEquals(0, Telas.linhas(galeria.get()));
        Bitmap antes = foto(galeria.get());
        Telas.clicar(galeria.get().getWindow().getDecorView(), R.id.girar);
        // Rotation swaps in a new bitmap object, so the identity check differs.
        assertTrue(antes != foto(galeria.get()));

        Telas.clicar(galeria.get().getWindow().getDecorView(), R.id.gravar);
        assertTrue(arquivoFoto().length() > 0);
        // Saving writes the photo file and moves on to Cortar, with the catalog id passed as
        // idchave.
        ActivityController<Cortar> cortar = Telas.seguir(galeria.get());
        assertEquals(idcat, cortar.get().getIntent().getIntExtra("idchave", -1));
        Telas.clicar(cortar.get().getWindow().getDecorView(), R.id.cortar);
        assertTrue(cortar.get().isFinishing());

        Telas.voltar(galeria);
        assertEquals(1, Telas.linhas(galeria.get()));
        // The listed row is labelled as the photo or logo.
        assertEquals(galeria.get().getString(R.string.fotooulogo), Telas.textos(Telas.linha(galeria.get(), 0)).get(0));
    }

    @Test
    public void cameraResultIsLoadedTurned() throws IOException {
        CatalogoTest.catalogo("loja");
        GaleriaCat galeria = abrirGaleria(1).get();
        // An earlier photo is written first to show that the camera button deletes it before
        // starting.
        escrever(arquivoFoto(), jpeg(8, 8));
        Telas.clicar(galeria.getWindow().getDecorView(), R.id.camera);
        assertFalse("an earlier photo is not taken for the camera's", arquivoFoto().exists());
        Intent camera = shadowOf(galeria).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("br.com.torlavex.cartaodevisita.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        // The capture present when the result arrives is 40 wide and 20 tall, and it is shown
        // turned a quarter, as 20 by 40.
        escrever(arquivoFoto(), jpeg(40, 20));
        shadowOf(galeria).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(20, foto(galeria).getWidth());
        assertEquals(40, foto(galeria).getHeight());

        // Two taps on rotate turn it 180 degrees in all.
        Telas.clicar(galeria.getWindow().getDecorView(), R.id.girar);
        Telas.clicar(galeria.getWindow().getDecorView(), R.id.girar);
        assertEquals(20, foto(galeria).getWidth());

        // A capture that does not decode (null, as on a device) keeps the photo shown, which can
        // still be turned.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        escrever(arquivoFoto(), new byte[]{1, 2, 3});
        shadowOf(galeria).receiveResult(camera, Activity.RESULT_OK, null);
        Telas.clicar(galeria.getWindow().getDecorView(), R.id.girar);
        // The kept 20 by 40 photo, turned once more, becomes 40 wide.
        assertEquals(40, foto(galeria).getWidth());
    }

    @Test
    public void galleryPickIsShownAndACancelledPickClosesTheScreen() throws IOException {
        CatalogoTest.catalogo("loja");
        GaleriaCat galeria = abrirGaleria(1).get();
        Robolectric.setupContentProvider(Midia.class, "media");
        Midia.caminho = escrever(new File(Environment.getExternalStorageDirectory(), "DCIM/f.jpg"), jpeg(30, 50)).getPath();
        Telas.clicar(galeria.getWindow().getDecorView(), R.id.anexar);
        Intent pick = shadowOf(galeria).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(galeria).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(30, foto(galeria).getWidth());
        // A picked photo enables saving.
        assertTrue(galeria.findViewById(R.id.gravar).isEnabled());

        Telas.clicar(galeria.getWindow().getDecorView(), R.id.anexar);
        shadowOf(galeria).receiveResult(shadowOf(galeria).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(galeria.isFinishing());
    }

    @Test
    public void imagesMoveUpAndAreDeletedAfterConfirming() {
        long idcat = CatalogoTest.catalogo("loja");
        Telas.inserir("imgcat", "idcat", idcat, "tipo", "I", "imagem", jpeg(10, 10));
        Telas.inserir("imgcat", "idcat", idcat, "tipo", "C", "imagem", jpeg(60, 40));
        Telas.inserir("imgcat", "idcat", idcat, "tipo", "I", "imagem", jpeg(20, 20));
        GaleriaCat galeria = abrirGaleria(idcat).get();
        // The three rows show as two list rows, and the second is labelled outras.
        assertEquals(2, Telas.linhas(galeria));
        assertEquals(galeria.getString(R.string.outras), Telas.textos(Telas.linha(galeria, 1)).get(0));

        // Moving row 1 up puts image 3 before image 1 in sequencia, so row 0 now shows image 3,
        // which is 20 wide.
        Telas.clicar(Telas.linha(galeria, 1), R.id.sequencia);
        assertEquals("[3, 1]", Telas.consultar("select _id from imgcat where tipo='I' order by sequencia").toString());
        ImageView primeira = Telas.linha(galeria, 0).findViewById(R.id.imagelogo);
        assertEquals(20, ((BitmapDrawable) primeira.getDrawable()).getBitmap().getWidth());

        Telas.clicar(Telas.linha(galeria, 0), R.id.deletar);
        assertEquals(galeria.getString(R.string.confirmaexclusao), Telas.mensagem());
        Telas.responder(BUTTON_NEGATIVE);
        assertEquals(2, Telas.linhas(galeria));
        Telas.clicar(Telas.linha(galeria, 0), R.id.deletar);
        Telas.responder(BUTTON_POSITIVE);
        // Image 3 is gone after confirming, while the card and image 1 stay.
        assertEquals("[1, 2]", Telas.consultar("select _id from imgcat order by _id").toString());
        assertEquals(1, Telas.linhas(galeria));
    }
}
