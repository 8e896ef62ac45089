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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Downloads an XML list of <kovceg> records over HTTP and turns each record into a Kovcezici
 * object. Progress and failure are reported to the UI through broadcasts.
 */
public class SaxKovcezici {

    private ArrayList<Kovcezici> kovcezici;
    private boolean check_internet_connection = false;

    private final Context context;

    public SaxKovcezici(Context c) {
        this.context = c;
    }

    /**
     * The filename argument is used as the URL of an HTTP GET. Each call replaces kovcezici with a
     * new list and returns it, so the result is never null. After a failure the list holds only
     * the records finished before the error.
     */
    public List<Kovcezici> saxParseKovcezic(String filename) {

        //a new Kovcezici list to store all the parsed data
        kovcezici = new ArrayList<Kovcezici>();

        //make instance of SAXParserFactory
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // don't resolve external entities from the downloaded document
            try {
                // If the parser rejects either feature, the SAXException is swallowed and parsing
                // goes on with the parser's default entity handling.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // parser doesn't support these features
            }

            //create handler class object for XML Handling
            DefaultHandler dh = new DefaultHandler() {

                //----------------------------------------------------------
                // Set flags to false initially for all the elements are set
                //----------------------------------------------------------
                boolean inItem = false;
                boolean inId = false;
                boolean inOznaka = false;
                boolean inAdresa = false;
                boolean inMjesto = false;
                boolean inVrijemePonPet = false;
                boolean inVrijemeSub = false;
                boolean inNapomena = false;
                boolean inLongitude = false;
                boolean inLatitude = false;

                // current <Kovcezici> object
                Kovcezici item;
                // the current element's text, which the parser may deliver in several chunks
                StringBuilder value = new StringBuilder();

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                    // indicates the start of an XML document
                }

                @Override
                public void startElement(String uri, String localName, String name,
                                         Attributes atts) throws SAXException {
                    super.startElement(uri, localName, name, atts);
                    value.setLength(0);
                    //will be called when opening tags of XML data come such as <...>
                    if (localName.compareTo("kovceg") == 0) {
                        //will make instance of <Kovcezici> object when <kovceg> tag comes
                        item = new Kovcezici();
                        // A new <kovceg> start replaces item. Child tags seen outside a <kovceg>
                        // are ignored because every field flag is set only while inItem is true.
                        inItem = true; // and will be true as we start traversing elements under <kovceg> tag ...
                    } else if (localName.compareTo("id") == 0) {
                        if (inItem) {
                            inId = true;
                        }
                    } else if (localName.compareTo("oznaka") == 0) {
                        if (inItem) {
                            inOznaka = true;
                        }
                    } else if (localName.compareTo("adresa") == 0) {
                        if (inItem) {
                            inAdresa = true;
                        }
                    } else if (localName.compareTo("mjesto") == 0) {
                        if (inItem) {
                            inMjesto = true;
                        }
                    } else if (localName.compareTo("vrijemePonPet") == 0) {
                        if (inItem) {
                            inVrijemePonPet = true;
                        }
                    } else if (localName.compareTo("vrijemeSub") == 0) {
                        if (inItem) {
                            inVrijemeSub = true;
                        }
                    } else if (localName.compareTo("napomena") == 0) {
                        if (inItem) {
                            inNapomena = true;
                        }
                    } else if (localName.compareTo("longitude") == 0) {
                        if (inItem) {
                            inLongitude = true;
                        }

                    } else if (localName.compareTo("latitude") == 0) {
                        if (inItem) {
                            inLatitude = true;
                        }

                    }

                }

                @Override
                public void endElement(String uri, String localName, String name)
                        throws SAXException {
                    super.endElement(uri, localName, name);

                    if (localName.compareTo("kovceg") == 0) {
                        inItem = false;   //when encountered end of <kovceg> we make it false again
                        // A record is added only at its closing tag, so a document cut off
                        // mid-record drops that last record.
                        kovcezici.add(item);     //and here we add the new object to the array created
                    } else if (localName.compareTo("id") == 0) {
                        if (inItem) {
                            inId = false;
                        }
                    } else if (localName.compareTo("oznaka") == 0) {
                        if (inItem) {
                            inOznaka = false;
                        }
                    } else if (localName.compareTo("adresa") == 0) {
                        if (inItem) {
                            inAdresa = false;
                        }
                    } else if (localName.compareTo("mjesto") == 0) {
                        if (inItem) {
                            inMjesto = false;
                        }
                    } else if (localName.compareTo("vrijemePonPet") == 0) {
                        if (inItem) {
                            inVrijemePonPet = false;
                        }
                    } else if (localName.compareTo("vrijemeSub") == 0) {
                        if (inItem) {
                            inVrijemeSub = false;
                        }
                    } else if (localName.compareTo("napomena") == 0) {
                        if (inItem) {
                            inNapomena = false;
                        }
                    } else if (localName.compareTo("longitude") == 0) {
                        if (inItem) {
                            inLongitude = false;
                        }

                    } else if (localName.compareTo("latitude") == 0) {
                        if (inItem) {
                            inLatitude = false;
                        }
                    }


                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {
                    // will be called on the following structure :
                    // <tag>CHARACTERS</tag>
                    String text = value.append(ch, start, length).toString();
                    /* the if condition is very important
                     * use the if conditions to distinguish different fields
                     * so that the characters will not overlap
                     */

                    if (inItem) {
                        // text holds all of the element's chunks so far, so each field is set
                        // again from the whole text as more of it comes. A chunk of only the
                        // whitespace before the id leaves it unset.
                        if (inId) {
                            if (text.trim().length() > 0) item.setId(Integer.parseInt(text.trim()));
                        } else if (inOznaka) {
                            item.setOznaka(removeNull(text));
                        } else if (inAdresa) {
                            item.setAdresa(removeNull(text));
                        } else if (inMjesto) {
                            item.setMjesto(removeNull(text));
                        } else if (inVrijemePonPet) {
                            item.setVrijemePonPet(removeNull(text));
                        } else if (inVrijemeSub) {
                            item.setVrijemeSub(removeNull(text));
                        } else if (inNapomena) {
                            item.setNapomena(removeNull(text));
                        } else if (inLongitude) {
                            item.setLongitude(removeNull(text));
                        } else if (inLatitude) {
                            item.setLatitude(removeNull(text));
                        }

                    }
                }

            };

            // Create httpclient object to fetch the given url
            HttpClient httpclient;
            HttpResponse response;
            InputStream is = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(filename);
                // The status code is not checked, so whatever body the server returns is handed to
                // the parser.
                response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                // On failure is stays null. The loading message is still sent and parsing is still
                // attempted.
                check_internet_connection = true;
            }

