package DraraLix;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Pipeline step of OAuth connections (AuthScheme OAuth or OAuthClient). It runs the procedures
 * GetOAuthAuthorizationURL, GetOAuthAccessToken and RefreshOAuthAccessToken through
 * SalesloftHelper.buildOAuthRequest and saveOAuthTokens. Before the other calls, when the
 * connection gives no OAuthAccessToken, it gets one as InitiateOAuth says and puts it in the
 * connection's OAuthAccessToken, where SalesloftHelper.applyAuthHeader reads it: OFF gets none;
 * REFRESH and GETANDREFRESH use the token saved at OAuthSettingsLocation while it lasts (the file's
 * time plus ExpiresIn) and then refresh it, client credentials ask the client grant, and
 * GETANDREFRESH also trades an OAuthVerifier code. %APPDATA% in OAuthSettingsLocation is the
 * APPDATA folder, else the user's home.
 */
class OAuthStep extends ForwardingPipeline {
    private final ConnectionInfo info;
    /** Whether the connection gives its own OAuthAccessToken; it is then used as it is. */
    private final boolean tokenGiven;
    /** When the token this step put in the connection runs out (ms since 1970). */
    private long expires;

    public OAuthStep(Context context, Pipeline next) {
        super(context, next);
        info = (ConnectionInfo) context;
        // Read once from the properties as configured, so the token this step later puts in the
        // connection does not change it.
        tokenGiven = !OAuthUtil.isNullOrEmpty(info.getProperties().get("OAuthAccessToken"));
        String location = info.get("OAuthSettingsLocation");
        // Resolved once here, so settingsFile and MetadataStore.save see the real path. An unset
        // or empty APPDATA falls back to user.home.
        if (location != null && location.contains("%APPDATA%")) {
            info.setProperty("OAuthSettingsLocation", location.replace("%APPDATA%",
                    OAuthUtil.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home"))));
        }
    }

    @Override
    public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception {
        String name = query.getTableName();
        // These three run without authorize, since they are how a token is first got. They never
        // reach the next step.
        if (query.getType() == QueryType.EXECUTE && (name.equalsIgnoreCase("GetOAuthAuthorizationURL")
                || name.equalsIgnoreCase("GetOAuthAccessToken") || name.equalsIgnoreCase("RefreshOAuthAccessToken"))) {
            return runProcedure(query);
        }
        // Every other call needs a token in the connection first.
        authorize();
        return next.executeQuery(query, options, flags);
    }

    /**
     * Metadata calls reach the API too, so each one authorizes first.
     */
    @Override public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception { authorize(); return next.getTables(catalog, schema, table, types); }
    @Override public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception { authorize(); return next.getColumns(catalog, schema, table, column); }
    @Override public KeyInfo[] getTableKeys(String catalog, String schema, String table) throws Exception { authorize(); return next.getTableKeys(catalog, schema, table); }
    @Override public IndexInfo[] getIndexes(String catalog, String schema, String table, int flag) throws Exception { authorize(); return next.getIndexes(catalog, schema, table, flag); }
    @Override public QueryDescription describeQuery(Query query) throws Exception { authorize(); return next.describeQuery(query); }

    /** The procedure's inputs and name go to buildOAuthRequest; a token got is saved and returned. */
    private QueryResult runProcedure(Query query) throws Exception {
        MetadataStore store = settings();
        for (SelectColumn input : query.getColumns()) {
            // Evaluated with no row values, so only constant expressions work as inputs.
            Object value = ExpressionEvaluator.evaluate(input.getValue(), Collections.emptyMap());
            store.getInputs().set(input.getName(), value == null ? null : value.toString());
        }
        // Set after the inputs, so it wins over an input of that name in any case.
        store.getInputs().set("operationname", query.getTableName());
        AuthorizationRequest request = SalesloftHelper.buildOAuthRequest(store, info);
        if (query.getTableName().equalsIgnoreCase("GetOAuthAuthorizationURL")) {
            // Only the URL is built; no token is asked for or saved.
            return result(new String[] {"URL"}, request.getAuthorizationUrlToOpen());
        }
        request.requestToken();
        save(store, request);
        return result(new String[] {"OAuthAccessToken", "OAuthRefreshToken", "ExpiresIn"}, request.getAccessToken(),
                store.getProperties().getValue("OAuthRefreshToken"), store.getProperties().getValue("ExpiresIn"));
    }

    /** Puts a token in the connection unless it gives one, InitiateOAuth is OFF or the last one still lasts. */
    private void authorize() throws Exception {
        String initiate = info.get("InitiateOAuth");
        // expires starts at 0, so the first call always goes on.
        if (tokenGiven || "OFF".equalsIgnoreCase(initiate) || System.currentTimeMillis() < expires) {
            return;
        }
        MetadataStore store = settings();
        Path file = settingsFile();
        String saved = store.getProperties().getValue("OAuthAccessToken");
        if (!OAuthUtil.isNullOrEmpty(saved)) {
            // Expiry counts from the file's last change: ExpiresIn 3600 and a file written at T
            // give T + 3,600,000 ms.
            use(saved, store.getProperties().getValue("ExpiresIn"), Files.getLastModifiedTime(file).toMillis());
            if (System.currentTimeMillis() < expires) {
                return;
            }
        }
        boolean client = AuthUtil.usesClientCredentials(info);
        // The order is saved token, then refresh token, then a grant. Without client credentials
        // or a refresh token, only GETANDREFRESH with an OAuthVerifier asks for a new token.
        if (!client && !OAuthUtil.isNullOrEmpty(SalesloftHelper.resolveProperty("OAuthRefreshToken", store, info))) {
            store.getInputs().set("operationname", "RefreshOAuthAccessToken");
        } else if (!client && !("GETANDREFRESH".equalsIgnoreCase(initiate) && !OAuthUtil.isNullOrEmpty(info.get("OAuthVerifier")))) {
            return;
        }
        AuthorizationRequest request = SalesloftHelper.buildOAuthRequest(store, info);
        request.requestToken();
        save(store, request);
        // A new token's lifetime counts from now, not from the file time.
        use(request.getAccessToken(), store.getProperties().getValue("ExpiresIn"), System.currentTimeMillis());
    }

    private void use(String token, String expiresIn, long since) {
        info.setProperty("OAuthAccessToken", token);
        // With no ExpiresIn, the token never runs out for this step. A value that is not a number
        // throws NumberFormatException.
        expires = OAuthUtil.isNullOrEmpty(expiresIn) ? Long.MAX_VALUE : since + Long.parseLong(expiresIn) * 1000;
    }

    /** The OAuthSettingsLocation file, or null when none is named. */
    private Path settingsFile() {
        String location = info.get("OAuthSettingsLocation");
        return OAuthUtil.isNullOrEmpty(location) ? null : Paths.get(location);
    }

    /** A request store of the connection whose settings are those saved at OAuthSettingsLocation. */
    private MetadataStore settings() throws Exception {
        MetadataStore store = new MetadataStoreFactory().create();
        store.setObject("connection", info);
        Path file = settingsFile();
        // A new store rereads the file each time, so tokens written elsewhere are seen. A missing
        // file gives no settings.
        if (file != null && Files.isRegularFile(file)) {
            Properties saved = new Properties();
            // Read as UTF-8 text, as MetadataStore.save writes it.
            try (Reader in = Files.newBufferedReader(file)) {
                saved.load(in);
            }
            for (String name : saved.stringPropertyNames()) {
                store.set(name, saved.getProperty(name));
            }
        }
        return store;
    }

    /** saveOAuthTokens, into a folder made first when missing. */
    private void save(MetadataStore store, AuthorizationRequest request) throws Exception {
        Path file = settingsFile();
        // toAbsolutePath gives a bare file name the working folder as its parent; getParent alone
        // would report null for it.
        if (file != null && file.toAbsolutePath().getParent() != null) {
            Files.createDirectories(file.toAbsolutePath().getParent());
        }
        SalesloftHelper.saveOAuthTokens(store, request);
    }

    private static QueryResult result(String[] names, String... values) {
        ColumnInfo[] columns = new ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new ColumnInfo(names[i], "string");
        }
        List<Object[]> rows = new ArrayList<>();
        // The values array is the single row, so its length must match names.
        rows.add(values);
        return new QueryResult(new ResultSetImpl(columns, rows), 1);
    }
}
