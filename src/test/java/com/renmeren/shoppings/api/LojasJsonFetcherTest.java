package com.renmeren.shoppings.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.models.lojas.Loja;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The store list read through the app's LojasJsonFetcher from the content stand-in (stubs/servers.sh). */
@RunWith(RobolectricTestRunner.class)
public class LojasJsonFetcherTest {

    private static List<String> names(List<Loja> lojas) {
        List<String> out = new ArrayList<>();
        for (Loja l : lojas) out.add(l.getNome());
        return out;
    }

    @Test
    public void readsTheStoresByInitialWithFoodAndServices() throws Exception {
        Constants.terminouLojas = false;
        MyApp.lojasJsonFetcher.getData();
        for (int i = 0; i < 200 && !Constants.terminouLojas; i++) Thread.sleep(100);

        assertTrue(Constants.terminouLojas);
        assertEquals("#,A,B,C,L", Constants.indexes);
        assertEquals("[7 Games]", names(Constants.alphaIndexer.get("#")).toString());
        assertTrue(names(Constants.todasAsLojas).containsAll(List.of("Arte & Moda", "Burger Prime", "Livraria Página")));
        assertTrue(names(Constants.todasDeGastronomia).containsAll(List.of("Burger Prime", "Cantina Nonna", "Café Grão")));
        assertTrue(!names(Constants.todasDeGastronomia).contains("Banco Exemplo"));
        assertTrue(names(Constants.todasDeServicos).containsAll(List.of("Banco Exemplo", "Lavanderia Express")));
    }
}
