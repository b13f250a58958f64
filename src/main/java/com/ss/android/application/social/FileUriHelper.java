package com.ss.android.application.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ss.android.utils.file.AppFileProvider;

import java.io.File;
import java.io.IOException;

/**
 * This class is to help to get android uri for a file
 * it's uri can be deal by system apps
 */
public class FileUriHelper {

     /**
      * Each package listed here gets read access to every URI built by the provider strategy.
      */
     public static String[] GRANT_PACKAGES = new String[]{"com.google.android.packageinstaller"};


    /**
     * According to the SDK, make a different strategy
     * And the global variable to store this strategy
     */

    static UriStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strategy = new FileProviderUriStrategy();
        }else{
            strategy = new LegacyUriStrategy();
        }
    }


    /**
     * this method is used to get a shareable uri
     */
    public static Uri getUriForFile(Context context, File file){
        return strategy.toUri(context,file);

    }

    /**
     * Interface that present a way to get an uri from a file
     */
    interface UriStrategy{
        /**
         * Return a uri from file
         * Null if the file is null
         */
        Uri toUri(Context context,File file);
    }

    /**
     * Implement for android version lower than 7.0
     * Just call Uri.fromFile()
     */
    static class LegacyUriStrategy implements UriStrategy{

        @Override
        public Uri toUri(Context context, File file) {
            if(file == null){
                return null;
            }
            return Uri.fromFile(file);
        }
    }

    /**
     * Implement for android version greater or equals to 7.0
     * Use provider to grant uri permission
     *
     */
    static class FileProviderUriStrategy implements UriStrategy{

        @Override
        public Uri toUri(Context context, File file) {
            if (context == null || file == null) {
                return null;
            }
            Uri uri = null;
            // An empty file is created before the provider builds the URI; a creation failure is
            // only logged.
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
            // Any failure, from the provider or from granting, is logged and returns null.
            try {
                uri = AppFileProvider.Companion.getUriForFile(context, file);
                grantUriPermissions(context, uri);
            } catch (Throwable t) {
                Log.e("UriParser", t.toString());
            }

            return uri;
        }


        private static void grantUriPermissions(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }

            for (String packageName : GRANT_PACKAGES) {
                context.getApplicationContext().grantUriPermission(packageName,
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
