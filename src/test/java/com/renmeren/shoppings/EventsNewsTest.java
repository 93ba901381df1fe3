/*
 * Robolectric tests for the events list and detail, the news list, detail and gallery parsing, and
 * the information and about screens, all opened from the drawer of AppRun.main. They reuse the
 * static helpers from EntertainmentTest for drawer taps, fragment lookup, text reads, skipping to
 * the next intent with a given action, and new users. The local list helper polls until a
 * RecyclerView has bound enough children. The gallery test builds a Novidade from hand-made JSON,
 * with no screen involved.
 */
package com.renmeren.shoppings;

import static com.renmeren.shoppings.EntertainmentTest.drawer;
import static com.renmeren.shoppings.EntertainmentTest.fragment;
import static com.renmeren.shoppings.EntertainmentTest.newUser;
import static com.renmeren.shoppings.EntertainmentTest.next;
import static com.renmeren.shoppings.EntertainmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.renmeren.shoppings.fragment.EventosDetailFragment;
import com.renmeren.shoppings.fragment.EventosFragment;
import com.renmeren.shoppings.fragment.NewsFragment;
import com.renmeren.shoppings.models.novidades.Novidade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Events, news, the mall's information and about pages, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class EventsNewsTest {

    static RecyclerView list(View root, int id, int children) {
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up again on each poll, so a view created after the first poll is
        // still found; the array carries it out of the lambda.
        AppRun.waitFor("the list", () -> (list[0] = root.findViewById(id)).getChildCount() >= children);
        return list[0];
    }

    @Test
    public void eventDetailShowsScheduleBuysAndIsFavorited() throws Exception {
        MainActivity main = AppRun.main();
        drawer(main, R.id.eventos_lateral);
        RecyclerView eventos = list(fragment(main, EventosFragment.class).getView(), R.id.eventosRecyclerview, 1);
        assertEquals(3, eventos.getAdapter().getItemCount());   // the past festival is left out
        ParseUser user = newUser();
        // Scrolling first makes position 2 laid out, so findViewByPosition returns a view instead
        // of null.
        eventos.scrollToPosition(2);   // by start: the fair (started), the workshop (today), the show
        shadowOf(Looper.getMainLooper()).idle();
        eventos.getLayoutManager().findViewByPosition(2).findViewById(R.id.eventoItemFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventosDetailFragment detail = fragment(main, EventosDetailFragment.class);
        View view = detail.getView();
        assertEquals("Show Acústico no Mall", text(view, R.id.eventoDetailTitulo));
        TextView descricao = view.findViewById(R.id.eventoDetailDescricao);
        // The description carries a link span, so the link in the text is tappable.
        URLSpan[] links = ((Spanned) descricao.getText()).getSpans(0, descricao.length(), URLSpan.class);
        assertEquals("https://www.mall.example/agenda", links[0].getURL());
        assertEquals("Teatro do Shopping", text(view, R.id.eventoDetailLocalTxt));
        // The show has two date and time entries.
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.eventoDetailHourDateLayoutHolder)).getAdapter().getItemCount());

        view.findViewById(R.id.eventoDetailComprarIngressoBtn).performClick();
        // The buy button first shows the ticket address in a toast and asks for confirmation; only
        // the positive button opens it.
        assertEquals("https://ingressos.mall.example/evento/2", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://ingressos.mall.example/evento/2", next(main, Intent.ACTION_VIEW).getDataString());

        Menu menu = new MenuBuilder(main);
        // A fragment fills the menu through onCreateOptionsMenu(menu, inflater), so the activity's
        // inflater is passed in.
        detail.onCreateOptionsMenu(menu, main.getMenuInflater());
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_favorite));
        AppRun.waitFor("the favourite", () -> {
            try {
                // The favourite is stored under key E2; any query error counts as not yet saved.
                return ParseQuery.getQuery("Favorite").whereEqualTo("user", user).whereEqualTo("event", "E2").count() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_share));
        Intent share = next(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a dash, then the event's page, whose last part is derived
        // from the title.
        assertEquals("Show Acústico no Mall - https://www.mall.example/evento/2/show_acustico_no_mall",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsListOpensTheNewsWithItsGallery() {
        MainActivity main = AppRun.main();
        drawer(main, R.id.novidades_lateral);
        RecyclerView news = list(fragment(main, NewsFragment.class).getView(), R.id.newsRecyclerView, 1);
        // All five news items are listed.
        assertEquals(5, news.getAdapter().getItemCount());
        news.getChildAt(0).findViewById(R.id.newsLayout).performClick();
        NewsActivity screen = AppRun.open(main, NewsActivity.class);
        assertEquals("Novo horário de funcionamento", text(screen.getWindow().getDecorView(), R.id.news_detail_title));
        // The first news item is dated yesterday, shown as yyyy-MM-dd.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()),
                text(screen.getWindow().getDecorView(), R.id.news_detail_date));
        LinearLayout gallery = screen.findViewById(R.id.news_detail_gallery);
        // The gallery holds one picture.
        assertEquals(1, gallery.getChildCount());
    }

    // a gallery picture whose link lacks "_large.jpg" is left out, and the news keeps the others
    @Test
    public void newsGalleryLeavesOutALinkWithoutTheLargeSuffix() throws Exception {
        JSONObject json = new JSONObject().put("titulo", "T").put("texto_curto", "c").put("texto", "t").put("img_url", "n.png").put("id", 1)
                .put("obj_news_gallery", new JSONArray().put(new JSONObject().put("img_large", "galeria/foto.jpg"))
                        .put(new JSONObject().put("img_large", "galeria/outra_large.jpg")));
        // "galeria/foto.jpg" lacks "_large.jpg" and is left out; "galeria/outra_large.jpg" is kept
        // with the suffix cut, as "galeria/outra".
        assertEquals(Collections.singletonList("galeria/outra"), new Novidade(json).getGaleria());
    }

    @Test
    public void informationAndAboutOpenTheMallsPhoneAndSite() {
        MainActivity main = AppRun.main();
        drawer(main, R.id.endereco_e_horario_lateral);
        InformationActivity info = AppRun.open(main, InformationActivity.class);
        assertEquals("Segunda a sábado: 10h às 22h\nDomingos e feriados: 12h às 21h", text(info.getWindow().getDecorView(), R.id.textView4));
        info.findViewById(R.id.website).performClick();
        assertEquals("https://www.mall.example", next(info, Intent.ACTION_VIEW).getDataString());
        // CALL_PHONE is granted before the tap, because the screen starts ACTION_CALL and that
        // needs the permission.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        info.findViewById(R.id.telefone).performClick();
        // The number goes out with a space after "tel:", exactly as the screen builds it.
        assertEquals("tel: (81) 3000-0000", next(info, Intent.ACTION_CALL).getDataString());

        // The drawer is still on main, so the about screen is opened from there, as the
        // information screen was.
        drawer(main, R.id.sobre_o_shopping_lateral);
        AboutActivity about = AppRun.open(main, AboutActivity.class);
        assertEquals("SAC (81) 3000-0000", text(about.getWindow().getDecorView(), R.id.about_phone));
        about.findViewById(R.id.about_website).performClick();
        assertEquals("https://www.mall.example", next(about, Intent.ACTION_VIEW).getDataString());
    }
}
