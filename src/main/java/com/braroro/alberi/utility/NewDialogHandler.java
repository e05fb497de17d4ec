package com.braroro.alberi.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @descr  class for parsing the XML
 */
public class NewDialogHandler extends DefaultHandler{

//  CONSTANTS ------------------------------------------------------

	/* Logging */
	public static final String TAG				= "XPARSER";

	/* XML Tags */
	private static final String TAG_DIA			= "dialog";
	private static final String TAG_BTN1		= "btn1";
	private static final String TAG_BTN2		= "btn2";
	private static final String TAG_BTN3		= "btn3";
	private static final String TAG_ID			= "id";
	private static final String TAG_TITLE		= "title";
	private static final String TAG_CONTENT		= "content";
	private static final String TAG_URL			= "url";

//  VARIABLES ------------------------------------------------------

	private boolean inDia;
	private boolean inBtn1;
	private boolean inBtn2;
	private boolean inBtn3;
	private String btTemp1;
	private String btTemp2;
	private String btTemp3;

//  CONSTRUCTOR ----------------------------------------------------

	/**
	 * The usual constructor
	 * 
	 */
	public NewDialogHandler(){	
		// The button texts start empty so characters() can append to them. They are reset only
		// here, not in startDocument(), so each parse needs a new handler or the texts carry over.
		btTemp1 = "";
		btTemp2 = "";
		btTemp3 = "";
	}

//  METHOD ---------------------------------------------------------

