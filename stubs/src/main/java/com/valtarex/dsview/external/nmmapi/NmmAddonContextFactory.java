/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * Gives plug-in code the add-on context of the running host. The stand-in host registers itself
 * through setDSView when it is created.
 */
public class NmmAddonContextFactory
{
    private static final NmmAddonContextFactory s_factory = new NmmAddonContextFactory();

    private static DSViewInterface s_dsview;

    public static NmmAddonContextFactory getNmmAddonContextFactory()
    {
        return s_factory;
    }

    public static void setDSView(DSViewInterface dsview)
    {
        s_dsview = dsview;
    }

    public NmmAddonContext getNmmAddonContext()
    {
        return new NmmAddonContext()
        {
            public DSViewInterface getDSView()
            {
                return s_dsview;
            }
        };
    }
}
