/*
 * Splits the contents octets of an object identifier into base-128 components, one per
 * getComponent call, with an index that advances through the array until getComponent returns -1.
 */
package com.pribenix.asn;

/**
 * Helper class that reads the base-128 encoded components from the contents octets of an "AsnObjectId".
 *
 * @see AsnObjectId
 */

class AsnObjectIdComponent implements Cloneable
{
    byte[] value;
    int index;

    public AsnObjectIdComponent (byte[] value)
    {
        if (value == null)
        {
            throw new NullPointerException (AsnLogFacility.getString ("Asn_Exception29"));
        }
        else
        {
            this.value = value;
        }

        index = 0;
    }

    public Object clone()
    {
        try
        {
            AsnObjectIdComponent c = (AsnObjectIdComponent) super.clone();

            c.value = (byte[]) value.clone();

            return c;
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new Error (cnse.toString());
        }
    }

    /**
     * Each octet adds its low 7 bits to the result, and a clear high bit ends the component, so
     * 0x86 0x48 gives (6 << 7) | 0x48 = 840; a component still unfinished after four octets
     * throws.
     */
    public int getComponent() throws AsnException
    {
        // Return "end-of-components" once all octets are consumed

        if (index >= value.length)
        {
            return -1;
        }

        int retval = 0;

        for (int i = 0; i < 4; i++)
        {
            retval <<= 7;

            int tmp = value[index++];

            retval |= tmp & 0x7F;

            if ((tmp & 0x80) == 0)
            {
                return retval;
            }
        }

        throw new AsnException (AsnLogFacility.getString ("Asn_Exception30"));
    }
}
