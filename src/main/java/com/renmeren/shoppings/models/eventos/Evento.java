/*
 * Models one mall event built from a JSON object: scalar fields are read first, then the schedule,
 * type names, associated places and photo gallery. The other methods turn the schedule and places
 * into display strings. Each of them picks the first schedule entry that is running today or still
 * ahead, and dates are formatted through dataParaTexto in Portuguese. Parsing errors are only
 * logged, so any field may stay null after construction, and the display methods read programacao
 * and locaisAssociados directly.
 */
package com.renmeren.shoppings.models.eventos;

import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de Evento
 */
public class Evento {

    private String id;
    /**
     * Each pair groups the stores (first) and the place names (second) of one
     * obj_evento_local_assoc entry.
     */
    private ArrayList<Pair<ArrayList<EventoLoja>, ArrayList<String>>> locaisAssociados;
    private ArrayList<EventoData> programacao;
    private ArrayList<String> tipo;
    /**
     * Each pair is a photo URL and its upload date.
     */
    private ArrayList<Pair<String, Date>> galeria;
    private String nome, descricao, urlComprar, textoPagamento, textoContato;
    private boolean gratuito;

    public String getId() {
        return id;
    }

    /**
     * The two setters use separate try blocks, so a missing scalar key does not stop the lists
     * from being parsed, and the reverse also holds.
     */
    public Evento (JSONObject o){
        setAtomic(o);
        setCompost(o);
    }

    /**
     * A JSONException stops at the failing key; fields read before it keep their values.
     */
    private void setAtomic(JSONObject o){
        try {
            // The integer id is stored as text, and gratuito is true only when the JSON value is
            // exactly 1.
            id = "" + o.getInt("id");
            nome = o.getString("nome");
            descricao = o.getString("descricao");
            gratuito = o.getInt("gratuito") == 1;
            urlComprar = o.getString("urlcomprar");
            textoPagamento = o.getString("textovalores");
            textoContato = o.getString("textocontato");
        }
        catch (JSONException e){
            Log.e("EventoFetcher", e.toString());
        }
    }

    private void setCompost(JSONObject o){
        try {
            // obj_evento_data arrives as a string holding a JSON array and is parsed here, while
            // the other three keys are real JSON arrays.
            JSONArray programacao = new JSONArray(o.getString("obj_evento_data"));
            JSONArray tipo = o.getJSONArray("obj_evento_tipo");
            JSONArray galeria = o.getJSONArray("obj_evento_galeria");
            JSONArray locais = o.getJSONArray("obj_evento_local_assoc");
            // The lists are created only after all four arrays were found, so a missing key leaves
            // every list null. A failure later in the loops leaves them partly filled.
            this.programacao = new ArrayList<>();
            this.tipo = new ArrayList<>();
            this.locaisAssociados = new ArrayList<>();
            this.galeria = new ArrayList<>();
            for (int i = 0; i < programacao.length(); i++) {
                JSONObject p = (JSONObject) programacao.get(i);
                EventoData d = new EventoData(p);
                this.programacao.add(d);
            }
            for (int i = 0; i < tipo.length(); i++) {
                JSONObject t = (JSONObject) tipo.get(i);
                this.tipo.add(t.getString("nome"));
            }
            for (int i = 0; i < locais.length(); i++){
                JSONObject l = (JSONObject) locais.get(i);
                JSONArray pp = l.getJSONArray("obj_store");
                JSONArray tt = l.getJSONArray("obj_evento_local");
                ArrayList<EventoLoja> ll = new ArrayList<>();
                ArrayList<String> local = new ArrayList<>();
                for (int z = 0; z < pp.length(); z++){
                    JSONObject j = (JSONObject) pp.get(z);
                    EventoLoja x = new EventoLoja(j);
                    ll.add(x);
                }
                for(int z = 0; z < tt.length(); z++){
                    JSONObject j = (JSONObject) tt.get(z);
                    local.add(j.getString("nome"));
                }
                this.locaisAssociados.add(new Pair<>(ll, local));
            }
            for(int i = 0; i < galeria.length(); i++){
                JSONObject g = (JSONObject) galeria.get(i);
                String gv = "https://www.mall.example/eventos/" + g.getString("nome");
                // A ParseException reaches the catch below and ends parsing of the remaining
                // photos.
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(g.getString("dt_upload"));
                this.galeria.add(new Pair<>(gv, d));
            }
        }
        catch (Exception e){
            Log.e("EventoFetcher", e.toString());
        }
    }



