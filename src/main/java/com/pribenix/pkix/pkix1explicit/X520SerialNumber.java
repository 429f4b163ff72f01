package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnPrintableString;

/**
 * <pre>
 * X520SerialNumber ::= PrintableString (SIZE (1..ub-serial-number))
 * </pre>
 */
public class X520SerialNumber extends AsnPrintableString
{
    /**
     * Construtor default
     */
    public X520SerialNumber()
    {
        // checkConstraint accepts lengths 1 to 64. An empty string fails the minimum check, and a
        // 65-character string fails the maximum with 65 reported in the message.
        super();
    }

    /**
     * Construtor que cria o número de série a partir de uma string
     * @param serial string que será armazenada como X520SerialNumber
     */
    public X520SerialNumber(String serial)
    {
        // The serial is passed through unchanged; its length bounds are applied only by
        // checkConstraint.
        super(serial);
    }

    /**
     * Sobrecarga do método usado para validar o tamanho da string.
     */
    @Override
    protected void checkConstraint() throws AsnException
    {
        //Verifica o tamanho minimo da string
        if (string.length() < 1)
            throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_SerialNumberMinConstraint"));

        //Verifica o tamanho maximo da string
        if (string.length() > 64)
            throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_SerialNumberMaxConstraint", new Object[]{new Integer(string.length())}));
    }
}
