package DraraLix;

import java.util.HashMap;
import java.util.Vector;

/**
 * Turns each response into a result row and appends it to the caller's rows vector, so results
 * build up across responses.
 */
public class ResultRecordCollector implements ConnectorPlugin
{
    private HashMap<String, String> columnMap = new HashMap<String, String>();
    private Vector<AttributeSet> rows = new Vector<AttributeSet>();

    public ResultRecordCollector ( HashMap<String, String> columnMap, Vector<AttributeSet> rows )
    {
        this.columnMap = columnMap;
        this.rows = rows;
    }

    @Override
    public void handleResponse( MetadataStore response ) throws ConnectorException
    {
        AttributeSet record = response.getAttributes();

        // A response without an id is reported with RecordId "-1".
        String recordId = OAuthUtil.valueOrDefault( record.getValue( "id" ),"-1" );
        String error = record.getValue( "error" );

        AttributeSet row = PropertyMapFactory.create();
        row.setIgnoreCase( true );
        // Success holds the string "true" when error is null or empty, otherwise "false".
        row.set( "Success", OAuthUtil.isNullOrEmpty( error ) + "" );

        if ( !OAuthUtil.isNullOrEmpty( error ) )
        {
            String errorMessage =
                    SalesloftHelper.formatErrors( error );
            // Error rows always carry status "402", with the formatted error as both message and
            // description.
            row.set( "ErrorStatusCode", "402" );
            row.set( "ErrorMessage", errorMessage );
            row.set( "ErrorDescription", errorMessage );
        }

        row.set( "AffectedRows", "1" );
        row.set( "RecordId", recordId + "" );

        // columnMap keys name response columns, and its values name the row keys the columns are
        // copied under.
        for ( String columnName : columnMap.keySet() )
        {
            String restName = columnMap.get( columnName );
            row.set( restName, record.getValue( columnName ) );
        }

        rows.add( row );
    }

}
