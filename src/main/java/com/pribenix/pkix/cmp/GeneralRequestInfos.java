/*
 * Holds an ordered list of name/value text entries, each stored as a NameValuePair of two UTF-8
 * strings. The list can start empty, from one pair, from an array of pairs, or from a Properties
 * table. Lookups scan the list from the front and compare names exactly, so when a name occurs
 * twice the first entry wins. The constants give an identifier resolved from the
 * CMPInformationTypes table and a few entry names.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnUTF8String;

import java.util.Enumeration;
import java.util.Properties;

public class GeneralRequestInfos extends CertRequestInfos
{
  public static final AsnObjectId GENERAL_REQUEST_INFOS_OID = 
    (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes", "General Request Info");
  
  public static final String  GENERAL_REQUEST_INFOS = "General Request Information";
  public static final String  USER_PASSWORD         = "User Password";
  public static final String  RETURN_URL            = "Return Certificate URL";
  public static final String  GENERATED_INTERNALLY  = "Generated Internally";
  
  
  public GeneralRequestInfos()
  {
    super();
  }

  public GeneralRequestInfos( NameValuePair value )
  {
    super( value );
  }

  public GeneralRequestInfos( Properties properties )
  {
    // The implicit super() has already run, so a null table simply leaves the list empty; keys
    // come in the table's enumeration order, not insertion order.
    if( properties != null )
    {
      for( Enumeration props = properties.keys(); props.hasMoreElements(); )
      {
        // A key that is not a String makes this cast throw ClassCastException.
        String key = (String) props.nextElement();
        addCertRequestInfo( key, properties.getProperty(key) );
      }
    }
  }
  
  public GeneralRequestInfos( NameValuePair[] values )
  {
    super( values );
  }

  /**
   * Always appends; an existing entry with the same name is kept, not replaced.
   */
  public void addCertRequestInfo( String id, String value )
  {
    addValue( new NameValuePair(
                                   new AsnUTF8String(id),
                                   new AsnUTF8String(value)));
  }
  
  public boolean contains( String name )
  {
    for( int i = 0; i < size(); i++ )
    {
      // The match is case-sensitive; a null name never matches.
      if( getCertRequestInfo(i).getName().getValue().equals( name ) )
        return true;
    }
    return false;
  }
  
  /**
   * Returns the value text of the first entry named name, or null when no entry matches.
   */
  public String getCertRequestInfoValue( String name )
  {
    for( int i = 0; i < size(); i++ )
    {
      if( getCertRequestInfo(i).getName().getValue().equals( name ) )
        return getCertRequestInfo(i).getValue().getValue();
    }
    return null;
  }
}
