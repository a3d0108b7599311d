package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class ComponentPartsTest {

    /** Collects received messages as "host:port text" and notices as "code message". */
    static class Collector implements SessionListener {
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<String> logs = new LinkedBlockingQueue<>();
        public void onEvent(String id, int port, int priority, String message) {}
        public void onError(String id, int port, int code, String message) {}
        public void onLine(String host, int port, String text) { lines.add(text); }
        public void onBlock(String id, int port, byte[] d, String s, String v, String k, boolean[] f) {}
        public void onChunk(String h, int port, byte[] d, String p, String k, String i, boolean[] f) {}
        public void onText(String id, int port, String text) {}
        public void onLog(int code, String message) { logs.add(code + " " + message); }
        String next() throws InterruptedException { return lines.poll(5, TimeUnit.SECONDS); }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void textPacketWrittenThenRead() {
        TextPacket packet = new TextPacket();
        packet.writeText("hi");
        packet.writeHex("0aff");

        Packet read = new Packet(new PacketReader(packet.toBytes()));
        assertEquals(192, read.type);
        PacketReader payload = new PacketReader(read.payload);
        assertArrayEquals(new byte[] {65}, payload.readBytes(payload.readInt()));
        assertEquals(0, payload.readInt());
        assertEquals("hi", new String(payload.readBytes(payload.readInt()), StandardCharsets.UTF_8));
        assertEquals(2, payload.readInt());
        assertArrayEquals(new byte[] {10, (byte) 0xff}, payload.readBytes(payload.readInt()));
    }

    @Test
    void nullPayloadReadsBackEmptyAndLongFieldIsEightBytes() {
        Packet read = new Packet(new PacketReader(new Packet(7, null).toBytes()));
        assertEquals(7, read.type);
        assertArrayEquals(new byte[0], read.payload);

        ExtendedTypeField field = new ExtendedTypeField();
        field.setLongValue(-2L);
        PacketReader payload = new PacketReader(new Packet(new PacketReader(field.toBytes())).payload);
        assertArrayEquals(new byte[] {41}, payload.readBytes(payload.readInt()));
        assertEquals(1, payload.readInt());
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, -1, -2}, payload.readBytes(payload.readInt()));
    }

    @Test
    void byteStreamWrapperFlushesAZlibStreamThatReadsBack() throws Exception {
        ByteStreamWrapper stream = new ByteStreamWrapper(() -> ascii("abc abc abc"));
        stream.setCompressionLevel(9);
        stream.flush();
        Inflater inflater = new Inflater();
        inflater.setInput(stream.getOutput());
        assertEquals(11, inflater.inflate(new byte[16]));
        assertTrue(inflater.finished());
        assertEquals("abc abc abc", new ByteStreamWrapper(stream::getOutput).readString("UTF-8"));

        assertThrows(UncheckedAmfException.class, () -> stream.setCompressionLevel(10));
        // A source that fails fails the construction, rather than giving the stream of no input.
        assertThrows(UncheckedAmfException.class, () -> new ByteStreamWrapper(() -> { throw new AmfException("gone"); }));
    }

    @Test
    void engineRoundTripAndCorruptInput() {
        CompressionEngine engine = new CompressionEngine(null, null);
        engine.setInput("héllo héllo héllo".getBytes(StandardCharsets.UTF_8));
        engine.flush();
        CompressionEngine reader = new CompressionEngine(null, null);
        reader.setInput(engine.getOutput());
        assertEquals("héllo héllo héllo", reader.readString("UTF-8"));

        reader.setInput(ascii("not compressed"));
        assertThrows(CorruptDataException.class, () -> reader.readString("UTF-8"));
    }

    @Test
    void intStackPopOnEmptyThrowsAndLeavesItEmpty() {
        IntStack stack = new IntStack();
        assertThrows(ArrayIndexOutOfBoundsException.class, stack::pop);
        assertEquals(0, stack.size());
        stack.push(7);
        assertEquals(7, stack.pop());
    }

    @Test
    void pipeCanonicalisesADocument() {
        CanonicalizationPipe pipe = new CanonicalizationPipe();
        pipe.addElementProcessor("", 0);
        pipe.addTransform("C14N_COMMENTS", "", false, false, "");
        pipe.setInputString("<?xml version=\"1.0\"?>\n<!-- top --><r xmlns=\"urn:a\" b='2' a=\"1&amp;\">"
                + "<e/><![CDATA[<x>]]><!-- in --></r>");
        assertEquals("<!-- top -->\n<r xmlns=\"urn:a\" a=\"1&amp;\" b=\"2\"><e></e>&lt;x&gt;<!-- in --></r>",
                pipe.getOutput());
    }

    @Test
    void exclusiveFormRendersUsedNamespacesOnlyAndUnknownMethodFails() {
        CanonicalizationPipe pipe = new CanonicalizationPipe();
        pipe.addTransform("EXC_C14N", "", false, false, "");
        pipe.setInputString("<p:r xmlns:p=\"urn:p\" xmlns:q=\"urn:q\"><!--c--><q:e p:a=\"1\"/></p:r>");
        assertEquals("<p:r xmlns:p=\"urn:p\"><q:e xmlns:q=\"urn:q\" p:a=\"1\"></q:e></p:r>", pipe.getOutput());

        AmfException e = assertThrows(AmfException.class, () -> pipe.addTransform("XSLT", "", false, false, ""));
        assertEquals(602, e.getCode());
    }

    @Test
    void messagesFromALoopbackPeerArriveThroughDelegatingListener() throws Exception {
        Collector sink = new Collector();
        SessionController controller = new SessionController(new SessionSettings("127.0.0.1", 0, 10, sink), sink);
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            controller.sendRequest(new Request("127.0.0.1", server.getLocalPort(), "ping"));
            try (Socket peer = server.accept()) {
                InputStream in = peer.getInputStream();
                assertEquals("4 ping", new String(in.readNBytes(6), StandardCharsets.US_ASCII));
                peer.getOutputStream().write(ascii("11 hello"));
                peer.getOutputStream().flush();
                Thread.sleep(100);
                peer.getOutputStream().write(ascii(" world3 abcline\r\n"));
                assertEquals("hello world", sink.next());
                assertEquals("abc", sink.next());
                assertEquals("line", sink.next());
            }
        }
    }

    @Test
    void listeningTransportTakesPeerMessagesAndRefusesSecondActivation() throws Exception {
        Collector sink = new Collector();
        SessionSettings settings = new SessionSettings("127.0.0.1", 0, 10, sink);
        SessionController controller = new SessionController(settings, sink);
        controller.setActive(true);
        try (Socket client = new Socket("127.0.0.1", settings.getLocalPort())) {
            client.getOutputStream().write(ascii("first\n5 second"));
            assertEquals("first", sink.next());
            assertEquals("secon", sink.next());
            assertEquals(104, assertThrows(AmfException.class, () -> controller.setActive(true)).getCode());
        } finally {
            controller.setActive(false);
        }
    }

    @Test
    void framingRules() throws Exception {
        Collector sink = new Collector();
        DelegatingListener events = new DelegatingListener(
                new SessionController(new SessionSettings("", 0, 10, sink), sink));
        events.a(ascii("\n\r\0009 partial"), false);
        assertTrue(sink.lines.isEmpty());
        events.a(ascii("ly0lead\nlast"), false);
        assertEquals("partially", sink.next());
        assertEquals("0lead", sink.next());
        assertTrue(sink.lines.isEmpty());

        events.a(ascii("\n12x rest\n"), false);
        assertEquals("last", sink.next());
        assertEquals("-1 Received invalid log message 'last.12x rest.', ignore it.", sink.logs.poll());
        events.a(ascii("ok\n"), false);
        assertEquals("ok", sink.next());
        assertTrue(sink.lines.isEmpty());

        // Data for a connection the transport does not know is dropped, as its events are.
        new SessionController(new SessionSettings("", 0, 10, sink), sink).sendData("9", ascii("lost\n"), false);
        assertTrue(sink.lines.isEmpty());
    }
}
