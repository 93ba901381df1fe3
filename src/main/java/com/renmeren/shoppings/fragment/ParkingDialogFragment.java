/*
 * Shows a dialog where the user picks a parking sector and then one of that sector's sub-sectors,
 * and saves the pair with a timestamp. Both spinners are filled from the shared
 * Constants.arrayListSetor. If that list is empty, a ParkingLoader is started and a soft-loading
 * indicator is shown, and the spinners are built only when finishedLoading is called. Otherwise
 * they are built at once in onCreateView. Choosing a sector rebuilds and enables the sub-sector
 * spinner. Saving writes setor, corredor and hora_salva through MyApp.editor and passes the same
 * three values to MainActivity.salvarEstacionamento.
 */
package com.renmeren.shoppings.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.api.ParkingLoader;
import com.renmeren.shoppings.models.estacionamento.Setor;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.StartAtTopSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ParkingDialogFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * spinnerCorredor is looked up in loadDialog, not onCreateView, so it stays null until the
     * sector data is ready.
     */
    private StartAtTopSpinner spinnerCorredor, spinnerSetor;
    /**
     * Copy of Constants.arrayListSetor with one hint Setor appended, so indexes below the last
     * match the shared list.
     */
    private List<Setor> setores;
    /**
     * Index of the chosen sector in setores and Constants.arrayListSetor, or -1 when no sector is
     * chosen; setCorredor branches on it.
     */
    private int corredores;
    private Button salvar, cancelar;
    private RelativeLayout rl;
    /**
     * Set only on the loading path, so finishedLoading can remove the indicator that softLoading
     * added to rl.
     */
    private ProgressBar pb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking_dialog,
                container, false);

        TextView newsText = ((TextView) view.findViewById(R.id.newsText));
        Typeface text = ((MyApp) getActivity().getApplication()).klavika_regular;
        newsText.setTypeface(text);

        newsText = ((TextView) view.findViewById(R.id.textView2));
        text = ((MyApp) getActivity().getApplication()).klavika_regular;
        newsText.setTypeface(text);

        spinnerSetor = (StartAtTopSpinner) view.findViewById(R.id.spinnerSetor);
        salvar = (Button) view.findViewById(R.id.salvarButton);
        cancelar = (Button) view.findViewById(R.id.cancelarButton);
        rl = (RelativeLayout) view.findViewById(R.id.parkingDialogFrag);

        // With no sector data yet, the spinners are left without adapters and the loader is
        // started; the dialog is filled later by finishedLoading.
        if (Constants.arrayListSetor.isEmpty()) {
            ParkingLoader parkingLoader = new ParkingLoader(this, getContext());
            parkingLoader.execute();
            pb = ReusableLayouts.softLoading(rl, getContext(), false);
        } else {
            loadDialog(view);
        }

        return view;
    }

    /**
     * Posts to the UI thread, so it may be called from a background thread. It returns early when
     * the fragment has no activity or no view, which prevents touching views after the dialog is
     * gone.
     */
    public void finishedLoading() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    ReusableLayouts.killSoftLoading(rl, pb);
                    loadDialog(view);
                }
            });
    }

    /**
     * setSetor builds the sector spinner and leaves it on its hint. The sub-sector spinner starts
     * dimmed, disabled and showing the single SUBSETOR placeholder, because corredores is reset to
     * -1 before setCorredor runs.
     */
    private void loadDialog(View view) {
        setSetor();
        spinnerCorredor = (StartAtTopSpinner) view.findViewById(R.id.spinnerCorredor);
        corredores = -1;
        spinnerCorredor.setAlpha(0.5f);
        spinnerCorredor.setEnabled(false);
        setCorredor();

        salvar.setOnClickListener(this);
        cancelar.setOnClickListener(this);

        Typeface fonteParking = MyApp.klavika_bold_bold;
        salvar.setTypeface(fonteParking);
        cancelar.setTypeface(fonteParking);
    }

    /**
     * Replaces the sub-sector adapter each time. When corredores is a valid index, the list is
     * that sector's sub-sectors plus a trailing hint. Otherwise it is one placeholder row.
     */
    private void setCorredor() {

        if (corredores != -1) {

            ArrayList<String> subsetores = new ArrayList<>();
            // corredores indexes Constants.arrayListSetor directly. This is valid because setores
            // holds that list's items in the same order, followed only by the hint.
            subsetores.addAll(Constants.arrayListSetor.get(corredores).getSubsetores());
            // Hint stored as the last element. It is hidden from the dropdown by getCount but can
            // still be selected by index.
            subsetores.add("SELECIONE UM SUBSETOR");
            ArrayAdapter<String> corredorAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    subsetores) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.branco));
                    ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position));
                    return v;
                }

                @Override
                public int getCount() {
                    // don't display last item. It is used as hint.
                    int count = super.getCount();
                    return count - 1;
                }

                @Override
                public String getItem(int i) {
                    // Reads the captured local list, so the row text always comes from the list
                    // this adapter was built with.
                    return subsetores.get(i);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Dropdown rows are built through super.getView with the same text and font as
                    // the closed spinner, only in the black_overlay colour.
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.black_overlay));
                    ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position));
                    return v;
                }
            };
            corredorAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCorredor.setAdapter(corredorAdapter);
            // With 3 sub-sectors, the list has 4 entries and getCount is 3. Selecting index 3
            // therefore shows the hidden hint until the user picks a real row.
            spinnerCorredor.setSelection(subsetores.size()-1);

        } else {
            // Placeholder shown while no sector is chosen. It keeps its full count of 1, so it is
            // a visible and selectable row.
            ArrayList<String> notUse = new ArrayList<>();
            notUse.add("SUBSETOR");
                ArrayAdapter<String> corredorAdapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        notUse) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.branco));
                        ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                        ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position));
                        return v;
                    }

                    @Override
                    public int getCount() {
                        int count = super.getCount() ;
                        return count;
                    }

                    @Override
                    public String getItem(int i) {
                        return notUse.get(i);
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.black_overlay));
                        ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                        ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position));
                        return v;
                    }
                };
            corredorAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCorredor.setAdapter(corredorAdapter);
        }
    }

    private void setSetor() {

        // Rebuilt on each call so that the hint is appended exactly once to a fresh copy.
        setores = new ArrayList<>();
        setores.addAll(Constants.arrayListSetor);
        Setor setor = new Setor("SELECIONE O SETOR");
        setores.add(setor);
        ArrayAdapter<Setor> setorAdapter = new ArrayAdapter<Setor>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, setores) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.branco));
                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position).getNome());
                return v;
            }

            @Override
            public int getCount() {
                // don't display last item. It is used as hint.
                int count = super.getCount();
                // Hides the trailing hint from the dropdown. With 4 sectors plus the hint, 4 rows
                // are offered at positions 0 to 3, and the hint sits at position 4, which equals
                // getCount.
                return count - 1;
            }

            @Override
            public Setor getItem(int i) {
                return setores.get(i);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.black_overlay));
                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_regulartf);
                ((TextView) v.findViewById(android.R.id.text1)).setText(this.getItem(position).getNome());
                return v;
            }
        };

        setorAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSetor.setAdapter(setorAdapter);
        spinnerSetor
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // A null piso shows an error toast and leaves corredores unchanged. A piso
                        // of "-1" only resets corredores and does not rebuild the sub-sector
                        // spinner. Any other value selects that sector and fills and enables the
                        // sub-sector spinner.
                        if (setores.get(position).getPiso() != null) {
                            if (!setores.get(position).getPiso().equals("-1")) {
                                corredores = position;
                                setCorredor();
                                spinnerCorredor.setAlpha(1.0f);
                                spinnerCorredor.setEnabled(true);
                            } else {
                                corredores = -1;
                            }
                        } else {
                            Toast.makeText(getContext(),
                                    "Erro na Seleção!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Starts on the hidden hint, at index setores.size()-1, which equals the adapter's
        // getCount.
        spinnerSetor.setSelection(setores.size()-1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelarButton) {
                // Dismisses the dialog and replaces the main content with a new HomeFragment
                // through MainActivity.useFragment.
                dismiss();
                ((MainActivity) getActivity()).useFragment(
                        HomeFragment.newInstance(), R.id.content_main, 0, "HOME",
                        false, null);

                if (MyApp.preferences.getString("hora_salva", "").equalsIgnoreCase(
                        "")) {

                }

        } else if (id == R.id.salvarButton) {
                // A spinner is on its hidden hint when its selected position equals its adapter's
                // getCount, because getCount excludes the last element. In that case nothing is
                // saved.
                if (spinnerCorredor.getSelectedItemPosition() == spinnerCorredor.getAdapter().getCount() || spinnerSetor.getSelectedItemPosition() == spinnerSetor.getAdapter().getCount()) {
                    Toast.makeText(getActivity(), "Escolha um SETOR e um CORREDOR", Toast.LENGTH_SHORT).show();
                } else {
                    String setor = ((Setor)spinnerSetor.getAdapter().getItem(spinnerSetor.getSelectedItemPosition())).getNome();

                    MyApp.editor.putString("setor", setor);

                    String corredor = (String)spinnerCorredor.getAdapter().getItem(spinnerCorredor.getSelectedItemPosition());

                    MyApp.editor.putString("corredor", corredor);

                    Calendar time = Calendar.getInstance();

                    // Calendar.MONTH is zero-based, hence the +1. No field is zero-padded, so a
                    // time of 9:07 is written as 9h7min.
                    String hora = "Em " + String.valueOf(time.get(Calendar.DAY_OF_MONTH)) + "/"
                            + String.valueOf(time.get(Calendar.MONTH) + 1) + "/"
                            + String.valueOf(time.get(Calendar.YEAR)) + " às "
                            + String.valueOf(time.get(Calendar.HOUR_OF_DAY)) + "h"
                            + String.valueOf(time.get(Calendar.MINUTE)) + "min";

                    MyApp.editor.putString("hora_salva", hora);
                    // commit writes the three values synchronously before MainActivity is told
                    // about the new spot.
                    MyApp.editor.commit();

                    ((MainActivity) getActivity()).salvarEstacionamento(hora, setor, corredor);
                    dismiss();
                }
        }
    }

    @Override
    public void onDismiss(DialogInterface d)
    {
        // Keeps the DialogFragment's own dismissal handling.
        super.onDismiss(d);
        if (MyApp.preferences.getString("hora_salva", "").equalsIgnoreCase(
                "")) {

        }
    }
}
