/*
 * Mutable holder for a user's account and name fields, with two derived reads: a date getter that
 * never returns null and a full-name builder.
 */
package nl.elrilor.domain;

import java.util.Date;

import nl.elrilor.utils.StringUtils;

public class UserProfile {

	private String email;
	private Date uitgerekendeDatum;
	private String voornaam;
	private String tussenvoegsel;
	private String achternaam;
	private String elrilorId;
	private String password;

	public UserProfile() {
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAchternaam() {
		return achternaam;
	}

	public void setAchternaam(String achternaam) {
		this.achternaam = achternaam;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getElrilorId() {
		return elrilorId;
	}

	public void setElrilorId(String elrilorId) {
		this.elrilorId = elrilorId;
	}

	public String getTussenvoegsel() {
		return tussenvoegsel;
	}

	public void setTussenvoegsel(String tussenvoegsel) {
		this.tussenvoegsel = tussenvoegsel;
	}

	public Date getUitgerekendeDatum() {
		// An unset date is replaced by the current time on first read and kept, so later reads
		// return that same value.
		if (uitgerekendeDatum == null) {
			uitgerekendeDatum = new Date();
		}
		return uitgerekendeDatum;
	}

	public void setUitgerekendeDatum(Date uitgerekendeDatum) {
		this.uitgerekendeDatum = uitgerekendeDatum;
	}

	public String getVoornaam() {
		return voornaam;
	}

	public void setVoornaam(String voornaam) {
		this.voornaam = voornaam;
	}

	/**
	 * Joins voornaam, the optional tussenvoegsel and achternaam with single spaces; e.g. "A",
	 * "van", "B" gives "A van B", and an empty tussenvoegsel gives "A B". A null voornaam or
	 * achternaam appears as the text null.
	 */
	public String getNaam() {
		String tussenV = "";
		if (StringUtils.isNotEmpty(tussenvoegsel)) {
			tussenV = tussenvoegsel + " ";
		}
		return voornaam + " " + tussenV + achternaam;
	}
}
