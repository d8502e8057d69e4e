/*
 * Robolectric tests of ListaCartao, opened from a catalog row. Generating writes twelve PNG cards
 * into imgcat for that catalog, and a second run replaces them rather than adding more. A card can
 * be deleted after confirming and sent as a JPEG file, but sending needs a network connection.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CartaoTest {

    /**
     * Opens the cards screen from the gerar button of a catalog row.
     */
    static ListaCartao abrirCartoes() {
        return Telas.<ListaCartao>abrirDaLinha(R.id.gerar).get();
    }

    static void gerar(ListaCartao tela) throws InterruptedException {
        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_gerar);
        Telas.aguardarProgresso();
    }

    @Test
    public void generatesTwelveCardsAndASecondRunReplacesThem() throws InterruptedException {
        long outro = CatalogoTest.catalogo("outro");
        // loja, inserted last, is the catalog the cards are made for; the other catalog checks
        // that generation leaves its rows alone.
        long idcat = CatalogoTest.catalogo("loja");
        // An imported image of loja and a card of the other catalog must both survive generation.
        Telas.inserir("imgcat", "idcat", idcat, "tipo", "I", "imagem", GaleriaTest.jpeg(50, 80));
        Telas.inserir("imgcat", "idcat", outro, "tipo", "C");
        ListaCartao tela = abrirCartoes();
        gerar(tela);
        assertEquals(12, Telas.linhas(tela));
        // Counts loja's cards whose blob starts with the four-byte PNG signature.
        String cartoes = "select count(*) from imgcat where tipo='C' and idcat=" + idcat + " and hex(substr(imagem, 1, 4)) = '89504E47'";
        assertEquals("[12]", Telas.consultar(cartoes).toString());

        gerar(tela);
        assertEquals(12, Telas.linhas(tela));
        assertEquals("[12]", Telas.consultar(cartoes).toString());
        // Both rows inserted before generation are still present after two runs.
        assertEquals("[I, C]", Telas.consultar("select tipo from imgcat where tipo='I' or idcat=" + outro).toString());
    }

    @Test
    public void aCardIsDeletedAfterConfirmingAndSentAsJpeg() throws InterruptedException {
        CatalogoTest.catalogo("loja");
        ListaCartao tela = abrirCartoes();
        gerar(tela);
        Telas.clicar(Telas.linha(tela, 0), R.id.deletar);
        assertEquals(tela.getString(R.string.confirmaexclusao), Telas.mensagem());
        Telas.responder(BUTTON_POSITIVE);
        assertEquals(11, Telas.linhas(tela));

        Telas.clicar(Telas.linha(tela, 0), R.id.enviar);
        Intent chooser = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stored PNG card is written to cartao/cartao.jpg and offered as image/jpeg.
        assertEquals("image/jpeg", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.torlavex.cartaodevisita.fileprovider", uri.getAuthority());
        File cartao = new File(Environment.getExternalStorageDirectory(), "cartao/cartao.jpg");
        assertTrue(cartao.length() > 0);
        assertTrue(uri.getPath().endsWith("cartao.jpg"));
    }

    @Test
    public void sendWithoutAConnectionShowsTheAlertAndBackCloses() throws InterruptedException {
        CatalogoTest.catalogo("loja");
        ListaCartao tela = abrirCartoes();
        gerar(tela);
        // No active network makes the device look offline to the screen.
        shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Telas.clicar(Telas.linha(tela, 0), R.id.enviar);
        assertEquals(tela.getString(R.string.ativewifi), Telas.mensagem());
        assertEquals(null, shadowOf(tela).getNextStartedActivity());

        tela.onBackPressed();
        assertTrue(tela.isFinishing());
    }
}
