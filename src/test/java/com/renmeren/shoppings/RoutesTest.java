package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RoutesTest {

    @Test
    public void buildsBackendAndWebsiteUrlsFromTheShoppingName() {
        Routes routes = new Routes();
        assertNull(routes.getLOJAS_LISTAR());

        routes.initializeRoutes("abc", "https://www.mall.example");

        assertEquals("https://api.backend.example/abc/lojas/listar", routes.getLOJAS_LISTAR());
        assertEquals("https://api.backend.example/abc/listas/visualizarRotaPorPontos2/",
                routes.getVISUALIZAR_ROTA_POR_PONTOS2());
        assertEquals("https://api.backend.example/downloads/estacionamentos.json", routes.getESTACIONAMENTOS());
        assertEquals("https://www.mall.example/eventos", routes.getEVENTOS_LISTAR());
        assertEquals("https://www.mall.example/news", routes.getNOVIDADES_LISTAR());
    }
}
