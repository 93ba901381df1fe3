/*
 * Contract shared by the account-creation pages: page navigation and account submission, plus
 * getters and setters for the personal data and chosen interests collected across pages. setDOB
 * takes a String while getDOB returns a Date, so the implementer does the conversion.
 */
package com.renmeren.shoppings.util;

import com.renmeren.shoppings.models.cinema.Categoria;

import java.util.Date;
import java.util.LinkedList;

public interface CreateAccountInterface {

    public void toPage(int position);
    public void allowedPages(int position);
    public void createAccount();

    /* Personais */
    public String getGender();
    public Date getDOB();
    public String getName();
    public String getPhone();
    public String getEmail();
    public String getPassword();
    public String getCPF();

    public void setGender(String gender);
    public void setDOB(String dob);
    public void setName(String name);
    public void setPhone(String phone);
    public void setEmail(String email);
    public void setPassword(String password);
    public void setCPF(String cpf);

    public void setInterests(LinkedList<Categoria> categories);
}
