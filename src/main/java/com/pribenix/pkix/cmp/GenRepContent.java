package com.pribenix.pkix.cmp;

/**
 * This class represents the value of the body of the general response message.
 *
 * <pre>
 * GenRepContent ::= SEQUENCE OF InfoTypeAndValue
 * </pre>
 */
//--------------------------------------------------------------------------------------------------
public class GenRepContent extends GenMsgContent
{


}
