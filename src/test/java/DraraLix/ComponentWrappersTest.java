/*
 * Each test wraps a recording proxy listener in a wrapper, then checks both the values the wrapper
 * returns and the events it records. Where a test needs a real partner, it builds one locally. A
 * keytool-made PKCS12 file serves the certificate test, the JDK's HttpServer acts as the AS2
 * receiver, and a temporary file is the input to encryption. Settings are passed as "Name=value"
 * strings and read back by name.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentWrappersTest {

    /**
     * JUnit creates this directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** A listener that records each event as name[arguments]. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> {
                    // a is null for methods with no parameters and prints as "null"; returning
                    // null fits the void event methods.
                    calls.add(m.getName() + Arrays.deepToString(a));
                    return null;
                }));
    }

    @Test
    void certificateFieldsFromKeytoolPfxAndWrongPasswordRefused() throws Exception {
        File pfx = dir.resolve("t.pfx").toFile();
        // keytool is taken from the running JDK, so no PATH entry is needed; it writes a
        // self-signed RSA key pair valid for 30 days, and its exit code is checked.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=Test,O=Drara", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", pfx.getPath(), "-storepass", "secret")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The store is also loaded through KeyStore, so the expected serial number and thumbprint
        // come from the JDK rather than the wrapper.
        ks.load(new FileInputStream(pfx), "secret".toCharArray());
        X509Certificate certificate = (X509Certificate) ks.getCertificate("t");

        List<String> calls = new ArrayList<>();
        CertificateWrapper wrapper = new CertificateWrapper(recorder(CertificateListener.class, calls));
        wrapper.setFlags(1);
        wrapper.importCertificateBytes(Files.readAllBytes(pfx.toPath()));
        wrapper.setPassword("secret");
        assertEquals("CN=Test,O=Drara", wrapper.getSubject());
        // The certificate is self-signed, so the issuer equals the subject.
        assertEquals("CN=Test,O=Drara", wrapper.getIssuer());
        // BigInteger.toString(16) gives hex with no leading zeros, upper-cased here to match.
        assertEquals(certificate.getSerialNumber().toString(16).toUpperCase(), wrapper.getSerialNumber());
        // The thumbprint is the upper-case hex SHA-1 of the DER-encoded certificate.
        assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())),
                wrapper.getThumbprint());
        // Both dates must be ISO-8601 instants; 30 days matches -validity 30.
        assertEquals(30, Duration.between(Instant.parse(wrapper.getValidFrom()), Instant.parse(wrapper.getValidTo())).toDays());
        assertEquals("RSA", wrapper.getPrivateKeyAlgorithm());
        assertTrue(calls.get(0).startsWith("onProgress[") && calls.get(1).startsWith("onComplete["), calls.toString());

        wrapper.setPassword("wrong");
        // After the password is changed, the next read fails with code 401, so the password is
        // checked when fields are read.
        assertEquals(401, assertThrows(AmfException.class, wrapper::getSubject).getCode());
        assertTrue(calls.get(2).startsWith("onMessage[401, PFX, Cannot open"), calls.get(2));

        // A store file named in a certificate entry, with a subject filter.
        wrapper.addAttributes(0, pfx.getPath(), "secret", "O=Drara");
        assertEquals("CN=Test,O=Drara", wrapper.getSubject());
        assertThrows(UncheckedAmfException.class, () -> wrapper.addAttributes(0, pfx.getPath(), "secret", "CN=Other"));
    }

    @Test
    void as2SenderPostsTheMessageWithAs2HeadersAndReportsTheReply() throws Exception {
        List<String> got = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/as2", x -> {
            got.add(x.getRequestHeaders().getFirst("AS2-From") + ">" + x.getRequestHeaders().getFirst("AS2-To") + " "
                    + x.getRequestHeaders().getFirst("Message-ID") + " " + new String(x.getRequestBody().readAllBytes()));
            byte[] mdn = "MDN".getBytes();
            // The list has one entry only during the first request, so the first send gets 200 and
            // any later one gets 503.
            x.sendResponseHeaders(got.size() == 1 ? 200 : 503, mdn.length);
            x.getResponseBody().write(mdn);
            x.close();
        });
        server.start();
        try {
            List<String> calls = new ArrayList<>();
            As2Sender sender = new As2Sender(recorder(As2SenderListener.class, calls));
            sender.setOptions("Url=http://127.0.0.1:" + server.getAddress().getPort() + "/as2");
            sender.setOptions("EdiData=ISA*00~");
            // The send happens within this call, since the request is checked right after it.
            sender.setParameter(7, "ME", "YOU", "<m1@drara>");
            assertEquals(List.of("ME>YOU <m1@drara> ISA*00~"), got);
            assertEquals("YOU", sender.getOption("As2To"));
            assertEquals("onStartTransfer[7]", calls.get(0));
            // The reply status and the MDN body, "MDN" as bytes, are reported as separate events.
            assertTrue(calls.contains("onConnected[200, OK]") && calls.contains("onPayload[null, [77, 68, 78]]"), calls.toString());

            UncheckedAmfException e = assertThrows(UncheckedAmfException.class, () -> sender.setParameter(8, "ME", "YOU", "<m2>"));
            // The HTTP 503 status becomes the exception's code and is also reported through
            // onError.
            assertEquals(503, e.getCode());
            assertTrue(calls.contains("onError[503, Service Unavailable]"), calls.toString());
        } finally {
            // stop(0) shuts the server down at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    void encryptionWrapperEncryptsAFileAndDecryptsTheTextOnlyWithTheRightPassword() throws Exception {
        Path in = Files.writeString(dir.resolve("in.txt"), "secret text");
        List<String> calls = new ArrayList<>();
        EncryptionWrapper wrapper = new EncryptionWrapper(recorder(EncryptionListener.class, calls));
        wrapper.setUserPassword("pw");
        wrapper.setAttribute("InputFile=" + in);
        wrapper.setAttribute("EncryptText=true");
        wrapper.flush();
        String text = Base64.getEncoder().encodeToString(wrapper.getOutput());
        // ISO-8859-1 maps each byte to one character, so this shows the output differs from the
        // plain text.
        assertNotEquals("secret text", new String(wrapper.getOutput(), StandardCharsets.ISO_8859_1));
        // decryptText takes Base64 text and decrypts it with the current password.
        assertEquals("secret text", wrapper.decryptText(text));
        // 11 is the byte length of "secret text".
        assertEquals("onProgress[11, 100]", calls.get(0));

        wrapper.setUserPassword("other");
        assertThrows(UncheckedAmfException.class, () -> wrapper.decryptText(text));
        // The third recorded event is the 401 error from the failed decryption.
        assertTrue(calls.get(2).startsWith("onError[401, Cannot decrypt"), calls.toString());
    }

    @Test
    void standInBackedWrappersForwardEventsAndKeepSettings() {
        List<String> calls = new ArrayList<>();
        DocumentEncryptor encryptor = new DocumentEncryptor(recorder(TextCipherListener.class, calls));
        // The decrypted text is returned and also reported with its length, 4.
        assertEquals("<a/>", encryptor.decrypt(Base64.getEncoder().encodeToString("<a/>".getBytes())));
        XmlSignatureWrapper signature = new XmlSignatureWrapper(recorder(XmlSignatureListener.class, calls));
        signature.process("DigestAlgorithm=sha256");
        // The "Name=value" form stores the value; the bare name reads it back.
        assertEquals("sha256", signature.process("DigestAlgorithm"));
        ApiSessionWrapper session = new ApiSessionWrapper(recorder(ApiSessionListener.class, calls));
        session.sendCommand("ping");
        session.sendRecord(5, "Contact", "Ann", "people");
        ResponseSessionWrapper responseSession = new ResponseSessionWrapper(recorder(ResponseSessionListener.class, calls));
        // The event carries the number, method and path, but not the last argument.
        responseSession.sendRequest(2, "GET", "/x", "s");
        assertEquals("60", responseSession.getProperty("ReadTimeout"));
        CipherInputWrapper cipher = new CipherInputWrapper();
        // CipherInputWrapper takes no listener and reports 1 as its CipherMode default.
        assertEquals("1", cipher.process("CipherMode"));
        // All wrappers share one list, so this checks each event and the order across wrappers;
        // the entry event lists its arguments in a different order from the call.
        assertEquals(List.of("onMessage[4, <a/>]", "onMessage[0, DigestAlgorithm=sha256]", "onTextChunk[ping]",
                "onEntry[Contact, Ann, 5, people]", "onLog[2, GET, /x]"), calls);
    }
}
