/*
 * Keeps only the text after the last delimiter of a compound index, worked out once in the
 * constructor.
 */
package com.valtarex.apcIpduPlugin.helpers;

/**
 * Splits a compound index (port, connection type, index), for example "3,avctPower,3", and gives
 * the MIB index it ends with.
 */
public class IndexHelperPRCI
{
    private String m_index;

    public IndexHelperPRCI(String compoundIndex)
    {
        // Without a delimiter, lastIndexOf gives -1, so the substring starts at 0 and "7" stays
        // "7"; surrounding spaces are trimmed.
        int pos = compoundIndex.lastIndexOf(IndexHelper.getDelimiter());
        m_index = compoundIndex.substring(pos + IndexHelper.getDelimiter().length()).trim();
    }

    /**
     * Returns the last part of the compound index, "3" for "3,avctPower,3".
     */
    public String getIndex()
    {
        return m_index;
    }
}
