/*
 * Drives the coupon account screens through their buttons and fields, then checks what they show
 * (toasts, dialogs, pager pages, the toolbar's name) and what reached the Parse server, read back
 * with ParseUser and ParseQuery. Most tests make their own user with CouponScreens.newUser, whose
 * unique e-mail keeps them clear of accounts made before. A screen started by another is opened
 * with AppRun.open after pausing the starter, which is resumed before its toolbar is checked.
 * Server replies come back later than the click, so results are awaited with AppRun.waitFor or
 * nextDialog.
 */
package com.renmeren.shoppings;

import static com.renmeren.shoppings.CouponScreens.nextDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.renmeren.shoppings.parser.Kuporama;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coupon account screens (log-in, sign-up, password recovery, edit, log-out), from the coupon home's toolbar against the Parse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponAccountTest {


    /**
     * Meant for a logged-out home: with a user logged in, the same toolbar area opens the edit
     * screen instead, as the edit tests show.
     */
    private static KuporamaLoginOrCreateAccActivity loginScreen(ActivityController<KuporamaCouponListsActivity> home) {
        home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).performClick();
        home.pause();
        return AppRun.open(home.get(), KuporamaLoginOrCreateAccActivity.class);
    }

    /**
     * Fills the login page, sends it and gives the message of the dialog that answers.
     */
    private static String loginAttempt(KuporamaLoginOrCreateAccActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CELL_NUMBER_EDITTEXT)).setText(email);
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_PASSWORD_EDITTEXT)).setText(password);
        // The dialog shown before the click is kept so nextDialog waits for a newer one, not one
        // left from an earlier attempt.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_LOGIN_BUTTON).performClick();
        String message = nextDialog(before);
        // Dismissing the answer leaves the login page in front for the next attempt.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void logInFromTheCouponHome() throws Exception {
        // newUser signs the account up directly on the server, so the app starts with nobody
        // logged in and the password known.
        String email = CouponScreens.newUser()[0];
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        TextView user = home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME);
        // ENTRAR is what the toolbar shows while nobody is logged in.
        assertEquals("ENTRAR", user.getText().toString());
        KuporamaLoginOrCreateAccActivity login = loginScreen(home);
        // The login pager opens on page 0, the login form; page 1 is the sign-up.
        assertEquals(0, ((ViewPager) login.findViewById(R.id.kuporama_login_or_create_pager)).getCurrentItem());

        CouponScreens.logIn(login, email);
        assertEquals("Log-in realizado com sucesso.", ShadowToast.getTextOfLatestToast());
        // The screen sets RESULT_OK before it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(login.getSharedPreferences("preferences", 0).contains("Password")); // not kept in the clear
        // Only after the home resumes does its toolbar show the name newUser stored, Cliente
        // Teste.
        home.resume();
        assertEquals("Cliente Teste", user.getText().toString());
        // cell throws unless a row of the list shows this description, so this line is an
        // assertion.
        CouponScreens.cell(home.get().findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW), "Café expresso em dobro");
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }

    // the password rules checked before asking the server, and the server's refusal
    @Test
    public void logInChecksThePasswordThenTheServer() throws Exception {
        String email = CouponScreens.newUser()[0];
        KuporamaLoginOrCreateAccActivity login = loginScreen(CouponScreens.fromDrawer());
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CELL_NUMBER_EDITTEXT)).setText(email);
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_PASSWORD_EDITTEXT)).setText("Curta1");
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_LOGIN_BUTTON).performClick();
        // Curta1 has 6 characters, so the length rule stops it with a toast, not a dialog.
        assertEquals("Sua senha deve ter no mínimo 8 caracteres.", ShadowToast.getTextOfLatestToast());

        // semmaiuscula1 has 13 characters but no capital letter, so the second rule answers, this
        // time in a dialog.
        assertEquals("Você precisa informar uma senha de no mínimo 8 caracteres, uma letra maiúscula,  uma minúscula e um número.",
                loginAttempt(login, email, "semmaiuscula1"));
        // Errada123 meets every rule (9 characters, upper, lower, digit), so the refusal comes
        // from the server.
        assertEquals("Nenhum usuário com esse e-mail/senha encontrado", loginAttempt(login, email, "Errada123"));
        // A refused login leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
        assertFalse(Kuporama.getInstance().isLoggedIn());
    }

    @Test
    public void createAccountInThreeSteps() throws Exception {
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        KuporamaLoginOrCreateAccActivity login = loginScreen(home);
        // The create button moves the outer pager to page 1; idling the main looper lets that
        // settle before the page is read.
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CREATE_ACCOUNT_BUTTON).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.kuporama_login_or_create_pager)).getCurrentItem());
        ViewPager steps = login.findViewById(R.id.Kuporama_Create_Account_View_Pager);

        // A fresh nanoTime address keeps step one from answering that the e-mail is taken.
        String email = "nova" + System.nanoTime() + "@mail.example";
        ((EditText) login.findViewById(R.id.kuporama_Create_Account_Email)).setText(email);
        EditText phone = login.findViewById(R.id.kuporama_Create_Account_Phone_Number);
        phone.setText("81987654321");
        // The field formats as typed: the 11 digits 81987654321 become area code, five digits and
        // four digits, (81) 98765-4321.
        assertEquals("(81) 98765-4321", phone.getText().toString());
        login.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        // Step one's Next does not move the inner pager at once, so page 1 is waited for.
        AppRun.waitFor("step two", () -> steps.getCurrentItem() == 1);

        ((EditText) login.findViewById(R.id.kuporama_CreateAccount_Name)).setText("Maria Souza");
        EditText cpf = login.findViewById(R.id.kuporama_CreateAccount_cpf);
        cpf.setText("12345678909");
        // The CPF field masks 11 digits as 3.3.3-2: 12345678909 becomes 123.456.789-09.
        assertEquals("123.456.789-09", cpf.getText().toString());
        ((EditText) login.findViewById(R.id.kuporama_CreateAccount_date_of_birth)).setText("05031990");
        login.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Female).performClick();
        EditText password = login.findViewById(R.id.kuporama_Create_Account_Password);
        password.requestFocus();
        // Setting the shadow's focus makes getCurrentFocus() on the screen return the password
        // field, as after a real tap into it.
        shadowOf(login).setCurrentFocus(password);
        password.setText(CouponScreens.PASSWORD);
        login.findViewById(R.id.kuporama_Create_Two_Next_Button).performClick();
        AppRun.waitFor("step three", () -> steps.getCurrentItem() == 2);

        // Page three loads the terms of service from the URL in the app's strings.
        assertEquals(login.getString(R.string.kuporama_tos_url), shadowOf(login.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl());
        login.findViewById(R.id.kuporama_Create_Account_Agree_TOS).performClick();
        // Agreeing signs the account up and logs it in; the screen then finishes by itself, so
        // finishing marks success.
        AppRun.waitFor("the new account logged in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        home.resume();
        assertEquals("Maria Souza", ((TextView) home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME)).getText().toString());

        // The saved user is read back by e-mail. Phone and CPF are stored masked, the birthday as
        // a date, gender as one letter, and type REGULAR, which the form never asked for.
        ParseUser saved = ParseUser.getQuery().whereEqualTo("email", email).getFirst();
        assertEquals("Maria Souza", saved.getString("name"));
        assertEquals("(81) 98765-4321", saved.getString("phone"));
        assertEquals("123.456.789-09", saved.getString("cpf_cnpj"));
        assertEquals("05/03/1990", new SimpleDateFormat("dd/MM/yyyy").format(saved.getDate("birthday")));
        assertEquals("F", saved.getString("gender"));
        assertEquals("REGULAR", saved.getString("type"));
    }

    // the phone turns during the sign-up
    @Test
    public void signUpGoesOnAfterTheScreenIsRecreated() {
        // The screen is built directly, without the coupon home, since only the sign-up's survival
        // of a rebuild is checked.
        ActivityController<KuporamaLoginOrCreateAccActivity> screen = Robolectric.buildActivity(KuporamaLoginOrCreateAccActivity.class).setup();
        screen.get().findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CREATE_ACCOUNT_BUTTON).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.get().findViewById(R.id.kuporama_Create_Account_Email)).setText("nova" + System.nanoTime() + "@mail.example");
        ((EditText) screen.get().findViewById(R.id.kuporama_Create_Account_Phone_Number)).setText("81987654321");
        // recreate() destroys and rebuilds the activity as a rotation does; the new instance's
        // views are looked up afresh below.
        KuporamaLoginOrCreateAccActivity login = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Step one's Next must still work after the rebuild; reaching page 1 is the only check.
        login.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        ViewPager steps = login.findViewById(R.id.Kuporama_Create_Account_View_Pager);
        AppRun.waitFor("step two", () -> steps.getCurrentItem() == 1);
    }

    // step one checks the e-mail's form, then whether it is taken
    @Test
    public void stepOneRefusesMalformedAndTakenEmails() throws Exception {
        // An account made first supplies an e-mail that is taken.
        String taken = CouponScreens.newUser()[0];
        KuporamaLoginOrCreateAccActivity login = loginScreen(CouponScreens.fromDrawer());
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CREATE_ACCOUNT_BUTTON).performClick();
        ((EditText) login.findViewById(R.id.kuporama_Create_Account_Phone_Number)).setText("81987654321");
        EditText email = login.findViewById(R.id.kuporama_Create_Account_Email);
        email.setText("cliente@mail");
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        assertEquals("Ocorreram os seguintes erros:\n - E-mail está num formato incorreto.\n\nPor favor, verifique seus dados e tente novamente.",
                nextDialog(before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog closes, the refused field's text is drawn in holo red dark.
        assertEquals(login.getResources().getColor(android.R.color.holo_red_dark), email.getCurrentTextColor());

        email.setText(taken);
        before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        // A taken e-mail gets a dialog of its own, and the inner pager stays on step one.
        assertEquals("Uma conta com esse e-mail já existe!", nextDialog(before));
        assertEquals(0, ((ViewPager) login.findViewById(R.id.Kuporama_Create_Account_View_Pager)).getCurrentItem());
    }

    @Test
    public void recoverPasswordSendsTheResetMail() throws Exception {
        String email = CouponScreens.newUser()[0];
        KuporamaLoginOrCreateAccActivity login = loginScreen(CouponScreens.fromDrawer());
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_FORGOT_PASSWORD_BUTTON).performClick();
        // The forgot-password button starts the recover screen, opened here from the login screen.
        KuporamaRecoverPasswordActivity recover = AppRun.open(login, KuporamaRecoverPasswordActivity.class);
        ((EditText) recover.findViewById(R.id.k_Recover_Password_Emailfield)).setText(email);
        Dialog before = ShadowDialog.getLatestDialog();
        recover.findViewById(R.id.k_Recover_Password_Button).performClick();
        // Closing this success dialog with its neutral button finishes the recover screen.
        assertEquals("Enviamos para o seu e-mail as instruções para criar uma nova senha.", nextDialog(before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recover.isFinishing());
        // The sent mail is read back from the SentEmail class by its target; its text must hold a
        // path containing /apps/.
        ParseObject mail = ParseQuery.getQuery("SentEmail").whereEqualTo("target", email).getFirst();
        assertTrue(mail.getString("text").contains("/apps/"));
    }

    // a malformed e-mail is not sent; an unknown one is answered
    @Test
    public void recoverPasswordChecksTheEmail() {
        KuporamaLoginOrCreateAccActivity login = loginScreen(CouponScreens.fromDrawer());
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_FORGOT_PASSWORD_BUTTON).performClick();
        KuporamaRecoverPasswordActivity recover = AppRun.open(login, KuporamaRecoverPasswordActivity.class);
        EditText field = recover.findViewById(R.id.k_Recover_Password_Emailfield);
        field.setText("cliente.mail.example");
        recover.findViewById(R.id.k_Recover_Password_Button).performClick();
        // A malformed address is answered at once, so the latest dialog is read without waiting;
        // dismissing it clears the way for the second try.
        assertEquals("Digite um e-mail válido.", CouponScreens.message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh nanoTime address matches no account, and the server's answer is awaited.
        field.setText("ninguem" + System.nanoTime() + "@mail.example");
        Dialog before = ShadowDialog.getLatestDialog();
        recover.findViewById(R.id.k_Recover_Password_Button).performClick();
        assertEquals("Não encontramos uma conta com este e-mail.", nextDialog(before));
    }

    // the user info in the coupon home's toolbar opens the account, whose edits reach the
    // server; the interests come from the stores, here read by the account screen itself (the
    // store list MyApp fetches at start has not come in)
    @Test
    public void editAccountSavesToTheServer() throws Exception {
        String email = CouponScreens.newUser()[0];
        // The last check shows only the interest picked below remains, so this old one is dropped
        // by the edit. Logging out afterwards lets the app log in by itself.
        ParseUser.logIn(email, CouponScreens.PASSWORD).put("categories", Collections.singletonList("Loja que fechou")); // no store has it now
        ParseUser.getCurrentUser().save();
        ParseUser.logOut();
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        CouponScreens.logIn(home, email);
        // Constants.todasAsLojas is static, so clearing it here leaves the edit screen nothing
        // cached to read.
        Constants.todasAsLojas.clear();
        home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).performClick();
        home.pause();
        KuporamaEditAccountActivity edit = AppRun.open(home.get(), KuporamaEditAccountActivity.class);
        EditText name = edit.findViewById(R.id.k_User_Profile_Name);
        // The fields fill only after the account is read, so a non-empty name is waited for.
        AppRun.waitFor("the account", () -> name.getText().length() > 0);
        assertEquals(email, ((EditText) edit.findViewById(R.id.k_User_Profile_Email)).getText().toString());
        // The phone is the one newUser stored, already masked.
        assertEquals("(81) 98765-4321", ((EditText) edit.findViewById(R.id.k_User_Profile_Number)).getText().toString());

        name.setText("Maria Souza");
        ((EditText) edit.findViewById(R.id.k_User_Profile_CPF)).setText("98765432100");
        edit.findViewById(R.id.k_User_Profile_Gender_Chooser_Male).performClick();
        edit.findViewById(R.id.k_User_Profile_Interests_Button).performClick();
        // The interests list is a platform AlertDialog, not the AppCompat one the other dialogs
        // use, hence its own cast.
        android.app.AlertDialog interests = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0's text is kept before the click, to compare with the field and the saved list;
        // the click checks it and the positive button confirms.
        String interest = interests.getListView().getAdapter().getItem(0).toString();
        shadowOf(interests).clickOnItem(0);
        interests.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(interest, ((EditText) edit.findViewById(R.id.k_User_Profile_Interests)).getText().toString());
        ((EditText) edit.findViewById(R.id.k_User_Profile_Password)).setText("Nova1234");
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.k_User_Profile_Update_Button).performClick();
        assertEquals("Dados atualizados com sucesso!", nextDialog(before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        home.resume();
        assertEquals("Maria Souza", ((TextView) home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME)).getText().toString());

        // Logging in with Nova1234 shows the new password was saved along with the other fields.
        ParseUser saved = ParseUser.logIn(email, "Nova1234");
        assertEquals("Maria Souza", saved.getString("name"));
        assertEquals("987.654.321-00", saved.getString("cpf_cnpj"));
        assertEquals("M", saved.getString("gender"));
        assertEquals(Collections.singletonList(interest), saved.getList("categories"));
    }

    // with the password field left empty the account is saved and keeps its password
    @Test
    public void editAccountWithoutAPasswordKeepsIt() throws Exception {
        String email = CouponScreens.newUser()[0];
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        CouponScreens.logIn(home, email);
        home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).performClick();
        home.pause();
        KuporamaEditAccountActivity edit = AppRun.open(home.get(), KuporamaEditAccountActivity.class);
        EditText name = edit.findViewById(R.id.k_User_Profile_Name);
        AppRun.waitFor("the account", () -> name.getText().length() > 0);
        name.setText("Maria Souza");
        // The latest dialog before the click, so nextDialog waits for the answer to this update.
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.k_User_Profile_Update_Button).performClick();
        assertEquals("Dados atualizados com sucesso!", nextDialog(before));
        // Logging in with the old PASSWORD after the save shows the empty field left the password
        // as it was.
        assertEquals("Maria Souza", ParseUser.logIn(email, CouponScreens.PASSWORD).getString("name"));
    }

    @Test
    public void logOutFromTheAccount() throws Exception {
        String email = CouponScreens.newUser()[0];
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        CouponScreens.logIn(home, email);
        home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).performClick();
        home.pause();
        KuporamaEditAccountActivity edit = AppRun.open(home.get(), KuporamaEditAccountActivity.class);
        // The edit screen's return button logs the user out and closes the screen.
        edit.findViewById(R.id.k_User_Profile_Return_Button).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(Kuporama.getInstance().isLoggedIn());
        home.resume();
        // With nobody logged in, the resumed home's toolbar shows ENTRAR again.
        assertEquals("ENTRAR", ((TextView) home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME)).getText().toString());
    }
}
