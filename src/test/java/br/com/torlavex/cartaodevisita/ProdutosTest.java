/*
 * Tests the product list screen that the first catalog row opens, driving it the way a user does
 * through the Telas helpers. Products are added, renamed, reordered and deleted, blank names are
 * refused, and adding a sixteenth product is refused with an alert. abrirProdutos starts the whole
 * app and opens the screen. adicionar opens the add screen, saves a name and brings the list back
 * to the front. nomes reads the list back as one string, so each step can be checked by comparing
 * text.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProdutosTest {

    static ActivityController<ListaIngredientes> abrirProdutos(long idcat) {
        ActivityController<ListaIngredientes> produtos = Telas.abrirDaLinha(R.id.produtos);
        // The -1 default makes the check fail when the screen was opened without a catalog id,
        // since a catalog id is compared against it.
        assertEquals(idcat, produtos.get().getIntent().getIntExtra("idcat", -1));
        return produtos;
    }

    static void gravar(Activity tela, String texto) {
        ((EditText) tela.findViewById(R.id.txt_nome)).setText(texto);
        Telas.clicar(tela.getWindow().getDecorView(), R.id.btn_gravar);
    }

    static void adicionar(ActivityController<ListaIngredientes> produtos, String nome) {
        Telas.clicar(produtos.get().getWindow().getDecorView(), R.id.Button1);
        // seguir opens the activity that Button1 started, and gravar saves the name there. voltar
        // then reruns the list's onStart, which must happen before the list is read again.
        gravar(Telas.seguir(produtos.get()).get(), nome);
        Telas.voltar(produtos);
    }

    static String nomes(Activity tela) {
        StringBuilder s = new StringBuilder();
        // Takes the first text of each table row and ends each with a semicolon, so rows Cafe and
        // Bolo give "Cafe;Bolo;" and an empty table gives "".
        for (int i = 0; i < Telas.linhas(tela); i++) s.append(Telas.textos(Telas.linha(tela, i)).get(0)).append(';');
        return s.toString();
    }

    @Test
    public void productsAreAddedRenamedMovedAndDeleted() {
        long idcat = CatalogoTest.catalogo("loja");
        ActivityController<ListaIngredientes> produtos = abrirProdutos(idcat);
        adicionar(produtos, "Cafe");
        adicionar(produtos, "Bolo");
        assertEquals("Cafe;Bolo;", nomes(produtos.get()));
        // Both products carry the catalog id in codigo, compared as text because consultar returns
        // strings.
        assertEquals(Arrays.asList("" + idcat, "" + idcat), Telas.consultar("select codigo from produtos"));

        Telas.clicar(Telas.linha(produtos.get(), 0), R.id.editar);
        EditIngr edit = Telas.<EditIngr>seguir(produtos.get()).get();
        assertEquals("Cafe", ((EditText) edit.findViewById(R.id.txt_nome)).getText().toString());
        gravar(edit, "Cha");
        Telas.voltar(produtos);
        assertEquals("Cha;Bolo;", nomes(produtos.get()));

        // Tapping sequencia on row 1 (Bolo) moves it above Cha. Tapping it again on the new top
        // row leaves the order as it is.
        Telas.clicar(Telas.linha(produtos.get(), 1), R.id.sequencia);
        assertEquals("Bolo;Cha;", nomes(produtos.get()));
        Telas.clicar(Telas.linha(produtos.get(), 0), R.id.sequencia);
        assertEquals("Bolo;Cha;", nomes(produtos.get()));

        // Deleting asks first with the deletar message, and only the positive answer removes the
        // row.
        Telas.clicar(Telas.linha(produtos.get(), 0), R.id.deletar);
        assertEquals(produtos.get().getString(R.string.deletar), Telas.mensagem());
        Telas.responder(BUTTON_POSITIVE);
        assertEquals("Cha;", nomes(produtos.get()));
    }

    @Test
    public void blankNamesAreRefusedWhenAddingAndRenaming() {
        long idcat = CatalogoTest.catalogo("loja");
        // The product is inserted straight into the database, and its id is kept to prove later
        // that a refused rename leaves the same row in place.
        long id = Telas.inserir("produtos", "codigo", idcat, "nome", "Pao");
        ActivityController<ListaIngredientes> produtos = abrirProdutos(idcat);
        Telas.clicar(produtos.get().getWindow().getDecorView(), R.id.Button1);
        NovoProduto novo = Telas.<NovoProduto>seguir(produtos.get()).get();
        // A name of only spaces counts as blank: the field shows the preenchimento error and the
        // screen stays open.
        gravar(novo, "   ");
        assertEquals(novo.getString(R.string.preenchimento), ((EditText) novo.findViewById(R.id.txt_nome)).getError().toString());
        assertFalse(novo.isFinishing());

        Telas.clicar(Telas.linha(produtos.get(), 0), R.id.editar);
        EditIngr edit = Telas.<EditIngr>seguir(produtos.get()).get();
        gravar(edit, "");
        assertFalse(edit.isFinishing());
        assertEquals("[Pao]", Telas.consultar("select nome from produtos").toString());
        assertEquals("[" + id + "]", Telas.consultar("select _id from produtos").toString());
    }

    @Test
    public void theSixteenthProductIsRefusedWithAnAlert() {
        long idcat = CatalogoTest.catalogo("loja");
        // Fifteen rows are inserted directly, filling the list to its limit, so the Button1 tap
        // below starts no activity and shows the alert instead.
        for (int i = 0; i < 15; i++) Telas.inserir("produtos", "codigo", idcat, "nome", "p" + i);
        ActivityController<ListaIngredientes> produtos = abrirProdutos(idcat);
        assertEquals(15, Telas.linhas(produtos.get()));
        Telas.clicar(produtos.get().getWindow().getDecorView(), R.id.Button1);
        assertNull(shadowOf(produtos.get()).getNextStartedActivity());
        assertEquals("Máximo de 15 linhas", Telas.mensagem());
    }
}
