/*
 * Adds a unit that has no IP configuration yet, as a wizard deck. The IP address card seeds SNMP
 * defaults, the found-units card discovers unconfigured units by MAC through the model's
 * InitialIpConfig feature, and the config card sends the entered address settings to the chosen
 * MAC. populateCard dispatches on deck and card id, and the Next handlers validate a card and
 * either redisplay it or move on. Values cross cards through the deck form, so later cards read
 * back what earlier cards stored, including the MAC picked from the found-units list.
 */
package com.valtarex.apcIpduPlugin.controllers;

import com.valtarex.apcIpduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.apcIpduPlugin.nmms.interfaces.InitialIpConfigFeatureInterface;
import com.valtarex.apcIpduPlugin.nmms.model.Unit;
import com.valtarex.apcIpduPlugin.services.Nmm;
import com.valtarex.apcIpduPlugin.services.NmmOperationException;
import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.apcIpduPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvctAddUnitDiscExtController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);
    
    public static final String FORMID_IPADDR = "addUnitIpAddress";
    /**
     * Card ids are matched against getCardId in populateCard and set on the controller data to
     * route the wizard between cards.
     */
    public static final String CARDID_IPADDR = "ipAddress";    
    public static final String CARDID_FOUND_UNITS = "addUnitFoundUnits";
    public static final String CARDID_CONFIG = "addUnitConfigUnit";
    public static final String CARDID_UNSUCCESSFUL = "addUnitUnsuccessful";
    public static final String DECKID = "avctAddUnitDiscoverExtension";

    /**
     * Form property keys, shared by all cards of the deck form; some are also reused as keys in
     * the map handed to the discovery feature.
     */
    private final String IP_ADDRESS = "AvctAddress";
    private final String SUBNET_MASK = "AvctSubnetMask";
    private final String GATEWAY = "AvctGateway";
    private static final String READ_COMMUNITY = "AvctReadCommunity";
    private static final String WRITE_COMMUNITY = "AvctWriteCommunity";
    private final String SNMP_VERSION = "AvctSNMPversion";
    public static final String USERNAME = "AvctUserName";
    public static final String AUTH_PASSWORD = "AvctAuthPassword";
    public static final String PRIV_PASSWORD = "AvctPrivPassword";
    public static final String AUTH_PROTOCOL = "AvctAuthProtocol";
    public static final String PRIV_PROTOCOL = "AvctPrivProtocol";
    public static final String SECURITY_LEVEL = "AvctSecurityLevel";
    private final String PREFIX_LENGTH = "AvctPrefixLength";
    private final String FOUND_UNITS_LIST = "foundUnitsList";
    
    /**
     * These two lists are used by cleanupValidation: they hold the fields of each SNMP version
     * whose errors are dropped when the other version is selected.
     */
    private static final List<String> snmpv1Properties = new ArrayList<String>();
    private static final List<String> snmpv3Properties;
    static
    {
        snmpv1Properties.add(READ_COMMUNITY);
        snmpv1Properties.add(WRITE_COMMUNITY);
        
        snmpv3Properties = new ArrayList<String>();
        snmpv3Properties.add(USERNAME);
        snmpv3Properties.add(AUTH_PASSWORD);
        snmpv3Properties.add(PRIV_PASSWORD);
        snmpv3Properties.add(AUTH_PROTOCOL);
        snmpv3Properties.add(PRIV_PROTOCOL);
        snmpv3Properties.add(SECURITY_LEVEL);
    }
    
    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
        
        // Each branch also checks the deck id; any other card or deck falls through and nothing is
        // populated.
        if(deckID.equals(DECKID) && 
           cardID.equals(CARDID_IPADDR))
        {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_IPADDR);
            // The card opens with SNMPv1 selected and both communities prefilled.
            fd.setPropertyValue(READ_COMMUNITY, "public");
            fd.setPropertyValue(WRITE_COMMUNITY, "private");
            fd.setPropertyValue(SNMP_VERSION, "SNMPv1");
            
            // putAll merges into the options the form already holds, and equal keys overwrite, so
            // revisiting the card does not duplicate entries.
            fd.getPropertyOptionsMap(AUTH_PROTOCOL).putAll(Unit.authProtocolsMap);
            fd.getPropertyOptionsMap(PRIV_PROTOCOL).putAll(Unit.privProtocolsMap);
            fd.getPropertyOptionsMap(SECURITY_LEVEL).putAll(Unit.securityLevelMap);
            
        }
        else if(deckID.equals(DECKID) && 
            cardID.equals(CARDID_FOUND_UNITS))
        {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_FOUND_UNITS);
            findAppliances();
        }
        else if(deckID.equals(DECKID) && 
            cardID.equals(CARDID_CONFIG))
        {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_CONFIG);
            setConfiguration();
        }
    }
    
    /**
     * Runs discovery for the found-units card and fills FOUND_UNITS_LIST with one option per
     * discovered MAC address, or reroutes to the unsuccessful card when nothing is found.
     */
    private void findAppliances()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered findAppliances.");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();
        
        // The unit type in the aux data selects which NMM is asked; both findAppliances and
        // setConfiguration look it up the same way.
        String modelType = (String) cd.getAuxDataMap().get("AvctUnitType");
        Trace.logInfo(TRACE_CONTEXT, "findAppliances: modelType = " + modelType);
        
        String ipAddress = fd.getPropertyValue(IP_ADDRESS);
        String readCommunity = fd.getPropertyValue(READ_COMMUNITY);
        String writeCommunity = fd.getPropertyValue(WRITE_COMMUNITY);
        // The list is cleared before any lookup, so units from an earlier visit never remain, even
        // when a later step returns early.
        fd.getPropertyOptionsMap(FOUND_UNITS_LIST).clear();
        
        // Look for this unit type
        Nmm nmm = null;
        try
        {
            nmm = NmmService.getInstance().findNmmByEntityType(modelType);
            // A null NMM ends the method quietly: the list stays empty and the card is not
            // switched to the unsuccessful one.
            if (nmm == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "findAppliances - findNmmByEntityType returned null nmm: modelType = " + modelType);
                return;
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "findAppliances - Trying to get NMM by Entity Type = " + modelType + ":  " + noe);
            handleException(noe);
            return;
        }
        
        // Without the InitialIpConfig feature there is nothing to call, so the card is shown with
        // an empty list.
        if (!nmm.isFeatureSupported("InitialIpConfig"))
        {
            Trace.logInfo(TRACE_CONTEXT, "findAppliances: Feature InitialIpConfig is not supported by nmm.");
            return;
        }
        
        InitialIpConfigFeatureInterface feature = (InitialIpConfigFeatureInterface) nmm.getFeatureInterface("InitialIpConfig");
        
        // The entered address goes in as "AvctSubnet", the range to search, together with the two
        // communities; the SNMPv3 fields of the card are not placed in this map.
        Map map = new HashMap();
        map.put("AvctSubnet", ipAddress);
        map.put(READ_COMMUNITY, readCommunity);
        map.put(WRITE_COMMUNITY, writeCommunity);
        
        Trace.logInfo(TRACE_CONTEXT, "findAppliances: Starting unconfigured ip address feature discovery.");
        List<DiscoveredUnit> duList = null;
        try
        {
            duList = feature.discover(map);
            // Each unit is keyed and labelled by its MAC, so two units that report the same MAC
            // collapse into one option.
            if (duList.size() > 0)
            {
                for (DiscoveredUnit du : duList)
                {
                    String macAddress = du.getMacAddress();
                    fd.getPropertyOptionsMap(FOUND_UNITS_LIST).put(macAddress, macAddress);
                }
            }
            else
            {
                // Changing the card id during population makes the unsuccessful card display
                // instead of an empty found-units list.
                cd.setCardId(CARDID_UNSUCCESSFUL);
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "findAppliances - attempted to discover:  " + noe);
            handleException(noe);
            return;
        }
    }
    
    /**
     * Runs when the config card is populated: it gathers the address fields and the selected MAC
     * from the deck form and sends them to the NMM's InitialIpConfig feature in a single call.
     */
    private void setConfiguration()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered setConfiguration.");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();
        
        String modelType = (String) cd.getAuxDataMap().get("AvctUnitType");
        Trace.logInfo(TRACE_CONTEXT, "setConfiguration: modelType = " + modelType);
        
        String ipAddress = fd.getPropertyValue(IP_ADDRESS);
        String subnetMask = fd.getPropertyValue(SUBNET_MASK);
        String gateway = fd.getPropertyValue(GATEWAY);
        String prefixLength = fd.getPropertyValue(PREFIX_LENGTH);
        // The selected option value is a MAC, because findAppliances stores each option with the
        // MAC as both key and label.
        String macAddress = fd.getPropertyValue(FOUND_UNITS_LIST);
        String readCommunity = fd.getPropertyValue(READ_COMMUNITY);
        String writeCommunity = fd.getPropertyValue(WRITE_COMMUNITY);
        
        Trace.logInfo(TRACE_CONTEXT, "setConfiguration: ip = " + ipAddress + "  subnet mask = " + subnetMask + " gateway = " + gateway + "  prefix length = " + prefixLength + " macAddress = " + macAddress);
        
        // Look for this unit type
        Nmm nmm = null;
        try
        {
            nmm = NmmService.getInstance().findNmmByEntityType(modelType);
            if (nmm == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "setConfiguration - findNmmByEntityType returned null nmm: modelType = " + modelType);
                return;
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "setConfiguration - Trying to get NMM by Entity Type = " + modelType + ":  " + noe);
            handleException(noe);
            return;
        }
        
        if (!nmm.isFeatureSupported("InitialIpConfig"))
        {
            Trace.logInfo(TRACE_CONTEXT, "setConfiguration: Feature InitialIpConfig is not supported by nmm.");
            return;
        }
        
        InitialIpConfigFeatureInterface feature = (InitialIpConfigFeatureInterface) nmm.getFeatureInterface("InitialIpConfig");
        
        Map map = new HashMap();
        
        // The entered address is passed both as the subnet and as the new address
        map.put("AvctSubnet", ipAddress); 
        
        // Gateway, prefix length and MAC go in under the feature's own key names, which differ
        // from the form keys, so those form constants cannot be reused here.
        map.put(IP_ADDRESS, ipAddress);
        map.put(SUBNET_MASK, subnetMask);
        map.put("AvctGatewayAddress", gateway);
        map.put("AvctNetworkPrefixLength", prefixLength);
        map.put("AvctMacAddress", macAddress);
        map.put(READ_COMMUNITY, readCommunity);
        map.put(WRITE_COMMUNITY, writeCommunity);
        
        Trace.logInfo(TRACE_CONTEXT, "setConfiguration: Starting unconfigured ip address feature set configuration.");
        try
        {
            // No result is returned; success is shown only by the absence of an exception, and the
            // card stays the config card either way.
            feature.setIpConfiguration(map);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "setConfiguration - attempted to set configuration:  " + noe);
            handleException(noe);
            return;
        }
    }
    
    /**
     * Validates the found-units card; with errors it stays there, otherwise it moves to the config
     * card, whose population performs the configuration.
     */
    public void executeNextOnAddUnitFoundUnits()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUnitFoundUnits");
        
        ControllerData cd = getControllerData();
        
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() != 0)
        {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnAddUnitFoundUnits: form data errors");
            cd.setCardId(CARDID_FOUND_UNITS);
            return;
        }
        
        cd.setCardId(CARDID_CONFIG);
    }
    
    /**
     * Validates the IP address card, ignoring errors on fields of the SNMP version that is not
     * selected, then lets the framework pick the next card.
     */
    public void executeNextOnIpAddress()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnIpAddress");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        cd.performDefaultCardValidation();
        // Cleanup runs only when errors exist, and the count is read again afterwards because
        // removing the other version's errors can bring it to zero.
        if (cd.getErrorCount() > 0)
        {
            cleanupValidation(cd, fd);
        }
        
        if (cd.getErrorCount() != 0)
        {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: form data errors");
            cd.setCardId(CARDID_IPADDR);
            return;
        }
        
        cd.performDefaultCardTransition();
        
    }
    
    // Drops validation errors of the SNMP version that is not selected
    private void cleanupValidation(ControllerData cd, FormData fd)
    {
    	// Only the exact values "SNMPv1" and "SNMPv3" trigger removal; null or any other value
    	// leaves every error in place.
    	String radioButtonValue = fd.getPropertyValue(SNMP_VERSION);
        if ("SNMPv1".equals(radioButtonValue))
        {
        	Iterator<String> it = snmpv3Properties.iterator();
        	String szProperty;
        	while (it.hasNext())
        	{
        		szProperty = it.next();
        		List<String> lstErrors = cd.getErrors(szProperty);
        		for (String er : lstErrors)
        		{
        			cd.removeError(szProperty, er);
        		}
        	}
        }
        else if ("SNMPv3".equals(radioButtonValue))
        {
        	Iterator<String> it = snmpv1Properties.iterator();
        	String szProperty;
        	while (it.hasNext())
        	{
        		szProperty = it.next();
        		List<String> lstErrors = cd.getErrors(szProperty);
        		for (String er : lstErrors)
        		{
        			cd.removeError(szProperty, er);
        		}
        	}
        }
    }

    /**
     * Checks the subnet mask and then the gateway; the first invalid field gets a localized error
     * and routes back to the IP address card, returning false, so at most one error is added per
     * call.
     */
    private boolean validateForIPv4()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: validateForIPv4");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        // Validate Subnet Mask
        if (isValidIPv4Address(fd.getPropertyValue(SUBNET_MASK)) == false)
        {
            String errorMessage = "";
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Subnet Mask.");
                // The resource key is built from the form id, for example
                // "form.addUnitIpAddress.subnet.invalid.label".
                errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".subnet.invalid.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
            }
            
            // The error is recorded even when the resource lookup failed and the message is empty,
            // so the error count still blocks the transition.
            cd.addError(SUBNET_MASK, errorMessage);
            cd.setCardId(CARDID_IPADDR);
            return false;
        }
        if (isValidIPv4Address(fd.getPropertyValue(GATEWAY)) == false)
        {
            String errorMessage = "";
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Gateway.");
                errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".gateway.invalid.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
            }
            
            cd.addError(GATEWAY, errorMessage);
            cd.setCardId(CARDID_IPADDR);
            return false;
        }
        return true;
    }

    /**
     * Accepts a gateway that is either IPv4 or IPv6, then requires a prefix length that parses as
     * an int within 0 to 128 inclusive: "64" passes, while "129" or "" fail.
     */
    private boolean validateForIPv6()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: validateForIPv6");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        // Validate Gateway
        if (!Utils.isValidIPv4v6(fd.getPropertyValue(GATEWAY)))
        {
            String errorMessage = "";
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Gateway.");
                errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".gateway.invalid.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
            }
            
            cd.addError(GATEWAY, errorMessage);
            cd.setCardId(CARDID_IPADDR);
            return false;
        }
        int prefixLength;
        try
        {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // so all of these land in the invalid prefix branch.
            prefixLength = Integer.parseInt(fd.getPropertyValue(PREFIX_LENGTH));
        }
        catch (NumberFormatException nfe)
        {
            String errorMessage = "";
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Prefix Length.");
                errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".prefixLength.invalid.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
            }
            
            cd.addError(PREFIX_LENGTH, errorMessage);
            cd.setCardId(CARDID_IPADDR);
            return false;
        }
        if ((prefixLength < 0) || (prefixLength > 128))
        {
            String errorMessage = "";
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Prefix Length.");
                errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".prefixLength.invalid.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
            }
            
            cd.addError(PREFIX_LENGTH, errorMessage);
            cd.setCardId(CARDID_IPADDR);
            return false;
        }
        return true;
    }

    /**
     * Going back performs the default transition without running any validation.
     */
    public void executeBack()
    {
        ControllerData cd = getControllerData();
        cd.performDefaultCardTransition();
    }

    public boolean isStateless() 
    {
        return false;
    }
}
