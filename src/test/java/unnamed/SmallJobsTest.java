/*
 * Independent Robolectric tests, each on one small helper: crash reporting setup, base64 drawable
 * decoding, a streaming font parser, response body converters, a record of failed routes, a shared
 * worker thread and a shake animation. The only process-wide state touched is the default uncaught
 * exception handler and the helpers' own singletons; the crash test restores the handler in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.squareup.moshi.JsonReader;
import com.squareup.okhttp.*;
import com.squareup.okhttp.internal.http.AuthenticatorAdapter;

import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.Collections;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.SocketFactory;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {

    @Test
    public void crashMonitorTurnsReportingOnAndHandsCrashesOn() throws Exception {
        // Java crash reporting is off until CrashMonitor.start.
        assertFalse(CrashReporter.isJavaEnabled());
        final AtomicReference<Throwable> seen = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before start, so the boom assertion shows the monitor passes crashes on to the
        // handler already in place.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seen.set(e);
            }
        });
        try {
            CrashMonitor.start();
            assertTrue(CrashReporter.isJavaEnabled());
            assertTrue(CrashReporter.isNativeEnabled());
            assertSame(CrashReporter.getReporter(), CrashReporter.getReporter());
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            t.start();
            // The timeout bounds the wait if the thread hangs.
            t.join(5000);
            assertEquals("boom", seen.get().getMessage());
        } finally {
            // Restores the original handler so later tests run with the process default.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void drawableSizeFollowsDensityAndBadInputGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String encoded = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        int screen = context.getResources().getDisplayMetrics().densityDpi;
        Drawable drawable = DrawableLoader.loadDrawable(encoded, context);
        // With default density the 60 px image scales by screen/480; at 160 dpi that is
        // 60*160/480=20, and decodeDrawable with 0 uses screen/240, giving 40.
        assertEquals(60 * screen / 480, drawable.getIntrinsicWidth());
        assertEquals(60 * screen / 240, DrawableLoader.decodeDrawable(encoded, context, 0).getIntrinsicWidth());
        // Input that is not a decodable image yields null rather than an exception.
        assertNull(DrawableLoader.loadDrawable("a", context));
    }

    @Test
    public void fontParserReadsKnownKeysAndSkipsUnknown() throws Exception {
        // The unknown extra object with its nested array is skipped whole, so fName after it is
        // still read.
        JsonReader reader = JsonReader.of(new Buffer().writeUtf8(
                "{\"fFamily\":\"Sans\",\"extra\":{\"a\":[1]},\"fName\":\"Sans-Bold\",\"fStyle\":\"Bold\",\"ascent\":72.5}"));
        FontInfo font = FontParser.parseFont(reader);
        assertEquals("Sans", font.getFamily());
        assertEquals("Sans-Bold", font.getName());
        assertEquals("Bold", font.getStyle());
        // ascent is read as a float.
        assertEquals(72.5f, font.getAscent(), 0f);
    }

    @Test
    public void convertersReadTheWholeBody() throws Exception {
        MediaType text = MediaType.parse("text/plain");
        assertEquals(Long.valueOf(42L), LongBodyConverter.INSTANCE.convert(ResponseBody.create(text, "42")));
        try {
            // A leading space makes the parse throw, so the body is not trimmed.
            LongBodyConverter.INSTANCE.convert(ResponseBody.create(text, " 42"));
            fail();
        } catch (NumberFormatException expected) {
        }
        // UTF-8 text passes through unchanged.
        assertEquals("你好 ad", ResponseBodyStringConverter.INSTANCE.convert(ResponseBody.create(text, "你好 ad")));
    }

    @Test
    public void failedRouteIsPostponedUntilItConnects() {
        Address address = new Address("ad.test", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
                AuthenticatorAdapter.INSTANCE, null, Collections.singletonList(Protocol.HTTP_1_1),
                Collections.singletonList(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        Route route = new Route(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("ad.test", 80));
        // A second Route built from the same values; the database treats them as equal.
        Route same = new Route(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("ad.test", 80));
        RouteDatabase db = new RouteDatabase();
        db.failed(route);
        assertTrue(db.shouldPostpone(same));
        // connected on the equal route clears the failure recorded through the other one.
        db.connected(same);
        assertFalse(db.shouldPostpone(route));
    }

    @Test
    public void oneStartedWorkerThreadForEveryCaller() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Callable<Object> call = new Callable<Object>() {
            @Override
            public Object call() {
                return NpthThreadHolder.getHandlerThread();
            }
        };
        // Two pool threads ask for the handler thread at once.
        Future<Object> a = pool.submit(call);
        Future<Object> b = pool.submit(call);
        assertSame(a.get(), b.get());
        pool.shutdown();
        // getWorker returns that same thread, named default_npth_thread and already running.
        assertSame(a.get(), NpthThreadHolder.getWorker());
        assertEquals("default_npth_thread", NpthThreadHolder.getWorker().getName());
        assertTrue(NpthThreadHolder.getWorker().isAlive());
    }

    @Test
    public void shakeRotatesThenTilts() {
        ShakeAnimator shape = new ShakeAnimator();
        // At 300 ms rotation is -90 and tilt 0; at 900 ms rotation has reached -180 and tilt -90;
        // at 1200 ms tilt is -180, so rotation finishes before tilt does.
        android.animation.ValueAnimator animator = shape.createAnimator();
        assertEquals(1200L, animator.getDuration());
        animator.setCurrentPlayTime(300);
        assertEquals(-90f, shape.rotation, 0.01f);
        assertEquals(0f, shape.tilt, 0.01f);
        animator.setCurrentPlayTime(900);
        assertEquals(-180f, shape.rotation, 0.01f);
        assertEquals(-90f, shape.tilt, 0.01f);
        animator.setCurrentPlayTime(1200);
        assertEquals(-180f, shape.tilt, 0.01f);
    }
}
