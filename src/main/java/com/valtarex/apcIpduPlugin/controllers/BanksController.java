/*
 * Controls the banks table card. If the target unit reports no banks, or no Unit can be built from
 * it, the card is replaced by "unsupportedFeature". Otherwise, after the base population, each row
 * of the banks list is rebuilt: the load column is scaled from tenths and every cell becomes a
 * string.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BanksController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);
    
    public static final String FORMID = "banks";
    public static final String BANKS_LIST = FORMID + "List";
    /**
     * Column index of the load value within each row of the banks list.
     */
    public static final int STATUS = 1;
    public static final int UPGRADESTATUS = 11;
    
    static
    {
        // load xml files
        PanelDefinition.loadXmlPanel(FORMID);
    }
    
    /**
     * Builds a Unit from the target entity map; any exception is logged and treated as
     * unsupported.
     */
    private boolean isSupported()
    {
        ControllerData cd = getControllerData();
        Map entityMap = cd.getTargetEntityMap();
        try
        {
            Unit unit = new Unit(entityMap);
            return (unit.getNumBanks() > 0);
        }
        catch (Exception ex)
        {
            Trace.logError(FORMID, "Could not create a unit object: " + ex);
        }
        return false;
    }

    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        // The check comes before super.populateCard, so for an unsupported unit the base
        // population never runs.
        if (!isSupported())
        {
            cd.setCardId("unsupportedFeature");
            return;
        }
        
        super.populateCard();
        

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
                
        if (deckID.equals(FORMID) && cardID.equals(BanksController.FORMID))
        {
            // Rebuilt rows are collected in a separate map and swapped in after the loop, so the
            // map being walked gets no new entries while its key set is iterated.
            HashMap newMap = new HashMap();

            // Rebuild each row with the load scaled and all values as strings
            Map mapListData = fd.getPropertyOptionsMap(BANKS_LIST);
            Iterator iter = mapListData.keySet().iterator();
            
            while (iter.hasNext())
            {
                String mibIdx = (String)iter.next();
                ArrayList lColumnContents = (ArrayList)mapListData.get(mibIdx);
                
                // For example, a load cell of 57 becomes "5.7".
                Integer nTotalLoad = Integer.parseInt(lColumnContents.get(BanksController.STATUS).toString());
                float nLoad = nTotalLoad.floatValue() / 10.0F;
                String szTotalLoad = "" + nLoad;
                lColumnContents.set(BanksController.STATUS,szTotalLoad);
                
                List lColumnContentsToString = new ArrayList();
                Iterator iterator = lColumnContents.iterator();
                while (iterator.hasNext())
                {
                    lColumnContentsToString.add(iterator.next().toString());
                }
                newMap.put(mibIdx, lColumnContentsToString);
            }
            
            // Clear followed by putAll replaces every row; since the keys are the same, the set of
            // rows does not change, only their contents.
            fd.getPropertyOptionsMap(BANKS_LIST).clear();
            fd.getPropertyOptionsMap(BANKS_LIST).putAll(newMap);
            
        }        
    }

}
