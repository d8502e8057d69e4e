package br.com.torlavex.cartaodevisita;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Lista simples que permite iterar sobre uma cópia dos itens */
class SnapshotList<L> {
    private List<L> items = new ArrayList<L>();

    /**
     * Iterates a copy, so the action may call add without breaking the loop; items added meanwhile
     * are not visited.
     */
    public void forEachCopy(Action<L> action) {
        // Itera sobre uma cópia dos itens
        Iterator<L> iterator = new ArrayList<L>(items).iterator();
        while (iterator.hasNext()) {
            action.accept(iterator.next());
        }
    }

    public void add(L item) {
        items.add(item);
    }

    // Interface funcional para executar uma ação em cada item da lista
    public interface Action<L> {
        void accept(L l);
    }
}
