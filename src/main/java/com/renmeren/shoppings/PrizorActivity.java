/*
 * Collects a phone number, a name and a CPF, and once all three pass validation launches the
 * Prizor SDK with a JSON payload built from them and from Parse config keys. onCreate sets up the
 * action bar or a fallback toolbar, loads a logo from config, masks the CPF field, attaches the
 * phone formatting watcher and sends button taps to openPrizor. openPrizor checks phone, then
 * name, then CPF, and stops at the first failure with an alert. isCPF and isPhoneNumber hold the
 * validation rules, and getJsonParams assembles the payload.
 */
package com.renmeren.shoppings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmeren.shoppings.widget.MaskEditUtil;
import com.parse.ParseConfig;
import com.prizor.sdk.PrizorManager;
import com.squareup.picasso.Picasso;

import java.util.InputMismatchException;

public class PrizorActivity extends AppCompatActivity {
    private EditText mEditPhone, mEditName, mEditCpf;
    private Button mBtnNext;
    private ImageView mLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_prizor);


        // When the theme supplies an action bar it is used directly; otherwise the layout's own
        // toolbar is installed, with a separate back image that finishes the activity.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle("PROMOÇÕES");
            bar.setDisplayHomeAsUpEnabled(true);
        }else{
            Toolbar toolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);
            TextView title = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
            ImageView b = (ImageView) findViewById(R.id.MOBPARK_BACK_BUTTON);
            b.setVisibility(View.VISIBLE);
            title.setText("PROMOÇÕES");
            title.setTypeface(MyApp.klavika_bold_bold) ;

            setSupportActionBar(toolbar);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }





        mEditPhone = (EditText) findViewById(R.id.prizor_phone);
        mEditName = (EditText) findViewById(R.id.prizor_name);
        mEditCpf = (EditText) findViewById(R.id.prizor_cpf);
        mBtnNext = (Button) findViewById(R.id.bt_prosseguir);
        mLogo = (ImageView) findViewById(R.id.bg_logo_prizor);



        // The logo URL is read from the current Parse config under imagemBotaoPrizor, and Picasso
        // fits the image to the view's size.
        String url = ParseConfig.getCurrentConfig().getString("imagemBotaoPrizor");
        Picasso.get()
                .load(url)
                .fit()
                .into(mLogo);




        // openPrizor later strips every non-digit from this field, so the mask's characters never
        // reach validation.
        mEditCpf.addTextChangedListener(MaskEditUtil.mask(mEditCpf, "###.###.###-##"));


        setupPhone();


        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                openPrizor();
            }
        });


    }

    /**
     * Accepts only the full shape the phone watcher builds. The mask leaves '_' in empty slots and
     * \d rejects it, so a number passes only when all 11 slots hold digits, e.g. "(11)
     * 98765-4321".
     */
    public boolean isPhoneNumber(String number) {

        return number.matches("^\\(\\d{2,}\\) \\d{4,}\\-\\d{4}$");
    }

    private void openPrizor() {

        String rawCpf = mEditCpf.getText()
                .toString().trim()
                .replaceAll("\\D+","");


        String name = mEditName.getText().toString().trim();
        String phone = mEditPhone.getText().toString().trim();

        // Phone, then name, then CPF: only the first failing check is reported, and the trimmed
        // name needs at least 6 characters.
        if (isPhoneNumber(phone)){
            if (name.length() > 5){
                if (isCPF(rawCpf)){

                    // Credentials and branding are read from the cached Parse config at tap time.
                    String appId = ParseConfig.getCurrentConfig().getString("prizorAppId");
                    String secret = ParseConfig.getCurrentConfig().getString("prizorSecret");
                    String appName = ParseConfig.getCurrentConfig().getString("prizorAppName");
                    String appLogoUrl = ParseConfig.getCurrentConfig().getString("prizorAppLogoURL");

                    PrizorManager.startPrizor(getApplicationContext(),
                            getJsonParams(appId,
                                    secret,
                                    appName, appLogoUrl, name, rawCpf, phone));

                }else {


                    errorAlert("Digite um CPF antes de prosseguir!", null);

                }
            }else {

                errorAlert("Digite o nome antes de prosseguir!", null);
            }
        }else {


            errorAlert("Digite um número de telefone antes de prosseguir!", null);
        }


    }

    /**
     * Shows a modal alert with one OK button. A non-null Runnable runs before the dialog is
     * dismissed; every call here passes null.
     */
    private void errorAlert(String msg, final Runnable toRun){
        AlertDialog dlgAlert  = new AlertDialog.Builder(this).create();
        dlgAlert.setTitle("Promoções");
        dlgAlert.setMessage(msg);
        dlgAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (toRun != null){
                            toRun.run();
                        }

                        dialog.dismiss();

                    }
                });
        dlgAlert.show();

    }


    /**
     * Rewrites the phone field on each edit into the mask "(__) _____-____", keeping at most 11
     * digit slots and moving the cursor past the separators.
     */
    private void setupPhone(){
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mEditPhone.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

                final Character[] aux = new Character[11];

                // Separators are dropped but '_' is kept, so a placeholder holds its slot and
                // digits stay in position; characters past the 11th slot are ignored. Example:
                // typing 1 after the "(" of an empty mask gives "(1__) _____-____", stripped to 1
                // plus 11 underscores, so aux[0] is 1 and the last underscore is dropped.
                String txt =    s.toString().replace("(", "")
                        .replace(")", "")
                        .replace("-", "")
                        .replace(" ", "");

                int i = 0;
                for (int j = 0; j < txt.length(); j++) {

                    Character c = txt.charAt(j);

                    if (i < 11){

                        if (!c.equals('_')){
                            aux[i] = c;
                        }

                        i++;

                    }

                }


                for (i = 0; i < 11; i++){

                    if (aux[i] == null){
                        aux[i] = '_';
                    }
                }

                // With '_' removed too, only typed characters remain. Comparing their count with
                // the previous pass gives direction: 1 for an added digit, -1 for a removed one, 0
                // for no change.
                txt = s.toString()
                        .replace("(", "")
                        .replace(")", "")
                        .replace("-", "")
                        .replace("_", "")
                        .replace(" ", "");

                int selectionEnd = mEditPhone.getSelectionEnd();

                int direction = 0;
                if (previousString.length() == txt.length()){

                    direction = 0;

                }else if (previousString.length() < txt.length()){

                    direction = 1;

                }else {

                    direction = -1;
                }



                previousString = txt;


                int j = 0;
                StringBuilder sb = new StringBuilder();

                // Walks the mask and puts the aux slots into its '_' positions in order, so the
                // result is always 15 characters.
                for (i = 0; i < "(__) _____-____".length(); i++) {

                    if (((Character)"(__) _____-____".charAt(i)).equals('_')) {
                        if (aux[j] != null) {
                            sb.append(aux[j]);
                        }else {
                            sb.append('_');
                        }

                        j++;
                    }else {

                        sb.append("(__) _____-____".charAt(i));
                    }
                }

                // setText fires this watcher again. On that second pass the digit count is
                // unchanged, direction is 0, and the text is not set again, which ends the loop.
                if (direction != 0){

                    mEditPhone.setText(sb.toString());
                }


                // Typing at 1 moves the cursor past the new first digit, at 4 it jumps over ") "
                // and at 10 over "-". Example: with "(12) _____-____" and the cursor before ')',
                // typing 3 gives selectionEnd 4, the text "(12) 3____-____" and a cursor at 6,
                // right after the 3.
                int novaPos = selectionEnd;
                if (direction == 1){

                    switch (selectionEnd){
                        case 1:
                            novaPos++;
                            break;
                        case 4:
                            novaPos += 2;
                            break;
                        case 10:
                            novaPos += 1;
                            break;
                        default:
                            novaPos = selectionEnd;
                    }
                }else if (direction == -1){

                    // Deleting mirrors this: 1 goes back to 0, 5 jumps back over ") " and 10 back
                    // over "-".
                    switch (selectionEnd){

                        case 1:
                            novaPos = 0;
                            break;
                        case 5:
                            novaPos -= 2;
                            break;
                        case 10:
                            novaPos -= 1;
                            break;
                        default:
                            novaPos = selectionEnd;
                    }
                }else {


                    novaPos = selectionEnd;
                }

                // The cursor is kept within the 15-character mask.
                if (novaPos < 16){

                    mEditPhone.setSelection(novaPos);
                }else{

                    mEditPhone.setSelection(15);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }


            // Digits-only text of the previous pass. It starts empty, so the first edit counts as
            // growth.
            private String previousString = "";
        });

    }

    /**
     * Checks the CPF's two mod-11 check digits after rejecting any string that is not 11
     * characters or is one digit repeated. Example: for the first nine digits 123456789 the
     * weighted sum is 210, 210 % 11 is 1 and r is 10, so the tenth digit must be '0'.
     */
    private boolean isCPF(String CPF) {

        if (CPF.equals("00000000000") || CPF.equals("11111111111") ||
                CPF.equals("22222222222") || CPF.equals("33333333333") ||
                CPF.equals("44444444444") || CPF.equals("55555555555") ||
                CPF.equals("66666666666") || CPF.equals("77777777777") ||
                CPF.equals("88888888888") || CPF.equals("99999999999") ||
                (CPF.length() != 11))
            return(false);

        char dig10, dig11;
        int sm, i, r, num, peso;

        // "try" - protege o código para eventuais erros de conversão de tipo (int)
        try {
            // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 10;
            for (i=0; i<9; i++) {
                // converte o i-ésimo caractere do CPF em um número:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posição de '0' na tabela ASCII)
                num = (int)(CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            // A remainder of 0 or 1 gives r = 11 or 10, and both map to '0'.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else dig10 = (char)(r + 48); // converte no respectivo caractere numérico

            // Calculo do 2o. Digito Verificador
            sm = 0;
            // The second check digit weights the first ten characters, including the first check
            // digit, from 11 down to 2.
            peso = 11;
            for(i=0; i<10; i++) {
                num = (int)(CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else dig11 = (char)(r + 48);

            // Verifica se os dígitos calculados conferem com os dígitos informados.
            if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10)))
                return(true);
            else return(false);
        } catch (InputMismatchException erro) {
            return(false);
        }
    }

    /**
     * Formats an 11-digit CPF as ###.###.###-##. A shorter string makes substring throw.
     */
    private String imprimeCPF(String CPF) {
        return(CPF.substring(0, 3) + "." + CPF.substring(3, 6) + "." +
                CPF.substring(6, 9) + "-" + CPF.substring(9, 11));
    }

    /**
     * Builds the payload by string concatenation, always with the production environment and
     * testMode false. The logo URL fills both appLogo and appBrand. Only the name is escaped, so
     * the result is valid JSON only while the other values hold no quote or backslash.
     */
    private String getJsonParams(String appId, String secret, String appName, String appLogoUrl, String name, String cpf, String number){

        // the name is free user input, so escape it for use inside a JSON string
        String safeName = name.replace("\\", "\\\\").replace("\"", "\\\"");

        String jsonObject = "{" +
                "   \"environment\":\"" + (PrizorManager.Environment.PRODUCTION.toString()) + "\"," +
                "   \"appId\":\"" + (appId) + "\"," +
                "   \"secret\":\"" + (secret) + "\"," +
                "   \"testMode\":" + (false) + "," +
                "   \"appName\":\"" + (appName) + "\"," +
                "   \"appLogo\":\"" + (appLogoUrl) + "\"," +
                "   \"appBrand\":\"" + (appLogoUrl) + "\"," +
                "   \"accentColor\":\"#356FC0\"," +
                "   \"accentForegroundColor\":\"#FFFFFF\"," +
                "   \"user\":{" +
                "      \"name\":\"" + (safeName) + "\"," +
                "      \"documentNumber\":\"" + (cpf) + "\"," +
                "      \"cellphone\":\"" + (number) + "\"" +
                "   }" +
                "}";


        return jsonObject;
    }
}
