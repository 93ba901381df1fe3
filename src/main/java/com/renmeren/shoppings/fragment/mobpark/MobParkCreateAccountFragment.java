/*
 * Runs a multi-step sign-up flow inside a pager that cannot be swiped. The adapter receives this
 * fragment as its CreateAccountInterface, and through it the page-moving calls (toPage,
 * allowedPages) and the field setters and getters are reached. The fields hold the entered data
 * until it is read back. A page-change listener tracks currentPage and plays forward or reverse
 * TransitionDrawable fades on the three-step indicator, hiding the indicator on page index 3. Back
 * navigation, from the toolbar button or backFragment, moves one page back, or on the first page
 * finishes the activity and opens MobParkLoginOrCreateAccount.
 */
package com.renmeren.shoppings.fragment.mobpark;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.MobParkLoginOrCreateAccount;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MobParkCreateAccountViewPagerAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.LockableViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class MobParkCreateAccountFragment extends Fragment implements CreateAccountInterface {

    private static MobParkCreateAccountFragment INSTANCE;
    private String name;
    private String phonenumber;
    private String password;
    private String email;
    private String cpf;
    private String gender;
    /**
     * Stays null until setDOB parses successfully; a failed parse leaves the previous value in
     * place.
     */
    private Date dateBirthday;
    private LinkedList<Categoria> interests;
    /**
     * Index of the last page the listener handled. It is compared with the newly selected position
     * to pick which indicator transitions to play.
     */
    private int currentPage;

    LockableViewPager viewPager;
    MobParkCreateAccountViewPagerAdapter adapter;
    RelativeLayout relativeLayout;

    RelativeLayout mobparkCreateAccountStepOne;
    RelativeLayout mobparkCreateAccountStepTwo;
    RelativeLayout mobparkCreateAccountStepThree;
    RelativeLayout mobparkStepsRelativeLayout;
    ImageView mobparkCreateAccountStepOneToTwo;
    ImageView mobparkCreateAccountStepTwoToThree;
    TextView mobparkCreateAccountStepOneText;
    TextView mobparkCreateAccountStepTwoText;
    TextView mobparkCreateAccountStepThreeText;

    MobParkCreateAccountFragment fragment;
    /**
     * Assigned at the end of onCreateView, so getInstance returns null until a view has been
     * created and afterwards returns the fragment whose view was created most recently.
     */
    private static MobParkCreateAccountFragment sInstance;

    public MobParkCreateAccountFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments Bundle; no arguments are read in this class.
     */
    public static MobParkCreateAccountFragment newInstance() {
        MobParkCreateAccountFragment fragment = new MobParkCreateAccountFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static MobParkCreateAccountFragment getInstance(){
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobpark_create_account, container, false);

        relativeLayout = view.findViewById(R.id.Kuporama_Create_Account_RelativeLayout);
        viewPager = (LockableViewPager) view.findViewById(R.id.Kuporama_Create_Account_View_Pager);
        mobparkStepsRelativeLayout = (RelativeLayout) view.findViewById(R.id.Kuporama_Steps_RelativeLayout);
        mobparkCreateAccountStepThree = view.findViewById(R.id.Kuporama_Create_Account_Step_Three);
        mobparkCreateAccountStepThreeText = view.findViewById(R.id.Kuporama_Create_Account_Step_Three_Text);
        mobparkCreateAccountStepTwoToThree = view.findViewById(R.id.Kuporama_Create_Account_Step_Two_To_Three);
        mobparkCreateAccountStepTwo = view.findViewById(R.id.Kuporama_Create_Account_Step_Two);
        mobparkCreateAccountStepTwoText = view.findViewById(R.id.Kuporama_Create_Account_Step_Two_Text);
        mobparkCreateAccountStepOneToTwo = view.findViewById(R.id.Kuporama_Create_Account_Step_One_To_Two);
        mobparkCreateAccountStepOne = view.findViewById(R.id.Kuporama_Create_Account_Step_One);
        mobparkCreateAccountStepOneText = view.findViewById(R.id.Kuporama_Create_Account_Step_One_Text);

        // The child fragment manager makes the pager's pages nested fragments of this one, and
        // passing this gives them the interface used to store fields and change pages.
        adapter = new MobParkCreateAccountViewPagerAdapter(getChildFragmentManager(), getActivity().getApplicationContext(), this);

        // With swiping off, pages change only through setCurrentItem calls: toPage, the toolbar
        // back button and backFragment.
        viewPager.setSwipeable(false);
        viewPager.setAdapter(adapter);
        // Forward moves between indexes 0 to 2 start fades and backward moves reverse them. A jump
        // covers both steps, so 0 to 2 starts both forward fades and 2 to 0 reverses both. Moving
        // 2 to 3 hides the indicator and 3 to 2 shows it again. Other pairs, such as 1 to 3, only
        // update currentPage.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reselecting the same position leaves the drawables untouched.
                if(currentPage != position) {
                    if (currentPage == 0 && position == 1) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        // The casts require these backgrounds to be TransitionDrawable in the
                        // layout; any other drawable type throws ClassCastException here.
                        playAnimations((TransitionDrawable) mobparkCreateAccountStepTwo.getBackground(), (TransitionDrawable) mobparkCreateAccountStepOneToTwo.getBackground());
                    }
                    else if (currentPage == 1 && position == 2) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        playAnimations((TransitionDrawable) mobparkCreateAccountStepThree.getBackground(), (TransitionDrawable) mobparkCreateAccountStepTwoToThree.getBackground());
                    }
                    else if (currentPage == 2 && position == 1) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        playReverseAnimations((TransitionDrawable) mobparkCreateAccountStepThree.getBackground(), (TransitionDrawable) mobparkCreateAccountStepTwoToThree.getBackground());
                    }
                    else if (currentPage == 1 && position == 0) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        playReverseAnimations((TransitionDrawable) mobparkCreateAccountStepTwo.getBackground(), (TransitionDrawable) mobparkCreateAccountStepOneToTwo.getBackground());
                    }
                    else if (currentPage == 2 && position == 0) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        playReverseAnimations((TransitionDrawable) mobparkCreateAccountStepThree.getBackground(), (TransitionDrawable) mobparkCreateAccountStepTwoToThree.getBackground());
                        playReverseAnimations((TransitionDrawable) mobparkCreateAccountStepTwo.getBackground(), (TransitionDrawable) mobparkCreateAccountStepOneToTwo.getBackground());
                    }
                    else if (currentPage == 0 && position == 2) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                        playAnimations((TransitionDrawable) mobparkCreateAccountStepTwo.getBackground(), (TransitionDrawable) mobparkCreateAccountStepOneToTwo.getBackground());
                        playAnimations((TransitionDrawable) mobparkCreateAccountStepThree.getBackground(), (TransitionDrawable) mobparkCreateAccountStepTwoToThree.getBackground());
                    }
                    else if (currentPage == 2 && position == 3) {
                        mobparkStepsRelativeLayout.setVisibility(View.GONE);
                    }
                    else if (currentPage == 3 && position == 2) {
                        mobparkStepsRelativeLayout.setVisibility(View.VISIBLE);
                    }

                    // Updated only after the branches above, because they all test the previous
                    // page.
                    currentPage = position;
                }
            }
        });
        // Matches the pager starting at item 0 with the new adapter, so the first real move, 0 to
        // 1, takes the forward branch.
        currentPage = 0;

        // Only used to apply the bold typeface, so the order of the entries has no effect.
        TextView[] stepTitles = new TextView[3];
        stepTitles[0] = mobparkCreateAccountStepOneText;
        stepTitles[1] = mobparkCreateAccountStepThreeText;
        stepTitles[2] = mobparkCreateAccountStepTwoText;

        for(int i = 0; i < 3; i++){
            stepTitles[i].setTypeface(MyApp.klavika_bold_bold);
        }

        setupToolbar(view);

        // Set after the views and adapter exist, so callers of getInstance reach a fragment whose
        // viewPager and adapter are set.
        sInstance = this;

        return view;
    }

    /**
     * Fades a step's background and its connector image together over 200 ms so both finish at the
     * same time.
     */
    private void playAnimations(TransitionDrawable stepLayout, TransitionDrawable imageView){
        stepLayout.setCrossFadeEnabled(true);
        stepLayout.startTransition(200);

        imageView.setCrossFadeEnabled(true);
        imageView.startTransition(200);
    }

    /**
     * Mirrors playAnimations with reverseTransition, which runs each drawable back from its
     * current state over 200 ms.
     */
    private void playReverseAnimations(TransitionDrawable stepLayout, TransitionDrawable imageView){
        stepLayout.setCrossFadeEnabled(true);
        stepLayout.reverseTransition(200);

        imageView.setCrossFadeEnabled(true);
        imageView.reverseTransition(200);
    }

    /**
     * Installs the layout's toolbar as the support action bar, which requires the host to be an
     * AppCompatActivity (the cast fails otherwise). The default title is hidden because a separate
     * title TextView is used.
     */
    private void setupToolbar(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView title = (TextView) view.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView back = (ImageView) view.findViewById(R.id.MOBPARK_BACK_BUTTON);

        back.setVisibility(View.VISIBLE);

        title.setText(R.string.mobpark_register_title_string);
        title.setTypeface(MyApp.klavika_bold_bold);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accessibility feedback is given before navigating, on both branches.
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                if(viewPager.getCurrentItem() != 0){
                    // Jumps without scrolling, but onPageSelected still fires, so the indicator
                    // reverse animation runs.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
                } else {
                    // On the first page, leaving means replacing this activity with the
                    // login-or-create screen. The intent is built before finish while getActivity
                    // is still used to start it.
                    Intent loginOrCreateAccountActivity = new Intent(getActivity(), MobParkLoginOrCreateAccount.class);
                    getActivity().finish();
                    startActivity(loginOrCreateAccountActivity);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void toPage(int page) {
        if(viewPager != null) {
            viewPager.setCurrentItem(page - 1);
        }
    }

    @Override
    public void createAccount() {

    }

    @Override
    public void allowedPages(int page) {
        // Skipped when the view has not been created yet, since the step layouts would also be
        // null. Besides unlocking the page in the adapter, it makes the step-two and step-three
        // indicators non-focusable and non-clickable.
        if(adapter != null) {
            adapter.allowPage(page);
            mobparkCreateAccountStepTwo.setFocusable(false);
            mobparkCreateAccountStepThree.setFocusable(false);
            mobparkCreateAccountStepTwo.setClickable(false);
            mobparkCreateAccountStepThree.setClickable(false);
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // Returns the name URL-encoded as UTF-8, for example "Ana Paula" becomes "Ana+Paula",
        // while the stored value stays unencoded. The empty-string fallback covers only the
        // checked exception, which UTF-8 support makes unreachable in practice.
        try {
            return URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public void setDOB(String dob) {
        try {
            // Expects day/month/year, for example "05/03/1990" gives 5 March 1990 in the default
            // time zone. SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to 3
            // March 1990 instead of failing.
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
            dateBirthday = date.parse(dob);
        } catch (ParseException e) {
            // The parse error text is shown to the user, and the method returns normally without
            // changing dateBirthday.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Date getDOB() {
        return dateBirthday;
    }

    @Override
    public void setPhone(String phone) {
        this.phonenumber = phone;
    }

    @Override
    public String getPhone() {
        return phonenumber;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setCPF(String cpf) {
        this.cpf = cpf;
    }

    @Override
    public String getCPF() {
        return cpf;
    }

    @Override
    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public void setInterests(LinkedList<Categoria> interests) {
        this.interests = interests;
    }

    public static synchronized void reset()
    {
        INSTANCE = new MobParkCreateAccountFragment();
    }

    /**
     * Same navigation as the toolbar back button, but without the accessibility feedback call. It
     * requires the view to exist, since viewPager is used without a null check.
     */
    public void backFragment(){

        if(viewPager.getCurrentItem() != 0){
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
        } else {
            Intent loginOrCreateAccountActivity = new Intent(getActivity(), MobParkLoginOrCreateAccount.class);
            getActivity().finish();
            startActivity(loginOrCreateAccountActivity);
        }

    }
}
