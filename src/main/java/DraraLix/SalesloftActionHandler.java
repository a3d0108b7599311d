package DraraLix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Executes Salesloft actions and maps their JSON responses.
 */
public class SalesloftActionHandler implements ConnectorPlugin, RecordListener {

	/**
	 * Connection info.
	 */
	private ConnectionInfo context;

	/**
	 * Data store for the metadata.
	 */
	private MetadataStore data;

	/**
	 * Action name.
	 */
	private String action;

	/**
	 * Indicates if impersonation is enabled.
	 */
	private boolean impersonating = false;

	/**
	 * Connector context.
	 */
	private ConnectorContext inputs;

	/**
	 * Field definitions for the aggregate fields.
	 */
	private final ArrayList<FieldDefinition> aggregateNodes = new ArrayList<FieldDefinition>();

	/**
	 * Get actions send a request with no body and their ID in the URL. All other actions post a
	 * JSON body built from the non-aggregate fields.
	 */
	@Override
	public void process(ConnectionInfo connection, QueryContext queryContext, ConnectorContext inputs)
			throws ConnectorException {

		context = connection;

		data = inputs.getMetadata();

		// Get the action name.
		action = SalesloftHelper.getTargetName(queryContext);

		this.inputs = inputs;

		// Determine if the action is a get action.
		boolean isGetAction = SettingsUtil.matches(action, "GetCallerIds")
				|| SettingsUtil.matches(action, "GetRecordingSettings");

		// Create URL for the endpoint and action.
		String url = "https://api.salesloft.com/v2/" + getEndpoint();

		// Append the ID parameter if the action is a get action.
		if (isGetAction)
			url = appendIdParameter(url, action);

		// Get the field definitions for the action.
		FieldDefinition[] fields = fetchNodes(connection, action);

		// Add aggregate nodes to the list.
		addAggregateNodes(fields);

		// Check if impersonation is enabled.
		impersonating = !SettingsUtil.isEmpty(connection.get("ImpersonatedUserId"));

		// Create HTTP connection.
		HttpConnection request = SalesloftHelper.openConnection(connection, url);

		// Create reader for the JSON response.
		ArrayList<String> path = new ArrayList<String>();

		// The reader treats both the document root and the data array as record paths.
		path.add("/json/");

		path.add("/json/data");

		JsonReader reader = (JsonReader) SalesloftHelper.buildListRequest(inputs.getMetadata(), path, this);

		// Set aggregates for the reader.
		Hashtable<String, String> aggregates = new Hashtable<String, String>();

		// Only fields whose other:isaggregate option is true register an aggregate path. Example:
		// with no XPath option and internal name "x", the path is "/json/data/x".
		for (FieldDefinition field : aggregateNodes) {
			String aggregateOption = field.getOption("other:isaggregate");

			if (SettingsUtil.toBoolean(aggregateOption, false)) {

				String nodepath = field.getOption("other:aggregateXPath");

				nodepath = SettingsUtil.valueOrDefault(nodepath, "/json/data");

				// Adding slash at the end of value, if not exist.
				nodepath += SettingsUtil.endsWith(nodepath, "/", true) ? "" : "/";

				String name = nodepath + field.getOption("other:internalname");

				aggregates.put(name, field.getOption("other:internalname"));

			}
		}

		reader.setAggregates(aggregates);

		// Set flatten property to false.
		reader.setFlatten(false);

		// Create RateLimitAwareClient instance.
		RateLimitAwareClient client = new RateLimitAwareClient(request, reader);

		// Set request body and submit request.
		if (!isGetAction) {
			client.setBody(buildJsonTemplate(fields));
			client.post();
		}
		else {
			client.get();
		}
	}

	/**
	 * Gets the endpoint for the target action.
	 * @return Endpoint for the current action.
	 */
	private String getEndpoint() {

		// An unknown action leaves the endpoint empty, so the request goes to the bare v2 base
		// URL.
		String endpoint = "";

		if (SettingsUtil.matches(action, "CreateActivity")) {
			// Set endpoint for CreateActivity action.
			endpoint = "activities";
		}
		else if (SettingsUtil.matches(action, "CreateExternalEmail")) {
			// Set endpoint for the CreateExternalEmail action.
			endpoint = "external_emails";
		}
		else if (SettingsUtil.matches(action, "CreateOngoingAction")) {
			// Set endpoint for the CreateOngoingAction action.
			endpoint = "ongoing_actions";
		}
		else if (SettingsUtil.matches(action, "CreateConversationCall")) {
			// Set endpoint for the CreateConversationCall action.
			endpoint = "conversations/calls";
		}
		else if (SettingsUtil.matches(action, "CadenceImport")) {
			// Set endpoint for the CadenceImport action.
			endpoint = "cadence_imports";
		}
		else if (SettingsUtil.matches(action, "CadenceExport")) {
			// Set endpoint for the CadenceExport action.
			endpoint = "cadence_exports";
		}
		else if (SettingsUtil.matches(action, "GetCallerIds")) {
			// Set endpoint for the GetCallerIds action.
			endpoint = "phone_numbers/caller_ids";
		}
		else if (SettingsUtil.matches(action, "GetRecordingSettings")) {
			// Set endpoint for the GetRecordingSettings action.
			endpoint = "phone_numbers/recording_settings";
		}
		
		return endpoint;
	}

