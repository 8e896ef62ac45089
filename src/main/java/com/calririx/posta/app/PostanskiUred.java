/*
 * Mutable record for one PostanskiUred entry; every private field has a getter and a setter that
 * store and return the value with no checks or conversion. Coordinates are kept as strings, so
 * callers must parse them. udaljenost is a boxed Float that stays null until set, and
 * PostanskiUredComparator reads it, or brojPu, when sorting.
 */
package com.calririx.posta.app;

public class PostanskiUred implements Comparable<PostanskiUred>{
	/**
	 * Returns null until setUdaljenost is called. Sorting with PostanskiUredComparator.ByDistance
	 * calls compareTo on this value, so every element sorted by distance needs one first.
	 */
	public Float getUdaljenost() {
		return udaljenost;
	}
	public void setUdaljenost(Float udaljenost) {
		this.udaljenost = udaljenost;
	}

	private int id;
    /**
     * Compared as decimal text by PostanskiUredComparator when it is not sorting by distance, so
     * 10000 orders before 2000.
     */
    private int brojPu;
    private String nazivPu;
    private String adresa;
    private String mjesto;
    private String grad;
    private String nazivZupanije;
    private String vrstaPostUreda;
    private String telVoditelj;
    private String telefaks;
    private String vanSezonePonPet;
    private String vanSezoneSub;
    private String vanSezoneNedBlagd;
    /**
     * This int and the int fields after it are stored as given; this class gives no meaning to
     * their values.
     */
    private int mjenjackiPoslovi;
    private int westernUnion;
    private int eci;
    private int taxFree;
    private int croatiaOsiguranje;
	private int croatiaZOsiguranje;
	private int HPBStambenaStedionica;
	private int hrvatskaLutrija;
	private int filatelija;
	private int postshop;
	/**
	 * Both coordinates stay exactly as set, and nothing here validates or parses them.
	 */
	private String latitude;
	private String longitude;
	private int aktivan;

    /**
     * Boxed, so it can be null before a value is set.
     */
    private Float udaljenost;
	/**
	 * The three sezonsko strings are set and read like the vanSezone ones, and this class links
	 * neither set to the other.
	 */
	private String sezonskoNedBlagd;

	private String sezonskoPonPet;

	private String sezonskoSub;
	public String getSezonskoNedBlagd() {
		return sezonskoNedBlagd;
	}
	public void setSezonskoNedBlagd(String sezonskoNedBlagd) {
		this.sezonskoNedBlagd = sezonskoNedBlagd;
	}
	public String getSezonskoPonPet() {
		return sezonskoPonPet;
	}
	public void setSezonskoPonPet(String sezonskoPonPet) {
		this.sezonskoPonPet = sezonskoPonPet;
	}
	public String getSezonskoSub() {
		return sezonskoSub;
	}
	public void setSezonskoSub(String sezonskoSub) {
		this.sezonskoSub = sezonskoSub;
	}
	private String napomena;
	public String getNapomena() {
		return napomena;
	}
	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public int getMjenjackiPoslovi() {
		return mjenjackiPoslovi;
	}
	public void setMjenjackiPoslovi(int mjenjackiPoslovi) {
		this.mjenjackiPoslovi = mjenjackiPoslovi;
	}

	public int getId() {
		return id;
	}
	/**
	 * Assigns the argument to id, whatever the parameter is called.
	 */
	public void setId(int pc) {
		this.id = pc;
	}
	public int getBrojPu() {
		return brojPu;
	}
	/**
	 * Despite the parameter name, the int goes into brojPu, the number PostanskiUredComparator
	 * sorts on by default.
	 */
	public void setBrojPu(int nazivpu) {
		this.brojPu = nazivpu;
	}
	public String getNazivPu() {
		return nazivPu;
	}
	public void setNazivPu(String nazivpu) {
		this.nazivPu = nazivpu;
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

	public String getGrad() {
		return grad;
	}
	public void setGrad(String grad) {
		this.grad = grad;
	}
	public String getNazivZupanije() {
		return nazivZupanije;
	}
	public void setNazivZupanije(String nazivzupanije) {
		this.nazivZupanije = nazivzupanije;
	}
	public String getVrstaPostUreda() {
		return vrstaPostUreda;
	}
	public void setVrstaPostUreda(String vrstapostureda) {
		this.vrstaPostUreda = vrstapostureda;
	}
	public String getTelVoditelj() {
		return telVoditelj;
	}
	public void setTelVoditelj(String telVoditelj) {
		this.telVoditelj = telVoditelj;
	}
	public String getTelefaks() {
		return telefaks;
	}
	public void setTelefaks(String telefaks) {
		this.telefaks = telefaks;
	}

	public String getVanSezonePonPet() {
		return vanSezonePonPet;
	}
	public void setVanSezonePonPet(String vanSezonePonPet) {
		this.vanSezonePonPet = vanSezonePonPet;
	}
	public String getVanSezoneSub() {
		return vanSezoneSub;
	}
	public void setVanSezoneSub(String vanSezoneSub) {
		this.vanSezoneSub = vanSezoneSub;
	}
	public String getVanSezoneNedBlagd() {
		return vanSezoneNedBlagd;
	}
	public void setVanSezoneNedBlagd(String vanSezoneNedBlagd) {
		this.vanSezoneNedBlagd = vanSezoneNedBlagd;
	}
	public int getWesternUnion() {
		return westernUnion;
	}
	public void setWesternUnion(int westernUnion) {
		this.westernUnion = westernUnion;
	}
	public int getEci() {
		return eci;
	}
	public void setEci(int eci) {
		this.eci = eci;
	}
	public int getTaxFree() {
		return taxFree;
	}
	public void setTaxFree(int taxFree) {
		this.taxFree = taxFree;
	}
	public int getCroatiaOsiguranje() {
		return croatiaOsiguranje;
	}
	public void setCroatiaOsiguranje(int croatiaOsiguranje) {
		this.croatiaOsiguranje = croatiaOsiguranje;
	}
	public int getCroatiaZOsiguranje() {
		return croatiaZOsiguranje;
	}
	public void setCroatiaZOsiguranje(int croatiaZOsiguranje) {
		this.croatiaZOsiguranje = croatiaZOsiguranje;
	}
	public int getHPBStambenaStedionica() {
		return HPBStambenaStedionica;
	}
	/**
	 * Assigns the capitalised field directly; the parameter's lower-case first letter keeps it
	 * distinct from the field, so no this is needed.
	 */
	public void setHPBStambenaStedionica(int hPBStambenaStedionica) {
		HPBStambenaStedionica = hPBStambenaStedionica;
	}
	public int getHrvatskaLutrija() {
		return hrvatskaLutrija;
	}
	public void setHrvatskaLutrija(int hrvatskaLutrija) {
		this.hrvatskaLutrija = hrvatskaLutrija;
	}
	public int getFilatelija() {
		return filatelija;
	}
	public void setFilatelija(int filatelija) {
		this.filatelija = filatelija;
	}
	public int getPostshop() {
		return postshop;
	}
	public void setPostshop(int postshop) {
		this.postshop = postshop;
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
	public int getAktivan() {
		return aktivan;
	}
	public void setAktivan(int aktivan) {
		this.aktivan = aktivan;
	}
	@Override
	public int compareTo(PostanskiUred another) {
		return 0;
	}
}
