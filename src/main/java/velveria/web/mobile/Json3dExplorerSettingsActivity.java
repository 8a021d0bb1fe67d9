/*
 * Builds the settings screen from the settings XML, then removes and relabels entries according to
 * two launch flags, onlyRendering and onlyReading, and whether the application reports custom
 * storage. The flags come from the starting intent's extras, or from the saved state only when
 * there is no intent. Either flag, or custom storage, drops the server category; reading mode also
 * drops rendering; either flag drops files; rendering mode drops the read category. Remaining
 * folder and server entries get their current value appended to the title in parentheses, and
 * change listeners rebuild that title from a prefix kept in a field.
 */
package velveria.web.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.Toast;

public class Json3dExplorerSettingsActivity extends PreferenceActivity {
	
	BaseApplication app = null;
	/**
	 * Title prefixes saved before a value is appended, so the listeners can rebuild titles without
	 * stacking values: "Folder" shown as "Folder (/a)" becomes "Folder (/b)", not "Folder (/a)
	 * (/b)".
	 */
	private String serverTitle = "";
	String saveFolderTitle = "";
	String folderTitle = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// Window features must be requested before any content is set, and
    	// addPreferencesFromResource below sets content, so this call must stay first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
    	app = (BaseApplication)getApplication();
    	app.setCurrentActivity(this);

        addPreferencesFromResource(R.xml.settings);
        
        // get parameters
        Boolean onlyRendering = false;
        Boolean onlyReading = false;
        
        {
        	Intent startingIntent = this.getIntent();
        	if(startingIntent != null) {
        		Bundle extras = startingIntent.getExtras();
        		if(extras != null) {
        			// Only one flag is read: when "onlyRendering" is present, "onlyReading" is
        			// ignored even if also supplied.
        			if(extras.get("onlyRendering") != null) {
        				onlyRendering = (Boolean) extras.get("onlyRendering");
        			} else if(extras.get("onlyReading") != null) {
        				onlyReading = (Boolean) extras.get("onlyReading");
        			}
        		}
        	} else if(savedInstanceState != null) {
        		if(savedInstanceState.get("onlyRendering") != null) {
        			onlyRendering = (Boolean) savedInstanceState.get("onlyRendering");
        		} else if(savedInstanceState.get("onlyReading") != null) {
        			onlyReading = (Boolean) savedInstanceState.get("onlyReading");
        		}
        	}
        }
        
        // part server
        Preference pref_username = getPreferenceManager().findPreference(
        		getText(R.string.settings_username_key)
        	);
        Preference pref_password = getPreferenceManager().findPreference(
        		getText(R.string.settings_password_key)
        	);
        
        PreferenceCategory pref_server = (PreferenceCategory) getPreferenceManager().findPreference("settings_server");
        PreferenceCategory pref_files = (PreferenceCategory) getPreferenceManager().findPreference("settings_files");
        PreferenceCategory pref_rendering = (PreferenceCategory) getPreferenceManager().findPreference("settings_rendering");
        PreferenceCategory pref_read = (PreferenceCategory) getPreferenceManager().findPreference("settings_read");

        if(pref_server != null) {
        	if(pref_username != null) {
        		// Username and password are removed from the server category in every mode, so
        		// neither is ever shown here.
        		pref_server.removePreference(pref_username);
        	}
        	if(pref_password != null) {
        		pref_server.removePreference(pref_password);
        	}
        	
        	if(app.isCustomStorage() == true ||
        			onlyRendering == true ||
        			onlyReading == true) {
        		PreferenceScreen prefScreen = this.getPreferenceScreen();
        		if(prefScreen != null) {
        			if(pref_server != null) {
        				prefScreen.removePreference(pref_server);
        				// Clearing the reference records that the category is no longer on screen,
        				// so the later server and download-folder steps skip removing entries from
        				// a detached category.
        				pref_server = null;
        			}
        		}
            }

        }
        
        // Reading mode hides rendering options, while rendering mode keeps them and instead hides
        // the read category further down.
        if(pref_rendering != null && 
        		onlyReading == true) {
        	
    		PreferenceScreen prefScreen = this.getPreferenceScreen();
    		if(prefScreen != null) {
    			prefScreen.removePreference(pref_rendering);
    		}

        }

