/*
 * Backs the General Information card. populateCard reads the device's MIB values for the deck's
 * panel and turns raw numbers into form choices. executeSave undoes those conversions before
 * writing the values back. Two conversions pair up across the methods: the power factor is stored
 * as an integer scaled by 1000 and shown as a decimal, and a cold start delay of 0, -1 or any
 * other count maps to the choices immediate, never or wait. A device value of "---" marks the cold
 * start delay as unsupported, so it is hidden on load and left out of the save.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.IndexHelper;
import com.valtarex.apcIpduPlugin.helpers.IndexHelperPRCI;
import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller class for the General Information deck.
 * 
 */
public class GeneralSettingsController extends BaseController {

    /**
     * Context tag for every trace call in this class except the one in checkColdstartDelay, which
     * passes its own literal.
     */
    private final String TRACE_CONTEXT = getShortClassName(this);
    
    public static final String FORMID = "generalInfo";
    private static ResourceHandler rh = ResourceHandler.getInstance();
    
    static {
        // Registers the panel layout for FORMID once, at class load, before either method looks up
        // a panel by deck id.
        PanelDefinition.loadXmlPanel(FORMID);
    }
    
        /**
     * Stores the deck's form data to the database.
     */
    @Override
    public void executeSave() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        
        List indices = cd.getTargetResourceList();
        String idx = "";
        try
        {
            // The last target resource is used as the row index, and a value containing the
            // helper's delimiter is reduced to its index part. An empty list makes get(-1) throw,
            // and the empty catch then leaves idx empty.
            idx = (String)indices.get(indices.size() - 1);
            if(idx.indexOf(IndexHelper.getDelimiter()) >= 0)
            {
                IndexHelperPRCI idxH = new IndexHelperPRCI(idx);
                idx = idxH.getIndex();
            }
        }
        catch(Exception e){}
        if(idx == null)
            idx = "";
        
