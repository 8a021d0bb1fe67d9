/*
 * Adapts a list of Document entries to rows of R.layout.file, choosing each row's icon and
 * caption. Local files show a folder, gzip or json3d icon by kind. Entries with a URL show a
 * stored thumbnail, or the json3d placeholder while a ThumbnailTask downloads one. ThumbnailTask
 * shares the counters loadedCount, failureCount and nextThumbnailId with the adapter, and getView
 * compares the first two with remoteCount to tell the hosting activity to stop loading. Downloads
 * are held back while the list scrolls, and updateVisibleThumbnails starts them for the rows on
 * screen once scrolling stops.
 */
package velveria.web.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.List;

public final class FileAdapter extends ArrayAdapter {
	private final Context context;
	private LayoutInflater inflater;
	private final List items;
	/**
	 * Incremented by ThumbnailTask for each download that yields no bitmap.
	 */
	int failureCount;
	private Bitmap folderIcon;
	/**
	 * Incremented on the UI thread for each thumbnail that was stored.
	 */
	int loadedCount;
	/**
	 * Source of the values written into Document.loadToken, advanced by one for each started
	 * download.
	 */
	int nextThumbnailId;
	/**
	 * Number of entries with a non-empty URL, counted once in the constructor; the loaded and
	 * failed counts are compared against it.
	 */
	private int remoteCount;
	/**
	 * While true, getView shows placeholders but starts no downloads.
	 */
	private boolean scrolling;
	private Bitmap json3dIcon;
	private Bitmap gzipIcon;
    
	static {
        // Looks up Formatter.formatFileSize(Context, long) by reflection. If the lookup throws,
        // the method stays null, and formatSize's later call fails inside its own catch, which
        // leaves an empty size text.
        Method method;
        try 
        {
            method = Class.forName("android.text.format.Formatter").getMethod("formatFileSize", new Class[] {
                android.content.Context.class, Long.TYPE
            });
        }
        catch(Exception exception)
        {
            method = null;
        }
        formatFileSizeMethod = method;
    }
	
