/*
 * Posts one AS2 message over HTTP from settings held in a case-insensitive map. The setters and
 * config fill the map; apply either treats a text entry as a "Name=Value" setting or takes a
 * numbered entry's name, value and state as AS2-From, AS2-To and Message-ID and posts the EdiData.
 * Each post opens a new HttpURLConnection, writes the body as it is, then reports status, headers
 * and reply through the sink, throwing AmfException on failure. Timeout and EncodingType must hold
 * integers before any post.
 */
package DraraLix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * AS2 sender behind As2Sender: keeps the message settings and posts the EDI data to the Url over
 * HTTP with the AS2 headers (AS2-From, AS2-To, Message-ID, receipt request); the response (a
 * synchronous MDN) is reported through onHeader and onPayload. The message is sent as it is:
 * no signing, encryption or compression is applied.
 */
public class As2SenderEngine {
    /**
     * Indexed by the EncodingType setting, so it must be 0, 1 or 2 for post to find a
     * Content-Type.
     */
    private static final String[] CONTENT_TYPES = {"application/edi-x12", "application/edifact", "application/xml"};

    private final As2EventSink events;
    private final Object owner;
    /** Raised while the wrapper sets the defaults. */
    public boolean initializing;

    /**
     * Case-insensitive keys make "url" and "Url" one entry; the setters, config and apply all
     * write here and post reads from here.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public As2SenderEngine(As2EventSink events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    public void setCompressionEnabled(boolean enabled) { settings.put("CompressionEnabled", String.valueOf(enabled)); }
    public void setAs2From(String from) { settings.put("As2From", from); }
    public void setAs2To(String to) { settings.put("As2To", to); }
    public void setSubject(String subject) { settings.put("Subject", subject); }
    public void setEncodingType(int type) { settings.put("EncodingType", String.valueOf(type)); }
    public void setEncryptionAlgorithm(String algorithm) { settings.put("EncryptionAlgorithm", algorithm); }
    public void setLogDirectory(String directory) { settings.put("LogDirectory", directory); }
    public void setMessageId(String id) { settings.put("MessageId", id); }
    public void setMdnTo(String to) { settings.put("MdnTo", to); }
    public void setMdnOptions(String options) { settings.put("MdnOptions", options); }
    public void setMdnDeliveryOption(String option) { settings.put("MdnDeliveryOption", option); }
    public void setOrganization(String organization) { settings.put("Organization", organization); }
    public void setRecipientCertificate(String certificate) { settings.put("RecipientCertificate", certificate); }
    public void setSignatureAlgorithm(String algorithm) { settings.put("SignatureAlgorithm", algorithm); }
    public void setRequestMode(int mode) { settings.put("RequestMode", String.valueOf(mode)); }
    public void setUrl(String url) { settings.put("Url", url); }
    public void setTimeout(int seconds) { settings.put("Timeout", String.valueOf(seconds)); }
    public void setEdiData(String data) { settings.put("EdiData", data); }
    public void setAsyncMdn(boolean async) { settings.put("AsyncMdn", String.valueOf(async)); }
    public void setMdnRequested(boolean requested) { settings.put("MdnRequested", String.valueOf(requested)); }
    public void setProductInfo(String info) { settings.put("ProductInfo", info); }

    /** "Name" reads a setting; "Name=Value" sets it and returns "". */
    public String config(String text) throws AmfException {
        int eq = text.indexOf('=');
        // Splits at the first '=', so a value may itself contain '='; e.g. " Timeout = 30 " sets
        // Timeout to "30", and reading an unset name gives "".
        if (eq < 0) return settings.getOrDefault(text.trim(), "");
        settings.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
        return "";
    }

    /**
     * A text entry is a "Name=Value" setting; a numbered entry (number, AS2-From, AS2-To,
     * Message-ID) posts the EDI data as that message.
     */
    public void apply(RequestEntry entry) throws AmfException {
        if (entry.isText()) {
            // The entry's name holds the whole "Name=Value" text, e.g. "Subject=Invoice".
            config(entry.getName());
            return;
        }
        // These overwrite the stored settings, so config reads the last posted message's addresses
        // and ID afterwards.
        settings.put("As2From", entry.getName());
        settings.put("As2To", entry.getValue());
        settings.put("MessageId", entry.getState());
        post(entry.getIndex());
    }

    private void post(int number) throws AmfException {
        byte[] body = StringUtils.toBytes(settings.get("EdiData"), null);
        // Timeout is in seconds and feeds both limits; e.g. "30" gives 30000 ms to connect and
        // 30000 ms to read.
        int timeout = Integer.parseInt(settings.get("Timeout")) * 1000;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(settings.get("Url")).openConnection();
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("AS2-Version", "1.2");
            http.setRequestProperty("AS2-From", settings.get("As2From"));
            http.setRequestProperty("AS2-To", settings.get("As2To"));
            http.setRequestProperty("Message-ID", settings.get("MessageId"));
            http.setRequestProperty("Subject", settings.get("Subject"));
            http.setRequestProperty("User-Agent", settings.get("ProductInfo"));
            http.setRequestProperty("MIME-Version", "1.0");
            // E.g. EncodingType "1" selects application/edifact.
            http.setRequestProperty("Content-Type", CONTENT_TYPES[Integer.parseInt(settings.get("EncodingType"))]);
            // parseBoolean ignores case and treats anything but "true" as false; the delivery
            // option is sent only for an asynchronous receipt, otherwise the MDN is expected in
            // this response.
            if (Boolean.parseBoolean(settings.get("MdnRequested"))) {
                http.setRequestProperty("Disposition-Notification-To", settings.get("MdnTo"));
                http.setRequestProperty("Disposition-Notification-Options", settings.get("MdnOptions"));
                if (Boolean.parseBoolean(settings.get("AsyncMdn")))
                    http.setRequestProperty("Receipt-Delivery-Option", settings.get("MdnDeliveryOption"));
            }
            // The whole body is written in one step, so onTransfer reports it once, already at 100
            // percent, before the end event.
            events.onStartTransfer(number);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            events.onTransfer(0, body.length, 100, body);
            events.onEndTransfer(number);
            // getResponseCode waits for the reply; status and headers are reported before the
            // status is checked, so a refused post still shows its headers.
            int code = http.getResponseCode();
            events.onConnected(code, http.getResponseMessage());
            // HttpURLConnection lists the status line under a null key; skipping it leaves only
            // real headers, with one onHeader per value.
            for (Map.Entry<String, List<String>> h : http.getHeaderFields().entrySet())
                if (h.getKey() != null)
                    for (String v : h.getValue()) events.onHeader(h.getKey(), v);
            // A 4xx or 5xx status raises onError, then throws with the status as code, so no
            // payload or disconnect event follows.
            if (code >= 400) {
                events.onError(code, http.getResponseMessage());
                throw new AmfException(code, "AS2 post refused: " + code + " " + http.getResponseMessage());
            }
            // The reply, a synchronous MDN when one was requested, is read whole and passed with
            // its Content-Type.
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                in.transferTo(reply);
                events.onPayload(http.getContentType(), reply.toByteArray());
            }
            events.onDisconnected(code, http.getResponseMessage());
            http.disconnect();
        } catch (IOException e) {
            events.onError(0, e.getMessage());
            throw new AmfException("AS2 post failed: " + e.getMessage());
        }
    }
}