        // Everything below runs only when the panel's default validation passes; otherwise the
        // method returns with those errors and nothing is written.
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() == 0) {
            // A cold start delay reported as "---" is unsupported by the device;
            // in that case coldstartDelay is removed from mibValueMap
            
            boolean skipColdStart = false;
            
            ArrayList mibVars = new ArrayList();
            mibVars.add("coldstartDelay");
                                        
            try 
            {
                  // Reads the device's current cold start delay to detect the unsupported "---"
                  // value. A failure here is logged and handled, but the save goes on with
                  // skipColdStart still false.
                  Map mibData = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), mibVars);
                  String coldstartDelayValue = "" + mibData.get("coldstartDelay");
                  if("---".equalsIgnoreCase(coldstartDelayValue))
                  {
                      skipColdStart = true;
                  } else {
                            // Turns the chosen option into the integer the device expects:
                            // immediate becomes "0", never becomes "-1", and wait is replaced by
                            // the typed delay, so wait with 30 stores "30".
                            String szColdstartDelay = fd.getPropertyValue("coldstartDelayPrompt");
                            if (szColdstartDelay.equalsIgnoreCase("immediate") ) {
                            fd.setPropertyValue("coldstartDelayPrompt","0"); 
                            } else if (szColdstartDelay.equalsIgnoreCase("never") ) {
                            fd.setPropertyValue("coldstartDelayPrompt","-1"); 
                            } else if (szColdstartDelay.equalsIgnoreCase("wait") ) {
                            // Adds a form error unless the wait value is within 1 to 300. The
                            // value is still copied on the next line, but the error count check
                            // further down stops the write.
                            checkColdstartDelay(cd, "waitColdstartDelayPrompt", rh.getResource("form.generalInfo.coldstartDelayPrompt.label") + " " + rh.getResource("errors.duration"));
                            fd.setPropertyValue("coldstartDelayPrompt",fd.getPropertyValue("waitColdstartDelayPrompt")); 
                            }
                  }
            } catch (Exception e) {
                Trace.logError(TRACE_CONTEXT, "executeSave failed.");
                handleException(e);
            }
            
            // Need to convert the Power Factor prompt from a float to an integer (scaled by 1000)
            String szPowerFactorPrompt = fd.getPropertyValue("powerFactorPrompt");
            if( szPowerFactorPrompt != null)
            {

                Trace.logInfo(TRACE_CONTEXT, "executeSave Power Factor = " + szPowerFactorPrompt);
                // A non-numeric entry makes Float.valueOf throw outside any try block, so the
                // exception leaves executeSave. A valid entry is scaled and truncated, so "0.5"
                // becomes 500.
                float nPowerFactorPrompt = Float.valueOf(szPowerFactorPrompt).floatValue();
                int nPowerFactor = (int)(nPowerFactorPrompt*1000);
                fd.setPropertyValue("powerFactorPrompt", nPowerFactor + "");
            }
            
            // Catches errors added by checkColdstartDelay, which runs after the earlier validation
            // check.
            if (cd.getErrorCount() > 0) {
                return;  
            }
            
            // The conversions above must already be in the form so the MIB map carries device
            // integers rather than display strings.
            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel,
                    fd, idx);
            
            // Unsupported cold start delay must not be written back
            if(skipColdStart)
            {
                mibValueMap.remove("coldstartDelay");
            }
            try {
                // A failed write is logged and passed to handleException instead of being thrown.
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            } catch (Exception exc) {
                Trace.logError(TRACE_CONTEXT, "executeSave failed to save General Information form data to the database.");
                handleException(exc);
            }
        }
    }

    /**
     * Retrieves form data from the database.
     */
    @Override
    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        
        try {
            Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");
            Map mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, "");
            
            // Need to convert the powerFactor prompt from an integer to a float (scaled by 1000)
            Integer nPowerFactorPrompt = (Integer)mibValues.get("powerFactorPrompt");
            // Scales the stored integer down for display, so 950 becomes "0.95". A missing value
            // leaves the cast null, and the unboxing then throws into the catch below.
            float nPowerFactor = nPowerFactorPrompt.floatValue()/1000;
            String szPowerFactor = nPowerFactor + "";
            mibValues.put("powerFactorPrompt",szPowerFactor);
            
            // A cold start delay reported as "---" is unsupported; hide the prompt
            String szColdstartDelayPrompt = mibValues.get("coldstartDelayPrompt") + "";
            // String concatenation turns a null value into "null", so only a literal "---" hides
            // the prompt and its section label.
            if(szColdstartDelayPrompt.equalsIgnoreCase("---"))
            {
                hidePromptAndSectionLabel(fd, "coldstartDelayPrompt");
            } else {
                Integer nColdstartDelay = (Integer)mibValues.get("coldstartDelayPrompt"); 
                if (nColdstartDelay != null) {
                    // 0 shows immediate, -1 shows never and blanks the wait field, and any other
                    // number selects wait, so 45 selects wait.
                    if(nColdstartDelay.intValue() == 0) {
                        mibValues.put("coldstartDelayPrompt","immediate");
                    } else if (nColdstartDelay.intValue() == -1){
                        mibValues.put("coldstartDelayPrompt","never");
                        mibValues.put("waitColdstartDelayPrompt","");
                    } else {
                        mibValues.put("coldstartDelayPrompt","wait");
                    }
                }
    
            }        
               
            if (mibValues != null) {
                mibDataToForm(mibValues, fd); 
            }
    
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "Error in populateCard", ex);
            handleException(ex);
        }
    }
    
    /**
     * Parses the named field and, unless it lies in 1 to 300 inclusive, adds szErrorMessage (or an
     * empty message when that is null). An empty or null field counts as 0 and fails, so "0" and
     * "301" fail while "300" passes. Non-numeric text makes parseInt throw NumberFormatException
     * to the caller. The card id read beforehand is set again after the error is added.
     */
    protected void checkColdstartDelay(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();
        String szWaitColdstartDelay = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();
        Trace.logInfo("GeneralSettingsController:checkColdstartDelay", "coldstartDelay = " + szWaitColdstartDelay);
         
        int nWaitColdstartDelay = 0;
        
        if (szWaitColdstartDelay != null && szWaitColdstartDelay.length() != 0)
        {
            nWaitColdstartDelay =   Integer.parseInt(szWaitColdstartDelay);
        }
        
        if (nWaitColdstartDelay < 1 || nWaitColdstartDelay > 300) {
            cd.addError(property, (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }
    }
    
}