	public FileAdapter(Context context, List items) {
		super(context, R.layout.file, items);
		this.scrolling = false;
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.items = items;
		this.context = context;
		this.loadedCount = 0;
		this.nextThumbnailId = 0;
		this.remoteCount = 0;
		// Null entries and entries whose URL is null or empty are not counted as remote.
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			Document document = (Document) this.items.get(i);
			if (document != null) {
				String url = document.getUrl();
				if ((url != null) && (url.length() != 0))
					this.remoteCount = (1 + this.remoteCount);
			}
		}
		// The three icons are decoded once here and shared by every row.
		this.folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
		this.json3dIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.json3d);
		this.gzipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gzip);
	}
    
    /**
     * Fetches and decodes an image from url. It returns null on an I/O error, a timeout, data that
     * does not decode, or an image with zero width or height.
     */
    public static Bitmap downloadBitmap(String url)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setUseCaches(true);
            // Connecting and each read are bounded at 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setChunkedStreamingMode(1024 * 8);
            connection.connect();
            // getContentLength returns -1 when the length is unknown, and the buffer then falls
            // back to 2048 bytes. Otherwise the buffer matches the reported size, so a 5000-byte
            // response gets a 5000-byte buffer.
            int contentLength = connection.getContentLength();
            try
            {
                InputStream inputStream = connection.getInputStream();
                BufferedInputStream stream;
                if(contentLength > 0)
                    stream = new BufferedInputStream(inputStream, contentLength);
                else
                    stream = new BufferedInputStream(inputStream, 2048);
                
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // an empty image counts as a failed download
                if(bitmap != null && (bitmap.getWidth() == 0 || bitmap.getHeight() == 0))
                    bitmap = null;
                stream.close();
                return bitmap;
            }
            catch(UnknownServiceException unknownserviceexception)
            {
            }
            catch(SocketTimeoutException sockettimeoutexception)
            {
            }
            // Reached only when the inner block catches an unknown-service or timeout exception.
            return null;
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

	/**
	 * Builds the row caption from the name followed by the size text in parentheses, with no space
	 * between them. A null name gives an empty caption.
	 */
	private String describeDocument(Document document) {
		String s = "";
		if (document.getName() != null) {
			String s1 = formatSize(document);
			if (s1 != null)
				s = document.getName() + "(" + s1 + ")";
			else {
				s = document.getName();
			}
		}
		return s;
	}

	/**
	 * Returns null for directories, remote entries and zero sizes, so those captions have no
	 * parentheses. Otherwise it returns the platform-formatted size, or an empty string if the
	 * reflective call throws.
	 */
	private String formatSize(Document document) {
		String s;
		if (document.isDirectory() || document.isRemote()) {
			s = null;
		} else {
			long l = document.getSize();
			if (l == 0L) {
				s = null;
			} else {
				s = "";
				try {
					s = (String) formatFileSizeMethod.invoke(null,
							new Object[] { context, Long.valueOf(l) });
                    
				} catch (Exception e) {
				}
			}
		}
		return s;
	}

	/**
	 * Records the scroll state that getView checks. When scrolling stops, it walks the rows on
	 * screen, mapping child k to list position firstVisible + k. For each row it shows any stored
	 * thumbnail, or starts a ThumbnailTask for a remote entry that has neither a thumbnail nor a
	 * load token.
	 */
	public final void updateVisibleThumbnails(final boolean scrolling,
			final AbsListView listView) {
		this.scrolling = scrolling;
		if (!this.scrolling) {
			int i = listView.getFirstVisiblePosition();
			int j = listView.getChildCount();
			for (int k = 0; k < j; k++) {
				Document document = (Document) this.items.get(k + i);
				if (document != null) {
					View child = listView.getChildAt(k);
					if (child != null) {
						ImageView image = (ImageView) child.findViewById(R.id.icon);
						Bitmap thumbnail = document.getThumbnail();
						if (thumbnail != null)
							image.setImageBitmap(thumbnail);
						else if (document.loadToken == null) {
							String url = document.getUrl();
							if ((url != null) && (url.length() != 0))
								new ThumbnailTask(this).execute(new Document[] { document });
						}
					}
				}
			}
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Once every remote entry has either loaded or failed, the host activity is told to stop
		// loading. With no remote entries, 0 >= 0 holds, so this fires on the first row drawn. The
		// context must be a Json3dExplorerFilesActivity for the cast to succeed.
		if ((this.loadedCount >= this.remoteCount)
				|| (this.loadedCount + this.failureCount >= this.remoteCount)) {
			Json3dExplorerFilesActivity filesActivity = (Json3dExplorerFilesActivity) this.context;
			if (filesActivity != null) {
				filesActivity.stopLoading();
			}
		}
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.file, parent, false);
		}
		// Odd positions get the overlay-blue background and even ones none, which stripes the
		// list. Both branches are needed because a recycled view keeps its previous background.
		if ((position & 1) == 1) {
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.overlayblue));
		} else {
			convertView.setBackgroundDrawable(null);
		}
		final Document document = (Document) this.items.get(position);
		final TextView title = (TextView) convertView.findViewById(R.id.text);
		final ImageView thumbnail = (ImageView) convertView.findViewById(R.id.icon);
		if (thumbnail != null) {
			// Entries with a file are local. Directories show the folder icon and the bare name,
			// and other files show the name with its size.
			final File file = document.getFile();
			if (file != null) {
				if (file.isDirectory()) {
					thumbnail.setImageBitmap(this.folderIcon);
					if (title != null) {
						title.setText(document.getName());
					}
					return convertView;
				}
				if (title != null) {
					title.setText(describeDocument(document));
				}
				String fileExtension;
				if (file == null) {
					fileExtension = null;
				} else {
					String name = file.getName();
					// The extension is the text after the last dot, so scene.json3d.gz gives gz. A
					// name without a dot gives an empty extension and falls through to the default
					// icon.
					int i = name.lastIndexOf(".");
					if (i >= 0) {
						fileExtension = name.substring(i + 1);
					} else {
						fileExtension = "";
					}
				}
				if (fileExtension.equalsIgnoreCase("gz")) {
					thumbnail.setImageBitmap(this.gzipIcon);
					return convertView;
				}
				if (fileExtension.equalsIgnoreCase("json3d")) {
					thumbnail.setImageBitmap(this.json3dIcon);
					return convertView;
				}

			} else {
				// Entries without a file that have a URL show the stored thumbnail if there is
				// one. Otherwise the json3d icon stands in while a download starts, unless the
				// list is scrolling or a download already began.
				title.setText(describeDocument(document));
				String url = document.getUrl();
				if ((url != null) && (url.length() != 0)) {
					Bitmap bitmap = document.getThumbnail();
					if (bitmap != null){
						thumbnail.setImageBitmap(bitmap);
						return convertView;
					}
					thumbnail.setImageBitmap(this.json3dIcon);
					if ((this.scrolling) || (document.loadToken != null))
					{
						return convertView;
					}
					new ThumbnailTask(this).execute(new Document[] { document });
					return convertView;
				}
			}
			// Default icon for local files of other types and for entries with neither a file nor
			// a URL.
			thumbnail.setImageBitmap(this.json3dIcon);
		}
		return convertView;
	}

	static Method formatFileSizeMethod;
}
