package com.pribenix.asn;

/**
 * This interface defines the method used to match a tag.
 */
interface AsnMatchTag {

  /**
   * Does this item match the given tag? Return <code>true</code> only if
   * the tag matched.
   *
   * @param tag The tag being matched.
   * @return true if a match was successful false otherwise
   */
  boolean isTag(AsnTag tag);
}
