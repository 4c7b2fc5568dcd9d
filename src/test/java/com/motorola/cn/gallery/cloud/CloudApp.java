/*
 * Makes the gallery's cloud manager see a cloud app in Robolectric: a package named by
 * CloudManager.MOTO_CLOUD_PACKAGE_NAME declaring CloudAlbumProvider, that provider registered
 * under its authority, and bind requests for ILpcsManager.DESCRIPTOR answered with LpcsService's
 * binder. The provider and the service route must exist before CloudServiceConnection.bind runs,
 * or the new bind finds nothing to connect to.
 */
package com.motorola.cn.gallery.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.lenovo.leos.cloud.sync.CloudAlbumProvider;
import com.lenovo.leos.cloud.sync.LpcsService;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.syteza.cloudservice.lpcs.ILpcsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the cloud app's stand-in (stubs/com/lenovo/leos/cloud/sync) and binds the running gallery to it. */
public final class CloudApp {
    /**
     * Static helper only; never instantiated.
     */
    private CloudApp() {
    }

    /**
     * The running application must be a GalleryAppImpl, since its cloud manager is fetched by a
     * cast.
     */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = CloudManager.MOTO_CLOUD_PACKAGE_NAME;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = CloudAlbumProvider.AUTHORITY;
        provider.name = CloudAlbumProvider.class.getName();
        provider.packageName = pkg;
        // Provider and package share one ApplicationInfo, so both report the same package.
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[]{provider};
        // Lets the package manager resolve the cloud package and its provider.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Creates the provider and attaches it to the authority, so content resolver calls reach
        // it.
        Robolectric.setupContentProvider(CloudAlbumProvider.class, CloudAlbumProvider.AUTHORITY);
        // Any bindService whose intent has this action and package gets LpcsService's component
        // and the binder from its onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ILpcsManager.DESCRIPTOR).setPackage(pkg),
                new ComponentName(pkg, LpcsService.class.getName()),
                Robolectric.setupService(LpcsService.class).onBind(null));
        // The gallery bound at its start, before the cloud app was there: it binds again.
        CloudServiceConnection.bind(app, ((GalleryAppImpl) app).getCloudManager());
        // Run last, so work queued by the new bind can finish before install returns.
        TestApp.idle();
    }
}
