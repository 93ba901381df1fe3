/*
 * Holds a user's profile either copied from a ParseUser or supplied directly to one of two
 * constructors, which differ only in whether a birthday is given. The getters return the stored
 * fields, and samePassword compares a candidate string against the stored password field.
 */
package com.renmeren.shoppings.models.cupom;

import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class User {

	private String gender;
	private boolean emailVerified;
	private String name;
	private String cpf_cnpj;
	private String phone;
	private String email;
	private Date birthday;
	private String password;
	private List<String> interests;

	public User(ParseUser user) {
		
		// Reads each profile field by key; any key missing from the ParseUser leaves the matching
		// field null, or false for emailVerified.
		gender = user.getString("gender");
		emailVerified = user.getBoolean("emailVerified");
		name = user.getString("name");
		cpf_cnpj = user.getString("cpf_cnpj");
		phone = user.getString("phone");
		// Email comes from getEmail rather than a keyed getString.
		email = user.getEmail();
		birthday = user.getDate("birthday");
		password = user.getString("password");
		// Interests are stored in the Parse key categories, not under a key named interests.
		interests = user.getList("categories");
		
		
	}
	
	/**
	 * emailVerified is not a parameter here, so it starts as false.
	 */
	public User(String phone2, String email2, String password2, String name2,
			String cpf_cnpj2, String gender2, Date birtday2,
			List<String> interests2) {
		this.phone = phone2;
		this.email = email2;
		this.password = password2;
		this.name = name2;
		this.cpf_cnpj = cpf_cnpj2;
		this.birthday = birtday2;
		this.gender = gender2;
		this.interests = interests2;
	}

	/**
	 * Takes no birthday parameter, so getBirthday returns null for a user built this way.
	 */
	public User(String phone2, String email2, String password2, String name2,
			String cpf_cnpj2, String gender2, List<String> interests2) {
		this.phone = phone2;
		this.email = email2;
		this.password = password2;
		this.name = name2;
		this.cpf_cnpj = cpf_cnpj2;
		this.birthday = birthday;
		this.gender = gender2;
		this.interests = interests2;
	}

	public String getGender() {
		return gender;
	}

	public boolean isEmailVerified() {
		return emailVerified;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the cpf_cnpj field.
	 */
	public String getCPF() {
		return cpf_cnpj;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public Date getBirthday() {
		return birthday;
	}

	public List<String> getInterests() {
		return interests;
	}

	/**
	 * Calls equals on the argument, so passing null throws a NullPointerException, while a null
	 * stored password makes any non-null argument return false.
	 */
	public boolean samePassword(String senha) {
		return senha.equals(password);
	}

	public String getPassword() {
		return password;
	}
}
