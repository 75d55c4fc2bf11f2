package vellatra.musicplayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.content.Intent;
@RunWith(RobolectricTestRunner.class)
public class ZzHostDebugTest {
  static long t0 = System.currentTimeMillis();
  static void mark(String s) { System.out.println("MARK " + s + " " + (System.currentTimeMillis() - t0)); t0 = System.currentTimeMillis(); }
  @Test public void t() throws Exception {
    mark("begin");
    Host.app = org.robolectric.RuntimeEnvironment.getApplication();
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage/emulated/0").toPath());
    Host.put_samples(); mark("samples");
    Host.mediaStore = org.robolectric.Robolectric.setupContentProvider(MediaStoreStub.class, "media"); mark("provider");
    Host.grant_permissions(); mark("perm");
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app.getPackageName());
    android.content.pm.ResolveInfo ri = Host.app.getPackageManager().resolveActivity(launcher, 0); mark("resolve");
    org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class, launcher); mark("build");
    c.create(); mark("create");
    c.start().postCreate(null).resume(); mark("resume");
    c.visible(); mark("visible");
    Intent s = org.robolectric.Shadows.shadowOf(Host.app).getNextStartedService();
    Host.deliver(s); mark("deliver");
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); mark("idle main");
    org.robolectric.Shadows.shadowOf(MusicService.secondary_thread_handler.getLooper()).idle(); mark("idle second");
    Host.pump(); mark("pump");
  }
}
