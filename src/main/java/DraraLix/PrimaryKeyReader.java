/*
 * Builds a result set with one PRIMARY KEY constraint row for each table that has at least one key
 * column. The schemas are narrowed to schemaFilter when it is set. The tables are narrowed to
 * tableFilter when it is set; otherwise each schema's tables are listed from its metadata. Each
 * table's columns are then read, and a row is emitted if any column is marked as a key. When
 * listing tables or columns fails, the error is logged if a logger exists and that list is treated
 * as empty.
 */
package DraraLix;

import java.util.ArrayList;

final class PrimaryKeyReader extends MetadataQuery {
  public PrimaryKeyReader(SchemaList schemaList, ColumnInfo[] columns) throws Exception
  { 
      super(schemaList, columns);
  }
    
  @Override
  public ResultSet build() throws Exception
  {
      ArrayList<AttributeSet> rows = new ArrayList<AttributeSet>();
      
      boolean singleSchema = false;
      if(  !OAuthUtil.isNullOrEmpty( schemaFilter ) ) singleSchema = true;
      
      SchemaList schemas = new SchemaList();
      
      if(singleSchema)
      {
          // When the filtered schema is not found, schemas stays empty and the result has no rows.
          SchemaEntry se = allSchemas.find( schemaFilter );
          if( se != null )
              schemas.entries.add( se );
      }
      else
      {
          schemas = allSchemas;
      }

      boolean singleTable = false;
      if( !OAuthUtil.isNullOrEmpty( tableFilter ) ) singleTable = true;
      
      ArrayList<String> tableNames = new ArrayList<String>();
      
      for( SchemaEntry se : schemas.entries )
      {
          tableNames.clear();
          
          if( singleTable )
          {
              // The filtered table name is used as given for every chosen schema, without being
              // looked up in that schema's table list.
              tableNames.add( tableFilter );
          }
          else
          {
              TableInfo[] tis = new TableInfo[0];
              
              try{ tis = se.metadata.getTables( null, null, null ); }
              catch( Exception ex ){ if( logger != null ) logger.log( 0, logSource, OAuthUtil.formatException( ex ) ); }
              
              for( TableInfo ti : tis )
                  tableNames.add( ti.getTableName() );
          }
          
          for( String tableName : tableNames )
          {
              ColumnInfo[] columns = new ColumnInfo[0];
              
              try{ columns = se.metadata.getColumns( null, null, tableName ); }
              catch( Exception ex ){ if( logger != null ) logger.log( 0, logSource, OAuthUtil.formatException( ex ) ); }
              
              boolean primaryKey = false;
              
              for( ColumnInfo ci : columns )
              {
                  if( ci.isKey() )
                  {
                      primaryKey = true;
                      break;                      
                  }
              }
              
              if( primaryKey )
              {
                  AttributeSet row = PropertyMapFactory.create();
                  
                  row.set( "CONSTRAINT_SCHEMA", se.name );
                  // The constraint name is always the fixed text PRIMARY, whatever the key columns
                  // are.
                  row.set( "CONSTRAINT_NAME", "PRIMARY" );
                  row.set( "CONSTRAINT_TYPE", "PRIMARY KEY" );
                  row.set( "TABLE_SCHEMA", se.name );
                  row.set( "TABLE_NAME", tableName );
                  
                  rows.add( row );
              }
          }
      }

      // Here columns is the inherited field, not the per-table local variable from the loop.
      return new ResultSetImpl( queryInfo, rows, columns );
  }    


  }
