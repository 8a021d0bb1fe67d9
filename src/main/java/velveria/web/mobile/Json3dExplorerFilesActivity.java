/*
 * Lists either a folder on external storage, a page list parsed from a JSON extra, or demo asset
 * files, and opens the chosen entry in Json3dExplorerViewerActivity. onCreate picks the source in
 * order: a saved or intent "root" folder, then the "documents" JSON and "demo" assets, then a
 * stored token folder, the default folder or /sdcard. navigateTo fills visibleFiles through
 * scanFolder, and refreshList wraps and sorts the entries and installs a new FileAdapter. The
 * Home, Up and Down buttons move currentDir, parentDir and forwardDir before calling navigateTo
 * and updateUpButton. onPause stores the current folder as the token that a later onCreate falls
 * back to.
 */
package velveria.web.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON Explorer Activity. Browses files on the SD card, remote documents and
 * demo assets.
 *
 */
public class Json3dExplorerFilesActivity extends ListActivity implements OnScrollListener {
	/**
	 * Mirrors the title bar progress indicator; setLoading touches the window only when this value
	 * changes, so repeated calls with the same flag do nothing.
	 */
	private boolean loading = false;
	boolean swapped = false;

	/**
	 * -1 means no mode was passed in; onListItemClick forwards the value to the viewer only for
	 * non-remote documents and only when it is not -1.
	 */
	private Integer connectionMode = -1;

	private void setLoading(boolean aFlag) {
		if (loading != aFlag) {
			loading = aFlag;
			setProgressBarIndeterminateVisibility(loading);
		}
	}

