/*
 * Models a poll response as a two-member sequence: a check-after integer at index 0 and reason
 * text at index 1, each with its own context tag. Constructors and setters write members by index
 * through setValue. The reason accessors read index 1 back and treat an absent member as no
 * reasons.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class PollRepContent extends AsnSequence
{
  public static final String CHECK_AFTER = "Check After";
  public static final String REASON = "Reason";
  public static final AsnTag tagCheckAfter = new AsnTag(0L, true);
  public static final AsnTag tagReason = new AsnTag(1L, true);

  /**
   * Entry order fixes the indexes used below. The final flag is true only for the reason, which
   * the constructors leave unset when given no text.
   */
  private static AsnMember[] info =
  {
    new AsnMember((PollRepContent.classAsnInteger != null) ? PollRepContent.classAsnInteger :
        (classAsnInteger = classForName("com.pribenix.asn.AsnInteger")),
        CHECK_AFTER, tagCheckAfter, false),
    new AsnMember((PollRepContent.classPKIFreeText != null) ? PollRepContent.classPKIFreeText :
        (classPKIFreeText = classForName("com.pribenix.pkix.cmp.PKIFreeText")),
        REASON, tagReason, true)
  };

  static Class classAsnInteger;
  static Class classPKIFreeText;

  public PollRepContent()
  {
    super(info);
  }

  public PollRepContent(int checkAfter, String reason)
  {
    this();

    setValue(0, new AsnInteger(checkAfter));

    // A null reason leaves index 1 unset, so getReasonCount returns 0 and getText returns null.
    if (reason != null)
      setValue(1, new PKIFreeText(reason));
  }

  public PollRepContent(int checkAfter, String[] reason)
  {
    this();

    setValue(0, new AsnInteger(checkAfter));

    if (reason != null)
      setValue(1, new PKIFreeText(reason));
  }

  public void addReason(String reason)
  {
    PKIFreeText freeText = (PKIFreeText) getValue(1);

    // The first call creates and stores an empty PKIFreeText; later calls reuse that stored object
    // rather than replacing it.
    if (freeText == null)
    {
      freeText = new PKIFreeText();
      setValue(1, freeText);
    }

    freeText.addText(reason);
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked, so a static field
   * initializer can call it.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public int getCheckAfterTime()
  {
    AsnInteger checkAfter = (AsnInteger) getValue(0);

    return checkAfter.getInt();
  }

  public int getReasonCount()
  {
    PKIFreeText freeText = (PKIFreeText) getValue(1);
    int count = 0;

    if (freeText != null)
      count = freeText.size();

    return count;
  }

  public String getText(int index)
  {
    PKIFreeText freeText = (PKIFreeText) getValue(1);
    String text = null;

    if (freeText != null)
      text = freeText.getText(index);

    return text;
  }

  public void setCheckAfterTime(int time)
  {
    setValue(0, new AsnInteger(time));
  }

  /**
   * Replaces any reasons set earlier, including those from addReason.
   */
  public void setReason(String[] text)
  {
    setValue(1, new PKIFreeText(text));
  }

}
