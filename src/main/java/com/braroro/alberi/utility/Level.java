/*
 * Loads one puzzle level into plain fields: its size, tree count, difficulty, id, name, number,
 * locked and new flags, and a square grid of characters. The data comes from an XML asset picked
 * by level number and bonus flag, from an XML file, or from a Parcel. The XML constructors
 * register this object as the SAX content handler, so startElement, characters and endElement
 * write straight into the fields while the parse runs. Any failure there becomes
 * LevelNotLoadedException. Subclasses add setVictory and setCompletionTime.
 */
package com.braroro.alberi.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.util.Log;

import com.braroro.alberiplus.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Level is only usable once a constructor has returned; the parser callbacks below assume the
 * level element comes before its row elements.
 */
public abstract class Level extends DefaultHandler {
	//level parameter constants
	protected static final int ASSETS_PARCELABLE_DESCRIBE_CONTENT = 1;
	protected static final int IMPORT_PARCELABLE_DESCRIBE_CONTENT = 2;
	
    //xml constants
    private static final String TAG_LEVEL = "level";
    private static final String TAG_ROW = "row";
    private static final String ATT_LEVEL_SIZE = "size";
    private static final String ATT_TREE = "tree";
    private static final String ATT_DIFFICULT = "diff";
    private static final String ATT_ID = "id";
    private static final String ATT_NAME = "name";
    private static final String ATT_NUMBER = "number";
    private static final String ATT_LOCKED = "locked";
    private static final String ATT_NEW = "new";
    
    private static final String TAG = "LEVEL";
    
    //level data
    protected int levelSize;
    protected int treeNumber;
    protected int diffNumber;
    protected int levelNumber;
    /**
     * The level list shows 0 here as "--".
     */
    protected int completionTime;
    protected String id; //used for imports
	protected String name; //used for imports. It can be null
	protected boolean locked = false;
	protected boolean bonus = false;
	protected boolean newLevel = false;
	protected boolean win = false; //true or false: is it completed and conquered?

    /**
     * Indexed field[row][column], levelSize by levelSize; it stays null until a level element or a
     * Parcel sets it.
     */
    protected char[][] field;
    
    //support variables for reading the xml
    private boolean inLevel = false;
    /**
     * Only while this is true does characters() copy text, so whitespace between row elements is
     * never stored.
     */
    private boolean inRow = false;
    private int rowNumber;
    
