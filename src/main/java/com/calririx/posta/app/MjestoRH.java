/*
 * Mutable holder of six values (an int id, three strings, and the ints brojPu and redBroj), with
 * one getter and one setter each and a field-by-field copy().
 */
package com.calririx.posta.app;

public class MjestoRH implements Comparable<MjestoRH> {
private int id;
private String naselje;
private String zupanija;
private String nazivPu;
private int brojPu;
private int redBroj;
public String getNaselje() {
	return naselje;
}
public void setNaselje(String naselje) {
	this.naselje = naselje;
}
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
public String getNazivPu() {
	return nazivPu;
}
public void setNazivPu(String nazivPu) {
	this.nazivPu = nazivPu;
}
public String getZupanija() {
	return zupanija;
}
public void setZupanija(String zupanija) {
	this.zupanija = zupanija;
}
public int getRedBroj() {
	return redBroj;
}
public void setRedBroj(int redBroj) {
	this.redBroj = redBroj;
}
public int getBrojPu() {
	return brojPu;
}
public void setBrojPu(int brojPu) {
	this.brojPu = brojPu;
}
/**
 * Builds a new object with all six fields assigned. The strings are shared references, and since a
 * String cannot change, setters on one object never affect the other.
 */
public MjestoRH copy() {
	MjestoRH copy = new MjestoRH();
	copy.id = id;
	copy.naselje = naselje;
	copy.zupanija = zupanija;
	copy.nazivPu = nazivPu;
	copy.brojPu = brojPu;
	copy.redBroj = redBroj;
	return copy;
}
@Override
public int compareTo(MjestoRH another) {
	return 0;
}
@Override
public String toString() {
	StringBuilder sb = new StringBuilder();
	return sb.toString();
}
}
