/*
 * Starts a page-list request chosen by the integer "public" extra. 1 logs in anonymously, 0
 * requests pages for the "key" extra, and 2 shows a login form unless the application uses custom
 * storage. Each path goes through a PageListTask built with this activity and the application.
 * parsePageCount, finishWithResult and setShouldRelease are package-visible and not called inside
 * this class. The volatile destroyed flag makes onDestroy's write visible to other threads.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json3dExplorerTFTWebActivity extends Activity {
	private final String className = this.getClass().getName();
	EditText usernameField = null;
	EditText passwordField = null;
	/**
	 * Holds the raw response text, set only when parsePageCount finds a non-empty page list.
	 */
	StringBuilder responseBody = null;
	BaseApplication app = null;
	
	boolean shouldRelease = false;
	
	volatile boolean destroyed = false;
	
	/**
	 * Reads the whole stream as text, parses it as JSON and returns a status code. It returns the
	 * page count n, or 0 for an empty list, and -1 when status is not "OK". A read failure gives
	 * -2 and a JSON failure, including a missing "status", gives -3. Example:
	 * {"status":"OK","result":{"pages":[{},{}]}} returns 2 and keeps the text.
	 */
	final int parsePageCount(InputStream inputStream)
	{
	    int i = -1;
    	try
    	{
      		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
    		StringBuilder sb = new StringBuilder();
    		String line = br.readLine();
    		while (line != null) {
        		// Each line is re-terminated with '\n' because readLine strips line endings.
        		sb.append(line + '\n');
        		line = br.readLine();
    		}
        	br.close();

        	JSONObject json = new JSONObject(sb.toString());

	        if(json.getString("status").equals("OK")) {
	        
        		JSONObject jsonresult = json.getJSONObject("result");
        		if(jsonresult != null) {
	        
        			JSONArray jsonpages = jsonresult.getJSONArray("pages");
	        
        			if(jsonpages != null && jsonpages.length() != 0) {

    	    			this.responseBody = new StringBuilder(sb);
    	    			i = jsonpages.length();
    	    			
    	    		} else {
    	    			i = 0;
    	    		}
        		}
    		}
    		
    	} catch(IOException ioe) {
    		i = -2;
    	} catch(JSONException jse) {
    		jse.printStackTrace();
    		i = -3;
    	}
		
		return i;
	}
	
	final void login(String username, String password)
	{
		PageListTask task = new PageListTask(this, this.app);
		// Mode 2 is used for a named user and mode 1 for an empty username. With no application or
		// with custom storage, setMode is skipped and the task runs with its initial mode.
		if ((this.app != null) && (!this.app.isCustomStorage()))
		{
			if (username.length() != 0)
			{
				task.setMode(2);
				BaseApplication.resetState();
				BaseApplication.clearState();
				if (BaseApplication.isDebug())
				{
					BaseApplication.hasUsername();
					BaseApplication.hasPassword();
				}
			}
			else
			{
				task.setMode(1);
			}
		}
		task.execute(username, password);
	}
	
	void finishWithResult(boolean success, Intent intent)
	{
		setResult(success ? RESULT_OK : RESULT_CANCELED, intent);
		// The intent is started only on success; a failure just finishes with RESULT_CANCELED.
		if (success && intent != null) {
			startActivity(intent);
		}
		finish();
	}
	
	void setShouldRelease()
	{
		this.shouldRelease = true;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.app = ((BaseApplication)this.getApplication());
		this.app.setCurrentActivity(this);
		
		Bundle extras = getIntent().getExtras();
		// Without a "public" extra the mode stays -1, no branch matches, and the activity does
		// nothing further.
		Integer mode = -1;
		if((extras != null) && (extras.get("public") != null)) {
			mode = (Integer) extras.get("public");
		}
		
		if(
				mode == 1
		) {
			
			login("", "");
			
		} else if(
				mode == 0
		) {

			String id = "";
			if((extras != null) && (extras.get("key") != null)) {
				id = (String) extras.get("key");
				// An empty key starts no request.
				if(id.length() != 0) {
					PageListTask rtask = new PageListTask(this, this.app);
					rtask.setMode(0);
					rtask.execute(id);
				}
			}
			
		} else if(
				mode == 2 &&
				!this.app.isCustomStorage()
		) {

			// show login here
		    setContentView(R.layout.login);

		    TextView labelServer = (TextView)findViewById(R.id.server_name);
		    
		    if(labelServer != null) {
		    	labelServer.setText(this.app.getLoginServer());
		    } else {
		    	this.setTitle(this.app.getLoginServer());
		    }
		    
		    this.usernameField = (EditText)findViewById(R.id.username);
		    this.passwordField = (EditText)findViewById(R.id.password);

		    Button okbutton = (Button)findViewById(R.id.button_ok);
		    Button cancelbutton = (Button)findViewById(R.id.button_cancel);

		    // Known username and password values prefill the form so the user can submit directly.
		    if(this.app.getUsername().length() != 0) {
		    	this.usernameField.setText(this.app.getUsername());
		    	getWindow().setSoftInputMode(3);
			}

		    if(this.app.getPassword().length() != 0) {
		    	this.passwordField.setText(this.app.getPassword());
		    }

		    okbutton.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			    	  // Login starts only when both fields are non-empty; otherwise the click is
			    	  // ignored.
			    	  if(usernameField.getText().length() != 0 && 
			    			  passwordField.getText().length() != 0) {
				    	  // login here
			    		  String username = usernameField.getText().toString();
			    		  String password = passwordField.getText().toString();
				    	  
			    		  login(username, password);
			    	  }
			      }
		    });
		    
		    cancelbutton.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			    	  finishWithResult(false, null);
	  		      }
		    });
		}
	}
	
	@Override
    protected void onDestroy() {
		this.destroyed = true;
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {	
    	super.onPause();
    	// Runs only after setShouldRelease has been called and only when custom storage is off.
    	if(this.shouldRelease &&
    			!this.app.isCustomStorage()
    	) {
			this.app.hasUsername();
			this.app.hasPassword();
    	}
    }
}
