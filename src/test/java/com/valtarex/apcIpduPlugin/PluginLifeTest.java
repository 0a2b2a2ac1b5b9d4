/*
 * Checks the plug-in's lifecycle: setup, start, stop, upgrade and status. After setup, MIB names,
 * resource strings and the NMM registry can be looked up. While the plug-in is started its trap
 * listener stores events, and after stop it does not. The DSView interface is held in a static
 * field, so startBeforeSetupFails first clears it by reflection.
 */
package com.valtarex.apcIpduPlugin;

import static org.junit.Assert.*;

import com.valtarex.apcIpduPlugin.services.NmmService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.standin.host.StandInDSView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Loading, set-up, start, stop and status of the plug-in. */
public class PluginLifeTest
{
    @Test
    public void setupLoadsMibsResourcesAndNmms() throws Exception
    {
        PluginFixture f = new PluginFixture();
        try
        {
            // This name resolves only because setup loaded the MIB definitions.
            assertEquals("1.3.6.1.4.1.318.1.1.12.3.3.1.1.4", Mib.NameToOid("rPDUOutletControlOutletCommand").toString());
            assertEquals("Outlet", com.valtarex.apcIpduPlugin.utils.ResourceHandler.getInstance().getResource("outlet.default.name"));
            // The sysObjectID lookup and the entity-type lookup both reach an NMM, and the apcRpdu
            // one has the Discover feature.
            assertNotNull(NmmService.getInstance().findNmmBySysObjId("1.3.6.1.4.1.318.1.3.4.8"));
            assertTrue(NmmService.getInstance().findNmmByEntityType("apcRpdu").isFeatureSupported("Discover"));
        }
        finally
        {
            f.close();
        }
    }

    @Test(expected = DSViewException.class)
    public void setupWithoutDsviewInterfaceFails() throws Exception
    {
        // A setup map without "dsviewInterface" throws.
        new apcIpduPlugin().setup(new HashMap());
    }

    @Test
    public void startStopAndStatus() throws Exception
    {
        // The log is deleted first, so its existence afterwards shows that start created it.
        new File("apcIpduPlugin.log").delete();
        PluginFixture f = new PluginFixture();
        NmmManagementInterface mgmt = f.plugin.getNmmManagementInterface();
        assertEquals("avctNmmActive", mgmt.getOperationalStatus().get("AvctNmmOperationalStatus"));
        assertTrue(new File("apcIpduPlugin.log").exists());

        // the trap listener is registered while started and gone after stop
        f.host.getNotifications().deliver(coldStart());
        // The first trap is stored while the plug-in is started; the second, sent after stop,
        // leaves the count at one.
        assertEquals(1, f.host.getRepository().getElements(PluginFixture.query("avctEvent", "AvctClassification", "avctEvent")).size());
        assertEquals("avctNmmInactive", mgmt.stop().get("AvctNmmOperationalStatus"));
        f.host.getNotifications().deliver(coldStart());
        assertEquals(1, f.host.getRepository().getElements(PluginFixture.query("avctEvent", "AvctClassification", "avctEvent")).size());

        assertEquals("avctNmmActive", mgmt.start().get("AvctNmmOperationalStatus"));
        // upgrade leaves the plug-in inactive, as the next status query confirms, and consolidate
        // returns an empty map.
        assertEquals("avctNmmInactive", mgmt.upgrade(new HashMap()).get("AvctNmmOperationalStatus"));
        assertEquals("avctNmmInactive", mgmt.getOperationalStatus().get("AvctNmmOperationalStatus"));
        assertTrue(mgmt.consolidate(new HashMap()).isEmpty());
    }

    @Test
    public void startBeforeSetupFails() throws Exception
    {
        // the DSView interface is static: forget the one an earlier test set up
        Field dsview = apcIpduPlugin.class.getDeclaredField("m_dsview");
        dsview.setAccessible(true);
        // The field is static, so set takes null as the object and clears it for the whole JVM.
        dsview.set(null, null);
        try
        {
            new apcIpduPlugin().getNmmManagementInterface().start();
            fail("start before setup must fail");
        }
        catch (DSViewException expected)
        {
            assertNull(apcIpduPlugin.getDSViewInterface());
        }
    }

    /**
     * Each call returns a new map, so tests can change the ids and bindings of their copy freely.
     * With generic 0 it is stored as avctColdStart, and with another enterprise id, as
     * trapsBecomeEvents shows, no event is stored.
     */
    static Map coldStart()
    {
        Map trap = new HashMap();
        trap.put("AvctEnterpriseId", "1.3.6.1.4.1.318");
        trap.put("AvctGenericId", Integer.valueOf(0));
        trap.put("AvctSpecificId", Integer.valueOf(0));
        trap.put("AvctSnmpVarBindings", new HashMap());
        trap.put("AvctTimeStamp", Long.valueOf(1L));
        return trap;
    }
}