    public String getNome() {
        return nome;
    }

    public ArrayList<EventoData> getProgramacao() {
        return programacao;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isGratuito() {
        return gratuito;
    }

    public String getUrlComprar() {
        return urlComprar;
    }

    public String getTextoPagamento() {
        return textoPagamento;
    }

    public String getTextoContato() {
        return textoContato;
    }

    public ArrayList<String> getTipo() {
        return tipo;
    }

    public ArrayList<Pair<ArrayList<EventoLoja>, ArrayList<String>>> getLocaisAssociados() {
        return locaisAssociados;
    }

    public ArrayList<Pair<String, Date>> getGaleria() {
        return galeria;
    }

    /**
     * Returns the days from now until the first schedule entry starts, as a fraction. A start 36
     * hours ahead gives 1.5, and a start already past gives a negative value. programacao needs at
     * least one entry.
     */
    public float getSinceStarted(){
        Date today = Calendar.getInstance().getTime();
        long deltaMillis = programacao.get(0).getDataInicial().getTime() - today.getTime();
        float deltaDays = deltaMillis/(24*60*60*1000f);
        return deltaDays;
    }

    /**
     * Walks the schedule in order and returns on the first match. If today lies strictly inside an
     * entry, or shares its start or end day and month (the year is not compared), today's date is
     * returned. Otherwise, if the entry is still ahead, its start date is returned. Past entries
     * are skipped, and N/A comes back when all are past or the schedule is empty.
     */
    public String getEventItemDate() {
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        cal.setTime(today);
        int todayDay = cal.get(Calendar.DAY_OF_MONTH);
        int todayMonth = cal.get(Calendar.MONTH);
        Date inDate, endDate;
        int iD, iM;
        int eD, eM;
        for (EventoData date : programacao) {
            inDate = date.getDataInicial();
            endDate = date.getDataFinal();
            cal.setTime(inDate);
            iD = cal.get(Calendar.DAY_OF_MONTH);
            iM = cal.get(Calendar.MONTH);
            cal.setTime(endDate);
            eD = cal.get(Calendar.DAY_OF_MONTH);
            eM = cal.get(Calendar.MONTH);
            if (today.before(endDate) && today.after(inDate) ||
                    todayDay == iD && todayMonth == iM ||
                    eD == todayDay && eM == todayMonth)
                return dataParaTexto(today);
            else if (today.before(inDate))
                return dataParaTexto(inDate);
        }
        return "N/A";
    }

    /**
     * Chooses an entry the same way as getEventItemDate and formats the first time in its
     * horarios, taken before the first comma. 14:30 gives 14h30, 14:00 gives 14h, and a bare 14
     * stays 14.
     */
    public String getEventHour() {
        String out = "";
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        cal.setTime(today);
        int todayDay = cal.get(Calendar.DAY_OF_MONTH);
        int todayMonth = cal.get(Calendar.MONTH);
        int iD, iM, eD, eM;
        Date inDate, endDate;
        for (EventoData date : programacao) {
            inDate = date.getDataInicial();
            endDate = date.getDataFinal();
            cal.setTime(endDate);
            eD = cal.get(Calendar.DAY_OF_MONTH);
            eM = cal.get(Calendar.MONTH);
            cal.setTime(inDate);
            iD = cal.get(Calendar.DAY_OF_MONTH);
            iM = cal.get(Calendar.MONTH);
            if (today.before(endDate) && today.after(inDate) ||
                    todayDay == iD && todayMonth == iM ||
                    eD == todayDay && eM == todayMonth) {
                String time = date.getHorarios().split(",")[0];
                String[] tt = time.split(":");
                out = tt[0];
                if (tt.length > 1)
                    out += "h" + (!tt[1].equals("00")?tt[1]:"");
                return out;
            }
            else if (today.before(inDate)){
                String time = date.getHorarios().split(",")[0];
                String[] tt = time.split(":");
                out = tt[0];
                if (tt.length > 1)
                    out += "h" + (!tt[1].equals("00")?tt[1]:"");
                return out;
            }
        }
        return "N/A";
    }

    /**
     * Only the first associated place is examined, since both branches return. When its first
     * place name is Loja, the store names are joined with " | "; otherwise that name is returned.
     * N/A comes back only when there are no places.
     */
    public String getEventLocal() {
        ArrayList<Pair<ArrayList<EventoLoja>, ArrayList<String>>> d;
        d = getLocaisAssociados();
        for (Pair<ArrayList<EventoLoja>, ArrayList<String>> p : d){
            String out = "";
            if(p.second.get(0).equals("Loja")){
                for(int i = 0; i < p.first.size(); i++)
                    out += (i!=0?" | ":"") + p.first.get(i).getNomeLoja();
                return out;
            }
            else
                return p.second.get(0);
        }
        return "N/A";
    }

    /**
     * Appends the fixed events path and the id plus .jpg to the given storage base URL.
     */
    public String getImageURL(String storageURL){
        String sURL = storageURL + "/arquivos/eventos/evento/";
        return sURL + id + ".jpg";
    }

    /**
     * Builds one pair per schedule entry: a date label and its list of time ranges. horarios holds
     * ranges separated by ';', each written as start,end, so "10:00,12:30;14:00" gives "10h às
     * 12h30" and "14h". Empty segments are skipped. Unlike getEventHour, the hour always gets the
     * h suffix.
     */
    public ArrayList<Pair<String, ArrayList<String>>> getIntervalos(){
        ArrayList<Pair<String, ArrayList<String>>> intervalos = new ArrayList<>();
        Date inDate, endDate;
        String horarios;
        for (EventoData date : programacao) {
            inDate = date.getDataInicial();
            endDate = date.getDataFinal();
            horarios = date.getHorarios();
            String intervaloData;
            // Date.equals compares exact instants, so an entry whose end time differs from its
            // start is shown as a range even on the same day.
            if (endDate.equals(inDate))
                intervaloData = dataParaTexto(endDate);
            else
                intervaloData = "De " + dataParaTexto(inDate) + " à " + dataParaTexto(endDate);

            String[] intervalosStr = horarios.split(";");
            ArrayList<String> intervalosHora = new ArrayList<>();
            for (String i : intervalosStr) {
                String hh = "";
                if (!i.equals("")) {
                    String[] intervalo = i.split(",");
                    String[] horaInicio = intervalo[0].split(":");
                    hh = horaInicio[0] + "h";
                    if (horaInicio.length > 1)
                        hh += horaInicio[1].equals("00") ? "" : horaInicio[1];
                    if (intervalo.length > 1) {
                        String horaFim[] = intervalo[1].split(":");
                        String ff;
                        ff = horaFim[0] + "h";
                        if (horaFim.length > 1)
                            ff += horaFim[1].equals("00") ? "" : horaFim[1];
                        hh += " às " + ff;
                    }
                    intervalosHora.add(hh);
                }
            }
            intervalos.add(new Pair<>(intervaloData, intervalosHora));
        }
        return intervalos;
    }

    /**
     * Gives one label per associated place. For stores only the first store's name is used, as
     * "Loja - " plus that name.
     */
    public ArrayList<String> getLocais(){
        ArrayList<Pair<ArrayList<EventoLoja>, ArrayList<String>>> locais = getLocaisAssociados();
        ArrayList<String> out = new ArrayList<>();
        for (Pair<ArrayList<EventoLoja>, ArrayList<String>> l : locais){
            ArrayList<EventoLoja> j = l.first;
            String s = l.second.get(0);
            if (s.equals("Loja"))
                out.add("Loja - " + j.get(0).getNomeLoja());
            else
                out.add(s);
        }
        return out;
    }

    /**
     * Formats the date as day and abbreviated Portuguese month, splits on the dash and capitalizes
     * the month, so the fifth of March becomes 05 de Mar.
     */
    public String dataParaTexto(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM", new Locale("pt"));
        String days = dateFormat.format(date);
        String day = days.split("-")[0];
        String month = days.split("-")[1];
        month = month.substring(0,1).toUpperCase()+month.substring(1);

        return day + " de " + month;
    }
}