    /**
     * Reads a packaged level; the level number and bonus flag build the asset path inside the
     * folder named by a string resource.
     */
    public Level(Context context, int level, boolean isBonus) throws LevelNotLoadedException{
    	// INTERNAL LEVEL
		try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handler matches localName
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            
            xr.setContentHandler(this);
        	
            AssetManager assetManager = context.getAssets();            	
        	InputStream i;
        	
        	// For example, level 7 opens "<levelBonus>/b7.xml" when isBonus is set, and
        	// "<levelNormal>/7.xml" when it is not.
        	if (isBonus){
        		i = assetManager.open(context.getString(R.string.levelBonus)+
            			"/b"+level+".xml");
        		bonus = true;
        	}else{
        		i = assetManager.open(context.getString(R.string.levelNormal)+
        			"/"+level+".xml");
        		bonus = false;
        	}
        	
            // The finally closes the asset stream even when parsing throws; the exception then
            // reaches the outer catch.
            try {
            	xr.parse(new InputSource(new BufferedReader(new InputStreamReader(i))));
            } finally {
            	i.close();
            }
        } catch (Exception e) {
        	// A missing asset, an I/O error, a bad number or a SAXException all end here as the
        	// same exception, without the original cause.
        	throw new LevelNotLoadedException();
        }
    }
    
    /**
     * Same parse as the asset constructor, but from a file; bonus, locked and new keep their
     * defaults unless attributes set them.
     */
    public Level(Context context, File myLevel) throws LevelNotLoadedException{
    	// EXTERNAL LEVEL
		try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handler matches localName
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            
            //external files must not pull in external entities
            try {
            	// Turns off external general and parameter entities for files from outside the
            	// app; if the parser rejects these feature names, the parse goes on with its
            	// defaults.
            	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
            	//the parser does not support these features
            }
            
            xr.setContentHandler(this);
        	
        	InputStream i = new FileInputStream(myLevel);
        	
            try {
            	xr.parse(new InputSource(new BufferedReader(new InputStreamReader(i))));
            } finally {
            	i.close();
            }
        } catch (Exception e) {
        	throw new LevelNotLoadedException();
        }
    }
    
	/* CONSTRUCTOR Parcelable */
	protected Level(Parcel in){
		// Reads must follow the exact order the writer used, since Parcel values carry no names.
		switch (in.readInt()){
		case ASSETS_PARCELABLE_DESCRIBE_CONTENT:
			/* ASSETLEVEL case */

			levelNumber = in.readInt();
			levelSize = in.readInt();
			treeNumber = in.readInt();
			diffNumber = in.readInt();
			completionTime = in.readInt();
			// Each row is filled in place, so it must have been written as exactly levelSize
			// chars.
			field = new char[levelSize][levelSize];
			for (int i=0; i<levelSize; i++)
				in.readCharArray(field[i]);
			// A byte of 1 means true; any other byte means false.
			locked = (in.readByte()==1)?true:false;
			bonus = (in.readByte()==1)?true:false;
			newLevel = (in.readByte()==1)?true:false;
			break;
		case IMPORT_PARCELABLE_DESCRIBE_CONTENT:
			/* IMPORTEDLEVEL case */

			id = in.readString();
			name = in.readString();
			levelSize = in.readInt();
			treeNumber = in.readInt();
			diffNumber = in.readInt();
			completionTime = in.readInt();
			field = new char[levelSize][levelSize];
			for (int i=0; i<levelSize; i++)
				in.readCharArray(field[i]);
			break;
		// An unknown tag only logs, leaving field null and every number at 0.
		default:
			Log.d(TAG, "Level Parcel Constructor - Failed to load a proper describe content");
			break;
		}
	}

	public int getLevelSize(){return levelSize;}
	
	public int getTreeNumber(){return treeNumber;}
	
	public int getDiffNumber(){return diffNumber;}
	
	public char[][] getField(){return field;}

	public boolean isVictory(){return win;}
	public abstract void setVictory(Context context);

	public int getCompletionTime() {return completionTime;}
	public abstract void setCompletionTime(int time, Context context);
	
	public class LevelNotLoadedException extends Exception{
		private static final long serialVersionUID = 1L;
	}

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName,String qName, Attributes atts) 
    										throws SAXException, NumberFormatException {
    	if (localName.equals(TAG_LEVEL)){
        	inLevel = true;
        	// A missing size, tree or diff attribute makes Integer.valueOf throw
        	// NumberFormatException, which the constructors turn into LevelNotLoadedException.
        	levelSize = Integer.valueOf(atts.getValue(ATT_LEVEL_SIZE));
        	treeNumber = Integer.valueOf(atts.getValue(ATT_TREE));
        	diffNumber = Integer.valueOf(atts.getValue(ATT_DIFFICULT));
        	// Optional attributes: when absent, the field keeps its default or constructor value.
        	if (atts.getValue(ATT_ID)!=null)
        		id = atts.getValue(ATT_ID);
        	if (atts.getValue(ATT_NAME)!=null)
        		name = atts.getValue(ATT_NAME);
        	if (atts.getValue(ATT_NUMBER)!=null)
        		levelNumber  = Integer.valueOf(atts.getValue(ATT_NUMBER));
        	// Boolean.valueOf gives true only for "true", ignoring case; any other text gives
        	// false.
        	if (atts.getValue(ATT_LOCKED)!=null)
        		locked = Boolean.valueOf(atts.getValue(ATT_LOCKED));
        	if (atts.getValue(ATT_NEW)!=null)
        		newLevel = Boolean.valueOf(atts.getValue(ATT_NEW));
        	// A negative size would make the array allocation throw, so it is rejected here as a
        	// parse error.
        	if (levelSize < 0)
        		throw new SAXException("Invalid level size: " + levelSize);
        	// A huge size can run out of memory; that error is turned into a SAXException so it
        	// follows the normal failure path.
        	try {
        		field = new char[levelSize][levelSize];
        	} catch (OutOfMemoryError e) {
        		field = null;
        		throw new SAXException("Level size too large: " + levelSize);
        	}
    	}else if (localName.equals(TAG_ROW)){
        	inRow = true;
    		// The row must fall inside a grid that already exists: with size 5 only rows 0 to 4
    		// pass, and a row before any level element is rejected because field is null.
    		rowNumber = Integer.valueOf(atts.getValue(ATT_NUMBER));
    		if (field == null || rowNumber < 0 || rowNumber >= field.length)
    			throw new SAXException("Invalid row number: " + rowNumber);
    	}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
        										   throws SAXException { 
    	// Clearing the flags stops text that follows a closing tag from being written into the
    	// last row.
    	if (localName.equals(TAG_LEVEL)){
    		inLevel = false;
    	}else if (localName.equals(TAG_ROW)){
    		inRow = false;
    	}
    }        

    @Override
    public void characters(char ch[], int start, int length) { 
    	if (inRow){
    		// Copies from column 0 onward, so row text "ab.c" for row 2 lands in field[2][0] to
    		// field[2][3].
    		for (int i=0; i<length; i++)
        		field[rowNumber][i] = ch[start+i];
    	}
    }
}
