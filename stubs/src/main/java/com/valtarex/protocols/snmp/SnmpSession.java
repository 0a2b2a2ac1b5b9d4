// Stand-in for the maker's SNMP library: MIB access to one agent over real SNMP (SNMP4J), v1 with
// communities or v3 with USM (SHA/MD5 authentication, AES128/DES privacy). Names are resolved
// through Mib; values are converted by the MIB syntax of the object. All sessions share one SNMP4J
// Snmp instance listening on an ephemeral UDP port.
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.MacAddress;

public class SnmpSession {
    private static final int NO_SUCH_NAME = 2;
    private static final int GEN_ERR = 5;
    private static final String[] ERROR_NAMES = { "noError", "tooBig", "noSuchName", "badValue",
            "readOnly", "genErr", "noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue",
            "noCreation", "inconsistentValue", "resourceUnavailable", "commitFailed", "undoFailed",
            "authorizationError", "notWritable", "inconsistentName" };
    private static final String[] USM_REPORTS = { "", "unsupportedSecurityLevel", "notInTimeWindow",
            "unknownUserName", "unknownEngineID", "wrongDigest", "decryptionError" };

    private static final USM s_usm = createUsm();
    private static Snmp s_snmp = null;

    private final String m_host;
    private final int m_port;
    private final int m_timeout;
    private final int m_retries;
    private Target<UdpAddress> m_readTarget = null;
    private Target<UdpAddress> m_writeTarget = null;

    public SnmpSession(String host, int port, int timeoutMillis, int retries) {
        m_host = host;
        m_port = port;
        m_timeout = timeoutMillis;
        m_retries = retries;
    }

    /** SNMPv1: reads use readCommunity, writes use writeCommunity (readCommunity when empty). */
    public void useV1(String readCommunity, String writeCommunity) {
        m_readTarget = communityTarget(readCommunity);
        boolean noWrite = writeCommunity == null || writeCommunity.isEmpty();
        m_writeTarget = communityTarget(noWrite ? readCommunity : writeCommunity);
    }

    /** SNMPv3 with USM; the user is added to (or replaced in) the shared USM. */
    public void useV3(String userName, String authProtocol, String authPassword,
            String privProtocol, String privPassword, String securityLevel) {
        int level = securityLevel(securityLevel, authProtocol, privProtocol);
        OID auth = null;
        OID priv = null;
        if (level != SecurityLevel.NOAUTH_NOPRIV) {
            auth = "MD5".equalsIgnoreCase(authProtocol) ? AuthMD5.ID : AuthSHA.ID;
        }
        if (level == SecurityLevel.AUTH_PRIV) {
            priv = "DES".equalsIgnoreCase(privProtocol) ? PrivDES.ID : PrivAES128.ID;
        }
        OctetString securityName = new OctetString(userName);
        UsmUser user = new UsmUser(securityName,
                auth, auth != null ? new OctetString(authPassword) : null,
                priv, priv != null ? new OctetString(privPassword) : null);
        synchronized (s_usm) {
            s_usm.removeAllUsers(securityName);
            s_usm.addUser(user);
        }
        UserTarget<UdpAddress> target = new UserTarget<UdpAddress>();
        target.setVersion(SnmpConstants.version3);
        target.setSecurityModel(USM.SECURITY_MODEL_USM);
        target.setSecurityName(securityName);
        target.setSecurityLevel(level);
        target.setTimeout(m_timeout);
        target.setRetries(m_retries);
        m_readTarget = target;
        m_writeTarget = target;
    }

    /** Releases the session's targets; the shared SNMP4J instance stays for other sessions. */
    public void close() {
        m_readTarget = null;
        m_writeTarget = null;
    }

    /** One GET of a scalar ("name" -> name.0), a cell ("col[i]") or a numeric OID. */
    public Object get(String name) throws SnmpOperationException {
        OID oid = instanceOid(name);
        List<VariableBinding> vbs = new ArrayList<VariableBinding>();
        vbs.add(new VariableBinding(oid));
        PDU response = request(PDU.GET, vbs, false);
        if (response.getErrorStatus() != 0) {
            throw error("GET", response, Collections.singletonList(name));
        }
        return convert(oid, variableAt(response, 0));
    }

