/*
 * Shows the EULA from a raw resource with Accept and Exit buttons, reporting the choice to the
 * launching activity through the result code. Back and search keys are swallowed, so the screen
 * closes only through a button.
 */
package com.zentano.rdvr.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zentano.rdvr.mobile.R;

import java.io.IOException;
import java.io.InputStream;

public class Dialog extends Activity{
	
	TextView eulaText;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Consuming back keeps the screen from closing without one of the two result codes
			// being set.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		
		
		eulaText = (TextView)findViewById(R.id.eulatxt);
		// An empty string comes back if reading fails; links in the text become tappable through
		// LinkMovementMethod.
		final SpannableString sEulaText = new SpannableString(readEula());
		eulaText.setText(sEulaText);
		eulaText.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		
		
		Button AcceptButton = (Button) findViewById(R.id.widget34);
		AcceptButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// RESULT_FIRST_USER, whose value is 1, marks acceptance, while Exit sets 2.
				setResult(RESULT_FIRST_USER);
				finish();								
			}
			
		});
		
		Button ExitButton = (Button) findViewById(R.id.widget30);
		ExitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(2);
				finish();								
			}
			
		});
		
	
		
	}
	
	
	
	// Reads the EULA text, normalizing line breaks and turning curly quotes (147/148) into '"'
	private CharSequence readEula() {
	        StringBuilder sbEULA = null;        
	        
	        try {
	            sbEULA = new StringBuilder();
	            InputStream isEULA = getResources().openRawResource(R.raw.eula);
	            int charEULA;
	            // Reads one byte at a time, so each kept byte value from 32 to 255 is appended as
	            // the char with that same code.
	            while ((charEULA = (isEULA.read())) != -1) {
	                // CR and LF each add a newline, so a CRLF pair gives two: "a\r\nb" becomes
	                // "a\n\nb". Other control bytes below 32, such as tab, are dropped by the next
	                // test.
	                if (charEULA == '\r' || charEULA == '\n') sbEULA.append('\n');
	                if (charEULA > 31) {
	                        if (charEULA == 147) charEULA = 34;
	                        if (charEULA == 148) charEULA = 34;
	                        sbEULA.append((char) charEULA);
	                }
	            }
	            isEULA.close();
	        } catch (IOException e) {
	            // Any read error yields empty text rather than the part read so far.
	            return "";
	        }
	        return sbEULA;
	    }

}