	/**
	 * @descr Method called when the parsing starts
	 * 
	 * @throws SAXException
	 */
	public void startDocument() throws SAXException {
		Log.d(TAG, "startDocument()");

		// Element flags are cleared at the start of every document. Only the button texts outlast
		// a parse.
		inDia = false;
		inBtn1 = false;
		inBtn2 = false;
		inBtn3 = false;
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Method called when the parsing finishes
	 * 
	 * @throws SAXException
	 */
	public void endDocument() throws SAXException { 
		Log.d(TAG, "endDocument()");

		// Button labels are stored only at document end, after all their text chunks have been
		// joined. Id, title, content and URLs are stored as soon as their start tag is seen.
		CommonDataHolder.setNewDiaBut1(btTemp1);
		CommonDataHolder.setNewDiaBut2(btTemp2);
		CommonDataHolder.setNewDiaBut3(btTemp3);
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Method called all the times the parser gets a new node
	 * 
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 * @param atts
	 * 
	 * @throws SAXException
	 */
	public void startElement(String namespaceURI, String localName, String qName, 
			Attributes atts) throws SAXException, NumberFormatException {
		Log.d(TAG, 	"startElement() - namespaceURI: " + namespaceURI + 
				" localName: " + localName + 
				" qName: " + qName + 
				" atts: " + atts.toString());

		// Tags are matched on localName, not qName, so the parser must report local names.
		if (localName.equals(TAG_DIA)) {
			Log.d(TAG, "startElement - dialog");
			inDia = true;

			try{
				// A missing id attribute gives null, and parseInt(null) throws
				// NumberFormatException too. Either way it is caught here, and the stored id keeps
				// its earlier value.
				CommonDataHolder.setNewDiaId(Integer.parseInt(atts.getValue(TAG_ID)));
			}catch(NumberFormatException nfe){
				Log.d(TAG, "startElement - dialog id is fucking broken");
				nfe.printStackTrace();
			}
			// Title and content are null when the attribute is absent.
			CommonDataHolder.setNewDiaTit(atts.getValue(TAG_TITLE));
			CommonDataHolder.setNewDiaCont(atts.getValue(TAG_CONTENT));

		} else if (localName.equals(TAG_BTN1)) {
			Log.d(TAG, "startElement - btn1");
			inBtn1 = true;

			// The URL is null when the button has no url attribute.
			CommonDataHolder.setNewDiaBut1u(atts.getValue(TAG_URL));

		}else if (localName.equals(TAG_BTN2)) {
			Log.d(TAG, "startElement - btn2");
			inBtn2 = true;

			CommonDataHolder.setNewDiaBut2u(atts.getValue(TAG_URL));

		} else if (localName.equals(TAG_BTN3)) {
			Log.d(TAG, "startElement - btn3");
			inBtn3 = true;

			CommonDataHolder.setNewDiaBut3u(atts.getValue(TAG_URL));
		}
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Method called everytime a node ends
	 * 
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 * 
	 * @throws SAXException
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.d(TAG, 	"endElement() - namespaceURI: " + namespaceURI + 
				" localName: " + localName + 
				" qName: " + qName);

		// End tags only clear flags; nothing is stored here.
		if (localName.equals(TAG_DIA)) {
			Log.d(TAG, "endElement - dialog");
			inDia = false;

		} else if (localName.equals(TAG_BTN1)) {
			Log.d(TAG, "endElement - btn1");
			inBtn1 = false;

		} else if (localName.equals(TAG_BTN2)) {
			Log.d(TAG, "endElement - btn2");
			inBtn2 = false;

		} else if (localName.equals(TAG_BTN3)) {
			Log.d(TAG, "endElement - btn3");
			inBtn3 = false;

		}
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Method called when the parse meets some text inside a node 
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 */
	public void characters(char[] ch, int start, int length){
		Log.d(TAG, "characters - " + 
				"ch: " + ch.toString() + 
				" start: " + start + 
				"length: " + length);

		// Text counts only inside dialog and inside a button. If buttons are nested, btn1 wins
		// over btn2 and btn2 over btn3. A SAX parser may split one text node into several calls,
		// so chunks are appended, not assigned.
		if(inDia) {
			if(inBtn1) {
				btTemp1 += new String(ch, start, length);
			}else{
				if(inBtn2) {
					btTemp2 += new String(ch, start, length);
				}else{
					if(inBtn3) {
						btTemp3 += new String(ch, start, length);
					}
				}
			} 
		} 
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Method used to send a POST request
	 * 
	 * @param urlAddress
	 * @param data
	 * 
	 * @return A BufferedReader or Null (on error)
	 */
	public static BufferedReader postToUrl(String urlAddress, HashMap<String, String> data) {
	    Log.d(TAG, "postToUrl()");

	    BufferedReader reader;

	    try {
	        URL url = new URL(urlAddress);
	        URLConnection urlCon = url.openConnection();

	        // With null data there is no body and the connection keeps its default request. With
	        // data, setDoOutput(true) makes an HTTP connection send a POST.
	        if (data != null) {
	            urlCon.setDoOutput(true);
	            // The writer uses the platform default charset.
	            OutputStreamWriter osw = new OutputStreamWriter(urlCon.getOutputStream());

	            // Grab all the parameters and write them to the request body
	            Set<String> keys = data.keySet();
	            Iterator<String> i = keys.iterator();

	            String key;
	            String value;
	            while(i.hasNext()){
	                key = i.next();
	                value = data.get(key);

	                Log.d(TAG, "postToUrl - key: " + key + " value: " + value);

	                // Each pair is written form-encoded as key=value&, so the body always ends
	                // with '&'. Pair order follows HashMap iteration. An empty map sends an empty
	                // body.
	                osw.write(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");

	                System.out.println(key + " = " + value);
	            }
	            osw.flush();
	            osw.close();
	        }

	        // The request is sent or completed here. The caller owns the reader and must close it.
	        // It also gets null on a bad URL or any I/O error and must check for it.
	        reader =  new BufferedReader(new InputStreamReader(urlCon.getInputStream()));

	    } catch (MalformedURLException mue) {
	        Log.d(TAG, "postToUrl - malformed url");

	        mue.printStackTrace();

	        return null;
	    } catch (IOException ioe) {
	        Log.d(TAG, "postToUrl - IOException");

	        ioe.printStackTrace();

	        return null;
	    }

	    return reader;
	}
	
//  -----------------------------------------------------------------
	
}
