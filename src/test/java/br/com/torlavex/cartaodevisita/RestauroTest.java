/*
 * Tests restoring the database from a backup file chosen through the menu's restore screen and its
 * file chooser dialogs. Before each test, a copy of the database holding only catalog "antiga" is
 * saved to external storage, and the live data is then replaced by catalog "nova". The empresa
 * column therefore shows which database is in use after each answer. escolher walks from the menu
 * to the restore confirmation, and each test then answers it or changes the file first.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestauroTest {

    /**
     * Backup file made anew before each test, copied from the live database file.
     */
    File backup;

    @Before
    public void backupFeitoAntes() throws Exception {
        Telas.ligarDados();
        CatalogoTest.catalogo("antiga");
        backup = new File(Environment.getExternalStorageDirectory(), "CartaoVisita/APP_20260101.bkp");
        backup.getParentFile().mkdirs();
        Files.copy(Telas.app().getDatabasePath("dbcoleta").toPath(), backup.toPath());
        // Only after the copy is the live data changed, so the backup and the current database
        // differ in their catalog name.
        Telas.executar("delete from catalogos");
        CatalogoTest.catalogo("nova");
    }

    /** Opens restore from the menu, browses into CartaoVisita and picks the backup. */
    RestaurarBackup escolher() {
        Menu menu = MenuTest.abrirMenu();
        Telas.clicar(menu.getWindow().getDecorView(), R.id.btn_restore);
        RestaurarBackup tela = Telas.<RestaurarBackup>seguir(menu).get();
        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_procurar);
        // The first pick enters the CartaoVisita folder and the second picks the backup file
        // inside it. The expected titles check that each list shows the folder being browsed.
        escolherItem("CartaoVisita", Environment.getExternalStorageDirectory().getPath());
        escolherItem(backup.getName(), backup.getParent());
        assertEquals(tela.getString(R.string.confirmarestaurar), Telas.mensagem());
        return tela;
    }

    static void escolherItem(String nome, String pasta) {
        AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pasta, shadowOf(lista).getTitle().toString());
        // The item is found by its shown name, so the pick does not depend on the order of the
        // listing.
        shadowOf(lista).clickOnItem(Arrays.asList(shadowOf(lista).getItems()).indexOf(nome));
        // Runs the posted main-looper work so the next dialog is showing before it is read.
        Telas.esperar(0);
    }

    @Test
    public void yesReplacesTheDatabaseWithThePickedBackup() {
        RestaurarBackup tela = escolher();
        Telas.responder(BUTTON_POSITIVE);
        assertEquals(tela.getString(R.string.operacaoconcluida), Telas.mensagem());
        assertEquals("[antiga]", Telas.consultar("select empresa from catalogos").toString());
    }

    @Test
    public void noClosesTheScreenAndKeepsTheDatabase() {
        RestaurarBackup tela = escolher();
        Telas.responder(BUTTON_NEGATIVE);
        // Answering no finishes the restore screen without touching the database.
        assertTrue(tela.isFinishing());
        assertEquals("[nova]", Telas.consultar("select empresa from catalogos").toString());
    }

    @Test
    public void aFolderThatCannotBeListedShowsOnlyTheWayBack() {
        // File.list() gives null for a folder it may not read, and the same for a file, which
        // stands in for that folder here, where the tests may run as root.
        new FileChooser(Robolectric.setupActivity(RestaurarBackup.class), backup).show();
        AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
        // The back entry is the only item, since there is nothing to list.
        assertEquals("[<--]", Arrays.toString(shadowOf(lista).getItems()));
    }

    @Test
    public void aBackupGoneBeforeYesShowsTheError() {
        RestaurarBackup tela = escolher();
        // Removing the file after the confirmation appears but before yes makes the restore fail
        // while the database still holds "nova".
        assertTrue(backup.delete());
        Telas.responder(BUTTON_POSITIVE);
        assertEquals(tela.getString(R.string.errorestauracao), Telas.mensagem());
        assertEquals("[nova]", Telas.consultar("select empresa from catalogos").toString());
    }
}
