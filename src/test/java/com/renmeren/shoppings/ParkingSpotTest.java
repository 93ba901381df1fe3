/*
 * Drives the parking screen through Robolectric: each test starts MainActivity with AppRun.main(),
 * reaches ParkingFragment from the drawer, then works its buttons or the ParkingDialogFragment
 * they open. The helpers parking, dialog and select are meant to run in that order, since dialog
 * needs the view parking returns and select needs the dialog's spinners. Each helper idles the
 * main looper, so posted fragment transactions and listeners have run before the next lookup.
 * Results are read back from MyApp.preferences, the screen's text views and the intent reported by
 * AppRun.started.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.renmeren.shoppings.fragment.ParkingDialogFragment;
import com.renmeren.shoppings.fragment.ParkingFragment;
import com.renmeren.shoppings.models.estacionamento.Setor;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Luc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parking spot saver: sectors from assets/mapa/parking.json, the "myapp" preferences, the map. */
@RunWith(RobolectricTestRunner.class)
public class ParkingSpotTest {

    /** The parking screen from the drawer. */
    static View parking(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.localizar_vaga_lateral, 0);
        // The menu action only queues the fragment transaction; idling the main looper commits it,
        // so findFragmentById sees the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Failing here names the wrong class instead of leaving a null or foreign view to break a
        // later lookup.
        assertEquals(ParkingFragment.class, screen.getClass());
        return screen.getView();
    }

    /** The dialog "Salvar nova vaga" opens. */
    static View dialog(MainActivity main, View parking) {
        parking.findViewById(R.id.salvarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog does not sit in content_main, so it is searched by type among all fragments
        // of the activity's manager, and the first ParkingDialogFragment found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ParkingDialogFragment) return f.getView();
        throw new AssertionError("no parking dialog");
    }

    /** Picks the item shown as {@code text}: a sector by its name, a corridor as it is. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // The loop does not stop on a match, so the last matching item is selected; with no
            // match the selection is left unchanged.
            if (text.equals(item instanceof Setor ? ((Setor) item).getNome() : item)) spinner.setSelection(i);
        }
        // Idling lets the spinner's selection listener run before the caller continues, which
        // matters when one choice changes what the next spinner holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedSpotIsShownAndFoundOnTheMap() {
        MainActivity main = AppRun.main();
        View parking = parking(main);
        View dialog = dialog(main, parking);
        // The sector is chosen first and applied before the corridor is looked for.
        select(dialog.findViewById(R.id.spinnerSetor), "VERDE");
        select(dialog.findViewById(R.id.spinnerCorredor), "V2");
        dialog.findViewById(R.id.salvarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The empty default makes a missing key fail the equality instead of returning null.
        assertEquals("VERDE", MyApp.preferences.getString("setor", ""));
        assertEquals("V2", MyApp.preferences.getString("corredor", ""));
        String hora = MyApp.preferences.getString("hora_salva", "");
        // Only the "Em " prefix is fixed, because the rest depends on the clock; the same full
        // string must then appear in data_salvo.
        assertTrue(hora, hora.startsWith("Em "));
        assertEquals("VERDE", ((TextView) parking.findViewById(R.id.setorTextView)).getText().toString());
        assertEquals("V2", ((TextView) parking.findViewById(R.id.corredorTextView)).getText().toString());
        assertEquals(hora, ((TextView) parking.findViewById(R.id.data_salvo)).getText().toString());
        assertEquals("ENCONTRE O SETOR VERDE", ((TextView) parking.findViewById(R.id.encontreButton)).getText().toString());

        // the map is asked for the entrance of that corridor, on the sector's floor
        parking.findViewById(R.id.encontreButton).performClick();
        Intent map = AppRun.started(main);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives a Loja whose first Luc is the corridor's entrance: for V2 in VERDE,
        // "E-L1" on "Piso L1".
        Luc entrada = ((Loja) map.getSerializableExtra("loja")).getArrayListLucs().get(0);
        assertEquals("E-L1", entrada.getNome());
        assertEquals("Piso L1", entrada.getNomePiso());
    }

    @Test
    public void savingWithoutSectorAndCorridorAsksForThem() {
        MainActivity main = AppRun.main();
        View dialog = dialog(main, parking(main));
        dialog.findViewById(R.id.salvarButton).performClick();
        // With neither spinner chosen, saving only shows this toast; the empty hora_salva proves
        // nothing was written.
        assertEquals("Escolha um SETOR e um CORREDOR", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApp.preferences.getString("hora_salva", ""));
    }

    @Test
    public void payOpensMobPark() {
        MainActivity main = AppRun.main();
        parking(main).findViewById(R.id.pagarButton).performClick();
        // The returned intent is unused; this call with the expected class is the test's only
        // check.
        AppRun.started(main, MobParkLoginOrCreateAccount.class);
    }
}
