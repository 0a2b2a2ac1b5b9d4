/*
 * Supplies the single delimiter that IndexHelperPRCI and BaseController split compound indexes by.
 */
package com.valtarex.apcIpduPlugin.helpers;

/**
 * Compound indexes of the web cards (such as "3,avctPower,3") join their parts with this
 * delimiter.
 */
public class IndexHelper
{
    public static String getDelimiter()
    {
        return ",";
    }
}
