/*
 * Controls the bank settings card. On populate, the raw load reading is rewritten from tenths into
 * a decimal string, and the overload restriction prompt is hidden when it holds no value. On save,
 * the device's maximum bank load is read from the MIB and handed to checkThreshold.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Map;

public class BankSettingsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);
    
    public static final String FORMID = "bankSettings";
    public static final String BANK_SETTINGS_LIST = FORMID + "List";

    
    /**
     * The panel definition is loaded once, when the class is initialized.
     */
    static
    {
        // load xml files
        PanelDefinition.loadXmlPanel(FORMID);
    }
    
    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        super.populateCard();
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
       
        
        if (deckID.equals(FORMID) && cardID.equals(BankSettingsController.FORMID))
        {
            // The raw load is in tenths: 123 becomes 12.3, stored back as the string "12.3"; text
            // that is not an integer throws NumberFormatException.
            Integer nTotalLoad = Integer.parseInt(fd.getPropertyValue("statusLoad").toString());
            float nLoad = nTotalLoad.floatValue() / 10.0F;
            String szTotalLoad = "" + nLoad;
            
            fd.setPropertyValue("statusLoad",szTotalLoad);
            
            // "---" marks a restriction with no value, and in that case its prompt is hidden.
            if(fd.getPropertyValue("bankOverloadRestriction").equalsIgnoreCase("---")){
                hidePrompt (fd, "bankOverloadRestriction");
            }
        }
    }
    
    @Override
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        
        ArrayList<String> alMibVars = new ArrayList<String>();
        String szMaxBankLoad = "loadDevMaxBankLoad";
        alMibVars.add(szMaxBankLoad);
        
        try
        {
            Map map = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
            // A missing or non-Integer value throws; the broad catch below passes it to
            // handleException and nothing is saved.
            int nMaxBankLoad = ((Integer) map.get(szMaxBankLoad)).intValue();
                        
            checkThreshold(cd, nMaxBankLoad);     
            
        }
        catch (Exception exc)
        {
            Trace.logError(TRACE_CONTEXT, "executeSave failed to save bank settings to the database.");
            handleException(exc);
        }
    }

}