    /** Scalars and cells in one GET; each "col[]" walked with GETNEXT. */
    public MibMap get(Set names) throws SnmpOperationException {
        MibMap result = new MibMap();
        List<String> singles = new ArrayList<String>();
        List<String> walks = new ArrayList<String>();
        List<VariableBinding> vbs = new ArrayList<VariableBinding>();
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (name.trim().endsWith("[]")) {
                walks.add(name);
            } else {
                singles.add(name);
                vbs.add(new VariableBinding(instanceOid(name)));
            }
        }
        if (!singles.isEmpty()) {
            PDU response = request(PDU.GET, vbs, false);
            if (response.getErrorStatus() == NO_SUCH_NAME && singles.size() > 1) {
                // v1: one missing variable fails the whole request, so ask for each one alone
                for (int i = 0; i < singles.size(); i++) {
                    PDU single = request(PDU.GET, vbs.subList(i, i + 1), false);
                    if (single.getErrorStatus() == NO_SUCH_NAME) {
                        result.put(singles.get(i), null);
                    } else if (single.getErrorStatus() != 0) {
                        throw error("GET", single, singles.subList(i, i + 1));
                    } else {
                        result.put(singles.get(i), convert(vbs.get(i).getOid(), variableAt(single, 0)));
                    }
                }
            } else if (response.getErrorStatus() == NO_SUCH_NAME) {
                result.put(singles.get(0), null);
            } else if (response.getErrorStatus() != 0) {
                throw error("GET", response, singles);
            } else {
                for (int i = 0; i < singles.size(); i++) {
                    result.put(singles.get(i), convert(vbs.get(i).getOid(), variableAt(response, i)));
                }
            }
        }
        for (String walk : walks) {
            walkColumn(walk, result);
        }
        return result;
    }

    /** One SET, the value converted by the object's syntax. */
    public void set(String name, String value) throws SnmpOperationException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put(name, value);
        set(values);
    }

    /** One SET PDU for all entries (values String, Long or Integer). */
    public void set(Map values) throws SnmpOperationException {
        List<String> names = new ArrayList<String>();
        List<VariableBinding> vbs = new ArrayList<VariableBinding>();
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            OID oid = instanceOid(name);
            names.add(name);
            vbs.add(new VariableBinding(oid, toVariable(oid, name, entry.getValue())));
        }
        if (vbs.isEmpty()) {
            return;
        }
        PDU response = request(PDU.SET, vbs, true);
        if (response.getErrorStatus() != 0) {
            throw error("SET", response, names);
        }
    }

    /** One GET of vb's OID; a timeout or transport failure gives error status genErr. */
    public SnmpResponse get(VarBind vb) {
        return single(PDU.GET, vb);
    }

    /** One GETNEXT from vb's OID; a timeout or transport failure gives error status genErr. */
    public SnmpResponse getNext(VarBind vb) {
        return single(PDU.GETNEXT, vb);
    }

    private SnmpResponse single(int type, VarBind vb) {
        List<VariableBinding> vbs = new ArrayList<VariableBinding>();
        vbs.add(new VariableBinding(vb.getVariableBinding().getOid()));
        List<VarBind> result = new ArrayList<VarBind>();
        try {
            PDU response = request(type, vbs, false);
            for (VariableBinding binding : response.getVariableBindings()) {
                result.add(new VarBind(binding));
            }
            return new SnmpResponse(response.getErrorStatus(), new VarBindList(result));
        } catch (SnmpOperationException e) {
            return new SnmpResponse(GEN_ERR, new VarBindList(result));
        }
    }

    private void walkColumn(String walk, MibMap result) throws SnmpOperationException {
        String column = walk.trim();
        column = column.substring(0, column.length() - 2);
        OID columnOid;
        try {
            columnOid = new OID(Mib.NameToOid(column).getOidValue());
        } catch (ExceptionUnknownMibName e) {
            throw new SnmpOperationException("Unknown MIB name: " + walk, e);
        }
        MibMap cells = new MibMap();
        OID current = columnOid;
        while (true) {
            List<VariableBinding> vbs = new ArrayList<VariableBinding>();
            vbs.add(new VariableBinding(current));
            PDU response = request(PDU.GETNEXT, vbs, false);
            if (response.getErrorStatus() == NO_SUCH_NAME) {
                break; // v1: end of the MIB
            }
            if (response.getErrorStatus() != 0) {
                throw error("GETNEXT", response, Collections.singletonList(walk));
            }
            if (response.size() < 1) {
                break;
            }
            VariableBinding vb = response.get(0);
            OID next = vb.getOid();
            if (vb.getVariable().isException() || next == null || !next.startsWith(columnOid)
                    || next.size() <= columnOid.size() || next.compareTo(current) <= 0) {
                break;
            }
            StringBuilder key = new StringBuilder();
            for (int i = columnOid.size(); i < next.size(); i++) {
                key.append('[').append(next.getUnsigned(i)).append(']');
            }
            Object value = convert(next, vb.getVariable());
            cells.put(key.toString(), value);
            result.put(column + key, value);
            current = next;
        }
        result.put(walk, cells);
    }

    /** Sends one request; throws on timeout, transport failure or a report, not on error status. */
    private PDU request(int type, List<VariableBinding> vbs, boolean write) throws SnmpOperationException {
        Target<UdpAddress> target = write ? m_writeTarget : m_readTarget;
        if (target == null) {
            throw new SnmpOperationException("SNMP session to " + m_host + " is not open (useV1/useV3 not called or closed)");
        }
        if (target.getAddress() == null) {
            try {
                target.setAddress(new UdpAddress(InetAddress.getByName(m_host), m_port));
            } catch (UnknownHostException e) {
                throw new SnmpOperationException("Unknown host: " + m_host, e);
            }
        }
        PDU pdu = DefaultPDUFactory.createPDU(target, type);
        pdu.addAll(vbs);
        ResponseEvent<UdpAddress> event;
        try {
            event = snmp().send(pdu, target);
        } catch (IOException | RuntimeException e) {
            throw new SnmpOperationException("SNMP transport error with " + m_host + ": " + e.getMessage(), e);
        }
        if (event == null || event.getResponse() == null) {
            if (event != null && event.getError() != null) {
                throw new SnmpOperationException("SNMP error with " + m_host + ": " + event.getError().getMessage(), event.getError());
            }
            throw new SnmpOperationException("timeout: no answer from " + m_host + ":" + m_port);
        }
        PDU response = event.getResponse();
        if (response.getType() == PDU.REPORT) {
            throw new SnmpOperationException("SNMPv3 report from " + m_host + ": " + reportName(response));
        }
        return response;
    }

    private SnmpOperationException error(String operation, PDU response, List<String> names) {
        int status = response.getErrorStatus();
        String text = status >= 0 && status < ERROR_NAMES.length ? ERROR_NAMES[status] : "error " + status;
        int index = response.getErrorIndex();
        String which = index >= 1 && index <= names.size() ? " (" + names.get(index - 1) + ")" : "";
        return new SnmpOperationException("SNMP " + operation + " on " + m_host + " failed: " + text + which);
    }

    private static String reportName(PDU report) {
        if (report.size() < 1) {
            return "empty report";
        }
        OID oid = report.get(0).getOid();
        OID usmStats = new OID("1.3.6.1.6.3.15.1.1");
        if (oid.startsWith(usmStats) && oid.size() > usmStats.size()) {
            int n = oid.get(usmStats.size());
            if (n >= 1 && n < USM_REPORTS.length) {
                return USM_REPORTS[n];
            }
        }
        return oid.toDottedString();
    }

    private static Variable variableAt(PDU response, int index) throws SnmpOperationException {
        if (index >= response.size()) {
            throw new SnmpOperationException("SNMP response holds " + response.size() + " variables, expected more");
        }
        return response.get(index).getVariable();
    }

    /** The OID to send for name: registered scalar names (without instance) get ".0". */
    private static OID instanceOid(String name) throws SnmpOperationException {
        int[] oid;
        try {
            oid = Mib.NameToOid(name).getOidValue();
        } catch (ExceptionUnknownMibName e) {
            throw new SnmpOperationException("Unknown MIB name: " + name, e);
        }
        String s = name.trim();
        boolean numeric = (s.startsWith(".") ? s.substring(1) : s).matches("[0-9]+(\\.[0-9]+)*");
        Mib.Entry entry = Mib.entryForOid(oid);
        OID result = new OID(oid);
        if (!numeric && entry != null && "scalar".equals(entry.kind) && entry.oid.length == oid.length) {
            result.append(0);
        }
        return result;
    }

    /** Converts a value read from the agent by the MIB syntax of its object (else by its type). */
    private static Object convert(OID oid, Variable v) {
        if (v == null || v instanceof Null) {
            return null;
        }
        Mib.Entry entry = Mib.entryForOid(oid.getValue());
        String syntax = entry != null ? entry.syntax : null;
        boolean integer = v instanceof Integer32 || v instanceof UnsignedInteger32;
        if ("INTEGER".equals(syntax) && integer) {
            int n = (int) v.toLong();
            String label = entry.valueToLabel.get(n);
            return label != null ? label : (Object) Integer.valueOf(n);
        }
        if ("PhysAddress".equals(syntax) && v instanceof OctetString) {
            try {
                return MacAddress.getString(((OctetString) v).getValue());
            } catch (ExceptionInvalidArgument e) {
                return null; // not reached: an OctetString always has a byte array
            }
        }
        if (integer) {
            return Integer.valueOf((int) v.toLong());
        }
        if (v instanceof IpAddress) {
            return ((IpAddress) v).getInetAddress().getHostAddress();
        }
        if (v instanceof OID) {
            return ((OID) v).toDottedString();
        }
        if (v instanceof OctetString) {
            return new String(((OctetString) v).getValue(), StandardCharsets.UTF_8);
        }
        return v.toString();
    }

    /** Converts a value to write (String, Long or Integer) by the MIB syntax of its object. */
    private static Variable toVariable(OID oid, String name, Object value) throws SnmpOperationException {
        if (value == null) {
            throw new SnmpOperationException("No value given for " + name);
        }
        Mib.Entry entry = Mib.entryForOid(oid.getValue());
        String syntax = entry != null ? entry.syntax : null;
        String text = value.toString().trim();
        try {
            if (syntax == null || syntax.isEmpty()) {
                if (value instanceof Number) {
                    return new Integer32(((Number) value).intValue());
                }
                return new OctetString(value.toString().getBytes(StandardCharsets.UTF_8));
            }
            switch (syntax) {
                case "INTEGER":
                    Integer enumValue = entry.labelToValue.get(text);
                    return new Integer32(enumValue != null ? enumValue.intValue() : Integer.parseInt(text));
                case "IpAddress":
                    return new IpAddress(text);
                default:
                    return new OctetString(value.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            throw new SnmpOperationException("Value '" + value + "' does not fit syntax " + syntax + " of " + name, e);
        }
    }

    private static int securityLevel(String level, String authProtocol, String privProtocol) {
        if ("noAuthNoPriv".equalsIgnoreCase(level)) {
            return SecurityLevel.NOAUTH_NOPRIV;
        }
        if ("authNoPriv".equalsIgnoreCase(level)) {
            return SecurityLevel.AUTH_NOPRIV;
        }
        if ("authPriv".equalsIgnoreCase(level)) {
            return SecurityLevel.AUTH_PRIV;
        }
        boolean auth = authProtocol != null && !authProtocol.isEmpty();
        boolean priv = privProtocol != null && !privProtocol.isEmpty();
        return auth ? (priv ? SecurityLevel.AUTH_PRIV : SecurityLevel.AUTH_NOPRIV) : SecurityLevel.NOAUTH_NOPRIV;
    }

    private Target<UdpAddress> communityTarget(String community) {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
        target.setCommunity(new OctetString(community != null ? community : ""));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(m_timeout);
        target.setRetries(m_retries);
        return target;
    }

    private static USM createUsm() {
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        if (protocols.getAuthenticationProtocol(AuthSHA.ID) == null) {
            protocols.addAuthenticationProtocol(new AuthSHA());
        }
        if (protocols.getAuthenticationProtocol(AuthMD5.ID) == null) {
            protocols.addAuthenticationProtocol(new AuthMD5());
        }
        if (protocols.getPrivacyProtocol(PrivAES128.ID) == null) {
            protocols.addPrivacyProtocol(new PrivAES128());
        }
        if (protocols.getPrivacyProtocol(PrivDES.ID) == null) {
            protocols.addPrivacyProtocol(new PrivDES());
        }
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        OctetString engineId = new OctetString(MPv3.createLocalEngineID(new OctetString(random)));
        return new USM(protocols, engineId, 0);
    }

    private static synchronized Snmp snmp() throws IOException {
        if (s_snmp == null) {
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv3(s_usm));
            Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            snmp.listen();
            s_snmp = snmp;
        }
        return s_snmp;
    }
}
