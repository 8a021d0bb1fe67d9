/*
 * Shows the about screen. It fills in the app's version, wires a button that opens the website
 * address from resources in a browser, and makes links in the help, terms and third-party text
 * views clickable.
 */
package velveria.web.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity that displays the information for this application.
 */
public class Json3dExplorerAboutActivity extends Activity {
   private static String getVersionName(Context context) {
      // Stays "Unknown" if the package manager cannot find this package.
      String versionName = "Unknown";
      try {
         PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         versionName = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
         // keep the default version name
      }
      return versionName;
   }

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about);

      final Context context = getApplicationContext();
      // The version name is formatted into the about_tftpad_version string resource.
      final String versionString = context.getString(R.string.about_tftpad_version, getVersionName(context));
      TextView tv = (TextView) findViewById(R.id.about_version_id);
      // Each view is looked up with a null check, so a layout lacking that view is skipped instead
      // of crashing.
      if (tv != null) tv.setText(versionString);

      Button b = (Button) findViewById(R.id.website);
      if (b != null)
         b.setOnClickListener(new Button.OnClickListener() {
            public final void onClick(View v) {
               // Open the website in a browser
               final String url = getApplicationContext().getString(R.string.about_velveria_http_url);
               // An empty address resource turns the button into a no-op.
               if (0 != url.length()) {
                  final Intent intent = new Intent(Intent.ACTION_VIEW);
                  // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.setData(Uri.parse(url));
                  // With no app able to open the address, a short toast is shown instead of
                  // letting the exception escape.
                  try {
                     startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                     Toast.makeText(Json3dExplorerAboutActivity.this, R.string.about_url_not_available, Toast.LENGTH_SHORT).show();
                  }
               }
            }
         });

      // LinkMovementMethod makes links inside these text views respond to taps. One shared
      // instance is used for all four views.
      MovementMethod mm = LinkMovementMethod.getInstance();
      tv = (TextView) findViewById(R.id.about_minhelp_id);
      if (tv != null) tv.setMovementMethod(mm);
      tv = (TextView) findViewById(R.id.about_fullhelp_id);
      if (tv != null) tv.setMovementMethod(mm);
      tv = (TextView) findViewById(R.id.about_terms_id);
      if (tv != null) tv.setMovementMethod(mm);
      tv = (TextView) findViewById(R.id.about_thirdparty_id);
      if (tv != null) tv.setMovementMethod(mm);
   }
}
