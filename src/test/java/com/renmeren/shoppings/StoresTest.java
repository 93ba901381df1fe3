/*
 * Checks the store, food and service lists in content_main and a store's detail screen. Each test
 * opens a screen from the bottom bar or the drawer. list() then waits for the asynchronously
 * loaded adapter, and rows() turns it into the texts shown, letter headers included, so whole
 * lists are compared at once. Filtering goes through the SearchView and the category spinner via
 * selectCategory; taps go through tapRow, tapLink or raw touch events. A last test calls
 * LojaFetchForUser directly while offline and reads the result from Constants.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.renmeren.shoppings.fragment.FoodFragment;
import com.renmeren.shoppings.fragment.ServiceFragment;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.parser.LojaFetchForUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The store, food and service lists and a store's detail, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /** The rows the list shows: a letter header or a store's name. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh by the adapter, with no recycled view, so what is read is
            // exactly what that position shows.
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.store_item_title);
            // Header rows have no store_item_title, so their letter is read from comprarText; a
            // row with neither view throws.
            out.add((title != null ? title : (TextView) row.findViewById(R.id.comprarText)).getText().toString());
        }
        return out;
    }

    /** The list in content_main once the stores have come. */
    static ListView list(MainActivity main) {
        // Idling commits the pending fragment transaction before content_main is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        ListView list = screen.getView().findViewById(R.id.listView);
        // The stores arrive asynchronously; an adapter that is set but empty still counts as not
        // ready.
        AppRun.waitFor("the stores", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the row showing {@code name}. */
    static void tapRow(ListView list, String name) {
        // A name that is not shown gives -1, and getView then fails.
        int i = rows(list).indexOf(name);
        // The click goes to the row view's own listener, not to the ListView's item click.
        list.getAdapter().getView(i, null, list).performClick();
    }

    static void selectCategory(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (((Categoria) spinner.getAdapter().getItem(i)).getNome().equals(name)) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int width(ImageView view) {
        // Gives 0 when there is no drawable or it is not a BitmapDrawable, so the wait below only
        // passes once real bitmaps of the expected widths are in place.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Taps the link shown as {@code text} in the text view. */
    static void tapLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        int at = spanned.toString().indexOf(text);
        // A URLSpan must cover the first character of the text, or the test fails with the text as
        // its message.
        assertTrue(text, at >= 0 && spanned.getSpans(at, at, URLSpan.class).length > 0);
        // where the layout reads a tap as the link's text (Robolectric's text measuring does not
        // always put it under the link's first letter)
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at), x = 0;
        // Walks x from the left edge until the layout maps it to an offset inside the link; for a
        // link at offset 40 with 11 characters, that is the first x giving 40 to 50. If no x
        // matches, x stops at the view's width.
        for (int off; x < view.getWidth() && ((off = layout.getOffsetForHorizontal(line, x)) < at || off >= at + text.length()); x++) {
        }
        // Layout positions are relative to the text area, so the left padding is added to get view
        // coordinates.
        x += view.getTotalPaddingLeft();
        // One pixel below the line's top keeps the touch inside that line.
        float y = view.getTotalPaddingTop() + layout.getLineTop(line) + 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, form a tap on the text view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void storesListFiltersByNameAndCategoryAndJumpsByLetter() {
        MainActivity main = AppRun.main();
        main.findViewById(R.id.bottom_navigation_stores).performClick();
        ListView list = list(main);
        // The "#" header holds names that start with a digit; the other headers follow the first
        // letters of the names.
        assertEquals(List.of("#", "7 Games", "A", "Arte & Moda", "B", "Banco Exemplo", "Bella Calçados", "Burger Prime",
                "C", "Café Grão", "Cantina Nonna", "L", "Lavanderia Express", "Livraria Página"), rows(list));

        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        SearchView search = screen.findViewById(R.id.lojaList_searchView);
        // "PAGINA" finds "Livraria Página", so the search ignores case and accents.
        search.setQuery("PAGINA", false);
        assertEquals(List.of("L", "Livraria Página"), rows(list));
        // The query is cleared so the category filter below starts from the full list.
        search.setQuery("", false);

        selectCategory(screen.findViewById(R.id.spinner), "Calçados");
        assertEquals(List.of("B", "Bella Calçados"), rows(list));
        // "CATEGORIAS" brings the whole list back: 9 stores plus 5 headers make 14 rows.
        selectCategory(screen.findViewById(R.id.spinner), "CATEGORIAS");
        assertEquals(14, rows(list).size());

        // the letter strip on the right edge (27 letters, "#" first, drawn over the list's height):
        // touching "C" brings its header to the top
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // One letter cell is the inner height divided by the 27 letters.
        int letter = (list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / 27;
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the right edge hits the strip; y = 3.5 cells is the middle of the
        // fourth cell (# , A, B, C), e.g. 70 with 20-pixel cells, inside C's range of 60 to 80.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, letter * 3.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows(list).indexOf("C"), list.getFirstVisiblePosition());
    }

    @Test
    public void storesListOfflineOffersToTryAgain() {
        MainActivity main = AppRun.main();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.bottom_navigation_stores).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        View tryAgain = screen.findViewById(R.id.tentarNovamenteBotao);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tryAgain.performClick();
        // list() waits again, since the retry loads the stores asynchronously.
        assertTrue(rows(list(main)).contains("Arte & Moda"));
    }

    @Test
    public void offlineWithNoSavedListTheStoresComeFromTheBundledOne() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Emptying the cached stores means any result must come from the fetch under test.
        Constants.todasAsLojas.clear();
        // A one-element array lets the anonymous callback set a flag the test can read.
        boolean[] done = {false};
        LojaFetchForUser.getData(RuntimeEnvironment.getApplication(), new LojaFetchForUser.StoreFetchForKuporamaUser() {
            public void onFinishedObtainingData() {
                done[0] = true;
            }

            public void errorFetchingStores() {
            }
        });
        // The flag is checked straight after getData returns, with no wait, so offline the
        // callback has to run before getData returns.
        assertTrue(done[0]);
        // The index letters, joined by commas, match the headers the stores list shows.
        assertEquals("#,A,B,C,L", Constants.indexes);
        List<String> names = new ArrayList<>();
        for (Loja loja : Constants.todasAsLojas) names.add(loja.getNome());
        assertEquals(List.of("7 Games", "Arte & Moda", "Banco Exemplo", "Bella Calçados", "Burger Prime", "Café Grão",
                "Cantina Nonna", "Lavanderia Express", "Livraria Página"), names);
    }

    @Test
    public void foodListFiltersByCategory() {
        MainActivity main = AppRun.main();
        main.findViewById(R.id.bottom_navigation_gastronomia).performClick();
        ListView list = list(main);
        assertEquals(FoodFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass());
        // The food screen lists only the restaurant and café entries, still grouped under letter
        // headers.
        assertEquals(List.of("B", "Burger Prime", "C", "Café Grão", "Cantina Nonna"), rows(list));

        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        // "Restaurante" narrows the food list to Cantina Nonna.
        selectCategory(screen.findViewById(R.id.spinner), "Restaurante");
        assertEquals(List.of("C", "Cantina Nonna"), rows(list));
    }

    @Test
    public void servicesListFromTheDrawer() {
        MainActivity main = AppRun.main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.servicos_lateral, 0);
        ListView list = list(main);
        assertEquals(ServiceFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass());
        assertEquals(List.of("B", "Banco Exemplo", "L", "Lavanderia Express"), rows(list));

        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        ((SearchView) screen.findViewById(R.id.lojaList_searchView)).setQuery("lava", false);
        assertEquals(List.of("L", "Lavanderia Express"), rows(list));
    }

    @Test
    public void storeDetailShowsTheStoreAndOpensSiteMenuAndMap() {
        MainActivity main = AppRun.main();
        main.findViewById(R.id.bottom_navigation_stores).performClick();
        tapRow(list(main), "Burger Prime");
        // The tap on the row must start StoreDetailActivity, which AppRun.open returns.
        StoreDetailActivity detail = AppRun.open(main, StoreDetailActivity.class);

        TextView data = detail.findViewById(R.id.txt_data);
        String text = data.getText().toString();
        // Name and phone share the one txt_data view, which also holds the site, menu and map
        // links.
        assertTrue(text, text.contains("Burger Prime") && text.contains("(81) 3000-0103"));
        ImageView logo = detail.findViewById(R.id.logomarca), banner = detail.findViewById(R.id.new_capa_bg);
        // the stand-in's logo is 200x200 and the banner 640x300, the placeholders 160x90
        AppRun.waitFor("the logo and banner", () -> width(logo) == 200 && width(banner) == 640);

        tapLink(data, "https://burgerprime.example");
        Intent site = AppRun.started(detail);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://burgerprime.example", site.getDataString());
        // The Custom Tabs session extra shows the site is opened as a custom tab, not a plain
        // browser intent.
        assertTrue(site.hasExtra("android.support.customtabs.extra.SESSION"));

        // the menu is a link to its PDF, opened the same way
        Spanned links = (Spanned) data.getText();
        int menu = text.indexOf("Ver Cardápio");
        // The menu link is only checked, not tapped: the span at the start of "Ver Cardápio" must
        // point to the store's PDF.
        assertEquals("https://api.backend.example/downloads/cardapios/103.pdf", links.getSpans(menu, menu, URLSpan.class)[0].getURL());

        tapLink(data, "Ver no Mapa");
        Intent map = AppRun.started(detail);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the whole store as the serializable "loja" extra.
        assertEquals("Burger Prime", ((Loja) map.getSerializableExtra("loja")).getNome());
    }
}
