/*
 * Holds one baby's profile as plain strings, preset to a default profile on construction.
 */
package com.galtaza.babygo;

public final class BabyProfile
{
	public String gender;
	public String age;
	public String height;
	public String weight;

	public BabyProfile() {
		gender = "m";
		age = "1岁";
		height = "60cm";
		weight = "10kg";
	}
}
