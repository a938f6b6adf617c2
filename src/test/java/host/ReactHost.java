package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * React Native's part in tests: a ReactApplicationContext on the Robolectric application with
 * message-queue threads, and shadows for the bridge's native parts, which robolectric.properties
 * names for every test.
 */
public final class ReactHost {

    private ReactHost() {
    }

    /**
     * A context with message-queue threads, resumed with a new Activity when resumed is true.
     */
    public static ReactApplicationContext context(boolean resumed) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        if (resumed) {
            context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        }
        context.initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); }));
        return context;
    }

    /**
     * Runs the main looper until done holds, for ten seconds at most.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * What JS would get from a promise: the value resolved, or the error map's strings.
     */
    public static final class Outcome {
        public volatile boolean done;
        public volatile Object value;
        public volatile Map<String, String> error;

        public Promise promise() {
            return new PromiseImpl(args -> {
                value = args[0];
                done = true;
            }, args -> {
                error = ((ShadowWritableNativeMap) Shadow.extract(args[0])).strings;
                done = true;
            });
        }

        /**
         * Waits for the outcome and gives the value; fails on a rejection.
         */
        public Object value() {
            await(() -> done);
            if (error != null) {
                throw new AssertionError("rejected: " + error);
            }
            return value;
        }

        /**
         * Waits for the outcome and gives the rejection's message; fails on a value.
         */
        public String rejection() {
            await(() -> done);
            if (error == null) {
                throw new AssertionError("resolved: " + value);
            }
            return error.get("message");
        }
    }

    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        protected static void staticInit() {
        }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray {
        public final List<Double> values = new ArrayList<>();

        @Implementation
        protected void pushDouble(double value) {
            values.add(value);
        }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap {
        public final Map<String, String> strings = new HashMap<>();

        @Implementation
        protected void putString(String key, String value) {
            strings.put(key, value);
        }
    }
}