        // part files
        if(onlyRendering == true || 
        		onlyReading == true) {
        	
    		PreferenceScreen prefScreen = this.getPreferenceScreen();
    		if(prefScreen != null) {
    			prefScreen.removePreference(pref_files);
    		}
    		
        } else {
        
            Preference pref = getPreferenceManager().findPreference(
            		getText(R.string.settings_default_folder_key)
            	);
            // Title and listener are set only when a default folder is already known; with an
            // empty folder the preference keeps the framework's default change handling.
            if(
            		pref != null &&
            		app.getDefaultFolder().length() != 0
            	) {
            	
            	folderTitle = pref.getTitle().toString();
            	
            	pref.setTitle(folderTitle + " (" + app.getDefaultFolder() + ")");
            	
            	pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    	// Accepts a change only for a non-empty string that trySetDefaultFolder
			    	// approves; it then stores it and rebuilds the title from the application's
			    	// value. A rejected folder shows a toast and returns false, so the old value
			    	// stays; an empty string is refused with no message.
			    	public boolean onPreferenceChange(Preference preference, Object newValue) {
			    		if(newValue instanceof String) {
			    			String folder = (String)newValue;
			    			if(folder.length() != 0) {
			    				if(app.trySetDefaultFolder(folder) == true) {
			    				app.setDefaultFolder(folder);
			    				preference.setTitle(
			    						folderTitle + " (" + app.getDefaultFolder() + ")"
			        				);
			    				return true;
			    				} else {
			    					Toast.makeText(
			    							app, 
											R.string.settings_default_folder_notavailable, 
											Toast.LENGTH_LONG
										).show();
			    				}
			    			}
			    		}
			    		return false;
					}
				});
            }
        }

        // part server
        {
	        Preference pref = getPreferenceManager().findPreference(
	        		getText(R.string.settings_default_server_key)
	        	);
	        if(pref != null) {
	        	// The default-server entry is decorated only in full mode without custom storage,
	        	// the exact opposite of the condition that removed the server category.
	        	if(
	        			app.isCustomStorage() == false &&
	        			onlyRendering == false &&
	        			onlyReading == false
	        		) {
	        		if(app.getLoginServer().length() != 0) {
	            	
	            	serverTitle = pref.getTitle().toString();
	            	
	            	pref.setTitle(serverTitle + " (" + app.getLoginServer() + ")");
	            	
	            	pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				    	// Always returns false, so the preference framework never stores the typed
				    	// server. A non-empty entry only triggers notifyServerChange and a long
				    	// toast.
				    	public boolean onPreferenceChange(Preference preference, Object newValue) {
				    		if(newValue instanceof String) {
				    			String serverString = (String)newValue;
				    			if(serverString.length() != 0) {
				    				BaseApplication.notifyServerChange();
				    				Toast.makeText(
				    						app, 
				    						R.string.settings_default_server_notavailable, 
				    						Toast.LENGTH_LONG
				    					).show();
				    			}
				    		}
				    		return false;
						}
					});
	        		}
	            	
	        	} else {
	        		if(pref_server != null) {
	        			pref_server.removePreference(pref);
	        		}
	        	}
	        }
        }

        // part files download save folder
        Preference pref_savedownload_folder = getPreferenceManager().findPreference(
        		getText(R.string.settings_save_download_folder_key)
	        );
        
        CheckBoxPreference pref_savedownload_enabled = (CheckBoxPreference)getPreferenceManager().findPreference(
        		getText(R.string.settings_save_download_key)
	        );
        
        // The same condition that removed the server category also governs the download-folder
        // entries.
        if(
        		app.isCustomStorage() == true ||
        		onlyRendering == true ||
        		onlyReading == true
        	) {
        	if(pref_server != null) {
	    		if(pref_savedownload_folder != null) {
	    			pref_server.removePreference(pref_savedownload_folder);
	    		}
	    		if(pref_savedownload_enabled != null) {
	    			pref_server.removePreference(pref_savedownload_enabled);
	    		}
        	}
        } else {

        	if(pref_savedownload_folder != null) {

        		if(
        				app.getDownloadFolder().length() != 0
        			) {
	            	
	            	saveFolderTitle = pref_savedownload_folder.getTitle().toString();
	            	
	            	pref_savedownload_folder.setTitle(saveFolderTitle + " (" + app.getDownloadFolder() + ")");

	        	}

        		if(pref_savedownload_enabled != null) {
        			// The folder entry is enabled only while the save-download checkbox is
        			// checked, so its starting state matches the stored checkbox value.
        			pref_savedownload_folder.setEnabled(pref_savedownload_enabled.isChecked());
        		}
        		// catch checkbox click
            	pref_savedownload_enabled.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            		private final Preference folderPreference = pref_savedownload_folder;
                    private final CheckBoxPreference checkPreference = pref_savedownload_enabled;
                    
                    public boolean onPreferenceClick(Preference preference) {
                    	// Preference runs its own click handling before this listener, so
                    	// isChecked already reflects the toggled state.
                    	folderPreference.setEnabled(checkPreference.isChecked());
                    	return true;
                    }
                });

            	pref_savedownload_folder.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    	public boolean onPreferenceChange(Preference preference, Object newValue) {
		    			// Uses the prefix captured above. If the download folder was empty at
		    			// startup, the prefix stays "" and the title becomes just " (/new/path)".
		    			preference.setTitle(saveFolderTitle + " (" + newValue + ")");
		    			return true;
					}
				});
	        }
        }

        // part read
        if(pref_read != null) {
        	
        	if(onlyRendering == true) {

        		PreferenceScreen prefScreen = this.getPreferenceScreen();
        		if(prefScreen != null) {
        			prefScreen.removePreference(pref_read);
        		}

        	} else {
        	
    	        // In full or reading mode, the read category stays but loses these two checkboxes.
    	        CheckBoxPreference pref_read_pmis = (CheckBoxPreference)getPreferenceManager().findPreference(
    	        		getText(R.string.settings_read_pmis_key)
    	        	);
    	        if(pref_read_pmis != null) {
    	    		
    	        	pref_read.removePreference(pref_read_pmis);
    	        }
    	        
    	        CheckBoxPreference pref_read_usecache = (CheckBoxPreference)getPreferenceManager().findPreference(
    	        		getText(R.string.settings_use_cache_key)
    	        	);
    	        if(pref_read_usecache != null) {
    	    		
    	        	pref_read.removePreference(pref_read_usecache);
    	        }
        	}
        }
        
    	// The caller always receives RESULT_OK, whatever was changed or rejected.
    	setResult(RESULT_OK);
    }

    @Override
    protected void onPause() {	
    	super.onPause();
        // Registers this activity with the application again on pause, as onCreate does at start.
        app.setCurrentActivity(this);
    }
    
}
