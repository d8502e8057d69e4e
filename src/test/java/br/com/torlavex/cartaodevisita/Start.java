package br.com.torlavex.cartaodevisita;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric: launcher activity, splash, then what the catalog list shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ListaCatalogo lista = Telas.iniciar().get();
        System.out.println("Tela: " + lista.getClass().getSimpleName());
        for (String t : Telas.textos(lista.getWindow().getDecorView())) System.out.println("  " + t);
    }
}
