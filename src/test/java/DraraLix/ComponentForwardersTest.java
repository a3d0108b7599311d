/*
 * Each test wraps a recording proxy listener in one forwarder, fires an event through the
 * forwarder's event interface and checks the call that arrived, arguments included. It then drives
 * the forwarder's settings accessor. A "Name=value" argument stores a value and returns "", a bare
 * name returns the current value, and names are matched without regard to case. The proxies only
 * record, so the tests see exactly which calls and arguments each forwarder passes on.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Each forwarder passes an engine event to its listener and reads and sets engine settings through
 * config(String), an unknown setting giving the engine's error.
 */
class ComponentForwardersTest {

    /**
     * JUnit Jupiter makes a new instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    /** A listener that records each call as "method[args]". */
    private <T> T recorder(Class<T> type) {
        // The handler returns null, which fits the void event methods; a proxied method with a
        // primitive return type would fail with NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // args is null for a method with no parameters; deepToString also prints nested
            // arrays, for example [50, 7, [true]].
            calls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return null;
        }));
    }

    @Test
    void forwardingListener() {
        ForwardingListener forwarder = new ForwardingListener(recorder(EngineEventHandler.class));
        // The event goes through the interface type, which checks that the forwarder implements
        // it.
        EngineEvents sink = forwarder;
        sink.onThreadError("t1", "target", "boom");
        assertEquals(List.of("onThreadError[t1, target, boom]"), calls);
        // The default value is returned as the text "false".
        assertEquals("false", forwarder.lookup("AutoStart"));
        assertEquals("", forwarder.lookup("AutoStart=true"));
        // The value is read back under a lower-case name, so lookup ignores case.
        assertEquals("true", forwarder.lookup("autostart"));
        UncheckedAmfException e = assertThrows(UncheckedAmfException.class, () -> forwarder.lookup("Colour"));
        assertEquals("Unknown setting: Colour", e.getMessage());
    }

    @Test
    void callbackForwarderKeepsEventNames() {
        CallbackForwarder forwarder = new CallbackForwarder(recorder(EngineEventHandler.class));
        EngineEvents sink = forwarder;
        sink.onServerMessage("s", "hello", 200, "OK");
        sink.onThreadMessage("t", "hi", 1, "run");
        sink.onNotice("session", "data", "n1");
        assertEquals(List.of("onServerMessage[s, hello, 200, OK]", "onThreadMessage[t, hi, 1, run]",
                "onNotice[session, data, n1]"), calls);
        assertEquals("0", forwarder.format("Timeout"));
        assertEquals("", forwarder.format("Timeout=30"));
        assertEquals("30", forwarder.format("Timeout"));
        // Unknown names are refused in the assignment form as well as in the read form.
        assertThrows(UncheckedAmfException.class, () -> forwarder.format("Colour=red"));
    }

    @Test
    void loggingForwarder() {
        LoggingForwarder forwarder = new LoggingForwarder(recorder(LoggingListener.class));
        LoggingEvents sink = forwarder;
        sink.onRecord("src", "cat", "msg", new String[] {"a", "b"});
        assertEquals(List.of("onRecord[src, cat, msg, [a, b]]"), calls);
        assertEquals("false", forwarder.format("Enabled"));
        assertEquals("", forwarder.format("Enabled=yes"));
        // "yes" was stored and reads back as "true", so the value is turned into a boolean.
        assertEquals("true", forwarder.format("Enabled"));
        assertThrows(UncheckedAmfException.class, () -> forwarder.format("Level"));
    }

    @Test
    void callbackForwarder2() {
        CallbackForwarder2 forwarder = new CallbackForwarder2(recorder(EngineListener.class));
        EngineCallback sink = forwarder;
        sink.onCode(3, "x = 1");
        assertEquals(List.of("onCode[3, x = 1]"), calls);
        // The quotes around the value are removed, so the stored value contains a space.
        assertEquals("", forwarder.translate("Command=\"run all\""));
        assertEquals("run all", forwarder.translate("Command"));
        assertThrows(UncheckedAmfException.class, () -> forwarder.translate("Script"));
    }

    @Test
    void scriptCallbackAdapter() {
        ScriptCallbackAdapter forwarder = new ScriptCallbackAdapter(recorder(SecureEngineListener.class));
        SecureEngineCallback sink = forwarder;
        sink.onMessage("ready");
        assertEquals(List.of("onMessage[ready]"), calls);
        assertEquals("", forwarder.translate("Host=example.org"));
        assertEquals("example.org", forwarder.translate("host"));
        assertThrows(UncheckedAmfException.class, () -> forwarder.translate("Port=22"));
    }

    @Test
    void progressForwarder() {
        // Only the listener is supplied; the second argument is null.
        ProgressForwarder forwarder = new ProgressForwarder(recorder(ProgressListener.class), null);
        forwarder.onProgress(50, 7, new boolean[] {true});
        assertEquals(List.of("onProgress[50, 7, [true]]"), calls);
        assertEquals("", forwarder.config("GoogleProjectId=p-1"));
        assertEquals("p-1", forwarder.config("GoogleProjectId"));
        // Unlike the other forwarders, this one throws the checked AmfException.
        AmfException e = assertThrows(AmfException.class, () -> forwarder.config("Region"));
        assertEquals("Unknown setting: Region", e.getMessage());
    }
}
