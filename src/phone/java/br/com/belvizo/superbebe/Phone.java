/*
 * Drives the app inside Robolectric as a scripted phone: run() starts the launcher activity, then
 * feeds each input line to step() and calls show() after it. show() alternates settle(), which
 * idles the main looper until it and the app's threads are calm, with process(), which turns
 * activities the app started or finished into pushes and pops on a stack of controllers, mirrored
 * by a stack of request codes. It then prints the top activity's named views, any dialog over it
 * and any new toast. Errors from steps, the looper and other threads go through error(), which
 * drops an immediate repeat.
 */
package br.com.belvizo.superbebe;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.android.vending.billing.PlayStoreService;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.*;

/**
 * The app on a phone, with Robolectric as the host. Reads steps from standard input, one a line
 * (tap X, type X TEXT, row X N, touch, back, home, broadcast ACTION, wait MS, shot FILE), and prints
 * the screen after each.
 * Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "land", shadows = Phone.BackKey.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * Writes straight to the stdout descriptor in UTF-8 with autoflush, so each line reaches the
     * reader at once, accents included, without passing through System.out.
     */
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    /**
     * Text of the last error printed; run() clears it before each step, so a step that repeats an
     * earlier error still prints it.
     */
    private static String sLastError;

    /**
     * Activity controllers from bottom to top; mRequests holds, at the same index, the request
     * code each was opened with, a negative one meaning no result is wanted.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequests = new ArrayList<>();
    /**
     * Intent sender requests already printed, compared by identity, since the shadow keeps
     * returning the last request on every call.
     */
    private final Set<Object> mSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * ShadowToast's count at the last print; show() prints a toast only when the count has moved
     * past it.
     */
    private int mToasts;
    /**
     * The activity and controller printed last; the same controller now returning a different
     * activity means a recreate.
     */
    private Activity mShown;
    private ActivityController<? extends Activity> mShownController;

    // Back pops the activity's fragment back stack first, as on a phone (Robolectric only finishes)
    @Implements(Activity.class)
    public static class BackKey extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = realActivity.getFragmentManager();
            // isStateSaved is checked first because popBackStackImmediate throws once state is
            // saved; then, or with nothing to pop, the default back finishes the activity.
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) super.onBackPressed();
        }
    }

    public static void main(String[] args) {
        // Failures are printed through error() and the exit status is always 0, so a caller judges
        // the run from the output alone.
        for (Failure failure : new JUnitCore().run(Phone.class).getFailures()) error(failure.getException());
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // Exceptions escaping any other thread are printed through error() too.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error(e));
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the in-app billing intent now connects to a PlayStoreService living in this
        // process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreService(app));
        // Every media source reports a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The launcher starts the app
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Settles and prints the first screen before any step is read.
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits once at the first space: "type name hello world" gives command "type" and
            // argument "name hello world"; blank lines are skipped without output.
            String[] words = line.trim().split(" ", 2);
            if (words[0].isEmpty()) continue;
            OUT.println("> " + line.trim());
            sLastError = null;
            try {
                // A failing step prints its error and the loop goes on; the screen is printed
                // after it either way.
                step(words[0], words.length > 1 ? words[1] : "");
            } catch (Throwable e) {
                error(e);
            }
            show();
        }
    }

    private void step(String command, String arg) throws Exception {
        // With an empty stack current() throws here, before the command is looked at; parts splits
        // the argument again for steps taking a view name and a value.
        Activity activity = current().get();
        String[] parts = arg.split(" ", 2);
        switch (command) {
            case "tap":
                // tap takes the whole argument as the name, so a text containing spaces can be
                // tapped.
                tap(find(arg), arg);
                break;
            case "type":
                ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            case "row":
                AdapterView<?> list = (AdapterView<?>) find(parts[0]);
                int n = Integer.parseInt(parts[1]);
                // A visible row is taken from the list's children, else the adapter builds a
                // detached one; e.g. first visible 5 and n 7 give child 2.
                View row = n >= list.getFirstVisiblePosition() && n <= list.getLastVisiblePosition()
                        ? list.getChildAt(n - list.getFirstVisiblePosition()) : list.getAdapter().getView(n, null, list);
                list.performItemClick(row, n, list.getItemIdAtPosition(n));
                break;
            case "touch":
                // A down then an up at the centre of the decor view, sharing one down time, make a
                // single tap on whatever lies there.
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
                Window.Callback window = dialog != null ? dialog : activity;
                // Both key events are sent, as the back action fires on the up that follows a
                // tracked down.
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "home":
                // The Home key hides the app and Android tells it so; the launcher's icon brings it back
                current().pause().stop();
                // The trim callback comes after stop, while the app is hidden.
                RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
                // Lets work posted by stop and trim run while hidden; then the same activity
                // restarts instead of a new one being built.
                settle();
                current().restart().resume().windowFocusChanged(true);
                break;
            case "broadcast":
                // The whole argument is the action; the intent carries no extras or data.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(arg));
                break;
            case "wait":
                // The fake clock moves in slices of at most 250 ms, settling after each; e.g. wait
                // 600 idles 250, 250, then the rest, less the milliseconds settle's own turns
                // added.
                for (long end = SystemClock.uptimeMillis() + Long.parseLong(arg); SystemClock.uptimeMillis() < end; ) {
                    shadowMainLooper().idleFor(Duration.ofMillis(Math.min(250, end - SystemClock.uptimeMillis())));
                    settle();
                }
                break;
            case "shot":
                shot(activity.getWindow().getDecorView(), arg);
                break;
            default:
                // The top frame is in Phone, so error() prints only this message.
                throw new IllegalArgumentException("unknown step: " + command);
        }
    }

    // Clicks the view, else the one clickable view (or list row) of the closest parent that has one
    private static void tap(View view, String name) {
        // Walks up from the named view: a child of an AdapterView is clicked as its row, otherwise
        // the view itself if clickable, else the single clickable among its visible descendants;
        // e.g. a plain label inside a clickable row layout clicks the layout.
        for (View at = view; ; at = (View) at.getParent()) {
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            List<View> clickables = shown(at).stream().filter(View::isClickable).collect(Collectors.toList());
            View target = at.isClickable() ? at : clickables.size() == 1 ? clickables.get(0) : null;
            if (target != null && target.isEnabled()) {
                target.performClick();
                return;
            } else if (target != null || !clickables.isEmpty() || !(at.getParent() instanceof View)) {
                throw new IllegalArgumentException((target != null ? "disabled: " : "not clickable: ") + name);
            }
        }
    }

    // Lets background work and posted callbacks run, the clock moving a millisecond a turn
    private void settle() {
        // Stops after three calm turns in a row, looper idle and no app thread running, or after
        // two real seconds whatever the state; the 10 ms park gives background threads real time
        // to post.
        long end = System.nanoTime() + 2_000_000_000L;
        for (int calm = 0; calm < 3 && System.nanoTime() < end; ) {
            try {
                shadowMainLooper().idleFor(Duration.ofMillis(1));
            } catch (Throwable e) {
                // A failing callback is printed and settling goes on.
                error(e);
            }
            calm = shadowMainLooper().isIdle() && !busy() ? calm + 1 : 0;
            LockSupport.parkNanos(10_000_000L);
        }
    }

    // A thread of the app's still running (native ones like the RenderThread show no Java frames)
    private static boolean busy() {
        // Counts threads other than this one that are RUNNABLE, show Java frames and are outside
        // the system group; blocked or waiting threads never count.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                && thread.getKey().getState() == Thread.State.RUNNABLE && thread.getValue().length > 0
                && thread.getKey().getThreadGroup() != null && !"system".equals(thread.getKey().getThreadGroup().getName()));
    }

    private ActivityController<? extends Activity> current() {
        if (mStack.isEmpty()) throw new IllegalStateException("no activity");
        return mStack.get(mStack.size() - 1);
    }

    /**
     * Builds an activity the app started, in the system's order: one that finishes during onCreate
     * is destroyed at once and its result handed below; otherwise the one below pauses, the new
     * one is pushed, brought up to resumed and focused, and the one below then stops.
     */
    private void open(Intent intent, int request) throws Exception {
        // The system hands the activity a parcelled copy of the intent
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are read with the app's class loader, so its own Parcelable types can be
        // unparcelled.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        // Only explicit intents reach here; the class is loaded by its name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy).create();
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : current();
        if (controller.get().isFinishing()) {
            controller.destroy();
            if (below != null) result(below, request, controller.get());
            return;
        }
        if (below != null) below.pause();
        mStack.add(controller);
        mRequests.add(request);
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (below != null) below.stop();
    }

    private void close() {
        // Pops in the phone's order: the top pauses, the one below restarts, receives the result,
        // resumes and takes focus, and only then does the top stop and get destroyed.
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
        // Results go back only to activities started for one, a request of 0 or more.
        if (request >= 0) {
            shadowOf(below.get()).callOnActivityResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    // Follows what the app started or finished; true when something changed. A recreate() swaps
    // the controller's activity, which get() then returns.
    private boolean process() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentSenderRequest request = mStack.isEmpty() ? null : shadowOf(current().get()).getLastIntentSenderRequest();
        // add returns false for a request already printed.
        if (request != null && mSeen.add(request)) {
            OUT.println("intent sender " + request.requestCode + ": " + (request.intentSender instanceof RoboIntentSender
                    ? describe(shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()) : request.intentSender));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Each start recorded since the last call is printed, and opened when it targets this
        // app's package; others are only printed, yet every start counts as a change.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; changed = true) {
            OUT.println("start " + describe(started.intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
            ComponentName component = started.intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(started.intent, started.requestCode);
            }
        }
        // Finished activities are popped from the top down, so several finished together unwind in
        // one call.
        while (!mStack.isEmpty() && current().get().isFinishing()) {
            close();
            changed = true;
        }
        return changed;
    }

    private void show() {
        // Up to 20 rounds, ending early once a round changes nothing, so a start that leads to
        // another start is followed through.
        for (int turn = 0; turn < 20; turn++) {
            settle();
            try {
                if (!process()) break;
            } catch (Throwable e) {
                error(e);
            }
        }
        if (mStack.isEmpty()) {
            OUT.println("[no activity]");
            return;
        }
        Activity activity = current().get();
        // recreate() rebuilt the screen: its controller now holds a new activity
        if (mShownController == current() && mShown != activity) OUT.println("recreated");
        mShown = activity;
        mShownController = current();
        OUT.println("[" + activity.getClass().getSimpleName() + "]");
        dump(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            OUT.println("[dialog]");
            dump(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() != mToasts) {
            mToasts = ShadowToast.shownToastCount();
            OUT.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // The current activity's open dialog (a phone closes the windows of an activity it destroys)
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first; each context is unwrapped through ContextWrapper layers to its Activity,
        // so a dialog built on a themed wrapper still matches.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == current().get()) return dialogs.get(i);
        }
        return null;
    }

    // The visible views under the root, the root first
    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree, judged by its own flag alone.
        if (root.getVisibility() == View.VISIBLE) {
            views.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    // The entry name of the view's id; null when it has none or it is the framework's
    private static String id(View view) {
        try {
            // Ids at or below 0xFFFFFF, such as generated ones, are not resource ids; those of the
            // android package are skipped.
            if (view.getId() > 0xFFFFFF && !"android".equals(view.getResources().getResourcePackageName(view.getId()))) {
                return view.getResources().getResourceEntryName(view.getId());
            }
        } catch (RuntimeException e) {
            // a generated id
        }
        return null;
    }

    private static String text(View view) {
        // Only TextView and its subclasses give text; every other view gives an empty string.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    // Views with an id, and views other than layouts that show a text
    private static boolean named(View view) {
        return id(view) != null || !(view instanceof ViewGroup) && !text(view).isEmpty();
    }

    // Searches the open dialog, else the screen (the parental gate is in the screen's views)
    private View find(String name) {
        Dialog dialog = dialog();
        for (View view : shown(dialog != null ? dialog.getWindow().getDecorView() : current().get().getWindow().getDecorView())) {
            // The first match in depth-first order wins, by id entry name or exact full text; e.g.
            // "tap OK" matches a button whose text is exactly OK.
            if (name.equals(id(view)) || name.equals(text(view))) return view;
        }
        throw new IllegalArgumentException("no view shown: " + name);
    }

    /**
     * Prints each named visible view as id, class, quoted text with newlines escaped, value/max
     * for a determinate progress bar, then checked, selected and disabled flags.
     */
    private static void dump(View root) {
        for (View view : shown(root)) {
            if (!named(view)) continue;
            StringBuilder line = new StringBuilder("  ");
            // Two spaces per named ancestor on top of the base two, so unnamed layouts add no
            // depth; e.g. a button under one named ancestor gets four spaces.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                line.append(named((View) parent) ? "  " : "");
            }
            String id = id(view), text = text(view);
            line.append(id != null ? id + " " : "").append(view.getClass().getSimpleName());
            line.append(text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\"");
            if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                line.append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
            }
            line.append(view instanceof Checkable && ((Checkable) view).isChecked() ? " checked" : "")
                    .append(view.isSelected() ? " selected" : "").append(view.isEnabled() ? "" : " disabled");
            OUT.println(line);
        }
    }

    /**
     * Draws the activity's decor view into a bitmap of its size, then any open dialog over it, and
     * writes the bitmap as PNG to the given path.
     */
    private void shot(View decor, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            if ((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is black at the dialog's dimAmount; e.g. 0.6 gives alpha 153.
                canvas.drawARGB((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0);
            }
            // Centres the dialog's window; e.g. decor 1280 wide and window 800 shift it 240 to the
            // right.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OUT.println("shot " + file);
    }

    /**
     * One-line form of an intent: action, short component, data and type when set, then extras in
     * key order, nested intents in braces and other Parcelables by class name only.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        Object[] fields = {"act", intent.getAction(), "cmp", intent.getComponent() == null ? null : intent.getComponent().flattenToShortString(),
                "dat", intent.getData(), "typ", intent.getType()};
        // The array pairs a label with its value; null values are left out, e.g. an intent with
        // only an action prints "act=" and that action.
        for (int i = 0; i < fields.length; i += 2) text.append(fields[i + 1] == null ? "" : " " + fields[i] + "=" + fields[i + 1]);
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                    : value instanceof Parcelable ? value.getClass().getSimpleName() : value);
        }
        return text.toString().trim();
    }

    // An error of the app prints with the first lines of its stack trace; one of a step, alone
    private static synchronized void error(Throwable e) {
        // Synchronized because the uncaught handler may call it from any thread; errors are
        // compared by toString, so the same type and message twice in a row print once.
        if (String.valueOf(e).equals(sLastError)) return;
        sLastError = String.valueOf(e);
        StackTraceElement[] top = e.getStackTrace();
        // A top frame in Phone means a harness check, such as an unknown step or a missing view,
        // so only the message prints.
        if (top.length > 0 && top[0].getClassName().equals(Phone.class.getName())) {
            OUT.println("error: " + e.getMessage());
            return;
        }
        // Otherwise each exception in the cause chain prints with up to four frames.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            OUT.println((cause == e ? "error: " : "caused by: ") + cause);
            StackTraceElement[] trace = cause.getStackTrace();
            for (int i = 0; i < Math.min(4, trace.length); i++) OUT.println("    at " + trace[i]);
        }
    }
}
