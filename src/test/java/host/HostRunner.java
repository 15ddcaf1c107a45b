package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.*;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.*;
import android.content.res.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.time.Duration;
import java.util.*;

/**
 * The host runner behind tools/start.sh; not a test of the suite (its name does not end in Test, so `mvn test`
 * leaves it out). It runs the app in Robolectric as the host does: the real App of the manifest, its launcher
 * activity first, then the steps of -Dhost.steps (or $HOST_STEPS), separated by ';' (README.md lists them).
 * After each step it prints the activity on top and the texts of its windows, and saves a screenshot to
 * target/host/NN-step.png. The App starts lazily, after -Dhost.brand has set the device's maker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = HostRunner.JobQueue.class)
public class HostRunner {

    /** The system's job queue (Robolectric's keeps a job, not its work): holds each job's work for runJobs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Object[] {job, item.getIntent()});
            return super.enqueue(job, item);
        }
    }

    private final String brand = brand(System.getProperty("host.brand", ""));
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>(), forResult = new ArrayList<>();
    private final File dir = new File("target/host");
    private final Map<Integer, Point> widgets = new LinkedHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Service, Integer> lastStart = new HashMap<>();
    private int toasts, picked, starts;
    private boolean deny, redrawn;

    /** HOST_BRAND: the device's maker (Build.MANUFACTURER and BRAND), before the App starts. */
    private static String brand(String maker) {
        if (!maker.isEmpty()) {
            ShadowBuild.setManufacturer(maker);
            ShadowBuild.setBrand(maker);
        }
        return maker;
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("host.steps", "");
        if (steps.trim().isEmpty()) steps = System.getenv().getOrDefault("HOST_STEPS", "");
        List<String> list = new ArrayList<>();
        for (String s : steps.split(";")) if (!s.trim().isEmpty()) list.add(s.trim());
        if (list.isEmpty() || !list.get(0).equals("start")) list.add(0, "start");
        dir.mkdirs();
        for (File f : dir.listFiles()) if (f.getName().endsWith(".png")) f.delete();
        System.out.println("host runner: app " + app.getClass().getName() + ", server " + System.getProperty("host.server")
                + (brand.isEmpty() ? "" : ", maker " + Build.MANUFACTURER));
        install();
        Throwable failed = null;
        for (int i = 0; i < list.size() && failed == null; i++) {
            String step = list.get(i);
            try {
                perform(step);
                settle(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : Long.getLong("host.settle", 1500));
            } catch (Throwable t) {
                failed = t;
            }
            report(i, step);
            for (Throwable t = failed; t != null; t = t.getCause()) {
                System.out.println((t == failed ? "!! step '" + step + "' failed: " : "   caused by: ") + t);
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().startsWith("host.")) break;
                    if (!e.getClassName().matches("(org\\.robolectric|java|jdk|sun)\\..*")) System.out.println("        at " + e);
                }
            }
        }
    }

    private void perform(String step) throws Exception {
        String cmd = step.replaceAll(":.*", ""), arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (cmd) {
            case "start": launch(arg.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : intentFor(arg)); break;
            case "tap": if (arg.startsWith("at=")) tapAt(arg.substring(3)); else tap(find(arg)); break;
            case "back": windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
            case "type": EditText e = (EditText) find("field"); e.requestFocus(); e.setText(arg); e.setSelection(arg.length()); break;
            case "enter": EditText f = (EditText) find("field"); int a = f.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                f.onEditorAction(a == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : a); break;
            case "scroll": View s = find(arg.isEmpty() ? "scroll" : arg);
                if (s instanceof AbsListView) ((AbsListView) s).scrollListBy(s.getHeight() * 3 / 4);
                else s.scrollBy(0, s.getHeight() * 3 / 4);
                break;
            case "deny": deny = true; break;
            case "pick": pick(arg); break;
            case "widget": widget(arg); break;
            case "wait": case "shot": break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** "Name,key=value,key:int=1,...": an activity of the manifest (full name or its tail) with its extras. */
    private Intent intentFor(String arg) throws Exception {
        String[] parts = arg.split(",");
        String name = parts[0].trim(), found = null;
        for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (ai.name.equals(name) || ai.name.endsWith((name.startsWith(".") ? "" : ".") + name)) found = ai.name;
        }
        if (found == null) throw new IllegalArgumentException("no activity " + name + " in the manifest");
        Intent intent = new Intent().setClassName(app, found);
        for (int k = 1; k < parts.length; k++) {
            String[] kv = parts[k].split("=", 2), kt = kv[0].split(":", 2);
            String type = kt.length > 1 ? kt[1] : "";
            if (type.equals("int")) intent.putExtra(kt[0], Integer.parseInt(kv[1]));
            else if (type.equals("long")) intent.putExtra(kt[0], Long.parseLong(kv[1]));
            else if (type.equals("bool")) intent.putExtra(kt[0], Boolean.parseBoolean(kv[1]));
            else if (type.equals("list")) intent.putStringArrayListExtra(kt[0], new ArrayList<>(Arrays.asList(kv[1].split("\\|"))));
            else intent.putExtra(kt[0], kv[1]);
        }
        return intent;
    }

    /** Starts the activity an intent names over the one on top, as the system would; other intents leave the app. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null) {
            System.out.println("   -> " + (intent.getComponent() == null ? "leaves the app: " : "NOT IN THE MANIFEST (a device throws): ") + intent);
            return;
        }
        ActivityController<? extends Activity> below = top();
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(ri.activityInfo.name), intent));
        intents.add(intent);
        top().setup();
        if (below != null) below.stop();
    }

    /** Follows the activities that the app started and finished, handing results back. */
    private void sync() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        for (ShadowActivity.IntentForResult r; top() != null && (r = shadowOf(top().get()).getNextStartedActivityForResult()) != null; ) forResult.add(r.intent);
        for (Intent i : started) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) answerPermissions(i);
            else launch(i);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) startService(i);
        // A service that stopped itself (stopSelf(), or stopSelf(id) with its last start id) is destroyed, as the system does.
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf()
                && Arrays.asList(0, lastStart.get(s.get())).contains(shadowOf(s.get()).getStopSelfId()) && s.destroy() != null);
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> done = stack.get(k);
            if (!done.get().isFinishing()) continue;
            boolean wasTop = done == top();
            Intent intent = intents.remove(k);
            stack.remove(k);
            if (!wasTop) { done.destroy(); continue; }
            done.pause();
            if (top() != null) {
                if (forResult.remove(intent)) shadowOf(top().get()).receiveResult(intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                top().restart().resume();
            }
            done.stop().destroy();
        }
    }

    /** Runs a service that the app started, as the system does: created once, then handed each intent (till it stops itself). */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null) {
            System.out.println("   -> service NOT IN THE MANIFEST (a device throws): " + intent);
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
        Service s = services.computeIfAbsent(ri.serviceInfo.name, n -> Robolectric.buildService(cls, intent).create()).withIntent(intent).startCommand(0, ++starts).get();
        lastStart.put(s, starts);
    }

    /** The runtime ("dangerous") permissions of Android 14; Robolectric knows the protection of no platform permission. */
    private static final java.util.regex.Pattern DANGEROUS = java.util.regex.Pattern.compile("android\\.permission\\.("
            + "READ_CALENDAR|WRITE_CALENDAR|CAMERA|READ_CONTACTS|WRITE_CONTACTS|GET_ACCOUNTS|ACCESS_(FINE|COARSE|BACKGROUND)_LOCATION|"
            + "RECORD_AUDIO|READ_PHONE_STATE|READ_PHONE_NUMBERS|CALL_PHONE|ANSWER_PHONE_CALLS|(READ|WRITE)_CALL_LOG|ADD_VOICEMAIL|USE_SIP|"
            + "PROCESS_OUTGOING_CALLS|ACCEPT_HANDOVER|BODY_SENSORS(_BACKGROUND)?|SEND_SMS|RECEIVE_SMS|READ_SMS|RECEIVE_WAP_PUSH|RECEIVE_MMS|"
            + "(READ|WRITE)_EXTERNAL_STORAGE|ACCESS_MEDIA_LOCATION|ACTIVITY_RECOGNITION|READ_MEDIA_\\w+|POST_NOTIFICATIONS|"
            + "NEARBY_WIFI_DEVICES|BLUETOOTH_(SCAN|CONNECT|ADVERTISE)|UWB_RANGING)");

    /** Grants the manifest's normal permissions, as an install does. */
    private void install() throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String p : asked == null ? new String[0] : asked) if (!DANGEROUS.matcher(p).matches()) shadowOf(app).grantPermissions(p);
    }

    /** Answers the activity's requestPermissions as the system would: normal permissions are granted at once;
     *  the others as a user who allows them in the system dialog, or refuses them after a `deny` step (printed either way). */
    private void answerPermissions(Intent request) {
        forResult.remove(request);
        Activity a = top().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) names = r.requestedPermissions;
        int[] results = new int[names.length];
        for (int k = 0; k < names.length; k++) {
            boolean allow = !deny || !DANGEROUS.matcher(names[k]).matches() || a.checkSelfPermission(names[k]) == PackageManager.PERMISSION_GRANTED;
            if (allow) shadowOf(app).grantPermissions(names[k]);
            results[k] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("   -> permission " + names[k] + (allow ? " granted" : " denied (deny)"));
        }
        deny = false;
        a.onRequestPermissionsResult(r.requestCode, names, results);
    }

    /** Answers the app's open pick request (ACTION_PICK, GET_CONTENT or OPEN_DOCUMENT, also in a chooser) as the
     *  system picker does: with a content uri of the media store that reads the file (relative to -Dhost.cwd). */
    private void pick(String path) {
        File file = new File(path).isAbsolute() ? new File(path) : new File(System.getProperty("host.cwd", "."), path);
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        Intent request = null;
        for (Intent i : forResult) {
            Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            if (inner != null && Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT).contains(inner.getAction())) request = i;
        }
        if (request == null) throw new IllegalStateException("the app has no pick request open");
        forResult.remove(request);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Uri uri = ContentUris.withAppendedId(type == null ? MediaStore.Files.getContentUri("external") : type.startsWith("image/")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"), ++picked);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        System.out.println("   -> picked " + file + " as " + uri);
        shadowOf(top().get()).receiveResult(request, Activity.RESULT_OK, new Intent().setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** Adds a widget of a provider of the manifest (its class tail) as the launcher does: a new id bound to it, the
     *  configure activity that its info names, an update; the jobs run in settle and report prints and shoots it. */
    @SuppressWarnings("unchecked")
    private void widget(String tail) throws Exception {
        ActivityInfo provider = null;
        for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
            if ((ai.name.equals(tail) || ai.name.endsWith("." + tail)) && ai.metaData != null && ai.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) provider = ai;
        }
        if (provider == null) throw new IllegalArgumentException("no widget provider " + tail + " in the manifest");
        XmlResourceParser xml = app.getResources().getXml(provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlPullParser.START_TAG) { }
        String ns = "http://schemas.android.com/apk/res/android", configure = xml.getAttributeValue(ns, "configure");
        TypedArray size = app.getResources().obtainAttributes(Xml.asAttributeSet(xml), new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget((Class<? extends AppWidgetProvider>) Class.forName(provider.name),
                xml.getAttributeResourceValue(ns, "initialLayout", 0));
        widgets.put(id, new Point(size.getDimensionPixelSize(0, 0), size.getDimensionPixelSize(1, 0)));
        size.recycle();
        redrawn = true;
        System.out.println("   -> widget " + id + " of " + provider.name + (configure == null ? "" : ", configure " + configure));
        if (configure != null) launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** What the system does with the queued work: starts the job's service and hands it each work intent. */
    @SuppressWarnings("unchecked")
    private void runJobs() throws Exception {
        while (!JobQueue.work.isEmpty()) {
            Object[] w = JobQueue.work.remove(0);
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(((JobInfo) w[0]).getService().getClassName());
            Service service = Robolectric.setupService(cls);
            Method handle = cls.getMethod("onHandleWork", Intent.class);
            handle.invoke(service, w[1]);
            redrawn = true;
        }
    }

    /** Lets time pass on the main looper while background threads run, following started activities and drawing
     *  the screen as frames do (the scrolls and slides that go on in draw, e.g. a pager's, end). */
    private void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sync();
            runJobs();
            for (View w : top() == null ? Collections.<View>emptyList() : windows()) w.draw(new Picture().beginRecording(w.getWidth(), w.getHeight()));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        sync();
        runJobs();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The windows of the activity on top, topmost first: its dialogs and popups (in the order they were added,
     *  also those shown before the activity's own window, e.g. a dialog shown in onCreate/onStart), then its own. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity top = Objects.requireNonNull(top(), "no activity").get();
        View decor = top.getWindow().getDecorView();
        boolean above = false;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = activityOf(w.getContext());
            if (w == decor) above = true;
            else if ((owner == top || owner == null && above) && w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE) out.add(0, w);
        }
        out.add(decor);
        return out;
    }

    private static Activity activityOf(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The view that matches "text=..." (else a text containing it), "id=...", "scroll" or "field" (focused first),
     *  on the topmost window or, through windows that let touches pass, on those below it. */
    private View find(String what) {
        for (String how : new String[] {what, what.replace("text=", "part=")}) {
            for (View w : windows()) {
                if (what.equals("field") && w.findFocus() instanceof EditText) return w.findFocus();
                View v = find(how, w);
                if (v != null) return v;
                int passes = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & passes) == 0) break;
            }
        }
        throw new IllegalArgumentException("nothing on the screen that a finger reaches shows " + what);
    }

    private View find(String what, View v) {
        if (!visible(v)) return null;
        String want = what.substring(what.indexOf('=') + 1);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (what.startsWith("text=") && text != null && text.toString().trim().equals(want)
                || what.startsWith("part=") && text != null && text.toString().contains(want)
                || what.startsWith("id=") && want.equals(idName(v))
                || what.equals("scroll") && v.canScrollVertically(1) || what.equals("field") && v instanceof EditText) return v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View found = find(what, ((ViewGroup) v).getChildAt(k));
            if (found != null) return found;
        }
        return null;
    }

    /** A finger down and up at the view's centre, on its window; a click on it if no view takes the touch. */
    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        boolean taken = touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        while (!taken && v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (!taken && v != null) v.performClick();
    }

    /** A finger down and up at "X,Y" of the screenshot: on the topmost window there, or on a window above it that
     *  lets no touch pass (a touch outside a dialog). */
    private void tapAt(String xy) {
        String[] p = xy.split(",");
        float x = Float.parseFloat(p[0].trim()), y = Float.parseFloat(p[1].trim());
        List<View> ws = windows();
        View screen = ws.get(ws.size() - 1);
        int passes = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        for (View w : ws) {
            Rect r = frame(w, screen);
            if (r.contains((int) x, (int) y) || w == screen || (((WindowManager.LayoutParams) w.getLayoutParams()).flags & passes) == 0) {
                touch(w, x - r.left, y - r.top);
                return;
            }
        }
    }

    /** A finger down and up at a point of a window; true if a view took the touch. */
    private static boolean touch(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        boolean taken = window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)) & taken;
    }

    private void report(int n, String step) {
        Activity a = top() == null ? null : top().get();
        System.out.println(String.format("== %02d %s -> %s", n, step, a == null ? "(no activity: the app has left)" : a.getClass().getName()));
        if (ShadowToast.shownToastCount() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        for (Map.Entry<Integer, Point> e : redrawn ? widgets.entrySet() : Collections.<Map.Entry<Integer, Point>>emptySet()) {
            View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(e.getKey());
            v.measure(View.MeasureSpec.makeMeasureSpec(e.getValue().x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(e.getValue().y, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, e.getValue().x, e.getValue().y);
            System.out.println("   [widget " + e.getKey() + "]");
            texts(v);
            Bitmap bmp = Bitmap.createBitmap(e.getValue().x, e.getValue().y, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bmp));
            save(bmp, new File(dir, String.format("%02d-widget%d.png", n, e.getKey())));
        }
        redrawn = false;
        if (a == null) return;
        List<View> ws = windows();
        Collections.reverse(ws);
        for (View w : ws) {
            System.out.println("   [" + (w == a.getWindow().getDecorView() ? "activity" : "window " + ((WindowManager.LayoutParams) w.getLayoutParams()).getTitle()) + "]");
            texts(w);
        }
        try {
            save(shot(ws), new File(dir, String.format("%02d-%s.png", n, step.replaceAll("[^\\p{L}\\p{N}=._-]+", "_"))));
        } catch (Exception e) {
            System.out.println("   no screenshot: " + e);
        }
    }

    private static void save(Bitmap bmp, File png) {
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   screenshot: " + png.getPath());
        } catch (Exception e) {
            System.out.println("   no screenshot: " + e);
        }
    }

    /** Prints the texts, hints, descriptions and clickable ids of the visible views. */
    private void texts(View v) {
        if (!visible(v)) return;
        String id = idName(v), label = v.getClass().getSimpleName() + (id != null ? "#" + id : "");
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null, hint = v instanceof TextView ? ((TextView) v).getHint() : null;
        if (text != null && text.length() > 0) System.out.println("     \"" + text.toString().replace("\n", "\\n") + "\"  " + label);
        else if (hint != null && hint.length() > 0) System.out.println("     hint \"" + hint + "\"  " + label);
        else if (v.getContentDescription() != null) System.out.println("     desc \"" + v.getContentDescription() + "\"  " + label);
        else if (v.isClickable() && id != null) System.out.println("     (" + label + ")");
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k));
    }

    private static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect());
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity's window with its dialogs and popups drawn over it where the window manager puts them. */
    private static Bitmap shot(List<View> ws) {
        Bitmap bmp = Bitmap.createBitmap(ws.get(0).getWidth(), ws.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        for (View w : ws) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if (w != ws.get(0) && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            Rect r = frame(w, ws.get(0));
            c.translate(r.left, r.top);
            w.draw(c);
            c.translate(-r.left, -r.top);
        }
        return bmp;
    }

    /** Where the window manager puts a window on the screen (the activity's window). */
    private static Rect frame(View w, View screen) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
        Rect r = new Rect();
        Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, r);
        return r;
    }
}
