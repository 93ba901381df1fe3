/*
 * Drives the indoor map screen under Robolectric, where a WebView shadow acts as the map page. The
 * shadow records in static fields the floor loaded, that floor's units and the route's start and
 * end. It answers each App.* call through the fragment's "android" interface, so the fragment goes
 * on as it would with the real page. The tests reach MapActivity from the drawer or from a store's
 * detail, then wait on those fields and on the route widgets and check each step shown. The static
 * fields are reset before every test, since they outlive the shadow instance.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.renmeren.shoppings.fragment.RouteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The indoor map: MapActivity hosting RouteFragment and its page, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.MapPage.class)
public class MapTest {

    /**
     * The map page, assets/mapa/index.html, in a WebView under Robolectric, which runs no script: it
     * loads as a WebView does (onPageFinished) and answers the fragment's App.* calls as the page's
     * script does, through the fragment's "android" bridge, keeping what the page shows.
     */
    @Implements(WebView.class)
    public static class MapPage extends ShadowWebView {
        /**
         * Matches a javascript: URL calling App.name(args). Group 1 is the function name; group 2
         * is the raw argument text, read greedily up to the last closing parenthesis.
         */
        private static final Pattern CALL = Pattern.compile("javascript:App\\.(\\w+)\\((.*)\\)");
        /**
         * Each match is one argument: a quoted string (group 1, quotes dropped) or a bare true or
         * false (group 2). Other bare tokens such as numbers are skipped, so positions in args
         * count only these; e.g. "'1', 'x', false" gives [1, x, false].
         */
        private static final Pattern ARG = Pattern.compile("['\"]([^'\"]*)['\"]|(true|false)");
        /**
         * The page's state: the floor last loaded, and the route's start and end units, with
         * destino null when the route does not end on this floor. These are static so the tests
         * can read them without holding the shadow instance.
         */
        static String floor, origem, destino;
        /**
         * Unit code to name for the current floor, kept in sorted code order and emptied whenever
         * a floor loads.
         */
        static final Map<String, String> units = new TreeMap<>();

        @RealObject
        private WebView web;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The base shadow records the URL first, so the last loaded URL stays readable for
            // calls as well as pages.
            super.loadUrl(url);
            // A file URL is the page itself. onPageFinished is posted to the main looper rather
            // than called here, so the fragment sees it after loadUrl returns, as with a real
            // WebView.
            if (url.startsWith("file:")) {
                new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(web, url));
                return;
            }
            Matcher call = CALL.matcher(url);
            // Any other URL, or a call not written as App.name(...), is ignored.
            if (!call.matches()) return;
            List<String> args = new ArrayList<>();
            for (Matcher arg = ARG.matcher(call.group(2)); arg.find(); )
                args.add(arg.group(1) != null ? arg.group(1) : arg.group(2));
            // Every call is answered through the bridge the fragment added under the name
            // "android".
            RouteFragment.IJavascriptHandler android = (RouteFragment.IJavascriptHandler) getJavascriptInterface("android");
            switch (call.group(1)) {
                case "carregarImagemPiso":
                    try {
                        // A floor counts as existing only if its image asset opens; e.g. args [1]
                        // opens mapa/piso1.png. A missing asset reports error and leaves floor and
                        // units unchanged.
                        RuntimeEnvironment.getApplication().getAssets().open("mapa/piso" + args.get(0) + ".png").close();
                    } catch (IOException e) {
                        android.error();
                        return;
                    }
                    floor = args.get(0);
                    // Units belong to one floor: they are cleared before carregarNomes asks the
                    // fragment to send this floor's names back through atualizarDados.
                    units.clear();
                    android.carregarNomes();
                    break;
                case "atualizarDados":
                    // Args are (code, name). The code is trimmed and the name kept as sent; a
                    // repeated code replaces its name.
                    units.put(args.get(0).trim(), args.get(1));
                    android.nomeDisponivel();
                    break;
                case "buscarLuck":
                    // The route must start at a unit of the loaded floor; otherwise error is
                    // reported and origem and destino stay as they were.
                    if (!units.containsKey(args.get(0))) {
                        android.error();
                        return;
                    }
                    origem = args.get(0);
                    // Args are (start, end, flag). The end is kept only when the flag is "false"
                    // and the end is a unit here; otherwise destino is null, as when the route
                    // leaves the floor by escalator.
                    destino = args.get(2).equals("false") && units.containsKey(args.get(1)) ? args.get(1) : null;
                    android.avaliable();
                    break;
                default:
            }
        }
    }

    @Before
    public void blankPage() {
        // Without this reset, the static state would carry the previous test's floor and route
        // into the next test.
        MapPage.floor = MapPage.origem = MapPage.destino = null;
        MapPage.units.clear();
    }

    /**
     * Waits until MapActivity has added RouteFragment under its tag, then returns it.
     */
    static RouteFragment route(MapActivity map) {
        AppRun.waitFor("the map", () -> map.getSupportFragmentManager().findFragmentByTag(RouteFragment.TAG) != null);
        return (RouteFragment) map.getSupportFragmentManager().findFragmentByTag(RouteFragment.TAG);
    }

    @Test
    public void mapFromTheDrawerShowsEachFloorWithItsStores() {
        Constants.todasAsLojas.clear(); // the map then loads them itself (LojasAsyncTask, finishLoading)
        MainActivity main = AppRun.main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mapa_lateral, 0);
        MapActivity map = AppRun.open(main, MapActivity.class);
        RouteFragment route = route(map);
        Button next = route.getView().findViewById(R.id.proximoButton);
        Map<String, String> terreo = Map.of("T-001", "Banco Exemplo", "T-010", "Cantina Nonna", "T-012", "Café Grão");
        // The ground floor loads with no route, so origem stays null because buscarLuck was never
        // called.
        AppRun.waitFor("the ground floor and its stores", () -> "0".equals(MapPage.floor) && MapPage.units.equals(terreo) && next.isEnabled());
        assertNull(MapPage.origem);

        LinearLayout floors = route.getView().findViewById(R.id.buttonLayout);
        // There is one button per floor; clicking the second one loads floor 1.
        assertEquals(3, floors.getChildCount());
        floors.getChildAt(1).performClick();
        Map<String, String> l1 = Map.of("L1-101", "Arte & Moda", "L1-102", "Bella Calçados", "L1-130", "Livraria Página");
        AppRun.waitFor("floor L1 and its stores", () -> "1".equals(MapPage.floor) && MapPage.units.equals(l1));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void storeOnAnotherFloorIsReachedStepByStepFromWhereTheUserIs() {
        MainActivity main = AppRun.main();
        main.findViewById(R.id.bottom_navigation_stores).performClick();
        StoresTest.tapRow(StoresTest.list(main), "7 Games");
        StoreDetailActivity detail = AppRun.open(main, StoreDetailActivity.class);
        StoresTest.tapLink(detail.findViewById(R.id.txt_data), "Ver no Mapa");
        MapActivity map = AppRun.open(detail, MapActivity.class);

        // "where are you?": the store list in choosing mode
        MapActivity chooser = AppRun.open(map, MapActivity.class);
        // The chooser is a second MapActivity that shows the store list fragment tagged "LOJAS".
        ListView stores = chooser.getSupportFragmentManager().findFragmentByTag("LOJAS").getView().findViewById(R.id.listView);
        AppRun.waitFor("the stores", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
        StoresTest.tapRow(stores, "Café Grão");
        // The chooser's result code and intent are delivered to the map by hand, as the answer to
        // its request.
        shadowOf(map).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        RouteFragment route = route(map);
        TextView step = route.getView().findViewById(R.id.direction_text);
        ImageView arrow = route.getView().findViewById(R.id.direction_image);
        Button next = route.getView().findViewById(R.id.proximoButton);
        AppRun.waitFor("the route's first step", () -> step.getText().length() > 0 && next.isEnabled());
        assertEquals("0", MapPage.floor);
        // The chosen store's unit is the start. The destination is on another floor, so destino is
        // null.
        assertEquals("T-012", MapPage.origem);
        assertNull(MapPage.destino);
        assertEquals("SAIA E SIGA EM FRENTE ", step.getText().toString());
        next.performClick();
        assertTrue(step.getText().toString().startsWith("PEGUE A ESCADA ROLANTE PARA O PISO SUPERIOR: Piso L1"));
        assertEquals(R.drawable.sobe_card, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // each floor's steps come when the user gets there, from the unit the escalator arrives at
        next.performClick();
        // Reaching floor 1 loads it again, so the test waits for the page's answers before reading
        // the new start.
        AppRun.waitFor("floor L1", () -> next.isEnabled());
        assertEquals("1", MapPage.floor);
        assertEquals("L1-130", MapPage.origem);
        assertEquals("SAIA E SIGA EM FRENTE ", step.getText().toString());
        next.performClick();
        assertTrue(step.getText().toString().startsWith("PEGUE A ESCADA ROLANTE PARA O PISO SUPERIOR: Piso L2"));
        next.performClick();
        AppRun.waitFor("floor L2", () -> next.isEnabled());
        assertEquals("2", MapPage.floor);
        assertEquals("L2-201", MapPage.origem);
        // Only on the last floor does the route get an end unit.
        assertEquals("L2-230", MapPage.destino);
        assertEquals("SAIA E SIGA EM FRENTE ", step.getText().toString());
        next.performClick();
        assertEquals("SIGA EM FRENTE POR 22 METROS ", step.getText().toString());
        next.performClick();
        assertEquals("VIRE À DIREITA E CHEGUE A 7 Games", step.getText().toString());
        assertEquals(R.drawable.direita_card, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }
}
