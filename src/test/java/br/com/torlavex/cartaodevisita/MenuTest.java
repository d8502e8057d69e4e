/*
 * Robolectric tests of the Menu screen opened from the catalog list. Its vibrate checkbox mirrors
 * device row 1 and writes to it at once. Share sends the app's link through a chooser, and both
 * backup and share refuse to start without a network connection.
 */
package br.com.torlavex.cartaodevisita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Opens a new list and follows its menu button, so each call gives a fresh Menu that reads the
     * database again.
     */
    static Menu abrirMenu() {
        ListaCatalogo lista = Telas.iniciar().get();
        Telas.clicar(lista.getWindow().getDecorView(), R.id.btn_menu);
        return Telas.<Menu>seguir(lista).get();
    }

    @Test
    public void vibrateSettingIsShownToggledAndKeptForTheNextStart() {
        Telas.inserir("catalogos", "empresa", "x");
        // Seeds the setting on, so the box must come up checked.
        Telas.executar("update device set vibrar=1 where _id=1");
        Menu menu = abrirMenu();
        CheckBox vibrar = menu.findViewById(R.id.vibrar);
        assertTrue(vibrar.isChecked());

        vibrar.performClick();
        assertFalse(vibrar.isChecked());
        // The click is written at once, before the screen closes.
        assertEquals("[0]", Telas.consultar("select vibrar from device where _id=1").toString());
        assertFalse(((CheckBox) abrirMenu().findViewById(R.id.vibrar)).isChecked());

        CheckBox outra = abrirMenu().findViewById(R.id.vibrar);
        outra.performClick();
        // Turning the setting back on also lasts into a new Menu.
        assertTrue(((CheckBox) abrirMenu().findViewById(R.id.vibrar)).isChecked());
    }

    @Test
    public void shareStartsTheChooserWithTheAppsLink() {
        Menu menu = abrirMenu();
        Telas.clicar(menu.getWindow().getDecorView(), R.id.btn_share);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=br.com.torlavex.cartaodevisita"));
    }

    @Test
    public void backupAndShareNeedAConnection() {
        Menu menu = abrirMenu();
        // With no active network, each button shows the ativewifi alert and starts nothing.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int botao : new int[]{R.id.btn_backup, R.id.btn_share}) {
            Telas.clicar(menu.getWindow().getDecorView(), botao);
            assertEquals(menu.getString(R.string.ativewifi), Telas.mensagem());
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
    }
}