	/**
	 * Up is hidden when there is no parent, the parent is named ".", or the parent is not a
	 * readable existing directory. For example, currentDir "/sdcard" gives parent "/", whose name
	 * is empty, so Up shows if "/" can be read.
	 */
	final void updateUpButton() {
		if (parentDir == null) {
			upButton.setVisibility(View.GONE);
		} else {
			String parentName = parentDir.getName();
			if (".".equals(parentName)) {
				upButton.setVisibility(View.GONE);
			} else {
				boolean upButtonEnabled = parentDir.exists()
						&& parentDir.isDirectory() && parentDir.canRead();
				if (upButtonEnabled)
					upButton.setVisibility(View.VISIBLE);
				else {
					upButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Returns false without touching aRoot while visibleFiles is null, which is the case for
	 * document and asset lists; the sort buttons rely on this to fall through to the documentItems
	 * branch even though storageDir is null there. Otherwise it refills visibleFiles and returns
	 * true when aRoot is a directory.
	 */
	final boolean scanFolder(File aRoot) {
		boolean existingList = false;
		if (visibleFiles != null) {
			visibleFiles.clear();
			existingList = (visibleFiles.size() != 0);
			if (!existingList) {
				if (aRoot.isDirectory()) {
					File[] children = aRoot.listFiles();
					// A folder that can't be listed gives null and shows as empty.
					if (children != null) for (File f : children) {
						// Subfolders need only be readable; plain files must also be non-hidden
						// and end with an allowed extension.
						if (f.isDirectory()) {
							if (f.canRead()) 
								visibleFiles.add(f);
						} else {
							if (!f.isHidden() && f.isFile() && f.canRead() && isAllowedFile(f)) {
								visibleFiles.add(f);
							}
						}
					}
					return true;
				}
			}
		}
		return existingList;
	}
	
	/**
	 * In folder mode each File is wrapped in a new FileEntry list; otherwise documentItems itself
	 * is sorted in place, so its order persists between calls. A fresh adapter replaces the old
	 * one each time and the scroll listener is registered again.
	 */
	final void refreshList() {
		List col = null;
		if (visibleFiles != null) {
			col = new ArrayList(visibleFiles.size());
			for (int i = 0, n = visibleFiles.size(); i < n; ++i) {
				col.add(new FileEntry((File) visibleFiles.get(i)));
			}
		} else {
			col = documentItems;
		}
		if (col != null) {
			// Sorting is always ascending and then reversed for descending order; sortMode -1
			// leaves entries in the order they were listed.
			switch (sortMode) {
				case 0:
					java.util.Collections.sort(col, new NameComparator(this));
					if (!nameAscending)
						java.util.Collections.reverse(col);
					break;
				case 1:
					java.util.Collections.sort(col, new SizeComparator(this));
					if (!sizeAscending)
						java.util.Collections.reverse(col);
					break;
				case 2:
					java.util.Collections.sort(col, new DateComparator(this));
					if (!dateAscending)
						java.util.Collections.reverse(col);
					break;
				default:
					break;
			}
	
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			adapter = new FileAdapter(this, col);
			setListAdapter(adapter);
			getListView().setOnScrollListener(this);
		}
	}
	
	/**
	 * Matches the lower-cased file name against each configured extension with endsWith, stopping
	 * at the first hit. With an entry "json", "Scene.JSON" becomes "scene.json" and matches, while
	 * an entry written in upper case can never match. Without the application object nothing is
	 * allowed.
	 */
	private boolean isAllowedFile(File aFile) {
		if (explorerApp != null) {
			boolean flag = false;
			String fileName = aFile.getName().toLowerCase();
			Iterator it = explorerApp.getFileExtensions().iterator();
			String next = null;
			while (it.hasNext()) {
				next = (String)it.next();
				flag = fileName.endsWith(next);
				if (flag) {
					break;
				}
			}
			return flag;
		}
		return false;
	}
	
	public final void stopLoading() {
		setLoading(false);
	}
	
	/**
	 * Does nothing until onCreate has found pathView. The path text is set even when the folder
	 * turns out to be unusable; in that case storageDir and the list keep their old contents apart
	 * from visibleFiles.
	 */
	public final void navigateTo(File aRoot) {
		if (pathView != null) {
			setLoading(true);
			pathView.setText(aRoot.getPath());
		
			// A non-null visibleFiles switches refreshList to folder mode from here on.
			visibleFiles = new ArrayList();
			
			boolean validRoot = false;
			String storageState = Environment.getExternalStorageState();
			// Unmounted storage is accepted too, so listing then depends only on whether aRoot
			// exists.
			boolean storageAvailable = (storageState.equals(Environment.MEDIA_MOUNTED) || 
				 storageState.equals(Environment.MEDIA_UNMOUNTED) ||
				 storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
					
			if (storageAvailable && aRoot.exists()) {
				storageDir = aRoot;
				validRoot = true;
			}
			if (validRoot) {
				if (scanFolder(storageDir)) {
					refreshList();
				}
			}
			setLoading(false);
		}
	}
	
	/**
	 * documentItems is shown whenever visibleFiles is null; assetItems holds demo assets only when
	 * remote pages already filled documentItems, and the Home button swaps the two.
	 */
	List documentItems = null;
	List assetItems = null;
	private ListView listView = null;
	private List visibleFiles = null;
	File storageDir = null;
	File currentDir = null;
	File parentDir = null;
	/**
	 * Folder left by the last Up press, offered again by the Down button.
	 */
	File forwardDir = null;
	
    private FileAdapter adapter = null;
    
	int sortMode = -1; // 0 name, 1 size, 2 date
	boolean nameAscending = true;
	boolean sizeAscending = true;
	boolean dateAscending = true;
	private TextView pathView = null;
	private Button homeButton = null;
	private Button upButton = null;
	Button downButton = null;
	private Button sortNameButton = null;
	private Button sortSizeButton = null;
	private Button sortDateButton = null;
	BaseApplication explorerApp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		explorerApp = (BaseApplication)getApplication();
		explorerApp.loadSettings(this);
		// The progress feature has to be requested before setContentView, otherwise the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.files);
		
		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		listView.setTextFilterEnabled(true);

		/*
		 * Gets pointers to the Buttons and the TextView
		 */
		listView.requestFocus();
		listView.requestFocusFromTouch();
		pathView = (TextView) findViewById(R.id.root_id);
		
		homeButton = (Button) findViewById(R.id.button_default);
		
		upButton = (Button) findViewById(R.id.button_up);
		downButton = (Button) findViewById(R.id.button_down);
		
		sortNameButton = (Button) findViewById(R.id.button_sort_name);
		sortSizeButton = (Button) findViewById(R.id.button_sort_size);
		sortDateButton = (Button) findViewById(R.id.button_sort_date);

		// Hide the forward button until there is a folder to go forward to
		downButton.setVisibility(View.GONE);
		
		if (savedInstanceState != null) {
			// A folder saved under "root" takes priority over every intent extra.
			currentDir = (File) savedInstanceState.get("root");
		}
		
		int documentCount = 0;
		int assetCount = 0;
		if (currentDir == null) {
			 // Get data from intent/bundle
			Bundle intentExtras = getIntent().getExtras();
			if (intentExtras != null) {
				// A "root" folder excludes the "documents" list, but the "demo" extra below is
				// checked either way.
				if (intentExtras.get("root") != null) {
					currentDir = (File) intentExtras.get("root");
				} else if (intentExtras.get("documents") != null) {
	
					// Cannot navigate folders cause we don't know them ...
					if (pathView != null) {
						pathView.setVisibility(View.GONE);
					}
	
					// Parse JSON file list
					String jsonList = (String) intentExtras.get("documents");
					
					if (intentExtras.get("connectionMode") != null) {
						connectionMode = (Integer)intentExtras.get("connectionMode");
					}
					
					// parse
					try {
						// Expected shape: status "OK" with result.pages as an array of objects.
						// Entries carrying a "folder" key are skipped. Keys read with getString or
						// getLong are required, so a missing one throws and stops the loop,
						// keeping the pages already added.
						JSONObject jsonStartObject = new JSONObject(jsonList);
						if (jsonStartObject.getString("status").equals("OK")){
							JSONObject jsonResultObject = jsonStartObject
									.getJSONObject("result");
							if (jsonResultObject != null) {
								JSONArray jsonArray = jsonResultObject
										.getJSONArray("pages");
								if (jsonArray != null) {
	
									int totalFiles = jsonArray.length();
									if (totalFiles > 0) {
										// Hide Up button
										upButton.setVisibility(View.GONE);
	
										if (documentItems == null) {
											documentItems = new ArrayList();
										}
	
										for (int i = 0; i < totalFiles; ++i) {
											JSONObject jo = jsonArray.getJSONObject(i);
											String pageId = jo.getString("id");
											String pageName = jo.getString("title");
	
											boolean isFolder = jo.has("folder");
											if (!isFolder && pageName != null && pageId != null) {
												PageEntry pe = new PageEntry();
												pe.pageId = pageId;
												pe.title = pageName;
												pe.author = jo.getString("author");
												pe.summary = jo
														.getString("modification_date");
												pe.previewUrl = jo
														.getString("creation_date");
												pe.category = jo
														.getString("revision_number");
												pe.lastModified = jo
														.getLong("mdf_date_ts");
												// "size" and "thumbnail" are optional and read only
												// when present.
												if (jo.has("size")) {
													pe.size = jo.getLong("size");
												}
	
												if (jo.has("thumbnail")) {
													pe.thumbUrl = jo
															.getString("thumbnail");
												}
	
												documentItems.add(pe);
	
												documentCount++;
											}
										}
									}
								}
							}
						}
					} catch (org.json.JSONException je) {
						// Parse errors are shown only in debug mode; the list keeps whatever was
						// parsed.
						BaseApplication app = explorerApp;
						if (BaseApplication.isDebug()) {
							Toast.makeText(this, je.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
	
				if (intentExtras.get("demo") != null) { 
					BaseApplication app = explorerApp;
	 				// Asset names are listed from the folder named by the demo tag; an empty or
	 				// null tag loads nothing.
	 				String resourcePath = BaseApplication.getDemoTag();
	 				if (resourcePath != null && resourcePath.length() != 0) {
		 				// load asset file list
						try {
							AssetManager am = getResources().getAssets();
							String[] fileEntries = am.list(resourcePath);
							int numberOfEntries = fileEntries.length;
							List col = null;
							for (int i = 0; i < numberOfEntries; i++) {
								String fileName = fileEntries[i];
								
								// The File is built only so isAllowedFile can check the name; it
								// does not point at the asset.
								File f = new File(fileName);
								if(isAllowedFile(f)) {
									// The target list is chosen once, at the first allowed asset:
									// with no remote pages the assets become documentItems,
									// otherwise they go to assetItems. For example, 3 pages and 2
									// assets give documentItems of 3 and assetItems of 2.
									if (col == null) {
										if (documentItems == null) {
											col = documentItems = new ArrayList();
										} else {
											if (assetItems == null) {
												col = assetItems = new ArrayList();
											}
										}
									}
									AssetEntry ae = new AssetEntry(explorerApp, fileName);
									col.add(ae);
									assetCount++;
								}
								
							}
						} catch (IOException ioe) {
							// Unreadable assets leave the demo list empty
						}
					}
					// An empty list still marks document mode, so the storage fallback below is
					// skipped and an empty list is shown.
					if (documentItems == null && assetItems == null) {
						documentItems = new ArrayList();
					}
				}
			}
		}
		// The home button swaps documents and demo assets only when both were loaded
		if (documentCount != 0) {
			// For example, 3 pages with 0 assets hide Home, 3 pages with 2 assets make Home a
			// swap, and assets alone hide it; with neither, Home stays for folder mode.
			if (assetCount == 0) {
				homeButton.setVisibility(View.GONE);
			} else {
				swapped = true;
			}
			
		} else if (assetCount != 0) {

			homeButton.setVisibility(View.GONE);

		}
		
		// Check if device is ready to store/load
		if (currentDir == null && documentItems == null) {
			// Fallback order: storageDir, then the default folder when no token is stored, then
			// the stored token, then /sdcard. A non-empty token means the default folder is not
			// tried here.
			String state = Environment.getExternalStorageState();
			File fileDevice = null;
			if (Environment.MEDIA_MOUNTED.equals(state)
		               || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				if (storageDir != null) {
					fileDevice = storageDir;
				} else {
					boolean foundToken = false;
					// Try selected default folder
					if (explorerApp.getToken().length() == 0 ) {
						fileDevice = new File(explorerApp.getDefaultFolder());
						foundToken = (fileDevice.exists() && fileDevice.isDirectory());
					} 
					if (!foundToken && explorerApp.getToken().length() != 0) {
						fileDevice = new File(explorerApp.getToken());
						foundToken = (fileDevice.exists() && fileDevice.isDirectory());
					} 
					if (!foundToken) {
						fileDevice = new File("/sdcard");
						if (!fileDevice.exists() || !fileDevice.isDirectory())
							fileDevice = null;
					}
				}
			}
			// Stays null when storage is not mounted, leaving the screen without a list.
			currentDir = fileDevice;
		}


		if (currentDir != null) {
			// Folders are sorted by name unless a mode was already chosen.
			if (sortMode == -1)
				sortMode = 0;
			if (currentDir.getParent() != null) {
				parentDir = new File(currentDir.getParent());
			} else {
				parentDir = null;
			}
			navigateTo(currentDir);
		} else if (documentItems != null){
			// The indicator is cleared here only for an empty list; otherwise it stays on until
			// stopLoading is called.
			setLoading(true);
			refreshList();
			if (documentItems.isEmpty()) {
				setLoading(false);
			}
		}

		updateUpButton();

		homeButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// When both lists exist, each press shows the other list; refreshList sorts
				// whichever one is now documentItems.
				if (swapped) {
					List col = assetItems;
					assetItems = documentItems;
					documentItems = col;
					refreshList();
				} else if (currentDir != null) {
					// Home returns to the default folder only if it still exists as a directory,
					// and the forward history is dropped.
					String defaultFolder = explorerApp.getDefaultFolder();
					File fileDevice = new File(defaultFolder);
					if (fileDevice.exists() && fileDevice.isDirectory()) {
						currentDir = fileDevice;
						parentDir = null;
						if (currentDir.getParent() != null) {
							parentDir = new File(currentDir.getParent());
						}
						navigateTo(currentDir);
					}
					updateUpButton();
					downButton.setVisibility(View.GONE);
				}
			}
		});

		upButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				if (parentDir != null) {
					String parentDirName = parentDir.getName();
					if (parentDir != null && !".".equals(parentDirName)) {
						// Remembers the folder being left so Down can return to it.
						forwardDir  = currentDir;
						currentDir = parentDir;
						if (currentDir.getParent() != null) {
							parentDir = new File(currentDir.getParent());
						} else {
							parentDir = null;
						}
						navigateTo(currentDir);
						boolean isDirectory = currentDir.isDirectory();
						if (isDirectory)
							downButton.setVisibility(View.VISIBLE);
						updateUpButton();
					}
				}
			}
		});

		downButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				if (forwardDir != null && forwardDir.isDirectory()) {
					// The old adapter is removed before rescanning so stale entries are not shown.
					setListAdapter( null);
					currentDir = forwardDir;
					if (currentDir.getParent() != null) {
						parentDir = new File(currentDir.getParent());
					} else {
						parentDir = null;
					}
					forwardDir  = null;
					navigateTo(currentDir);
					downButton.setVisibility(View.GONE);
					updateUpButton();
				}
			}
		});

		sortNameButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// Pressing the active sort key flips its direction; switching keys keeps each
				// key's own last direction. For example, name ascending, then Name gives
				// descending, then Size uses sizeAscending unchanged.
				if (sortMode == 0)
					nameAscending = !nameAscending;
				sortMode = 0;
				// The folder is rescanned so the list reflects the disk; document lists with 0 or
				// 1 entry are not re-sorted.
				if (scanFolder(storageDir)) {
					refreshList();
				} else if (documentItems != null && documentItems.size() > 1) {
					refreshList();
				}
			}
		});

		sortSizeButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				if (sortMode == 1)
					sizeAscending = !sizeAscending;
				sortMode = 1;
				if (scanFolder(storageDir)) {
					refreshList();
				} else if (documentItems != null && documentItems.size() > 1) {
					refreshList();
				}
			}
		});

		sortDateButton.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				if (sortMode == 2)
					dateAscending = !dateAscending;
				sortMode = 2;
				if (scanFolder(storageDir)) {
					refreshList();
				} else if (documentItems != null && documentItems.size() > 1) {
					refreshList();
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The saved path becomes the token that onCreate tries when the activity starts without a
		// folder.
		if (explorerApp != null && currentDir != null && currentDir.isDirectory()) {
			explorerApp.setToken(currentDir.getAbsolutePath());
			BaseApplication app = explorerApp;
			if (BaseApplication.isDebug()) {
				Toast.makeText(this, "Saving currentFolder:" + currentDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// adapter is set in refreshList before this listener is registered, so it is present
		// whenever scrolling is reported.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Make sure the Adapter knows that the user is
			// scrolling
			adapter.updateVisibleThumbnails(true, view);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			adapter.updateVisibleThumbnails(false, view);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu,
			View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.defaultmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Every list row is a Document; a non-null file means a local file or folder rather than a
		// page or asset.
		final Document doc = (Document)(l.getItemAtPosition(position)); 
		if (doc != null) {
			if (doc.getFile() != null) {
				currentDir = doc.getFile();
				String currentName = currentDir.getName();
				if (".".equals(currentName)) {
					upButton.setVisibility(View.GONE);
				} else {
					upButton.setVisibility(View.VISIBLE);
				}
				if (currentDir != null) {
					// Folders open in place with Down hidden; plain files go to the viewer under
					// "root".
					if (currentDir.isDirectory()) {
						downButton.setVisibility(View.GONE);
						setListAdapter(null);
						if (currentDir.getParent() != null) {
							parentDir = new File(currentDir.getParent());
						} else {
							parentDir = null;
						}
						navigateTo(currentDir);
					} else {
						setLoading(false);
						Intent intent = new Intent(this, Json3dExplorerViewerActivity.class);
						intent.putExtra("root", currentDir);
				        startActivity(intent);
					}
				}
			} else {
				// Entries without a file are identified by their string form; an empty one is
				// ignored.
				String tag = doc.toString();
				if (tag.length() != 0) {
					setLoading(false);
					Intent intent = new Intent(this, Json3dExplorerViewerActivity.class);
					// Remote entries are passed as "asset" and the others as "document" together
					// with any connection mode.
					if (doc.isRemote()) {
						intent.putExtra("asset", tag);
					} else {
						intent.putExtra("document", tag);
						if (connectionMode.intValue() != -1) {
							intent.putExtra("connectionMode", connectionMode);
						}
					}
			        startActivity(intent);
				}
			}
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		if (item.getItemId() == R.id.settings_id) {
			Intent i = new Intent(this, Json3dExplorerSettingsActivity.class);
			// The settings screen is opened with the onlyReading flag set.
			i.putExtra("onlyReading", true);
			startActivity(i);
			
			return true;
		}
		flag = super.onOptionsItemSelected(item);
		return flag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the options menu available every time it opens.
		return true;
	}
}
