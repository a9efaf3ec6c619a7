/*
 * Runs each test under Robolectric with the manifest's application. Before each test it creates a
 * PlayStoreService and registers it as the service that a bind for the billing action in the
 * com.android.vending package receives. After each test it resets static state by reflection, so
 * singletons, Parse's setup, the first-run flag and recorded Flurry events do not carry into the
 * next test. The static helpers start activities, drain the paused main looper, tap views and read
 * the next started intent.
 */
package br.com.belvizo.superbebe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.billing.PlayStoreService;
import com.flurry.android.FlurryAgent;
import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a phone runs it: the manifest's Application, the Play Store's billing service bound
 * to the stand-in store, and the process's static state dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Fresh for each test and set in bindStore.
     */
    protected Application app;
    /**
     * Tests add purchases to this object; it is the binder handed out for the billing bind.
     */
    protected PlayStoreService store;

    @Before
    public void bindStore() {
        app = RuntimeEnvironment.getApplication();
        store = new PlayStoreService(app);
        // The action and package must match the intent the app binds with, or the bind is not
        // answered with this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "PlayStore"), store);
    }

    @After
    public void newProcess() throws Exception {
        // The queue field is nulled first; destroy is private and static, so it is called
        // reflectively with a null receiver.
        setStatic(Parse.class, "eventuallyQueue", null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // With null, the next getInstance builds a new product manager instead of reusing this
        // test's.
        setStatic(ZUProductManager.class, "ourInstance", null);
        // Passing the constructor rather than null makes setStatic store a new ZUDownloadManager,
        // so the field is never left empty.
        setStatic(ZUDownloadManager.class, "ourInstance", ZUDownloadManager.class.getDeclaredConstructor());
        setStatic(ZUMainActivity.class, "isFirstRun", true);
        // events is static, so tests that look for an event would otherwise see earlier tests'
        // events.
        FlurryAgent.events.clear();
    }

    /**
     * If value is a Constructor, it is made accessible and called with no arguments, and the new
     * object is stored instead. getDeclaredField finds only fields declared on type itself, and a
     * missing name throws NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        if (value instanceof java.lang.reflect.Constructor) {
            ((java.lang.reflect.Constructor<?>) value).setAccessible(true);
            value = ((java.lang.reflect.Constructor<?>) value).newInstance();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void settle() {
        // Runs the tasks posted to the paused main looper that are due now; tasks delayed into the
        // future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible before
        // the looper is drained.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent intentFor(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so the next call sees the following one, or
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void tap(Activity activity, int id) {
        // A missing id gives null, and the click then throws a NullPointerException.
        View view = activity.findViewById(id);
        view.performClick();
        // Work that click handlers post runs here, before the caller asserts.
        settle();
    }
}
