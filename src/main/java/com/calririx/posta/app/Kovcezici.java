/*
 * Plain data holder for one letter box, filled field by field through setters that do no checking.
 * Its only value not stored by a parser, the distance, is set from outside and read back for
 * display and sorting.
 */
package com.calririx.posta.app;

/**
 * Mutable record for one letter box. Latitude and longitude are kept as text, like PostanskiUred's.
 */
public class Kovcezici {
	/**
	 * Id of the box; DownloadTest expects a server value of " 12 " to arrive here as 12.
	 */
	private int id;
	private String oznaka;
	private String adresa;
	private String mjesto;
	private String napomena;
	/**
	 * Weekday emptying time as text; DetailViewTest expects it shown after a "Pon-pet: " label,
	 * for example "17:00".
	 */
	private String vrijemePonPet;
	private String vrijemeSub;
	/**
	 * Text, not a number, so a caller must parse it before distance maths such as Helper.gps2Km,
	 * which takes floats.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Boxed like PostanskiUred's, so it is null until a distance is assigned.
	 */
	private Float udaljenost;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOznaka() {
		return oznaka;
	}
	public void setOznaka(String oznaka) {
		this.oznaka = oznaka;
	}
	public String getAdresa() {
		return adresa;
	}
	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}
	public String getMjesto() {
		return mjesto;
	}
	public void setMjesto(String mjesto) {
		this.mjesto = mjesto;
	}
	public String getNapomena() {
		return napomena;
	}
	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}
	public String getVrijemePonPet() {
		return vrijemePonPet;
	}
	public void setVrijemePonPet(String vrijemePonPet) {
		this.vrijemePonPet = vrijemePonPet;
	}
	public String getVrijemeSub() {
		return vrijemeSub;
	}
	public void setVrijemeSub(String vrijemeSub) {
		this.vrijemeSub = vrijemeSub;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * Returns the boxed value; a distance sort in KovceziciComparator calls compareTo on it, so
	 * every box needs a distance set before such a sort.
	 */
	public Float getUdaljenost() {
		return udaljenost;
	}
	public void setUdaljenost(Float udaljenost) {
		this.udaljenost = udaljenost;
	}
}