	/**
	 * Appends the respective parameter for the get actions to the action's
	 * endpoint.
	 * 
	 * @param url
	 *            Endpoint for the get action.
	 * @param action
	 *            Name of the action for which the parameter needs to be
	 *            appended.
	 * @return Endpoint with the appended parameter.
	 * @throws ConnectorException
	 */
	private String appendIdParameter(String url, String action) throws ConnectorException {

		// The values are URL-encoded.
		if (SettingsUtil.matches(action, "GetCallerIds"))
			url += "?phone_number=" + SettingsUtil.encode(data.getInput("PhoneNumber"));

		if (SettingsUtil.matches(action, "GetRecordingSettings"))
			url += "/" + SettingsUtil.encode(data.getInput("id"));

		return url;
	}

	/**
	 * Adds aggregate nodes to the list.
	 * 
	 * @param children
	 *            Array of field definitions.
	 */
	private void addAggregateNodes(FieldDefinition[] children) {

		for (FieldDefinition field : children) {
			// Kind 3 marks the aggregate fields, which are filled from the response and never sent
			// in the request.
			if (field.getKind() == DatabaseMetaData.procedureColumnResult) {
				aggregateNodes.add(field);
			}
		}
	}

	/**
	 * Fetches the field definitions for the current action.
	 * 
	 * @param connection
	 *            Connection info for the current action.
	 * @param action
	 *            Target action for which the field definitions are to be
	 *            fetched.
	 * @return Field definitions for the target action.
	 * @throws ConnectorException
	 */
	private FieldDefinition[] fetchNodes(ConnectionInfo connection, String action) throws ConnectorException {

		// Any failure is rethrown as a ConnectorException.
		try {
			return connection.getProcedureFields("", "", action);
		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	/**
	 * Builds the JSON template for the action's request body.
	 * 
	 * @param children
	 *            Field definitions for which the JSON template needs to be
	 *            built.
	 * @return Built JSON template for the action's request body.
	 * @throws ConnectorException
	 */
	private String buildJsonTemplate(FieldDefinition[] children) throws ConnectorException {

		JsonBuilder builder = new JsonBuilder();

		for (FieldDefinition field : children) {

			if (field.getKind() != DatabaseMetaData.procedureColumnResult) {

				// Fetch internal name
				String parameter = field.getName();

				// Resolve attribute value for the user input field.
				String value = inputs.getMetadata().getInput(parameter);

				// Check for impersonated ID or GUID
				if (impersonating && field.getOption("other:impersonationFiled") != null && SettingsUtil
						.toBoolean(field.getOption("other:impersonationFiled"), false)) {
					// Fetch impersonated user profile.
					value = SalesloftUserProfile.load(context, inputs.getMetadata()).getUserId();

					// If impersonation type is GUID, fetched impersonated user
					// GUID.
					if (SettingsUtil.matches(field.getOption("other:impersonationType"),
							"guid")) {
						// The profile is loaded again here. This runs only for GUID-type
						// impersonation fields.
						value = SalesloftUserProfile.load(context, inputs.getMetadata()).getUserGuid();
					}
				}

				// An input left unset is left out of the body.
				if (value == null)
					continue;

				// Fetch individual field information.
				int dataType = field.getDataType();
				String nativeType = field.getSqlType();
				String jsonKey = field.getOption("other:internalname");
				String type = field.getOption("other:jsonnodetype");
				// The jsonnodetype option overrides the type derived from the SQL and data types.
				int jsonType = ConfigParser.typeByCode(dataType, DataFormat.JSON);

				// Resolve JSON node type.
				if (SettingsUtil.matches(type, "NODETYPE_OBJECT"))
					jsonType = JsonNodeType.OBJECT;
				else if (SettingsUtil.matches(type, "NODETYPE_ARRAY"))
					jsonType = JsonNodeType.ARRAY;
				else if (SettingsUtil.matches(type, "VALUETYPE_STRING"))
					jsonType = JsonNodeType.STRING;

				// Add entry to JSON template being built.
				builder.put("/json/" + jsonKey, value, jsonType);

			}
		}

		// Return JSON template.
		return builder.toString();
	}

	@Override
	public void handleResponse(MetadataStore result) throws ConnectorException {

		// Process current result store.
		AttributeSet attributes = result.getAttributes();

		// A result with no attributes is skipped without being committed.
		if (attributes.getNames().toArray().length == 0)
			return;

		// Get new attribute set for the data store.
		AttributeSet copy = data.newAttributes();

		// Set label for the new attribute set.
		copy.setLabel(attributes.getLabel());

		// Copy attributes.
		SettingsUtil.copyAttributes(attributes, copy, false);

		// The wildcard attribute is removed after the copy, so the copy keeps it and the committed row
		// does not.
		result.getAttributes().remove("*");

		// Set values to the aggregate nodes.
		for (FieldDefinition field : this.aggregateNodes) {

			String parameter = field.getName();

			// Looks the key up by internal name, or falls back to the field name.
			String key = SettingsUtil.valueOrDefault(field.getOption("other:internalname"),
					parameter);

			result.setAttribute(parameter, copy.getValue(key));

		}
		
		// Commit current result store.
		result.commitRow();
	}
}
