/*
 * Robolectric tests of the backup screen reached from the menu. A backup copies the database to a
 * dated file under CartaoVisita on external storage, shows its name, and can be sent through a
 * chooser. A failing copy and a send with no backup are both reported as not generated.
 */
package br.com.torlavex.cartaodevisita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    static final String NOME = "APP_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bkp";

    @Before
    public void dados() throws Exception {
        Telas.ligarDados();
    }

    /**
     * Reaches GeraBackup the way a user does, through the list's menu and then its backup button.
     */
    static GeraBackup abrirBackup() {
        Menu menu = MenuTest.abrirMenu();
        Telas.clicar(menu.getWindow().getDecorView(), R.id.btn_backup);
        return Telas.<GeraBackup>seguir(menu).get();
    }

    /**
     * Returns where the backup should be without checking that it exists, so callers assert that
     * themselves.
     */
    static File gerar(GeraBackup tela) throws InterruptedException {
        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_gerar);
        Telas.aguardarProgresso();
        return new File(Environment.getExternalStorageDirectory(), "CartaoVisita/" + NOME);
    }

    @Test
    public void backupCopiesTheDatabaseAndIsSent() throws InterruptedException {
        CatalogoTest.catalogo("salva");
        GeraBackup tela = abrirBackup();
        assertEquals(tela.getString(R.string.naogerado), ((TextView) tela.findViewById(R.id.datafile)).getText().toString());
        File copia = gerar(tela);
        assertEquals(tela.getString(R.string.enviardrive), Telas.mensagem());
        // Opening the copy read-only as SQLite shows that it is a working database holding the
        // catalog saved before the backup.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copia.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select empresa from catalogos", null);
        assertTrue(c.moveToFirst());
        assertEquals("salva", c.getString(0));
        c.close();
        db.close();
        // After a successful backup the label starts with the file name, two spaces and a dash.
        assertTrue(((TextView) tela.findViewById(R.id.datafile)).getText().toString().startsWith(NOME + "  - "));

        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_send);
        // The send goes out as a chooser wrapping the real intent, whose stream is a FileProvider
        // URI for the backup file.
        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.torlavex.cartaodevisita.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + NOME));
    }

    @Test
    public void aCopyThatFailsIsToldAndNotShownAsDone() throws InterruptedException {
        GeraBackup tela = abrirBackup();
        gerar(tela);
        // With the database file gone, the second copy fails. The check below shows that no file
        // stays under that name, not even the one the first run made.
        Telas.app().deleteDatabase("dbcoleta");
        assertFalse(gerar(tela).exists());
        assertEquals(tela.getString(R.string.naogerado), ShadowToast.getTextOfLatestToast());
        // The progress dialog is still the latest dialog, so no completion alert followed it.
        assertTrue("no completion alert after the progress", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(tela.getString(R.string.naogerado), ((TextView) tela.findViewById(R.id.datafile)).getText().toString());
    }

    @Test
    public void sendBeforeABackupShowsNotGenerated() {
        GeraBackup tela = abrirBackup();
        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_send);
        assertEquals(tela.getString(R.string.naogerado), ShadowToast.getTextOfLatestToast());
        // Send starts nothing until this screen has made a backup.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }
}
