package DraraLix;

import java.util.Hashtable;

/**
 * Fetches the current or impersonated user's id and guid once per connection and caches the
 * profile in the connection state. load reuses a cached profile or constructs one, and the
 * constructor sends the request right away. The JSON handler maps data.id and data.guid to UserId
 * and UserGuid and calls handleResponse, which stores them.
 */
public class SalesloftUserProfile implements ConnectorPlugin {

	private String userId = null;
	private String userGuid = null;

	private boolean impersonated = false;

	private SalesloftUserProfile(ConnectionInfo connection, MetadataStore store) throws ConnectorException {

		// Impersonation is decided solely by a non-empty ImpersonatedUserId connection setting.
		impersonated = !OAuthUtil.isNullOrEmpty(connection.get("ImpersonatedUserId"));

		requestProfile(connection, store);
	}

	public boolean isImpersonated() {
		return impersonated;
	}

	public static SalesloftUserProfile load(ConnectionInfo connectionInfo, MetadataStore store)
			throws ConnectorException {

		SalesloftUserProfile profile = (SalesloftUserProfile) ConfigParser
				.getValue(connectionInfo.getState(), "SalesloftUserProfile");

		// Only the first call for a connection state issues a request; later calls return the
		// cached object even if the settings have changed.
		if (profile == null) {
			MetadataStore tempStore = new MetadataStoreFactory().create();
			store.setObject("connection", connectionInfo);
			profile = new SalesloftUserProfile(connectionInfo, tempStore);
			ConfigParser.setValue(connectionInfo.getState(), "SalesloftUserProfile", profile);
		}

		return profile;
	}

	public void requestProfile(ConnectionInfo connectionInfo, MetadataStore store) throws ConnectorException {
		String impersonatedId = connectionInfo.get("ImpersonatedUserId");

		String uri = "https://api.salesloft.com/v2/";

		// Without an impersonated id the request targets the "me" path; with one, it targets
		// "users/" followed by the id.
		if (OAuthUtil.isNullOrEmpty(impersonatedId)) {
			uri += "me";
		} else {
			uri += "users/" + impersonatedId;
		}

		HttpConnection connection = SalesloftHelper.openConnection(connectionInfo, uri);
		RateLimitAwareClient client = new RateLimitAwareClient(connection, buildMapper(store));
		client.execute();

	}

	private JsonReader buildMapper(MetadataStore store) throws ConnectorException {
		JsonReader mapper = (JsonReader) SalesloftHelper.createHandler(store, this);
		Hashtable properties = new Hashtable();
		properties.put("/json/data/id", "UserId");
		properties.put("/json/data/guid", "UserGuid");
		mapper.addMappings(properties);
		mapper.setMode(JsonReader.SINGLE_MODE);

		return mapper;
	}

	/**
	 * Both getters return null until handleResponse has run.
	 */
	public String getUserId() {
		return userId;
	}

	public String getUserGuid() {
		return userGuid;
	}

	@Override
	public void handleResponse(MetadataStore store) throws ConnectorException {
		userId = store.getAttributes().getValue("UserId");
		userGuid = store.getAttributes().getValue("UserGuid");
	}

}
