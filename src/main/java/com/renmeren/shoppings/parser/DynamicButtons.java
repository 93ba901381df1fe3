/*
 * Builds the list of optional home-menu buttons from the Parse remote configuration on a
 * background thread. Each enabled feature flag adds a MenuButton to the shared
 * Constants.dynamicButtons list, at a position read from the config, and some flags also set
 * shared values in Constants. After all flags are read, the fragment is asked to refresh its
 * buttons. The fragment must still have a context, because a null context makes the task do
 * nothing.
 */
package com.renmeren.shoppings.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.CollapsingFragment;
import com.renmeren.shoppings.models.main.MenuButton;
import com.parse.ParseConfig;

public class DynamicButtons extends AsyncTask {

    private CollapsingFragment mFragment;
    private ParseConfig mConfig;

    public DynamicButtons(ParseConfig config, CollapsingFragment fragment) {
        this.mFragment = fragment;
        this.mConfig = config;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Context context = mFragment.getContext();
        // Without a context, the list is neither cleared nor rebuilt and atualizarBotoes is not
        // called, so the previous buttons remain.
        if (context != null) {
            try {
                // Clearing first means each run rebuilds the list from scratch. An exception
                // partway through leaves only the buttons added so far and skips atualizarBotoes.
                Constants.dynamicButtons.clear();
                String descPromoOff = "Easy Promo";
                int idImgPromoOff = R.drawable.promo_btn;
                // The has_viva resource swaps the promo button's label and icon; whether the
                // button appears still depends on "temEasyPromo".
                boolean hasViva = context.getResources().getBoolean(R.bool.has_viva);
                if (hasViva) {
                    descPromoOff = "Vivariomar";
                    idImgPromoOff = R.drawable.icone_vivariomar;
                }
                if (mConfig.getBoolean("temEasyPromo")) {
                    // A position is the config integer minus 1.1, so a "positionEasyPromo" of 3
                    // gives 1.9. The Black Friday and coupon buttons subtract 1.15 instead, so 3
                    // gives 1.85.
                    MenuButton offBotao = new MenuButton(descPromoOff, mConfig.getInt("positionEasyPromo") - 1.1f, null, idImgPromoOff, true);
                    Constants.dynamicButtons.add(offBotao);
                }
                if (mConfig.getBoolean("temIconeOnline")) {
                    MenuButton onlineBotao = new MenuButton("Compras Online", mConfig.getInt("positionIconeOnline") - 1.1f, mConfig.getString("imagemIconeOnline"), -1, false);
                    // Both the online button and the dynamic-content button write adUnitDinamico;
                    // when both flags are on, the dynamic-content value wins because it is written
                    // later.
                    Constants.adUnitDinamico = mConfig.getString("linkOnline");
                    Constants.dynamicButtons.add(onlineBotao);
                }
                if (mConfig.getBoolean("temPrizor")) {
                    MenuButton prizorBotao = new MenuButton("Prizor", mConfig.getInt("positionPrizor") - 1.1f, mConfig.getString("imagemBotaoPrizor"), -1, false);
                    Constants.dynamicButtons.add(prizorBotao);
                }
                if (mConfig.getBoolean("temConteudoDinamico")) {
                    MenuButton conteudoBotao = new MenuButton("Conteudo Dinâmico", mConfig.getInt("positionConteudoDinamico") - 1.1f, mConfig.getString("imagemBotaoConteudoDinamicoLink"), -1, false);
                    Constants.adUnitDinamico = mConfig.getString("conteudoDinamicoAdUnitId");
                    Constants.dynamicButtons.add(conteudoBotao);
                }
                String imagemBotaoBlackFriday = mConfig.getString("imagemBotaoBlackFriday");
                // These flags only ever set Constants.blackfriday and Constants.kuporama to true;
                // a false flag leaves whatever value they already had.
                if (mConfig.getBoolean("temBlackFriday")) {
                    Constants.blackfriday = true;
                    MenuButton blackFridayBotao = new MenuButton("BlackFriday", mConfig.getInt("positionBlackFriday") - 1.15f, imagemBotaoBlackFriday, -1, false);
                    Constants.dynamicButtons.add(blackFridayBotao);
                }
                String imagemBotaoCupom = mConfig.getString("imagemBotaoCupom");
                if (mConfig.getBoolean("temCupom")) {
                    Constants.kuporama = true;
                    MenuButton cupomBotao = new MenuButton("Cupom", mConfig.getInt("positionCupom") - 1.15f, imagemBotaoCupom, -1, false);
                    Constants.dynamicButtons.add(cupomBotao);
                }
                if (mConfig.getBoolean("hasOpeningHours")) {
                    Constants.horarios = mConfig.getString("conteudoOpeningHours");
                    // The opening-hours button takes the fixed position -1 rather than a config
                    // value, and its text comes from "conteudoOpeningHours", kept in
                    // Constants.horarios.
                    MenuButton horariosBotao = new MenuButton("Horários", -1, null, R.drawable.icn_horario, true);
                    Constants.dynamicButtons.add(horariosBotao);
                }

                mFragment.atualizarBotoes();

            } catch (Exception e) {
                Log.e("DynamicButtons", e.toString());
            }
        }

        // The task produces no result; its effects are the shared button list, the Constants
        // values and the fragment refresh.
        return null;
    }
}
