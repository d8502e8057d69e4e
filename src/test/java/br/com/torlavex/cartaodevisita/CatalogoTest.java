/*
 * Robolectric tests of the catalog list that opens the app, and of the screens it leads to. The
 * list shows the ten newest catalogs with their six fields and asks once for camera and storage
 * permissions. It lets a catalog be added, edited, or deleted together with its images after a
 * confirmation. Other test classes use catalogo to seed a row.
 */
package br.com.torlavex.cartaodevisita;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

    /**
     * Field ids in the order that the first six texts of a list row appear, and the order in which
     * the new and edit screens are filled.
     */
    static final int[] CAMPOS = {R.id.txt_empresa, R.id.txt_nome, R.id.txt_profissao, R.id.txt_fone1, R.id.txt_email, R.id.txt_endereco};

    static long catalogo(String empresa) {
        return Telas.inserir("catalogos", "empresa", empresa, "nome", "Ana " + empresa, "profissao", "Arquiteta",
                "fone1", "11 5555-0000", "email", "ana@" + empresa + ".com", "endereco", "Rua A, 1");
    }

    @Test
    public void listShowsTheTenNewestCatalogsWithFieldsAndPlaceholderPhoto() {
        // Eleven rows are listed newest first and capped at ten: row 0 is c11, row 9 is c2, and c1
        // is not shown.
        for (int i = 1; i <= 11; i++) catalogo("c" + i);
        ListaCatalogo lista = Telas.iniciar().get();
        assertEquals(10, Telas.linhas(lista));
        assertEquals(Arrays.asList("c11", "Ana c11", "Arquiteta", "11 5555-0000", "ana@c11.com", "Rua A, 1"),
                Telas.textos(Telas.linha(lista, 0)).subList(0, 6));
        assertEquals("c2", Telas.textos(Telas.linha(lista, 9)).get(0));
        ImageView foto = Telas.linha(lista, 0).findViewById(R.id.imageFoto);
        // With no imgcat row, the photo is a placeholder 96 pixels wide.
        assertEquals(96, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void asksForCameraAndStorageAndAnswersTheGrant() {
        ListaCatalogo lista = Telas.iniciar().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(lista).getLastRequestedPermission();
        // Both permissions come in one request with code 1.
        assertEquals(1, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, pedido.requestedPermissions);

        lista.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(lista.getString(R.string.permissoesconcedidas), ShadowToast.getTextOfLatestToast());
        // When every permission is granted there is only a toast and no alert.
        assertNull(Telas.mensagem());

        // A single denial among the results is enough to show the permission alert.
        lista.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(lista.getString(R.string.permissao), Telas.mensagem());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(Telas.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions already held mean no request is made at all.
        assertNull(shadowOf(Telas.iniciar().get()).getLastRequestedPermission());
    }

    @Test
    public void newCatalogIsSavedAndListedOnReturn() {
        ActivityController<ListaCatalogo> lista = Telas.iniciar();
        Telas.clicar(lista.get().getWindow().getDecorView(), R.id.btn_novo);
        NovoCatalogo novo = Telas.<NovoCatalogo>seguir(lista.get()).get();
        String[] valores = {"Torlavex", "Bia", "Designer", "11 4444-1111", "bia@t.com", "Av. B, 2"};
        for (int i = 0; i < 6; i++) ((EditText) novo.findViewById(CAMPOS[i])).setText(valores[i]);
        Telas.clicar(novo.getWindow().getDecorView(), R.id.btn_gravar);
        // Saving closes the form at once, and the list picks up the new row only when it resumes.
        assertTrue(novo.isFinishing());

        Telas.voltar(lista);
        assertEquals(1, Telas.linhas(lista.get()));
        assertEquals(Arrays.asList(valores), Telas.textos(Telas.linha(lista.get(), 0)).subList(0, 6));
    }

    @Test
    public void editLoadsTheRowAndSavesOnlyIt() {
        catalogo("outra");
        long id = catalogo("velha");
        ActivityController<ListaCatalogo> lista = Telas.iniciar();
        Telas.clicar(Telas.linha(lista.get(), 0), R.id.editar);
        EditCat edit = Telas.<EditCat>seguir(lista.get()).get();
        assertEquals("ana@velha.com", ((EditText) edit.findViewById(R.id.txt_email)).getText().toString());
        ((EditText) edit.findViewById(R.id.txt_empresa)).setText("nova");
        Telas.clicar(edit.getWindow().getDecorView(), R.id.btn_gravar);

        // union all reads both columns of the edited row in one query: empresa has changed and
        // nome is kept.
        assertEquals("[nova, Ana velha]", Telas.consultar("select empresa from catalogos where _id=? union all select nome from catalogos where _id=?", "" + id, "" + id).toString());
        // The other catalog is left untouched by the edit.
        assertEquals("[outra]", Telas.consultar("select empresa from catalogos where _id<>?", "" + id).toString());
        Telas.voltar(lista);
        assertEquals("nova", Telas.textos(Telas.linha(lista.get(), 0)).get(0));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheCatalogWithItsImages() {
        long outro = catalogo("fica");
        long id = catalogo("sai");
        Telas.inserir("imgcat", "idcat", id, "tipo", "I");
        Telas.inserir("imgcat", "idcat", outro, "tipo", "I");
        ListaCatalogo lista = Telas.iniciar().get();

        // Row 0 is sai, the newest catalog.
        Telas.clicar(Telas.linha(lista, 0), R.id.deletar);
        assertEquals(lista.getString(R.string.confirmaexclusao), Telas.mensagem());
        // Declining keeps both rows.
        Telas.responder(BUTTON_NEGATIVE);
        assertEquals(2, Telas.linhas(lista));

        Telas.clicar(Telas.linha(lista, 0), R.id.deletar);
        Telas.responder(BUTTON_POSITIVE);
        assertEquals(1, Telas.linhas(lista));
        assertEquals("[fica]", Telas.consultar("select empresa from catalogos").toString());
        // Only the kept catalog's image remains, because sai's imgcat row was deleted with it.
        assertEquals("[" + outro + "]", Telas.consultar("select idcat from imgcat").toString());
    }
}
