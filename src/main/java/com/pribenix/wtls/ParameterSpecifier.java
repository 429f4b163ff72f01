package com.pribenix.wtls;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A one-byte parameter index, followed by an explicit ParameterSet only when the index is 255.
 * Other indexes are resolved through the OID table.
 */
public class ParameterSpecifier
{
  private int paramIndex;
  private ParameterSet paramSet;

  private static final String MAP_LOCATION = "pribenix.assignedNumberToOidMap";
  private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/assignedNumberToOid.map";

  // Maps parameter indexes to OIDs.
  static private Properties tableMap = new Properties();

  static {
        // The system property can redirect the table to another resource, and the default stays
        // when the property cannot be read. A missing or unreadable table is only logged, leaving
        // the table empty so every OID lookup returns null. Catching Throwable keeps class
        // initialization from failing.
        String mapLocation = DEF_MAP_LOC;

        try {
          mapLocation = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        } catch (SecurityException se) {
          // nop, already initialized with default value
        }

        try {
          InputStream tableRad = ApplicationUtils.getResource(mapLocation);

          if (tableRad == null)
            StaticLog.write(WTLSLogFacility.getFacility(),2,
               "WTLS_OidMapNotFound", new Object[] {mapLocation} );
          else {
            tableMap.load(tableRad);
            tableRad.close();
          }
        } catch (Throwable t) {
          StaticLog.write(WTLSLogFacility.getFacility(),2,
            "WTLS_ErrorReadingOidMap", new Object[] {mapLocation} );
          StaticLog.write(WTLSLogFacility.getFacility(),2, t);
        }
  }




  private static final String nl = StringUtils.NL;


  /**
    Constructor.
  */
  public ParameterSpecifier()
  {
    paramIndex = 0;
    paramSet   = null;
  }


  /**
    Constructor.
  */
  public ParameterSpecifier(int paramIndex)
  {
    // For index 255 use the two-argument constructor instead, since decode expects a ParameterSet
    // after that index.
    this.paramIndex = paramIndex;
    this.paramSet   = null;
  }


  /**
    Constructor.
  */
  public ParameterSpecifier(int paramIndex, ParameterSet paramSet)
  {
    this.paramIndex = paramIndex;
    this.paramSet   = paramSet;
  }


  /**
    Constructor. Create a new ParameterSpecifier from stream.

    @throws IOException
  */
  public ParameterSpecifier(int publicKeyType, InputStream stream)
    throws IOException, EOFException
  {
    decode(publicKeyType, stream);
  }


  /**
    Decode this ParameterSpecifier from stream.

    @throws IOException
  */
  public long decode(int publicKeyType, InputStream stream)
    throws IOException
  {
    TLSInputStream tlsIn = ((stream instanceof TLSInputStream) ? ((TLSInputStream)stream) : (new TLSInputStream(stream)));
    long length = 0;
    // Parameter Index.
    paramIndex = tlsIn.readUInt8();
    length += 1;

    // Index 255 means the parameter set is carried inline; any other value refers to a predefined
    // set.
    if (paramIndex == 255) {
      paramSet = new ParameterSet();
      length += paramSet.decode(publicKeyType, tlsIn);
    }
    else {
      paramSet = null;
    }

    return length;
  }


  /**
    Encode this ParameterSpecifier into stream.

    @throws IOException
  */
  public long encode(OutputStream stream)
    throws IOException
  {
    TLSOutputStream tlsOut = ((stream instanceof TLSOutputStream) ? ((TLSOutputStream)stream) : (new TLSOutputStream(stream)));
    long length = 0;
    // Parameter Index.
    tlsOut.writeUInt8(paramIndex);
    length += 1;

    // The set is written whenever present, whatever the index, so it must be non-null exactly when
    // the index is 255 for the output to decode again.
    if (paramSet != null) {
      length += paramSet.encode(tlsOut);
    }

    return length;
  }

  /**
      Returns the OID that corresponds to this Param Index.
      @return The String ASN.1 OID that corresponds to this Param Index.
      <code>null</code> if there is no appropriate value.
  */

  public String getOid() {
    return (getOidFromParamIndex(paramIndex));
  }


  /**
      Returns the OID that corresponds to this Param Index.
      @param index Index for which to find corresponding OID.
      @return The String ASN.1 OID that corresponds to this Param Index.
      <code>null</code> if there is no appropriate value.
   */

  public static String getOidFromParamIndex(int index)
  {
    // Keys are decimal strings, so index 7 looks up "7".
    return (tableMap.getProperty(String.valueOf(index),null));
  }




  /**
    Get the parameter index.

    @return The parameter index.
  */
  public int getParameterIndex()
  {
    return paramIndex;
  }


  /**
    Get the parameter set.

    @return The parameter set.
  */
  public ParameterSet getParameterSet()
  {
    return paramSet;
  }


  /**
    Format the Parameter Specifier as a String.

    @param indentLevel - Level of indentation for presentation.
    @return ParameterSpecifier formatted as a String.
  */
  public String toString(int indentLevel)
  {
    String indentStr = Indent.indent(indentLevel);
    String indentStr2 = Indent.indent(indentLevel+2);
    StringBuffer buf = new StringBuffer();

    buf.append(indentStr).append("struct (ParameterSpecifier) {").append(nl);
    buf.append(indentStr2).append("ParameterIndex parameter_index (").append(paramIndex).append(")").append(nl);
    buf.append(indentStr2).append("case (").append(paramIndex).append(") {").append(nl);

    if (paramSet != null) {
      buf.append(paramSet.toString(indentLevel+4));
    }

    buf.append(indentStr2).append("}").append(nl);
    buf.append(indentStr).append("}").append(nl);

    return buf.toString();
  }
}
