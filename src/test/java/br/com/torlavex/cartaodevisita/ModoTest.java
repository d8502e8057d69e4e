/*
 * Robolectric tests of ListaModo, opened from a catalog row. It lists that catalog's modo rows by
 * sequence, moves and deletes them, and stops at five rows. Its add button does not add a modo
 * row. Instead it opens NovoModo on the catalog's free text in complemento, which refuses blank
 * text and disables itself at fifty lines.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModoTest {

    static ActivityController<ListaModo> abrirModo() {
        return Telas.abrirDaLinha(R.id.modo);
    }

    @Test
    public void modoRowsAreListedInSequenceMovedAndDeleted() {
        long outro = CatalogoTest.catalogo("outro");
        long idcat = CatalogoTest.catalogo("loja");
        Telas.inserir("modo", "codigo", idcat, "nome", "Entrega");
        // Alheio belongs to the other catalog and must not appear in the list.
        Telas.inserir("modo", "codigo", outro, "nome", "Alheio");
        Telas.inserir("modo", "codigo", idcat, "nome", "Retirada");
        ListaModo modo = abrirModo().get();
        // The names come back joined, each followed by a semicolon, in sequence order.
        assertEquals("Entrega;Retirada;", ProdutosTest.nomes(modo));

        // Moving the second row up swaps the two rows.
        Telas.clicar(Telas.linha(modo, 1), R.id.sequencia);
        assertEquals("Retirada;Entrega;", ProdutosTest.nomes(modo));

        Telas.clicar(Telas.linha(modo, 0), R.id.deletar);
        assertEquals(modo.getString(R.string.confirmaexclusao), Telas.mensagem());
        Telas.responder(BUTTON_POSITIVE);
        assertEquals("Entrega;", ProdutosTest.nomes(modo));
        // Two rows remain in the table: the other catalog's row and Entrega.
        assertEquals(2, Telas.consultar("select _id from modo").size());
    }

    @Test
    public void addEditsTheCatalogsFreeText() {
        // A second catalog with its own text checks that saving writes only the opened catalog.
        Telas.inserir("catalogos", "empresa", "outro", "complemento", "nada");
        long idcat = CatalogoTest.catalogo("loja");
        ActivityController<ListaModo> modo = abrirModo();
        Telas.clicar(modo.get().getWindow().getDecorView(), R.id.Button1);
        NovoModo novo = Telas.<NovoModo>seguir(modo.get()).get();
        EditText texto = novo.findViewById(R.id.txt_nome);
        // A catalog whose complemento was never set opens as empty text.
        assertEquals("", texto.getText().toString());

        // Spaces and a newline count as blank, so the field shows an error and the screen stays
        // open.
        ProdutosTest.gravar(novo, " \n ");
        assertEquals(novo.getString(R.string.preenchimento), texto.getError().toString());
        assertFalse(novo.isFinishing());

        ProdutosTest.gravar(novo, "Atendemos\naos sabados");
        assertTrue(novo.isFinishing());
        assertEquals("[Atendemos\naos sabados]", Telas.consultar("select complemento from catalogos where _id=?", "" + idcat).toString());
        assertEquals("[nada]", Telas.consultar("select complemento from catalogos where _id<>?", "" + idcat).toString());

        Telas.voltar(modo);
        Telas.clicar(modo.get().getWindow().getDecorView(), R.id.Button1);
        novo = Telas.<NovoModo>seguir(modo.get()).get();
        // Reopening loads the saved text with its newlines kept.
        assertEquals("Atendemos\naos sabados", ((EditText) novo.findViewById(R.id.txt_nome)).getText().toString());
    }

    @Test
    public void textReachingFiftyLinesDisablesTheField() {
        CatalogoTest.catalogo("loja");
        ActivityController<ListaModo> modo = abrirModo();
        Telas.clicar(modo.get().getWindow().getDecorView(), R.id.Button1);
        NovoModo novo = Telas.<NovoModo>seguir(modo.get()).get();
        EditText texto = novo.findViewById(R.id.txt_nome);
        StringBuilder s = new StringBuilder("linha");
        // The first line and 47 more make 48 lines.
        for (int i = 0; i < 47; i++) s.append("\nlinha");
        // 48 short lines plus one of 40 characters, which wraps into two
        texto.setText(s + "\naaaaaaaaa bbbbbbbbb ccccccccc ddddddddd");
        // The wrapped line brings the count to 50, which disables the field and raises the alert.
        assertFalse(texto.isEnabled());
        assertEquals("Max. 50 linhas", Telas.mensagem());
    }


    @Test
    public void theSixthModoRowIsRefusedWithAnAlert() {
        long idcat = CatalogoTest.catalogo("loja");
        // Five rows already fill the catalog's limit.
        for (int i = 0; i < 5; i++) Telas.inserir("modo", "codigo", idcat, "nome", "m" + i);
        ListaModo modo = abrirModo().get();
        Telas.clicar(modo.getWindow().getDecorView(), R.id.Button1);
        // No screen opens for a sixth row; the alert shows instead.
        assertNull(shadowOf(modo).getNextStartedActivity());
        assertEquals("Máximo de 5 linhas", Telas.mensagem());
    }
}
