/*
 * Handles the monitored outlet settings card, where an outlet's load and its low, near-overload
 * and overload thresholds are shown in either amps or watts. The unit comes from the device: when
 * the maximum outlet load in watts reads "---", the amp fields are used; otherwise the watt fields
 * are. populateCard hides the unused set and fills in the outlet's name from the database.
 * executeSave reads the same maximums from the device and checks the active thresholds against
 * each other and against that maximum through validateData. It writes the form only when no error
 * has been recorded.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.helpers.IndexHelper;
import com.valtarex.apcIpduPlugin.helpers.IndexHelperPRCI;
import com.valtarex.apcIpduPlugin.helpers.PluginAsmpHelper;
import com.valtarex.apcIpduPlugin.helpers.PushPullHelper;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

public class MonitoredOutletSettingsController extends BaseController 
{
    private final String TRACE_CONTEXT = getShortClassName(this);
    public static final String FORMID = "monitoredOutletSettings";
    public static final String OUTLETS_LIST = "monitoredOutletSettingsList";
    private static ResourceHandler rh = ResourceHandler.getInstance();

    static
    {
        // Registers the panel layout for FORMID once, at class load, before executeSave looks up a
        // panel by deck id.
        PanelDefinition.loadXmlPanel(FORMID);
    }

    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        // Runs the base population first; the code below then reads devMaxOutletLoadWatts and
        // monitoredLoad from the form.
        super.populateCard();
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
        // Only the single-outlet card, where both the deck id and the card id equal FORMID, gets
        // the unit handling and the name lookup.
        if (deckID.equals(FORMID) && cardID.equals(FORMID))
        {
            /*
             * Amps are used when devMaxOutletLoadWatts is reported as "---";
             * otherwise the watt fields are used.
             */
            boolean useAmps = fd.getPropertyValue("devMaxOutletLoadWatts").equalsIgnoreCase("---");

             
             /*
             * Look up the outlet's name in the database for the display text
             */

            try {
                // Looks up the outlet by its monitored number on the unit built from the
                // controller entity map and shows its AvctName. A missing name, an empty name and
                // a failed lookup all leave nameInDatabase empty.
                Unit unit = new Unit(cd.getControllerEntityMap());
                String outletNumber = fd.getPropertyValue("monitoredNumber");
                Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, outletNumber);
                String name =(String) targetMap.get("AvctName");
                if(name == null || name.equals(""))
                    fd.setPropertyValue("nameInDatabase", "");
                else
                    fd.setPropertyValue("nameInDatabase", name);
            } catch (Exception ex) {
                fd.setPropertyValue("nameInDatabase", "");
            }                 
            if(useAmps)
            {
                // Amp mode hides every watt-based prompt, including the watt maximum.
                hidePrompt(fd,"monitoredLoadWatts");
                hidePrompt(fd,"monitoredOverloadThresholdWatts");
                hidePrompt(fd,"monitoredNearOverloadThresholdWatts");
                hidePrompt(fd,"monitoredLowLoadThresholdWatts");
                hidePrompt(fd,"devMaxOutletLoadWatts");

                // divide by 10 to restore the 1 decimal place
                Integer nTotalLoad = Integer.parseInt(fd.getPropertyValue("monitoredLoad").toString());
                // The load arrives in tenths, so 123 is shown as "12.3"; no such scaling is
                // applied in watt mode.
                float nLoad = nTotalLoad.floatValue()/10;
                String szTotalLoad = nLoad + "";
                fd.setPropertyValue("monitoredLoad",szTotalLoad);

            }
            else
            {
                // Watt mode hides the amp-based prompts instead.
                hidePrompt(fd,"monitoredLoad");
                hidePrompt(fd,"monitoredOverloadThreshold");
                hidePrompt(fd,"monitoredNearOverloadThreshold");
                hidePrompt(fd,"monitoredLowLoadThreshold");
                hidePrompt(fd,"devMaxOutletLoad");
            }
        }
    }

    @Override
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        List indices = cd.getTargetResourceList();
        String idx = "";
        try
        {
            // The row index is resolved the same way as in the general settings card; an empty
            // list leaves idx empty.
            idx = (String) indices.get(indices.size() - 1);
            if (idx.indexOf(IndexHelper.getDelimiter()) >= 0)
            {
                IndexHelperPRCI idxH = new IndexHelperPRCI(idx);
                idx = idxH.getIndex();
            }
        }
        catch (Exception e) {}   
        
        ArrayList<String> alMibVars = new ArrayList<>();
        // Both maximums are requested for the row's index, so idx 3 gives devMaxOutletLoad[3] and
        // devMaxOutletLoadWatts[3]. They are read through the controller entity map, while the
        // save goes to the target entity map.
        alMibVars.add("devMaxOutletLoad[" + idx + "]");
        alMibVars.add("devMaxOutletLoadWatts[" + idx + "]");
        
        try
        {
            Map data = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), alMibVars);
            int nMaxOutletLoad;
            boolean useAmps=true;
            // Uses the same rule as populateCard: "---" in the watt maximum selects amps, and the
            // amp maximum becomes the upper limit for the overload threshold. A missing entry
            // makes toString throw and a non-Integer value fails the cast; both land in the outer
            // catch.
            if(data.get("devMaxOutletLoadWatts[" + idx + "]").toString().equals("---"))
            {
                // use Amps
                nMaxOutletLoad = (Integer)data.get("devMaxOutletLoad[" + idx + "]");
                useAmps = true;
            }
            else
            {
                //use Watts
                nMaxOutletLoad = (Integer)data.get("devMaxOutletLoadWatts[" + idx + "]");
                useAmps = false;
            }
            PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
            // When default validation reports errors, the method returns with them and no
            // thresholds are checked.
            cd.performDefaultCardValidation();
            if (cd.getErrorCount() == 0)
            {
                // The MIB map is built before the threshold checks but is written only if they
                // pass.
                Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);        
                String szCardId = cd.getCardId();
                int nLowLoad, nNearOverLoad, nOverLoad;
                if(useAmps)
                {
                    String low = fd.getPropertyValue("monitoredLowLoadThreshold");
                    String near = fd.getPropertyValue("monitoredNearOverloadThreshold");
                    String over = fd.getPropertyValue("monitoredOverloadThreshold");
                    
                    // Each blank threshold gets an error with an empty message, and the method
                    // returns before parseInt can fail on an empty string.
                    if(low.isEmpty())
                        cd.addError("monitoredLowLoadThreshold", "");
                    if(near.isEmpty())
                        cd.addError("monitoredNearOverloadThreshold", "");
                    if(over.isEmpty())
                        cd.addError("monitoredOverloadThreshold", "");
                    
                    if(cd.getErrorCount() > 0)
                    {
                        return;
                    }
                    else
                    {
                    // Non-numeric text still throws NumberFormatException here, which the outer
                    // catch logs and passes to handleException.
                    nLowLoad = Integer.parseInt(fd.getPropertyValue("monitoredLowLoadThreshold"));

                    nNearOverLoad = Integer.parseInt(fd.getPropertyValue("monitoredNearOverloadThreshold"));
                    
                    nOverLoad = Integer.parseInt(fd.getPropertyValue("monitoredOverloadThreshold"));
                    }
                }
                else
                {
                    String low = fd.getPropertyValue("monitoredLowLoadThresholdWatts");
                    String near = fd.getPropertyValue("monitoredNearOverloadThresholdWatts");
                    String over = fd.getPropertyValue("monitoredOverloadThresholdWatts");
                    
                    if(low.isEmpty())
                        cd.addError("monitoredLowLoadThresholdWatts", "");
                    if(near.isEmpty())
                        cd.addError("monitoredNearOverloadThresholdWatts", "");
                    if(over.isEmpty())
                        cd.addError("monitoredOverloadThresholdWatts", "");
                    
                    if(cd.getErrorCount() > 0)
                    {
                        return;
                    }
                    else
                    {
                    nLowLoad = Integer.parseInt(low);

                    nNearOverLoad = Integer.parseInt(near);
                    
                    nOverLoad = Integer.parseInt(over);
                    }      
                    
                }
                
                // All five rules are checked in one call, so every failing field gets its message
                // in a single pass.
                validateData(useAmps, nOverLoad, nNearOverLoad, cd, szCardId, nMaxOutletLoad, nLowLoad);
                
                if (cd.getErrorCount() > 0)
                {
                    return;
                }
                try
                {
                    // Reached only with zero errors. A write failure here is handled without the
                    // trace entry that the outer catch adds.
                    PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
                }
                catch (Exception exc)
                {
                    handleException(exc);
                }
            }
        }
        catch(Exception exc)
        {
            Trace.logError(TRACE_CONTEXT, "executeSave failed to save phase  settings to the database.");
            handleException(exc); 
        }
     }

    /**
     * Checks the thresholds of the active unit set and attaches each error to that set's field.
     * Overload must be at least near-overload and at most the device maximum; near-overload must
     * be above low load and not above overload; low load must be at least 0. With low 2, near 8,
     * over 10 and maximum 16 nothing is added; with low 8 and near 8, both the near-overload and
     * low-load fields get errors. A null resource text becomes an empty message, and each error
     * sets the card id passed in from executeSave again.
     */
    private void validateData(boolean useAmps, int nOverLoad, int nNearOverLoad, ControllerData cd, String szCardId, int nMaxOutletLoad, int nLowLoad) throws MissingResourceException
    {
        // With over 5 and near 8, this check adds error.overload to the overload field, and the
        // third check adds error.nearOverload to the near-overload field.
        if(nOverLoad < nNearOverLoad )
        {
            String szErrorMessage = rh.getResource("error.overload");
            if(useAmps)
                cd.addError("monitoredOverloadThreshold", (szErrorMessage == null ? "" : szErrorMessage));
            else
                cd.addError("monitoredOverloadThresholdWatts", (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }                
        // nMaxOutletLoad is in the same unit as the thresholds, because executeSave picked it with
        // the same useAmps test.
        if(nOverLoad > nMaxOutletLoad )
        {
            String szErrorMessage = rh.getResource("error.overloadMax");
            if(useAmps)
                cd.addError("monitoredOverloadThreshold", (szErrorMessage == null ? "" : szErrorMessage));
            else
                cd.addError("monitoredOverloadThresholdWatts", (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }
        if(nNearOverLoad <= nLowLoad || nNearOverLoad > nOverLoad)
        {
            String szErrorMessage = rh.getResource("error.nearOverload");
            if(useAmps)
                cd.addError("monitoredNearOverloadThreshold", (szErrorMessage == null ? "" : szErrorMessage));
            else
                cd.addError("monitoredNearOverloadThresholdWatts", (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }
        if(nLowLoad >= nNearOverLoad)
        {
            String szErrorMessage = rh.getResource("error.lowLoad");
            if(useAmps)
                cd.addError("monitoredLowLoadThreshold", (szErrorMessage == null ? "" : szErrorMessage));
            else
                cd.addError("monitoredLowLoadThresholdWatts", (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }
        // Only low load has its own lower bound; the other checks keep near-overload and overload
        // above it.
        if(nLowLoad < 0 )
        {
            String szErrorMessage = rh.getResource("error.lowLoadMin");
            if(useAmps)
                cd.addError("monitoredLowLoadThreshold",  (szErrorMessage == null ? "" : szErrorMessage));
            else
                cd.addError("monitoredLowLoadThresholdWatts", (szErrorMessage == null ? "" : szErrorMessage));
            cd.setCardId(szCardId);
        }
    }
}
