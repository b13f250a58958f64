// Stand-in for ttnet's cronet state record (not served): bandwidth estimates and the cronet plug-in's state.
package com.bytedance.ttnet_wrapper.apiclient;

public class CronetInfo {
    public long bandwidth = -1;
    public long cdnBandwidth = -1;
    public boolean cronetOpen;
    public boolean cronetPluginInstall;
    public boolean cronetCrash;

    public long getBandwidth() { return bandwidth; }
    public long getCdnBandwidth() { return cdnBandwidth; }
    public boolean getCronetOpen() { return cronetOpen; }
    public boolean getCronetPluginInstall() { return cronetPluginInstall; }
    public boolean getCronetCrash() { return cronetCrash; }
}
