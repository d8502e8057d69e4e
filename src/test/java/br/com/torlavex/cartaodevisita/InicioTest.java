/*
 * Robolectric test of the app start: the splash records the screen size in device row 1, then
 * opens the catalog list.
 */
package br.com.torlavex.cartaodevisita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void splashMeasuresTheScreenAndOpensTheListShowingACatalog() {
        Telas.inserir("catalogos", "empresa", "Torlavex", "nome", "Ana");
        ListaCatalogo lista = Telas.iniciar().get();
        assertTrue(Telas.textos(Telas.linha(lista, 0)).contains("Torlavex"));
        List<String> size = Telas.consultar("select largura || 'x' || altura from device where _id=1");
        // 272 x 351 is the size the splash measured on the test display, stored as largura and
        // altura.
        assertEquals("[272x351]", size.toString());
    }
}
