/*
 * Shows a static credits screen. onCreate inflates the layout and gives each credit label one of
 * two asset fonts with a matching size: section headings get the title face and size, and the
 * entries under them get the content face and size. onClick, whenever it is invoked for a view,
 * opens a web address taken from string resources. onKeyDown swallows the search key so it does
 * nothing on this screen.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braroro.alberiplus.R;

public class Credits extends Activity implements View.OnClickListener {
	
	private static final String TAG = "CREDITS";
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		Log.d (TAG, "onCreate");
		
		setContentView(R.layout.credits);
    	
    	// Both typefaces are built once from asset paths stored in string resources and shared by
    	// every label. Each path must name a font file that exists in the app's assets.
    	Typeface tf_title = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathTitle));
    	Typeface tf_cont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));

    	// Labels alternate between headings and content. An id missing from the credits layout
    	// makes findViewById return null, and the next setTypeface call then throws
    	// NullPointerException.
    	TextView testo = (TextView) this.findViewById(R.id.txtGameConcept);
    	testo.setTypeface(tf_title);
    	// setTextSize(float) treats the value as scaled pixels, so the integer resources are sizes
    	// in sp.
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditTitle));
    	
    	testo = (TextView) this.findViewById(R.id.txtGiorgioDendi);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));
    	
    	testo = (TextView) this.findViewById(R.id.txtGameDevelopment);
    	testo.setTypeface(tf_title);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditTitle));
    	
    	testo = (TextView) this.findViewById(R.id.txtBraroRo);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));
    	
    	testo = (TextView) this.findViewById(R.id.txtLevelDesign);
    	testo.setTypeface(tf_title);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditTitle)); 
    	
    	testo = (TextView) this.findViewById(R.id.txtFre);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));
    	
    	testo = (TextView) this.findViewById(R.id.txtTrans);
    	testo.setTypeface(tf_title);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditTitle));
    	
    	testo = (TextView) this.findViewById(R.id.txtbase3);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));

    	// txtbase3, txtde and txtfr all sit under the txtTrans heading, so each of them takes the
    	// content font and size.
    	testo = (TextView) this.findViewById(R.id.txtde);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));

    	testo = (TextView) this.findViewById(R.id.txtfr);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));

    	testo = (TextView) this.findViewById(R.id.txtThanks);
    	testo.setTypeface(tf_title);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditTitle));

    	testo = (TextView) this.findViewById(R.id.txtStanco);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));

    	testo = (TextView) this.findViewById(R.id.txtLeda);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));
    	
    	testo = (TextView) this.findViewById(R.id.txtPreti);
    	testo.setTypeface(tf_cont);
    	testo.setTextSize(getResources().getInteger(R.integer.FontSizeCreditContent));
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Fires an ACTION_VIEW intent for the address in the UrlFacebook string resource and lets
		// the system choose the app that opens it. If no installed app can handle the intent,
		// startActivity throws ActivityNotFoundException.
		Log.d(TAG, "clicked on twimiga");
		this.startActivity(new Intent(
				Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.UrlFacebook))
				));
	}
	
	@Override
	public boolean onKeyDown(
			int code,
			KeyEvent msg)
	{
		boolean handled = false;
		
		Log.d(TAG, "onKeyDown");
		
		// Returning true without calling super consumes KEYCODE_SEARCH, so the default search
		// action never runs. Every other key, back included, keeps its normal handling.
		if (code == KeyEvent.KEYCODE_SEARCH)
			handled = true; 
		else
			handled = super.onKeyDown(code, msg);
		
		return handled;
	}
}