            //send a message that the boxes are being loaded
            Intent intent = new Intent("custom-event-name");
            // This goes through LocalBroadcastManager as action "custom-event-name" with extra
            // "message". Only receivers registered with LocalBroadcastManager get it.
            intent.putExtra("message", context.getResources().getString(R.string.Učitavam_kovčežiće));
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(intent);

            //add our handler to parser
            xr.setContentHandler(dh);
            //parse the given input

            xr.parse(new InputSource(is));

        } catch (Exception e) {
            // Every exception, including a malformed id, is reported as a lost connection. Records
            // parsed before it stay in kovcezici and are returned.
            Log.e("xml_perf", "SAX parsing failed", e);
            check_internet_connection = true;
        }

        if(kovcezici == null)
            check_internet_connection = true;

        if (check_internet_connection) {
            //send a message that there is no internet connection
            Intent i = new Intent("NO_INTERNET_CONNECTION");
            // Unlike the loading message, this uses Context.sendBroadcast, so receivers must be
            // registered through a Context rather than LocalBroadcastManager.
            context.sendBroadcast(i);

            // The flag is a field, so it is reset here to keep one failed call from marking the
            // next call on the same instance as failed.
            check_internet_connection = false;
        }

        //return the list of Kovcezici objects
        return kovcezici;
    }

    /**
     * Turns null into an empty string so the setters never receive null.
     */
    private String removeNull(String s) {
        if (s == null) return "";
        return s;
    }

}
