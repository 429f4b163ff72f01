package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/**
  * The following ASN.1 grammar defines the recipient information
  * structure.
  * <p> The grammar is as follows:
  * <p>
  * RecipientInfo ::= CHOICE {
  *                       ktri KeyTransRecipientInfo,
  *                       kari [1] KeyAgreeRecipientInfo,
  *                       kekri [2] KEKRecipientInfo }
  */
public class RecipientInfo extends AsnChoice
{
    public static final String KTRI = "Key Transport Recipient Info";
    public static final String KARI = "Key Agreement Recipient Info";
    public static final String KEKRI = "Key Encryption Key Recipient Info";

    /**
     * Context tags of the KARI [1] and KEKRI [2] alternatives. KTRI carries no context tag and is
     * told apart by its own SEQUENCE tag.
     */
    public static final AsnTag kariTag = new AsnTag(1L, false);
    public static final AsnTag kekriTag = new AsnTag(2L, false);

    /**
     * Member class caches. They are still null when info below is built, so each class is loaded
     * by name there exactly once.
     */
    static Class keyTransRecipientInfoClass;
    static Class keyAgreeRecipientInfoClass;
    static Class kekRecipientInfoClass;

    /**
     * Alternatives in grammar order. A class that cannot be found makes class initialization fail
     * with NoClassDefFoundError.
     */
    private static AsnMember[] info = { new AsnMember(keyTransRecipientInfoClass !=
                                                      null ? keyTransRecipientInfoClass :
                                                      (keyTransRecipientInfoClass =
                                                      loadClass(
                                                          "com.pribenix.cms.KeyTransRecipientInfo")),
                                                      KTRI, false),
                                        new AsnMember(keyAgreeRecipientInfoClass !=
                                                      null ? keyAgreeRecipientInfoClass :
                                                      (keyAgreeRecipientInfoClass =
                                                      loadClass(
                                                          "com.pribenix.cms.KeyAgreeRecipientInfo")),
                                                      KARI, kariTag, false),
                                        new AsnMember(kekRecipientInfoClass != null ?
                                                      kekRecipientInfoClass :
                                                      (kekRecipientInfoClass =
                                                      loadClass(
                                                          "com.pribenix.cms.KEKRecipientInfo")),
                                                      KEKRI, kekriTag, false)
                                      };

    /**
     * <p> Constructs an empty recipient information set.
     */
    public RecipientInfo()
    {
        super(info);
    }

    /**
     * <p> Constructs a set of recipient information.
     */
    public RecipientInfo(KEKRecipientInfo value)
    {
        super(info, kekriTag, value);
    }

    /**
     * <p> Constructs a set of recipient information.
     */
    public RecipientInfo(KeyAgreeRecipientInfo value)
    {
        super(info, kariTag, value);
    }

    /**
     * <p> Constructs a set of recipient information.
     */
    public RecipientInfo(KeyTransRecipientInfo value)
    {
        // KTRI has no context tag, so the value's own tag selects it. isKeyTransRecipInfo tests
        // for the SEQUENCE tag to match.
        super(info, value.getTag(), value);
    }

    /**
     * Turns the checked ClassNotFoundException into an error, because a static field initializer
     * cannot throw checked exceptions.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException nfe)
        {
            throw new NoClassDefFoundError(nfe.getMessage());
        }
    }

    /**
     * <p> Returns the KEK recipient information.
     */
    public KEKRecipientInfo getKEKRecipInfo()
    {
        // Null whenever another alternative is chosen.
        return isKEKRecipInfo() ? (KEKRecipientInfo)getChoice() : null;
    }

    /**
     * <p> Returns the key agreement recipient information.
     */
    public KeyAgreeRecipientInfo getKeyAgreeRecipInfo()
    {
        return
            isKeyAgreeRecipInfo() ? (KeyAgreeRecipientInfo)getChoice() : null;
    }

    /**
     * <p> Returns the key transport recipient information.
     */
    public KeyTransRecipientInfo getKeyTransRecipInfo()
    {
        return
            isKeyTransRecipInfo() ? (KeyTransRecipientInfo)getChoice() : null;
    }

    /**
     * <p> Returns an indication of whether or not the choice
     * is KEKRI.
     */
    public boolean isKEKRecipInfo()
    {
        // The chosen alternative is known only from its tag.
        return defaultTag.equals(kekriTag);
    }

    /**
     * <p> Returns an indication of whether or not the choice
     * is KARI.
     */
    public boolean isKeyAgreeRecipInfo()
    {
        return defaultTag.equals(kariTag);
    }

    /**
     * <p> Returns an indication of whether or not the choice
     * is KTRI.
     */
    public boolean isKeyTransRecipInfo()
    {
        return defaultTag.equals(AsnTag.TagSequence);
    }
}
