package velveria.web.mobile;

import java.util.ArrayList;

/**
 * The application object. It is global for the app and is created by Android on start.
 */
public class Json3dApplicationLite extends BaseApplication {
   //@formatter:off
   private static final ArrayList extensions = new ArrayList() { {
      // Every caller gets the same static list, so a caller that changes it changes it for the
      // whole app.
      add(".json3d.gz");
      add(".json3d");
   } };
   private static final ArrayList prefixes = new ArrayList() { {
      // Two empty entries, as many as there are extensions.
      add("");
      add("");
   } };
   //@formatter:on
   @Override
   public final ArrayList getFileExtensions() {
      return extensions;
   }

   @Override
   protected final ArrayList getFileTypes() {
      return prefixes;
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public final boolean isSaveDownloads() {
      return false;
   }

   @Override
   public final boolean isCustomStorage() {
      return true;
   }
}
