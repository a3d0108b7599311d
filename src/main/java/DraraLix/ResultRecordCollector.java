package DraraLix;

import java.util.HashMap;
import java.util.Vector;

/**
 * Turns each response record into one result row holding status fields plus the mapped columns.
 */
public class ResultRecordCollector implements ConnectorPlugin
{
    private HashMap<String, String> columnMap = new HashMap<String, String>();
    private Vector<AttributeSet> rows = new Vector<AttributeSet>();

    public ResultRecordCollector ( HashMap<String, String> columnMap, Vector<AttributeSet> rows )
    {
        // Stores the caller's map and vector, not copies, so rows added here are visible to the
        // caller.
        this.columnMap = columnMap;
        this.rows = rows;
    }

    @Override
    public void handleResponse( MetadataStore response ) throws ConnectorException
    {
        AttributeSet record = response.e();

        // A missing id is reported as "-1".
        String recordId = OAuthUtil.j( record.a( "id" ),"-1" );
        String error = record.a( "error" );

        AttributeSet value = PropertyMapFactory.a();
        value.a( true );
        // Success is "true" only when the error field is empty.
        value.a( "Success", OAuthUtil.G( error ) + "" );

        if ( !OAuthUtil.G( error ) )
        {
            String errorMessage =
                    SalesloftHelper.formatErrors( error );
            value.a( "ErrorStatusCode", "402" );
            value.a( "ErrorMessage", errorMessage );
            value.a( "ErrorDescription", errorMessage );
        }

        value.a( "AffectedRows", "1" );
        value.a( "RecordId", recordId + "" );

        // Copies each source column into the row under its mapped output name.
        for ( String columnName : columnMap.keySet() )
        {
            String restName = columnMap.get( columnName );
            value.a( restName, record.a( columnName ) );
        }

        rows.add( value );
    }

}
