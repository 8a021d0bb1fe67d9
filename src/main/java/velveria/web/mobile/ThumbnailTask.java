/*
 * Downloads one remote entry's thumbnail off the UI thread and stores it on the Document. On
 * success it counts the load and asks the list to redraw.
 */
package velveria.web.mobile;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class ThumbnailTask extends AsyncTask
{
	final FileAdapter adapter;

	ThumbnailTask(FileAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		Document document = ((Document[])params)[0];
		if(document != null && document.getThumbnail() == null)
		{
			String url = document.getUrl();
			if(url != null && url.length() != 0)
			{
				// The entry is marked before downloading so the adapter does not queue it again.
				document.loadToken = Integer.valueOf(adapter.nextThumbnailId);
				adapter.nextThumbnailId = 1 + adapter.nextThumbnailId;
				// Asks for an 80 by 80 image; the appended parameters begin with &, so the URL is
				// expected to carry a query already.
				String thumbnailUrl = url + "&w=80&h=80";
				Bitmap bitmap = FileAdapter.downloadBitmap(thumbnailUrl);
				if(bitmap != null)
				{
					document.setThumbnail(bitmap);
					return Boolean.valueOf(true);
				}
				adapter.failureCount = 1 + adapter.failureCount;
			}
		}
		return Boolean.valueOf(false);
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// Only successes are counted here, since failures were counted in doInBackground.
		// notifyDataSetChanged makes getView draw the new bitmap.
		if(boolean1.booleanValue())
		{
			adapter.loadedCount = 1 + adapter.loadedCount;
			adapter.notifyDataSetChanged();
		}
		super.onPostExecute(boolean1);
	}
}
