package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.utils.Bits;

/**
 * <code>ErrorMessage</code> is wrapper class for the ASN.1 <code>ErrorMsgContent</code>
 * PKI Message body.
 * 
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public class ErrorMessage extends Message {
  /** Wrapped object */
  ErrorMsgContent error;

  /**
   * Empty constructor.
   */
  ErrorMessage() {
  }

  /**
   * Constructs a new instance of the ErrorMessage object with the specified
   * <code>status</code>.
   * 
   * @param status A small number indicating the type of error
   */
  public ErrorMessage(int status) {
    // Slot 0 holds the status info, slot 1 the optional vendor code and slot 2 the optional error
    // details.
    error = new ErrorMsgContent();
    AsnSequence info = new PKIStatusInfo();
    info.setValue(0, new AsnInteger(status));
    error.setValue(0, info);
  }

  /**
   * Constructs a new instance of the ErrorMessage with a message indicating
   * the type of error. This will result in the return status being set to
   * 'rejection', with the error details set to <code>message</code>.
   * 
   * @param message A String indicating the type of error
   */
  public ErrorMessage(String message) {
    // Status 2 is the rejection status named in this class's docs, and isTXIdInUse tests the same
    // value.
    this(2);
    // The text goes into the error details at slot 2, not into the status text. The (int[],
    // String) constructor fills the status text instead.
    error.setValue(2, new PKIFreeText(message));
  }

  /**
   * Constructs a new instance of the ErrorMessage with the specified
   * <code>throwable</code> . This will result in the return status being set
   * to 'rejection', with the error details set to
   * <code>throwable.toString()</code>.
   * 
   * @param throwable ASN error object
   */
  public ErrorMessage(Throwable throwable) {
    // throwable must not be null. Its toString puts the class name before the message text.
    this(throwable.toString());
  }

  /**
   * Constructs a new instance of the ErrorMessage with the specified failure
   * information and status line message. This will result in the return status
   * being set to 'rejection'.
   * 
   * @param failure The indices of the failure bits to set
   * @param message A human readable message
   */
  public ErrorMessage(int[] failure, String message) {
    this(2);

    // Here message lands in the status info's free text, unlike the String constructor, which
    // fills the error details.
    if (message != null) {
      PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
      info.setValue(1, new PKIFreeText(message));
    }

    // Each int is a bit index to set. For example, {21} sets only bit 21, which isTXIdInUse reads
    // as transaction ID in use.
    if (failure != null) {
      PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
      info.setValue(2, new AsnNamedBitString(new Bits(failure)));
    }
  }

  /**
   * Adds an error detail to the message. Can be called mutliple times.
   * 
   * @param message A Error Message
   */
  public void addErrorDetail(String message) {
    if (message == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
    }

    PKIFreeText freeText = (PKIFreeText) error.getValue(2);
    if (freeText == null) {
      freeText = new PKIFreeText();
      error.setValue(2, freeText);
    }
    // Appending at size() keeps the details in the order they were added.
    freeText.setValue(freeText.size(), new AsnUTF8String(message));
  }

  /**
   * Adds a String to the message. Can be called multiple times.
   * 
   * @param message A Status Message
   */
  public void addStatusMessage(String message) {
    if (message == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
    }

    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    PKIFreeText freeText = (PKIFreeText) info.getValue(1);

    if (freeText == null) {
      freeText = new PKIFreeText();
      info.setValue(1, freeText);
    }
    // Appending at size() keeps the status texts in the order they were added.
    freeText.setValue(freeText.size(), new AsnUTF8String(message));
  }

  /**
   * Counts the number of error details provided already.
   * 
   * @return The number of error details or 0
   */
  public int countErrorDetails() {
    // A missing detail list counts as 0, so getErrorDetail(0) is readable only when this returns
    // at least 1.
    PKIFreeText freeText = (PKIFreeText) error.getValue(2);

    if (freeText == null) {
      return 0;
    }

    return freeText.size();
  }

  /**
   * Counts the number of String messages provided already.
   * 
   * @return The number of Status Messages or 0
   */
  public int countStatusMessage() {
    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    PKIFreeText freeText = (PKIFreeText) info.getValue(1);

    if (freeText == null) {
      return 0;
    }

    return freeText.size();
  }

  /**
   * Gets the ASN.1 PKIBody object representing this message.
   * 
   * @return <code>PKIBody</code> object
   */
  public PKIBody getBody() {
    return new PKIBody(getType(), error);
  }

  /**
   * Gets the error detail for this message as a String.
   * 
   * @param index The index of the message
   * @return A String value or <code>null</code>
   */
  public String getErrorDetail(int index) {
    PKIFreeText freeText = (PKIFreeText) error.getValue(2);
    if (freeText == null) {
      return null;
    }

    AsnUTF8String string = (AsnUTF8String) freeText.getValue(index);
    if (string == null) {
      return null;
    }

    return string.getValue();
  }

  /**
   * Gets the failure information for this error.
   * 
   * @return The failure bits or <code>null</code>
   */
  public Bits getFailure() {
    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    AsnNamedBitString failInfo = (AsnNamedBitString) info.getValue(2);
    if (failInfo == null) {
      return null;
    }

    return failInfo.getValue();
  }

  /**
   * Gets the status of this message.
   * 
   * @return A PKI Status constant
   */
  public int getStatus() {
    return ((PKIStatusInfo) error.getValue(0)).getStatus();
  }

  /**
   * Gets the status message line for this error.
   * 
   * @param index The index of the message
   * @return A String describing an error message or <code>null</code>
   */
  public String getStatusMessage(int index) {
    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    PKIFreeText freeText = (PKIFreeText) info.getValue(1);
    if (freeText == null) {
      return null;
    }

    AsnUTF8String string = (AsnUTF8String) freeText.getValue(index);
    if (string == null) {
      return null;
    }

    return string.getValue();
  }

  /**
   * Gets the type of this object.
   * 
   * @return The ASN.1 tag associated object
   */
  public AsnTag getType() {
    return PKIBody.tagError;
  }

  /**
   * Gets the vendor code for this message.
   * 
   * @return The vendor code or -1 if not set in the message
   */
  public int getVendorCode() {
    // -1 marks the code as unset, so a vendor code of -1 set through setVendorCode reads the same
    // as none.
    AsnInteger code = (AsnInteger) error.getValue(1);
    if (code == null) {
      return -1;
    }

    return code.getInt();
  }

  /**
   * Is this a transaction ID is in use error message? This is indicated by the
   * status being 'rejection' and bit number 21 being set.
   * 
   * @return True if a 'TXID in use' error message, otherwise false
   */
  public boolean isTXIdInUse() {
    // Both conditions must hold. Bit 21 under any status other than 2 returns false, and missing
    // failure bits return false.
    Bits failure = getFailure();
    return (getStatus() == 2 && failure != null && failure
        .get(21));
  }

  /**
   * Sets this object to the ASN.1 PKIBody object representing this message.
   * 
   * @param body A PKIBody ASN.1 object
   *          representing a <code>ErrorMsgContent</code>
   */
  public void setBody(PKIBody body) {
    // The tag is checked before the cast, so a wrong body type gives IllegalArgumentException.
    if (!body.getTag().equals(getType())) {
      throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_ErrorMessage"));
    }
    // This replaces the whole content. An instance from the no-arg constructor has no content
    // until this runs, so call it before any other method on such an instance.
    error = (ErrorMsgContent) body.getChoice();
  }

  /**
   * Sets the bit string indicating the failure (only used when a rejection
   * status is returned).
   * 
   * @param failure The failure bits
   */
  public void setFailure(Bits failure) {
    if (failure == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Failure"));
    }

    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    // This overwrites earlier failure bits and leaves the status unchanged.
    info.setValue(2, new AsnNamedBitString(failure));
  }

  /**
   * Sets the status of this message.
   * 
   * @param status A PKI Status constant
   */
  public void setStatus(int status) {
    PKIStatusInfo info = (PKIStatusInfo) error.getValue(0);
    info.setValue(0, new AsnInteger(status));
  }

  /**
   * Sets the vendor code for this message.
   * 
   * @param vendor The vendor code
   */
  public void setVendorCode(int vendor) {
    // This replaces any earlier vendor code; getVendorCode then returns it instead of -1.
    error.setValue(1, new AsnInteger(vendor));
  }
}
