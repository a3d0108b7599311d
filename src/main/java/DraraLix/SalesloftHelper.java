/*
 * Static helpers for a connector to the Salesloft REST API. They build query requests and page
 * URLs, JSON readers for row data, custom fields and total counts, OAuth requests and saved
 * tokens, bearer-authenticated HTTP connections and readable error text, and they detect
 * privileged email scopes. The class keeps no state of its own. Probed scopes are cached in the
 * extension state that ConfigParser gets from the metadata store, so later calls with the same
 * store reuse them.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SalesloftHelper
{

   /**
    * Returns a fixed moment when useStaticDate is true, so results repeat from run to run, and the
    * current time from CalendarDate.now() otherwise.
    */
   public static CalendarDate getReferenceDate(boolean useStaticDate) 
   {
       CalendarDate referenceDate = null;

       if (useStaticDate) {
           // Fixed reference date instead of the current date.
           referenceDate = new CalendarDate(2024, 12, 16, 11, 45, 0);
       } else {
           referenceDate = CalendarDate.now();
       }

       return referenceDate;
   }


	/**
	 * The address is encoded with SettingsUtil.encode first, and any "@" still present afterwards
	 * becomes %40, so the result has no literal @ sign.
	 */
	public static String encodeEmail(String email) 
	{
		  String encodedEmail = SettingsUtil.encode(email);
		  return SettingsUtil.replace(encodedEmail, "@", "%40");
	}

	/**
	 * Sets the field_type value: a config that mentions Account maps to company, otherwise one
	 * that mentions People maps to person, otherwise the config itself is lowercased. Account is
	 * checked first, so "Accounts" gives field_type=company even if People also appears.
	 */
	public static String customFieldsUrl(String config) 
	{
		String system = config;
		if (SettingsUtil.contains(config, "Account", true)) 
		{
			system = "company";
		}
		else if (SettingsUtil.contains(config, "People", true)) 
		{
			system = "person";
		}

		return "https://api.salesloft.com/v2/custom_fields?field_type=" + system.toLowerCase();
	}

	/**
	 * Produces one line per child of /json/errors in the form "[name] : message \n". When
	 * /json/errors has no children, a single line with an empty name and the node's own value is
	 * produced.
	 */
	public static String formatErrors(String responseJson) 
	{
		StringBuilder errorBuffer = new StringBuilder();
		String stringPath = "/json/errors";
		String errorFormat = "[{0}] : {1} \n";
		JsonCursor jsonProcessor = new JsonCursor();
		jsonProcessor.config("StringProcessingOptions=3");
		jsonProcessor.config("FireEventsOnBrackets=True");
		jsonProcessor.setInput(responseJson);
		jsonProcessor.parse();
		jsonProcessor.setPath(stringPath);
		StringBuilder builder;
		String invalidAttribute;
		String arrayPath;
		String errorMessage;
		
		if (jsonProcessor.getChildCount() > 0) 
		{
			for (int i = 0; i < jsonProcessor.getChildCount(); i++) 
			{
				invalidAttribute = jsonProcessor.getChildName(i);
				arrayPath = stringPath + "/" + invalidAttribute;
				// Moves the cursor into the attribute node. The reset at the end of the loop moves
				// it back, so the outer loop's getChildCount and getChildName read the errors node
				// again.
				jsonProcessor.setPath(arrayPath);
				builder = new StringBuilder();
				if (jsonProcessor.getChildCount() > 0) 
				{
					for (int j = 0; j < jsonProcessor.getChildCount(); j++) 
					{
						builder.append(jsonProcessor.getChildText(j)).append(" & ");
					}
					// Cuts only the last two characters of the final " & ", leaving a trailing
					// space: texts a and b build "a & b & " and give "a & b ".
					errorMessage = builder.substring(0, builder.length() - 2);
					errorBuffer.append(SettingsUtil.format(errorFormat, new String[]{invalidAttribute, errorMessage}));
				}
				else 
				{
					// Leaf attribute: its own value is the message.
					errorBuffer.append(SettingsUtil.format(errorFormat, new String[]{invalidAttribute,jsonProcessor.getValue()}));					
				}
				jsonProcessor.setPath(stringPath);
			}
		}
		else 
		{
			errorBuffer.append(SettingsUtil.format(errorFormat, new String[]{"",jsonProcessor.getValue()}));
		}

		return errorBuffer.toString();
	}

	/**
	 * The configuration store wins; the connection value is used only when the stored value is
	 * empty.
	 */
	public static String resolveProperty(String name, MetadataStore configurationStore, ConnectionInfo connectionInfo) throws ConnectorException 
	{
		return SettingsUtil.isEmpty(configurationStore.get(name)) ? connectionInfo.get(name) : configurationStore.get(name);
	}

	public static SalesloftRequest buildRequest(TableDefinition schema, QueryContext queryInfo, TableInfo tableMetadata) throws ConnectorException 
	{
		return buildRequestWithOptions(schema, queryInfo, tableMetadata,null);
	}

	/**
	 * The impersonation fields are set only when a profile is given. buildRequest passes null,
	 * which leaves them unset. The query parameters are attached before convert() is called.
	 */
	public static SalesloftRequest buildRequestWithOptions(TableDefinition schema, QueryContext queryInfo, TableInfo tableMetadata,SalesloftUserProfile userProfile) throws ConnectorException 
	{
		SalesloftRequest request = new SalesloftRequest(queryInfo.getQuery(), schema);
		request.setContext(tableMetadata);
		
		if (userProfile != null) 
		{
			request.setImpersonating(userProfile.isImpersonated());
			request.setImpersonationValue(userProfile.getUserId());
			request.setImpersonationName(userProfile.getUserGuid());
		}
		request.setParameters(queryInfo.getParameters());
		request.convert();
		request.getUrl();
		return request;
	}

	/**
	 * userSelector is appended to the last error-message path. An empty selector, as passed by
	 * buildOAuthRequest, makes that path the same as the second one, /json/errors/.
	 */
	public static Hashtable<String, String[]> buildHeaders(String userSelector)
	{
		Hashtable<String, String[]> headerProperties = new Hashtable();
		headerProperties.put("errormessagepath", new String[] {"/json/error","/json/errors/","/json/error_description","/json/errors/"+userSelector });
		headerProperties.put("errorcodepath", new String[] { "/json/errorId" });
		return headerProperties;
	}

	/**
	 * Only tables whose other:issavedfilterview is true (the default is false) build their own
	 * URL; all others use the request's URL. With a cursor, page and per_page are appended with
	 * "&": endpoint "e?f=1", cursor "3" and pageSize 25 give "e?f=1&page=3&per_page=25". Without a
	 * cursor the endpoint is returned unchanged.
	 */
	public static String buildPageUrl(TableInfo tableInfo, SalesloftRequest request, String cursor, int pageSize) throws ConnectorException 
	{
	 	if(!SettingsUtil.toBoolean(tableInfo.getProperty("other:issavedfilterview"), false))
	 	{
	 		return request.getUrl();
	 	}
	 	
	 	String url;
	 	String remoteTable = tableInfo.getProperty("other:endpoint");
		
		if(!SettingsUtil.isEmpty(cursor))
		{
			url = remoteTable +"&page=" +cursor + "&per_page="+pageSize;
		}
		else
		{
			url = remoteTable;
		}
		
		return url;
	}

	/**
	 * The reader covers two paths, the given resourceUrl and /json/data/custom_fields. Mappings
	 * come first from each column's other:internalname, then from buildFieldMapping prefixed with
	 * resourceUrl. Paging follows /json/metadata/paging/next_page, nested objects are flattened
	 * with '_', and the plugin is attached only when it is non-null.
	 */
	public static JsonReader buildCustomFieldsRequest(MetadataStore configurationStore, String resourceUrl, TableDefinition schema, ConnectorPlugin connectorPlugin) throws ConnectorException 
	{
		JsonReader dataReader = new JsonReader(configurationStore);
		ArrayList<String> nodes = new ArrayList();
		nodes.add(resourceUrl);
		nodes.add("/json/data/custom_fields");
		HashMap<String, String> nodeList = new HashMap();
		ConfigParser.mapColumns(nodeList, schema.getColumns(), "other:internalname", true, "");
		dataReader.addMappings(nodeList);
		dataReader.setNextPagePath("/json/metadata/paging/next_page");
		dataReader.addMappings(buildFieldMapping(schema, resourceUrl));
		dataReader.setSeparator('_');
		dataReader.setMode(PageResponse.DEFAULT_MODE);
		dataReader.setFlatten(true);
		
		if (connectorPlugin != null) 
		{
			dataReader.setPlugin(connectorPlugin);
		}
		dataReader.setPaths(nodes);
		return dataReader;
	}

	/**
	 * Maps only /json/metadata/paging/total_count, to the column named nodePath; the path list is
	 * left empty.
	 */
	public static JsonReader buildTotalCountRequest(MetadataStore configurationStore, String nodePath) throws ConnectorException 
	{
		JsonReader dataReader = new JsonReader(configurationStore);
		ArrayList<String> nodes = new ArrayList();
		Hashtable<String, String> mappings = new Hashtable();
		mappings.put("/json/metadata/paging/total_count", nodePath);
		dataReader.addMappings(mappings);
		dataReader.setPaths(nodes);
		return dataReader;
	}

	/**
	 * Maps collection + "/" + internal name to each column's name: collection /json/data and
	 * internal name first_name give /json/data/first_name. Columns named tags (in any case) are
	 * left out, as are columns whose other:mirror is true. An empty mirror value counts as false.
	 */
	private static Hashtable buildFieldMapping(TableDefinition metadata, String collection) throws ConnectorException 
	{
		Hashtable<String, String> fieldMapping = new Hashtable();
		for(ColumnInfo column : metadata.getColumns())
		{
			if(!SettingsUtil.equalsIgnoreCase(column.getName(),"tags"))
			{
			    String internalName = column.getProperty("other:internalname");
			    boolean mirror = SettingsUtil.toBoolean(SettingsUtil.defaultIfEmpty(column.getProperty("other:mirror"), "false"),false);
			    if(!mirror)
			    {
			        fieldMapping.put(collection + "/" + internalName, column.getName());
				}
			}
		}

		return fieldMapping;
	}

	/**
	 * Takes the table name from the first source available: the explicit target, then the parsed
	 * query's table, then a fresh parse of the query text. If that parse throws, the raw text
	 * itself is returned.
	 */
	public static String getTargetName(QueryContext queryInfo) 
	{
		String name="";
		if(queryInfo.getTarget() != null)
		{
			name = (queryInfo.getTarget()).getName();
		}
		else if(queryInfo.getQuery() != null)
		{
		    name = (queryInfo.getQuery()).getTableName();
		}
		else
		{
			try
			{
				SqlStatement statement = new QueryParser().parse(queryInfo.getText());
				name = (statement.getInfo().getTable()).getName();
			}
			catch(Exception e)
			{
				name = queryInfo.getText();
			}			
		}
		return name;
	}

	/**
	 * Keys are internal names and values are column names, starting with id mapped to Id. Only
	 * selected columns are added, and a column whose name is already a value is skipped, so a
	 * column named Id never replaces that first entry. A repeated internal name overwrites the
	 * earlier entry.
	 */
	public static HashMap<String, String> buildFieldMap(TableDefinition metadata) throws ConnectorException 
	{
		HashMap<String, String> fieldMapping = new HashMap();
		fieldMapping.put("id", "Id");

		for(int i = 0; i < metadata.getColumnCount(); i++)
		{
			if (metadata.getColumn(i).isSelected() && !fieldMapping.containsValue(metadata.getName(i))) 
			{
				fieldMapping.put(metadata.getAttribute(i, "other:internalname"), metadata.getName(i));
			}
		}

		return fieldMapping;
	}

	/**
	 * Builds one of three grant types. Client credentials are used when
	 * AuthUtil.usesClientCredentials is true; otherwise a refresh grant when operationname is
	 * refreshoauthaccesstoken; otherwise an authorization code. Scope, refresh token and verifier
	 * are read from the configuration store first and from the connection second.
	 */
	public static AuthorizationRequest buildOAuthRequest(MetadataStore configurationStore, ConnectionInfo connectionInfo) throws ConnectorException 
	{
		String operationId = SettingsUtil.defaultIfEmpty(configurationStore.get("operationname"), "");

		AuthorizationRequest oauthRequest = new AuthorizationRequest();
		oauthRequest.setVersion("2.0");
		oauthRequest.setClientId(connectionInfo.get("oauthclientid"));
		oauthRequest.setClientSecret(connectionInfo.get("oauthclientsecret"));
		oauthRequest.setTokenUrl("https://accounts.salesloft.com/oauth/token");
		oauthRequest.setAuthorizationUrl("https://accounts.salesloft.com/oauth/authorize");
		HttpConnection httpClient = ConfigParser.createConnection(connectionInfo);
		// The token connection reads its error paths from buildHeaders with an empty selector.
		httpClient.setProperties(buildHeaders(""));
		oauthRequest.setConnection(httpClient);

		if(AuthUtil.usesClientCredentials(connectionInfo))
		{
			configureClientAuth(oauthRequest, configurationStore, connectionInfo);
			return oauthRequest;
		}
		else
		{
			String scope = SettingsUtil.defaultIfEmpty(configurationStore.get("scope"), connectionInfo.get("scope"));
			if (!SettingsUtil.isEmpty(scope)) 
			{
			  oauthRequest.getParameters().put("scope", scope);
			}

			if(SettingsUtil.equalsIgnoreCase(operationId,"refreshoauthaccesstoken"))
			{
				oauthRequest.setGrantType("refresh");
				oauthRequest.setRefreshToken(resolveProperty("oauthrefreshtoken", configurationStore, connectionInfo));
				return oauthRequest;
			}
			else
			{
				oauthRequest.setGrantType("code");

				// The callback URL falls back from the store to the connection and then to
				// OAuthDefaults.CALLBACK_URL.
				String callbackUrl = configurationStore.get("CallbackUrl");
				if (SettingsUtil.isEmpty(callbackUrl)) 
				{
					callbackUrl = connectionInfo.get("CallbackUrl");
				}
				if (SettingsUtil.isEmpty(callbackUrl)) 
				{
					callbackUrl = OAuthDefaults.CALLBACK_URL;
				}
				oauthRequest.setCallbackUrl(callbackUrl);

				String oauthVerifier = SettingsUtil.defaultIfEmpty(configurationStore.get("verifier"), connectionInfo.get("oauthverifier"));
				if (!SettingsUtil.isEmpty(oauthVerifier)) 
				{
					oauthRequest.setVerifier(oauthVerifier);
				}
				
				return oauthRequest;
			}
		}
	}

	/**
	 * ConfigParser.require checks the client id and secret before the grant is set. When neither
	 * the store nor the connection supplies a scope, the full built-in scope list is sent.
	 */
	private static void configureClientAuth(AuthorizationRequest oauthRequest, MetadataStore configurationStore, ConnectionInfo connectionInfo) throws ConnectorException 
	{
		ConfigParser.require(connectionInfo, "oauthclientid");
		ConfigParser.require(connectionInfo, "oauthclientsecret");
		oauthRequest.setGrantType("client");
		oauthRequest.setClientAuthentication("useBasicAuthToGetToken");
		oauthRequest.setInteractive(false);

		String scope = SettingsUtil.defaultIfEmpty(configurationStore.get("scope"), connectionInfo.get("scope"));

		if(SettingsUtil.isEmpty(scope))
		{
			scope = "accounts:delete accounts:read accounts:write opportunities:delete opportunities:read opportunities:write people:delete people:read people:write crm:read external_id:delete external_id:read external_id:write external_id_configuration:delete external_id_configuration:read external_id_configuration:write activities:read activities:write calls:read calls:write conversations:read conversations:write dialer_recordings:read emails:read emails:write meetings:read meetings:write notifications:write audit_reports:read audit_reports:write groups:write team:delete team:read team:write cadences:delete cadences:read cadences:write notes:delete notes:read notes:write signal_registrations:delete signal_registrations:read signal_registrations:write signals:write tasks:delete tasks:read tasks:write workflow:delete workflow:read workflow:write";
		}

		oauthRequest.getParameters().put("scope", scope);
	}

	public static void saveOAuthTokens(MetadataStore configurationStore, AuthorizationRequest oauthRequest) throws ConnectorException 
	{
		// The stored refresh token is read before the existing properties are cleared and the new
		// token values are written and saved.
		String storedRefreshToken = configurationStore.get("OAuthRefreshToken");
		configurationStore.getProperties().remove("*");

		configurationStore.set("OAuthAccessToken", oauthRequest.getAccessToken());

		// If the token response has no refresh_token, the previously stored one is written back,
		// so a refresh that returns only an access token keeps the old refresh token.
		String refreshToken = (String)oauthRequest.getParameters().get("refresh_token");
		if (SettingsUtil.isEmpty(refreshToken)) 
		{
		    refreshToken = storedRefreshToken;
		}
		configurationStore.set("OAuthRefreshToken", refreshToken);

		configurationStore.set("OAuthAccessTokenUrl", oauthRequest.getAccessTokenUrl());
		configurationStore.set("ExpiresIn", (String)  oauthRequest.getParameters().get("expires_in"));

		configurationStore.save();
	}

	/**
	 * The OAuthAccessToken is used by default; with authscheme APIKey, a non-empty APIkey replaces
	 * it. OAuth with an empty token fails with the OAuth message, and any scheme still left with
	 * an empty token fails with the API-key message. Example: scheme APIKey, an empty APIkey and a
	 * stored access token send that access token.
	 */
	public static void applyAuthHeader(HttpConnection httpClient, ConnectionInfo connectionInfo) throws ConnectorException 
	{
		String authScheme = connectionInfo.get("authscheme");
		String token = connectionInfo.get("OAuthAccessToken");

		if(SettingsUtil.equalsIgnoreCase(authScheme, "OAuth") && SettingsUtil.isEmpty(token))
		{
			throw ErrorFactory.create(196611, ErrorSource.OAUTH, "You must provide the OAuth credentials to connect. Refer to the help documentation to preform the OAuth authentication.", new Object[0]);
		}

		if(SettingsUtil.equalsIgnoreCase(authScheme,"APIKey"))
		{
			if(!SettingsUtil.isEmpty(connectionInfo.get("APIkey")))
			{
				token = connectionInfo.get("APIkey");
			}
		}

		if(SettingsUtil.isEmpty(token)) 
		{
			throw ErrorFactory.create(327683, "APIKey property not set!", new Object[0]);
		}

		httpClient.setAuthorization("Bearer " + token);

	}

	public static HttpConnection openConnection(ConnectionInfo connectionInfo, String urlPath) throws ConnectorException 
	{
		HttpConnection httpClient = ConfigParser.createConnection(connectionInfo);
		// Authorization is applied before the content type and URL, so a missing token throws
		// before the connection is configured further.
		applyAuthHeader(httpClient, connectionInfo);
		httpClient.setContentType("application/json");
		httpClient.setUrl(urlPath);
		return httpClient;
	}

	public static PageResponse createHandler(MetadataStore configurationStore, ConnectorPlugin connectorPlugin) throws ConnectorException 
	 {
		// Same as buildFieldsRequest with /json/data and no error path.
		return buildFieldsRequest(configurationStore, "/json/data", null, connectorPlugin);
	 }
	
	public static PageResponse buildFieldsRequest(MetadataStore configurationStore, String dataCollection, String errorPath, ConnectorPlugin connectorPlugin) throws ConnectorException 
	{
		ArrayList<String> nodes = new ArrayList();
		JsonReader dataReader = new JsonReader(configurationStore);
		dataReader.setMode(PageResponse.DEFAULT_MODE);
		nodes.add(dataCollection);
		nodes.add("/json/data/custom_fields");
		dataReader.setPaths(nodes);

		if (connectorPlugin != null) 
		{
			dataReader.setPlugin(connectorPlugin);
		}
		return dataReader;
	}

	public static PageResponse buildListRequest(MetadataStore configurationStore, ArrayList<String> dataCollections, ConnectorPlugin connectorPlugin) throws ConnectorException 
	{
		JsonReader dataReader = new JsonReader(configurationStore);
		dataReader.setMode(PageResponse.DEFAULT_MODE);
		dataReader.setPaths(dataCollections);
		if (connectorPlugin != null) 
		{
			dataReader.setPlugin(connectorPlugin);
		}
		return dataReader;
	}

	public static int pageCount(String rowOffset, int pageSize) throws ConnectorException 
	{
		// Gives a one-based page number: offset 100 with pageSize 50 gives 100/50 + 1 = 3. Integer
		// division drops the remainder, so offset 120 also gives 3. A pageSize of zero throws
		// ArithmeticException.
		return SettingsUtil.toInt(rowOffset,1)/pageSize + 1;
	}

	public static String typeJson(String packet) 
	{
		// Example: typeJson("call") gives {"type":"call" }, with the value inserted exactly as
		// given.
		return "{\"type\":\"" + packet + "\" }";
	}

	public static String readyPayload() 
	{
		return "{ \"ready_to_execute\" : true }";
	}

	public static String upsertUrl(String resourceName) 
	{
		// Only accounts (in any case) selects the account upsert target; every other name selects
		// the person one. upsertPath follows the same rule.
		if(SettingsUtil.equalsIgnoreCase(resourceName, "accounts"))
		{
			return "https://api.salesloft.com/v2/account_upserts";
		}
		else
		{
			return "https://api.salesloft.com/v2/person_upserts";
		}
	}

	public static String upsertPath(String resourceName) 
	{
		if(SettingsUtil.equalsIgnoreCase(resourceName, "accounts"))
		{
			return "account/upsert";
		}
		else
		{
			return "person/upsert";
		}
	}
	/**
	 * The result is cached in the extension state under privilegedscopestate, and any non-null
	 * cached list, even an empty one, is returned without further checks. The offline-test flag
	 * caches an empty list and returns it at once.
	 */
	public static ArrayList<String> getPrivilegedScopes(ConnectionInfo connectionInfo, MetadataStore configurationStore) throws ConnectorException 
	{
		ExtensionState extensionState = ConfigParser.getState(configurationStore);
		ArrayList<String> cachedScopes = (ArrayList) ConfigParser.getValue(extensionState, "privilegedscopestate");
		if (cachedScopes != null) 
		{
		    return cachedScopes;
		}

		ArrayList<String> privilegedScopes = new ArrayList();
		String grantedScopes = SettingsUtil.defaultIfEmpty(connectionInfo.get("scope"), "");

		if (SettingsUtil.toBoolean(connectionInfo.get("__offlinetestdonotcheckprivilegedscope"), false)) 
		{
			ConfigParser.setValue(extensionState, "privilegedscopestate", privilegedScopes);
			return privilegedScopes;
		}

		if (!SettingsUtil.isEmpty(grantedScopes)) 
		{
		    // The granted scopes are split on single spaces. Only email_bodies and email_contents
		    // are kept, compared without regard to case.
		    String[] scopeEntries = grantedScopes.split(" ");
		    for (String currentScope : scopeEntries) 
		    {
		        if (SettingsUtil.equalsIgnoreCase(currentScope, "email_bodies")) 
		        {
		            privilegedScopes.add(currentScope);
		        }
		        if (SettingsUtil.equalsIgnoreCase(currentScope, "email_contents")) 
		        {
		        	privilegedScopes.add(currentScope);
		        }
		    }
		}

		if (privilegedScopes.size() > 0) 
		{
		    ConfigParser.setValue(extensionState, "privilegedscopestate", privilegedScopes);
		    return privilegedScopes;
		}

		boolean hasPrivilegedScope = false;
		String[] privilegedScopeUrls = { "https://api.salesloft.com/v2/activities/emails?per_page=1&page=1&scoped_fields[]=body",
		                                  "https://api.salesloft.com/v2/activities/emails?per_page=1&page=1&scoped_fields[]=subject" 
		                                };
		// Runs only when no privileged scope was found in the granted list. Each probe requests
		// one scoped field, and its scope is added unless the request is rejected for a missing
		// scope.
		for (int i = 0; i < privilegedScopeUrls.length; i++) 
		{
		    TokenRequester responseLogger = new TokenRequester();
		    
		    String requestUrl = privilegedScopeUrls[i];
		    HttpConnection httpClient = openConnection(connectionInfo, requestUrl);
		    httpClient.setErrorPath("/json/error");
		    HttpRequest httpRequest = new HttpRequest(httpClient);
		    httpRequest.setHandler(responseLogger);
		    try 
		    {
		        httpRequest.execute();
		    } 
		    catch (ConnectorException ex) 
		    {
		        // Only a 422 status whose message contains this missing-scope text marks the scope
		        // as not granted; success or any other error counts as access.
		        if (SettingsUtil.contains(SettingsUtil.getMessage(ex), "required scope access not included", true) && httpRequest.getStatusCode() == 422) 
		        {
		            hasPrivilegedScope = true;
		        }
		    } 
		    finally 
		    {
		        // Closed in finally so the request is closed whether the probe succeeds or throws.
		        httpRequest.close();
		    }
		    if (!hasPrivilegedScope) 
		    {
		        // The probe's index picks the scope: the body probe yields email_bodies and the
		        // subject probe yields email_contents.
		        if (i == 0) 
		        {
		        	privilegedScopes.add("email_bodies");
		        }
		        if (i == 1) 
		        {
		        	privilegedScopes.add("email_contents");
		        }
		    }
		    // Reset so that one probe's rejection does not carry into the next.
		    hasPrivilegedScope = false;
		}
		ConfigParser.setValue(extensionState, "privilegedscopestate", privilegedScopes);
		return privilegedScopes;
	}

	/**
	 * Adds one scoped_fields parameter per granted privileged scope, choosing "?" or "&" by
	 * whether the URL already has one. Example: "u" with both scopes becomes
	 * "u?scoped_fields[]=body&scoped_fields[]=subject". A null or empty scope list returns the URL
	 * unchanged.
	 */
	public static String appendScopedFields(ArrayList<String> privilegedScopes, String requestUrl) 
	{
		String separator;
		String scopedUrl = requestUrl;
		if (privilegedScopes == null || privilegedScopes.size() == 0) 
		{
		    return scopedUrl;
		}
		if (privilegedScopes.contains("email_bodies")) 
		{
		    separator = SettingsUtil.contains(scopedUrl, "?", true) ? "&" : "?";
		    scopedUrl = scopedUrl + separator + "scoped_fields[]=body";
		}
		if (privilegedScopes.contains("email_contents")) 
		{
		    separator = SettingsUtil.contains(scopedUrl, "?", true) ? "&" : "?";
		    scopedUrl = scopedUrl + separator + "scoped_fields[]=subject";
		}
		return scopedUrl;
	}
}
