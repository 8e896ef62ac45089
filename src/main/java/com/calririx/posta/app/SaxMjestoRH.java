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
 * Downloads an XML list of <mjesto> records over HTTP and turns each record into a MjestoRH
 * object. It reports progress and failure the same way as the box list.
 */
public class SaxMjestoRH {

    private ArrayList<MjestoRH> mjesta;
    private boolean check_internet_connection = false;

    private final Context context;

    public SaxMjestoRH(Context c) {
        this.context = c;
    }

    /**
     * The filename argument is the URL fetched with HTTP GET. A new list is returned on every
     * call, never null. After an error it contains only the records closed before the failure.
     */
    public List<MjestoRH> saxParseMjestoRH(String filename) {

        //a new MjestoRH list to store all the parsed data
        mjesta = new ArrayList<MjestoRH>();

        //make instance of SAXParserFactory
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // don't resolve external entities from the downloaded document
            try {
                // A parser that does not support these features keeps its defaults, because the
                // SAXException is ignored.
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
                boolean inNaselje = false;
                boolean inZupanija = false;
                boolean inNazivPu = false;
                boolean inBrojPu = false;
                boolean inRedBroj = false;

                // current <MjestoRH> object
                MjestoRH item;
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
                    if (localName.compareTo("mjesto") == 0) {
                        //will make instance of <MjestoRH> object when <mjesto> tag comes
                        item = new MjestoRH();
                        // Here <mjesto> is the record element, not a field. Child tags are
                        // honoured only between <mjesto> and </mjesto>.
                        inItem = true; // and will be true as we start traversing elements under <mjesto> tag ...
                    } else if (localName.compareTo("id") == 0) {
                        if (inItem) {
                            inId = true;
                        }
                    } else if (localName.compareTo("brojPu") == 0) {
                        if (inItem) {
                            inBrojPu = true;
                        }
                    } else if (localName.compareTo("redBroj") == 0) {
                        if (inItem) {
                            inRedBroj = true;
                        }
                    } else if (localName.compareTo("nazivPu") == 0) {
                        if (inItem) {
                            inNazivPu = true;
                        }
                    } else if (localName.compareTo("naselje") == 0) {
                        if (inItem) {
                            inNaselje = true;
                        }
                    } else if (localName.compareTo("zupanija") == 0) {
                        if (inItem) {
                            inZupanija = true;
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String name)
                        throws SAXException {
                    super.endElement(uri, localName, name);

                    if (localName.compareTo("mjesto") == 0) {
                        inItem = false;   //when encountered end of <mjesto> we make it false again
                        mjesta.add(item);     //and here we add the new object to the array created
                    } else if (localName.compareTo("id") == 0) {
                        if (inItem) {
                            inId = false;
                        }
                    } else if (localName.compareTo("brojPu") == 0) {
                        if (inItem) {
                            inBrojPu = false;
                        }
                    } else if (localName.compareTo("redBroj") == 0) {
                        if (inItem) {
                            inRedBroj = false;
                        }
                    } else if (localName.compareTo("nazivPu") == 0) {
                        if (inItem) {
                            inNazivPu = false;
                        }
                    } else if (localName.compareTo("naselje") == 0) {
                        if (inItem) {
                            inNaselje = false;
                        }
                    } else if (localName.compareTo("zupanija") == 0) {
                        if (inItem) {
                            inZupanija = false;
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
                        // whitespace before a number leaves it unset. A non-numeric value throws
                        // and stops the parse.
                        if (inId) {
                            if (text.trim().length() > 0) item.setId(Integer.parseInt(text.trim()));
                        } else if (inBrojPu) {
                            if (text.trim().length() > 0) item.setBrojPu(Integer.parseInt(text.trim()));
                        } else if (inRedBroj) {
                            if (text.trim().length() > 0) item.setRedBroj(Integer.parseInt(text.trim()));
                        } else if (inNazivPu) {
                            // Text fields are stored as given, without the null-to-empty mapping
                            // used for boxes.
                            item.setNazivPu(text);
                        } else if (inNaselje) {
                            item.setNaselje(text);
                        } else if (inZupanija) {
                            item.setZupanija(text);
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
                // Any response body is parsed, whatever the status code.
                response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
                // is remains null after a failed request, yet the loading broadcast and the parse
                // still run.
                check_internet_connection = true;
            }

            //send a message that the places are being loaded
            Intent intent = new Intent("custom-event-name");
            // Local broadcast with action "custom-event-name" and the text in extra "message". It
            // reaches only LocalBroadcastManager receivers.
            intent.putExtra("message", context.getResources().getString(R.string.Učitavam_mjesta));
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(intent);

            //add our handler to parser
            xr.setContentHandler(dh);
            //parse the given input

            xr.parse(new InputSource(is));

        } catch (Exception e) {
            // Download, parser-setup and number-format errors all end up here and are reported as
            // missing connectivity.
            Log.e("xml_perf", "SAX parsing failed", e);
            check_internet_connection = true;
        }

        if (mjesta == null)
            check_internet_connection = true;

        if (check_internet_connection) {
            //send a message that there is no internet connection
            Intent i = new Intent("NO_INTERNET_CONNECTION");
            // This is a global broadcast through Context, unlike the local loading message.
            context.sendBroadcast(i);

            // Reset so a later call on the same instance starts without a stale failure flag.
            check_internet_connection = false;
        }

        //return the list of MjestoRH objects
        return mjesta;
    }
}
