/*
 * Turns the Salesloft saved list views of the connected account into read-only VIEW tables in the
 * connector's metadata. process pages through the saved_list_views API, and each returned record
 * arrives at handleResponse. handleResponse keeps people, companies and recordings views, builds a
 * query string from their view parameter JSON through buildQuery and stores it as a SavedView
 * keyed by table name. Once every page is read, writeMetadata commits one metadata row per stored
 * view, pointing at the matching v2 endpoint with the query appended. The query builder shares
 * state through fields (filterQuery, objectType and the three default flags), so each view must be
 * built completely before the next begins.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SalesloftSavedViewConnector implements ConnectorPlugin, RecordListener
{
	/**
	 * Views collected during paging, keyed by the FILTER_<type>_<name> table name; the map is
	 * emptied after the rows are written.
	 */
	private HashMap<String, SavedView> views = new HashMap<String, SavedView>();

	private ConnectionInfo connectionInfo;
	private MetadataStore metadata;
	/**
	 * Page size sent as per_page on each listing request.
	 */
	private int pageSize = 100;
	/**
	 * Page to fetch next; starts at "1" and is replaced by the next-page value read from each
	 * response, so an empty value ends the paging loop.
	 */
	private String currentPage = "1";
	/**
	 * Object type of the view being handled, after companies and recordings are renamed;
	 * buildTableName reads it, so it must be set before the table name is built.
	 */
	private String objectType;
	private String ownerFilter;
	/**
	 * Query string of the view being built; buildQuery writes it and handleResponse copies it into
	 * the SavedView.
	 */
	private String filterQuery;
	/**
	 * Each flag is set while building one view when its parameters supply a sort, an owner choice
	 * or an include_archived value, and suppresses the matching default in applyDefaultParams.
	 */
	private boolean sortApplied = false;
	private boolean ownerFilterSet = false;
	private boolean archivedIncluded = false;
	private ConnectorContext context;

	@Override
	public void process(ConnectionInfo connInfo, QueryContext queryContext, ConnectorContext context) throws ConnectorException
	{
		// Does nothing unless OAuth is ready and the IncludeFiltersAsViews setting is true; true
		// is passed as the value to use when the setting is absent.
		if (!OAuthUtil.isReady(context.getMetadata()) || !ConnectorUtils.parseBoolean(connInfo.get("IncludeFiltersAsViews"), true))
			return;

		connectionInfo = connInfo;
		metadata = context.getMetadata();
		this.context = context;

		// Each call reads one page and sets currentPage to the next page value, so the loop runs
		// until a response gives no next page.
		while (!ConnectorUtils.isEmpty(currentPage))
			fetchAllPages();

		// Rows are written only after every page has been read, since views are gathered into the
		// map first.
		writeMetadata();
	}

	private void fetchAllPages() throws ConnectorException
	{
		// With the default page size the first request asks for per_page=100&page=1.
		String url = "https://api.salesloft.com/v2/saved_list_views?per_page=" + pageSize + "&page=" + currentPage;
		HttpConnection conn = ConfigParser.createConnection(connectionInfo);
		SalesloftHelper.applyAuthHeader(conn, connectionInfo);
		conn.setUrl(url);

		ArrayList<String> path = new ArrayList<String>();
		path.add("/json/data");

		// The reader is built with this object as its listener, so each record on the page is
		// delivered to handleResponse during execute, before the next page value is read back.
		PageResponse readTask = createPageReader();
		new RateLimitAwareClient(conn, readTask).execute();

		currentPage = readTask.getNextPage();
	}

	private JsonReader createPageReader() throws ConnectorException
	{
		JsonReader reader = (JsonReader) SalesloftHelper.createHandler(metadata, this);
		Hashtable<String, String> paths = new Hashtable<String, String>();
		// Maps next_page to the nextPage attribute and view_params to viewParameters, which
		// handleResponse reads from each record.
		paths.put("/json/metadata/paging/next_page", "nextPage");
		paths.put("/json/data/view_params", "viewParameters");
		reader.addMappings(paths);
		reader.setNextPagePath("/json/metadata/paging/next_page");
		reader.setKeepRecords(false);
		return reader;
	}

	@Override
	public void handleResponse(MetadataStore record) throws ConnectorException
	{
		// Each record is one saved view: its parameter JSON, its object type and its display name.
		String viewParams = record.getAttributes().getValue("viewParameters");
		objectType = record.getAttributes().getValue("view");

		String viewName = record.getAttributes().getValue("name");

		// Only people, companies and recordings views are turned into tables; any other type, or a
		// view with no parameters, is skipped.
		boolean unsupportedType = !ConnectorUtils.contains(new String[]{"people", "companies", "recordings"}, objectType, true);
		if (ConnectorUtils.isEmpty(viewParams) || unsupportedType)
			return;

		// Salesloft calls companies "accounts" in the API, so a companies view becomes a table
		// named like FILTER_accounts_<name> that points at the accounts endpoint; likewise a
		// recordings view becomes FILTER_calls_<name>, which reads the call data records.
		if (ConnectorUtils.equalsIgnoreCase(objectType, "companies"))
			objectType = "accounts";
		else if (ConnectorUtils.equalsIgnoreCase(objectType, "recordings"))
			objectType = "calls";

		// Fills filterQuery and resets the default flags; the SavedView below takes that field, so
		// the two steps must stay in this order.
		buildQuery(viewParams, objectType);

		// A view whose table name repeats an earlier one replaces it in the map.
		views.put(buildTableName(record.getAttributes().getValue("name")), new SavedView(objectType, viewName, filterQuery));
	}

	/**
	 * Builds the query string from the view's parameter JSON and stores it in filterQuery.
	 * ownerFilterSet, sortApplied and archivedIncluded are reset for each view, so one view's
	 * owner, sort or archived filter does not suppress the defaults of the views built after it.
	 */
	public String buildQuery(String params, String viewType) throws ConnectorException
	{
		sortApplied = false;
		ownerFilterSet = false;
		archivedIncluded = false;
		// getChildCount and getChildName read from the cursor's current path, so every branch that
		// moves into a child must set the path back to /json/ before the next turn of the loop.
		JsonCursor json = createCursor(params);
		StringBuilder filters = new StringBuilder();
		for (int i = 0; i < json.getChildCount(); i++)
		{
			String key = json.getChildName(i);
			// The path uses the name without a trailing [], while key keeps it for the filter
			// name, e.g. a child named status[] is read at /json/status but filtered as status[].
			String nodeName = stripBrackets(key);
			json.setPath("/json/" + nodeName);

			if (ConnectorUtils.contains(FilterConstants.IGNORED_KEYS, key))
			{
				json.setPath("/json/");
				continue;
			}

			if (ConnectorUtils.equalsIgnoreCase(key, "selectedOwnerOption"))
			{
				json.setPath("/json/selectedOwnerOption");
				String selectedOwner = json.getValue();
				json.setPath("/json/");

				// all_including_inactive adds no filter; marking the owner as set only keeps
				// applyDefaultParams from adding the current user's owner_id, so no owner
				// restriction is sent.
				if (ConnectorUtils.equalsIgnoreCase(selectedOwner, "all_including_inactive"))
				{
					ownerFilterSet = true;
					ownerFilter = mapParamName(ownerFilter);
					continue;
				}
				if (ConnectorUtils.equalsIgnoreCase(selectedOwner, "inactive"))
				{
					ownerFilterSet = true;
					filters.append("owner_is_active").append("=").append("false").append("&");
					continue;
				}
				if (ConnectorUtils.equalsIgnoreCase(selectedOwner, "all"))
				{
					ownerFilterSet = true;
					filters.append("owner_is_active").append("=").append("true").append("&");
					continue;
				}
				if (ConnectorUtils.equalsIgnoreCase(selectedOwner, "you"))
				{
					ownerFilterSet = true;
					// "you" becomes the current user's id from the loaded profile, giving
					// owner_id[]=<id>&.
					filters.append("owner_id[]").append("=").append(SalesloftUserProfile.load(connectionInfo, metadata).getUserId()).append("&");
					continue;
				}
			}

			// An array is a list of values, a string a single value
			if (json.getNodeType() == JsonNodeType.ARRAY)
			{
				filters.append(buildListFilter(json, key));
			}
			else if (json.getNodeType() == JsonNodeType.BOOLEAN)
			{
				// Boolean values become a bare flag such as key& only on calls views; on other
				// views they add nothing.
				if (ConnectorUtils.equalsIgnoreCase(viewType, "calls"))
					filters.append(key).append("&");
			}
			else if (json.getNodeType() == JsonNodeType.STRING)
			{
				String value = json.getValue();

				// Custom field values listed in IGNORED_VALUES are skipped; the rest drop one
				// trailing e from the key before it is normalized and converted.
				if (key.startsWith("custom_fields["))
				{
					if (ConnectorUtils.contains(FilterConstants.IGNORED_VALUES, value))
					{
						json.setPath("/json/");
						continue;
					}

					filters.append(convertParam(viewType, ConnectorUtils.normalize(stripTrailingE(key)), value));
				}
				else if (ConnectorUtils.equalsIgnoreCase(value, "custom_dates"))
				{
					// date_added is renamed while the cursor path still points at date_added, so
					// buildDateBetween still reads date_added_start and date_added_end but names
					// the filter created_at.
					if (ConnectorUtils.equalsIgnoreCase(key, "date_added"))
						key = "created_at";

					filters.append(buildDateBetween(json, key));
				}
				else
				{
					// Plain strings pass through encodeEmail before conversion, so the encoded
					// form is what gets sent.
					filters.append(convertParam(viewType, key, SalesloftHelper.encodeEmail(value)));
				}
			}

			// Restores the root path, which buildDateBetween moves to the _start and _end
			// siblings, before the next child name is read.
			json.setPath("/json/");
		}
		filterQuery = filters.toString();
		// Defaults are added after the loop because the flags are only final once every parameter
		// has been seen; the trailing & is trimmed last so it also covers what the defaults left.
		applyDefaultParams(viewType);
		trimTrailingAmpersand();

		return filterQuery;
	}

	private void trimTrailingAmpersand()
	{
		// Drops one trailing &, e.g. "cadence_id=5&" becomes "cadence_id=5"; the query still ends
		// in & whenever the sort default is not appended.
		if (ConnectorUtils.endsWith(filterQuery, "&", true))
			filterQuery = filterQuery.substring(0, filterQuery.length() - 1);
	}

	private void applyDefaultParams(String viewType) throws ConnectorException
	{
		// Account views get archived=false in front unless an include_archived parameter was
		// converted, e.g. an empty query becomes "archived=false&" before the owner and sort
		// defaults.
		if ((ConnectorUtils.equalsIgnoreCase(viewType, "accounts") || ConnectorUtils.equalsIgnoreCase(viewType, "companies")) && !archivedIncluded)
			filterQuery = "archived=false&" + filterQuery;

		// Calls views get no owner or sort defaults; any other view with no parameters ends as
		// owner_id[]=<current user id>&sort_by=created_at&sort_direction=desc.
		if (!ConnectorUtils.equalsIgnoreCase(viewType, "calls"))
		{
			if (!ownerFilterSet)
				filterQuery += "owner_id[]=" + SalesloftUserProfile.load(connectionInfo, metadata).getUserId() + "&";

			if (!sortApplied)
				filterQuery += "sort_by=created_at&sort_direction=desc";
		}
	}

	private String stripTrailingE(String key)
	{
		// Removes only one trailing e, e.g. "abce" gives "abc", and a key without one is returned
		// as it is.
		if (key.endsWith("e"))
			key = key.substring(0, key.length() - 1);
		return key;
	}

	private String buildDateBetween(JsonCursor json, String key)
	{
		// path is the cursor's current node, e.g. /json/date_added; the bounds are read from its
		// siblings with _start and _end appended.
		String path = json.getPath();
		String start;
		String end;

		// last_contacted reads its bounds from /json/custom_start and /json/custom_end instead.
		if (ConnectorUtils.equalsIgnoreCase(key, "last_contacted"))
			path = "/json/custom";

		json.setPath(path + "_start");
		start = json.getValue();

		json.setPath(path + "_end");
		end = json.getValue();

		// Start takes the first instant of its day and end the last, both with a fixed -04:00
		// offset, e.g.
		// created_at[gte]=<start>T00:00:00.000-04:00&created_at[lte]=<end>T23:59:59.999-04:00&.
		return gteOperator(key) + start + "T00:00:00.000-04:00&" + lteOperator(key) + end + "T23:59:59.999-04:00&";
	}

	private String gteOperator(String key)
	{
		return key + "[gte]=";
	}

	private String lteOperator(String key)
	{
		return key + "[lte]=";
	}

	/**
	 * These bound helpers return one key[op]=date part without a trailing &; callers add it.
	 */
	private String gteStartParam(String key, CalendarDate date)
	{
		return gteOperator(key) + date.format("yyyy-MM-dd'T'00:00:00.000-04:00", true);
	}

	private String lteStartParam(String key, CalendarDate date)
	{
		return lteOperator(key) + date.format("yyyy-MM-dd'T'00:00:00.000-04:00", true);
	}

	private String lteEndParam(String key, CalendarDate date)
	{
		return lteOperator(key) + date.format("yyyy-MM-dd'T'23:59:59.999-04:00", true);
	}

	private String stripBrackets(String key)
	{
		// Only a trailing "[]" goes: a name such as custom_fields[Region] keeps its brackets.
		return key.endsWith("[]") ? key.substring(0, key.length() - 2) : key;
	}

	private JsonCursor createCursor(String input)
	{
		// Builds a DOM so later setPath calls can move anywhere in the parsed view parameters; the
		// cursor is left at the root.
		JsonCursor json = new JsonCursor();
		json.setInput(input);
		json.config("StringProcessingOptions=3");
		json.config("FireEventsOnBrackets=True");
		json.setBuildDom(true);
		json.parse();
		json.setPath("/json/");
		return json;
	}

	private String convertParam(String viewType, String key, String value) throws ConnectorException
	{
		// Only flags archived as included; the parameter itself is still converted below through
		// the special-filter map.
		if (ConnectorUtils.equalsIgnoreCase(key, "include_archived"))
			archivedIncluded = true;

		// Sort becomes sort_by, company becomes account and, on people views, first_name becomes
		// name; the pair then reaches the generic branch, e.g. sort=company gives
		// sort_by=account&.
		if (ConnectorUtils.equalsIgnoreCase(key, "sort"))
		{
			key = mapParamName(key);
			if (ConnectorUtils.equalsIgnoreCase(value, "company"))
				value = "account";
			if (ConnectorUtils.equalsIgnoreCase(viewType, "people") && ConnectorUtils.equalsIgnoreCase(value, "first_name"))
				value = "name";
			sortApplied = true;
		}

		// filter_tag_ids[] becomes tag_id[] and also ends in the generic key=value branch.
		if (ConnectorUtils.equalsIgnoreCase(key, "filter_tag_ids[]"))
			key = mapParamName(key);

		// An owner value replaces the whole pair, so the owner key itself never appears in the
		// query, e.g. owner=42 gives owner_id[]=42&.
		if (ConnectorUtils.equalsIgnoreCase(key, "owner"))
		{
			ownerFilterSet = true;

			if (ConnectorUtils.equalsIgnoreCase(value, "you"))
				value = "owner_id[]=" + SalesloftUserProfile.load(connectionInfo, metadata).getUserId() + "&";
			else
				value = "owner_id[]=" + value + "&";
		}
		else if (ConnectorUtils.equalsIgnoreCase("last_contacted", key))
		{
			// Mapped pairs such as last_contacted:never_contacted give last_contacted=_is_null&;
			// other values except custom_dates are treated as relative date ranges.
			String mapping = mapSpecialFilter(key + ":" + value);
			if (!ConnectorUtils.isEmpty(mapping))
				return mapping + "&";

			if (!ConnectorUtils.equalsIgnoreCase(value, "custom_dates"))
				return buildDateFilter(key, value);
		}
		else if (ConnectorUtils.equalsIgnoreCase(key, "date_added") || ConnectorUtils.equalsIgnoreCase(key, "updated_at"))
			return buildDateFilter(key, value);
		else if (ConnectorUtils.contains(new String[]{"cadence", "stage", "cadence_stage"}, key))
		{
			// Cadence and stage keys take their id names, and a value of 0 becomes _is_null, e.g.
			// cadence=0 gives cadence_id=_is_null&.
			key = mapParamName(key);
			if (ConnectorUtils.equalsIgnoreCase(value, "0"))
				value = "_is_null";
			return key + "=" + value + "&";
		}
		else if (ConnectorUtils.contains(new String[]{"reverse", "include_archived", "owner_crm_id", "last_contacted"}, key))
		{
			// A pair that is not in the map is sent as key=value.
			return ConnectorUtils.coalesce(mapSpecialFilter(key + ":" + value), key + "=" + value) + "&";
		}
		else
		{
			// locales[] is turned into an _is_null filter, except on companies (accounts) views.
			if (!ConnectorUtils.equalsIgnoreCase(key, "locales[]") || ConnectorUtils.equalsIgnoreCase(viewType, "accounts") || ConnectorUtils.equalsIgnoreCase(viewType, "companies"))
				value = ConnectorUtils.equalsIgnoreCase(key, "import") ? "import_id=" + value + "&" : key + "=" + value + "&";
			else
				value = key + "=_is_null&";
		}
		// On the owner and generic branches value already holds the full pair with its &, e.g.
		// import=7 gives import_id=7& and, outside account views, locales[] gives
		// locales[]=_is_null&.
		return value;
	}

	private String mapSpecialFilter(String pair)
	{
		// The map is rebuilt on every call; a key:value pair not in it gives null, which callers
		// test or coalesce.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("owner_crm_id:_unmapped", "owner_crm_id[_unmapped]=true");
		map.put("owner_crm_id:_is_null", "owner_crm_id=_is_null");
		map.put("last_contacted:never_contacted", "last_contacted=_is_null");
		map.put("last_contacted:ever_contacted", "last_contacted=_is_not_null");
		map.put("include_archived:include_archived", "archived=null");
		map.put("include_archived:archived_only", "archived=true");
		map.put("reverse:true", "sort_direction=desc");
		map.put("reverse:false", "sort_direction=asc");

		return map.get(pair);
	}

	private String buildDateFilter(String field, String value)
	{
		String start = "";
		String end;
		// The reference date is changed in place by addDays, so each branch moves it from the
		// start of its range to the end; whether an httptestfile setting is present is passed to
		// getReferenceDate.
		CalendarDate today = SalesloftHelper.getReferenceDate(!ConnectorUtils.isEmpty(connectionInfo.get("httptestfile")));

		// updated_at keeps its name; other fields pass through mapParamName and keep their own
		// name when it has no mapping, e.g. date_added becomes created_at while last_contacted
		// stays.
		if (!ConnectorUtils.equalsIgnoreCase(field, "updated_at"))
			field = ConnectorUtils.coalesce(mapParamName(field), field);

		start = gteStartParam(field, today);

		if (ConnectorUtils.equalsIgnoreCase(value, "today"))
		{
			// the range is the current day
		}
		else if (ConnectorUtils.equalsIgnoreCase(value, "this_week"))
		{
			// The date moves back by its day-of-week number and then forward six days, e.g. a
			// day-of-week of 3 starts the range three days back and ends it three days ahead.
			int offset = today.getDayOfWeek();
			today.addDays(-offset);
			start = gteStartParam(field, today);
			today.addDays(6);
		}
		else if (ConnectorUtils.equalsIgnoreCase(value, "this_month"))
		{
			// On day 15 of a 30-day month the date moves back 14 days to day 1 for the start, then
			// forward 29 days to day 30 for the end.
			int day = today.getDaysInMonth();
			int offset = today.getDay();
			today.addDays(-offset + 1);
			start = gteStartParam(field, today);
			today.addDays(day - 1);
		}
		else if (ConnectorUtils.equalsIgnoreCase(value, "more_than_7_days"))
		{
			// The more_than values give only an upper bound at the start of the day that many days
			// back, e.g. field[lte]=<seven days back>T00:00:00.000-04:00&.
			today.addDays(-7);
			return lteStartParam(field, today) + "&";
		}
		else if (ConnectorUtils.equalsIgnoreCase(value, "more_than_14_days"))
		{
			today.addDays(-14);
			return lteStartParam(field, today) + "&";
		}
		else if (ConnectorUtils.equalsIgnoreCase(value, "more_than_30_days"))
		{
			today.addDays(-30);
			return lteStartParam(field, today) + "&";
		}

		// Any other value, including today, leaves a range from the start to the end of the
		// current day.
		end = lteEndParam(field, today);

		return start + "&" + end + "&";
	}

	private static String mapParamName(String key)
	{
		// Returns null for any key without a new name, so callers coalesce it with the key or test
		// the result.
		if (ConnectorUtils.equalsIgnoreCase("sort", key))
			return "sort_by";
		else if (ConnectorUtils.equalsIgnoreCase("company_id[]", key))
			return "account_id[]";
		else if (ConnectorUtils.equalsIgnoreCase("filter_tag_ids[]", key))
			return "tag_id[]";
		else if (ConnectorUtils.equalsIgnoreCase("date_added", key))
			return "created_at";
		else if (ConnectorUtils.equalsIgnoreCase("last_updated", key))
			return "updated_at";
		else if (ConnectorUtils.equalsIgnoreCase("cadence", key))
			return "cadence_id";
		else if (ConnectorUtils.equalsIgnoreCase("stage", key))
			return "account_stage_id";
		else if (ConnectorUtils.equalsIgnoreCase("cadence_stage", key))
			return "person_stage_id";
		else if (ConnectorUtils.equalsIgnoreCase("import", key))
			return "import_id";
		else
			return null;
	}

	private String buildListFilter(JsonCursor json, String key) throws ConnectorException
	{
		// e.g. company_id[] becomes account_id[] and cadence becomes cadence_id before the values
		// are listed.
		key = ConnectorUtils.coalesce(mapParamName(key), key);
		String filterParams = "";

		if (ConnectorUtils.equalsIgnoreCase("status[]", key))
			filterParams = buildStatusFilter(json);
		else if (ConnectorUtils.equalsIgnoreCase("locales[]", key))
		{
			for (int i = 0; i < json.getChildCount(); i++)
				filterParams += key + "=" + replaceSubstring(json.getChildText(i), "_", "/") + "&";
		}
		else
		{
			for (int i = 0; i < json.getChildCount(); i++)
			{
				// A key without [] gets it on the first value, so an array under cadence gives
				// cadence_id[]=5&cadence_id[]=7&.
				if (!ConnectorUtils.endsWith(key, "[]", true))
					key += "[]";
				filterParams += key + "=" + json.getChildText(i) + "&";
			}
		}
		return filterParams;
	}

	private String replaceSubstring(String original, String target, String replacement)
	{
		// Replaces only the first match, e.g. a_b_c gives a/b_c; text without the target comes
		// back unchanged.
		int targetPos = original.indexOf(target);
		if (targetPos < 0)
			return original;
		return original.substring(0, targetPos) + replacement + original.substring(targetPos + target.length());
	}

	private String buildStatusFilter(JsonCursor json) throws ConnectorException
	{
		String param = "";

		for (int i = 0; i < json.getChildCount(); i++)
		{
			String status = json.getChildText(i);
			// Each status becomes its own pair followed by &.
			param += mapStatusValue(status) + "&";
		}
		return param;
	}

	private String mapStatusValue(String status) throws ConnectorException
	{
		// Listed statuses map to fixed pairs, starred loads the user profile for its guid, and any
		// other status becomes status=true.
		if (ConnectorUtils.equalsIgnoreCase(status, "has_replied"))
			return "replied=true";
		else if (ConnectorUtils.equalsIgnoreCase(status, "do_not_call"))
			return "can_call=false";
		else if (ConnectorUtils.equalsIgnoreCase(status, "untouched"))
			return "new=true";
		else if (ConnectorUtils.equalsIgnoreCase(status, "phone_number"))
			return "phone_number=false";
		else if (ConnectorUtils.equalsIgnoreCase(status, "do_not_email"))
			return "can_email=false";
		else if (ConnectorUtils.equalsIgnoreCase(status, "do_not_message"))
			return "can_text=false";
		else if (ConnectorUtils.equalsIgnoreCase(status, "email_addresses"))
			return "email_addresses=_is_null";
		else if (ConnectorUtils.equalsIgnoreCase(status, "starred"))
			return "starred_by_guid=" + SalesloftUserProfile.load(connectionInfo, metadata).getUserGuid();
		else
			return status + "=true";
	}

	private void writeMetadata() throws ConnectorException
	{
		// Each view gets one row; every attribute is set again for that row before commitRow.
		for (String viewName : views.keySet())
		{
			SavedView view = views.get(viewName);
			// viewName on the SavedView holds the object type, which names both the endpoint and
			// the filtered table, except calls, which use call_data_records and CallDataRecords.
			String originalName = view.viewName;
			String endpoint = originalName;
			String table = originalName;

			if (ConnectorUtils.equalsIgnoreCase(originalName, "calls"))
			{
				endpoint = "call_data_records";
				table = "CallDataRecords";
			}

			metadata.setAttribute("CatalogName", connectionInfo.getCatalog());
			metadata.setAttribute("SchemaName", connectionInfo.getSchema());
			metadata.setAttribute("TableType", "VIEW");
			metadata.setAttribute("TableName", viewName);
			metadata.setAttribute("Description", describeView(view));

			// Object types listed in DYNAMIC_TABLE_VIEWS also get a URL from customFieldsUrl.
			if (ConnectorUtils.contains(FilterConstants.DYNAMIC_TABLE_VIEWS, originalName))
				metadata.setAttribute("other:dynamictableurl", SalesloftHelper.customFieldsUrl(originalName));

			metadata.setAttribute("other:filteredview", table);
			// The endpoint is the v2 base with the endpoint name and the view's stored query
			// appended after a question mark.
			metadata.setAttribute("other:endpoint", "https://api.salesloft.com/v2/" + endpoint + "?" + view.filterParams);
			metadata.setAttribute("other:issavedfilterview", "true");

			metadata.setAttribute("IsInsertable", "false");
			metadata.setAttribute("IsUpdateable", "false");
			metadata.setAttribute("IsDeletable", "false");
			metadata.setAttribute("IsStandardTable", "false");
			metadata.commitRow();
		}
		// The map is replaced once the rows are committed, so a later process call starts with no
		// views.
		views = new HashMap<String, SavedView>();
	}

	private String buildTableName(String viewName)
	{
		// Reads the objectType field, so it must run after the type has been renamed for the
		// current record.
		return "FILTER_" + objectType + "_" + viewName;
	}

	private String describeView(SavedView view)
	{
		// e.g. an accounts view named Hot gives "The view that contains data of the 'accounts'
		// table filtered by the 'Hot' saved filter."
		return "The view that contains data of the '" + view.viewName + "' table filtered by the '" + view.displayName + "' saved filter.";
	}

	/**
	 * One saved view ready to write: the object type (held in viewName), the saved view's own name
	 * and its query string.
	 */
	class SavedView
	{
		public SavedView(String viewName, String displayName, String filterParams)
		{
			this.viewName = viewName;
			this.displayName = displayName;
			this.filterParams = filterParams;
		}

		public String viewName;
		public String displayName;
		public String filterParams;
	}

}
