package ir.sysalio.charity;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.Robolectric;

/**
 * The host's part: Robolectric runs "Test" + the manifest's application class in its place. Android
 * creates the manifest's ContentProviders (Picasso's, Firebase's init) before Application.onCreate;
 * Robolectric does not, so this does it, highest initOrder first, and then runs the real App.
 */
public class TestApp extends App {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] ps = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers.clone();
            Arrays.sort(ps, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : ps)
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
