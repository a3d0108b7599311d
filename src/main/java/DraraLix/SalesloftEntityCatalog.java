/*
 * Builds an in-memory catalog of SalesLoft entities, each tagged as TABLE or VIEW and described by
 * string properties such as an endpoint path, a description and insert, update and delete flags.
 * getTables is the entry point. When it finds the shared map empty, it asks addEntityDefinitions
 * to append flat String arrays to a list, then turns each array into a property map stored under
 * its title. After that first build, every call returns the same map object, so all callers share
 * one catalog. addEntityDefinitions only fills the list it is given and changes nothing else.
 */
package DraraLix;
import java.util.Hashtable;
import java.util.List;

/**
 * Every member is static, so one catalog exists for the whole class and is shared by all callers;
 * no instance state is involved.
 */
public class SalesloftEntityCatalog {

	/**
	 * Starts empty, and getTables treats that emptiness as the sign that the catalog still has to
	 * be built. Hashtable rejects null keys and null values, so every stored title and property
	 * value must be non-null.
	 */
	private static Hashtable<String, Hashtable<String, String>> tables = new Hashtable<>();

	/**
	 * The entities by title, each as its key/value pairs plus "type" (TABLE or VIEW); filled from
	 * addEntityDefinitions on first use.
	 */
	public static synchronized Hashtable<String, Hashtable<String, String>> getTables() {
		// The emptiness test and the build both run under the class lock of this synchronized
		// method, so two threads arriving together cannot both fill the map. The test checks
		// emptiness rather than a flag, so if a caller clears the returned map, the next call
		// rebuilds it from the definitions.
		if (tables.isEmpty()) {
			// The definitions are gathered into a temporary list first, so the loop below works
			// through a fixed sequence; the list is dropped when the method returns.
			List<String[]> definitions = new java.util.ArrayList<>();
			addEntityDefinitions(definitions);
			// Each array holds the type at index 0, followed by alternating key and value strings;
			// the parsing depends only on these positions and not on any marker inside the array.
			for (String[] definition : definitions) {
				Hashtable<String, String> entry = new Hashtable<>();
				// The type is stored before the pairs are read, so an array that also carried its
				// own "type" pair would replace the TABLE or VIEW value with that pair's value.
				entry.put("type", definition[0]);
				// Starts at index 1 and steps by two while a whole pair remains. For the
				// 19-element Accounts array, i runs 1, 3, ..., 17 and reads up to index 18; then i
				// = 19 fails the test because 20 < 19 is false. That gives nine properties plus
				// the type. In an array of even length the last element is never read, and a key
				// repeated within one array keeps its later value. Keys are matched exactly, so
				// spellings that differ only in case become separate keys.
				for (int i = 1; i + 1 < definition.length; i += 2) entry.put(definition[i], definition[i + 1]);
				// The title value becomes the outer key. If an array had no "title" pair, get
				// would return null and Hashtable.put would throw NullPointerException. If two
				// arrays shared a title, only the later one would remain.
				tables.put(entry.get("title"), entry);
			}
		}
		// Returns the live shared map, not a copy, so any change a caller makes is seen by every
		// later caller. Hashtable iteration does not follow the order in which the definitions
		// were added.
		return tables;
	}
	
