package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnPrintableString;

/**
 * <pre>
 * X520PhoneNumber ::= PrintableString (SIZE (1..ub_x121_address_length))
 * </pre>
 */
public class X520PhoneNumber extends AsnPrintableString
{
    /**
     * Construtor default
     */
    public X520PhoneNumber()
    {
        // Creates an empty phone number. checkConstraint rejects any string longer than 32
        // characters and puts the actual length, for example 33, in the message.
        super();
    }

    /**
     * Construtor que cria o número de telefone a partir de uma string
     * @param phoneNumber string que será armazenada como X520PhoneNumber
     */
    public X520PhoneNumber(String phoneNumber)
    {
        // The string goes to the superclass as is. The 32-character limit lives only in
        // checkConstraint.
        super(phoneNumber);
    }

    /**
     * Sobrecarga do método usado para validar o tamanho da string.
     */
    @Override
    protected void checkConstraint() throws AsnException
    {
        //Verifica o tamanho minimo da string
        if (string.length() < 0)
            throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_PhoneNumberMinConstraint"));

        //Verifica o tamanho maximo da string
        if (string.length() > 32)
            throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_PhoneNumberMaxConstraint", new Object[]{new Integer(string.length())}));
    }
}
