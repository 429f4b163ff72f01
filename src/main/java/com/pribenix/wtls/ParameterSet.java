package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Length-prefixed curve parameters for an EC public key; there is no value for RSA.
 */
public class ParameterSet
{
  private int paramLength;
  private Encodable parameters;

  private static final String nl = StringUtils.NL;


  /**
    Constructor.
  */
  public ParameterSet()
  {
    paramLength = 0;
    parameters  = null;
  }


  /**
    Constructor.
  */
  public ParameterSet(int paramLength, ECParameters parameters)
  {
    this.paramLength = paramLength;
    this.parameters     = parameters;
  }


  /**
    Constructor. Create a new ParameterSet coming from stream.

    @throws IOException
  */
  public ParameterSet(int publicKeyType, InputStream stream)
    throws IOException, EOFException
  {
    decode(publicKeyType, stream);
  }


  /**
   * Constructor.
   *
   * @param parameters - EC Parameters.
   */
  public ParameterSet(ECParameters parameters) {
    // The length is left at 0 so that encode derives it from the encoded parameters.
    this.paramLength = 0;
    this.parameters  = parameters;
  }


  /**
    Decode this ParameterSet from stream.

    @throws IOException
  */
  public long decode(int publicKeyType, InputStream stream)
    throws IOException, EOFException
  {
    TLSInputStream tlsIn = ((stream instanceof TLSInputStream) ? ((TLSInputStream)stream) : (new TLSInputStream(stream)));
    long length = 0;
    // Parameter Length.
    paramLength = tlsIn.readUInt16();
    length += 2;

    // For ECDH and ECDSA the parameters follow the length and are decoded in place. The length
    // read is kept, so a later encode writes it back unchanged. For RSA only the length field is
    // consumed.
    switch (publicKeyType) {
      case PublicKeyType.ECDH:
      case PublicKeyType.ECDSA:
        parameters = new ECParameters();
        length += parameters.decode(tlsIn);
        break;
      case PublicKeyType.RSA:
        this.parameters = null;
        break;
      default:
        throw new IOException(WTLSLogFacility.getString("WTLS_PublicKeyNotSupported",
                                                        new Object[]{new Integer(publicKeyType)}));
    }

    // Returns 2 for the length field plus whatever the parameters consumed.
    return length;
  }


  /**
    Encode this ParameterSet into stream.

    @throws IOException
  */
  public long encode(OutputStream stream) throws IOException
  {
    TLSOutputStream tlsOut = ((stream instanceof TLSOutputStream) ? ((TLSOutputStream)stream) : (new TLSOutputStream(stream)));
    long length = 0;
    // Parameter Set.
    if ((paramLength == 0) && (parameters == null)) {
      // With no parameters, only a zero length is written.
      tlsOut.writeUInt16(paramLength);
      length += 2;
    }
    else if ((paramLength == 0) && (parameters != null)) {
      // The parameters are encoded first to learn their size. For example, a 40-byte encoding
      // writes 0x0028 and then the 40 bytes, and returns 42.
      byte[] parameterByteArray = ArrayUtils.encode(parameters);
      tlsOut.writeUInt16(parameterByteArray.length);
      tlsOut.write(parameterByteArray);
      length += (2 + parameterByteArray.length);
    }
    else if ((paramLength != 0) && (parameters != null)) {
      // Set Length Field.
      tlsOut.writeUInt16(paramLength);
      // A non-zero stored length is written as is and is not compared with the size of the
      // encoding.
      length += 2;
      // Now encode Parameters.
      length += parameters.encode(tlsOut);
    }
    else {
      // A non-zero length with no parameters cannot be encoded.
      throw new IOException(WTLSLogFacility.getString("WTLS_InconsistentParameterSet"));
    }

    return length;
  }


  /**
    Get the Length of the Parameter set.

    @return The Length of the Parameter set.
  */
  public int getLength()
  {
    return paramLength;
  }


  /**
    Get the Parameters.

    @return The Parameters.
  */
  public Encodable getParameters()
  {
    return parameters;
  }


  /**
    Format the Parameter Set as a String.

    @param indentLevel - Level of indentation for presentation.
    @return The ParameterSet formatted as a String.
  */
  public String toString(int indentLevel)
  {
    String indentStr = Indent.indent(indentLevel);
    String indentStr2 = Indent.indent(indentLevel+2);
    StringBuffer buf = new StringBuffer();

    buf.append(indentStr).append("struct (ParameterSet) {").append(nl);
    buf.append(indentStr2).append("uint16 length (").append(paramLength).append(")").append(nl);
    buf.append(indentStr2).append("{").append(nl);

    if (parameters != null) {
      // Any parameters present are assumed to be ECParameters.
      buf.append(((ECParameters)parameters).toString(indentLevel+4));
    }

    buf.append(indentStr2).append("}").append(nl);
    buf.append(indentStr).append("}").append(nl);

    return buf.toString();
  }
}