	/**
	 * Appends one array per entity to the caller's list and touches no other state. The order of
	 * the additions affects the result only in deciding which of two arrays with the same title
	 * would survive. Every value is a string, so the flags are stored as the text "true" or
	 * "false", not as booleans.
	 */
	private static void addEntityDefinitions(List<String[]> schemaDefinitions) {

		// This array has no "other:endpoint" pair, so looking up that key on the Accounts entry
		// returns null; it carries "other:isinternal" and "other:isupsertable" instead. Its count
		// flag is stored under "other:countsupported" with a lowercase s, and only an exact-case
		// lookup finds it.
		schemaDefinitions.add(new String[] { "TABLE", "title", "Accounts",
				"other:isinternal", "true",
				"description", "Create, update, and query the available accounts in SalesLoft.",
				"other:isupsertable", "true",
				"other:countsupported", "true",
				"other:supportlimit", "true",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// Seventeen elements: the type plus eight key/value pairs, so the entry ends up with nine
		// keys. The VIEW tag and the three write flags are separate values, and nothing in
		// getTables ties one to the other.
		schemaDefinitions.add(new String[] { "VIEW", "title", "AccountStages",
				"other:endpoint", "account_stages",
				"description", "Returns multiple account stage records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false" });
		
		// Has the same eight-pair shape as AccountStages and differs only in title, endpoint and
		// description.
		schemaDefinitions.add(new String[] { "VIEW", "title", "AccountTiers",
				"other:endpoint", "account_tiers",
				"description", "Returns multiple account tier records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false" });
		
		// Its endpoint string is identical to the one in the CallsInstructions array. Both entries
		// are kept because the outer map is keyed by title, not by endpoint.
		schemaDefinitions.add(new String[] { "VIEW", "title", "ActionDetails",
				"other:endpoint", "action_details/call_instructions",
				"description", "Returns multiple call instruction records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false" });
		
		// Pairs may come in any order within an array. Here "description" follows the count and
		// limit flags, which makes no difference because each pair is stored under its own key.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Actions",
				"other:endpoint", "actions",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple action records. The records can be filtered, paged, and sorted according to the respective parameters. Only actions that are currently 'in_progess' will be returned by this endpoint. If the requester is not an admin, this endpoint will only return actions belonging to the requester. If the request is an admin, this endpoint will return actions for the entire team. Additionally, an admin may use the user_guid parameter to request actions that belong to specific users on the team.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Another eight-pair VIEW with all three write flags set to "false"; count and limit are
		// both present.
		schemaDefinitions.add(new String[] { "VIEW", "title", "ActivityHistories",
				"other:endpoint", "activity_histories",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches all of the customer's past activities for your application. Returns all the Activities that are found on the Salesloft Activity Feed.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Only six pairs, so 13 elements and seven keys once the type is added. It has no count or
		// limit keys, so those lookups return null for this entry, which is not the same as the
		// string "false".
		schemaDefinitions.add(new String[] { "VIEW", "title", "AuditReports",
				"other:endpoint", "audit_reports",
				"description", "Returns all audit reports requested by users in the tenant.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Has the same six-pair shape as AuditReports, so its count and limit lookups also return
		// null.
		schemaDefinitions.add(new String[] { "VIEW", "title", "BulkJobs",
				"other:endpoint", "bulk_jobs",
				"description", "Returns multiple bulk job records.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE with insert and delete set to "true" but update set to "false". Each operation
		// has its own flag, so the TABLE tag does not mean all three are enabled.
		schemaDefinitions.add(new String[] { "TABLE", "title", "CadenceMemberships",
				"other:endpoint", "cadence_memberships",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple cadence membership records. The records can be filtered, paged, and sorted according to the respective parameters. A cadence membership is the association between a person and their current and historical time on a cadence. Cadence membership records are mutable and change over time. If a person is added to a cadence and re-added to the same cadence in the future, there is a single membership record.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "true"});
		
		// Has the common eight-pair VIEW shape: endpoint, description, count and limit flags, and
		// three "false" write flags.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Cadences",
				"other:endpoint", "cadences",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple cadence records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// The endpoint contains a literal "{id}" segment, which the catalog stores unchanged
		// without any substitution. It also sets "other:haspagination" to "false", a key that most
		// arrays leave out.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CadenceStats",
				"other:endpoint", "cadence_stats/{id}",
				"description", "Fetches stats for a cadence, by ID only.",
				"other:haspagination", "false",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// The largest array here: 25 elements, giving twelve pairs and thirteen keys with the
		// type. It pairs an absolute upsert URL with a relative "other:upserttype" path.
		// "other:isideletable" is stored as a key of its own, separate from "other:isDeletable",
		// and both read "false".
		schemaDefinitions.add(new String[] { "TABLE", "title", "CalendarEvents",
				"other:endpoint", "calendar/events",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns all calendar events, paginated and filtered by the date.",
				"other:isideletable", "false",
				"other:isupsertable", "true",
				"other:upserturl", "https://api.salesloft.com/v2/calendar/events/upsert",
				"other:upserttype", "calendar/events/upsert",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the common eight-pair VIEW shape; the double space inside the description is stored
		// exactly as written.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CallDataRecords",
				"other:endpoint", "call_data_records",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple  call data records. The records can be filtered, paged, and sorted according to the respective parameters. Call data records are records of all inbound and outbound calls through SalesLoft. A call data record may be associated with a call, but does not have to be.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Same VIEW shape as CallDataRecords, with its own endpoint and description.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CallDispositions",
				"other:endpoint", "call_dispositions",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple  call disposition records. The records can be sorted according to the respective parameters. Call dispositions must be configured in application. This will change in the future, but please contact us if you have a pressing use case.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE where only insert is "true"; update and delete are "false". Its endpoint is
		// nested under "activities/", and the slash is simply part of the stored string.
		schemaDefinitions.add(new String[] { "TABLE", "title", "Calls",
				"other:endpoint", "activities/calls",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple call records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Same eight-pair VIEW shape as CallDispositions.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CallSentiments",
				"other:endpoint", "call_sentiments",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple call sentiment records. The records can be sorted according to the respective parameters. Call sentiments must be configured in application. This will change in the future, but please contact us if you have a pressing use case.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Sets "other:haspagination" to "true" explicitly, so a lookup returns "true" here and
		// null for arrays that omit the key. It shares its endpoint with ActionDetails.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CallsInstructions",
				"other:endpoint", "action_details/call_instructions",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple call instruction records.",
				"other:haspagination", "true",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the common eight-pair VIEW shape with read-only flags.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Conversations",
				"other:endpoint", "conversations",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple conversations.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Endpoints are not derived from titles. This title starts with CRM, but the stored
		// endpoint is "account_team_member_roles", exactly as written.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMAccountTeamMemberRoles",
				"other:endpoint", "account_team_member_roles",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple CRM Account Team Member Role records.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Eight-pair VIEW; here the endpoint does carry the "crm_" prefix.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMAccountTeamMembers",
				"other:endpoint", "crm_account_team_members",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple CRM Account Team Member records.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has no count or limit pairs, so the entry has seven keys in all: six pairs plus the
		// type.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMAccountTeamMemberWithRoles",
				"other:endpoint", "crm_team_members_with_roles",
				"description", "Returns CRM Account Team Member records with their associated roles.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the common eight-pair VIEW shape with read-only flags.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMActivities",
				"other:endpoint", "crm_activities",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple crm activity records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Same shape as CRMActivities, with a different endpoint.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMActivityFields",
				"other:endpoint", "crm_activity_fields",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple crm activity field records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Eight-pair VIEW with read-only flags.
		schemaDefinitions.add(new String[] { "VIEW", "title", "CRMUsers",
				"other:endpoint", "crm_users",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple crm user records.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE with insert and delete set to "true" and update set to "false", the same mix as
		// CadenceMemberships.
		schemaDefinitions.add(new String[] { "TABLE", "title", "CustomFields",
				"other:endpoint", "custom_fields",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple custom field records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "true"});	
		
		// Its endpoint is nested under "activities/" like Calls, but this entry is a VIEW with
		// every write flag set to "false".
		schemaDefinitions.add(new String[] { "VIEW", "title", "Emails",
				"other:endpoint", "activities/emails",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple email records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "EmailTemplateAttachments",
				"other:endpoint", "email_template_attachments",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple email template attachment records. The records can be filtered and paged according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE with insert and update set to "true" and delete set to "false", a mix that no
		// earlier array uses.
		schemaDefinitions.add(new String[] { "TABLE", "title", "EmailTemplates",
				"other:endpoint", "email_templates",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple email template records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "false"});	
		
		// A TABLE allowing insert and delete but not update; the endpoint is the nested path
		// "external/configurations".
		schemaDefinitions.add(new String[] { "TABLE", "title", "ExternalIdConfigurations",
				"other:endpoint", "external/configurations",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Creates, deletes and lists all configurations for a team.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "true"});	
		
		// Same flags as ExternalIdConfigurations, under a sibling endpoint.
		schemaDefinitions.add(new String[] { "TABLE", "title", "ExternalIdMappings",
				"other:endpoint", "external/mappings",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Creates, deletes and lists all mappings for a team.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "true"});	
		
		// Sets "other:haspagination" to "false" and has no count or limit pairs, while all three
		// write flags are "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "Groups",
				"other:endpoint", "groups",
				"other:haspagination", "false",
				"description", "Returns multiple group records. The records can be filtered, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// A TABLE with every write flag set to "true" and count and limit present, so the entry
		// has nine keys.
		schemaDefinitions.add(new String[] { "TABLE", "title", "Imports",
				"other:endpoint", "imports",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Create, update, and query the available Imports in SalesLoft.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// A TABLE where only update is "true"; insert and delete are "false".
		schemaDefinitions.add(new String[] { "TABLE", "title", "Meetings",
				"other:endpoint", "meetings",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple meeting records. The records can be filtered, paged, and sorted according to the respective parameters. Meetings resource is responsible for events created via the Salesloft platform using calendaring features. These events can relate to cadences, people, and accounts.",
				"other:isInsertable", "false",
				"other:isUpdateable", "true",
				"other:isDeletable", "false"});	
		
		// Has the same update-only flags as Meetings. Its endpoint is the three-segment path
		// "meetings/settings/searches".
		schemaDefinitions.add(new String[] { "TABLE", "title", "MeetingSettings",
				"other:endpoint", "meetings/settings/searches",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple meeting setting records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "true",
				"other:isDeletable", "false"});	
		
		// Sets "other:haspagination" to "false" and has no count or limit keys.
		schemaDefinitions.add(new String[] { "VIEW", "title", "MIMEEmailPayloads",
				"other:endpoint", "mime_email_payloads",
				"other:haspagination", "false",
				"description", "Returns the MIME content for email.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE with all three write flags set to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "Notes",
				"other:endpoint", "notes",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple note records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// Has the common eight-pair VIEW shape with read-only flags.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Opportunities",
				"other:endpoint", "opportunities",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Lists multiple Opportunity records. Returns Opportunity records synced from the CRM and created via API. The records can be filtered, paged, and sorted using the parameters below and external ID parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE allowing insert and delete but not update.
		schemaDefinitions.add(new String[] { "TABLE", "title", "OpportunityPeople",
				"other:endpoint", "opportunity_people",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Creates, deletes and lists associations between Salesloft people and opportunities that have been created by Salesloft or created via API.",
				"other:isInsertable", "true",
				"other:isUpdateable", "false",
				"other:isDeletable", "true"});	
		
		// A TABLE with all three write flags set to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "OpportunityStages",
				"other:endpoint", "opportunity_stages",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Creates, Updates, deletes and lists Opportunity Stages synced from the CRM and created via API.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// A TABLE where only update is "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "PendingEmails",
				"other:endpoint", "pending_emails",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches a list of emails ready to be sent by an external email service.",
				"other:isInsertable", "false",
				"other:isUpdateable", "true",
				"other:isDeletable", "false"});	
		
		// Like Accounts, this array has no "other:endpoint" pair and is marked "other:isinternal"
		// and "other:isupsertable". Unlike Accounts, its count key is spelled
		// "other:countSupported".
		schemaDefinitions.add(new String[] { "TABLE", "title", "People",
				"other:isinternal", "true",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Create, update, and query the available people in SalesLoft.",
				"other:isupsertable", "true",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// A TABLE with all three write flags set to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "PersonStages",
				"other:endpoint", "person_stages",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple person stage records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "PhoneNumberAssignments",
				"other:endpoint", "phone_number_assignments",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple phone number assignment records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has no count or limit pairs. Its endpoint begins with the full endpoint of
		// SignalRegistrations, but the two stay separate entries because they are keyed by title.
		schemaDefinitions.add(new String[] { "TABLE", "title", "PlayRegistrations",
				"other:endpoint", "integrations/signals/registrations/plays",
				"description", "Creates, Updates, deletes and lists all Play Registrations created by owner of associated integration.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// Sets "other:haspagination" to "false"; there are no count or limit keys.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Profiles",
				"other:endpoint", "profiles",
				"description", "Authenticated user's integrations authorization data.",
				"other:haspagination", "false",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has neither count, limit nor haspagination keys, so all three lookups return null for
		// this entry.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Requests",
				"other:endpoint", "data_control/requests",
				"description", "Query Requests by some given filters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// The title is Roles, but the stored endpoint is "custom_roles"; both are kept exactly as
		// written.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Roles",
				"other:endpoint", "custom_roles",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple custom role records. The records can be filtered, and sorted according to the respective parameters. A custom role is any role that is not Admin or User.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// A TABLE with all three write flags set to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "SavedListViews",
				"other:endpoint", "saved_list_views",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Create, update, and query the available saved list views in SalesLoft.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// A TABLE with all three write flags set to "true" and count and limit present.
		schemaDefinitions.add(new String[] { "TABLE", "title", "SignalRegistrations",
				"other:endpoint", "integrations/signals/registrations",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Create, update, and query all the Signal Registrations for all Integrations.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});	
		
		// Has the common eight-pair VIEW shape; the double space in the description is kept.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Steps",
				"other:endpoint", "steps",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns  multiple step records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Successes",
				"other:endpoint", "successes",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple success records. The records can be filtered, paged, and sorted according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Tags",
				"other:endpoint", "tags",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches a list of the tags used for a team. The records can be filtered, paged, and sorted according to the respective parameters. Tags can be applied to multiple resource types.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// A TABLE with all three write flags set to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "Tasks",
				"other:endpoint", "tasks",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Create, update, and query the available task records in SalesLoft.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// The endpoint "tasks/counts" sits under the Tasks endpoint, but this is a separate VIEW
		// entry with "other:haspagination" set to "false".
		schemaDefinitions.add(new String[] { "VIEW", "title", "TasksStatistics",
				"other:endpoint", "tasks/counts",
				"description", "Fetches task counts data grouped by the task type.",
				"other:haspagination", "false",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Sets "other:haspagination" to "false" and has no count or limit keys.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Team",
				"other:endpoint", "team",
				"other:haspagination", "false",
				"description", "Returns the team of the authenticated user.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "TeamTemplateAttachments",
				"other:endpoint", "team_template_attachments",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns multiple team template attachment records. The records can be filtered and paged according to the respective parameters.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the same shape as TeamTemplateAttachments, with a longer description.
		schemaDefinitions.add(new String[] { "VIEW", "title", "TeamTemplates",
				"other:endpoint", "team_templates",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Fetches multiple team template records, which can be filtered, paged, and sorted according to specified parameters. Team templates are available across the entire team, allowing admins to create content, manage version control, and track performance. All metrics apply to the entire team. Individual template metrics can be accessed through the email_templates API endpoint.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});	
		
		// Has the common eight-pair VIEW shape.
		schemaDefinitions.add(new String[] { "VIEW", "title", "Transcriptions",
				"other:endpoint", "transcriptions",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "List Conversation Transcriptions.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// The "{id}" placeholder sits in the middle of the endpoint path and is stored unchanged;
		// "other:haspagination" is "false".
		schemaDefinitions.add(new String[] { "VIEW", "title", "TranscriptionsArtifact",
				"other:endpoint", "transcriptions/{id}/artifact",
				"description", "Fetches a Conversation Transcription Artifact.",
				"other:haspagination", "false",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Also holds a literal "{id}" in its endpoint, but has no haspagination key, so that
		// lookup returns null here.
		schemaDefinitions.add(new String[] { "VIEW", "title", "TranscriptionsSentences",
				"other:endpoint", "transcriptions/{id}/sentences",
				"description", "Fetches a Conversation Transcription's sentence data.",
				"other:isInsertable", "false",
				"other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// A TABLE where only update is "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "Users",
				"other:endpoint", "users",
				"other:countSupported", "true",
				"other:supportlimit", "true",
				"description", "Returns Non Admin: Lists only your user, or all on team depending on group visibility policy Team Admin: Lists users associated with your team.",
				"other:isInsertable", "false",
				"other:isUpdateable", "true",
				"other:isDeletable", "false"});
		
		// The last array added. It sets "other:haspagination" to "false", has no count or limit
		// keys, and sets all three write flags to "true".
		schemaDefinitions.add(new String[] { "TABLE", "title", "WebhookSubscriptions",
				"other:endpoint", "webhook_subscriptions",
				"other:haspagination", "false",
				"description", "Fetches all of the customer webhook subscriptions for your application.",
				"other:isInsertable", "true",
				"other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
	}
}
