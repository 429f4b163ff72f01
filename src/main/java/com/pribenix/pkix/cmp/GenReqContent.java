package com.pribenix.pkix.cmp;

/**
 * This class represents the value of the body of the general request message.
 *
 * <pre>
 * GenReqContent ::= SEQUENCE OF InfoTypeAndValue
 * </pre>
 */
//--------------------------------------------------------------------------------------------------
public class GenReqContent extends GenMsgContent
{


}
