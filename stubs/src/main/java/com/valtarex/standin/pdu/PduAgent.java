/*
 * Stand-in for an APC rack PDU: an SNMP agent (SNMPv1 and v3 over UDP port 161 of a loopback
 * address) holding the RFC1213-MIB and PowerNet-MIB objects the plug-in uses, built from a small
 * profile data file. No device is rebuilt here; this only lets the plug-in's code run against
 * SNMP. GET and GETNEXT read the state, SET changes it (outlet commands switch outlets; names,
 * timings, thresholds and trap receivers are stored and read back).
 */
package com.valtarex.standin.pdu;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PduAgent implements CommandResponder
{
    // OIDs of the objects this stand-in holds (RFC1213-MIB and PowerNet-MIB, as listed in the
    // project's MIB reference). Scalars are held at OID.0, table cells at OID.<row index>.
    private static final String sysDescr = "1.3.6.1.2.1.1.1";
    private static final String sysObjectID = "1.3.6.1.2.1.1.2";
    private static final String sysContact = "1.3.6.1.2.1.1.4";
    private static final String sysName = "1.3.6.1.2.1.1.5";
    private static final String sysLocation = "1.3.6.1.2.1.1.6";
    private static final String ifType = "1.3.6.1.2.1.2.2.1.3";
    private static final String ifPhysAddress = "1.3.6.1.2.1.2.2.1.6";
    private static final String rPDUIdentName = "1.3.6.1.4.1.318.1.1.12.1.1";
    private static final String rPDUIdentHardwareRev = "1.3.6.1.4.1.318.1.1.12.1.2";
    private static final String rPDUIdentFirmwareRev = "1.3.6.1.4.1.318.1.1.12.1.3";
    private static final String rPDUIdentDateOfManufacture = "1.3.6.1.4.1.318.1.1.12.1.4";
    private static final String rPDUIdentModelNumber = "1.3.6.1.4.1.318.1.1.12.1.5";
    private static final String rPDUIdentSerialNumber = "1.3.6.1.4.1.318.1.1.12.1.6";
    private static final String rPDUIdentDeviceRating = "1.3.6.1.4.1.318.1.1.12.1.7";
    private static final String rPDUIdentDeviceNumOutlets = "1.3.6.1.4.1.318.1.1.12.1.8";
    private static final String rPDUIdentDeviceNumPhases = "1.3.6.1.4.1.318.1.1.12.1.9";
    private static final String rPDUIdentDeviceNumBreakers = "1.3.6.1.4.1.318.1.1.12.1.10";
    private static final String rPDUIdentDeviceBreakerRating = "1.3.6.1.4.1.318.1.1.12.1.11";
    private static final String rPDUIdentDeviceOrientation = "1.3.6.1.4.1.318.1.1.12.1.12";
    private static final String rPDUIdentDeviceLinetoLineVoltage = "1.3.6.1.4.1.318.1.1.12.1.15";
    private static final String rPDUIdentDevicePowerWatts = "1.3.6.1.4.1.318.1.1.12.1.16";
    private static final String rPDUIdentDevicePowerFactor = "1.3.6.1.4.1.318.1.1.12.1.17";
    private static final String rPDUIdentDevicePowerVA = "1.3.6.1.4.1.318.1.1.12.1.18";
    private static final String rPDULoadDevMaxPhaseLoad = "1.3.6.1.4.1.318.1.1.12.2.1.1";
    private static final String rPDULoadDevMaxBankLoad = "1.3.6.1.4.1.318.1.1.12.2.1.3";
    private static final String rPDULoadDevBankTableSize = "1.3.6.1.4.1.318.1.1.12.2.1.5";
    private static final String rPDULoadDevMaxOutletLoad = "1.3.6.1.4.1.318.1.1.12.2.1.8.1.3";
    private static final String rPDULoadPhaseConfigIndex = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.1";
    private static final String rPDULoadPhaseConfigLowLoadThreshold = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.2";
    private static final String rPDULoadPhaseConfigNearOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.3";
    private static final String rPDULoadPhaseConfigOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.4";
    private static final String rPDULoadStatusIndex = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.1";
    private static final String rPDULoadStatusLoad = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.2";
    private static final String rPDULoadStatusLoadState = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.3";
    private static final String rPDULoadStatusPhaseNumber = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.4";
    private static final String rPDULoadStatusBankNumber = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.5";
    private static final String rPDULoadBankConfigIndex = "1.3.6.1.4.1.318.1.1.12.2.4.1.1.1";
    private static final String rPDULoadBankConfigLowLoadThreshold = "1.3.6.1.4.1.318.1.1.12.2.4.1.1.2";
    private static final String rPDULoadBankConfigNearOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.2.4.1.1.3";
    private static final String rPDULoadBankConfigOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.2.4.1.1.4";
    private static final String rPDUOutletDevCommand = "1.3.6.1.4.1.318.1.1.12.3.1.1";
    private static final String rPDUOutletDevColdstartDelay = "1.3.6.1.4.1.318.1.1.12.3.1.2";
    private static final String rPDUOutletDevNumCntrlOutlets = "1.3.6.1.4.1.318.1.1.12.3.1.3";
    private static final String rPDUOutletDevNumTotalOutlets = "1.3.6.1.4.1.318.1.1.12.3.1.4";
    private static final String rPDUOutletDevMonitoredOutlets = "1.3.6.1.4.1.318.1.1.12.3.1.5";
    private static final String rPDUOutletPhaseOverloadRestriction = "1.3.6.1.4.1.318.1.1.12.3.2.1.1.2";
    private static final String rPDUOutletControlIndex = "1.3.6.1.4.1.318.1.1.12.3.3.1.1.1";
    private static final String rPDUOutletControlOutletCommand = "1.3.6.1.4.1.318.1.1.12.3.3.1.1.4";
    private static final String rPDUOutletConfigIndex = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.1";
    private static final String rPDUOutletConfigOutletName = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.2";
    private static final String rPDUOutletConfigOutletPhase = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.3";
    private static final String rPDUOutletConfigPowerOnTime = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.4";
    private static final String rPDUOutletConfigPowerOffTime = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.5";
    private static final String rPDUOutletConfigRebootDuration = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.6";
    private static final String rPDUOutletConfigOutletBank = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.7";
    private static final String rPDUOutletConfigMonitoredTableSize = "1.3.6.1.4.1.318.1.1.12.3.4.2";
    private static final String rPDUOutletConfigMonitoredIndex = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.1";
    private static final String rPDUOutletConfigMonitoredName = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.2";
    private static final String rPDUOutletConfigMonitoredNumber = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.3";
    private static final String rPDUOutletConfigMonitoredLowLoadThreshold = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.4";
    private static final String rPDUOutletConfigMonitoredNearOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.5";
    private static final String rPDUOutletConfigMonitoredOverloadThreshold = "1.3.6.1.4.1.318.1.1.12.3.4.3.1.6";
    private static final String rPDUOutletStatusIndex = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.1";
    private static final String rPDUOutletStatusOutletName = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.2";
    private static final String rPDUOutletStatusOutletPhase = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.3";
    private static final String rPDUOutletStatusOutletState = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.4";
    private static final String rPDUOutletStatusOutletBank = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.6";
    private static final String rPDUOutletStatusLoad = "1.3.6.1.4.1.318.1.1.12.3.5.1.1.7";
    private static final String rPDUOutletBankOverloadRestriction = "1.3.6.1.4.1.318.1.1.12.3.6.1.1.2";
    private static final String rPDUPowerSupply1Status = "1.3.6.1.4.1.318.1.1.12.4.1.1";
    private static final String rPDUPowerSupply2Status = "1.3.6.1.4.1.318.1.1.12.4.1.2";
    private static final String rPDUPowerSupplyAlarm = "1.3.6.1.4.1.318.1.1.12.4.1.3";
    private static final String rPDUStatusOutletTableSize = "1.3.6.1.4.1.318.1.1.12.5.5";
    private static final String receiverAddr = "1.3.6.1.4.1.318.2.1.2.1.2";
    private static final String communityString = "1.3.6.1.4.1.318.2.1.2.1.3";
    private static final String acceptThisReceiver = "1.3.6.1.4.1.318.2.1.2.1.5";
    private static final String mcontrolRestartAgent = "1.3.6.1.4.1.318.2.2.1";

    /** The columns that show an outlet's name: one name per outlet, shared by all of them. */
    private static final String[] NAME_COLUMNS = { rPDUOutletConfigOutletName, rPDUOutletStatusOutletName,
            rPDUOutletConfigMonitoredName };

    /** DisplayString without a stated size: at most 255 octets. */
    private static final int DISPLAY_STRING = 255;
    private static final int OUTLET_NAME = 20;

    private static final int ON = 1;    // outletStatusOn
    private static final int OFF = 2;   // outletStatusOff

    private final Properties m_profile;
    /** The device's state: every instance it has, in OID order. */
    private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
    /** The writable instances and what each accepts. */
    private final Map<OID, WriteRule> m_rules = new HashMap<OID, WriteRule>();

    private int m_outlets;
    private int m_phases;
    private int m_banks;
    private boolean m_switched;
    private boolean m_monitored;
    /** Each outlet's load in tenths of amps while it is on (index = outlet number). */
    private int[] m_outletLoad;

    private String m_readCommunity;
    private String m_writeCommunity;
    private String m_v3User;

    private int m_restartCount;
    private Snmp m_snmp;

    private PduAgent(Properties profile) throws IOException
    {
        m_profile = profile;
        build();
        recompute();
    }

    /**
     * Starts a stand-in PDU.
     * @param profile name of the data file com/valtarex/standin/pdu/&lt;profile&gt;.properties
     * @param address the loopback address to listen on (UDP port 161), e.g. 127.0.0.2
     */
    public static PduAgent start(String profile, String address) throws IOException
    {
        Properties properties = new Properties();
        InputStream in = PduAgent.class.getResourceAsStream(profile + ".properties");
        if (in == null)
            throw new IOException("no PDU profile named " + profile);
        try
        {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        finally
        {
            in.close();
        }
        PduAgent agent = new PduAgent(properties);
        agent.listen(address);
        return agent;
    }

    private void listen(String address) throws IOException
    {
        // SNMP4J's default protocols leave out SHA-1 authentication: add it and AES-128 privacy
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES128());

        // A fixed engine id per address, so that a restarted stand-in is the same SNMP engine.
        OctetString engineId = new OctetString(MPv3.createLocalEngineID(new OctetString("rpdu-" + address)));
        USM usm = new USM(SecurityProtocols.getInstance(), engineId, 1);
        usm.addUser(new UsmUser(new OctetString(m_v3User), AuthSHA.ID, new OctetString(text("v3.authPassword")),
                PrivAES128.ID, new OctetString(text("v3.privPassword"))));

        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm));

        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(address + "/161")));
        m_snmp.addCommandResponder(this);
        m_snmp.listen();
    }

    /** Stops answering and frees the UDP port. */
    public void stop()
    {
        try
        {
            if (m_snmp != null)
                m_snmp.close();
        }
        catch (IOException e)
        {
            System.err.println("PduAgent: closing the transport failed: " + e);
        }
    }

    /** The value of an instance (dotted numeric OID with its instance part), or null when the device lacks it. */
    public synchronized Variable getValue(String oid)
    {
        Variable value = m_values.get(new OID(oid));
        return value == null ? null : (Variable) value.clone();
    }

    /**
     * Changes the state directly (for tests). Writing an outlet name column renames the outlet in
     * every name column; writing rPDUOutletStatusLoad changes that outlet's load while on. Derived
     * values (outlet command, outlet load, load states) follow; the given value itself is kept as
     * given. A null value removes the instance, so that the device lacks it.
     */
    public synchronized void setValue(String oid, Variable value)
    {
        OID instance = new OID(oid);
        if (value == null)
        {
            m_values.remove(instance);
            return;
        }
        String column = column(instance);
        int index = instance.last();
        if (isNameColumn(column))
            setOutletName(index, value);
        else if (column.equals(rPDUOutletStatusLoad) && index >= 1 && index <= m_outlets)
            m_outletLoad[index] = value.toInt();
        m_values.put(instance, value);
        recompute();
        m_values.put(instance, value);
    }

    /** How many times mcontrolRestartAgent was set to restartCurrentAgent. */
    public synchronized int getRestartCount()
    {
        return m_restartCount;
    }

    // ------------------------------------------------------------------------------------------
    // SNMP requests

    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event)
    {
        PDU request = event.getPDU();
        if (request == null)
            return;
        int type = request.getType();
        if (type != PDU.GET && type != PDU.GETNEXT && type != PDU.SET)
            return;
        event.setProcessed(true);
        if (!permitted(event, type))
            return; // wrong community or user: no answer at all

        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(0);
        response.setErrorIndex(0);

        List<VariableBinding> given = new ArrayList<VariableBinding>(request.getVariableBindings());
        if (type == PDU.GET)
            get(given, response);
        else if (type == PDU.GETNEXT)
            getNext(given, response, v1);
        else
            set(given, response, v1);

        try
        {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        }
        catch (MessageException e)
        {
            System.err.println("PduAgent: sending the response failed: " + e);
        }
    }

    /**
     * v1: the read community may read, the write community may also write. v3: the profile's
     * user, authenticated (authNoPriv or authPriv), may read and write.
     */
    private boolean permitted(CommandResponderEvent<?> event, int type)
    {
        String name = new String(event.getSecurityName(), StandardCharsets.UTF_8);
        if (event.getMessageProcessingModel() == MessageProcessingModel.MPv3)
            return name.equals(m_v3User) && event.getSecurityLevel() >= SecurityLevel.AUTH_NOPRIV;
        if (name.equals(m_writeCommunity))
            return true;
        return name.equals(m_readCommunity) && type != PDU.SET;
    }

    private void get(List<VariableBinding> given, PDU response)
    {
        List<VariableBinding> result = new ArrayList<VariableBinding>();
        for (VariableBinding vb : given)
        {
            Variable value = m_values.get(vb.getOid());
            result.add(new VariableBinding(vb.getOid(), value != null ? value : Null.noSuchObject));
        }
        response.setVariableBindings(result);
    }

    private void getNext(List<VariableBinding> given, PDU response, boolean v1)
    {
        List<VariableBinding> result = new ArrayList<VariableBinding>();
        for (int i = 0; i < given.size(); i++)
        {
            VariableBinding next = next(given.get(i).getOid());
            if (v1 && next.getVariable().getSyntax() == SMIConstants.EXCEPTION_END_OF_MIB_VIEW)
            {
                // v1 has no endOfMibView: the whole request fails, the variables as given
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                return;
            }
            result.add(next);
        }
        response.setVariableBindings(result);
    }

    /** The instance after oid, or oid with endOfMibView past the last one. */
    private VariableBinding next(OID oid)
    {
        OID next = m_values.higherKey(oid);
        if (next == null)
            return new VariableBinding(oid, Null.endOfMibView);
        return new VariableBinding(next, m_values.get(next));
    }

    /** Checks every variable first; only when all are fine are they all applied. */
    private void set(List<VariableBinding> given, PDU response, boolean v1)
    {
        for (int i = 0; i < given.size(); i++)
        {
            VariableBinding vb = given.get(i);
            int status;
            WriteRule rule = m_rules.get(vb.getOid());
            if (rule != null)
                status = rule.check(vb.getVariable());
            else if (m_values.containsKey(vb.getOid()))
                status = PDU.notWritable;
            else
                status = PDU.noCreation;

            if (status != 0)
            {
                if (v1)
                    status = (status == PDU.notWritable || status == PDU.noCreation) ? PDU.noSuchName : PDU.badValue;
                response.setErrorStatus(status);
                response.setErrorIndex(i + 1);
                return;
            }
        }
        for (VariableBinding vb : given)
            apply(vb.getOid(), vb.getVariable());
        recompute();
    }

    /** One accepted SET variable: its effect on the device. */
    private void apply(OID oid, Variable value)
    {
        String column = column(oid);
        int index = oid.last();
        if (isNameColumn(column))
        {
            setOutletName(index, value);
        }
        else if (column.equals(rPDUOutletControlOutletCommand))
        {
            // Unlike a real PDU, no outlet timing is used here. On the device, delayedOn and
            // delayedOff wait for the outlet's rPDUOutletConfigPowerOnTime or
            // rPDUOutletConfigPowerOffTime. A reboot switches the outlet off for
            // rPDUOutletConfigRebootDuration before it comes back on. Since nothing is ever left
            // pending, cancelPendingCommand (7) leaves the state as it is.
            int number = value.toInt();
            // immediate/delayed: applied at once; a reboot ends with the outlet on
            if (number == 2 || number == 5)
                m_values.put(cell(rPDUOutletStatusOutletState, index), new Integer32(OFF));
            else if (number != 7)
                m_values.put(cell(rPDUOutletStatusOutletState, index), new Integer32(ON));
        }
        else if (column.equals(rPDUOutletDevCommand))
        {
            int number = value.toInt();
            // a PDU without switched outlets cannot switch them
            if (m_switched && number >= 2 && number <= 7)
            {
                // On a real PDU, the delayed all-outlet commands follow each outlet's power-on and
                // power-off times, and the reboots include an off period. Here delayedAllOn,
                // delayedAllOff and delayedAllReboot (5, 6, 7) take effect at once, and a reboot
                // leaves every outlet on. cancelAllPendingCommands (8) changes nothing, because no
                // command is ever pending.
                int state = (number == 3 || number == 6) ? OFF : ON;
                for (int n = 1; n <= m_outlets; n++)
                    m_values.put(cell(rPDUOutletStatusOutletState, n), new Integer32(state));
            }
        }
        else if (column.equals(mcontrolRestartAgent))
        {
            // A real PDU restarts its SNMP agent on restartCurrentAgent. Here the request is only
            // counted: the agent keeps listening, and its state is kept.
            if (value.toInt() == 1)   // restartCurrentAgent
                m_restartCount++;
        }
        else
        {
            m_values.put(oid, value);
        }
    }

    // ------------------------------------------------------------------------------------------
    // State

    /** Values that follow from others: outlet commands and loads, load states. */
    private void recompute()
    {
        for (int n = 1; n <= m_outlets; n++)
        {
            Variable state = m_values.get(cell(rPDUOutletStatusOutletState, n));
            boolean on = state == null || state.toInt() == ON;
            if (m_switched)
                m_values.put(cell(rPDUOutletControlOutletCommand, n), new Integer32(on ? 1 : 2)); // immediateOn / immediateOff
            if (m_monitored)
                m_values.put(cell(rPDUOutletStatusLoad, n), new Gauge32(m_switched && !on ? 0 : m_outletLoad[n]));
        }
        m_values.put(scalar(rPDUOutletDevCommand), new Integer32(1));     // noCommandAll
        m_values.put(scalar(mcontrolRestartAgent), new Integer32(2));     // continueCurrentAgent

        // rows are the banks when there are banks, else the phases; thresholds in amps, loads in tenths
        int rows = m_banks > 0 ? m_banks : m_phases;
        for (int r = 1; r <= rows; r++)
        {
            // The phase or bank load is the profile's fixed value, or whatever setValue wrote.
            // Switching outlets off or on never changes it, whereas a real PDU measures it. Only
            // the load state derived from it is recomputed.
            Variable load = m_values.get(cell(rPDULoadStatusLoad, r));
            Variable low = m_values.get(cell(m_banks > 0 ? rPDULoadBankConfigLowLoadThreshold : rPDULoadPhaseConfigLowLoadThreshold, r));
            Variable near = m_values.get(cell(m_banks > 0 ? rPDULoadBankConfigNearOverloadThreshold : rPDULoadPhaseConfigNearOverloadThreshold, r));
            Variable over = m_values.get(cell(m_banks > 0 ? rPDULoadBankConfigOverloadThreshold : rPDULoadPhaseConfigOverloadThreshold, r));
            if (load == null || low == null || near == null || over == null)
                continue;
            long tenths = load.toLong();
            int state = 1;                                  // phaseLoadNormal
            if (tenths < low.toLong() * 10)
                state = 2;                                  // phaseLoadLow
            else if (tenths >= over.toLong() * 10)
                state = 4;                                  // phaseLoadOverload
            else if (tenths >= near.toLong() * 10)
                state = 3;                                  // phaseLoadNearOverload
            m_values.put(cell(rPDULoadStatusLoadState, r), new Integer32(state));
        }
    }

    private void setOutletName(int outlet, Variable name)
    {
        for (String column : NAME_COLUMNS)
        {
            OID instance = cell(column, outlet);
            if (m_values.containsKey(instance))
                m_values.put(instance, (Variable) name.clone());
        }
    }

    /** Builds the MIB state from the profile. */
    private void build() throws IOException
    {
        m_outlets = number("outlets");
        m_phases = number("phases");
        m_banks = number("banks");
        m_switched = Boolean.parseBoolean(text("switched"));
        m_monitored = Boolean.parseBoolean(text("monitored"));
        m_readCommunity = text("readCommunity");
        m_writeCommunity = text("writeCommunity");
        m_v3User = text("v3.user");
        int maxPhaseLoad = number("maxPhaseLoad");
        int maxBankLoad = number("maxBankLoad");
        int maxOutletLoad = m_monitored ? number("maxOutletLoad") : 0;
        int monitoredOutlets = m_monitored ? m_outlets : 0;

        // system and interfaces
        scalar(sysDescr, string(text("sysDescr")), null);
        scalar(sysObjectID, new OID(text("sysObjectID")), null);
        scalar(sysContact, string(text("sysContact")), WriteRule.string(DISPLAY_STRING));
        scalar(sysName, string(text("sysName")), WriteRule.string(DISPLAY_STRING));
        scalar(sysLocation, string(text("sysLocation")), WriteRule.string(DISPLAY_STRING));
        for (int i = 1; i <= 2; i++)
        {
            cell(ifType, i, integer(i == 1 ? 24 : 6), null);   // softwareLoopback, ethernetCsmacd
            cell(ifPhysAddress, i, i == 1 ? new OctetString() : macAddress(text("macAddress")), null);
        }

        // rPDUIdent
        scalar(rPDUIdentName, string(text("ident.name")), WriteRule.string(DISPLAY_STRING));
        scalar(rPDUIdentHardwareRev, string(text("ident.hardwareRev")), null);
        scalar(rPDUIdentFirmwareRev, string(text("ident.firmwareRev")), null);
        scalar(rPDUIdentDateOfManufacture, string(text("ident.dateOfManufacture")), null);
        scalar(rPDUIdentModelNumber, string(text("ident.model")), null);
        scalar(rPDUIdentSerialNumber, string(text("ident.serial")), null);
        scalar(rPDUIdentDeviceRating, integer(number("ident.rating")), null);
        scalar(rPDUIdentDeviceNumOutlets, integer(m_outlets), null);
        scalar(rPDUIdentDeviceNumPhases, integer(m_phases), null);
        scalar(rPDUIdentDeviceNumBreakers, integer(m_banks), null);
        scalar(rPDUIdentDeviceBreakerRating, integer(number("ident.breakerRating")), null);
        scalar(rPDUIdentDeviceOrientation, integer(number("ident.orientation")), null);
        scalar(rPDUIdentDeviceLinetoLineVoltage, integer(number("ident.lineToLineVoltage")), WriteRule.range(0, 1000));
        scalar(rPDUIdentDevicePowerWatts, integer(number("ident.powerWatts")), null);
        scalar(rPDUIdentDevicePowerFactor, integer(number("ident.powerFactor")), WriteRule.range(0, 1000));
        scalar(rPDUIdentDevicePowerVA, integer(number("ident.powerVA")), null);

        // rPDULoadDevice
        scalar(rPDULoadDevMaxPhaseLoad, integer(maxPhaseLoad), null);
        scalar(rPDULoadDevMaxBankLoad, integer(maxBankLoad), null);
        scalar(rPDULoadDevBankTableSize, integer(m_banks), null);
        for (int n = 1; n <= monitoredOutlets; n++)
            cell(rPDULoadDevMaxOutletLoad, n, integer(maxOutletLoad), null);

        // rPDULoadPhaseConfig, rPDULoadStatus, rPDULoadBankConfig
        for (int p = 1; p <= m_phases; p++)
        {
            cell(rPDULoadPhaseConfigIndex, p, integer(p), null);
            cell(rPDULoadPhaseConfigLowLoadThreshold, p, integer(number("phase." + p + ".lowThreshold")), WriteRule.range(0, maxPhaseLoad));
            cell(rPDULoadPhaseConfigNearOverloadThreshold, p, integer(number("phase." + p + ".nearOverloadThreshold")), WriteRule.range(0, maxPhaseLoad));
            cell(rPDULoadPhaseConfigOverloadThreshold, p, integer(number("phase." + p + ".overloadThreshold")), WriteRule.range(0, maxPhaseLoad));
        }
        int rows = m_banks > 0 ? m_banks : m_phases;
        for (int r = 1; r <= rows; r++)
        {
            cell(rPDULoadStatusIndex, r, integer(r), null);
            cell(rPDULoadStatusLoad, r, new Gauge32(number((m_banks > 0 ? "bank." : "phase.") + r + ".load")), null);
            cell(rPDULoadStatusLoadState, r, integer(1), null);   // set by recompute()
            cell(rPDULoadStatusPhaseNumber, r, integer(m_banks > 0 ? 1 : r), null);
            cell(rPDULoadStatusBankNumber, r, integer(m_banks > 0 ? r : 0), null);
        }
        for (int b = 1; b <= m_banks; b++)
        {
            cell(rPDULoadBankConfigIndex, b, integer(b), null);
            cell(rPDULoadBankConfigLowLoadThreshold, b, integer(number("bank." + b + ".lowThreshold")), WriteRule.range(0, maxBankLoad));
            cell(rPDULoadBankConfigNearOverloadThreshold, b, integer(number("bank." + b + ".nearOverloadThreshold")), WriteRule.range(0, maxBankLoad));
            cell(rPDULoadBankConfigOverloadThreshold, b, integer(number("bank." + b + ".overloadThreshold")), WriteRule.range(0, maxBankLoad));
        }

        // rPDUOutletDevice, rPDUOutletPhase
        scalar(rPDUOutletDevCommand, integer(1), WriteRule.enumeration(1, 2, 3, 4, 5, 6, 7, 8));
        scalar(rPDUOutletDevColdstartDelay, integer(number("coldstartDelay")), WriteRule.range(-1, 300));
        scalar(rPDUOutletDevNumCntrlOutlets, integer(m_switched ? m_outlets : 0), null);
        scalar(rPDUOutletDevNumTotalOutlets, integer(m_outlets), null);
        scalar(rPDUOutletDevMonitoredOutlets, integer(monitoredOutlets), null);
        for (int p = 1; p <= m_phases; p++)
            cell(rPDUOutletPhaseOverloadRestriction, p, integer(number("phase." + p + ".overloadRestriction")), WriteRule.enumeration(1, 2, 3));

        // outlets: control and config (switched), status (all), monitored config and status (monitored)
        m_outletLoad = new int[m_outlets + 1];
        for (int n = 1; n <= m_outlets; n++)
        {
            String key = "outlet." + n + ".";
            OctetString name = string(text(key + "name"));
            Integer32 phase = integer(number(key + "phase"));
            Integer32 bank = integer(number(key + "bank"));
            String state = text(key + "state");
            if (!state.equals("on") && !state.equals("off"))
                throw new IOException("PDU profile: " + key + "state must be on or off");
            if (m_switched)
            {
                cell(rPDUOutletControlIndex, n, integer(n), null);
                cell(rPDUOutletControlOutletCommand, n, integer(1), WriteRule.enumeration(1, 2, 3, 4, 5, 6, 7));

                cell(rPDUOutletConfigIndex, n, integer(n), null);
                cell(rPDUOutletConfigOutletName, n, name, WriteRule.string(OUTLET_NAME));
                cell(rPDUOutletConfigOutletPhase, n, phase, null);
                cell(rPDUOutletConfigPowerOnTime, n, integer(number(key + "powerOnTime")), WriteRule.range(-1, 7200));
                cell(rPDUOutletConfigPowerOffTime, n, integer(number(key + "powerOffTime")), WriteRule.range(-1, 7200));
                cell(rPDUOutletConfigRebootDuration, n, integer(number(key + "rebootDuration")), WriteRule.range(5, 60));
                cell(rPDUOutletConfigOutletBank, n, bank, null);
            }
            cell(rPDUOutletStatusIndex, n, integer(n), null);
            cell(rPDUOutletStatusOutletName, n, name, null);
            cell(rPDUOutletStatusOutletPhase, n, phase, null);
            cell(rPDUOutletStatusOutletState, n, integer(state.equals("on") ? ON : OFF), null);
            cell(rPDUOutletStatusOutletBank, n, bank, null);
            if (m_monitored)
            {
                m_outletLoad[n] = number(key + "load");
                cell(rPDUOutletStatusLoad, n, new Gauge32(m_outletLoad[n]), null);   // set by recompute()

                cell(rPDUOutletConfigMonitoredIndex, n, integer(n), null);
                cell(rPDUOutletConfigMonitoredName, n, name, WriteRule.string(OUTLET_NAME));
                cell(rPDUOutletConfigMonitoredNumber, n, integer(n), null);
                cell(rPDUOutletConfigMonitoredLowLoadThreshold, n, integer(number(key + "lowThreshold")), WriteRule.range(0, maxOutletLoad));
                cell(rPDUOutletConfigMonitoredNearOverloadThreshold, n, integer(number(key + "nearOverloadThreshold")), WriteRule.range(0, maxOutletLoad));
                cell(rPDUOutletConfigMonitoredOverloadThreshold, n, integer(number(key + "overloadThreshold")), WriteRule.range(0, maxOutletLoad));
            }
        }
        if (m_monitored)
            scalar(rPDUOutletConfigMonitoredTableSize, integer(monitoredOutlets), null);
        for (int b = 1; b <= m_banks; b++)
            cell(rPDUOutletBankOverloadRestriction, b, integer(number("bank." + b + ".overloadRestriction")), WriteRule.enumeration(1, 2, 3));

        // rPDUPowerSupply, rPDUStatus
        scalar(rPDUPowerSupply1Status, integer(number("powerSupply1Status")), null);
        scalar(rPDUPowerSupply2Status, integer(number("powerSupply2Status")), null);
        scalar(rPDUPowerSupplyAlarm, integer(number("powerSupplyAlarm")), null);
        scalar(rPDUStatusOutletTableSize, integer(monitoredOutlets), null);

        // trap receivers (mconfig) and agent restart (mcontrol)
        for (int t = 1; t <= 4; t++)
        {
            // The trap receivers are only stored and read back. No trap is ever sent, even to a
            // receiver whose acceptThisReceiver is set to yes (1), whereas a real PDU sends its
            // traps to such receivers.
            cell(receiverAddr, t, new IpAddress("0.0.0.0"), WriteRule.ipAddress());
            cell(communityString, t, string("public"), WriteRule.string(DISPLAY_STRING));
            cell(acceptThisReceiver, t, integer(2), WriteRule.enumeration(1, 2));   // no
        }
        scalar(mcontrolRestartAgent, integer(2), WriteRule.enumeration(1, 2, 3, 4, 5, 6));
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private void scalar(String object, Variable value, WriteRule rule)
    {
        put(scalar(object), value, rule);
    }

    private void cell(String column, int index, Variable value, WriteRule rule)
    {
        put(cell(column, index), value, rule);
    }

    private void put(OID instance, Variable value, WriteRule rule)
    {
        m_values.put(instance, value);
        if (rule != null)
            m_rules.put(instance, rule);
    }

    private static OID scalar(String object)
    {
        return new OID(object + ".0");
    }

    private static OID cell(String column, int index)
    {
        return new OID(column + "." + index);
    }

    /** The instance's OID without its last sub-identifier (the column, or the scalar object). */
    private static String column(OID instance)
    {
        return new OID(instance.getValue(), 0, instance.size() - 1).toDottedString();
    }

    private static boolean isNameColumn(String column)
    {
        for (String nameColumn : NAME_COLUMNS)
        {
            if (nameColumn.equals(column))
                return true;
        }
        return false;
    }

    private static Integer32 integer(int value)
    {
        return new Integer32(value);
    }

    private static OctetString string(String value)
    {
        return new OctetString(value);
    }

    /** "00:C0:B7:12:34:56" as 6 octets. */
    private static OctetString macAddress(String text) throws IOException
    {
        String[] parts = text.split("[:-]");
        if (parts.length != 6)
            throw new IOException("PDU profile: macAddress must have 6 octets: " + text);
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++)
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return new OctetString(bytes);
    }

    private String text(String key) throws IOException
    {
        String value = m_profile.getProperty(key);
        if (value == null)
            throw new IOException("PDU profile lacks " + key);
        return value.trim();
    }

    private int number(String key) throws IOException
    {
        try
        {
            return Integer.parseInt(text(key));
        }
        catch (NumberFormatException e)
        {
            throw new IOException("PDU profile: " + key + " is not a number", e);
        }
    }
}
