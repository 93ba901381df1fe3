package com.renmeren.shoppings.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.renmeren.shoppings.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Text, date, screen and file helpers shared by the screens.
 */
public class Tools {

    private static final Locale PT_BR = new Locale("pt", "BR");
    /** File in the app's files dir that caches the store list JSON. */
    private static final String JSON_LOJAS = "dataLoja.json";

    /**
     * Strips the accents, e.g. "Café São João" gives "Cafe Sao Joao".
     */
    public static String removeAcentos(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static boolean isNumeric(String texto) {
        return texto.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Box-blurs a quarter-size copy of the bitmap, for blurred backgrounds behind images.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        int w = Math.max(1, bitmap.getWidth() / 4), h = Math.max(1, bitmap.getHeight() / 4);
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        int raio = 4;
        int[] temp = new int[w * h];
        for (int passo = 0; passo < 2; passo++) {
            // First pass blurs along the rows, the second along the columns.
            int linhas = passo == 0 ? h : w, colunas = passo == 0 ? w : h;
            for (int l = 0; l < linhas; l++) {
                for (int c = 0; c < colunas; c++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, c - raio); k <= Math.min(colunas - 1, c + raio); k++) {
                        int p = passo == 0 ? pixels[l * w + k] : pixels[k * w + l];
                        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                    }
                    temp[passo == 0 ? l * w + c : c * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            int[] troca = pixels; pixels = temp; temp = troca;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Weekday name of a dd/MM/yyyy date, e.g. "05/03/2024" gives "terça-feira".
     */
    public static String diaDaSemana(String data) throws ParseException {
        return new SimpleDateFormat("EEEE", PT_BR).format(new SimpleDateFormat("dd/MM/yyyy", PT_BR).parse(data));
    }

    /**
     * Month name of a dd/MM/yyyy date, e.g. "05/03/2024" gives "março".
     */
    public static String nomeMes(String data) throws ParseException {
        return new SimpleDateFormat("MMMM", PT_BR).format(new SimpleDateFormat("dd/MM/yyyy", PT_BR).parse(data));
    }

    /**
     * How many items of the given width fit across the screen, at least one.
     */
    public static int getColumnNumber(Context context, float itemWidth) {
        return Math.max(1, (int) (context.getResources().getDisplayMetrics().widthPixels / itemWidth));
    }

    /**
     * Index of the floor name in R.array.floors_titles, accents and case ignored; -1 when it is
     * not there.
     */
    public static int nomePiso(String nomePiso, Context context) {
        String[] pisos = context.getResources().getStringArray(R.array.floors_titles);
        for (int i = 0; nomePiso != null && i < pisos.length; i++) {
            if (removeAcentos(pisos[i].trim()).equalsIgnoreCase(removeAcentos(nomePiso.trim())))
                return i;
        }
        return -1;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The cached store list JSON, or "" when none was saved.
     */
    public static String getJson(Context context) {
        try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), JSON_LOJAS))) {
            ByteArrayOutputStream dados = new ByteArrayOutputStream();
            byte[] bloco = new byte[8192];
            for (int n; (n = in.read(bloco)) != -1; )
                dados.write(bloco, 0, n);
            return dados.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void saveJson(Context context, String json) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), JSON_LOJAS))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
