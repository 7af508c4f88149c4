/*
 * Pairs an interest name with a recommended flag, matching names case-insensitively.
 */
package com.calberio.paperboy.datatypes;

import java.util.Locale;

public class Interest {
	private String interest;
	private boolean recommended;

	public Interest(String interest, boolean recommended) {
		this.interest = interest;
		this.recommended = recommended;
	}
	// Interests are equal when their names match, ignoring case
	@Override
	public boolean equals(Object interest) {
		return this.interest.equalsIgnoreCase(((Interest) interest).getInterest());
	}

	@Override
	public int hashCode() {
		// Lowercasing with Locale.ROOT keeps this hash in line with equals, so "Chess" and "CHESS"
		// share a hash.
		return interest.toLowerCase(Locale.ROOT).hashCode();
	}

	public String getInterest() {
		return interest;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setInterest(String interest) {
		// Only this setter trims the name; the constructor stores it as given.
		this.interest = interest.trim();
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
	

}
