/*
 * Runs a three-step account sign-up wizard. A non-swipeable pager shows the step pages from the
 * adapter, which receives this fragment and reports back through toPage, allowedPages, the field
 * setters and createAccount. Step headers above the pager cross-fade their TransitionDrawable
 * backgrounds forward or backward as the selected page changes, and currentPage remembers the last
 * page so the right transitions play. createAccount copies the collected fields into a new Parse
 * user, signs up in the background and, on success, logs in with the same email and password.
 * Log-in results come back through the UserInterface callbacks, which either finish the host
 * activity with RESULT_OK or show an alert dialog.
 */
package com.renmeren.shoppings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.KuporamaCreateAccountViewPagerAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.LockableViewPager;
import com.renmeren.shoppings.util.UserInterface;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as the CreateAccountInterface target for the step pages and as the UserInterface
 * listener for the log-in that follows a successful sign-up.
 */
public class KuporamaCreateAccountFragment extends Fragment implements CreateAccountInterface, UserInterface {

    RelativeLayout kuporamaStepsRelativeLayout;
    RelativeLayout kuporamaCreateAccountStepThree;
    TextView kuporamaCreateAccountStepThreeText;
    ImageView kuporamaCreateAccountStepTwoToThree;

    RelativeLayout kuporamaCreateAccountStepTwo;
    TextView kuporamaCreateAccountStepTwoText;
    ImageView kuporamaCreateAccountStepOneToTwo;

    RelativeLayout kuporamaCreateAccountStepOne;
    TextView kuporamaCreateAccountStepOneText;

    RelativeLayout relativeLayout;
    LockableViewPager viewPager;
    KuporamaCreateAccountViewPagerAdapter adapter;

    private Context mContext;

    /**
     * Form values filled in by the step pages through the setters below; each stays null until set
     * and is read only when createAccount builds the Parse user.
     */
    private String name;
    private Date dateBirthday;
    private String phonenumber;
    private String email;
    private String password;
    private String cpf;
    private String gender;
    /**
     * Kept by reference as handed to setInterests; only each Categoria's name is sent on sign-up.
     */
    private LinkedList<Categoria> interests;


