/*
 * Downloads an XML document from the given address over HTTP and streams it through a SAX handler
 * that builds one PostanskiUred for each ured element, returning them as a list. The handler keeps
 * one flag per known child element: startElement raises it, characters writes the text gathered so
 * far into the matching setter, and endElement lowers it, adding the finished office to the list
 * when ured closes. Before parsing, a local broadcast carries a loading message. Any download or
 * parse failure ends in a NO_INTERNET_CONNECTION broadcast. The result list and the failure flag
 * are instance fields, reset on each call, so concurrent calls on one instance would share them.
 */
package com.calririx.posta.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SaxPostanskiUred {

    private final Context context;
    /**
     * Raised by a failed download or parse; read and lowered again at the end of each
     * saxParsePostanskiUred call, so every call starts with it false.
     */
    private boolean check_internet_connection = false;
    /**
     * Replaced by a new list at the start of every parse; the handler appends to it in document
     * order, so it keeps the offices finished before any failure.
     */
    private ArrayList<PostanskiUred> uredi;

    public SaxPostanskiUred(Context c) {
        context = c;
    }

    /**
     * The argument is used as the URL of an HTTP GET, not as a local path. The returned list is
     * never null, since it is assigned first, but it may be empty or hold only the offices
     * completed before an error.
     */
    public List<PostanskiUred> saxParsePostanskiUred(String filename) {
        uredi = new ArrayList<PostanskiUred>();

        // Create a new SAX XML parser.
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
            SAXParser sp = spf.newSAXParser();

            // The reader from the parser receives both the entity features and the content handler
            // below.
            XMLReader xr = sp.getXMLReader();

            // Do not resolve external entities from the downloaded document.
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // A parser that rejects these features only logs a warning; parsing still goes
                // ahead.
                Log.w("xml_perf", "Could not disable external entities", e);
            }

            // Create a new SAX handler.
            DefaultHandler handler = new DefaultHandler() {

                // The office being filled; a new object is created at each ured start, and it is
                // null until the first one.
                PostanskiUred p;
                // the current element's text, which the parser may deliver in several chunks
                StringBuilder value = new StringBuilder();
                // Child elements count only while this is true, between the start and end of a
                // ured element; matching text outside it is ignored.
                boolean inItem = false;
                // One flag per known child element; each is raised at its start tag and lowered at
                // its end tag, so for flat children at most one is raised at a time.
                boolean inId = false;
                boolean in_brojPu = false;
                boolean in_nazivPu = false;
                boolean in_adresa = false;
                boolean in_mjesto = false;
                boolean in_grad = false;
                boolean in_nazivZupanije = false;
                boolean in_vrstaPostUreda = false;
                boolean in_telVoditelj = false;
                boolean in_telefaks = false;
                boolean in_vanSezonePonPet = false;
                boolean in_vanSezoneSub = false;
                boolean in_vanSezoneNedBlagd = false;
                boolean in_westernUnion = false;
                boolean in_eci = false;
                boolean in_taxFree = false;
                boolean in_croatiaOsiguranje = false;
                boolean in_croatiaZOsiguranje = false;
                boolean in_HPBStambenaStedionica = false;
                boolean in_hrvatskaLutrija = false;
                boolean in_filatelija = false;
                boolean in_postshop = false;
                boolean in_latitude = false;
                boolean in_longitude = false;
                boolean in_aktivan = false;
                boolean in_napomena = false;
                boolean in_sezonskoPonPet = false;
                boolean in_sezonskoSub = false;

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
                    super.startElement(uri, localName, name, atts);
                    // Clearing here drops the whitespace that follows the previous end tag. For
                    // example, in "<id>7</id>\n<brojPu>", the "\n" appended after </id> is
                    // discarded when brojPu starts.
                    value.setLength(0);

                    // Names are matched exactly and case-sensitively; a ured nested inside another
                    // would replace p with a fresh object.
                    if (localName.compareTo("ured") == 0) {
                        p = new PostanskiUred();
                        inItem = true;
                    } else if (inItem) {
                        if (localName.compareTo("id") == 0) {
                            inId = true;
                        } else if (localName.compareTo("brojPu") == 0) {
                            in_brojPu = true;
                        } else if (localName.compareTo("nazivPu") == 0) {
                            in_nazivPu = true;
                        } else if (localName.compareTo("adresa") == 0) {
                            in_adresa = true;
                        } else if (localName.compareTo("mjesto") == 0) {
                            in_mjesto = true;
                        } else if (localName.compareTo("grad") == 0) {
                            in_grad = true;
                        } else if (localName.compareTo("nazivZupanije") == 0) {
                            in_nazivZupanije = true;
                        } else if (localName.compareTo("vrstaPostUreda") == 0) {
                            in_vrstaPostUreda = true;
                        } else if (localName.compareTo("telVoditelj") == 0) {
                            in_telVoditelj = true;
                        } else if (localName.compareTo("telefaks") == 0) {
                            in_telefaks = true;
                        } else if (localName.compareTo("vanSezonePonPet") == 0) {
                            in_vanSezonePonPet = true;
                        } else if (localName.compareTo("vanSezoneSub") == 0) {
                            in_vanSezoneSub = true;
                        } else if (localName.compareTo("vanSezoneNedBlagd") == 0) {
                            in_vanSezoneNedBlagd = true;
                        } else if (localName.compareTo("sezonskoPonPet") == 0) {
                            in_sezonskoPonPet = true;
                        } else if (localName.compareTo("sezonskoSub") == 0) {
                            in_sezonskoSub = true;
                        } else if (localName.compareTo("westernUnion") == 0) {
                            in_westernUnion = true;
                        } else if (localName.compareTo("eci") == 0) {
                            in_eci = true;
                        } else if (localName.compareTo("taxFree") == 0) {
                            in_taxFree = true;
                        } else if (localName.compareTo("croatiaOsiguranje") == 0) {
                            in_croatiaOsiguranje = true;
                        } else if (localName.compareTo("croatiaZOsiguranje") == 0) {
                            in_croatiaZOsiguranje = true;
                        } else if (localName.compareTo("HPBStambenaStedionica") == 0) {
                            in_HPBStambenaStedionica = true;
                        }  else if (localName.compareTo("hrvatskaLutrija") == 0) {
                            in_hrvatskaLutrija = true;
                        } else if (localName.compareTo("filatelija") == 0) {
                            in_filatelija = true;
                        } else if (localName.compareTo("postshop") == 0) {
                            in_postshop = true;
                        } else if (localName.compareTo("latitude") == 0) {
                            in_latitude = true;
                        } else if (localName.compareTo("longitude") == 0) {
                            in_longitude = true;
                        } else if (localName.compareTo("aktivan") == 0) {
                            in_aktivan = true;
                        } else if (localName.compareTo("napomena") == 0) {
                            in_napomena = true;
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String name) throws SAXException {
                    super.endElement(uri, localName, name);

                    // The office is added only on its closing tag; one cut off before that is
                    // lost.
                    if (localName.compareTo("ured") == 0) {
                        // We're no longer inside an item element.
                        inItem = false;
                        uredi.add(p);
                    } else if (inItem) {
                        if (localName.compareTo("id") == 0) {
                            inId = false;
                        } else if (localName.compareTo("brojPu") == 0) {
                            in_brojPu = false;
                        } else if (localName.compareTo("nazivPu") == 0) {
                            in_nazivPu = false;
                        } else if (localName.compareTo("adresa") == 0) {
                            in_adresa = false;
                        } else if (localName.compareTo("mjesto") == 0) {
                            in_mjesto = false;
                        } else if (localName.compareTo("grad") == 0) {
                            in_grad = false;
                        } else if (localName.compareTo("nazivZupanije") == 0) {
                            in_nazivZupanije = false;
                        } else if (localName.compareTo("vrstaPostUreda") == 0) {
                            in_vrstaPostUreda = false;
                        } else if (localName.compareTo("telVoditelj") == 0) {
                            in_telVoditelj = false;
                        } else if (localName.compareTo("telefaks") == 0) {
                            in_telefaks = false;
                        } else if (localName.compareTo("sezonskoPonPet") == 0) {
                            in_sezonskoPonPet = false;
                        } else if (localName.compareTo("sezonskoSub") == 0) {
                            in_sezonskoSub = false;
                        } else if (localName.compareTo("vanSezonePonPet") == 0) {
                            in_vanSezonePonPet = false;
                        } else if (localName.compareTo("vanSezoneSub") == 0) {
                            in_vanSezoneSub = false;
                        } else if (localName.compareTo("vanSezoneNedBlagd") == 0) {
                            in_vanSezoneNedBlagd = false;
                        } else if (localName.compareTo("westernUnion") == 0) {
                            in_westernUnion = false;
                        } else if (localName.compareTo("eci") == 0) {
                            in_eci = false;
                        } else if (localName.compareTo("taxFree") == 0) {
                            in_taxFree = false;
                        } else if (localName.compareTo("croatiaOsiguranje") == 0) {
                            in_croatiaOsiguranje = false;
                        } else if (localName.compareTo("croatiaZOsiguranje") == 0) {
                            in_croatiaZOsiguranje = false;
                        } else if (localName.compareTo("HPBStambenaStedionica") == 0) {
                            in_HPBStambenaStedionica = false;
                        } else if (localName.compareTo("hrvatskaLutrija") == 0) {
                            in_hrvatskaLutrija = false;
                        } else if (localName.compareTo("filatelija") == 0) {
                            in_filatelija = false;
                        } else if (localName.compareTo("postshop") == 0) {
                            in_postshop = false;
                        } else if (localName.compareTo("latitude") == 0) {
                            in_latitude = false;
                        } else if (localName.compareTo("longitude") == 0) {
                            in_longitude = false;
                        } else if (localName.compareTo("aktivan") == 0) {
                            in_aktivan = false;
                        } else if (localName.compareTo("napomena") == 0) {
                            in_napomena = false;
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    // text is everything received since the last start tag, not just this chunk.
                    String text = value.append(ch, start, length).toString();

                    if (inItem) {
                        // text holds all of the element's chunks so far, so each field is set
                        // again from the whole text as more of it comes. A chunk of only the
                        // whitespace before a number leaves it unset.
                        if (inId) {
                            // The trimmed text is parsed as an integer. Text such as "12a" throws
                            // NumberFormatException, which leaves parse and is caught by the outer
                            // catch, ending the run with only the offices already added.
                            if (text.trim().length() > 0) p.setId(Integer.parseInt(text.trim()));
                        } else if (in_brojPu) {
                            if (text.trim().length() > 0) p.setBrojPu(Integer.parseInt(text.trim()));
                        } else if (in_nazivPu) {
                            // String fields are overwritten with the full text gathered so far,
                            // untrimmed, so surrounding whitespace is kept.
                            p.setNazivPu(removeNull(text));
                        } else if (in_adresa) {
                            p.setAdresa(removeNull(text));
                        } else if (in_mjesto) {
                            p.setMjesto(removeNull(text));
                        } else if (in_grad) {
                            p.setGrad(removeNull(text));
                        } else if (in_nazivZupanije) {
                            p.setNazivZupanije(removeNull(text));
                        } else if (in_vrstaPostUreda) {
                            p.setVrstaPostUreda(removeNull(text));
                        } else if (in_telVoditelj) {
                            p.setTelVoditelj(removeNull(text));
                        } else if (in_telefaks) {
                            p.setTelefaks(removeNull(text));
                        } else if  (in_telVoditelj) {
                            p.setTelVoditelj(removeNull(text));
                        } else if (in_sezonskoPonPet) {
                            p.setSezonskoPonPet(removeNull(text));
                        } else if (in_sezonskoSub) {
                            p.setSezonskoSub(removeNull(text));
                        } else if (in_vanSezonePonPet) {
                            p.setVanSezonePonPet(removeNull(text));
                        } else if (in_vanSezoneSub) {
                            p.setVanSezoneSub(removeNull(text));
                        } else if (in_vanSezoneNedBlagd) {
                            p.setVanSezoneNedBlagd(removeNull(text));
                        } else if  (in_westernUnion) {
                            // Boolean.parseBoolean yields true only for the exact text "true" in
                            // any letter case, stored as 1. "TRUE" gives 1, while "1", "yes" or "
                            // true" with a space give 0.
                            p.setWesternUnion(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_eci) {
                            p.setEci(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_taxFree) {
                            p.setTaxFree(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_croatiaOsiguranje) {
                            p.setCroatiaOsiguranje(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_croatiaZOsiguranje) {
                            p.setCroatiaZOsiguranje(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_HPBStambenaStedionica) {
                            p.setHPBStambenaStedionica(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_hrvatskaLutrija) {
                            p.setHrvatskaLutrija(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_filatelija) {
                            p.setFilatelija(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_postshop) {
                            p.setPostshop(!Boolean.parseBoolean(text)?0:1);
                        } else if (in_latitude) {
                            // Coordinates are stored as text, not parsed as numbers.
                            p.setLatitude(removeNull(text));
                        } else if (in_longitude) {
                            p.setLongitude(removeNull(text));
                        } else if (in_napomena) {
                            p.setNapomena(removeNull(text));
                        } else if  (in_aktivan) {
                            p.setAktivan(!Boolean.parseBoolean(text)?0:1);
                        }
                    }
                }
            };
            // The handler must be attached before parse is called, or no callbacks reach it.
            xr.setContentHandler(handler);

            // Download the XML file and receive an InputStream.

            InputStream is = null;
            // The request runs synchronously on the calling thread. If it fails, is stays null and
            // the code still goes on to the broadcast and the parse.
            try {
                HttpGet httpGet = new HttpGet(filename);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                is = response.getEntity().getContent();
            } catch (Exception e) {
                check_internet_connection = true;
            }

            // This loading message is broadcast locally on every call that got this far, whether
            // or not the download succeeded.
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("message", context.getResources().getString(R.string.Učitavam_urede));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // Parse the InputStream.
            xr.parse(new InputSource(is));
        } catch (Exception e) {
            // Exceptions from parser setup, a setter or parsing all end here; offices already
            // added stay in the list.
            Log.e("xml_perf", "SAX parsing failed", e);
            check_internet_connection = true;
        }

        if (uredi == null)
            check_internet_connection = true;

        // The failure broadcast goes out through Context.sendBroadcast, not through the
        // LocalBroadcastManager used for the loading message, so a receiver has to register for
        // each in the matching way.
        if (check_internet_connection) {
            Intent i = new Intent("NO_INTERNET_CONNECTION");
            context.sendBroadcast(i);
            check_internet_connection = false;
        }
      return uredi;
    }
    /**
     * Returns an empty string for null and any other value unchanged.
     */
    private String removeNull(String s){
        if (s == null)
            return "";
        else
        return s;

    }
}
