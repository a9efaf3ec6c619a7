package br.com.belvizo.superbebe;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreService;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app on a phone, with Robolectric as the host. Reads steps from standard input, one a line
 * (tap X, type X TEXT, row X N, touch, back, wait MS, shot FILE), and prints the screen after each.
 * Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static String sLastError;

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequests = new ArrayList<>();
    private final Set<Object> mSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    private int mToasts;

    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(Phone.class).getFailures()) {
            error(failure.getException());
        }
        System.exit(0);
    }

    // --------------------------------------
    // The phone
    // --------------------------------------
    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error(e));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreService(app));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        try {
            open(new Intent(app, MainActivity.class), -1);
        } catch (Throwable e) {
            error(e);
        }
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            OUT.println("> " + line);
            sLastError = null;
            try {
                step(line.split(" ", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "");
            } catch (Throwable e) {
                error(e);
            }
            show();
        }
    }

    private void step(String command, String arg) throws Exception {
        Activity activity = current().get();
        switch (command) {
            case "tap":
                View view = find(arg);
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                (target.isClickable() ? target : view).performClick();
                break;
            case "type":
                String[] words = arg.split(" ", 2);
                ((EditText) find(words[0])).setText(words.length > 1 ? words[1] : "");
                break;
            case "row":
                String[] parts = arg.split(" ");
                AdapterView<?> list = (AdapterView<?>) find(parts[0]);
                int n = Integer.parseInt(parts[1]);
                View row = n >= list.getFirstVisiblePosition() && n <= list.getLastVisiblePosition()
                        ? list.getChildAt(n - list.getFirstVisiblePosition()) : list.getAdapter().getView(n, null, list);
                list.performItemClick(row, n, list.getAdapter().getItemId(n));
                break;
            case "touch":
                View decor = activity.getWindow().getDecorView();
                long down = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, decor.getWidth() / 2f, decor.getHeight() / 2f, 0);
                    activity.dispatchTouchEvent(event);
                    event.recycle();
                }
                break;
            case "back":
                // The focused window gets the key: an open dialog, else the activity
                Dialog dialog = dialog();
                OUT.println("DBG bs=" + activity.getFragmentManager().getBackStackEntryCount() + " saved=" + activity.getFragmentManager().isStateSaved());
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(event);
                    } else {
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case "wait":
                for (long left = Long.parseLong(arg); left > 0; left -= 250) {
                    shadowMainLooper().idleFor(Duration.ofMillis(Math.min(250, left)));
                    settle();
                }
                break;
            case "shot":
                shot(activity, arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    // Lets background work and posted callbacks run, with the clock moving a millisecond a turn
    private void settle() {
        long end = System.nanoTime() + 2_000_000_000L;
        for (int calm = 0; calm < 3 && System.nanoTime() < end; ) {
            try {
                shadowMainLooper().idleFor(Duration.ofMillis(1));
            } catch (Throwable e) {
                error(e);
            }
            calm = shadowMainLooper().isIdle() && !busy() ? calm + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE
                    && thread.getThreadGroup() != null && !"system".equals(thread.getThreadGroup().getName())) {
                System.err.println("BUSY " + thread + " " + java.util.Arrays.toString(thread.getStackTrace()));
                return true;
            }
        }
        return false;
    }

    // --------------------------------------
    // Activity stack
    // --------------------------------------
    private ActivityController<? extends Activity> current() {
        if (mStack.isEmpty()) {
            throw new IllegalStateException("no activity");
        }
        return mStack.get(mStack.size() - 1);
    }

    private void open(Intent intent, int request) throws Exception {
        // The system hands the activity a parcelled copy of the intent
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(getClass().getClassLoader());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy);
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : current();
        if (below != null) {
            below.pause();
        }
        try {
            controller.create();
        } catch (RuntimeException e) {
            if (below != null) {
                below.resume();
            }
            throw e;
        }
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (below != null) {
                result(below, request, controller.get());
                below.resume();
            }
            return;
        }
        mStack.add(controller);
        mRequests.add(request);
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (below != null) {
            below.stop();
        }
    }

    private void close() {
        ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
        int request = mRequests.remove(mRequests.size() - 1);
        controller.pause();
        if (!mStack.isEmpty()) {
            ActivityController<? extends Activity> below = current();
            below.restart();
            result(below, request, controller.get());
            below.resume().windowFocusChanged(true);
        }
        controller.stop().destroy();
    }

    private static void result(ActivityController<? extends Activity> below, int request, Activity finished) {
        if (request >= 0) {
            shadowOf(below.get()).callOnActivityResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    // Follows what the last step started or finished; true when something changed
    private boolean process() throws Exception {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : mStack) {
            ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
            if (request != null && mSeen.add(request)) {
                OUT.println("intent sender " + request.requestCode + ": " + (request.intentSender instanceof RoboIntentSender
                        ? describe(shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()) : request.intentSender));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; changed = true) {
            OUT.println("start " + describe(started.intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            ComponentName component = started.intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(started.intent, started.requestCode);
            }
        }
        while (!mStack.isEmpty() && current().get().isFinishing()) {
            close();
            changed = true;
        }
        return changed;
    }

    private void show() {
        for (int turn = 0; turn < 20; turn++) {
            settle();
            try {
                if (!process()) {
                    break;
                }
            } catch (Throwable e) {
                error(e);
            }
        }
        if (mStack.isEmpty()) {
            OUT.println("[no activity]");
            return;
        }
        Activity activity = current().get();
        OUT.println("[" + activity.getClass().getSimpleName() + "]");
        dump(activity.getWindow().getDecorView(), 1);
        Dialog dialog = dialog();
        if (dialog != null) {
            OUT.println("[dialog]");
            dump(dialog.getWindow().getDecorView(), 1);
        }
        if (ShadowToast.shownToastCount() != mToasts) {
            mToasts = ShadowToast.shownToastCount();
            OUT.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // --------------------------------------
    // Views
    // --------------------------------------
    private static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    // The entry name of the view's id; null when it has none or it is the framework's
    private static String id(View view) {
        try {
            if (view.getId() != View.NO_ID && !"android".equals(view.getResources().getResourcePackageName(view.getId()))) {
                return view.getResources().getResourceEntryName(view.getId());
            }
        } catch (RuntimeException e) {
            // a generated id
        }
        return null;
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private View find(String name) {
        Dialog dialog = dialog();
        View view = find(dialog != null ? dialog.getWindow().getDecorView() : current().get().getWindow().getDecorView(), name);
        if (view == null) {
            throw new IllegalArgumentException("no view shown: " + name);
        }
        return view;
    }

    private static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name.equals(id(view)) || name.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void dump(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = id(view);
        String text = text(view);
        if (id != null || !(view instanceof ViewGroup) && !text.isEmpty()) {
            StringBuilder line = new StringBuilder("  ".repeat(depth));
            line.append(id != null ? id + " " : "").append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                line.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                line.append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
            }
            line.append(view instanceof Checkable && ((Checkable) view).isChecked() ? " checked" : "")
                    .append(view.isSelected() ? " selected" : "").append(view.isEnabled() ? "" : " disabled");
            OUT.println(line);
            depth++;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), depth);
        }
    }

    private void shot(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OUT.println("shot " + file);
    }

    // --------------------------------------
    // Printing
    // --------------------------------------
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) {
            text.append(" act=").append(intent.getAction());
        }
        if (intent.getComponent() != null) {
            text.append(" cmp=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getData() != null) {
            text.append(" dat=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" typ=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                    : value instanceof Parcelable ? value.getClass().getSimpleName() : value);
        }
        return text.toString().trim();
    }

    private static synchronized void error(Throwable e) {
        String first = String.valueOf(e);
        if (first.equals(sLastError)) {
            return;
        }
        sLastError = first;
        StackTraceElement[] top = e.getStackTrace();
        if (top.length > 0 && top[0].getClassName().equals(Phone.class.getName())) {
            OUT.println("error: " + e.getMessage());
            return;
        }
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            OUT.println((cause == e ? "error: " : "caused by: ") + cause);
            StackTraceElement[] trace = cause.getStackTrace();
            for (int i = 0; i < Math.min(4, trace.length); i++) {
                OUT.println("    at " + trace[i]);
            }
        }
    }
}
