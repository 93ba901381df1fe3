/*
 * Builds the schedule screen for one film passed in the arguments, with one block per entry of the
 * film's day list. Each block has a formatted date header and a grid that holds one cell per
 * showtime, sorted by time. Tapping a cell opens a dialog with three actions: set an alarm 30
 * minutes before that showtime in the system alarm clock app, open the session's purchase link, or
 * close the dialog. Each grid's view id is set to its day's index, and the alarm handler uses that
 * id to find the day again in diasCinema, so the list and the grids must stay in the same order.
 */
package com.renmeren.shoppings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.GridViewSchedulesAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.DiaCinema;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.models.cinema.Horario;
import com.renmeren.shoppings.models.cinema.Sessao;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.renmeren.shoppings.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SchedulesFragment extends Fragment {
    /**
     * Raw list whose elements are read as DiaCinema; onCreateView fills it from the film, and the
     * alarm handler indexes it later by the grid's id.
     */
    private List diasCinema;
    private Filme filme;

    public SchedulesFragment() {
    }

    /**
     * onCreateView reads both the "teatro" and "filme" keys from the arguments, so the fragment is
     * meant to be created through this method rather than through the empty constructor.
     */
    public static SchedulesFragment newInstance(boolean teatro, Filme filme) {
        SchedulesFragment fragment = new SchedulesFragment();
        Bundle args = new Bundle();
        args.putBoolean("teatro", teatro);
        args.putSerializable("filme", filme);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        TextView tv = (TextView)rootView.findViewById(R.id.newsTitulo);
        TextView tv2 = (TextView)rootView.findViewById(R.id.textView2);

        LinearLayout scheduleLayout = (LinearLayout) rootView.findViewById(R.id.scheduleLayout);

        // "SESSÕES " is 8 characters long, so the span 8..16 covers exactly "DUBLADAS" (8 letters)
        // and 8..18 covers "LEGENDADAS" (10 letters); only the second word gets the bold typeface.
        SpannableString left = new SpannableString("SESS\u00d5ES " + "DUBLADAS");left.setSpan(new CustomTypeFaceSpan("", MyApp.klavika_bold_bold),8,16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString right = new SpannableString("SESS\u00d5ES " + "LEGENDADAS");right.setSpan(new CustomTypeFaceSpan("", MyApp.klavika_bold_bold),8,18,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(left);
        tv2.setText(right);

        diasCinema = new ArrayList<DiaCinema>();
        Boolean teatro = getArguments().getBoolean("teatro");
        // For the theater case the header holding the dubbed/subtitled titles is hidden.
        if(teatro){
            LinearLayout header = (LinearLayout) rootView.findViewById(R.id.header);
            header.setVisibility(View.GONE);
        }
        filme = (Filme) getArguments().getSerializable("filme");
        // Replaces the empty list created just above with the film's own day list.
        diasCinema = filme.getSalas();

        // One schedule_item view is inflated and appended to scheduleLayout for each day.
        for(int i = 0 ; i < diasCinema.size() ; i++){
            View scheduleItem = inflater.inflate(R.layout.schedule_item, container, false);
            TextView data = (TextView) scheduleItem.findViewById(R.id.data);
            final GridView gridView = (GridView) scheduleItem.findViewById(R.id.gridView);

            // The index is stored as the view id so the click handler can get back to
            // diasCinema.get(i) from the grid alone.
            gridView.setId(i);

            String dateString = ((DiaCinema) diasCinema.get(i)).getData();
            // Dash-separated dates become slash-separated before formatting; substring(0,2) then
            // takes the first two characters as the day of month, so the string must start with a
            // two-digit day, as in "dd-MM-yyyy".
            if (dateString.contains("-")){
                dateString = dateString.replace("-", "/");
            }

            // If Tools throws ParseException, the header keeps whatever text the layout gave it.
            try {
                data.setText(Html.fromHtml("<b>" + Tools.diaDaSemana(dateString).toUpperCase() +
                        "</b>, " + dateString.substring(0,2) + " DE " + Tools.nomeMes(dateString).toUpperCase()));
                data.setTypeface(MyApp.klavika_regulartf);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Holds the flattened sessions: a session with three horarios becomes three Sessao
            // objects with the same room name and one horario each, so every later get(0) reads
            // the cell's only showtime.
            final ArrayList<Sessao> gridSessoes = new ArrayList<Sessao>();

            //Tratamento para desmembrar as sessões que tem mais de um horário
            for(Sessao sessao:((DiaCinema) diasCinema.get(i)).getArrayListSessoes()){
                for(Horario horario:sessao.getHorario()){
                    Sessao novaSessao = new Sessao();
                    ArrayList<Horario> horarios = new ArrayList<Horario>();
                    horarios.add(horario);
                    novaSessao.setNomeSala(sessao.getNomeSala());
                    novaSessao.setHorario(horarios);
                    gridSessoes.add(novaSessao);
                }
            }

            //Organiza novamente o Array em ordem crescente de horário
            Collections.sort(gridSessoes, new SessoesComparator());
            // The adapter receives the list already sorted by SessoesComparator.
            gridView.setAdapter(new GridViewSchedulesAdapter(gridSessoes, getActivity()));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                    // The adapter item is a flattened Sessao, holding exactly one horario.
                    final Sessao currentSession = (Sessao) parent.getItemAtPosition(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View newView = inflater.inflate(R.layout.dialog_layout, null);
                    Button bt_calendario = (Button)newView.findViewById(R.id.bt_calendario);
                    Button bt_comprar_ingresso = (Button)newView.findViewById(R.id.bt_comprar_ingresso);
                    Button bt_cancelar = (Button)newView.findViewById(R.id.bt_cancelar);

                    builder.setView(newView);

                    // show() both displays the dialog and returns it; the reference is kept so the
                    // cancel button can dismiss it.
                    final AlertDialog show = builder.show();

                    bt_calendario.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                            // The day is looked up through the grid's id, which equals this day's
                            // index in diasCinema.
                            String horario = currentSession.getHorario().get(0).getHorario();
                            String dia = ((DiaCinema) diasCinema.get(gridView.getId())).getData();
                            String filme = SchedulesFragment.this.filme.getNomeDoFilme();

                            if (horario != null && dia != null && filme != null){
                                try {
                                    Date _24HourDt = null;

                                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");

                                    // Only hour and minute are parsed, so the resulting Date lies
                                    // on SimpleDateFormat's default base day; only the day change
                                    // matters below.
                                    _24HourDt = _24HourSDF.parse(horario);

                                    Calendar cal = Calendar.getInstance(); //creates calendar
                                    cal.setTime(_24HourDt); // sets calendar time/date
                                    // The day of year is recorded before subtracting so the check
                                    // further down can tell whether the subtraction crossed
                                    // midnight.
                                    int diaHorario = cal.get(Calendar.DAY_OF_YEAR);
                                    // The alarm goes off 30 minutes before the session. Only HH:mm
                                    // is formatted back, so "00:15" becomes "23:45" and the change
                                    // of day is applied to the session day below.
                                    cal.add(Calendar.MINUTE, -30);
                                    String alarmTime = _24HourSDF.format(cal.getTime());
                                    // Splitting on "-" and joining with "/" turns "dd-MM-yyyy"
                                    // into "dd/MM/yyyy" and leaves a slash-separated string
                                    // unchanged, so both forms parse with the pattern on the next
                                    // line.
                                    String novoDia = TextUtils.join("/",dia.split("\\-", -1));
                                    Date dateTwo = new SimpleDateFormat("dd/MM/yyyy").parse(novoDia);
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(dateTwo);
                                    // A session at "00:15" gives an alarm at "23:45", which
                                    // belongs to the previous day, so the session day is moved
                                    // back by one.
                                    if (cal.get(Calendar.DAY_OF_YEAR) != diaHorario)
                                        calendar.add(Calendar.DAY_OF_MONTH, -1);

                                    String[] days = new String[] { "SATURDAY", "SUNDAY", "MONDAY","TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY"};

                                    // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); turning 7 into
                                    // 0 makes days[i] name the same weekday: 1 gives SUNDAY, 2
                                    // MONDAY, 6 FRIDAY, 7 to 0 SATURDAY.
                                    int i = calendar.get(Calendar.DAY_OF_WEEK);
                                    if (i == 7)
                                        i=0;

                                    String day = days[i];
                                    ArrayList<Integer> dias = new ArrayList<Integer>();
                                    // The chain maps the name back to the Calendar constant
                                    // (SUNDAY 1 to SATURDAY 7) that EXTRA_DAYS expects, so dias
                                    // ends up holding the DAY_OF_WEEK value read above.
                                    if (day.contentEquals("MONDAY"))
                                        dias.add(2);
                                    else if (day.contentEquals("TUESDAY"))
                                        dias.add(3);
                                    else if (day.contentEquals("WEDNESDAY"))
                                        dias.add(4);
                                    else if (day.contentEquals("THURSDAY"))
                                        dias.add(5);
                                    else if (day.contentEquals("FRIDAY"))
                                        dias.add(6);
                                    else if (day.contentEquals("SATURDAY"))
                                        dias.add(7);
                                    else if (day.contentEquals("SUNDAY"))
                                        dias.add(1);
                                    // alarmTime is always "HH:mm", so characters 0-2 give the hour
                                    // and 3-5 the minutes; a "19:30" session gives "19:00", which
                                    // is 19 and 0.
                                    int alarmHr = Integer.parseInt(alarmTime.substring(0,2));
                                    int alarmMin = Integer.parseInt(alarmTime.substring(3,5));
                                    // EXTRA_DAYS supplies the weekday on which the alarm clock app
                                    // should repeat the alarm, and the film name becomes the alarm
                                    // label.
                                    Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM)
                                            .putExtra(AlarmClock.EXTRA_MESSAGE, filme)
                                            .putExtra(AlarmClock.EXTRA_HOUR, alarmHr)
                                            .putExtra(AlarmClock.EXTRA_MINUTES, alarmMin)
                                            .putExtra(AlarmClock.EXTRA_DAYS, dias);

                                    // If no installed app handles ACTION_SET_ALARM, nothing
                                    // happens and the dialog stays open.
                                    if (alarmIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(alarmIntent);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    bt_comprar_ingresso.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                            // The purchase link comes from the cell's single horario; a null or
                            // empty link makes the button do nothing.
                            String link =  currentSession.getHorario().get(0).getLinkComprar();

                            if (link != null && !link.isEmpty()) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                try {
                                    // When no app can open the URI, the exception is caught and
                                    // only logged.
                                    startActivity(myIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    bt_cancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                            // Uses the dialog returned by builder.show() above.
                            show.dismiss();
                        }
                    });
                }
            });

            //define height gridview
            double qtd = gridSessoes.size();
            // The column count comes from an integer resource, and both values are doubles so the
            // division is not truncated before ceil.
            double qtd2 = getResources().getInteger(R.integer.qtd_collumn_horario);
            // Row count rounds up, so 7 sessions in 3 columns give 3 rows and a height of 3 ×
            // 120dp + 50dp, all converted to pixels.
            int y = (int) Math.ceil(qtd/qtd2);
            int z = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    y * z + w
            );

            // These margin values are raw pixels and are not converted from dp like the height.
            gridParams.setMargins(0, 30, 0, 0);

            // Each day block is added with the fixed height computed above, large enough for all
            // of the grid's rows.
            scheduleLayout.addView(scheduleItem,gridParams);
        }

        return rootView;
    }

    /**
     * Compares sessions by the first horario only, removing the colon and comparing the rest as
     * numbers: "09:45" becomes 945 and "14:00" becomes 1400, so 945 sorts first. This matches the
     * clock order for "HH:mm" times; every Sessao it sees must have at least one horario, which
     * the flattening step guarantees.
     */
    public class SessoesComparator implements Comparator<Sessao> {
        @Override
        public int compare(Sessao s1, Sessao s2) {

            int horaSessao1 = Integer.parseInt(s1.getHorario().get(0).getHorario().replace(":",""));
            int horaSessao2 = Integer.parseInt(s2.getHorario().get(0).getHorario().replace(":",""));
            if( horaSessao1 == horaSessao2)return 0;
            if( horaSessao1 < horaSessao2)return -1;
            return 1;
        }

        public boolean equals(Object obj){return false;}
    }
}