    /**
     * Attaches an empty argument bundle, so getArguments() is non-null for fragments made here.
     */
    public static KuporamaCreateAccountFragment newInstance() {
        KuporamaCreateAccountFragment fragment = new KuporamaCreateAccountFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public KuporamaCreateAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Zero-based index of the page last handled by the page-change listener; it decides which
     * step-header transitions play, and it is reset to 0 near the end of onCreateView.
     */
    private int currentPage;

    /**
     * Inflates the layout, binds the pager and step headers, wires the adapter and listeners, and
     * leaves pager item 0 selected with steps two and three not clickable.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_kuporama_create_account, container, false);

        this.mContext = getContext();

        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.Kuporama_Create_Account_RelativeLayout);

        viewPager = (LockableViewPager) rootView.findViewById(R.id.Kuporama_Create_Account_View_Pager);

        kuporamaStepsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.Kuporama_Steps_RelativeLayout);

        kuporamaCreateAccountStepThree = (RelativeLayout) rootView.findViewById(R.id.Kuporama_Create_Account_Step_Three);
        kuporamaCreateAccountStepThreeText = (TextView) rootView.findViewById(R.id.Kuporama_Create_Account_Step_Three_Text);
        kuporamaCreateAccountStepTwoToThree = (ImageView) rootView.findViewById(R.id.Kuporama_Create_Account_Step_Two_To_Three);

        kuporamaCreateAccountStepTwo = (RelativeLayout) rootView.findViewById(R.id.Kuporama_Create_Account_Step_Two);
        kuporamaCreateAccountStepTwoText = (TextView) rootView.findViewById(R.id.Kuporama_Create_Account_Step_Two_Text);
        kuporamaCreateAccountStepOneToTwo = (ImageView) rootView.findViewById(R.id.Kuporama_Create_Account_Step_One_To_Two);

        kuporamaCreateAccountStepOne = (RelativeLayout) rootView.findViewById(R.id.Kuporama_Create_Account_Step_One);
        kuporamaCreateAccountStepOneText = (TextView) rootView.findViewById(R.id.Kuporama_Create_Account_Step_One_Text);

        // The child fragment manager nests the step pages inside this fragment, and passing this
        // lets the pages call toPage, allowedPages and createAccount.
        adapter = new KuporamaCreateAccountViewPagerAdapter(getChildFragmentManager(),
                mContext, this);

        // With swiping off, the page changes only through setCurrentItem, that is through toPage
        // and the step-header clicks.
        viewPager.setSwipeable(false);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Skips reselection of the same page, so transitions are not replayed and
                // drawables are not reversed twice.
                if (currentPage != position) {

                    // startTransition fades a TransitionDrawable toward its second layer and
                    // reverseTransition fades it back, so every forward pair played on entering a
                    // step is undone by the matching reverse pair on leaving it.
                    if (currentPage == 0 && position == 1) {
                        playAnimations((TransitionDrawable) kuporamaCreateAccountStepTwo.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepOneToTwo.getBackground());

                    } else if (currentPage == 1 && position == 2) {
                        playAnimations((TransitionDrawable) kuporamaCreateAccountStepThree.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepTwoToThree.getBackground());

                    } else if (currentPage == 2 && position == 1) {
                        playReverseAnimations((TransitionDrawable) kuporamaCreateAccountStepThree.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepTwoToThree.getBackground());

                    } else if (currentPage == 1 && position == 0) {
                        playReverseAnimations((TransitionDrawable) kuporamaCreateAccountStepTwo.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepOneToTwo.getBackground());

                    } else if (currentPage == 2 && position == 0) {
                        // Jumping straight from item 2 to item 0 reverses the step-three pair and
                        // then the step-two pair, ending as two single backward steps would.
                        playReverseAnimations((TransitionDrawable) kuporamaCreateAccountStepThree.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepTwoToThree.getBackground());
                        playReverseAnimations((TransitionDrawable) kuporamaCreateAccountStepTwo.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepOneToTwo.getBackground());

                    } else if (currentPage == 0 && position == 2) {
                        // Jumping from item 0 to item 2 plays both forward pairs, so the headers
                        // end in the same state as two single forward steps.
                        playAnimations((TransitionDrawable) kuporamaCreateAccountStepTwo.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepOneToTwo.getBackground());
                        playAnimations((TransitionDrawable) kuporamaCreateAccountStepThree.getBackground(),
                                (TransitionDrawable) kuporamaCreateAccountStepTwoToThree.getBackground());
                    }

                    // Updated only after the transitions, because the branches above compare the
                    // old page with the new one.
                    currentPage = position;
                }
            }
        });

        kuporamaCreateAccountStepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                // toPage is one-based, so this selects pager item 0.
                toPage(1);
            }
        });

        // Step two starts not clickable and not focusable; allowedPages makes it clickable once
        // more than one page is allowed.
        kuporamaCreateAccountStepTwo.setFocusable(false);
        kuporamaCreateAccountStepTwo.setClickable(false);
        kuporamaCreateAccountStepTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                toPage(2);
            }
        });

        // A limit of 2 keeps pages up to two positions away from the current one, so across items
        // 0 to 2 no step page is torn down while moving between steps.
        viewPager.setOffscreenPageLimit(2);
        kuporamaCreateAccountStepThree.setFocusable(false);
        kuporamaCreateAccountStepThree.setClickable(false);
        kuporamaCreateAccountStepThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                // Selects pager item 2, then makes this header clickable.
                toPage(3);
                kuporamaCreateAccountStepThree.setClickable(true);
            }
        });

        // Reset here so that a recreated view starts in line with pager item 0.
        currentPage = 0;

        // The array lists steps one, three, two; the order has no effect because the loop gives
        // all three the same typeface.
        TextView[] textViews = new TextView[] {kuporamaCreateAccountStepOneText, kuporamaCreateAccountStepThreeText, kuporamaCreateAccountStepTwoText};
        for (int i = 0; i < 3; ++i) {
            textViews[i].setTypeface(MyApp.klavika_bold_bold);
        }

        return rootView;
    }

    /**
     * Starts both drawables toward their second layer over 200 ms; with cross-fade on, the first
     * layer fades out while the second fades in, instead of the second being drawn over it.
     */
    private void playAnimations(TransitionDrawable p1, TransitionDrawable p2) {

        p1.setCrossFadeEnabled(true);
        p1.startTransition(200);

        p2.setCrossFadeEnabled(true);
        p2.startTransition(200);
    }

    /**
     * Mirror of playAnimations: fades both drawables back toward their first layer over 200 ms.
     */
    private void playReverseAnimations(TransitionDrawable p1, TransitionDrawable p2) {

        p1.setCrossFadeEnabled(true);
        p1.reverseTransition(200);

        p2.setCrossFadeEnabled(true);
        p2.reverseTransition(200);
    }

    /**
     * Hides the toolbar's user name and user info views, then sets the title text and the bold
     * typeface.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.KUPORAMA_TOOLBAR);
        TextView toolbarTitle = (TextView)rootView.findViewById(R.id.KUPORAMA_TOOLBAR_TITLE);
        View userName = rootView.findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME);
        View userInfo = rootView.findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO);
        userName.setVisibility(View.GONE);
        userInfo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.kuporama_title_string);
        toolbarTitle.setTypeface(MyApp.klavika_bold_bold);
    }

    @Override
    public void toPage(int pageNumber) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageNumber-1);
        }
    }

    @Override
    public void allowedPages(int allowedPages) {
        if (adapter != null) {
            adapter.allowPage(allowedPages);
            kuporamaCreateAccountStepTwo.setFocusable(false);
            kuporamaCreateAccountStepThree.setFocusable(false);
            kuporamaCreateAccountStepTwo.setClickable(false);
            kuporamaCreateAccountStepThree.setClickable(false);
            if (allowedPages > 1) {
                kuporamaCreateAccountStepTwo.setClickable(true);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses day/month/year, so "05/03/1990" gives 5 March 1990. The default formatter is lenient,
     * so "31/02/1990" rolls over to 3 March 1990 instead of failing. On a parse error the message
     * is shown as a toast and any earlier date is kept.
     */
    public void setDOB(String dateBirthday) {
        try {
            this.dateBirthday = new SimpleDateFormat("dd/MM/yyyy").parse(dateBirthday);
        } catch (ParseException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void setPhone(String phoneNumber) {
        this.phonenumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCPF(String cpf) {
        this.cpf = cpf;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInterests(LinkedList<Categoria> interests) {
        this.interests = interests;
    }

    @Override
    public void createAccount() {
        // The adapter is notified first; the fields are read only after that call returns.
        adapter.createAccountCommand();

        final ParseUser user = new ParseUser();
        user.setEmail(this.email);
        // The email doubles as the Parse username, so the log-in after sign-up passes the email as
        // the login.
        user.setUsername(this.email);
        user.setPassword(this.password);
        // Phone is put unconditionally, while name, birthday, CPF and gender are put only when
        // non-null.
        user.put("phone", this.phonenumber);
        if (this.name != null)
            user.put("name", this.name);
        if (this.dateBirthday != null)
            user.put("birthday", this.dateBirthday);
        if (this.cpf != null)
            user.put("cpf_cnpj", this.cpf);
        if (this.gender != null)
            user.put("gender", this.gender);
        // Every account created here gets the type REGULAR.
        user.put("type", "REGULAR");
        // Sends only the category names, so two interests named A and B become the list [A, B].
        // With null interests the categories key is not set, and an empty list sends an empty
        // list.
        if (this.interests != null) {
            List<String> interestNames = new LinkedList<String>();
            for (Categoria interest : interests) {
                interestNames.add(interest.getNome());
            }
            user.put("categories", interestNames);
        }

        // Sign-up runs asynchronously, so the callback may arrive after the fragment is detached;
        // foundUser and errorAlert check getActivity() for that case.
        user.signUpInBackground(new SignUpCallback() {
                public void done(com.parse.ParseException e) {
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("login", email);
                    intent.putExtra("password", password);
                    // Logs in with the same credentials and passes this fragment, so the outcome
                    // is expected back through its UserInterface callbacks.
                    Kuporama.getInstance().logInUser(email, password, KuporamaCreateAccountFragment.this);
                } else {
                    errorAlert("Não foi possível realizar o cadastro.");
                }
            }
        });
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Date getDOB() {
        return null;
    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getCPF() {
        return null;
    }

    @Override
    public String getGender() {
        return null;
    }

    @Override
    public void noneFound() {
        errorAlert("Nenhum usuário com esse e-mail encontrado.");
    }

    @Override
    public void incorrectPassword() {
        errorAlert("Senha invalida");
    }

    @Override
    public void foundUser(User user) {
        // Returns early when the fragment is no longer attached, since there is then no activity
        // to finish.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getContext(), "Log-in realizado com sucesso.", Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("result", true);
        // Reports success to the caller with RESULT_OK and the extra result=true before closing
        // the host activity.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void logInError(com.parse.ParseException e) {
        // OBJECT_NOT_FOUND gets a fixed message; any other code is shown as "Erro <code>:
        // <message>.".
        if (e.getCode() == com.parse.ParseException.OBJECT_NOT_FOUND) {
            errorAlert("Nenhum usuário com esse e-mail/senha encontrado");
        } else {
            errorAlert("Erro " + e.getCode() + ": " + e.getMessage() + ".");
        }
    }

    private void errorAlert(String msg) {
        // Shows nothing when detached, because the dialog builder needs the activity; the single
        // neutral OK button only dismisses the dialog.
        if (getActivity() != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Kuporama Criar Conta");
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }
}
